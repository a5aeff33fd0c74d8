package com.velravik.video.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first. Activities add themselves when created and remove
 * themselves when destroyed.
 */
public class ActivityStack {

    private static final List<Activity> sActivities = new ArrayList<Activity>();

    public static synchronized void add(Activity activity) {
        sActivities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        sActivities.remove(activity);
    }

    /** Finishes every open activity. */
    public static synchronized void clearAll() {
        List<Activity> activities = new ArrayList<Activity>(sActivities);
        sActivities.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Leaves the app: every screen is closed. */
    public static void AppExit(Context context) {
        clearAll();
    }
}
