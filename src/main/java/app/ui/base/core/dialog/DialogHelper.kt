package app.ui.base.core.dialog

import android.app.Activity
import app.ui.dialog.MessageDialog

/** Shows the app's message dialog, set up by block; the positive click runs on its confirm button. */
object DialogHelper {

    fun show(activity: Activity, block: Builder.() -> Unit) {
        MessageDialog(activity, Builder().apply(block).builder).show()
    }

    class Builder {
        internal val builder = MessageDialog.Builder()
        fun setTitle(title: String) = builder.setTitle(title)
        fun setMessage(message: String) = builder.setContent(message)
        fun setPositiveText(text: String) = builder.setConfirm(text)
        fun setNegativeText(text: String) = builder.setCancel(text)
        fun setOnPositiveClick(action: () -> Unit) = builder.setConfirmAction(action)
    }
}
