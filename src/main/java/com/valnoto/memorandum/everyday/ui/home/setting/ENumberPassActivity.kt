/*
 * Runs a four-digit privacy PIN screen that creates a PIN, checks it to turn the PIN off, or
 * checks it to open EPrivacyActivity. Digit taps in onClick go to setPass, which fills the four
 * dot images in img and, at four digits, branches on privacyPassword: an empty value from getPass
 * means create-and-confirm, a non-empty one means check. From the third wrong entry a timestamp
 * saved in SPUtils blocks entries for five minutes. With isHand set, onResume also starts
 * fingerprint authentication, and a match opens the same screen as a correct PIN. Results go to
 * other screens as EventBus EFromLoginMsg codes around finish.
 */
package com.valnoto.memorandum.everyday.ui.home.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.ebean.ECancelPasswordBean
import com.valnoto.memorandum.everyday.ebean.EFromLoginMsg
import com.valnoto.memorandum.everyday.ebean.ESetPasswordBean
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.ui.mine.EPrivacyActivity
import com.valnoto.memorandum.everyday.util.ERxUtils
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.util.isInternetAvailable
import com.valnoto.memorandum.everyday.vm.NoteViewModel

import java.math.BigDecimal
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel

import app.common.ui.widget.dialog.ResetPasswordDialog
import app.common.ui.widget.toast.ToastUtil

class ENumberPassActivity : BaseVMActivity<NoteViewModel>(), View.OnClickListener {

    /**
     * Built once in initData to open EPrivacyActivity with FLAG_ACTIVITY_CLEAR_TOP; used after a
     * correct PIN in the isCode/isHand branch and after a fingerprint match.
     */
    var ysxIntent: Intent? = null
    var formMain = 0
    private var isChecked = false
    /**
     * Wrong four-digit entries in this activity instance only; it is not saved, so it starts again
     * at 0 when the activity is created again, while the lockout timestamp in SPUtils stays.
     */
    var failCount = 0
    /**
     * The four entry dots in order; index n shows digit n+1, so a dot's index is always
     * passNumber.length - 1 when a digit is added.
     */
    var img = ArrayList<ImageView>()
    /**
     * Digits typed so far, 0 to 4 characters; cleared after each full four-digit attempt.
     */
    var passNumber = ""
    /**
     * In create mode, holds the first four-digit entry until the confirming entry is compared with
     * it.
     */
    var contrast = ""
    var errorInt = 0
    /**
     * isCode and isHand both come from the intent; either one makes a correct PIN open
     * EPrivacyActivity instead of cancelling the PIN on the server.
     */
    var isCode = false
    var isHand = false
    /**
     * False while the first PIN is being typed in create mode, true while the confirmation is
     * being typed.
     */
    var isSecond = false
    var isSplash: Int = 0
    /**
     * Filled only by getPass from the server; it stays empty until that request succeeds, so
     * entries made before then are handled as create mode.
     */
    var privacyPassword = ""
    /**
     * Runs the delayed fingerprint start from onResume on its own thread; cancelled in onDestroy.
     */
    var timer: Timer = Timer()
    private var getPassJob: Job? = null
    private var setPassJob: Job? = null
    private var cancelPassJob: Job? = null
    private var resetPassJob: Job? = null
    private var mFingerprintManager: FingerprintManager? = null
    /**
     * Passed to FingerprintManager.authenticate so that onDestroy can stop a scan that is still
     * running.
     */
    private var mCancellationSignal: CancellationSignal = CancellationSignal()

