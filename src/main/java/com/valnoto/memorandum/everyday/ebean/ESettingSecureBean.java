/*
 * Serializable pair of a mobile number and a verification code. Each starts as an empty string
 * instead of null and is reachable through a public field and through final accessors.
 */
package com.valnoto.memorandum.everyday.ebean;

import java.io.Serializable;

public final class ESettingSecureBean implements Serializable {

    public String mobile = "";
    public String verifyCode = "";

    public final String getMobile() {
        return mobile;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final String getVerifyCode() {
        return verifyCode;
    }

    public final void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
