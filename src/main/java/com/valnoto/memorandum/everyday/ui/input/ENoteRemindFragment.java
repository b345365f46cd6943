/*
 * Embeds a date-and-time picker in the fragment's own layout and reports the chosen moment to
 * whatever function was stored in onTimeSelectListener. onViewCreated builds the picker with this
 * view as its container and shows it at once. It also makes the layout's btnCheckout button call
 * returnData, which triggers the picker's select callback. That callback turns down times earlier
 * than now with a toast; otherwise it passes the Date to the listener if one is set.
 */
package com.valnoto.memorandum.everyday.ui.input;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.ToastUtils;
import com.valnoto.memorandum.everyday.R;
import com.valnoto.memorandum.everyday.ui.base.BaseFragment;

import java.util.Date;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ENoteRemindFragment extends BaseFragment {
    public static final Companion Companion = new Companion();
    /**
     * The listener is read only when a time is selected, so it can be set before or after the view
     * exists. Its Unit result is ignored.
     */
    public Function1<? super Date, Unit> onTimeSelectListener;

    @Override // com.valnoto.memorandum.everyday.ui.base.BaseFragment
    public int setLayoutResId() {
        return R.layout.fragment_note_remind;
    }

    /**
     * A static shortcut to Companion.newInstance, for callers that don't go through the Companion
     * instance.
     */
    public static ENoteRemindFragment newInstance() {
        return Companion.newInstance();
    }

    public static final class Companion {
        public Companion() {
        }

        public final ENoteRemindFragment newInstance() {
            // The bundle is empty; it is attached so that the fragment's arguments are not null.
            Bundle bundle = new Bundle();
            ENoteRemindFragment fragment = new ENoteRemindFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    @Override // com.valnoto.memorandum.everyday.ui.base.BaseFragment
    public void initView() {
    }

    @Override // com.valnoto.memorandum.everyday.ui.base.BaseFragment
    public void initData() {
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TimePickerBuilder builder = new TimePickerBuilder(requireContext(), new OnTimeSelectListener() {
            @Override // com.bigkoo.pickerview.listener.OnTimeSelectListener
            public final void onTimeSelect(Date date, View v) {
                // a reminder time in the past is rejected
                if (date.compareTo(new Date()) < 0) {
                    ToastUtils.showLong("提醒时间已过时");
                    return;
                }
                // A time equal to the current instant is not earlier, so it reaches the listener.
                // With no listener set, a valid choice is dropped without any feedback.
                Function1<Date, Unit> onTimeSelectListener = ENoteRemindFragment.this.getOnTimeSelectListener();
                if (onTimeSelectListener != null) {
                    onTimeSelectListener.invoke(date);
                }
            }
        });
        // the picker is embedded into this fragment's own view
        builder.setDecorView((ViewGroup) view);
        // In the pickerview library the flags stand for year, month, day, hour, minute and second,
        // so every field but seconds is shown.
        builder.setType(new boolean[]{true, true, true, true, true, false});
        final TimePickerView timePickerView = builder.build();
        // false shows the picker without animation, inside the decor view set above.
        timePickerView.show(view, false);
        TextView confirmButton = (TextView) view.findViewById(R.id.btnCheckout);
        // The confirm button is looked up in this fragment's layout. If it is missing, nothing
        // calls returnData and no time is ever reported.
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View v) {
                    timePickerView.returnData();
                }
            });
        }
    }

    public final Function1<Date, Unit> getOnTimeSelectListener() {
        // The cast narrows the stored wildcard type so that invoke can take a Date.
        return (Function1<Date, Unit>) this.onTimeSelectListener;
    }

    public final void setOnTimeSelectListener(Function1<? super Date, Unit> onTimeSelectListener) {
        this.onTimeSelectListener = onTimeSelectListener;
    }
}