    /**
     * Each branch compares the tapped view with a fresh findViewById lookup; digit keys add to the
     * PIN, iv_delete removes the last digit, and iv_back reports and closes.
     */
    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tv_0)) {
            setPass("0")
        } else if (v == findViewById<TextView>(R.id.tv_1)) {
            setPass("1")
        } else if (v == findViewById<TextView>(R.id.tv_2)) {
            setPass("2")
        } else if (v == findViewById<TextView>(R.id.tv_3)) {
            setPass("3")
        } else if (v == findViewById<TextView>(R.id.tv_4)) {
            setPass("4")
        } else if (v == findViewById<TextView>(R.id.tv_5)) {
            setPass("5")
        } else if (v == findViewById<TextView>(R.id.tv_6)) {
            setPass("6")
        } else if (v == findViewById<TextView>(R.id.tv_7)) {
            setPass("7")
        } else if (v == findViewById<TextView>(R.id.tv_8)) {
            setPass("8")
        } else if (v == findViewById<TextView>(R.id.tv_9)) {
            setPass("9")
        } else if (v == findViewById<ImageView>(R.id.iv_delete)) {
            if (passNumber.isNotEmpty()) {
                // The dot is cleared before the string is shortened, because its index is taken
                // from the length before the last digit is removed.
                img[passNumber.length - 1].setImageDrawable(getDrawable(R.drawable.oval_time_wait))
                passNumber = passNumber.substring(0, passNumber.length - 1)
            }
        } else if (v == findViewById<ImageView>(R.id.iv_back)) {
            if (isHand) {
                // The back key sends code 1 when isHand is set and 3 otherwise; onDestroy then
                // sends the opposite code during the finish that follows.
                EventBus.getDefault().post(EFromLoginMsg(1))
            } else {
                EventBus.getDefault().post(EFromLoginMsg(3))
            }

            finish()
        }
    }

    /**
     * Appends one digit, fills its dot and, once four digits are in, runs the create, cancel or
     * open path chosen by privacyPassword, isCode and isHand.
     */
    private fun setPass(number: String) {
        // A fifth tap does not change the string; the fourth dot is simply filled again.
        if (passNumber.length < 4) {
            passNumber += number
        }
        img[passNumber.length - 1].setImageDrawable(getDrawable(R.drawable.oval_time))
        if (TextUtils.isEmpty(privacyPassword)) {
            //首次创建隐私密码
            if (passNumber.length == 4 && !isSecond) {
                // First full entry: keep it in contrast, clear the input and ask for the same four
                // digits again.
                isSecond = true
                contrast = passNumber
                passNumber = ""
                findViewById<TextView>(R.id.tv_top).text = "确认4位数字密码"
                img.forEach {
                    it.setImageDrawable(getDrawable(R.drawable.oval_time_wait))
                }
            } else if (passNumber.length == 4 && isSecond) {
                // Second full entry: a match stores the PIN on the server, and a mismatch drops
                // back to the first stage.
                if (TextUtils.equals(passNumber, contrast)) {
                    if (isInternetAvailable()) {
                        setPassJob = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                val bean = ESetPasswordBean()
                                bean.confirmPrivacyPassword = contrast
                                bean.privacyPassword = passNumber
                                val apiService = ERetrofitClientE(NEW_URL).service
                                val result = apiService.setPassword(bean)
                                // Only code 200 counts as stored; any other code shows the server
                                // message and leaves the screen open with four filled digits.
                                if (result.code == 200) {
                                    isChecked = true
                                    EventBus.getDefault().post(EFromLoginMsg(1))
                                    finish()
                                } else {
                                    ToastUtil.showToast(result.message)
                                }
                            } catch (e: Exception) {
                                ToastUtil.showToast(e.toString())
                            }
                        }
                    } else {
                        ToastUtil.showToast("网络连接失败")
                    }
                } else {
                    // Both stages are reset, so after a mismatch the user types a new PIN twice.
                    isSecond = false
                    contrast = ""
                    passNumber = ""
                    findViewById<TextView>(R.id.tv_top).text = "创建4位数字密码"
                    ToastUtil.showToast("两次输入密码不一致，请重新输入")
                    startIvAnimation()
                }
            }
        } else {
            // Check mode. Without isCode or isHand a correct PIN removes the PIN on the server;
            // the else branch opens EPrivacyActivity instead.
            if (!isCode && !isHand) {
                //不是手势密码 输入数字密码登录
                val saveTime = SPUtils.getInstance().getString("passTime", "0")
                val saveIsOver = SPUtils.getInstance().getBoolean("passFail", false)
                val currentTime: Long = System.currentTimeMillis()
                // passTime is saved as a millisecond string, default "0", so with no saved failure
                // elapsed equals the current time and is far past the window.
                val elapsed = BigDecimal(currentTime).subtract(BigDecimal(saveTime))
                // Window is 1000*60*5 = 300000 ms. Example: failure saved at T, entry at T+120000
                // gives elapsed 120000, not over, so the attempt is refused; at T+300001 it is
                // allowed.
                var isOver = elapsed.compareTo(BigDecimal(1000 * 60 * 5)) > 0 && passNumber.length == 4
                // Only a complete four-digit entry inside the window gets the lockout message;
                // shorter input just fills dots.
                if (passNumber.length == 4 && !isOver) {
                    ToastUtils.showLong("失败次数过多,请五分钟之后再试")
                    isOver = false
                    passNumber = ""
                    img.forEach {
                        it.setImageDrawable(getDrawable(R.drawable.oval_time_wait))
                    }
                }
                if (isOver) {
                    if (TextUtils.equals(passNumber, privacyPassword)) {
                        if (isInternetAvailable()) {
                            cancelPassJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    // The counter and the saved lockout are cleared before the
                                    // request, so they stay cleared even when the server rejects
                                    // the cancel.
                                    failCount = 0
                                    SPUtils.getInstance().put("passTime", "0")
                                    SPUtils.getInstance().put("passFail", false)
                                    val bean = ECancelPasswordBean()
                                    bean.privacyPassword = passNumber
                                    val apiService = ERetrofitClientE(NEW_URL).service
                                    val result = apiService.cancelPassword(bean)
                                    if (result.code != 200) {
                                        ToastUtil.showToast(result.message)
                                        return@launch
                                    }
                                    // After the server removes the PIN, the local isHand flag is
                                    // cleared and queryNotes is called; startObserve then unlocks
                                    // each returned note.
                                    ESharedPreUtils.getInstance().setParam("isHand", false)
                                    mViewModel.queryNotes()
                                    // Code 2 tells listeners the PIN was cancelled, as opposed to
                                    // 1 or 3 from the other exits.
                                    EventBus.getDefault().post(EFromLoginMsg(2))
                                    finish()
                                } catch (e: Exception) {
                                    ToastUtil.showToast(e.toString())
                                }
                            }
                        } else {
                            ToastUtil.showToast("网络连接失败")
                        }
                    } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                        passNumber = ""
                        ToastUtil.showToast("您输入的密码不正确，请重新输入")
                        startIvAnimation()
                        // failCount is never reset when the window ends, so once it reaches 3
                        // every later wrong entry saves a new timestamp and starts another
                        // five-minute block.
                        failCount++
                        //超过三次记录 时间
                        if (failCount >= 3) {
                            //此刻时间
                            val currentTime: Long = System.currentTimeMillis()
                            SPUtils.getInstance().put("passTime", currentTime.toString())
                            SPUtils.getInstance().put("passFail", true)
                        }
                    }
                }
            } else {
                //是手势密码 输入数字密码登录
                val saveTime = SPUtils.getInstance().getString("passTime", "0")
                val saveIsOver = SPUtils.getInstance().getBoolean("passFail", false)
                val currentTime: Long = System.currentTimeMillis()
                val elapsed = BigDecimal(currentTime).subtract(BigDecimal(saveTime))
                var isOver = elapsed.compareTo(BigDecimal(1000 * 60 * 5)) > 0 && passNumber.length == 4
                if (passNumber.length == 4 && !isOver) {
                    ToastUtils.showLong("失败次数过多,请五分钟之后再试")
                    isOver = false
                    passNumber = ""
                    img.forEach {
                        it.setImageDrawable(getDrawable(R.drawable.oval_time_wait))
                    }
                }
                if (isOver) {
                    if (TextUtils.equals(passNumber, privacyPassword)) {
                        // No server call here: a correct PIN clears the lockout and opens
                        // EPrivacyActivity directly.
                        failCount = 0
                        SPUtils.getInstance().put("passTime", "0")
                        SPUtils.getInstance().put("passFail", false)

                        startActivity(this.ysxIntent)
                        finish()
                    } else if (!TextUtils.equals(passNumber, privacyPassword) && passNumber.length == 4) {
                        passNumber = ""
                        ToastUtil.showToast("您输入的密码不正确，请重新输入")
                        startIvAnimation()
                        failCount++
                        //超过三次记录 时间
                        if (failCount >= 3) {
                            //此刻时间
                            val currentTime: Long = System.currentTimeMillis()
                            SPUtils.getInstance().put("passTime", currentTime.toString())
                            SPUtils.getInstance().put("passFail", true)
                        }
                    }
                }
            }

        }
    }

    /**
     * Gathers the dots, reads the mode flags from the intent, builds ysxIntent, then fetches the
     * PIN and wires up the forgot-PIN dialog.
     */
    override fun initData() {
        img.add(findViewById(R.id.iv_one))
        img.add(findViewById(R.id.iv_two))
        img.add(findViewById(R.id.iv_three))
        img.add(findViewById(R.id.iv_four))

        // isChecked only changes the title text in getPass; isSplash and formMain are read here
        // but not used by the rest of this class.
        isChecked = this.intent.getBooleanExtra("isChecked", false)
        isHand = this.intent.getBooleanExtra("isHand", false)
        isCode = this.intent.getBooleanExtra("isCode", false)
        isSplash = this.intent.getIntExtra("splash", 0)
        formMain = this.intent.getIntExtra("formMain", 0)

        ysxIntent = Intent(this, EPrivacyActivity::class.java)
        ysxIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        //获取隐私密码
        getPass()
        ERxUtils.doubleClick(findViewById<TextView>(R.id.tv_forget), object : ERxUtils.OnEvent {
            override fun onEventClick() {
                // Clearing isHand here means a later correct PIN takes the cancel path, unless
                // isCode is set, and onDestroy sends code 1.
                isHand = false
                val resetDialog = ResetPasswordDialog(this@ENumberPassActivity)
                resetDialog.setOnDialogListener(object : ResetPasswordDialog.OnDialogListener {
                    override fun onNo() {
                        resetDialog.dismiss()
                    }

                    override fun onYes() {
                        //重置密码
                        if (isInternetAvailable()) {
                            // Asks the server to send a reset message, then closes the dialog and
                            // calls getPass again whether the request worked or not.
                            resetPassJob = CoroutineScope(Dispatchers.Main).launch {
                                try {
                                    val apiService = ERetrofitClientE(NEW_URL).service
                                    val result = apiService.resetPrivacyPassword()
                                    if (result.code == 200) {
                                        ToastUtil.showToast("重置密码消息已发送至您的手机")
                                    } else {
                                        ToastUtil.showToast(result.message)
                                    }
                                } catch (e: Exception) {
                                    ToastUtil.showToast(e.toString())
                                }
                                resetDialog.dismiss()
                                getPass()
                            }
                        } else {
                            ToastUtil.showToast("网络连接失败")
                        }
                    }
                })
                resetDialog.show()
            }
        })
    }

    /**
     * Loads the PIN from the server on the main dispatcher; a missing data or PIN becomes "",
     * which puts setPass into create mode.
     */
    fun getPass() {
        if (isInternetAvailable()) {
            getPassJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val apiService = ERetrofitClientE(NEW_URL).service
                    val result = apiService.getQuerySecurity()
                    if (result.code == 200) {
                        this@ENumberPassActivity.privacyPassword =
                            result.data?.privacyPassword ?: ""
                        // Saves a copy of the fetched PIN, empty string included, under the "pass"
                        // key.
                        ESharedPreUtils.getInstance().setParam("pass", privacyPassword)
                        if (!TextUtils.isEmpty(privacyPassword)) {
                            // With an existing PIN, isChecked switches the title to the cancel
                            // text and shows the back key; the forgot link appears for any
                            // existing PIN.
                            if (isChecked) {
                                findViewById<TextView>(R.id.tv_top).text = "取消4位数字密码"
                                findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
                            }
                            findViewById<TextView>(R.id.tv_forget).visibility = View.VISIBLE
                        }
                        // Runs after the isChecked check, so with isCode set this title replaces
                        // the cancel title.
                        if (isCode) {
                            findViewById<TextView>(R.id.tv_top).text = "输入4位数字密码"
                        }
                    } else {
                        ToastUtil.showToast(result.message)
                    }

                } catch (e: Exception) {
                    ToastUtil.showToast(e.toString())
                }
            }
        } else {
            ToastUtil.showToast("网络连接失败")
        }
    }

    override fun onResume() {
        super.onResume()
        // In fingerprint mode the screen is set up for entry, and authentication starts 1000 ms
        // later on the Timer thread.
        if (isHand) {
            findViewById<TextView>(R.id.tv_msg).text = ""
            findViewById<ImageView>(R.id.iv_hand).setImageDrawable(getDrawable(R.drawable.ic_hand))
            findViewById<TextView>(R.id.tv_forget).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_top).text = "输入4位数字密码"
            findViewById<ImageView>(R.id.iv_hand).visibility = View.VISIBLE
            timer.schedule(object : TimerTask() {
                override fun run() {
                    mFingerprintManager = getSystemService(FingerprintManager::class.java)
                    // authenticate is given no crypto object, no flags and no handler; results
                    // come back through mAuthenticationCallback.
                    mFingerprintManager!!.authenticate(
                        null,
                        mCancellationSignal,
                        0,
                        mAuthenticationCallback,
                        null
                    )
                }
            }, 1000)

        } else {
            findViewById<ImageView>(R.id.iv_hand).visibility = View.GONE
        }
    }

    /**
     * FingerprintManager's callback class needs API 23, which the annotation records.
     */
    @SuppressLint("ResourceAsColor")
    @RequiresApi(Build.VERSION_CODES.M)
    private val mAuthenticationCallback: FingerprintManager.AuthenticationCallback =
        object : FingerprintManager.AuthenticationCallback() {
            override fun onAuthenticationError(errMsgId: Int, errString: CharSequence) {
                // 当出现错误的时候回调此函数
                super.onAuthenticationError(errMsgId, errString)
                // Only lockout errors are shown; every other error code leaves the message
                // unchanged.
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                    findViewById<TextView>(R.id.tv_msg).text = "失败次数过多，请稍后尝试"
                    findViewById<TextView>(R.id.tv_msg).setTextColor(resources.getColor(R.color.red_f44336))
                }
            }



            // Called for each finger that does not match; the user can try again because
            // authentication keeps running.
            override fun onAuthenticationFailed() {
                // 指纹匹配失败回调
                super.onAuthenticationFailed()
                findViewById<TextView>(R.id.tv_msg).text = "指纹识别失败，请重试"
                findViewById<TextView>(R.id.tv_msg)
                    .setTextColor(resources.getColor(R.color.red_f44336))
                findViewById<ImageView>(R.id.iv_hand).setImageDrawable(
                    getDrawable(
                        R.drawable.ic_hand_fail
                    )
                )
            }

            override fun onAuthenticationHelp(
                helpMsgId: Int,
                helpString: CharSequence
            ) {
                super.onAuthenticationHelp(helpMsgId, helpString)


            }

            // A match fills all four dots and opens EPrivacyActivity, the same result as a correct
            // PIN in the isCode/isHand branch.
            override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                // 指纹匹配成功
                super.onAuthenticationSucceeded(result)

                findViewById<TextView>(R.id.tv_msg).text = "指纹解锁成功"
                findViewById<TextView>(R.id.tv_msg)
                    .setTextColor(resources.getColor(R.color.green_009688))
                findViewById<ImageView>(R.id.iv_hand).setImageDrawable(
                    getDrawable(
                        R.drawable.ic_hand_success
                    )
                )
                img.forEach {
                    it.setImageDrawable(getDrawable(R.drawable.oval_time))
                }
                startActivity(ysxIntent)
                //打开相关界面

                finish()

            }

        }

    /**
     * Shakes a view sideways: 0 to 20 px on x, CycleInterpolator(2f) gives two swings per run, and
     * repeatCount 2 gives three runs of 100 ms, about 300 ms in all.
     */
    private fun ivAnimation(): Animation {
        //按钮右左抖动
        val trans: TranslateAnimation =
            TranslateAnimation(0f, 20f, 0f, 0f)
        trans.interpolator = CycleInterpolator(2f)
        trans.repeatCount = 2
        trans.duration = 100
        return trans

    }

    /**
     * Empties the dots and shakes each one; a new Animation is made for every view rather than one
     * shared instance.
     */
    private fun startIvAnimation() {
        img.forEach {
            it.setImageDrawable(getDrawable(R.drawable.oval_time_wait))
            it.startAnimation(this.ivAnimation())
        }
    }

    /**
     * Reports the exit (3 with isHand, else 1), then stops the fingerprint scan, the timer and the
     * open network jobs so they do not reach a closed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (isHand) {
            EventBus.getDefault().post(EFromLoginMsg(3))
        } else {
            EventBus.getDefault().post(EFromLoginMsg(1))
        }
        mCancellationSignal.cancel()
        timer.cancel()
        getPassJob?.cancel()
        cancelPassJob?.cancel()
        resetPassJob?.cancel()
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_enpass
    }

    override fun initVM(): NoteViewModel {
        return getViewModel()
    }


    override fun initView(savedInstanceState: Bundle?) {
        EStatusBarUtil.setPaddingSmart(this, findViewById<ConstraintLayout>(R.id.rl_top))
    }

    override fun startObserve() {
        // Fires after queryNotes from a successful cancel and unlocks every note in the returned
        // list.
        mViewModel.noteList.observe(this, Observer {
            for (note in it) {
                mViewModel.unlockNote(note)
            }
        })
    }
}
