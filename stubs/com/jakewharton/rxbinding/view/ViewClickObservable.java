// Stand-in for the click stream RxBinding 1's RxView.clicks returns, with the method names the app's
// code calls (util/ERxUtils.java): 鷙龘 = throttle-first, 龘鱅籲糴貜鱅 = subscribe.
package com.jakewharton.rxbinding.view;

import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.TimeUnit;

import u8836u7229u7ac8u7cf4u9b1au7c72u9b1a.u9dd9u9f98.u9b1au9b1au9dd9u8c9cu7c72;

public final class ViewClickObservable {
    private final View view;
    private final long windowMillis;

    ViewClickObservable(View view, long windowMillis) {
        this.view = view;
        this.windowMillis = windowMillis;
    }

    /** Throttle-first: a click passes, later clicks within the window are dropped. */
    public ViewClickObservable 鷙龘(long windowDuration, TimeUnit unit) {
        return new ViewClickObservable(view, unit.toMillis(windowDuration));
    }

    /** Subscribe: sets the view's click listener; each passing click calls `action` with null. */
    public void 龘鱅籲糴貜鱅(final u9b1au9b1au9dd9u8c9cu7c72<? super Void> action) {
        view.setOnClickListener(new View.OnClickListener() {
            private long last = Long.MIN_VALUE;

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                if (last != Long.MIN_VALUE && now - last < windowMillis) return;
                last = now;
                action.call(null);
            }
        });
    }
}
