/*
 * Shows a dialog for entering a phone number and an SMS code, then either binds that number or
 * cancels the secure mobile binding, chosen by type. The send label checks the number, requests an
 * SMS through RemoteDataSource and starts a once-per-second countdown on a main-looper Handler
 * that keeps the label disabled until it reaches zero. The confirm button, wrapped by
 * ERxUtils.doubleClick, runs SendCodeClickListener, which launches a Main coroutine calling
 * setPhone or cancelSecureMobile. On code 200 it dismisses and posts EFromLoginMsg(1) on EventBus.
 * setOnSureListener must be called before an unbind confirm, since listener is lateinit.
 */
package app.ui.dialog

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.ebean.ECancelSecureMobileBean
import com.valnoto.memorandum.everyday.ebean.EFromLoginMsg
import com.valnoto.memorandum.everyday.ebean.ESettingSecureBean
import com.valnoto.memorandum.everyday.util.ERxUtils
import com.valnoto.memorandum.everyday.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.greenrobot.eventbus.EventBus
import app.main.module.base.util.CommonUtils
import app.repository.datasource.RemoteDataSource

class EPhoneDialog(
    context: Activity,
    text: String,
    phone: String,
    type: String,
) : BaseDialog(context) {
    private val message = text
    private var phone: String = phone
    val type: String = type
    val context2 = context
    val sendWhat = 1
    /**
     * Reset to 60 on each send; the handler decrements before checking, so the first tick shows
     * 59.
     */
    var countdown = 60

    /**
     * Only the unbind success path reads this, and reading it unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var listener: OnSureListener
    fun setOnSureListener(listener: OnSureListener) {
        this.listener = listener
    }

    override fun getLayoutId(): Int {
        return R.layout.e_dialog_phone
    }

    override fun getEnterAnimation(): Nothing? {
        return null
    }

    override fun getExitAnimation(): Nothing? {
        return null
    }

    override fun init() {
        setCanceledOnTouchOutside(true)
        // The field gets the raw value first; phone is then swapped only for use as the hint, so
        // later steps read the EditText, never this property.
        findViewById<EditText>(R.id.ed_phone).setText(phone)
        if (phone == "" || phone == "未设置")
            phone = "请输入手机号"
        findViewById<EditText>(R.id.ed_phone).hint = phone

        findViewById<TextView>(R.id.tv_msg).text = message
        findViewById<TextView>(R.id.tv_send).onClick() {
            // Both a length of exactly 11 and CommonUtils.isMobileNumber must pass, otherwise a
            // toast is shown and nothing is sent.
            if (findViewById<EditText>(R.id.ed_phone).text.toString().length != 11 || !CommonUtils.isMobileNumber(
                    findViewById<EditText>(R.id.ed_phone).text.toString()
                )
            ) {
                CommonUtils.showToast("请输入正确的手机号码")
                return@onClick
            }

            //发送验证码
            val map = HashMap<String, Any>()
            map["phoneNumber"] = findViewById<EditText>(R.id.ed_phone).text.toString()
            // The SMS request is not awaited, so the countdown starts whether or not it succeeds.
            RemoteDataSource().getSMS(map)
            countdown = 60
            // Example: the immediate message drops countdown to 59, shows "59S后重新发送" and schedules
            // the next tick 1000 ms later; after 59 more ticks it reaches 0 and the label is
            // re-enabled.
            handler.sendEmptyMessage(sendWhat)
        }

        //确认点击事件
        ERxUtils.doubleClick(
            findViewById<TextView>(R.id.btn_confirm),
            SendCodeClickListener()
        )

        //手机号变化，清除占位
        findViewById<EditText>(R.id.ed_phone).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any edit clears the hint, so it stays empty even if the field is later emptied.
                findViewById<EditText>(R.id.ed_phone).hint = ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    fun setSendEnabled(enable: Boolean) {
    }

    // A dismissed dialog stops its countdown.
    override fun onStop() {
        super.onStop()
        // A null token removes every pending callback and message on this handler, including the
        // next scheduled tick.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * Bound to the main looper so the label updates run on the UI thread.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == sendWhat) {
                countdown--
                if (countdown > 0) {
                    setSendEnabled(false)
                    // Each tick schedules the next one, so the chain stops as soon as a tick takes
                    // the else branch or onStop clears the queue.
                    sendEmptyMessageDelayed(sendWhat, 1000)
                    findViewById<TextView>(R.id.tv_send).text =
                        countdown.toString() + "S后重新发送"
                    findViewById<TextView>(R.id.tv_send).isEnabled = false
                } else {
                    setSendEnabled(true)
                    // Drops anything still queued before the label is re-enabled.
                    removeCallbacksAndMessages(null)
                    findViewById<TextView>(R.id.tv_send).text = "重新获取验证码"
                    findViewById<TextView>(R.id.tv_send).isEnabled = true
                }
            }
        }
    }

    inner class SendCodeClickListener : ERxUtils.OnEvent {
        override fun onEventClick() {
            // If either field is empty the click is ignored without any message.
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.ed_phone).text) && !TextUtils.isEmpty(
                    findViewById<EditText>(R.id.ed_code).text
                )
            ) {
                if (isInternetAvailable()) {
                    if (type == "1") {
                        // Each confirm creates a new Main-dispatcher scope; the service call runs
                        // inside it and its result updates the UI there.
                        CoroutineScope(Dispatchers.Main).launch {
                            try {
                                val request: ESettingSecureBean = ESettingSecureBean()
                                request.mobile = findViewById<EditText>(R.id.ed_phone).text.toString()
                                request.verifyCode = findViewById<EditText>(
                                    R.id.ed_code
                                ).text.toString()

                                val response =
                                    ERetrofitClientE(NEW_URL).service.setPhone(request)
                                // Only code 200 counts as success; any other code shows the
                                // server's message and leaves the dialog open.
                                if (response.code == 200) {
                                    dismiss()
                                    EventBus.getDefault().post(EFromLoginMsg(1))
                                } else {
                                    CommonUtils.showToast(
                                        response.message
                                    )
                                }
                            } catch (e: Exception) {
                                // Any exception thrown by the request is shown as its toString
                                // text.
                                CommonUtils.showToast(e.toString())
                            }
                        }
                    } else {
                        CoroutineScope(Dispatchers.Main).launch {
                            try {
                                // Unbinding sends only the verification code; the entered phone
                                // number is checked for non-emptiness but not sent.
                                val request: ECancelSecureMobileBean =
                                    ECancelSecureMobileBean(findViewById<EditText>(R.id.ed_code).text.toString())

                                val response =
                                    ERetrofitClientE(NEW_URL).service.cancelSecureMobile(request)
                                if (response.code == 200) {
                                    ToastUtils.showLong("解绑成功")
                                    // The caller's listener runs before the dialog is dismissed
                                    // and before the EventBus post.
                                    listener.onSure()
                                    dismiss()
                                    EventBus.getDefault().post(EFromLoginMsg(1))
                                } else {
                                    CommonUtils.showToast(
                                        response.message
                                    )
                                }
                            } catch (e: Exception) {
                                CommonUtils.showToast(e.toString())
                            }
                        }
                    }

                } else {
                    CommonUtils.showToast("网络连接失败")
                }
            }
        }
    }

    /**
     * Callback supplied by the caller and fired only after a successful unbind.
     */
    interface OnSureListener {
        fun onSure()
    }
}
