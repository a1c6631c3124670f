/*
 * Holds process-wide state: the application instance, the live activities and static flags shared
 * between screens. Callbacks registered in onCreate add and remove activities and count the
 * started ones, so inForeground is true while at least one activity is started.
 */
package com.vallator.dvr.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class DvrApp extends Application {
    private static DvrApp instance;
    private static final List<Activity> activities = new ArrayList<>();
    private static int started;
    public static String dvrIp;
    public static boolean keepHeartAlive, settingsActive, appInitialized, inForeground;
    public static Intent heartIntent;

    public static DvrApp getInstance() {
        return instance;
    }

    // 关闭所有打开的页面
    public static void finishAllActivities() {
        // finish only asks each activity to close; each one leaves the list later in
        // onActivityDestroyed, so the loop does not change the list it walks.
        for (Activity a : activities) a.finish();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appInitialized = true;
        // 记录打开的页面和前台状态
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            // Example: A starts (count 1, true), B starts (2), A stops (1, still true), B stops
            // (0, false).
            public void onActivityStarted(Activity a) { inForeground = ++started > 0; }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { inForeground = --started > 0; }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { activities.remove(a); }
        });
    }
}
