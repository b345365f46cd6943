/*
 * Robolectric tests for the Mine tab, favourites, recycle bin and usage sheet, plus top-level
 * helpers that PrivacyTest in the same package also uses. The tests seed notes through Sink and
 * preferences through SPUtils, open screens with Robolectric, act through the helpers and then
 * check both the views and the stored notes. tap finds a row by its title and clicks one of its
 * actions; confirm presses the newest dialog and returns its message; until keeps idling while a
 * condition is false; started names the next activity that was launched. Ads are switched on only
 * inside try/finally, so later tests see them off.
 */
package com.valnoto.memorandum.everyday.mine

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.data.data.repository.Sink
import com.blankj.utilcode.util.SPUtils
import com.dorvonix.base.XCM
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.home.note
import com.valnoto.memorandum.everyday.home.titles
import com.valnoto.memorandum.everyday.ui.MainActivity
import com.valnoto.memorandum.everyday.ui.home.setting.ENumberPassActivity
import com.valnoto.memorandum.everyday.ui.home.setting.EPasswordActivity
import com.valnoto.memorandum.everyday.ui.home.setting.ESettingAllActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.ui.mine.ECollectActivity
import com.valnoto.memorandum.everyday.ui.mine.EFeedbackActivity
import com.valnoto.memorandum.everyday.ui.mine.ENoteRecycleActivity
import com.valnoto.memorandum.everyday.ui.mine.EProtectActivity
import com.valnoto.memorandum.everyday.ui.mine.EUsageDialogActivity
import com.valnoto.memorandum.everyday.ui.wb.EWAActivity3
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Taps the action `id` of the row titled `title`. */
fun AppTest.tap(list: RecyclerView, title: String, id: Int) {
    // This assumes child index and title order match, so every row must be laid out and attached;
    // a missing title gives index -1 and a null child, which throws.
    list.getChildAt(titles(list).indexOf(title)).findViewById<View>(id).performClick()
    idle()
}

/** Presses the confirm button of the latest dialog; returns the text it asked. */
fun AppTest.confirm(): String {
    val dialog = ShadowDialog.getLatestDialog()
    // If the dialog has no tv_content view the safe call yields null, and toString turns that into
    // the text "null".
    val asked = dialog.findViewById<TextView>(R.id.tv_content)?.text.toString()
    dialog.findViewById<View>(R.id.btn_confirm).performClick()
    idle()
    return asked
}

/** Idles until cond holds (a reply from the server stand-in may take a while), at most ~20 s. */
fun AppTest.until(cond: () -> Boolean) = repeat(40) { if (!cond()) idle() }

/**
 * nextStartedActivity removes the intent it returns, so each call reports the next launch; with no
 * launch left, the !! throws.
 */
fun started(from: Activity): String = shadowOf(from).nextStartedActivity.component!!.className

/** Mine tab, favourites, recycle bin, the usage sheet. */
class MineTest : AppTest() {

    @Test
    fun mineTabShowsStreakOpensRowsAndTogglesNight() {
        // The stored streak of 3 is what the Mine tab shows as 已连续记录3天.
        SPUtils.getInstance().put("loginDay", 3)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity fetches a token from the test server when it starts; the Mine tab is opened
        // only after that token is saved.
        until { SPUtils.getInstance().getString("token").isNotEmpty() }
        main.findViewById<View>(R.id.ll_two).performClick()
        idle()
        assertEquals("已连续记录3天", main.findViewById<TextView>(R.id.tv_login_time).text.toString())
        // Each click is read back through started, which removes that intent, so every row is
        // checked against its own launch; two different rows open EWAActivity3.
        mapOf(R.id.rl_collect to ECollectActivity::class, R.id.rl_recycle to ENoteRecycleActivity::class,
            R.id.rl_remind to EProtectActivity::class, R.id.rl_feedback to EFeedbackActivity::class,
            R.id.rl_setting to ESettingAllActivity::class, R.id.rl_sdk to EWAActivity3::class,
            R.id.rl_detailed to EWAActivity3::class).forEach { (row, screen) ->
            main.findViewById<View>(row).performClick()
            assertEquals(screen.java.name, started(main))
        }

        // the privacy box asks the server: no password leads to the password screen, else the PIN pad
        main.findViewById<View>(R.id.rl_ysx).performClick()
        until { ShadowDialog.getLatestDialog() != null }
        assertTrue(confirm().startsWith("请先设置您的隐私箱密码"))
        assertEquals(EPasswordActivity::class.java.name, started(main))
        // The password is set on the server-side user record, which is the value the app asks
        // about on the next click.
        server.user(SPUtils.getInstance().getString("token")).privacyPassword = "1234"
        // The clock moves 2100 ms ahead before the same row is clicked a second time.
        idle(2100)
        main.findViewById<View>(R.id.rl_ysx).performClick()
        var pad: Intent? = null
        // The intent is kept on the same call that tests it, because nextStartedActivity hands out
        // each intent only once.
        until { shadowOf(main).nextStartedActivity?.also { pad = it } != null }
        assertEquals(ENumberPassActivity::class.java.name, pad!!.component!!.className)
        assertTrue(pad!!.getBooleanExtra("isCode", false))

        val schema = main.findViewById<ImageView>(R.id.iv_schema)
        schema.performClick()
        // The night switch is stored as isNight and swaps both the icon and the window background,
        // 0xFF1E1E1E at night and white by day.
        assertTrue(SPUtils.getInstance().getBoolean("isNight"))
        assertEquals(R.drawable.ic_schema_night, shadowOf(schema.drawable).createdFromResId)
        assertEquals(0xFF1E1E1E.toInt(), (main.window.decorView.background as ColorDrawable).color)
        screenshot(main, "mine-night")
        schema.performClick()
        assertEquals(R.drawable.ic_schema_day, shadowOf(schema.drawable).createdFromResId)
        assertEquals(0xFFFFFFFF.toInt(), (main.window.decorView.background as ColorDrawable).color)
    }

