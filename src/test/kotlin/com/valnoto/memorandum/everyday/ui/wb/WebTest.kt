/*
 * Checks the two web screens. EWebAActivity is opened by showWeb with a URL and a title, and
 * EWAActivity3 by showWeb1 with a key that the splash screen's agreement list has mapped to a URL
 * in EMmkvUtil. WebView callbacks are fired by hand through Robolectric's shadow to check the
 * title, the token injection and the page's goMain bridge.
 */
package com.valnoto.memorandum.everyday.ui.wb

import android.Manifest
import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.splash.SplashActivity
import com.valnoto.memorandum.everyday.util.EMmkvUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Web pages and the agreement pages from the server's list. */
class WebTest : AppTest() {

    @Test
    fun showWebLoadsUrlWithTitleAndGoMainFinishes() {
        SPUtils.getInstance().put("token", "t1")
        // A bare Activity hosts the call, so the intent it starts can be taken from its shadow.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        EWebHelper.showWeb(host, "https://example.org/a.html", "活动")
        val web = Robolectric.buildActivity(EWebAActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val view = web.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(view)
        assertEquals("https://example.org/a.html", shadow.lastLoadedUrl)

        // the given title wins over the page's; the token goes only to pages of the same origin
        shadow.webChromeClient.onReceivedTitle(view, "页面标题")
        assertEquals("活动", web.findViewById<TextView>(R.id.tv_title).text.toString())
        shadow.webViewClient.onPageFinished(view, "https://other.example/")
        // A page finishing on another origin runs no script, so the last evaluated script is still
        // null.
        assertNull(shadow.lastEvaluatedJavascript)
        shadow.webViewClient.onPageFinished(view, "https://example.org/b.html")
        // On the same origin, the token stored under "token" is written into the page's
        // localStorage.
        assertEquals("window.localStorage.setItem('token','t1');", shadow.lastEvaluatedJavascript)

        (shadow.getJavascriptInterface("android") as EWebAActivity).goMain()
        // goMain, reached through the interface registered as "android", finishes the page with
        // RESULT_OK.
        assertTrue(web.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
    }

    @Test
    fun agreementPageLoadsUrlFromServerList() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The test treats the fourth key being set as the sign that the list has been stored.
        idleUntil { EMmkvUtil.getString("detailed_list_agreement") != null }
        val base = "https://app-api." + System.getProperty("app.api.host") + "/agreement/"
        assertEquals(base + "privacy.html", EMmkvUtil.getString("privacy_agreement"))
        assertEquals(base + "user.html", EMmkvUtil.getString("user_agreement"))
        assertEquals(base + "sdk.html", EMmkvUtil.getString("sdk_list_agreement"))
        assertEquals(base + "personal.html", EMmkvUtil.getString("detailed_list_agreement"))

        EWebHelper.showWeb1(splash, "privacy_agreement", "隐私政策")
        val page = Robolectric.buildActivity(EWAActivity3::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val pageView = shadowOf(page.findViewById<WebView>(R.id.webView))
        idleUntil { pageView.lastLoadedUrl != null }
        assertEquals(base + "privacy.html", pageView.lastLoadedUrl)

        EWebHelper.showWeb1(splash, "no_such_key", "")
        val error = Robolectric.buildActivity(EWAActivity3::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val errorView = shadowOf(error.findViewById<WebView>(R.id.webView))
        idleUntil { errorView.lastLoadedUrl != null }
        assertEquals("https://error/", errorView.lastLoadedUrl)
    }
}
