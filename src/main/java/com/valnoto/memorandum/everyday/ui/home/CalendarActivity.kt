/*
 * Shows a month calendar together with the notes saved for the selected day. The notes for that
 * day are listed newest first, and days that have notes are marked with a short title. Selecting a
 * day through the CalendarView listener stores the day in chooseYear, chooseMonth and chooseDay.
 * It then asks NoteViewModel for that day's notes and for the whole month's notes. The two
 * LiveData results are turned into the adapter list and the calendar marks in startObserve.
 * onResume repeats both queries for the stored day, and the add button opens ENewNoteActivity
 * preset to the stored day.
 */
package com.valnoto.memorandum.everyday.ui.home

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import app.notes.calendar.list.adapter.CalendarNoteAdapter
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.blankj.utilcode.util.SPUtils
import com.valnoto.memorandum.everyday.R
import com.valnoto.memorandum.everyday.ui.base.BaseVMActivity
import com.valnoto.memorandum.everyday.ui.input.ENewNoteActivity
import com.valnoto.memorandum.everyday.util.EDateUtil
import com.valnoto.memorandum.everyday.util.EStatusBarUtil
import com.valnoto.memorandum.everyday.vm.NoteViewModel
import kotlinx.android.synthetic.main.activity_calendar.*
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.getViewModel

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

class CalendarActivity:BaseVMActivity<NoteViewModel>(),CalendarView.OnCalendarSelectListener,CalendarView.OnYearChangeListener {

    /**
     * The stored selected day, which starts at today in initView. chooseMonth is used 1-based as
     * the view reports it, so each "y/M/d" string built from these fields reads as a normal
     * calendar date.
     */
    var chooseYear = 0
    var chooseMonth = 0
    var chooseDay = 0
    var noteAdapter: CalendarNoteAdapter? = null
    var  currentTime:String = ""
    var  currentDate:String = ""
    override fun setLayoutId(): Int = R.layout.activity_calendar

    override fun initData() {
        iv_back.setOnClickListener {
            finish()
        }
        iv_pre_month.setOnClickListener {
            calendarView.scrollToPre()
        }
        iv_next_month.setOnClickListener {
            calendarView.scrollToNext()
        }
        iv_calendar_add.setOnClickListener {
            val date = Date()
            // Joins the selected day with the present hour and minute, so a new note for another
            // day gets the current clock time. The parts are not zero-padded.
            val time = chooseYear.toString()+"/"+chooseMonth+"/"+chooseDay+" "+date.hours+":"+date.minutes
            startActivity<ENewNoteActivity>(Pair("calendarTime",EDateUtil.getStringToDate(time,"yyyy/MM/dd HH:mm")))
        }
        iv_calendar_today.setOnClickListener {
            calendarView.scrollToCurrent()
            // Viewing today makes the shortcut pointless; onCalendarSelect sets it again whenever
            // the selection changes.
            iv_calendar_today.visibility=View.INVISIBLE
        }
        // noteAdapter must already be created in initView, or this !! throws.
        noteAdapter!!.setOnItemClickListener { adapter, view, position ->
            startActivity<ENewNoteActivity>("EXTRA_NOTE" to adapter.getItem(position))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        EStatusBarUtil.setPaddingSmart(this,rl_title)
        var linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_calender.layoutManager = linearLayoutManager
        //设置适配器
        noteAdapter = CalendarNoteAdapter()
        rv_calender.adapter = noteAdapter
        calendarView.setOnCalendarSelectListener(this) // 事件点击，重要方法
        calendarView.setOnYearChangeListener(this)
        // With the "isNight" preference false, or absent, both the week bar and the day text get
        // light-theme colors. Night mode changes only the week bar, and the day text keeps the
        // view's own colors.
        if (!SPUtils.getInstance().getBoolean("isNight",false)) {
            calendarView.setWeeColor(
                resources.getColor(R.color.color_white),
                resources.getColor(R.color.color_1)
            )
            calendarView.setTextColor(
                resources.getColor(R.color.color_6),
                resources.getColor(R.color.color_24),
                resources.getColor(R.color.color_1),
                resources.getColor(R.color.color_2),
                resources.getColor(R.color.color_2)
            )
        } else {
            calendarView.setWeeColor(
                resources.getColor(R.color.color_22), resources.getColor(R.color.color_6)
            )
        }
        chooseYear = calendarView.curYear
        chooseMonth = calendarView.curMonth
        chooseDay = calendarView.curDay

        // currentTime and currentDate hold today's date and are never reassigned. Later selections are
        // compared against them.
        currentTime = "${chooseYear}年${chooseMonth}月${chooseDay}日"
        currentDate = "${chooseYear}-${chooseMonth}-${chooseDay}"
        tv_current_date.text = currentTime
        val rightNow = java.util.Calendar.getInstance()
        rightNow.time = Date()
        // Sunday gives 1, then 0, then 7, which is index 6, the last entry. Monday gives 2, then
        // 1, which is index 0. The title always shows today's weekday and is not changed when a
        // day is selected.
        var dayOfWeek = rightNow[java.util.Calendar.DAY_OF_WEEK]
        // DAY_OF_WEEK 从周日 = 1 开始，下面的列表从周一开始
        dayOfWeek -= 1
        if (dayOfWeek == 0) {
            dayOfWeek = 7
        }
        val weekDays = arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日")
        tv_title.text = weekDays[dayOfWeek-1]

    }
    /**
     * Builds a library Calendar for one day, carrying the text and an accent color that the view
     * draws as that day's mark.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, text: String): Calendar {
        val calendar = com.haibin.calendarview.Calendar()
        calendar.year = year
        calendar.month = month
        calendar.day = day
        calendar.scheme = text
        calendar.schemeColor = resources.getColor(com.bytedance.sdk.openadsdk.R.color.colorAccent)
        return calendar
    }
    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    /**
     * Runs whenever the view selects a day. It updates the header, the today and add buttons, and
     * both note queries.
     */
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        chooseYear = calendar.year
        chooseMonth = calendar.month
        chooseDay = calendar.day
        val selectedTime = "${chooseYear}年${chooseMonth}月${chooseDay}日"
        val selectedDate = "${chooseYear}-${chooseMonth}-${chooseDay}"
        tv_current_date.text = selectedTime;
        // The labels are built the same way as currentTime, so they are equal exactly when today
        // is selected, and then the today shortcut is hidden.
        if (selectedTime!=currentTime){
            iv_calendar_today.visibility=View.VISIBLE
        }else{
            iv_calendar_today.visibility=View.INVISIBLE
        }

        val time = chooseYear.toString()+"/"+chooseMonth+"/"+chooseDay
        EDateUtil.getStringToDate(time)?.let {
            mViewModel.queryCalender(it)
        }
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val dateStart = sdf.parse(currentDate)
        val dateEnd = sdf.parse(selectedDate)
        //所选日期早于今天时隐藏新增按钮
        if (dateStart.after(dateEnd)){
            iv_calendar_add.visibility=View.GONE
        }else{
            iv_calendar_add.visibility=View.VISIBLE
        }
        // MONTH 从 0 开始，这里得到下个月 1 号，作为本月查询的结束时间
        val calendarT = java.util.Calendar.getInstance()
        calendarT.clear()
        calendarT.set(java.util.Calendar.YEAR,chooseYear)
        // Example: chooseMonth 12 gives MONTH 12, which rolls over to January of the following
        // year. December's end is therefore the next year's first day.
        calendarT.set(java.util.Calendar.MONTH,chooseMonth)
        val format = SimpleDateFormat("yyyy/MM/dd")
        val endTime = format.format(calendarT.time)
        val monthStart = EDateUtil.getStringToDate("${chooseYear}/${chooseMonth}/1")
        val monthEnd = EDateUtil.getStringToDate(endTime)
        mViewModel.queryMonthNotes(monthStart,monthEnd)
    }

