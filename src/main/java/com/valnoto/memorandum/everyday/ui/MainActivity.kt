/*
 * The main screen of the app, with a bottom bar of four tabs (ll_one, ll_two, ll_three, ll_four)
 * that switch home, mine, video-feed and news fragments inside frame_center_view. Each tab's
 * fragment is added on its first visit and afterwards only hidden or shown. The selected tab lives
 * only in each tab layout's isSelected flag, which updateDefault clears before a tab is
 * highlighted. Push intents pass through handleOpenClick and then dealPushResponse, which may open
 * a URL or a dialog. On creation, background coroutines either fetch a user token and then the
 * privacy settings, or fetch only the privacy settings when a token already exists.
 */
package com.valnoto.memorandum.everyday.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.lib.common.base.dialog.EDialog
import app.ui.dialog.PushDialog
import app.lib.common.base.manager.DrawWidgetHolder
import app.user.session.prefs.UserSession
import app.lib.common.base.toast.Sink
import cn.jpush.android.api.JPushInterface
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.IDPDrawListener
import com.bytedance.sdk.dp.IDPWidget
import com.dorvonix.base.XCM
import com.dorvonix.base.utils.XIActivityUtil
import com.dorvonix.base.wall.bean.WallMsg
import com.dorvonix.base.xok.XOkCallBack
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPUtils
import com.umeng.analytics.MobclickAgent
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.eapi.EApiConstantsKt.NEW_URL
import com.valnoto.memorandum.everyday.eapi.ERetrofitClientE
import com.valnoto.memorandum.everyday.ebean.EFromLoginMsg
import com.valnoto.memorandum.everyday.ebean.EUseDayRequest
import com.valnoto.memorandum.everyday.ebean.EUserBeanMsg
import com.valnoto.memorandum.everyday.ui.base.BaseActivity
import com.valnoto.memorandum.everyday.ui.content.EDZNewsFragment
import com.valnoto.memorandum.everyday.ui.home.HomeFragment
import com.valnoto.memorandum.everyday.ui.mine.EMineFragment
import com.valnoto.memorandum.everyday.ui.splash.SplashActivity
import com.valnoto.memorandum.everyday.util.EAppRomutils
import com.valnoto.memorandum.everyday.util.EChannelUtil
import com.valnoto.memorandum.everyday.util.EMmkvUtil
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import com.valnoto.memorandum.everyday.util.isInternetAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class MainActivity : BaseActivity() {
    /**
     * Set from the push payload's extras in handleOpenClick and again from the intent's haotudata
     * extra in dealPushResponse; the second write stores null when that extra is missing.
     */
    private var haotudata: String? = null

    /**
     * Cleared whenever a WallMsg with code 222 arrives in onEvent.
     */
    var isbz = false
    private var mPosition = 0
    private var isHaveXfc: Boolean = false
    var isNight: Boolean = false//是否是夜间模式
    /**
     * Time of the back press that last showed the exit toast; it starts at 0, so the first press
     * always shows the toast rather than finishing.
     */
    private var firstTime: Long = 0
    /**
     * Carried across recreation under the key last_position by onSaveInstanceState and
     * onRestoreInstanceState.
     */
    private var lastPosition = 0
    private var isNotSplash: Boolean = false

    var loaTime: Long = 0

    private var dialogE: EDialog? = null
    private var lastIntent: Intent? = null

    /**
     * URL to open, taken from the push payload's url field or from the intent's intent extra;
     * dealPushResponse starts an ACTION_VIEW activity for it when it is non-empty.
     */
    private var action: String? = null
    val handler = Handler()

    private var manufacturer: String? = null

    var builder: NotificationCompat.Builder? = null
    private val fragments: ArrayList<Fragment> = java.util.ArrayList<Fragment>()
    private var currentFragment: Fragment? = null
    /**
     * One cached fragment per tab, created lazily by the tab's click handler; because switching
     * only hides and shows them, each keeps its state between tab switches.
     */
    private var homeFragment: HomeFragment? = null
    private var videoFragment: Fragment? = null
    private var mineFragment: EMineFragment? = null
    private var newsFragment: EDZNewsFragment? = null
    private var hideFragment: Fragment? = null
    private var hasBind = false

    /**
     * Keys read from the push JSON payload in handleOpenClick; only msg_id, rom_type and n_extras
     * affect what happens next.
     */
    private val KEY_MSGID = "msg_id"
    private val KEY_WHICH_PUSH_SDK = "rom_type"
    private val KEY_TITLE = "n_title"
    private val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"


    /**
     * Built once in initView by initDrawWidget; the ll_three handler reads its fragment with !!,
     * so initDrawWidget has to run before that tab can be tapped.
     */
    private var mIDPWidget: IDPWidget? = null
    /**
     * Requests a draw-feed widget from the shared DrawWidgetHolder, with ad offset 49, the close
     * button hidden and a listener attached, and keeps it in mIDPWidget.
     */
    private fun initDrawWidget() {
        mIDPWidget = DrawWidgetHolder.getInstance()
                .createDrawWidget(
                    DPWidgetDrawParams.obtain()
                        .adOffset(49)
                        .hideClose(true, null)
                        .listener(object : IDPDrawListener() {


                            override fun onDPRequestStart(map: Map<String, Any>?) {
                            }

                            override fun onDPRequestSuccess(list: List<Map<String, Any>>) {
                            }

                            override fun onDPRequestFail(code: Int, msg: String, map: Map<String, Any>?) {
                            }


                            override fun onDPClickAvatar(map: Map<String, Any>) {
                            }

                            override fun onDPClickLike(liked: Boolean, map: Map<String, Any>) {
                            }

                            override fun onDPClickComment(map: Map<String, Any>) {
                            }


                            override fun onDPVideoCompletion(map: Map<String, Any>) {
                            }

                            override fun onDPVideoPlay(map: Map<String, Any>) {
                            }

                            override fun onDPVideoPause(map: Map<String, Any>) {
                            }

                            override fun onDPVideoContinue(map: Map<String, Any>) {
                            }

                            override fun onDPPageChange(position: Int) {
                            }

                            override fun onDPClickAuthorName(map: Map<String, Any>) {
                            }

                            override fun onDPRefreshFinish() {
                            }

                            override fun onDPClose() {
                            }


                            override fun onDPVideoOver(map: Map<String, Any>) {
                            }


                        })
                )
    }

    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty token means no user yet, so getUserBean runs first and then chains to
        // getQuerySecurit itself; with a stored token only the security query is needed.
        val token: String? = SPUtils.getInstance().getString("token")
        if (isInternetAvailable()) {
            if (token.isNullOrEmpty()) {
                getUserBean()
            } else {
                getQuerySecurit()
            }
        } else {//无网络
            // Offline: neither request starts, and only the failure toast is shown.
            Sink.show("网络连接失败")
        }

        // 判断一下是否显示名应用入口。
        if (XCM.getIsShow() && XCM.isTagApp) {
            findViewById<LinearLayout>(R.id.ll_three).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_four).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_three).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_four).visibility = View.GONE
        }

        // handleOpenClick must run first, because it copies a payload URL into the intent extra
        // "intent" that dealPushResponse reads and launches.
        handleOpenClick(intent)
        dealPushResponse(intent)



        if (XCM.isTagWallpaper) {
            ObjectUtils.isNotEmpty(intent.getStringExtra("tag"))
        }

        if (isbz) {
        }
    }


    /**
     * Finishes the splash screen if it is still open, requests the first server config, then acts
     * on the intent's extras: an "intent" URL is opened in a viewer, and a non-zero "index" opens
     * a PushDialog.
     */
    private fun dealPushResponse(intent: Intent?) {
        isNotSplash = false
        var splashA = XIActivityUtil.INSTANCE.getActivity(SplashActivity::class.java)
        if (splashA != null) {
            if (!splashA.isFinishing) {
                splashA.finish()
            }
        }

        // The Int? is null only when intent is null; a missing fromTag extra reads as 0 here.
        isNofromSplash(intent?.getIntExtra("fromTag", 0))
        intent?.let {
            reqFirstSerConfig(it)
            action = it.getStringExtra("intent")
            haotudata = it.getStringExtra("haotudata")
            if (ObjectUtils.isNotEmpty(action)) {
                lastIntent = Intent(Intent.ACTION_VIEW, Uri.parse(action))
                lastIntent?.let { last -> startActivity(last) }
                // Drops the extra from the activity's own intent (this.intent), so a later read of
                // getIntent does not launch the same URL again.
                this.intent.removeExtra("intent")
            }
            // 0 is both the default and the "no dialog" value, so any other index, negative
            // included, shows the dialog.
            var index = it.getIntExtra("index", 0)
            if (index != 0) {
                showIndexDialog(index)
            }

        }
    }

    private fun reqFirstSerConfig(intent: Intent?) {
        // With a non-null intent, getIntExtra never returns null, so the test reduces to fromTag
        // != 1; a missing extra (0) or 2 sends the config request, and 1 skips it.
        if (intent?.getIntExtra("fromTag", 0) != null && intent?.getIntExtra("fromTag", 0) != 1) {
            XCM.reqFirstSerConfig(object : XOkCallBack {
                override fun error() {
                }

                override fun finish() {
                }

                override fun success() {
                }
            }, false)
        }
    }

    private fun showIndexDialog(index: Int) {
        var dialog = PushDialog(this, index)
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * The tab visibility is re-evaluated first, because XCM's flags may have changed since
     * onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // 判断一下是否显示名应用入口。
        if (XCM.getIsShow() && XCM.isTagApp) {
            findViewById<LinearLayout>(R.id.ll_three).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_four).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_three).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_four).visibility = View.GONE
            // If the user was on a tab that just became hidden, the screen falls back to Home,
            // re-adding homeFragment when it is null, and the intent is handled before the early
            // return.
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected || findViewById<LinearLayout>(
                    R.id.ll_four
                ).isSelected
            ) {
                val transaction = supportFragmentManager.beginTransaction()
                hideFragment(transaction)
                updateDefault()
                if (homeFragment == null) {
                    homeFragment = HomeFragment()
                    transaction.add(R.id.frame_center_view, homeFragment!!)

                } else {
                    transaction.show(homeFragment!!)
                }
                findViewById<LinearLayout>(R.id.ll_one).isSelected =
                    true
                findViewById<TextView>(R.id.tv_one).setTextColor(
                    resources.getColor(
                        com.bytedance.sdk.openadsdk.R.color.colorAccent
                    )
                )

                findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.swhome_h)
                transaction.commit()
                handleOpenClick(intent)
                dealPushResponse(intent)
                return
            }
        }

        handleOpenClick(intent)
        dealPushResponse(intent)

    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only lastPosition is saved explicitly; fragment state is left to the framework.
        outState.putInt("last_position", lastPosition)

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        lastPosition = savedInstanceState.getInt("last_position")

    }


    /**
     * Reads a push JSON payload from the intent and copies its haotudata or url extra back into
     * the intent and fields, then reports the open to JPush; a payload that is missing, empty or
     * not valid JSON leaves the intent unchanged.
     */
    private fun handleOpenClick(intent: Intent?) {
        var param: String?
        // 推送消息：有 data 时取 dataString，否则取 JMessageExtra
        param = if (intent!!.data != null) {
            intent.dataString!!
        } else {
            intent.extras?.getString("JMessageExtra")
        }
        if (null == param || param.isEmpty()) {
            return
        }
        var extra: JSONObject? = null
        val msgId: String
        val whichPushSDK: Byte
        val title: String
        val content: String
        var extraSrc: JSONObject? = null
        try {
            extraSrc = JSONObject(param)
            msgId = extraSrc.optString(KEY_MSGID)
            // optInt returns 0 for a missing key, and toByte keeps only the low 8 bits, so 1 stays
            // 1 while 300 becomes 44.
            whichPushSDK = extraSrc.optInt(KEY_WHICH_PUSH_SDK).toByte()
            title = extraSrc.optString(KEY_TITLE)
            content = extraSrc.optString(KEY_CONTENT)
            val extras = extraSrc.optString(KEY_EXTRAS)
            // n_extras is itself a JSON string nested inside the payload, so it is parsed a second
            // time; a malformed value throws into the catch below.
            extra = if (extras.isNullOrEmpty()) {
                null
            } else {
                JSONObject(extras)
            }
            if (extra != null) {
                // haotudata wins over url: a payload that carries both sets only haotudata, and
                // action keeps its earlier value.
                if (extra.has("haotudata")) {
                    haotudata = extra.getString("haotudata")
                    intent.putExtra("haotudata", haotudata)
                } else if (extra.has("url")) {
                    var url: String? = extra.getString("url")
                    // An empty url is turned into null, so the stored extra is null and
                    // dealPushResponse's isNotEmpty check skips the launch.
                    if (TextUtils.isEmpty(url)) {
                        url = null
                    }
                    action = url
                    intent.putExtra("intent", url)
                }
            }
            // Runs only after every parse above succeeds; a JSONException skips the report and
            // clears action.
            JPushInterface.reportNotificationOpened(this@MainActivity, msgId, whichPushSDK)
        } catch (e: JSONException) {
            action = null
        }
    }


    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        // Paired with unregister in onDestroy; without registration, onEvent would never receive
        // WallMsg posts.
        EventBus.getDefault().register(this)
        initDrawWidget()

        // The stored isNight flag chooses between the two bottom-bar backgrounds; it is read once
        // here, not on resume.
        isNight = SPUtils.getInstance().getBoolean("isNight", false)
        if (isNight) {
            findViewById<LinearLayout>(R.id.ll_bot).setBackgroundResource(R.mipmap.img_bottom_bg)
        } else {
            findViewById<LinearLayout>(R.id.ll_bot).setBackgroundResource(R.mipmap.img_bottom_bg_d)
        }
        loaTime = System.currentTimeMillis()


        // setDefaultFragment dereferences homeFragment with !!, so the fragment must exist before
        // that call.
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        setDefaultFragment()

        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener {
            // Every tab handler follows the same pattern: return if the tab is already selected,
            // hide all tabs' fragments, reset styles, log an analytics event, add or show this
            // tab's fragment, highlight the tab, then commit.
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) {
                return@setOnClickListener
            }


            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            MobclickAgent.onEvent(this, "home")

            if (homeFragment == null) {
                homeFragment = HomeFragment()
                transaction.add(R.id.frame_center_view, homeFragment!!)
            } else {

                transaction.show(homeFragment!!)
            }

            findViewById<TextView>(R.id.tv_one).setTextColor(
                resources.getColor(
                    com.bytedance.sdk.openadsdk.R.color.colorAccent
                )
            )

            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.swhome_h)
            findViewById<LinearLayout>(R.id.ll_one).isSelected =
                true
            transaction.commit()
        }


        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) {
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            MobclickAgent.onEvent(this, "gxsp")

            if (videoFragment == null) {
                // The video tab has no fragment class of its own; it reuses the fragment that the
                // draw widget supplies.
                videoFragment = mIDPWidget!!.fragment
                transaction.add(R.id.frame_center_view, videoFragment!!)
            } else {
                transaction.show(videoFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(
                resources.getColor(
                    com.bytedance.sdk.openadsdk.R.color.colorAccent
                )
            )
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.spxv_h)
            findViewById<LinearLayout>(R.id.ll_three).isSelected =
                true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_four).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_four).isSelected) {
                return@setOnClickListener
            }

            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            MobclickAgent.onEvent(this, "grzx")
            if (newsFragment == null) {
                newsFragment = EDZNewsFragment()
                transaction.add(R.id.frame_center_view, newsFragment!!)
            } else {
                transaction.show(newsFragment!!)
            }
            findViewById<TextView>(R.id.tv_four).setTextColor(
                resources.getColor(
                    com.bytedance.sdk.openadsdk.R.color.colorAccent
                )
            )
            findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.grzx_h)
            findViewById<LinearLayout>(R.id.ll_four).isSelected =
                true
            transaction.commit()
        }

        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener {
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) {
                return@setOnClickListener
            }


            val transaction = supportFragmentManager.beginTransaction()
            hideFragment(transaction)
            updateDefault()
            MobclickAgent.onEvent(this, "wd")
            if (mineFragment == null) {
                mineFragment = EMineFragment()
                transaction.add(R.id.frame_center_view, mineFragment!!)
            } else {
                transaction.show(mineFragment!!)
            }
            findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.wd_h)
            findViewById<TextView>(R.id.tv_two).setTextColor(
                resources.getColor(
                    com.bytedance.sdk.openadsdk.R.color.colorAccent
                )
            )
            findViewById<LinearLayout>(R.id.ll_two).isSelected =
                true
            transaction.commit()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(wallMsg: WallMsg) {
        // Only code 222 is handled; on both branches loaInter runs, and they differ only in the
        // analytics event name chosen by EAppRomutils.isRom.
        if (wallMsg.code == 222) {
            isbz = false

            if (EAppRomutils.isRom(this)) {

                MobclickAgent.onEvent(this, "yy")
                loaInter()

            } else {
                MobclickAgent.onEvent(this, "fh")
                loaInter()
            }

        }
    }


    /**
     * Hides each tab fragment that has been created; null ones are skipped, so calling this before
     * any tab has been visited is harmless.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (newsFragment != null) {
            transaction.hide(newsFragment!!)
        }
        if (videoFragment != null) {
            transaction.hide(videoFragment!!)
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment!!)
        }
    }

    /**
     * Resets the tab styles, clears every fragment the FragmentManager holds, then adds Home and
     * marks ll_one as selected.
     */
    private fun setDefaultFragment() {
        updateDefault()
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // A recreated activity gets its old fragments back from the FragmentManager: they go at once, Home starts anew.
        supportFragmentManager.beginTransaction().apply { supportFragmentManager.fragments.forEach { remove(it) } }.commitNow()

        // The removal above runs synchronously through commitNow, so the earlier-begun transaction
        // adds Home to a container that is already empty.
        transaction.add(R.id.frame_center_view, homeFragment!!).commit()
        findViewById<LinearLayout>(R.id.ll_one).isSelected =
            true

        findViewById<TextView>(R.id.tv_one).setTextColor(
            resources.getColor(
                com.bytedance.sdk.openadsdk.R.color.colorAccent
            )
        )
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.swhome_h)
    }

    /**
     * Clears the selection flag on all four tabs and restores white text and the unselected icons;
     * the caller then highlights exactly one tab.
     */
    private fun updateDefault() {
        findViewById<LinearLayout>(R.id.ll_one).isSelected =
            false

        findViewById<LinearLayout>(R.id.ll_three).isSelected =
            false
        findViewById<LinearLayout>(R.id.ll_four).isSelected =
            false
        findViewById<LinearLayout>(R.id.ll_two).isSelected =
            false

        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.tv_four).setTextColor(resources.getColor(R.color.white))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.white))

        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.swhome_n)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.spxv_n)
        findViewById<ImageView>(R.id.iv_four).setImageResource(R.mipmap.grzx_n)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.wd_n)

    }

    override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // Example: a press at 10,000 ms against firstTime 0 shows the toast and stores 10,000; a
        // press at 11,500 (1,500 ms gap) finishes the activity, while one at 12,500 (2,500 ms gap)
        // shows the toast again.
        if (secondTime - firstTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()


    }

    override fun onDestroy() {
        super.onDestroy()
        // The jobs run in standalone CoroutineScopes that are not tied to the activity lifecycle,
        // so they are cancelled here explicitly.
        EventBus.getDefault().unregister(this)
        if (userBeanJob != null) {
            userBeanJob!!.cancel()
        }
        querySecurityJob?.cancel()
    }


    /**
     * Holds the latest security query; each call replaces it without cancelling the previous one.
     */
    private var querySecurityJob: Job? = null


    /**
     * Loads the privacy settings on the IO dispatcher: a 200 response with data stores
     * privacyPassword under "pass"; 200 with null data clears "pass" and sets "isHand" to false;
     * any other code shows the server message.
     */
    fun getQuerySecurit() {
        val token: String? = SPUtils.getInstance().getString("token")

        // It needs both network and a saved token; getUserBean calls this only after it has
        // written the new token, which is why the call comes after the put.
        if (isInternetAvailable() && !token.isNullOrEmpty()) {
            querySecurityJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    val serverResponse = ERetrofitClientE(NEW_URL).service.getQuerySecurity()
                    if (serverResponse.code == 200) {
                        if (serverResponse.data != null) {
                            ESharedPreUtils.getInstance()
                                .setParam("pass", serverResponse.data!!.privacyPassword)

                        } else {
                            ESharedPreUtils.getInstance().setParam("pass", "")
                            ESharedPreUtils.getInstance().setParam("isHand", false)

                        }
                    } else {
                        Sink.show(serverResponse.message)
                    }
                } catch (e: java.lang.Exception) {

                    // Network and parsing errors are shown as a toast of the exception text; the
                    // stored settings are left untouched.
                    Sink.show(e.toString())
                }
            }
        } else {
            Sink.show("网络连接失败")
        }
    }


    private var userBeanJob: Job? = null

    private fun showDeveiceManager() {
    }

    /**
     * Requests a user token on the IO dispatcher, sending the stored token only when one exists;
     * from onCreate it runs only with an empty token, so the map is sent empty there.
     */
    fun getUserBean() {
        val map = mutableMapOf<String, Any>()
        val token: String =
            SPUtils.getInstance().getString("token", "")
        if (token.length > 0) {
            map["token"] = token
        }

        userBeanJob = CoroutineScope(Dispatchers.IO).launch {

            try {
                val serverResponse = ERetrofitClientE(NEW_URL).service.getToken(map)
                if (serverResponse.code == 200 && serverResponse.data != null) {
                    // The token must be saved before getQuerySecurit below runs, because that
                    // method reads it back from SPUtils and stops when it is empty.
                    SPUtils.getInstance().put("token", serverResponse.data!!.token)
                    UserSession.getInstance().user = serverResponse.data
                    EventBus.getDefault().post(EUserBeanMsg(2))
                    getQuerySecurit()

                } else if (serverResponse.code == 501) {
                    if (!serverResponse.message.isNullOrEmpty() && serverResponse.message == "请先登录") {
                        SPUtils.getInstance().put("token", "")
                        UserSession.getInstance().user = null
                        EventBus.getDefault().post(EFromLoginMsg(-1))
                        ESharedPreUtils.getInstance().clearAllData()
                        EMmkvUtil.set("phone", "")
                        Sink.show("登录失效，请重新登录")
                        EventBus.getDefault().post(EUserBeanMsg(2))
                    }
                }
            } catch (e: Exception) {
                Sink.show(e.toString())
            }
        }
    }

    // 组装日活请求数据（此处不发送）
    private fun isNofromSplash(fromTag: Int?) {
        // Like reqFirstSerConfig, this runs for any fromTag except 1, including the default 0 when
        // the extra is missing.
        if (fromTag != null && fromTag != 1) {
            val channel: String = EChannelUtil.getChannel(this@MainActivity)
            val map = hashMapOf<String, String>("appSource" to "mrbwl", "channel" to channel, "channelSub" to "")
            map["versionname"] = AppUtils.getAppVersionName()
            map["deviceId"] = DeviceUtils.getUniqueDeviceId()
            val map1 = mutableMapOf<String, String>()
            map1["appSource"] = "mrbwl"
            map1["channel"] = EChannelUtil.getChannel(this@MainActivity)
            map1["versionname"] = AppUtils.getAppVersionName()
            map1["token"] = SPUtils.getInstance().getString("token")
            val request = EUseDayRequest()
            request.appSource = "mrbwl"
            // The device's unique ID, lowercased, is stored in wxUnionid.
            request.wxUnionid = DeviceUtils.getUniqueDeviceId().lowercase()
        }

    }


    fun loaInter() {
    }
}
