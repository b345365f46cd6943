/*
 * Serializable holder for one privacy password, which starts as an empty string, not null, so it
 * can be read before any set.
 */
package com.valnoto.memorandum.everyday.ebean;

import java.io.Serializable;

public final class ECancelPasswordBean implements Serializable {

    public String privacyPassword = "";

    public final String getPrivacyPassword() {
        return privacyPassword;
    }

    public final void setPrivacyPassword(String privacyPassword) {
        this.privacyPassword = privacyPassword;
    }
}
