// Stand-in for RxBinding 1's RxView (com.jakewharton.rxbinding.view): clicks(View) gives a small
// click stream (ViewClickObservable) with the method names the app's code calls (util/ERxUtils.java).
package com.jakewharton.rxbinding.view;

import android.view.View;

public final class RxView {
    private RxView() {
    }

    public static ViewClickObservable clicks(View view) {
        return new ViewClickObservable(view, 0);
    }
}
