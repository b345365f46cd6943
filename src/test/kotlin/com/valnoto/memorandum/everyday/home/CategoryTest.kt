/*
 * Each test opens Home, reaches the category screen through the intent Home sent for a result,
 * acts on its rows and dialogs, and hands the result back with receiveResult so Home's tabs can be
 * checked. The main and request fields link openFromHome or category() to backToHome, so one of
 * those must run first.
 */
package com.valnoto.memorandum.everyday.home

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.core.data.data.repository.Sink
import com.google.android.material.tabs.TabLayout
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.CategoryType
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean
import com.valnoto.memorandum.everyday.ui.MainActivity
import com.valnoto.memorandum.everyday.ui.home.ENoteCategoryActivity
import com.valnoto.memorandum.everyday.ui.home.ENoteListFragment
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.input.blocks
import org.robolectric.android.controller.ActivityController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/** The category screen, opened from Home's category menu; what it changes shows in Home's tabs. */
class CategoryTest : AppTest() {

    private lateinit var main: MainActivity
    private lateinit var request: ShadowActivity.IntentForResult

    private fun openFromHome(): ENoteCategoryActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.iv_category_menu).performClick()
        // Consumes the start Home recorded, so a later call returns the next one.
        request = shadowOf(main).nextStartedActivityForResult
        return Robolectric.buildActivity(ENoteCategoryActivity::class.java, request.intent).setup().get().also { idle() }
    }

    /** Leaves the category screen by back and hands its result to Home. */
    private fun backToHome(screen: ENoteCategoryActivity) {
        // A row click already finishes the screen, so back is pressed only if it has not.
        if (!screen.isFinishing) screen.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Delivers the screen's code and data to Home's onActivityResult for the original request,
        // then idles so Home can redraw.
        shadowOf(main).receiveResult(request.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        idle()
    }

    /**
     * Tab texts in order, with a bracketed note count after a name that has notes, as in 随记(1).
     */
    private fun tabs() = main.findViewById<TabLayout>(R.id.tab_category).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    private fun rows(screen: Activity) = screen.findViewById<RecyclerView>(R.id.rv_category).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * startsWith lets a name find its row even when a count follows, as in 工作(1).
     */
    private fun row(screen: Activity, name: String) = rows(screen).first { it.findViewById<TextView>(R.id.tv_category).text.startsWith(name) }

    private fun names(screen: Activity) = rows(screen).map { it.findViewById<TextView>(R.id.tv_category).text.toString() }

    @Test
    fun selectingACategorySelectsItsTabOnHome() {
        val screen = openFromHome()
        row(screen, "工作").performClick()
        assertTrue(screen.isFinishing)
        backToHome(screen)
        // Page 2, because 全部 takes index 0 ahead of 随记 and 工作.
        assertEquals(2, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
    }

    @Test
    fun addingACategoryAddsATabAndAnEmptyNameIsRefused() {
        val screen = openFromHome()
        fun add(name: String) {
            screen.findViewById<View>(R.id.layout_category_add).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(R.id.et_input).setText(name)
            dialog.findViewById<View>(R.id.tv_input_confirm).performClick()
            idle()
        }
        // A single space counts as empty: the toast shows and no row is added, as the four-name
        // list below confirms.
        add(" ")
        assertEquals("请输入分类名称", lastToast())
        add("旅行")
        // The new category goes after the three starting ones.
        assertEquals(listOf("随记", "工作", "待办", "旅行"), names(screen))
        screenshot(screen, "category-added")
        backToHome(screen)
        assertEquals(listOf("全部", "随记", "工作", "待办", "旅行"), tabs())
    }

    @Test
    fun deletingACustomCategoryDeletesItsNotes() {
        // Stored through Sink before Home starts, so Home's first load counts its note as 旅行(1);
        // trip.id is read only after addCategory.
        val trip = NoteCategoryBean(CategoryType.CUSTOM, "旅行", 0).also { Sink(app).addCategory(it) }
        note("机票", trip.id)
        // 周报 is given 2; after the delete it remains, counted as 工作(1).
        note("周报", 2)
        val screen = openFromHome()
        assertTrue(tabs().contains("旅行(1)"))
        // tv_action switches the list into its editing state, where the delete icons are checked
        // row by row.
        screen.findViewById<View>(R.id.tv_action).performClick()
        idle()
        // only custom categories can be deleted
        assertFalse(row(screen, "工作").findViewById<View>(R.id.iv_categort_del).isShown)
        row(screen, "旅行").findViewById<View>(R.id.iv_categort_del).performClick()
        // The deletion waits for the confirm button of the dialog the icon opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        idle()
        assertEquals(listOf("随记", "工作(1)", "待办"), names(screen))
        // Sink reads storage directly: 机票 went with 旅行, while 周报 stayed.
        assertEquals(listOf("周报"), Sink(app).queryAll().map { it.title })
        backToHome(screen)
        assertEquals(listOf("全部", "随记", "工作(1)", "待办"), tabs())
    }

    /** Home is paused and brought back around each screen it opens, as on a device. */
    @Test
    fun homeKeepsItsTabsCurrentAfterComingBack() {
        val home: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = home.get()
        idle()
        // Order: open, pause Home, act in the other screen, resume Home, then advance the looper
        // clock.
        fun away(open: () -> Unit, then: () -> Unit) {
            open()
            home.pause()
            then()
            // Resuming after backToHome matches the device order, where onActivityResult reaches
            // an activity before onResume.
            home.resume()
            idle(2000) // the + and menu buttons take one click in 2 s
        }
        fun newNote(text: String) = away({ main.findViewById<View>(R.id.iv_new_note).performClick() }) {
            val editor = Robolectric.buildActivity(ENewNoteActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            idle()
            (editor.blocks()[0] as EditText).setText(text)
            editor.findViewById<View>(R.id.tv_save).performClick()
            idle()
        }
        fun category(then: (ENoteCategoryActivity) -> Unit) = away({ main.findViewById<View>(R.id.iv_category_menu).performClick() }) {
            request = shadowOf(main).nextStartedActivityForResult
            val screen = Robolectric.buildActivity(ENoteCategoryActivity::class.java, request.intent).setup().get()
            idle()
            then(screen)
            backToHome(screen)
        }

        newNote("买菜")
        assertEquals(listOf("全部", "随记(1)", "工作", "待办"), tabs())
        category { screen ->
            screen.findViewById<View>(R.id.layout_category_add).performClick()
            ShadowDialog.getLatestDialog().run {
                findViewById<EditText>(R.id.et_input).setText("健身")
                findViewById<View>(R.id.tv_input_confirm).performClick()
            }
            idle()
            // Picking the new row moves Home to its tab, index 4, once the result reaches Home.
            row(screen, "健身").performClick()
        }
        assertEquals(listOf("全部", "随记(1)", "工作", "待办", "健身"), tabs())
        assertEquals(4, main.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        newNote("跑步")
        // The note made while 健身's page is shown is counted under 健身.
        assertEquals("健身(1)", tabs()[4])
        // The resumed list fragment is the page on screen, and it lists only the note made there.
        val page = main.supportFragmentManager.fragments.filterIsInstance<ENoteListFragment>().first { it.isResumed }
        assertEquals(listOf("跑步"), titles(page.requireView().findViewById(R.id.rv_note)))
        category { screen ->
            screen.findViewById<View>(R.id.tv_action).performClick()
            idle()
            row(screen, "健身").findViewById<View>(R.id.iv_categort_del).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
            idle()
        }
        // Deleting 健身 drops its tab, and 随记 keeps its count.
        assertEquals(listOf("全部", "随记(1)", "工作", "待办"), tabs())
    }

    @Test
    fun reorderingHoldsAfterReopening() {
        val screen = openFromHome()
        screen.findViewById<View>(R.id.tv_action).performClick()
        idle()
        val list = screen.findViewById<RecyclerView>(R.id.rv_category)
        val adapter = list.adapter as ENoteCategoryActivity.CategoryAdapter
        // drag 随记 down past 工作
        adapter.draggableModule.onItemDragMoving(list.findViewHolderForAdapterPosition(0)!!, list.findViewHolderForAdapterPosition(1)!!)
        idle()
        assertEquals(listOf("工作", "随记", "待办"), names(screen))
        backToHome(screen)
        // Built with no intent, this second screen still lists 工作 first, so the order was kept
        // beyond the first screen.
        val again = Robolectric.buildActivity(ENoteCategoryActivity::class.java).setup().get()
        idle()
        assertEquals(listOf("工作", "随记", "待办"), names(again))
        assertEquals(listOf("全部", "工作", "随记", "待办"), tabs())
    }
}
