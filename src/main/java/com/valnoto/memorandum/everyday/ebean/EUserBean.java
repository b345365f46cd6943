package com.valnoto.memorandum.everyday.ebean;

import java.io.Serializable;

/** The tourist user the server returns from touristsRegisterOrGetInfo. */
public final class EUserBean implements Serializable {
    public String token = "";

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
