// Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, not served): no push service;
// it keeps the registered push activity and logs the calls.
package com.igexin.sdk;

import android.content.Context;
import android.util.Log;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> pushActivity;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        Log.i("PushManager", "initialize (stand-in: no push service), push activity " + pushActivity);
    }

    /** The app looks this up by reflection with (Context, Class). */
    public void registerPushActivity(Context context, Class<?> activity) {
        pushActivity = activity;
    }
}
