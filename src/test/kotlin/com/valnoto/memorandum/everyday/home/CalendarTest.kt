/*
 * Drives CalendarActivity through the test base. Notes are stored first, then the screen is set
 * up, its cells and day list are read back as text, and days are chosen by calling
 * onCalendarSelect directly. A new note goes through ENewNoteActivity, started from the calendar's
 * own intent.
 */
package com.valnoto.memorandum.everyday.home

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haibin.calendarview.CalendarView
import com.valnoto.memorandum.everyday.AppTest
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.home.CalendarActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

/** The calendar marks the days with notes, lists a chosen day's notes and adds notes on a day. */
@Config(qualifiers = "w360dp-h800dp") // a phone tall enough to show the day's list under the month
class CalendarTest : AppTest() {

    /** offset days from today, at the given hour. */
    private fun day(offset: Int, hour: Int = 10) = Calendar.getInstance().apply {
        // add rolls into the next or previous month, so day(-1) on the 1st is the last day of last
        // month; seconds and milliseconds stay those of now.
        add(Calendar.DAY_OF_MONTH, offset)
        set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0)
    }

    /**
     * The library's month is 1-based while java.util.Calendar's is 0-based: March is MONTH 2 and
     * cell month 3.
     */
    private fun Calendar.cell() = com.haibin.calendarview.Calendar().also {
        it.year = get(Calendar.YEAR); it.month = get(Calendar.MONTH) + 1; it.day = get(Calendar.DAY_OF_MONTH)
    }

    private fun listed(a: CalendarActivity) = a.findViewById<RecyclerView>(R.id.rv_calender).let { list ->
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    @Test
    fun marksDaysListsEachDaysNotesAndAddsOnAFutureDay() {
        // another day of this month
        val other = if (day(0)[Calendar.DAY_OF_MONTH] > 1) -1 else 1
        // other is yesterday, or tomorrow when today is the 1st, so both days stay in the shown
        // month: on the 15th it is the 14th, on the 1st the 2nd.
        note("早会", time = day(0, 9).timeInMillis)
        note("项目周会记录", time = day(0).timeInMillis)
        note("出差", time = day(other).timeInMillis)
        val controller = Robolectric.buildActivity(CalendarActivity::class.java).setup()
        val a = controller.get()
        idle()
        val cells = texts(a.findViewById<CalendarView>(R.id.calendarView))
        // A day cell reads its number, a newline and one title cut to four characters plus "..."
        // when longer: 项目周会记录 shows as 项目周会..., while 出差 fits.
        assertTrue(cells.contains("${day(0)[Calendar.DAY_OF_MONTH]}\n项目周会..."))
        assertTrue(cells.contains("${day(other)[Calendar.DAY_OF_MONTH]}\n出差"))
        // Today lists the 10:00 note before the 9:00 one.
        assertEquals(listOf("项目周会记录", "早会"), listed(a))
        screenshot(a, "calendar")

        a.onCalendarSelect(day(other).cell(), true)
        idle()
        assertEquals(listOf("出差"), listed(a))
        a.onCalendarSelect(day(-1).cell(), true)
        // Yesterday is past in any month, so the add button is gone for it.
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_calendar_add).visibility)

        val future = day(3)
        a.onCalendarSelect(future.cell(), true)
        idle()
        assertEquals(emptyList<String>(), listed(a))
        a.findViewById<View>(R.id.iv_calendar_add).performClick()
        val editor = Robolectric.buildActivity(ENewNoteActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
        idle()
        editor.findViewById<EditText>(R.id.tv_note_title).setText("旅行计划")
        editor.findViewById<View>(R.id.tv_save).performClick()
        idle()
        assertTrue(editor.isFinishing)
        // The list shows the new note only after this pause and resume, with the future day still
        // selected.
        controller.pause().resume()
        idle()
        assertEquals(listOf("旅行计划"), listed(a))

        val today = a.findViewById<View>(R.id.iv_calendar_today)
        assertEquals(View.VISIBLE, today.visibility)
        today.performClick()
        idle()
        assertEquals(View.INVISIBLE, today.visibility)
        assertEquals(listOf("项目周会记录", "早会"), listed(a))
    }
}
