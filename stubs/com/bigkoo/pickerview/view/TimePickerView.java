// Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview, not served): a row of
// NumberPickers (year, month, day, hour, minute, second as the type flags choose) starting at the
// current time; returnData() hands the chosen time to the OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener listener;
    private final ViewGroup decorView;
    private final LinearLayout wheels;
    /** Start value of every field; hidden wheels keep it. */
    private final Calendar start = Calendar.getInstance();
    private final NumberPicker[] pickers = new NumberPicker[FIELDS.length];
    private View clickView;

    public TimePickerView(Context context, OnTimeSelectListener listener, ViewGroup decorView, boolean[] type) {
        this.listener = listener;
        this.decorView = decorView;
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i >= type.length || !type[i]) continue;
            NumberPicker picker = new NumberPicker(context);
            int min = FIELDS[i] == Calendar.YEAR ? 1900 : FIELDS[i] == Calendar.MONTH || FIELDS[i] == Calendar.DAY_OF_MONTH ? 1 : 0;
            int max = FIELDS[i] == Calendar.YEAR ? 2100 : FIELDS[i] == Calendar.MONTH ? 12
                    : FIELDS[i] == Calendar.DAY_OF_MONTH ? 31 : FIELDS[i] == Calendar.HOUR_OF_DAY ? 23 : 59;
            picker.setMinValue(min);
            picker.setMaxValue(max);
            picker.setValue(start.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            picker.setOnValueChangedListener((p, oldVal, newVal) -> fitDays());
            pickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        fitDays();
    }

    /** Adds the picker to the decor view (once); `v` is handed back to the listener. */
    public void show(View v, boolean withAnim) {
        clickView = v;
        if (wheels.getParent() == null) {
            decorView.addView(wheels, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Delivers the wheels' current time to the listener. */
    public void returnData() {
        listener.onTimeSelect(selected(), clickView);
    }

    private Date selected() {
        Calendar c = (Calendar) start.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null && i != 2) c.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
        }
        c.set(Calendar.DAY_OF_MONTH, pickers[2] != null ? pickers[2].getValue()
                : Math.min(start.get(Calendar.DAY_OF_MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c.getTime();
    }

    /** The day wheel ends at the last day of the chosen month. */
    private void fitDays() {
        if (pickers[2] == null) return;
        Calendar c = (Calendar) start.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        if (pickers[0] != null) c.set(Calendar.YEAR, pickers[0].getValue());
        if (pickers[1] != null) c.set(Calendar.MONTH, pickers[1].getValue() - 1);
        pickers[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
