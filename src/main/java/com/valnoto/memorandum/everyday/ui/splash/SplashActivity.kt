/*
 * Runs the launch screen: it updates a consecutive-login-day counter, requires a user agreement,
 * may ask for phone-state and storage permissions, and then opens MainActivity after a delay. Two
 * independent tracks must both finish before the short delay is chosen. One is the permission flow
 * that ends in next(); the other is the remote config request that ends in getAllConfigFinish().
 * The flags isGetLASwitch and isLoaSplash let whichever track finishes second schedule the jump,
 * and a five-second fallback posted by next() still opens the main screen if the config callback
 * never arrives.
 */
package com.valnoto.memorandum.everyday.ui.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import cn.jpush.android.api.CustomPushNotificationBuilder
import cn.jpush.android.api.JPushInterface
import com.igexin.sdk.PushManager
import com.dorvonix.base.XCM
import com.dorvonix.base.xok.XOkCallBack
import com.dorvonix.gd.utils.SDKInitUtil
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.ui.MainActivity
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.ui.gtpush.DZGActivity
import com.valnoto.memorandum.everyday.util.EChannelUtil
import com.valnoto.memorandum.everyday.util.EMmkvUtil
import com.valnoto.memorandum.everyday.view.skin.SkinManager
import com.valnoto.memorandum.everyday.vm.SplashViewModel
import com.app.base.common.theme.ThemeUtils
import app.user.session.prefs.AppPrefs
import com.app.base.common.util.Sink
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SplashActivity : BaseVMActivity<SplashViewModel>() {

    /**
     * Tab index read from the launching intent in next() and passed on to MainActivity; it stays 0
     * when the extra is absent.
     */
    private var index = 0
    /**
     * Explanatory dialog for the current permission prompt, shared by both request steps and by
     * next(), which dismisses it if it is still present.
     */
    private var premissDia: PermissionDialog? = null
    /**
     * Bound to the looper of the thread that builds the activity; it carries mGoMainTask, so
     * removing and reposting the task replaces the pending delay instead of adding a second
     * navigation.
     */
    private val mHandler = Handler()
    private var isGoMain: Boolean = false
    /**
     * Reposted with different delays: 5 s as a fallback from next(), 2 s once both startup tracks
     * are done.
     */
    private val mGoMainTask = Runnable {
        LogUtils.eTag("splash", "goMain")
        goMain()
    }
    /**
     * Holds nothing but is cleared in onDestroy; the permission-dialog delays use their own
     * main-looper handlers.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set once the remote config callback has run.
     */
    private var isGetLASwitch = false
    /**
     * Set when next() ran before the config callback, telling getAllConfigFinish() that it must
     * schedule navigation itself.
     */
    private var isLoaSplash = false
    private val TAG = "Splash"
    override fun setLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTheme(ThemeUtils.getThemeId())
        SkinManager.getInstance().register(this)

        getAgreementList()

        //统计连续登录天数
        val loginDay = SPUtils.getInstance().getInt("loginDay", 1)
        val d = Date()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val oldTime = SPUtils.getInstance().getString("loginTime", "")
        // No stored date yet, so the streak starts at 1 with today's date.
        if (oldTime == null || oldTime!!.length == 0) {
            SPUtils.getInstance().put("loginDay", 1)
            SPUtils.getInstance().put("loginTime", sdf.format(d))
        } else {
            val oldD = sdf.parse(oldTime)
            val nowD = sdf.parse(sdf.format(d))
            // Both dates are parsed from yyyy-MM-dd strings, so the comparison works at day
            // precision. A stored date equal to today, or later than today after a clock change,
            // leaves the count unchanged.
            if (oldD!!.before(nowD)) {
                if (oldTime != sdf.format(d)) {
                    val beforeD = Calendar.getInstance()
                    beforeD.time = d
                    // beforeD becomes two days ago; the lenient Calendar rolls back across month
                    // ends, so from the 1st it lands on the second-to-last day of the previous
                    // month.
                    beforeD.set(Calendar.DATE, beforeD[Calendar.DATE] - 2)
                    // Strictly between two days ago and today means the last launch was yesterday.
                    // With today as day 10, a stored day 9 adds one to loginDay, while day 8 or
                    // earlier resets it to 1.
                    if (sdf.parse(oldTime).compareTo(sdf.parse(sdf.format(d))) < 0
                        && sdf.parse(oldTime).compareTo(sdf.parse(sdf.format(beforeD.time))) > 0
                    ) {
                        SPUtils.getInstance().put("loginDay", loginDay + 1)
                    } else {
                        SPUtils.getInstance().put("loginDay", 1)
                    }
                }
            }
            // Rewritten for every stored date, so the next launch compares against today.
            SPUtils.getInstance().put("loginTime", sdf.format(d))
        }

        // With the agreement already accepted, the flow goes straight to permissions. Otherwise
        // the dialog decides: agreeing stores the flag, continues and starts the SDKs, and
        // declining closes the activity without scheduling navigation.
        if (AppPrefs.instance.agreementStatus){
            checkAndRequestPermission()
        }else{
            AgreementDialog.showAgreementDialog(this,object : AgreementDialog.AgreementCallBack{
                override fun onAgree() {
                    AppPrefs.instance.setAgreementStatus(true)
                    checkAndRequestPermission()
                    initUM()
                }

                override fun onDelay() {
                    finish()
                }

            })
        }


        // Sent on every launch, whatever the agreement state.
        MobclickAgent.onEvent(this,"splash")

    }

    override fun initData() {
    }

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        // The device id is stored in lowercase under reqimei before the config request is started.
        val uniqueDeviceId: String = DeviceUtils.getUniqueDeviceId()
        SPUtils.getInstance().put("reqimei", uniqueDeviceId.lowercase(Locale.getDefault()))
        // Starts the config track alongside the permission track; their completions meet through
        // the two flags.
        getAllConfig1()
        val oldp = EMmkvUtil.getLong("permission", 0)
        // 1000*60*60*24*2 = 172,800,000 ms, so permissions are requested at most once every two
        // days, and the first launch always qualifies because the stored value defaults to 0.
        // Within the window the flow jumps straight to next().
        if (Date().time - oldp > 1000 * 60 * 60 * 24 * 2) {
            EMmkvUtil.setLong("permission", Date().time)
            // The explanatory dialog appears at most once per install for this prompt, tracked by
            // its own flag, and is posted 500 ms after the request starts.
            if (!EMmkvUtil.getBoolean("permissdialog_isShow")) {
                premissDia = PermissionDialog(this, "0")
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    premissDia?.let {
                        premissDia!!.show()
                    }
                }, 500)
                EMmkvUtil.set("permissdialog_isShow",true)
            }
            // requestEach emits one result per permission; with a single permission the storage
            // step starts once, whatever the answer.
            RxPermissions(this)
                .requestEach(*phoneStatePermissions).subscribe { permission ->
                    if (premissDia != null) premissDia!!.dismiss()
                    premissDia = null // an answer before the delayed show keeps the dialog away
                    checkAndRequestPermission2()
                }
        } else {
            next()
        }
    }

    val phoneStatePermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)

    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission2() {
        // Same once-only dialog pattern as the phone-state step, with a separate flag.
        if (!EMmkvUtil.getBoolean("permissdialog_isShow1")) {
            premissDia = PermissionDialog(this, "1")
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                premissDia?.let {
                    premissDia!!.show()
                }
            }, 500)
            EMmkvUtil.set("permissdialog_isShow1",true)

        }
        // requestEachCombined emits one merged result for both storage permissions; granted or
        // not, the flow continues to next().
        RxPermissions(this)
            .requestEachCombined(*storagePermissions).subscribe { permission ->
                if (premissDia != null) premissDia!!.dismiss()
                premissDia = null
                if (permission.granted) {
                    next()
                } else {
                    next()
                }
            }
    }

    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    fun getAllConfig() {

    }

    /**
     * The boolean passed with the callback tells the config request whether the device runs API 31
     * (Android 12) or later.
     */
    fun getAllConfig1() {
        XCM.reqFirstSerConfig(object : XOkCallBack {
            override fun finish() {
                //预加载
                SDKInitUtil.preLoad(this@SplashActivity)
                // Preloading is started before the completion flag is set and navigation is
                // decided.
                getAllConfigFinish()
            }
        }, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)

    }

    /**
     * Second half of the handshake with next(). If next() already ran, the 2 s jump is scheduled
     * here; otherwise only completion is recorded so that next() can do it. Both branches give the
     * same 2 s schedule, because loadSplash() only reposts the task.
     */
    private fun getAllConfigFinish() {
        isGetLASwitch = true
        if (isLoaSplash) {
            if (XCM.getIsShow() && XCM.isTagApp) {
                loadSplash()
            } else {
                mHandler.removeCallbacks(mGoMainTask)
                mHandler.postDelayed(mGoMainTask, 2 * 1000)
            }
        }
    }

    /**
     * Reached when either permission path ends, or directly inside the two-day window. It
     * dismisses any pending dialog, reports, reads index and posts the 5 s fallback. Then it
     * either shortens the delay to 2 s, if config is already done, or leaves that step to
     * getAllConfigFinish().
     */
    fun next() {
        if (premissDia != null) premissDia!!.dismiss()

        setReportAndBj()

        index = intent.getIntExtra("index", 0)

        // If the config callback never arrives, MainActivity still opens after 5 s.
        mHandler.postDelayed(mGoMainTask, 5 * 1000)
        XCM.deviceActive()

        if (isGetLASwitch) {
            isLoaSplash = false
            if (XCM.getIsShow() && XCM.isTagApp) {
                loadSplash()
            } else {
                mHandler.removeCallbacks(mGoMainTask)
                mHandler.postDelayed(mGoMainTask, 2 * 1000)
            }
        } else {
            isLoaSplash = true
        }
    }

    private fun setReportAndBj() {

        // The marker file is written only when it does not exist yet and isMarker is set.
        if (!XCM.isBjFileExistx && XCM.isMarker) XCM.writeBjFilex(this)
        XCM.reqReport("")
    }

    private fun loaSplash() {

    }

    private fun loadSplash() {
        // Removing the task first keeps a single pending copy, so the 5 s fallback is replaced by
        // 2 s.
        mHandler.removeCallbacks(mGoMainTask)
        mHandler.postDelayed(mGoMainTask, 2 * 1000)
    }

    override fun startObserve() {
        val mViewModel = this@SplashActivity.mViewModel
    }

    override fun initVM(): SplashViewModel? {
        return getViewModel(SplashViewModel::class, null, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    @SuppressLint("LogNotTimber")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SPUtils.getInstance().getBoolean("isNight", false)) {
            SkinManager.getInstance().changeSkin("black")
        } else {
            SkinManager.getInstance().changeSkin("white")
        }
    }

    override fun onResume() {
        super.onResume()
    }

    fun goMain() {
        toHome()
    }

    fun toHome() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("tag", "splash")
        intent.putExtra("index", index)
        intent.putExtra("fromTag", 1)
        intent.putExtra("type", 1)
        // FLAG_ACTIVITY_CLEAR_TOP together with finish() keeps the splash out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * Clearing both handlers stops a pending mGoMainTask from opening MainActivity after the
     * splash is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Publishes four dynamic launcher shortcuts once per install on API 25 (N_MR1) and later,
     * guarded by isShortcutCreated. An exception is printed and leaves the flag unset, so a later
     * call tries again.
     */
    private fun createShortcut() {
        try {
            if (!SPUtils.getInstance().getBoolean("isShortcutCreated", false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    val shortcutManager =
                        getSystemService(ShortcutManager::class.java)
                    val shortcuts: MutableList<ShortcutInfo> = ArrayList()
                    // The label string also serves as the shortcut id; ranks 0 to 3 fix the order
                    // of the four shortcuts.
                    val clearShortcut = createShortcutInfo(
                        resources.getString(R.string.clear),
                        resources.getString(R.string.clear),
                        0,
                        R.drawable.a_qingli_suglv,
                        "clear"
                    )
                    if (clearShortcut != null) {
                        shortcuts.add(clearShortcut)
                    }
                    val antivirusShortcut = createShortcutInfo(
                        resources.getString(R.string.bdcs),
                        resources.getString(R.string.bdcs),
                        1,
                        R.drawable.a_shadu_suglv,
                        "antivirus"
                    )
                    if (antivirusShortcut != null) {
                        shortcuts.add(antivirusShortcut)
                    }
                    val chargeShortcut = createShortcutInfo(
                        resources.getString(R.string.cqsd),
                        resources.getString(R.string.cqsd),
                        2,
                        R.drawable.a_chongdian_suglv,
                        "charge"
                    )
                    if (chargeShortcut != null) {
                        shortcuts.add(chargeShortcut)
                    }
                    val speedShortcut = createShortcutInfo(
                        resources.getString(R.string.sjjs),
                        resources.getString(R.string.sjjs),
                        3,
                        R.drawable.a_jiasu_suglv,
                        "speed"
                    )
                    if (speedShortcut != null) {
                        shortcuts.add(speedShortcut)
                    }
                    shortcutManager?.dynamicShortcuts = shortcuts
                    SPUtils.getInstance().put("isShortcutCreated", true);
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns null below API 25, and callers add only the shortcuts that were built.
     */
    private fun createShortcutInfo(
        id: String,
        shortLabel: String,
        rank: Int,
        icon: Int,
        intentType: String
    ): ShortcutInfo? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val intent = createIntent(intentType)
            return if (intent != null) {
                ShortcutInfo.Builder(this, id)
                    .setShortLabel(shortLabel)
                    .setLongLabel(shortLabel)
                    .setRank(rank)
                    .setIcon(Icon.createWithResource(this, icon))
                    .setIntent(intent)
                    .build()
            } else {
                null
            }
        }
        return null
    }

    private fun createIntent(intentType: String): Intent {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The shortcut type travels to MainActivity under the intent extra, and the intent starts
        // it in a new task.
        intent.putExtra("intent", intentType)
        return intent
    }

    /**
     * Called only from the agreement dialog's accept path. It runs analytics pre-init and then
     * init with the install channel, switches page collection to automatic, and then starts push,
     * the ad SDKs and the remaining services.
     */
    private fun initUM() {
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", EChannelUtil.getChannel(this));
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", EChannelUtil.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true)
        //初始化极光推送
        JPushInterface.init(this);
        // Push notifications use a custom layout, with its icon, title and text views given by id.
        val builder: CustomPushNotificationBuilder =
            CustomPushNotificationBuilder(
                this,
                R.layout.customer_notitfication_layout,
                R.id.icon,
                R.id.title,
                R.id.text
            )
        JPushInterface.setDefaultPushNotificationBuilder(builder)
        //topOnsdk初始化
        SDKInitUtil.initTopOnSdk(this,"YOUR_TOPON_APP_ID","YOUR_TOPON_APP_KEY")
        //穿山甲sdk初始化
        SDKInitUtil.initTTSdk(this,"YOUR_PANGLE_APP_ID",getString(R.string.app_name))
        Sink.getInstance().init(getApplication());
        //初始化个推
        initGT()
        XCM.initAntian()
    }

    /**
     * Registers DZGActivity through registerPushActivity, looked up with getDeclaredMethod and
     * made accessible. If the lookup or the call throws, the error is printed and initialize still
     * runs.
     */
    private fun initGT() {
        try {
            val method = PushManager::class.java.getDeclaredMethod(
                "registerPushActivity",
                Context::class.java,
                Class::class.java
            )
            method.isAccessible = true
            method.invoke(
                PushManager.getInstance(),
                applicationContext,
                DZGActivity::class.java
            )
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        PushManager.getInstance().initialize(this)
    }

    /**
     * 获取协议信息
     */
    private fun getAgreementList() {
        // Runs on an IO scope that is not tied to the activity, so the request carries on after
        // finish(). Any exception is swallowed, and the stored URLs keep their earlier values.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val result = ERetrofitClientE(NEW_URL).service.getAgreementConfig()
                // Only a response with code 200 and a non-null list is read.
                if (result.code == 200 && result.data != null) {
                    for (entry in result.data!!) {
                        // Each protocolType of 1, 2, 7 or 8 stores its URL under its own key. Null
                        // entries and other types are skipped, and a later entry of the same type
                        // overwrites an earlier one.
                        if (entry != null && entry.protocolType != null && entry.protocolType?.toInt() == 1
                        ) {
                            EMmkvUtil.set("privacy_agreement", entry.protocolUrl)
                        }
                        if (entry != null && entry.protocolType != null && entry.protocolType?.toInt() == 2
                        ) {
                            EMmkvUtil.set("user_agreement", entry.protocolUrl)
                        }
                        if (entry != null && entry.protocolType != null && entry.protocolType?.toInt() == 7
                        ) {
                            EMmkvUtil.set("sdk_list_agreement", entry.protocolUrl)
                        }
                        if (entry != null && entry.protocolType != null && entry.protocolType?.toInt() == 8
                        ) {
                            EMmkvUtil.set("detailed_list_agreement", entry.protocolUrl)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
