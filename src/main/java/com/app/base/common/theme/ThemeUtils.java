/*
 * Returns the app theme's style resource id; the class cannot be instantiated.
 */
package com.app.base.common.theme;

import com.valnoto.memorandum.everyday.R;

/** The app's theme. */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static int getThemeId() {
        return R.style.AppTheme;
    }
}
