package app.common.ui.widget.toast

import com.blankj.utilcode.util.ToastUtils

/** Short toast from any thread. */
object ToastUtil {
    @JvmStatic
    fun showToast(msg: String?) {
        ToastUtils.showShort(msg ?: "")
    }
}
