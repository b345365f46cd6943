// Stand-in for the com.dorvonix ad SDK's activity registry XIActivityUtil (not served): the
// activities added here plus every live activity utilcode tracks (com.blankj ActivityUtils).
package com.dorvonix.base.utils;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XIActivityUtil {
    public static final XIActivityUtil INSTANCE = new XIActivityUtil();

    private final List<WeakReference<Activity>> added = new ArrayList<>();

    private XIActivityUtil() {
    }

    public void addActivity(Activity activity) {
        added.add(new WeakReference<>(activity));
    }

    /** A live activity of that class, or null. */
    public Activity getActivity(Class<?> cls) {
        for (Activity a : all()) {
            if (a.getClass() == cls && !a.isFinishing()) return a;
        }
        return null;
    }

    /** Finishes every activity. */
    public void popAllActivity() {
        for (Activity a : all()) a.finish();
        added.clear();
    }

    private Set<Activity> all() {
        Set<Activity> all = new LinkedHashSet<>();
        for (WeakReference<Activity> r : added) {
            if (r.get() != null) all.add(r.get());
        }
        all.addAll(ActivityUtils.getActivityList());
        return all;
    }
}
