/*
 * Holds a single verification code given at construction; there is no no-argument constructor, so
 * each instance starts with a code, which can later be replaced.
 */
package com.valnoto.memorandum.everyday.ebean;

public final class ECancelSecureMobileBean {

    public String verifyCode;

    public ECancelSecureMobileBean(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public final String getVerifyCode() {
        return verifyCode;
    }

    public final void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
