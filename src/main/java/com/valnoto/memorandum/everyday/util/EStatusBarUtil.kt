package com.valnoto.memorandum.everyday.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.View

/** Status bar helpers for screens drawn under a transparent status bar. */
object EStatusBarUtil {

    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }

    /** Moves the title bar's content below the status bar: top padding, plus height when fixed. */
    fun setPaddingSmart(activity: Activity, view: View?) {
        if (view == null) return
        val height = getStatusBarHeight(activity)
        val lp = view.layoutParams
        if (lp != null && lp.height > 0) {
            lp.height += height
            view.layoutParams = lp
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /** Transparent status bar drawn over the content, with dark icons when [dark]. */
    @JvmOverloads
    fun darkMode(activity: Activity, dark: Boolean = true) {
        val window = activity.window
        window.statusBarColor = Color.TRANSPARENT
        var flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        if (dark) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
    }
}
