package com.valnoto.memorandum.everyday.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvonix.base.utils.XIActivityUtil;
import com.valnoto.memorandum.everyday.view.skin.SkinManager;

/**
 * Base of the app's screens: sets the layout from setLayoutId(), then runs initView and initData,
 * all inside onCreate. Every screen is kept in XIActivityUtil (so MainActivity can find a Splash
 * still alive) and registered with SkinManager so it takes the day or night look.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private ProgressDialog progressDialog;

    public abstract int setLayoutId();

    public abstract void initView(@Nullable Bundle savedInstanceState);

    public abstract void initData();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XIActivityUtil.INSTANCE.addActivity(this);
        setContentView(setLayoutId());
        SkinManager.getInstance().register(this);
        initView(savedInstanceState);
        initData();
    }

    public void showProgressDialog(@StringRes int message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(getString(message));
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        SkinManager.getInstance().unregister(this);
        super.onDestroy();
    }
}