    override fun initVM(): NoteViewModel =getViewModel()

    override fun onYearChange(year: Int) {
    }

    override fun onResume() {
        super.onResume()
        // Repeats the two queries from onCalendarSelect for the stored day. The list and the marks
        // are reloaded each time the screen comes back to the foreground, such as after returning
        // from ENewNoteActivity.
        val time = chooseYear.toString()+"/"+chooseMonth+"/"+chooseDay
        EDateUtil.getStringToDate(time)?.let {
            mViewModel.queryCalender(it)
        }
        // MONTH 从 0 开始，这里得到下个月 1 号，作为本月查询的结束时间
        val calendarT = java.util.Calendar.getInstance()
        calendarT.clear()
        calendarT.set(java.util.Calendar.YEAR,chooseYear)
        calendarT.set(java.util.Calendar.MONTH,chooseMonth)
        val format = SimpleDateFormat("yyyy/MM/dd")
        val endTime = format.format(calendarT.time)
        val monthStart = EDateUtil.getStringToDate("${chooseYear}/${chooseMonth}/1")
        val monthEnd = EDateUtil.getStringToDate(endTime)
        mViewModel.queryMonthNotes(monthStart,monthEnd)
    }
    override fun startObserve() {
        mViewModel.calendarNotes.observe(this, Observer {
           // The adapter shows the day's notes with the latest createTime first.
           val sortedNotes=it.sortedByDescending {s->
                s.createTime
            }
            noteAdapter!!.setList(sortedNotes)
        })
        mViewModel.monthNotes.observe(this, Observer {

            /**设置日历**/
            val sdf: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd")
            // Sorting newest first means the first note met for each day is the latest one.
            // markedDays then skips the older notes, so a day with notes at 9:00 and 15:00 shows
            // the 15:00 title.
            val sortedList = it.sortedByDescending { h->
               h.createTime
            }
            val map = HashMap<String, Calendar>()
            val markedDays=ArrayList<String>()
          sortedList.forEach { note->
              val startTime = sdf.format(note.createTime)
              val strStart = startTime.split("/")
              var title = note.title
              // Keeps a mark short: a title such as "Shopping" becomes "Shop...". Titles of four
              // characters or fewer stay as they are.
              if (title.length>4){
                  title = "${title.substring(0,4)}..."
              }
              if (!markedDays.contains(startTime)){
                  // Builds the same Calendar twice, once to get its toString as the map key and
                  // once as the stored value.
                  map[getSchemeCalendar(strStart[0].toInt(), strStart[1].toInt(), strStart[2].toInt(),title).toString()]=
                    getSchemeCalendar(strStart[0].toInt(), strStart[1].toInt(), strStart[2].toInt(),title)
                    markedDays.add(startTime)
              }
          }

            // Hands the collected marks to the view, one per day that had at least one note in the
            // queried month.
            calendarView.setSchemeDate(map)
        })
    }
}
