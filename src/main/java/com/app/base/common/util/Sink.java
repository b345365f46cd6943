package com.app.base.common.util;

import android.app.Application;

/** Holds the application once the SDKs are set up after the agreement (SplashActivity.initUM). */
public final class Sink {
    private static final Sink INSTANCE = new Sink();
    private Application application;

    public static Sink getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
