package com.common.ui.widget.dialog

import android.app.Activity
import app.ui.dialog.MessageDialog

/** Shows the app's message dialog with message; positivButton's action runs on its confirm button. */
fun Activity.showMessageDialog(block: MessageDialogOptions.() -> Unit) {
    val options = MessageDialogOptions().apply(block)
    MessageDialog(this, MessageDialog.Builder().apply {
        setContent(options.message)
        setConfirmAction(options.positive)
    }).apply { setCancelable(options.isCancelable) }.show()
}

class MessageDialogOptions {
    var message = ""
    var isCancelable = true
    internal var positive: (() -> Unit)? = null
    fun positivButton(action: () -> Unit) {
        positive = action
    }
}
