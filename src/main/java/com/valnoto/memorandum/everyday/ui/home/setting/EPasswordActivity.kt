/*
 * Settings screen for the privacy password, fingerprint unlock and the secure phone used to reset
 * that password. refreshUser loads the security state from the server and mirrors it into
 * sw_privacy, tv_phone and isSet, and stores the password under "pass" in ESharedPreUtils; the
 * fingerprint switch is driven by the stored "isHand" flag. needClick and needClickHand mark
 * switch changes made by code, so the listeners skip them instead of reacting as if the user had
 * toggled. EventBus messages from other screens trigger a refresh, a reset after the password is
 * cleared, or a fingerprint resync. initView registers on EventBus, and onDestroy unregisters and
 * cancels the pending refresh.
 */
package com.valnoto.memorandum.everyday.ui.home.setting

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.EFromLoginMsg
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.util.ERxUtils
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.util.isInternetAvailable
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import kotlinx.android.synthetic.main.activity_password.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.ui.dialog.EPhoneDialog
import app.ui.core.widget.dialog.DialogHelper
import app.ui.util.showToast
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.koin.androidx.viewmodel.ext.android.getViewModel

class EPasswordActivity : BaseVMActivity<NoteViewModel>() {
    /**
     * When false, the next sw_privacy callback is treated as code-driven: it only sets the flag
     * back to true and does nothing else.
     */
    var needClick: Boolean = true
    /**
     * True only after refreshUser sees a non-empty secureMobile; it decides whether toggling
     * privacy opens ENumberPassActivity and whether unbinding is offered.
     */
    var isSet: Boolean = false
    /**
     * Same role as needClick, but for the sw_hand callback.
     */
    var needClickHand: Boolean = true
    /**
     * Last values read from the server; phone prefills the phone dialogs and stays empty until a
     * successful refresh.
     */
    var privacyPassword: String = ""
    var phone: String = ""
    private var mFingerprintManager: FingerprintManager? = null
    override fun setLayoutId(): Int {
        return R.layout.activity_password
    }

    override fun initVM(): NoteViewModel {
        return getViewModel(NoteViewModel::class, null, null)
    }

    /**
     * Each list emitted by queryNotes has every note passed to deleteNote, so this runs again
     * whenever the query emits.
     */
    override fun startObserve() {
        getMViewModel().queryNotes().observe(this) {
            for (note in it) {
                getMViewModel().deleteNote(note)
            }
        }
    }


