package com.common.ui.widget.util

import android.app.Activity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/** Soft keyboard helpers on utilcode's KeyboardUtils. */
object KeyboardUtils {
    /** listener gets the keyboard height in px (> 0 shown, 0 hidden) until owner is destroyed. */
    fun observeKeyboard(activity: Activity, owner: LifecycleOwner, listener: (Int) -> Unit) {
        com.blankj.utilcode.util.KeyboardUtils.registerSoftInputChangedListener(activity) { listener(it) }
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                com.blankj.utilcode.util.KeyboardUtils.unregisterSoftInputChangedListener(activity.window)
            }
        })
    }

    fun hideSoftInput(view: View) = com.blankj.utilcode.util.KeyboardUtils.hideSoftInput(view)
}
