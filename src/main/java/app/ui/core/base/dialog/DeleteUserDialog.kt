/*
 * Shows a withdraw-consent confirmation through MessageDialog and reports only the confirm button
 * to the listener.
 */
package app.ui.core.base.dialog

import android.app.Activity
import app.ui.dialog.MessageDialog

/** Confirms withdrawing consent to the user agreement and privacy policy. */
class DeleteUserDialog(private val activity: Activity) {
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        val builder = MessageDialog.Builder()
        builder.title = "撤销同意"
        builder.content = "撤销同意《用户协议》和《隐私政策》后，本机数据将被清除并退出应用，下次打开需重新同意。"
        builder.confirm = "确认撤销"
        builder.cancel = "取消"
        builder.confirmAction = { listener?.onClickSure() }
        // The dialog is not kept, so this class cannot close it. No cancel action is set, so
        // pressing cancel reports nothing.
        MessageDialog(activity, builder).show()
    }

    interface Listener {
        fun onClickSure()
    }
}
