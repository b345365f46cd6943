package app.main.module.base.util

import android.widget.Toast
import com.blankj.utilcode.util.ThreadUtils
import com.valnoto.memorandum.everyday.eapp.EMyApplication

object CommonUtils {
    /** An 11-digit mainland mobile number: 1, then 3-9, then 9 digits. */
    fun isMobileNumber(phone: String): Boolean = Regex("1[3-9]\\d{9}").matches(phone)

    /** Safe from any thread: the toast is shown on the main thread. */
    fun showToast(msg: String) {
        ThreadUtils.runOnUiThread { Toast.makeText(EMyApplication.CONTEXT, msg, Toast.LENGTH_SHORT).show() }
    }
}
