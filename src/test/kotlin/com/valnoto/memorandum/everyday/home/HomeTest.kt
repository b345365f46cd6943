/*
 * Drives the Home screen of MainActivity under Robolectric. Notes are seeded straight into storage
 * through Sink, and the tests then read back what the resumed category page lists. open() sets the
 * main field, which tabs(), page(), selectTab(), row() and confirm() all read, so open() must run
 * first in every test. page() picks whichever ENoteListFragment is resumed, so its result follows
 * the selected tab. row() finds a row by the title it shows and taps one of that row's action
 * views. The top-level note() and titles() helpers are also used by the search and editor tests.
 */
package com.valnoto.memorandum.everyday.home

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.data.data.repository.Sink
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.valnoto.memorandum.everyday.ui.MainActivity
import com.valnoto.memorandum.everyday.ui.home.ENoteListFragment
import com.valnoto.memorandum.everyday.ui.home.setting.EPasswordActivity
import com.valnoto.memorandum.everyday.util.ESharedPreUtils
import notebook.app.edit.edit.EditData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Seeds a note straight into the app's database. */
fun AppTest.note(title: String, categoryId: Long = 1, time: Long = System.currentTimeMillis(), text: String = "") =
    NoteDetailsBean(createTime = time, categoryId = categoryId, title = title,
        content = listOf(EditData().apply { editTextStr = text })).also { Sink(app).save(it) }

/** The titles the list shows, top to bottom. */
fun titles(list: RecyclerView) = (0 until list.childCount).mapNotNull {
    // Only rows attached as children are read, so titles scrolled out of view are missing. A child
    // without tv_content is skipped by mapNotNull instead of failing.
    list.getChildAt(it).findViewById<TextView>(R.id.tv_content)?.text?.toString()
}

/** The Home tab of MainActivity, its category pages and their row actions. */
class HomeTest : AppTest() {

    /**
     * Set by open(). Every other helper reads it, so calling one before open() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var main: MainActivity

    /**
     * setup() takes the activity through create, start and resume. idle() follows, as after every
     * other step in these tests.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main = it; idle() }

    /**
     * Returns the tab labels in order. The `!!` relies on a tab existing at every index below
     * tabCount.
     */
    private fun tabs() = main.findViewById<TabLayout>(R.id.tab_category).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /**
     * One ENoteListFragment may be attached per tab, and only the resumed one is the visible page.
     * first throws NoSuchElementException when none is resumed.
     */
    private fun page() = main.supportFragmentManager.fragments.filterIsInstance<ENoteListFragment>().first { it.isResumed }.requireView()

    /**
     * Reads rv_note of the current page, so the result changes after selectTab().
     */
    private fun shown() = titles(page().findViewById(R.id.rv_note))

    private fun selectTab(i: Int) {
        main.findViewById<TabLayout>(R.id.tab_category).getTabAt(i)!!.select()
        idle()
    }

    private fun row(title: String, action: Int) {
        val list = page().findViewById<RecyclerView>(R.id.rv_note)
        // indexOf gives -1 for a title that is not on screen, and getChildAt(-1) returns null. A
        // missing row therefore fails with a NullPointerException rather than tapping the wrong
        // row.
        val i = titles(list).indexOf(title)
        list.getChildAt(i).findViewById<View>(action).performClick()
        idle(1000) // item animations end
    }

    private fun confirm() {
        // Taps confirm on the most recently shown dialog. Actions that only ask first, such as
        // iv_lock, take effect after this.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        idle(1000)
    }

