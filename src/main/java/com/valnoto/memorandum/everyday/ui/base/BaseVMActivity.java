package com.valnoto.memorandum.everyday.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

/**
 * BaseActivity with a ViewModel: initVM() runs before the layout and initView/initData, and
 * startObserve() after them.
 */
public abstract class BaseVMActivity<VM extends ViewModel> extends BaseActivity {
    protected VM mViewModel;

    public VM getMViewModel() {
        return mViewModel;
    }

    protected abstract VM initVM();

    public abstract void startObserve();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mViewModel = initVM();
        super.onCreate(savedInstanceState);
        startObserve();
    }
}
