/*
 * Drives ENewNoteActivity, both as the home screen starts it and through the top-level editor()
 * helper. Notes are saved and reopened to check what was stored. The shared helpers open the
 * editor with an optional note in EXTRA_NOTE, write single-colour PNG files, tap RecyclerView
 * items after forcing a layout, tap tools in rv_func, list the editor's blocks, and save then
 * reopen; MediaTest uses them too. saveAndReopen requires queryAll to return exactly one note. The
 * tests cover title defaults, the unsaved-changes dialog, the category popup and lock, and
 * calendar reminders written through a provider registered for com.android.calendar.
 */
package com.valnoto.memorandum.everyday.input

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.core.data.data.repository.Sink
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ebean.CategoryType
import com.valnoto.memorandum.everyday.ebean.NoteCategoryBean
import com.valnoto.memorandum.everyday.ebean.NoteDetailsBean
import com.google.android.material.tabs.TabLayout
import com.valnoto.memorandum.everyday.home.note
import com.valnoto.memorandum.everyday.home.titles
import com.valnoto.memorandum.everyday.ui.MainActivity
import com.valnoto.memorandum.everyday.ui.home.ENoteListFragment
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.view.ERichTextEditor
import notebook.app.edit.edit.EditData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.atomic.AtomicLong

/** Opens the editor: a new note (no extras) or the given one, as the lists start it. */
fun AppTest.editor(note: NoteDetailsBean? = null): ENewNoteActivity {
    // With no note the intent has no extras and opens a new note; otherwise the note travels as
    // EXTRA_NOTE.
    val intent = Intent(app, ENewNoteActivity::class.java).apply { note?.let { putExtra(ENewNoteActivity.EXTRA_NOTE, it) } }
    return Robolectric.buildActivity(ENewNoteActivity::class.java, intent).setup().get().also { idle() }
}

/** A small picture of one colour, as the camera or the gallery would leave it. */
fun png(file: File, color: Int) = file.apply {
    // mkdirs lets paths in subfolders such as dcim/ be written. The picture is 40x30 and is filled
    // by eraseColor.
    parentFile!!.mkdirs()
    outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** Taps an item of a list once it is laid out. */
fun RecyclerView.tap(position: Int) {
    // A RecyclerView in a test may not be laid out yet, so it is measured at exactly 1080x2000 and
    // laid out first. Without this, findViewHolderForAdapterPosition can return null and the `!!`
    // throws.
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 2000)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
}

/**
 * The position picks a tool in rv_func. These tests use 0 for the tag dialog, 1 for the colour and
 * size panel, 2 for the camera, 3 for the album, 4 for the record panel, 5 for the signature and 6
 * for the wallpaper panel.
 */
fun ENewNoteActivity.func(position: Int) = findViewById<RecyclerView>(R.id.rv_func).tap(position)

/** The editor's blocks, top to bottom. */
fun ENewNoteActivity.blocks(): List<View> = (findViewById<ERichTextEditor>(R.id.editor).getChildAt(0) as ViewGroup).children.toList()

/** Taps 保存 and reopens the stored note (the only one). */
fun AppTest.saveAndReopen(activity: ENewNoteActivity): ENewNoteActivity {
    activity.findViewById<View>(R.id.tv_save).performClick()
    idle()
    // isFinishing shows the save closed the editor. single() throws unless queryAll returns
    // exactly one note.
    assertTrue(activity.isFinishing)
    return editor(Sink(app).queryAll().single())
}

/** Note editor: writing, saving and reopening a note, and the editor's header. */
class EditorTest : AppTest() {

    /**
     * tv_save also works as an edit toggle. A stored note opens with it reading 编辑, and one tap
     * turns it to 保存, so tests tap it once before editing a stored note.
     */
    private val ENewNoteActivity.save get() = findViewById<TextView>(R.id.tv_save)

    /**
     * Returns the panel fragment now in fl_func_container, which changes with each tool tapped.
     * The `!!` fails when no panel is open.
     */
    private fun ENewNoteActivity.panel(id: Int): View = supportFragmentManager.findFragmentById(R.id.fl_func_container)!!.requireView().findViewById(id)

    @Test
    fun noteFromHomeWithRedLineWallpaperAndTagShowsOnHomeAndReopens() {
        // The home screen is kept as a controller so it can be paused and resumed after the save.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        // Tab 2 is 工作, so the new note starts in that category, as tv_title then shows.
        home.get().findViewById<TabLayout>(R.id.tab_category).getTabAt(2)!!.select()
        idle()
        home.get().findViewById<View>(R.id.iv_new_note).performClick()
        // The intent the home screen started is replayed into a real editor, since Robolectric
        // does not start activities on its own.
        val a = Robolectric.buildActivity(ENewNoteActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        idle()
        assertEquals("保存", a.save.text)
        assertEquals("工作", a.findViewById<TextView>(R.id.tv_title).text)
        a.findViewById<EditText>(R.id.tv_note_title).setText("周末")
        (a.blocks()[0] as EditText).setText("第一行\n第二行")
        // Tool 1 opens the colour and size panel. The assertions after reopening expect only the
        // second line to take colour item 1 and the size set by progress 8.
        a.func(1)
        idle()
        (a.panel(R.id.rv_color) as RecyclerView).tap(1)
        (a.panel(R.id.sb_font_size) as SeekBar).progress = 8
        // Tool 0 opens the tag dialog, and tv_tag_sure stores the entered name as tagName.
        a.func(0)
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.et_tag_name).setText("旅行")
            findViewById<View>(R.id.tv_tag_sure).performClick()
        }
        // Tool 6 shows the wallpaper panel; item 3 is expected to store ic_note_wallpaper_4.png.
        a.func(6)
        idle()
        (a.panel(R.id.rv_skin) as RecyclerView).tap(3)
        idle()
        screenshot(a, "editor-new-note")
        a.save.performClick()
        idle()
        assertTrue(a.isFinishing)

