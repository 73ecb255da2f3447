/*
 * A process-wide singleton list of live activities: BaseActivity pushes each one in onCreate and
 * pops it in onDestroy, and finishAllActivity finishes every activity still listed.
 */
package com.telvolio.webapp.manage;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity
 */
public class ScreenManager {

    private static ScreenManager instance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Only creation is synchronized, so concurrent first calls get one instance; the list methods
     * are not synchronized.
     */
    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        // Removes one matching entry, so an activity pushed twice needs two pops.
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // A copy is iterated so the list can change during finishing without disturbing the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared at once instead of waiting for each onDestroy; later pops of these activities
        // find nothing to remove.
        activities.clear();
    }
}
