// Stand-in for haibin CalendarView (com.haibin.calendarview, not served): a week bar and a 6x7 month
// grid. A tap selects a day; scrollToPre/Next/Current change month and select a day in it (the 1st,
// or today in the current month); each move reports onCalendarSelect. setSchemeDate marks days with
// a short text in the mark's colour.
package com.haibin.calendarview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final LinearLayout weekBar;
    private final TextView[] cells = new TextView[42];
    private final Calendar[] cellDays = new Calendar[42];
    private final Calendar today;
    private Calendar selected;
    private int shownYear;
    private int shownMonth;
    private Map<String, Calendar> schemes = new HashMap<>();
    private OnCalendarSelectListener selectListener;
    private OnYearChangeListener yearChangeListener;
    private int curDayTextColor = 0xFF48C9E6;
    private int curMonthTextColor = 0xFF8A8A8A;
    private int otherMonthTextColor = 0x668A8A8A;
    private int selectedBackground = 0x3348C9E6;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * This stub reads none of the calendar's own XML attributes and hands attrs only to
     * LinearLayout, unlike haibin CalendarView, which takes its colours, views and range from
     * them.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        weekBar = new LinearLayout(context);
        for (String w : WEEK) {
            TextView t = cell(context);
            t.setText(w);
            weekBar.addView(t, new LayoutParams(0, dp(32), 1f));
        }
        addView(weekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        for (int r = 0; r < 6; r++) {
            LinearLayout row = new LinearLayout(context);
            for (int c = 0; c < 7; c++) {
                final int i = r * 7 + c;
                cells[i] = cell(context);
                cells[i].setOnClickListener(v -> select(cellDays[i], true));
                row.addView(cells[i], new LayoutParams(0, dp(48), 1f));
            }
            addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        today = day(java.util.Calendar.getInstance());
        selected = today;
        shownYear = today.getYear();
        shownMonth = today.getMonth();
        refresh();
    }

    public int getCurYear() { return today.getYear(); }
    public int getCurMonth() { return today.getMonth(); }
    public int getCurDay() { return today.getDay(); }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) { selectListener = listener; }
    public void setOnYearChangeListener(OnYearChangeListener listener) { yearChangeListener = listener; }

    public void scrollToPre() { showMonth(shownYear, shownMonth - 1); }
    public void scrollToNext() { showMonth(shownYear, shownMonth + 1); }
    public void scrollToCurrent() { select(today, false); }

    /** Marks: each value's scheme text is shown on its day; keys are the days' toString(). */
    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        schemes = schemeDates == null ? new HashMap<>() : new HashMap<>(schemeDates);
        refresh();
    }

    /** The last two (lunar line colours) are taken but unused: this stand-in shows no lunar line. */
    public void setTextColor(int curDayTextColor, int curMonthTextColor, int otherMonthTextColor,
                             int curMonthLunarTextColor, int otherMonthLunarTextColor) {
        this.curDayTextColor = curDayTextColor;
        this.curMonthTextColor = curMonthTextColor;
        this.otherMonthTextColor = otherMonthTextColor;
        refresh();
    }

    /** Week bar colours: background and text. */
    public void setWeeColor(int weekBackground, int weekTextColor) {
        weekBar.setBackgroundColor(weekBackground);
        for (int i = 0; i < weekBar.getChildCount(); i++) {
            ((TextView) weekBar.getChildAt(i)).setTextColor(weekTextColor);
        }
    }

    /** Shows the given month (month may run over, e.g. 0 or 13) and selects a day in it. */
    private void showMonth(int year, int month) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        Calendar first = day(c);
        boolean current = first.getYear() == today.getYear() && first.getMonth() == today.getMonth();
        select(current ? today : first, false);
    }

    private void select(Calendar day, boolean isClick) {
        int oldYear = shownYear;
        selected = day;
        shownYear = day.getYear();
        shownMonth = day.getMonth();
        refresh();
        if (shownYear != oldYear && yearChangeListener != null) yearChangeListener.onYearChange(shownYear);
        if (selectListener != null) selectListener.onCalendarSelect(day, isClick);
    }

    private void refresh() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(shownYear, shownMonth - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY));
        for (int i = 0; i < cells.length; i++, c.add(java.util.Calendar.DAY_OF_MONTH, 1)) {
            Calendar d = day(c);
            cellDays[i] = d;
            SpannableStringBuilder text = new SpannableStringBuilder(String.valueOf(d.getDay()));
            Calendar mark = schemes.get(d.toString());
            if (mark != null && mark.getScheme() != null) {
                int from = text.length() + 1;
                text.append('\n').append(mark.getScheme());
                text.setSpan(new ForegroundColorSpan(mark.getSchemeColor()), from, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new RelativeSizeSpan(0.7f), from, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            cells[i].setText(text);
            cells[i].setTextColor(d.toString().equals(today.toString()) ? curDayTextColor
                    : d.getMonth() == shownMonth ? curMonthTextColor : otherMonthTextColor);
            cells[i].setBackgroundColor(d.toString().equals(selected.toString()) ? selectedBackground : 0);
        }
    }

    private static Calendar day(java.util.Calendar c) {
        Calendar d = new Calendar();
        d.setYear(c.get(java.util.Calendar.YEAR));
        d.setMonth(c.get(java.util.Calendar.MONTH) + 1);
        d.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
        return d;
    }

    private TextView cell(Context context) {
        TextView t = new TextView(context);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        t.setMaxLines(2);
        return t;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    /**
     * Nothing in this stub ever calls onCalendarOutOfRange, because it keeps no date range, unlike
     * haibin CalendarView, which reports a day outside its min and max range through it.
     */
    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnYearChangeListener {
        void onYearChange(int year);
    }
}
