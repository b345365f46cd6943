package com.app.ui.base.dialog

import androidx.fragment.app.FragmentActivity
import app.ui.dialog.MessageDialog

/** Shows the app's message dialog, set up by block; onPositive runs on its confirm button. */
fun showMessageDialog(activity: FragmentActivity, block: MessageDialogBuilder.() -> Unit) {
    MessageDialog(activity, MessageDialogBuilder().apply(block).builder).show()
}

class MessageDialogBuilder {
    internal val builder = MessageDialog.Builder()
    fun title(title: String) = builder.setTitle(title)
    fun message(message: String) = builder.setContent(message)
    fun positiveText(text: String) = builder.setConfirm(text)
    fun negativeText(text: String) = builder.setCancel(text)
    fun onPositive(action: () -> Unit) = builder.setConfirmAction(action)
}
