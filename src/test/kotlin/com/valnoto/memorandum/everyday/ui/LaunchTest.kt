/*
 * Runs the splash screen's agreement dialog with the runtime permissions granted beforehand and
 * checks where each answer leads. Agreeing starts MainActivity after 3000 ms of clock, declining
 * finishes the splash, and a launch after agreeing shows no dialog. The last test checks that the
 * request time stored under "permission" is rewritten only once it is more than two days old.
 */
package com.valnoto.memorandum.everyday.ui

import android.Manifest
import android.content.Intent
import com.dorvonix.base.XCM
import com.google.android.material.tabs.TabLayout
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import app.user.session.prefs.AppPrefs
import com.valnoto.memorandum.everyday.util.EMmkvUtil
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** First launch asks the agreement, then the main screen shows the Home tab's categories. */
class LaunchTest : AppTest() {

    /**
     * Permissions are granted on the shadow application before each launch, so the splash screen
     * finds them already held.
     */
    private fun grant() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )

    @Test
    fun agreeThenMainScreenShowsCategoryTabs() {
        grant()
        // Cleared so that the list asserted below holds only this launch's reports.
        XCM.reports.clear()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        screenshot(splash, "1-agreement", dialog)
        dialog.findViewById<android.view.View>(R.id.tv_agree).performClick()
        idle(3000)
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // the two storage permissions answer together: start-up goes on once
        assertEquals(listOf<Any>(""), XCM.reports)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        idle()
        screenshot(main, "2-main-home")
        val tabs = main.findViewById<TabLayout>(R.id.tab_category)
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        // substringBefore('(') drops anything from '(' on, e.g. "随记(1)" becomes "随记", so only the
        // tab names are compared.
        assertEquals(listOf("全部", "随记", "工作", "待办"), titles.map { it.substringBefore('(') })
        // a tourist token was minted for this device
        assertEquals(1, server.tokens().size)
    }

    @Test
    fun declineClosesAndSecondLaunchSkipsDialog() {
        grant()
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_cancel).performClick()
        // Declining finishes the splash at once, with no idling needed.
        assertTrue(first.isFinishing)

        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_agree).performClick()
        idle(3000)
        ShadowDialog.reset()
        val third = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Having agreed on the second launch, the third must show no dialog at all and go straight
        // on to MainActivity.
        assertNull(ShadowDialog.getLatestDialog())
        idle(3000)
        assertEquals(MainActivity::class.java.name, shadowOf(third).nextStartedActivity.component!!.className)
        second.finish()
    }

    @Test
    fun permissionsAreAskedAtMostEveryTwoDays() {
        grant()
        AppPrefs.instance.setAgreementStatus(true)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle(600)
        // "permission" holds the time of the last request, with 0 meaning none is stored.
        val asked = EMmkvUtil.getLong("permission", 0)
        assertTrue(asked > 0)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle(600)
        // A second launch right after leaves the stored time unchanged.
        assertEquals(asked, EMmkvUtil.getLong("permission", 0))

        // Moving it back 3 * 24 * 3600 * 1000 = 259,200,000 ms makes it three days old. The next
        // launch must then store a time no earlier than the original.
        EMmkvUtil.setLong("permission", asked - 3 * 24 * 3600 * 1000L)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle(600)
        assertTrue(EMmkvUtil.getLong("permission", 0) >= asked)
    }
}