    /**
     * Runs on the main thread because it touches views; tags other than 1, 2 and 3 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: EFromLoginMsg) {
        when (msg.tag) {
            1 -> {
                refreshUser()
            }

            2 -> {
                privacyPassword = ""
                needClick = true
                // Only a real state change fires the callback: if sw_hand is on, setting it false
                // fires one, so the flag becomes false to swallow it; if it is off, no callback
                // comes and the flag stays true.
                needClickHand = !sw_hand.isChecked
                sw_hand.isChecked = false
                ESharedPreUtils.getInstance().setParam("pass", privacyPassword)
                ESharedPreUtils.getInstance().setParam("isHand", false)
            }

            3 -> {
                // Same pairing as refreshUser: the flag is false exactly when the stored value
                // differs from the switch, e.g. switch on and stored false gives false, and the
                // resulting callback is skipped.
                needClickHand = sw_hand.isChecked == ESharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                sw_hand.isChecked = ESharedPreUtils.getInstance().getParam("isHand", false) as Boolean
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        EStatusBarUtil.setPaddingSmart(this, rl_top)
        iv_back.onClick {
            finish()
        }
        val manager = getSystemService(FingerprintManager::class.java)
        sw_privacy.onCheckedChange { _, checked ->
            if (needClick) {

                if (isSet) {
                    val intent =
                        Intent(this@EPasswordActivity, ENumberPassActivity::class.java)
                    // Sends the state from before the toggle, so turning the switch on sends
                    // false.
                    intent.putExtra("isChecked", !checked)
                    startActivity(intent)
                    needClick = false
                } else {
                    // Keeps a dialog that is still showing, so repeated toggles do not stack
                    // dialogs.
                    ePhoneDialog = ePhoneDialog?.let {
                        if (it.isShowing) {
                            it
                        } else {
                            EPhoneDialog(
                                this@EPasswordActivity, "请先设置安全手机，以便忘记隐私密码时可进行重置", "", "1"
                            )
                        }
                    } ?: let {
                        EPhoneDialog(
                            this@EPasswordActivity, "请先设置安全手机，以便忘记隐私密码时可进行重置", "", "1"
                        )
                    }
                    ePhoneDialog?.show()
                    needClick = false
                    // Reverts the user's toggle because no secure phone is set yet; needClick is
                    // false, so this change is skipped by the listener.
                    sw_privacy.isChecked = false
                }

            } else {
                needClick = true
            }
        }

        sw_hand.onCheckedChange { _, checked ->
            //如果系统版本号是6.0或以上(转成整数Build.VERSION.SDK_INT) 23 6.0

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (needClickHand) {
                    // Each failed guard reverts the switch and clears needClickHand first, so the
                    // revert does not re-run these checks.
                    if (manager == null) {
                        showToast("该设备暂不支持指纹功能")
                        sw_hand.isChecked = false
                        needClickHand = false
                        return@onCheckedChange
                    }
                    if (!manager.isHardwareDetected) {
                        showToast("该设备暂不支持指纹功能")
                        sw_hand.isChecked = false
                        needClickHand = false
                        return@onCheckedChange
                    }
                    // Turning fingerprint off is allowed without enrolled fingerprints; only
                    // enabling needs them.
                    if (checked && !manager.hasEnrolledFingerprints()) {
                        sw_hand.isChecked = false
                        needClickHand = false
                        showToast("请先给此设备添加指纹")
                        return@onCheckedChange
                    }

                    // Fingerprint needs the privacy password as fallback, so it cannot be toggled
                    // while sw_privacy is off.
                    if (!sw_privacy.isChecked) {
                        needClickHand = false
                        sw_hand.isChecked = false
                        showToast("请先开启隐私密码，以便指纹验证失败可用隐私密码验证")
                        return@onCheckedChange
                    }

                    // Stored only after every guard passed; tag 3 and refreshUser read this value
                    // back.
                    ESharedPreUtils.getInstance().setParam("isHand", checked)
                } else {
                    needClickHand = true
                }
            }
        }


        // A fresh dialog with the current phone is built on each tap, replacing any earlier
        // ePhoneDialog reference.
        cl_phone.onClick {
            if (isSet) {
                ePhoneDialog = EPhoneDialog(
                    this@EPasswordActivity, "安全手机用于忘记隐私密码时可进行重置操作", phone, "1"
                )
                ePhoneDialog?.let {
                    if (!it.isShowing) {
                        ePhoneDialog?.show()
                    }
                }
            } else {
                ePhoneDialog = EPhoneDialog(
                    this@EPasswordActivity, "安全手机用于忘记隐私密码时可进行重置操作", phone, "1"
                )
                ePhoneDialog?.let {
                    if (!it.isShowing) {
                        ePhoneDialog?.show()
                    }
                }
            }
        }
        ERxUtils.doubleClick(cl_unbind, object : ERxUtils.OnEvent {
            override fun onEventClick() {
                // Unbinding is refused until a secure phone is known; otherwise the user confirms
                // twice, first in the DialogHelper dialog and then in the type "2" phone dialog.
                if (isSet) {
                    DialogHelper.show(this@EPasswordActivity) {
                        setMessage("解绑后，隐私项内容变为自动公开，确定解绑该账号吗？")
                        setPositiveText("确定")
                        setNegativeText("取消")
                        setPositiveClick {
                            // a dialog that is already showing is reused, otherwise a new unbind dialog is created
                            if (ePhoneDialog?.isShowing != true) {
                                ePhoneDialog = EPhoneDialog(
                                    this@EPasswordActivity,
                                    "安全手机号解绑",
                                    phone,
                                    "2"
                                ).apply {
                                    this.listener = object : EPhoneDialog.OnSureListener {
                                        override fun onSure() {
                                            // After unbinding, fingerprint is also switched off
                                            // and stored as off; this switch change passes through
                                            // the sw_hand listener if needClickHand is true.
                                            getMViewModel().clearSecurity()
                                            sw_hand.isChecked = false
                                            ESharedPreUtils.getInstance().setParam("isHand", false)
                                        }
                                    }
                                }
                            }
                            ePhoneDialog?.show()
                        }
                    }
                } else {
                    ToastUtils.showLong("请先设置安全手机！")
                }
            }
        })
    }


    /**
     * Without network nothing is launched and isSet keeps its old value; otherwise the job runs on
     * the main dispatcher so the view updates need no thread switch.
     */
    private fun refreshUser() {
        if (isInternetAvailable()) {
            // The scope is not tied to the activity, so the job is kept for cancelling in
            // onDestroy.
            refreshUserJob = CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = ERetrofitClientE(NEW_URL).service.getQuerySecurity()
                    dismissProgressDialog()
                    if (result.code == 200) {
                        result.data?.let {
                            if (TextUtils.isEmpty(it.secureMobile)) {
                                isSet = false
                                tv_phone.text = "未设置"
                            } else {
                                isSet = true
                                tv_phone.text = it.secureMobile
                            }
                            // If the switch is off and the server password is non-empty, false ==
                            // true gives false, so the change made on the next line is ignored by
                            // the privacy listener.
                            needClick = sw_privacy.isChecked == !TextUtils.isEmpty(it.privacyPassword)
                            sw_privacy.isChecked = !TextUtils.isEmpty(it.privacyPassword)
                            privacyPassword = it.privacyPassword
                            ESharedPreUtils.getInstance().setParam("pass", privacyPassword)
                            phone = it.secureMobile
                        } ?: let {
                            isSet = false
                            tv_phone.text = "未设置"
                        }
                    } else {
                        // A non-200 response leaves isSet, phone and the privacy switch unchanged.
                        showToast(result.message)
                    }
                } catch (e: Exception) {
                    dismissProgressDialog()
                    showToast(e.toString())
                }
                // Runs after success, error or exception alike, so the fingerprint switch always
                // matches the stored flag once the request ends.
                needClickHand = sw_hand.isChecked == ESharedPreUtils.getInstance().getParam("isHand", false) as Boolean
                sw_hand.isChecked = ESharedPreUtils.getInstance().getParam("isHand", false) as Boolean
            }
        } else {
            showToast("网络连接失败")
            dismissProgressDialog()
        }
    }


    override fun initData() {
        refreshUser()
        mFingerprintManager = getSystemService(FingerprintManager::class.java)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initView so events stop reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        // Stops a pending refresh from touching views after destroy.
        refreshUserJob?.cancel()
    }

    private var refreshUserJob: Job? = null
    /**
     * Shared by the privacy switch, the phone row and the unbind flow; each may replace it.
     */
    var ePhoneDialog: EPhoneDialog? = null
}
