/*
 * Shows a confirm dialog through MessageDialog and passes the button pressed to the listener; the
 * dialog is kept so that dismiss can close it later.
 */
package app.common.ui.widget.dialog

import android.app.Activity
import app.ui.dialog.MessageDialog

/** Asks whether to reset the privacy password by SMS; the answer goes to the listener. */
class ResetPasswordDialog(private val activity: Activity) {
    private var listener: OnDialogListener? = null
    private var dialog: MessageDialog? = null

    fun setOnDialogListener(listener: OnDialogListener) {
        this.listener = listener
    }

    fun show() {
        val builder = MessageDialog.Builder()
        builder.title = "忘记密码"
        builder.content = "确定重置隐私密码吗？重置密码消息将发送至您的安全手机"
        builder.confirm = "重置"
        builder.cancel = "取消"
        // The lambdas read listener only when a button is pressed, so a listener set after show
        // still gets the answer; with none set, a press reports nothing.
        builder.confirmAction = { listener?.onYes() }
        builder.cancelAction = { listener?.onNo() }
        dialog = MessageDialog(activity, builder).also { it.show() }
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    interface OnDialogListener {
        fun onNo()
        fun onYes()
    }
}
