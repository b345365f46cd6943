/*
 * Screen that shows the app's version and closes from a back button, built on BaseActivity's
 * hooks: setLayoutId supplies the layout, initView wires the back button, and initData styles the
 * status bar and fills in the version label.
 */
package com.valnoto.memorandum.everyday.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.AppUtils;
import com.valnoto.memorandum.everyday.R;
import com.valnoto.memorandum.everyday.ui.base.BaseActivity;
import com.valnoto.memorandum.everyday.util.EStatusBarUtil;

public final class EAboutUsActivity extends BaseActivity {
    public EAboutUsActivity() {
    }

    public void initData() {
        EStatusBarUtil.INSTANCE.setPaddingSmart(this, (ConstraintLayout)this.findViewById(R.id.rl_top));
        EStatusBarUtil.INSTANCE.darkMode(this);
        TextView versionTv = (TextView)this.findViewById(R.id.tv_version);
        // The label is V followed by the installed version name, so a version name of 1.2.0 shows
        // as V1.2.0.
        versionTv.setText("V" + AppUtils.getAppVersionName());
    }

    public void initView(@Nullable Bundle saveInstanceState) {
        ((ImageView)this.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                EAboutUsActivity.this.finish();
            }
        });
    }

    public int setLayoutId() {
        return R.layout.activity_about;
    }
}
