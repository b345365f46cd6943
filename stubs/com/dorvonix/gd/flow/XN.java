// Stand-in for the com.dorvonix ad SDK's feed ad loader XN (not served): with the ad flags on (see
// XCM) and a slot given, request() puts a plain labelled view ("广告") into the container; with them
// off it leaves the container as it is. No real ads.
package com.dorvonix.gd.flow;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvonix.base.XCM;
import com.dorvonix.base.bean.XBean;
import com.dorvonix.gd.listener.XCallBack;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class XN {
    private final Activity activity;
    private final ViewGroup container;
    private final XBean xBean;
    private final boolean isPreload;
    private final XCallBack xCallBack;
    private final int width;
    private final int height;

    public XN(Activity activity, ViewGroup container, XBean xBean, boolean isPreload) {
        this(activity, container, xBean, isPreload, null, 0, 0);
    }

    /** width/height in px; 0 = container width / content height. */
    public XN(Activity activity, ViewGroup container, XBean xBean, boolean isPreload,
              XCallBack xCallBack, int width, int height) {
        this.activity = activity;
        this.container = container;
        this.xBean = xBean;
        this.isPreload = isPreload;
        this.xCallBack = xCallBack;
        this.width = width;
        this.height = height;
    }

    /** The form Kotlin default arguments compile to (called from the app's Java): mask bits 16/32/64 take the defaults. */
    public XN(Activity activity, ViewGroup container, XBean xBean, boolean isPreload, XCallBack xCallBack,
              int width, int height, int mask, DefaultConstructorMarker marker) {
        this(activity, container, xBean, isPreload, (mask & 16) != 0 ? null : xCallBack,
                (mask & 32) != 0 ? 0 : width, (mask & 64) != 0 ? 0 : height);
    }

    public void request() {
        if (!XCM.INSTANCE.getIsShow() || xBean == null || activity == null || activity.isFinishing()) return;
        TextView ad = new TextView(activity);
        ad.setText("广告");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.DKGRAY);
        ad.setBackgroundColor(Color.LTGRAY);
        ad.setMinHeight(Math.round(64 * activity.getResources().getDisplayMetrics().density));
        container.removeAllViews();
        container.addView(ad, new ViewGroup.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        if (xCallBack != null) xCallBack.onSuccess();
    }
}
