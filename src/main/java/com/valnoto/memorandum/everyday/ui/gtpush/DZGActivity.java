package com.valnoto.memorandum.everyday.ui.gtpush;

import android.app.Activity;
import android.os.Bundle;

/** Getui push activity registered with PushManager.registerPushActivity; it shows nothing. */
public final class DZGActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
