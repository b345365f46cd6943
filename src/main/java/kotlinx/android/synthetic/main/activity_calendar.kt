/*
 * Gives any Activity typed getters for the calendar screen's views. Each getter runs findViewById
 * on every read and keeps no reference, so it works only once a content view holding that id is
 * set; its declared type is the class the found view is taken as.
 */
package kotlinx.android.synthetic.main.activity_calendar

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.haibin.calendarview.CalendarView
import com.valnoto.memorandum.everyday.R

val Activity.iv_back: View get() = findViewById(R.id.iv_back)
val Activity.iv_pre_month: View get() = findViewById(R.id.iv_pre_month)
val Activity.iv_next_month: View get() = findViewById(R.id.iv_next_month)
val Activity.iv_calendar_add: View get() = findViewById(R.id.iv_calendar_add)
val Activity.iv_calendar_today: View get() = findViewById(R.id.iv_calendar_today)
val Activity.calendarView: CalendarView get() = findViewById(R.id.calendarView)
val Activity.rl_title: View get() = findViewById(R.id.rl_title)
val Activity.rv_calender: RecyclerView get() = findViewById(R.id.rv_calender)
val Activity.tv_current_date: TextView get() = findViewById(R.id.tv_current_date)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
