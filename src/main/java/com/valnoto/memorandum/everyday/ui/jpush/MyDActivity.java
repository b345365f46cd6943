/*
 * Both overridden lifecycle callbacks only call the DActivity versions, so all behaviour on create
 * and on a new intent comes from the parent class.
 */
package com.valnoto.memorandum.everyday.ui.jpush;

import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.service.DActivity;

/**
 * description: 极光推送点击通知响应事件，需要继承 DActivity
 */
public final class MyDActivity extends DActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

}
