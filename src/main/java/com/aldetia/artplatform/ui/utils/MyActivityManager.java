/*
 * Keeps one process-wide instance that points at an activity through a weak reference, so holding
 * the reference does not keep a destroyed activity in memory.
 */
package com.aldetia.artplatform.ui.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Holds the activity in the foreground, set by MyApplication's lifecycle callbacks. */
public class MyActivityManager {
    private static final MyActivityManager instance = new MyActivityManager();
    private WeakReference<Activity> current;

    public static MyActivityManager getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        // Null before the first set, after set(null), or once the activity has been
        // garbage-collected.
        return current == null ? null : current.get();
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
