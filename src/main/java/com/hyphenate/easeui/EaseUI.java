package com.hyphenate.easeui;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the stack of open call screens: each screen pushes itself when it opens and pops itself
 * when it is destroyed.
 */
public class EaseUI {

    private static final EaseUI instance = new EaseUI();

    private final List<Activity> activityList = new ArrayList<Activity>();

    private EaseUI() {}

    public static EaseUI getInstance() {
        return instance;
    }

    public synchronized void pushActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            // The newest screen sits at index 0. Pushing a screen already in the list keeps its
            // old position.
            activityList.add(0, activity);
        }
    }

    public synchronized void popActivity(Activity activity) {
        // Popping a screen that is not in the list does nothing.
        activityList.remove(activity);
    }

}