    @Test
    fun favouritesListStarredNotesAndTheirActions() {
        // Three notes are starred and one is not, so the list must leave out 未收藏.
        listOf("甲", "乙", "丙").forEach { note(it).also { n -> Sink(app).star(n) } }
        note("未收藏")
        val collect = Robolectric.buildActivity(ECollectActivity::class.java).setup().get()
        idle()
        val list = collect.findViewById<RecyclerView>(R.id.rv_collect)
        assertEquals(setOf("甲", "乙", "丙"), titles(list).toSet())
        screenshot(collect, "favourites")
        // With no local privacy password, the lock action opens a dialog whose confirm button
        // leads to the password screen.
        tap(list, "丙", R.id.tv_lock) // no privacy password: the dialog leads to the password screen
        assertTrue(confirm().startsWith("请先设置您的隐私箱密码"))
        assertEquals(EPasswordActivity::class.java.name, started(collect))
        // With pass stored locally, the next tap on the lock action locks the note directly.
        ESharedPreUtils.getInstance().setParam("pass", "1234")

        // Unstarring 甲 removes it from favourites, while it remains a normal note.
        tap(list, "甲", R.id.iv_collect)
        tap(list, "乙", R.id.tv_delete)
        assertEquals("是否删除，删除后可在回收站找回", confirm())
        tap(list, "丙", R.id.tv_edit)
        assertEquals(ENewNoteActivity::class.java.name, started(collect))
        // Once each action has run the list is empty: 甲 is unstarred, 乙 is in the recycle bin and
        // 丙 is locked.
        tap(list, "丙", R.id.tv_lock)
        assertEquals(emptyList<String>(), titles(list))
        assertEquals(listOf("乙"), Sink(app).queryRecycle().map { it.title })
        assertEquals(listOf("丙"), Sink(app).queryLock().map { it.title })
        assertEquals(setOf("甲", "未收藏"), Sink(app).queryAll().map { it.title }.toSet())
    }

    @Test
    fun recycleBinRestoresDirectlyOrThroughAdAndDeletesForGood() {
        // All three notes start in the recycle bin.
        listOf("甲", "乙", "丙").forEach { note(it).also { n -> Sink(app).recycle(n) } }
        val bin = Robolectric.buildActivity(ENoteRecycleActivity::class.java).setup().get()
        idle()
        val list = bin.findViewById<RecyclerView>(R.id.rv_note)
        assertEquals(setOf("甲", "乙", "丙"), titles(list).toSet())
        // Tapping a row's content shows a toast instead of opening the note.
        tap(list, "甲", R.id.ll_content)
        assertEquals("回收站中无法显示具体内容，需长按从回收站还原", lastToast())

        // With ads off, 甲 is restored straight away; 乙 is restored with ads on, and that path must
        // send the three ad reports in order.
        tap(list, "甲", R.id.tv_recover)
        System.setProperty(XCM.AD_SETTING, "true")
        try {
            XCM.reports.clear()
            tap(list, "乙", R.id.tv_recover)
            assertEquals(listOf(0, 1, 4), XCM.reports.map { (it as Map<*, *>)["report_type"] })
        } finally {
            System.clearProperty(XCM.AD_SETTING)
        }
        tap(list, "丙", R.id.tv_delete)
        // Deleting from the bin asks first and then removes the note for good, so 丙 is in neither
        // the main list nor the bin.
        assertEquals("便签将会永久删除", confirm())
        assertEquals(emptyList<String>(), titles(list))
        assertEquals(setOf("甲", "乙"), Sink(app).queryAll().map { it.title }.toSet())
        assertTrue(Sink(app).queryRecycle().isEmpty())
    }

    @Test
    fun usageSheetSitsAtBottomAndAnimates() {
        val sheet = Robolectric.buildActivity(EUsageDialogActivity::class.java).setup().get()
        // The gravity is masked with BOTTOM, so other gravity bits such as horizontal centring do
        // not affect the check.
        assertEquals(Gravity.BOTTOM, sheet.window.attributes.gravity and Gravity.BOTTOM)
        // The frame animation is already running once setup() returns.
        assertTrue((sheet.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable).isRunning)
    }
}
