// Stand-in for the JPush Android SDK's DActivity (cn.jpush.android.service, not served): the
// SDK's screen-less activity started from a notification; it has nothing to show and closes.
package cn.jpush.android.service;

import android.app.Activity;
import android.os.Bundle;

public class DActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
