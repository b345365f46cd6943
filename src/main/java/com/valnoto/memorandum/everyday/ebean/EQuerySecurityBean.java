/*
 * A Serializable holder for two security strings, with getters and setters.
 */
package com.valnoto.memorandum.everyday.ebean;

import java.io.Serializable;

/** The user's security settings: privacy password and secure phone, "" when not set. */
public final class EQuerySecurityBean implements Serializable {
    /**
     * Both fields start as empty strings, so a freshly built bean reads as "not set".
     */
    public String privacyPassword = "";
    public String secureMobile = "";

    public final String getPrivacyPassword() {
        return privacyPassword;
    }

    public final void setPrivacyPassword(String privacyPassword) {
        this.privacyPassword = privacyPassword;
    }

    public final String getSecureMobile() {
        return secureMobile;
    }

    public final void setSecureMobile(String secureMobile) {
        this.secureMobile = secureMobile;
    }
}
