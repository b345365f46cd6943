package com.common.ui.widget.dialog

import android.app.Activity
import app.ui.core.widget.dialog.DialogHelper

/** Tells that a permission is needed; 去开启 runs the sure listener (ask again or open the settings). */
class PermissionDialog(private val message: String, private val activity: Activity) {
    interface OnSureListener {
        fun sure()
    }

    interface BaseDialog {
        fun sure()
    }

    private var sure: (() -> Unit)? = null

    fun setSureListener(listener: () -> Unit) {
        sure = listener
    }

    fun setOnSureListener(listener: OnSureListener) {
        sure = listener::sure
    }

    fun setOnSureListener(listener: BaseDialog) {
        sure = listener::sure
    }

    fun show() {
        DialogHelper.show(activity) {
            setMessage(message.ifEmpty { "该功能需要相应的权限，是否去开启？" })
            setPositiveText("去开启")
            setPositiveAction { sure?.invoke() }
        }
    }
}
