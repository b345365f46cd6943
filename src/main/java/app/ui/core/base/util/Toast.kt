package app.ui.core.base.util

import android.content.Context
import com.blankj.utilcode.util.ToastUtils

/** Short toast; ToastUtils posts it to the main thread, so any thread may call it. */
fun Context.toast(msg: String?) {
    ToastUtils.showShort(msg ?: "")
}
