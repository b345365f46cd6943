package app.ui.core.base.toast

import com.blankj.utilcode.util.ToastUtils

/** Short toast from any thread. */
object Sink {
    @JvmStatic
    fun toast(msg: String?) {
        ToastUtils.showShort(msg ?: "")
    }
}
