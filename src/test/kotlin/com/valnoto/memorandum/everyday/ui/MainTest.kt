/*
 * Exercises MainActivity offline or against the server: the tourist token and privacy-password
 * fetch on start, the no-network path, bottom-tab switching with recreation, double back to exit,
 * push payloads, and the tabs shown only with ad.enabled. Most tests call offline() first so no
 * request is sent. Each test builds the activity with start() or a controller and finds the
 * visible fragment in frame_center_view with shown().
 */
package com.valnoto.memorandum.everyday.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import androidx.fragment.app.Fragment
import app.ui.dialog.PushDialog
import cn.jpush.android.api.JPushInterface
import com.blankj.utilcode.util.SPUtils
import com.bytedance.sdk.dp.DPSdk
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.content.EDZNewsFragment
import com.valnoto.memorandum.everyday.ui.home.HomeFragment
import com.valnoto.memorandum.everyday.ui.jpush.MyDActivity
import com.valnoto.memorandum.everyday.ui.mine.EMineFragment
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The main screen (session, tabs, back, push) and its ad-gated tabs. */
class MainTest : AppTest() {

    /**
     * Defaults to a plain intent; the push tests pass one carrying extras or a data URI.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    /** Screens that don't need the server run offline, so no request outlives its test. */
    private fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .setActiveNetworkInfo(null)

    /**
     * single throws unless exactly one visible fragment sits in the centre frame, so a leftover
     * visible fragment also fails the test.
     */
    private fun shown(main: MainActivity): Fragment =
        main.supportFragmentManager.fragments.single { it.id == R.id.frame_center_view && it.isVisible }

    @Test
    fun firstStartGetsTokenAndSecuritySecondReusesIt() {
        // reqimei is seeded so the request headers can be checked against it later.
        SPUtils.getInstance().put("reqimei", "imei-1")
        start()
        // getParam with a null default returns null until "pass" is stored, so this waits until
        // both the token and the security answer have arrived.
        idleUntil { SPUtils.getInstance().getString("token") != "" && ESharedPreUtils.getInstance().getParam("pass", null) != null }
        val token = SPUtils.getInstance().getString("token")
        assertTrue(token in server.tokens())
        // Reading with the default "unset" tells a stored empty password apart from a missing one.
        assertEquals("", ESharedPreUtils.getInstance().getParam("pass", "unset"))

        // the server now holds a privacy password: the second start asks with the same token
        val users = server.tokens().size
        // The password is set on the server's record for this token, so only a query made with the
        // same token can bring back 1234.
        server.user(token).privacyPassword = "1234"
        start()
        idleUntil { ESharedPreUtils.getInstance().getParam("pass", "") != "" }
        // An unchanged tourist count shows the second start minted no new token.
        assertEquals(users, server.tokens().size)
        assertEquals("1234", ESharedPreUtils.getInstance().getParam("pass", ""))
        // These are the headers of the latest request to this path, which comes from the second
        // start.
        val headers = server.lastHeaders("gj_app/v1/user/secureSetting/queryUserSecureSetting.json")
        assertEquals(token, headers["token"])
        assertEquals("imei-1", headers["reqimei"])
        assertEquals("100", headers["appver"])
    }

    @Test
    fun noNetworkShowsFailureAndAsksNothing() {
        offline()
        val users = server.tokens().size
        start()
        idle()
        // With no active network, start-up shows the failure toast and neither mints nor stores a
        // token.
        assertEquals("网络连接失败", lastToast())
        assertEquals(users, server.tokens().size)
        assertEquals("", SPUtils.getInstance().getString("token"))
    }

    @Test
    fun tabsSwitchAndBackTwiceWithinTwoSecondsExits() {
        offline()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        assertTrue(shown(main) is HomeFragment)
        // Tabs three and four stay hidden while ad.enabled is unset.
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_three).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.ll_four).visibility)
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        assertTrue(shown(main) is EMineFragment)
        main.findViewById<View>(R.id.ll_one).performClick()
        idle()
        assertTrue(shown(main) is HomeFragment)

        // recreated (a rotation) on the Mine tab: Home alone comes back
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        // recreate() rebuilds the activity as a configuration change would. The new instance must
        // hold only HomeFragment in the centre frame, not the Mine fragment the old one showed.
        val again = controller.recreate().get()
        idle()
        assertTrue(again.supportFragmentManager.fragments.single { it.id == R.id.frame_center_view } is HomeFragment)

        // The first back press only warns by toast. The clock does not move before the second
        // press, so that press falls inside the two-second window and finishes the activity.
        again.onBackPressed()
        assertEquals("请再按一次退出程序", lastToast())
        assertFalse(again.isFinishing)
        again.onBackPressed()
        assertTrue(again.isFinishing)
    }

    @Test
    fun pushOpensAreReportedAndIndexShowsDialog() {
        // Cleared so that the expected list holds only this test's message ids.
        JPushInterface.openedReports.clear()
        offline()
        // The payload is JSON: msg_id is reported as opened, and n_extras.url is both kept in the
        // private action field and opened with ACTION_VIEW. With index 2, the push dialog is also
        // shown.
        val url = Intent(app, MainActivity::class.java)
            .putExtra("JMessageExtra", """{"msg_id":"m1","n_extras":{"url":"https://example.org"}}""")
            .putExtra("index", 2)
        val main = start(url)
        assertEquals(listOf("m1"), JPushInterface.openedReports)
        // action is private, so it is read by reflection.
        val action = MainActivity::class.java.getDeclaredField("action").apply { isAccessible = true }
        assertEquals("https://example.org", action.get(main))
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org", opened.dataString)
        assertTrue(ShadowDialog.getLatestDialog() is PushDialog)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // the data-URI form, with haotudata and no index: reported, no dialog
        ShadowDialog.reset()
        // Here the payload travels as the intent's data URI, index is 0 and n_extras holds
        // haotudata instead of a url. The id is still reported, haotudata is copied into the
        // intent's extras, and no dialog appears.
        val data = Intent(app, MainActivity::class.java)
            .setData(Uri.parse("""{"msg_id":"m2","n_extras":{"haotudata":"h1"}}"""))
            .putExtra("index", 0)
        val second = start(data)
        assertEquals(listOf("m1", "m2"), JPushInterface.openedReports)
        assertEquals("h1", second.intent.getStringExtra("haotudata"))
        assertNull(ShadowDialog.getLatestDialog())

        // MyDActivity is only built to check that its setup runs without throwing.
        Robolectric.buildActivity(MyDActivity::class.java).setup()
    }

    @Test
    fun adSettingShowsVideoAndNewsTabs() {
        // Set before start() so the activity sees it while building its tabs, and cleared in
        // finally.
        System.setProperty("ad.enabled", "true")
        offline()
        try {
            val main = start()
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_three).visibility)
            assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_four).visibility)
            main.findViewById<View>(R.id.ll_three).performClick()
            idle()
            // Tab three shows the SDK's PageFragment and tab four EDZNewsFragment.
            assertTrue(shown(main) is DPSdk.PageFragment)
            screenshot(main, "main-video-tab")
            main.findViewById<View>(R.id.ll_four).performClick()
            idle()
            assertTrue(shown(main) is EDZNewsFragment)
        } finally {
            System.clearProperty("ad.enabled")
        }
    }
}
