/*
 * Drives the settings, about and feedback screens through Robolectric and checks what each action
 * leaves behind: a stored switch, started activities and their extras, toasts, dialogs,
 * preferences, the local note store and the entries the server kept. Each test builds new
 * activities and clicks their views directly. It then lets posted and delayed work run with idle,
 * until or idle(ms) before asserting. Tests that set a system property clear it in finally, so no
 * later test inherits it.
 */
package com.valnoto.memorandum.everyday.mine

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import app.core.data.data.repository.Sink
import app.user.session.prefs.AppPrefs
import com.blankj.utilcode.util.SPUtils
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean
import com.valnoto.memorandum.everyday.home.note
import com.valnoto.memorandum.everyday.ui.home.setting.EPasswordActivity
import com.valnoto.memorandum.everyday.ui.home.setting.ESettingAllActivity
import com.valnoto.memorandum.everyday.ui.mine.EAboutUsActivity
import com.valnoto.memorandum.everyday.ui.mine.EFeedbackActivity
import com.valnoto.memorandum.everyday.ui.splash.SplashActivity
import com.valnoto.memorandum.everyday.ui.wb.EWAActivity3
import com.valnoto.memorandum.everyday.ui.wb.EWebHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Settings, feedback. */
class SettingTest : AppTest() {

    /**
     * Each call builds a new settings activity and runs its full setup. Reopening therefore shows
     * only what was stored, not view state left in memory.
     */
    private fun open() = Robolectric.buildActivity(ESettingAllActivity::class.java).setup().get()

