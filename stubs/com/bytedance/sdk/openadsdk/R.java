// Stand-in for the Pangle ad SDK's resource class (com.bytedance.sdk.openadsdk.R, not served): its
// colorAccent is the app's colour resource of that name (res/values/stubs_colors.xml).
package com.bytedance.sdk.openadsdk;

public final class R {
    public static final class color {
        public static final int colorAccent = com.valnoto.memorandum.everyday.R.color.colorAccent;
    }
}
