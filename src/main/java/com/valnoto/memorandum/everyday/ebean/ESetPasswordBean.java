/*
 * Serializable pair of a privacy password and its confirmation, both starting as empty strings.
 * Nothing here compares the two, so any match check has to happen where the bean is filled or
 * read.
 */
package com.valnoto.memorandum.everyday.ebean;

import java.io.Serializable;

public final class ESetPasswordBean implements Serializable {

    public String privacyPassword = "";                //隐私密码
    public String confirmPrivacyPassword = "";         //确认隐私密码

    public final String getConfirmPrivacyPassword() {
        return this.confirmPrivacyPassword;
    }

    public final void setConfirmPrivacyPassword(String confirmPrivacyPassword) {
        this.confirmPrivacyPassword = confirmPrivacyPassword;
    }

    public final String getPrivacyPassword() {
        return this.privacyPassword;
    }

    public final void setPrivacyPassword(String privacyPassword) {
        this.privacyPassword = privacyPassword;
    }
}