    @Test
    fun settingsKeepPushSwitchAndOpenAboutPasswordAndAgreements() {
        val settings = open()
        settings.findViewById<Switch>(R.id.iv_switch).performClick()
        idle()
        // The switch is clicked on one instance and read on a second, freshly opened one, which
        // proves the state was saved and not just toggled on screen.
        assertTrue(open().findViewById<Switch>(R.id.iv_switch).isChecked)

        settings.findViewById<View>(R.id.rl_about_us).performClick()
        // The about screen is built from the intent settings actually started, so it gets exactly
        // the extras settings passed.
        val about = Robolectric.buildActivity(EAboutUsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        settings.findViewById<View>(R.id.cl_pass).performClick()
        assertEquals(EPasswordActivity::class.java.name, started(settings))
        // Both agreement rows start the same web activity and differ only in the key passed under
        // ARG_URL, which is a key and not a URL.
        mapOf(R.id.cl_privacy to "privacy_agreement", R.id.cl_user_agreement to "user_agreement").forEach { (row, key) ->
            settings.findViewById<View>(row).performClick()
            // nextStartedActivity takes the next intent from the shadow's queue, so each loop pass
            // reads the intent its own click started.
            val page = shadowOf(settings).nextStartedActivity
            assertEquals(EWAActivity3::class.java.name, page.component!!.className)
            assertEquals(key, page.getStringExtra(EWebHelper.ARG_URL))
        }
    }

    @Test
    fun updateCheckAnswersFromTheServersVersion() {
        val settings = open()
        try {
            // 1.0.0 equals the V1.0.0 the about screen shows, so this check must answer with the
            // already-latest toast rather than a dialog.
            System.setProperty("memo.server.version", "1.0.0")
            settings.findViewById<View>(R.id.cl_version).performClick()
            // The answer arrives asynchronously, so the test waits for a toast instead of
            // asserting at once.
            until { lastToast() != null }
            assertEquals("您已是最新版本", lastToast())

            System.setProperty("memo.server.version", "9.9.9")
            // The clock moves 2100 ms before the second click. With 9.9.9 newer than 1.0.0, that
            // click must show the update dialog with V9.9.9 in its title.
            idle(2100)
            settings.findViewById<View>(R.id.cl_version).performClick()
            until { ShadowDialog.getLatestDialog() != null }
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals("发现新版本 V9.9.9", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
            assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.contains("9.9.9"))
            screenshot(settings, "update-dialog", dialog)
        } finally {
            // Cleared in finally so that a failed assertion cannot leave 9.9.9 in place for later
            // tests.
            System.clearProperty("memo.server.version")
        }
    }

    @Test
    fun nightModeSurvivesARestart() {
        val settings = open()
        settings.findViewById<View>(R.id.iv_night_model).performClick()
        // The click writes isNight to SPUtils at once, and the next instance must rebuild night
        // mode from that flag alone.
        assertTrue(SPUtils.getInstance().getBoolean("isNight"))
        val again = open()
        assertEquals(R.drawable.night_model, shadowOf(again.findViewById<ImageView>(R.id.iv_night_model).drawable).createdFromResId)
        // The Kotlin literal 0xFF1E1E1E exceeds Int.MAX_VALUE and so is a Long. toInt() turns it
        // into the ARGB Int that ColorDrawable.color reports.
        assertEquals(0xFF1E1E1E.toInt(), (again.window.decorView.background as ColorDrawable).color)
        screenshot(again, "settings-night")
    }

    @Test
    fun withdrawConsentOrCancelAccountClearsDataAndAgreementIsAskedAgain() {
        // Each row is paired with how many confirm dialogs it needs: the first needs one, the
        // second two. The same data is seeded before each pass, so both passes start alike.
        for ((row, dialogs) in listOf(R.id.rl_delete_user to 1, R.id.rl_account_unregist to 2)) {
            AppPrefs.instance.agreementStatus = true
            SPUtils.getInstance().put("token", "t1")
            note("甲")
            Sink(app).addCategory(NoteCategoryBean(0, "旅行", 0))
            val settings = open()
            idle()
            // Three default categories plus the added one give 4, so opening the screen must leave
            // all of them in place.
            assertEquals(4, Sink(app).queryCategories().size) // opening the screen deletes nothing
            settings.findViewById<View>(row).performClick()
            repeat(dialogs) { confirm() }
            assertTrue(Sink(app).queryAll().isEmpty())
            // After confirming, no notes remain and the categories are exactly the three defaults,
            // so the added category is gone.
            assertEquals(listOf("随记", "工作", "待办"), Sink(app).queryCategories().map { it.name })
            assertEquals("", SPUtils.getInstance().getString("token"))
            assertFalse(settings.isFinishing)
            idle(3000)
            // The screen does not finish at once. Only after 3000 ms of clock has it finished and
            // the agreement flag been reset.
            assertTrue(settings.isFinishing)
            assertFalse(AppPrefs.instance.agreementStatus)
        }
        // Dialogs are reset first, so the latest dialog can only come from this splash launch,
        // which must ask for the agreement again.
        ShadowDialog.reset()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).isShown)
    }

    @Test
    fun feedbackChecksPhoneAndTextThenTheServerKeepsIt() {
        val feedback = Robolectric.buildActivity(EFeedbackActivity::class.java).setup().get()
        // The contact row opens a dialog whose copy button puts the service number on the
        // clipboard. The number is read back through ClipboardManager.
        feedback.findViewById<View>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_copy).performClick()
        assertEquals("复制成功", lastToast())
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("1234567890", clipboard.primaryClip!!.getItemAt(0).text)

        val phone = feedback.findViewById<EditText>(R.id.et_phone)
        val commit = feedback.findViewById<View>(R.id.tv_commit)
        phone.setText("123")
        commit.performClick()
        // Validation runs in order: a 3-digit phone fails the phone check first. The 11-digit one
        // below passes it, and then the empty feedback text fails.
        assertEquals("请输入正确的手机号码", lastToast())
        phone.setText("13800138000")
        commit.performClick()
        assertEquals("反馈内容或者联系人不能为空", lastToast())

        // The stored entry below is expected with feedbackType 2 once this radio button is chosen.
        feedback.findViewById<View>(R.id.rb_ts).performClick()
        val idea = feedback.findViewById<EditText>(R.id.et_idea)
        idea.setText("字".repeat(200))
        // Setting 200 characters reaches the input limit, which the screen reports by toast as
        // soon as the text is set.
        assertEquals("已达到最大输入限制", lastToast())
        idea.setText("希望能导出笔记")
        commit.performClick()
        // The test waits for the screen to finish before reading the server's last entry.
        until { feedback.isFinishing }
        val entry = server.feedback().last()
        assertEquals(listOf<Any>(2, "希望能导出笔记", "13800138000"), listOf(entry.feedbackType, entry.content, entry.contactInformation))
        // The toast carries the id the server assigned, so the expected text is built from
        // entry.id and not from a fixed number.
        assertEquals("感谢您的反馈（编号${entry.id}）", lastToast())
    }
}
