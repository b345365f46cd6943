package app.ui.lib.lib.dialog

import android.app.Activity
import app.ui.core.widget.dialog.DialogHelper

/** What the dialog{} block sets: the message, whether back/outside closes it, the button and its action. */
class DialogOptions {
    var message = ""
    var cancelable = true
    var buttonText = "确定"
    internal var confirm: (() -> Unit)? = null

    fun onConfirm(action: () -> Unit) {
        confirm = action
    }
}

/** Shows the app's message dialog as the block describes it. */
fun Activity.dialog(block: DialogOptions.() -> Unit) {
    val options = DialogOptions().apply(block)
    DialogHelper.show(this) {
        setMessage(options.message)
        setPositiveText(options.buttonText)
        setPositiveAction { options.confirm?.invoke() }
    }.setCancelable(options.cancelable)
}
