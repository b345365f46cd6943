package app.ui.core.widget.dialog

import android.app.Activity
import app.ui.dialog.MessageDialog

/**
 * Confirm dialog shown through [MessageDialog]: the block fills a [Builder] (title, message, button
 * texts, actions); the positive action runs on the confirm button, then the dialog closes.
 */
object DialogHelper {

    @JvmStatic
    fun show(activity: Activity, block: Builder.() -> Unit): MessageDialog {
        val dialog = MessageDialog(activity, Builder().apply(block).options)
        dialog.show()
        return dialog
    }

    /** The names callers use for the same few settings all land in one MessageDialog.Builder. */
    class Builder {
        val options = MessageDialog.Builder()

        var message: String
            get() = options.content
            @JvmName("assignMessage") set(value) {
                options.content = value
            }

        fun setTitle(title: String) {
            options.title = title
        }

        fun setMessage(message: String) {
            options.content = message
        }

        fun setPositiveText(text: String) {
            options.confirm = text
        }

        fun setNegativeText(text: String) {
            options.cancel = text
        }

        fun setPositiveButton(text: String) = setPositiveText(text)

        fun setNegativeButton(text: String) = setNegativeText(text)

        fun setPositiveClick(action: () -> Unit) {
            options.confirmAction = action
        }

        fun setPositiveButton(action: () -> Unit) = setPositiveClick(action)

        fun setOnPositive(action: () -> Unit) = setPositiveClick(action)

        fun setOnPositiveClick(action: () -> Unit) = setPositiveClick(action)

        fun setPositiveAction(action: () -> Unit) = setPositiveClick(action)

        fun setNegativeAction(action: () -> Unit) {
            options.cancelAction = action
        }
    }
}
