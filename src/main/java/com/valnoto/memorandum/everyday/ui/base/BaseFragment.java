/*
 * Gives fragments a fixed setup order: the layout comes from setLayoutResId, and once the view
 * exists initView then initData run. Both hooks run again on every new view.
 */
package com.valnoto.memorandum.everyday.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/** Inflates setLayoutResId(), then runs initView and initData once the view exists. */
public abstract class BaseFragment extends Fragment {

    public abstract int setLayoutResId();

    public abstract void initView();

    public abstract void initData();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(setLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the inflated view is already in place when the subclass looks up
        // its views.
        initView();
        initData();
    }
}
