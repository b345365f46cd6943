/*
 * Runs ESearchNoteActivity over seeded notes. The test enters a keyword and taps tv_cancel to
 * search, then reads results from ry_note and history tags from ry_history. history() returns an
 * empty list whenever ly_history is not shown, so a hidden block and an empty one read the same. A
 * second activity is opened to check that the history outlives the first. The second test taps row
 * actions on the results and checks their effect through Sink queries.
 */
package com.valnoto.memorandum.everyday.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.home.ESearchNoteActivity
import app.core.data.data.repository.Sink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.robolectric.Robolectric

/** Searching a keyword in titles and text; the history is kept across visits until cleared. */
class SearchTest : AppTest() {

    /**
     * Each call builds a fresh activity, which is how the tests check what persists between
     * visits.
     */
    private fun open() = Robolectric.buildActivity(ESearchNoteActivity::class.java).setup().get().also { idle() }

    /**
     * isShown also requires every ancestor to be visible, so a hidden parent counts as no history.
     * Each child of ry_history is cast to TextView and fails if it is not one.
     */
    private fun history(a: ESearchNoteActivity) = if (!a.findViewById<View>(R.id.ly_history).isShown) emptyList()
        else a.findViewById<RecyclerView>(R.id.ry_history).let { list ->
            (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
        }

    @Test
    fun findsNotesWithTheKeywordAndKeepsTheHistory() {
        val now = System.currentTimeMillis()
        // Three notes are seeded. 周一会议 has the keyword in its title, 购物清单 only in its text, and
        // 读书笔记 nowhere; the times order the first two.
        note("周一会议", time = now - 2000)
        note("购物清单", time = now - 1000, text = "下午会议要带电脑")
        note("读书笔记", time = now, text = "第三章")
        val a = open()
        a.findViewById<EditText>(R.id.et_search).setText("会议")
        a.findViewById<View>(R.id.tv_cancel).performClick() // reads 搜索 once there is input
        idle()
        // Matches come from title or text, newest first: 购物清单 (now-1000) before 周一会议 (now-2000).
        // 读书笔记 is left out.
        assertEquals(listOf("购物清单", "周一会议"), titles(a.findViewById(R.id.ry_note)))
        assertEquals(listOf("会议"), history(a))
        screenshot(a, "search")

        val again = open()
        // The keyword is still listed in a newly opened activity.
        assertEquals(listOf("会议"), history(again))
        again.findViewById<RecyclerView>(R.id.ry_history).getChildAt(0).performClick() // a tag searches again
        idle()
        assertEquals(listOf("购物清单", "周一会议"), titles(again.findViewById(R.id.ry_note)))
        again.findViewById<View>(R.id.iv_delete_history).performClick()
        idle()
        assertEquals(emptyList<String>(), history(again))
        // After clearing, a fresh activity also shows no history.
        assertEquals(emptyList<String>(), history(open()))
    }

    @Test
    fun rowActionsWorkOnTheResults() {
        // Times are fixed at 1000 and 2000. 会议准备 is in category 3, which the lock refusal and the
        // iv_done step below depend on.
        note("会议纪要", time = 1000)
        note("会议准备", categoryId = 3, time = 2000)
        val a = open()
        a.findViewById<EditText>(R.id.et_search).setText("会议")
        a.findViewById<View>(R.id.tv_cancel).performClick()
        idle()
        val list = a.findViewById<RecyclerView>(R.id.ry_note)
        // Finds the row by its shown title each time, since actions can change the rows.
        fun tap(title: String, id: Int) {
            list.getChildAt(titles(list).indexOf(title)).findViewById<View>(id).performClick()
            idle(1000)
        }
        val repo = Sink(app)
        tap("会议纪要", R.id.frame_menu)
        // frame_menu collects the note straight away.
        assertEquals(listOf("会议纪要"), kotlinx.coroutines.runBlocking { repo.queryCollect() }.map { it.title })
        tap("会议准备", R.id.btn_lock)
        assertEquals("待办备忘录无法设置隐私", lastToast())
        tap("会议准备", R.id.iv_done)
        // Uses any instead of equality because the query may return other entries too.
        assertTrue(kotlinx.coroutines.runBlocking { repo.queryBackLog(true, 3) }.any { it.title == "会议准备" })
        // btn_delete acts only after the dialog's confirm. 会议纪要 then leaves the results and
        // appears among the recycled notes, while 会议准备 stays.
        tap("会议纪要", R.id.btn_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        idle(1000)
        assertEquals(listOf("会议准备"), titles(list))
        assertEquals(listOf("会议纪要"), kotlinx.coroutines.runBlocking { repo.queryRecycle() }.map { it.title })
    }
}