    @Test
    fun allTabListsShownNotesNewestFirstWithCountsAndRefreshes() {
        val now = System.currentTimeMillis()
        // Four notes are seeded: one per category that should show, plus one recycled and one
        // locked. The last two must stay out of both the 全部 list and the tab counts.
        note("随记一", 1, now - 3000)
        note("工作一", 2, now - 1000)
        note("回收的", 1, now).also { Sink(app).recycle(it) }
        note("加锁的", 2, now).also { Sink(app).lock(it) }
        open()
        // Counts cover only the listed notes. 随记 holds two seeded notes, but one is recycled, so
        // it reads (1); 工作 likewise drops the locked one.
        assertEquals(listOf("全部", "随记(1)", "工作(1)", "待办"), tabs())
        // Sorted newest first by createTime: 工作一 at now-1000 comes above 随记一 at now-3000.
        assertEquals(listOf("工作一", "随记一"), shown())
        screenshot(main, "home-all")

        // This note is saved after the page has loaded, so it shows only once autoRefresh reloads.
        // Its time of now+1000 puts it at the top.
        note("新的", 1, now + 1000)
        page().findViewById<SmartRefreshLayout>(R.id.refresh).autoRefresh()
        idle(2000)
        assertEquals(listOf("新的", "工作一", "随记一"), shown())
        // Index 2 is the 工作 tab, which lists only category 2.
        selectTab(2)
        assertEquals(listOf("工作一"), shown())
    }

    @Test
    fun aPageLeftAndReturnedToKeepsItsPlace() {
        val now = System.currentTimeMillis()
        // Thirty 待办 notes, one second apart, make the list long enough to scroll.
        repeat(30) { note("待办$it", 3, now - it * 1000L) }
        open()
        selectTab(3)
        val list = page().findViewById<RecyclerView>(R.id.rv_note)
        list.scrollToPosition(20)
        idle(1000)
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // Proves the scroll left the top; otherwise the later equality would pass trivially.
        assertTrue(first > 0)
        selectTab(0)
        idle(1000)
        selectTab(3)
        idle(1000)
        // The view is looked up again because the page may have been rebuilt while another tab was
        // selected.
        val again = page().findViewById<RecyclerView>(R.id.rv_note)
        assertEquals(first, (again.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
    }

    @Test
    fun todoTabMovesADoneNoteToFinishedAndRefusesLock() {
        note("买菜", 3)
        open()
        selectTab(3)
        assertEquals(listOf("买菜"), shown())
        // On a 待办 row, iv_more is refused with a toast instead of locking the note.
        row("买菜", R.id.iv_more)
        assertEquals("待办备忘录无法设置隐私", lastToast())

        // After tv_delete the row leaves this list, and tv_finish switches to a list where it
        // appears again.
        row("买菜", R.id.tv_delete)
        assertEquals(emptyList<String>(), shown())
        page().findViewById<View>(R.id.tv_finish).performClick()
        idle()
        assertEquals(listOf("买菜"), shown())
        screenshot(main, "home-todo-done")
    }

    @Test
    fun rowActionsStarDeleteAndLock() {
        // 甲 is the newer note, so it is listed first.
        note("甲")
        note("乙", time = System.currentTimeMillis() - 1000)
        open()
        row("甲", R.id.iv_star)
        // iv_star collects the note at once, with no dialog.
        assertEquals(listOf("甲"), Sink(app).queryCollect().map { it.title })

        row("甲", R.id.iv_lock)
        assertEquals(listOf("甲", "乙"), shown()) // nothing happens before the confirm dialog
        confirm()
        // Once confirmed, iv_lock has moved 甲 to the recycled notes, not to the locked ones.
        assertEquals(listOf("乙"), shown())
        assertEquals(listOf("甲"), Sink(app).queryRecycle().map { it.title })

        // no privacy password yet: the dialog leads to the password screen
        row("乙", R.id.iv_more)
        confirm()
        // The note stays unlocked because only the password screen was opened.
        assertEquals(EPasswordActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(Sink(app).queryLock().isEmpty())

        // With a password stored under "pass", iv_more locks the note directly. No confirm() is
        // needed, and 乙 leaves the list.
        ESharedPreUtils.getInstance().setParam("pass", "1234")
        row("乙", R.id.iv_more)
        assertEquals(emptyList<String>(), shown())
        assertEquals(listOf("乙"), Sink(app).queryLock().map { it.title })
    }
}
