/*
 * Adds a ViewModel to BaseFragment's order: initVM, then the parent's initView and initData, then
 * startObserve.
 */
package com.valnoto.memorandum.everyday.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

/** BaseFragment with a ViewModel: initVM() before initView/initData, startObserve() after them. */
public abstract class BaseVMFragment<VM extends ViewModel> extends BaseFragment {
    protected VM mViewModel;

    public VM getMViewModel() {
        return mViewModel;
    }

    public abstract VM initVM();

    public abstract void startObserve();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Assigned before super so initView and initData can use mViewModel. This runs on every
        // view creation.
        mViewModel = initVM();
        super.onViewCreated(view, savedInstanceState);
        // Observers start only after views and data are set up.
        startObserve();
    }
}
