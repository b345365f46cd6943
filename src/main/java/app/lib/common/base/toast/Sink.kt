package app.lib.common.base.toast

import android.widget.Toast
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils

/** Short toast from any thread: it is shown on the main thread. */
object Sink {
    @JvmStatic
    fun show(msg: String?) {
        ThreadUtils.runOnUiThread { Toast.makeText(Utils.getApp(), msg, Toast.LENGTH_SHORT).show() }
    }
}