        // The resume lets the home page pick up the note that was saved while it was paused.
        home.pause().resume()
        idle()
        val list = home.get().supportFragmentManager.fragments.filterIsInstance<ENoteListFragment>().first { it.isResumed }.requireView().findViewById<RecyclerView>(R.id.rv_note)
        assertEquals(listOf("周末"), titles(list))
        list.getChildAt(0).findViewById<View>(R.id.iv_edit).performClick()
        val b = Robolectric.buildActivity(ENewNoteActivity::class.java, shadowOf(home.get()).nextStartedActivity).setup().get()
        idle()
        assertEquals("编辑", b.save.text)
        assertEquals("周末", b.findViewById<EditText>(R.id.tv_note_title).text.toString())
        val lines = b.blocks().filterIsInstance<EditText>()
        assertEquals(listOf("第一行", "第二行"), lines.map { it.text.toString() })
        // The first line keeps the default colour 0xFF787878, and the second has the red picked
        // from item 1.
        assertEquals(listOf(0xFF787878.toInt(), Color.parseColor("#E93323")), lines.map { it.currentTextColor })
        // The EditData tag of each line stores the size in sp: 16 for the untouched line and 20
        // after progress 8.
        assertEquals(listOf(16f, 20f), lines.map { (it.tag as EditData).textSize })
        // The view's textSize is in pixels, so 20 sp times scaledDensity.
        assertEquals(20 * b.resources.displayMetrics.scaledDensity, lines[1].textSize, 0.01f)
        assertEquals("file:///android_asset/ic_note_wallpaper_4.png", b.noteBean.wallpaper)
        assertEquals("旅行", b.noteBean.tagName)
        screenshot(b, "editor-reopened")
        // On a stored note, the first tap of tv_save only switches to editing and relabels the
        // button 保存.
        b.save.performClick()
        assertEquals("保存", b.save.text)
    }

    @Test
    fun untitledNoteTakesItsFirstLineElse无标题笔记AndAnEmptyOneIsNotSaved() {
        // A note with nothing written is dropped: the editor closes and storage stays empty.
        editor().run { save.performClick(); assertTrue(isFinishing) }
        assertTrue(Sink(app).queryAll().isEmpty())
        // With no title given, the first line of text, 买菜, becomes the stored title.
        editor().run { (blocks()[0] as EditText).setText("买菜\n鸡蛋"); save.performClick(); idle() }
        assertEquals("买菜", Sink(app).queryAll().single().title)

        // Read permission is granted first, so the album tool goes on to start the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val a = editor()
        a.func(3)
        idle()
        val picked = arrayListOf(png(File(app.filesDir, "p.png"), Color.RED).path)
        // The picker's reply is delivered by hand, with the picked path under "picList".
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, ENewNoteActivity.REQ_PICTURE, Intent().putExtra("picList", picked))
        idle()
        a.save.performClick()
        idle()
        // A note holding only a picture is stored with the title 无标题笔记, yet reopening it shows an
        // empty title field.
        val untitled = Sink(app).queryAll().single { it.title != "买菜" }
        assertEquals("无标题笔记", untitled.title)
        assertEquals("", editor(untitled).findViewById<EditText>(R.id.tv_note_title).text.toString())
    }

    @Test
    fun backAfterAnEditAsksToSave() {
        val seeded = note("原标题", text = "原文")
        // Opens the stored note, switches to editing, changes the first block and presses back,
        // which leaves the dialog open.
        fun editThenBack(): ENewNoteActivity = editor(seeded).apply {
            save.performClick()
            (blocks()[0] as EditText).setText("改过的")
            onBackPressed()
            idle()
        }
        editThenBack().run {
            // btn_cancel closes without saving, so the stored text stays 原文.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_cancel).performClick()
            assertTrue(isFinishing)
        }
        assertEquals("原文", Sink(app).queryAll().single().content.single().editTextStr)
        editThenBack().run {
            // btn_confirm saves before closing.
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
            idle()
            assertTrue(isFinishing)
        }
        assertEquals("改过的", Sink(app).queryAll().single().content.single().editTextStr)
        // unchanged: back closes at once
        ShadowDialog.reset()
        // Without the edit toggle or any change, back closes at once.
        editor(seeded).run { onBackPressed(); assertTrue(isFinishing) }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun categoryPopupMovesTheNoteAndLockToggles() {
        val a = editor(note("会议纪要"))
        // The note is already stored by note(), so save is tapped first to enter edit mode.
        a.save.performClick()
        a.findViewById<View>(R.id.ll_title).performClick()
        // The popup's first child holds one TextView per category.
        val items = (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(0) as ViewGroup
        assertEquals(listOf("随记", "工作", "待办"), items.children.map { (it as TextView).text.toString() }.toList())
        // Item 1 is 工作. The move shows a toast and retitles the header.
        items.getChildAt(1).performClick()
        assertEquals("已移动到工作", lastToast())
        assertEquals("工作", a.findViewById<TextView>(R.id.tv_title).text.toString())
        val b = saveAndReopen(a)
        // categoryId 2 is 工作, matching the tab HomeTest seeds with that id.
        assertEquals(2L, b.noteBean.categoryId)

        b.save.performClick()
        // iv_lock flips isLock on the note. After the save the note is only in queryLock, and
        // queryAll no longer returns it.
        b.findViewById<View>(R.id.iv_lock).performClick()
        assertTrue(b.noteBean.isLock)
        b.save.performClick()
        idle()
        assertEquals("会议纪要", Sink(app).queryLock().single().title)
        assertTrue(Sink(app).queryAll().isEmpty())

        // a second 待办, listed as 待办(1), is a to-do list all the same
        Sink(app).addCategory(NoteCategoryBean(CategoryType.CUSTOM, "待办", 1))
        val c = editor(note("购物"))
        c.save.performClick()
        c.findViewById<View>(R.id.ll_title).performClick()
        val more = (shadowOf(app).latestPopupWindow.contentView as ViewGroup).getChildAt(0) as ViewGroup
        more.children.single { (it as TextView).text == "待办(1)" }.performClick()
        // Choosing this category puts the editor in to-do mode: the first block's hint becomes
        // 请输入待办事项 and iv_lock is hidden.
        assertEquals("请输入待办事项", (c.blocks().first() as EditText).hint.toString())
        assertEquals(View.GONE, c.findViewById<View>(R.id.iv_lock).visibility)
    }

    /** The system calendar: every insert gets the next id. */
    class FakeCalendar : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        /**
         * Each insert returns the table URI with the next id from ids, starting at 1, so every
         * event id is positive.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, ids.incrementAndGet())
        /**
         * delete reports one row removed; query returns null for every URI.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 1
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri) = null
        /**
         * Kept in the companion, so the counter keeps counting across provider instances in the
         * same JVM.
         */
        companion object { val ids = AtomicLong() }
    }

    @Test
    fun reminderForTomorrowShowsOnReopeningAndPastIsRefused() {
        // Registered under com.android.calendar, the calendar provider's authority, so calendar
        // writes reach FakeCalendar.
        Robolectric.setupContentProvider(FakeCalendar::class.java, "com.android.calendar")
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val a = editor()
        a.findViewById<EditText>(R.id.tv_note_title).setText("体检")
        // pick opens the reminder panel, sets its wheels and taps btnCheckout.
        fun pick(c: Calendar) {
            a.findViewById<View>(R.id.iv_remind).performClick()
            idle()
            // Walks the panel's view tree level by level; generateSequence stops at a level with
            // no children. Within a level, flatten keeps child order.
            val wheels = a.findViewById<ViewGroup>(R.id.fl_func_container).let { root ->
                generateSequence(listOf<View>(root)) { l -> l.flatMap { (it as? ViewGroup)?.children?.toList() ?: emptyList() }.ifEmpty { null } }
                    .flatten().filterIsInstance<NumberPicker>().toList()
            }
            // The wheels are taken in the order year, month, day, hour, minute. Calendar.MONTH
            // counts from 0, hence the +1.
            listOf(c[Calendar.YEAR], c[Calendar.MONTH] + 1, c[Calendar.DAY_OF_MONTH], c[Calendar.HOUR_OF_DAY], c[Calendar.MINUTE])
                .forEachIndexed { i, v -> wheels[i].value = v }
            a.panel(R.id.btnCheckout).performClick()
            idle()
        }
        // A time one hour ago is refused with a toast, and remindTime stays null.
        pick(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) })
        assertEquals("提醒时间已过时", lastToast())
        assertNull(a.noteBean.remindTime)

        // Tomorrow at 09:00 is later than the current time whenever the test runs.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0) }
        pick(tomorrow)
        // The expected label is the yyyy/MM/dd date followed by the fixed 09:00.
        val shown = SimpleDateFormat("yyyy/MM/dd").format(tomorrow.time) + " 09:00"
        assertEquals(shown, a.findViewById<TextView>(R.id.tv_remind_time).text.toString())
        val b = saveAndReopen(a)
        // remindEventId comes from FakeCalendar's insert, so a positive id shows an event was
        // written.
        assertTrue(b.noteBean.remindEventId!! > 0)
        assertEquals(shown, b.findViewById<TextView>(R.id.tv_remind_time).text.toString())
    }
}
