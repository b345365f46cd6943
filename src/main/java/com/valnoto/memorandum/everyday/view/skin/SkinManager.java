/*
 * Activities join a list held through weak references, so the list does not keep a closed screen
 * in memory. register paints the screen with the stored mode right away. changeSkin repaints every
 * live entry and drops those that were collected or are finishing. changeSkin does not write
 * isNight, so a screen registered later takes the stored mode rather than the last skin passed
 * here.
 */
package com.valnoto.memorandum.everyday.view.skin;

import android.app.Activity;
import android.graphics.Color;

import com.blankj.utilcode.util.SPUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Day ("white") / night ("black") skin of the registered screens: the window background takes the
 * skin's colour. A screen registered later takes the stored "isNight" mode.
 */
public final class SkinManager {
    public static final String SKIN_NIGHT = "black";
    public static final String SKIN_DAY = "white";
    private static final int NIGHT_BG = Color.parseColor("#1E1E1E");
    private static final int DAY_BG = Color.WHITE;
    private static final SkinManager INSTANCE = new SkinManager();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        // Compares by identity, so registering the same screen twice adds it once but still
        // reapplies the colour.
        if (find(activity) == null) {
            activities.add(new WeakReference<>(activity));
        }
        apply(activity, SPUtils.getInstance().getBoolean("isNight", false));
    }

    public void unregister(Activity activity) {
        WeakReference<Activity> ref = find(activity);
        if (ref != null) {
            activities.remove(ref);
        }
    }

    public void changeSkin(String skin) {
        // Any string other than "black", including null, means day.
        boolean night = SKIN_NIGHT.equals(skin);
        // An explicit iterator lets stale entries be removed while looping.
        for (Iterator<WeakReference<Activity>> it = activities.iterator(); it.hasNext(); ) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing()) {
                it.remove();
            } else {
                apply(activity, night);
            }
        }
    }

    private WeakReference<Activity> find(Activity activity) {
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                return ref;
            }
        }
        return null;
    }

    private static void apply(Activity activity, boolean night) {
        activity.getWindow().getDecorView().setBackgroundColor(night ? NIGHT_BG : DAY_BG);
    }
}
