package com.common.ui.widget.dialog

import android.app.Activity
import app.ui.core.widget.dialog.DialogHelper

/** Asked when leaving a note with unsaved edits: 立即保存 runs onSave, 不保存 leaves without saving. */
object ConfirmDialog {
    fun show(activity: Activity, onSave: () -> Unit) {
        DialogHelper.show(activity) {
            setMessage("您还没有保存当前内容，确定要离开吗？")
            setPositiveText("立即保存")
            setNegativeText("不保存")
            setPositiveAction(onSave)
            setNegativeAction { activity.finish() }
        }
    }
}
