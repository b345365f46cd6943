/*
 * Shows one of two account-cancellation confirmations through MessageDialog, chosen by type, and
 * passes the confirm press to the listener.
 */
package app.ui.core.base.dialog

import android.app.Activity
import app.ui.dialog.MessageDialog

/** The two confirmations before cancelling the account: type 0 first, type 1 second. */
class StageFactory(private val activity: Activity, private val type: Int) {
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        val builder = MessageDialog.Builder()
        // Only a type of 0 picks the first text; any other type, not just 1, gets the second
        // confirmation.
        if (type == 0) {
            builder.title = "注销账号"
            builder.content = "注销后，本机的便签、分类和隐私设置将全部清除且无法恢复，确定继续吗？"
            builder.confirm = "继续注销"
        } else {
            builder.title = "再次确认"
            builder.content = "确定注销账号吗？注销后数据无法找回，应用将自动退出。"
            builder.confirm = "确认注销"
        }
        builder.cancel = "取消"
        // The listener is read when the button is pressed, so a listener set after show still
        // receives the press.
        builder.confirmAction = { listener?.onClickAgree() }
        MessageDialog(activity, builder).show()
    }

    interface Listener {
        fun onClickAgree()
    }
}
