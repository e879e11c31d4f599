/*
 * Keeps a static list of live activities so that code can ask whether an activity of a given class
 * is still open. All access is synchronized on the class.
 */
package com.aldetia.artplatform.ui.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Activities that are alive, registered by BaseActivity between onCreate and onDestroy. */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized boolean isActivityExist(Class<?> clazz) {
        for (Activity activity : activities) {
            // This is an exact class match, so a subclass instance does not count.
            if (activity.getClass().equals(clazz)) {
                return true;
            }
        }
        return false;
    }
}
