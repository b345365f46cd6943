package app.ui.util

import android.content.Context
import com.blankj.utilcode.util.ToastUtils

/** Short toast from any thread. */
fun Context.showToast(msg: String?) {
    ToastUtils.showShort(msg ?: "")
}
