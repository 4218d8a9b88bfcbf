/*
 * Tracks whether the app is in the foreground by counting started activities through the lifecycle
 * callbacks. A change of the count from 0 to 1 marks foreground and from 1 to 0 marks background;
 * each change updates the static inBackground flag and notifies the single optional listener. One
 * shared instance is registered on the application, either by install or lazily through
 * ensureInstalled.
 */
package com.belraren.mobile.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Track activity actions
 */

public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Starts false, so until an activity stops the app reads as being in the foreground.
     */
    private static boolean inBackground;
    private static ActivityTracker instance;
    public int startedCount = 0;
    private Activity currentActivity = null;

    public static ActivityTracker install(Application application) {
        if (instance == null) {
            instance = new ActivityTracker();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Calls LangApplication.getInstance(), so LangApplication.onCreate must already have set the
     * instance.
     */
    public static void ensureInstalled() {
        if (instance == null) {
            instance = new ActivityTracker();
            LangApplication.getInstance().registerActivityLifecycleCallbacks(instance);
        }
    }
    public static ActivityTracker getInstance() {
        ensureInstalled();
        return instance;
    }
    public static boolean isInBackground() {
        return inBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Holds the activity most recently created or started; nothing clears it when activities
        // stop or are destroyed.
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
        // The post-increment compares the old count, so only the first started activity triggers
        // the switch to foreground.
        if (startedCount++ == 0) {
            inBackground = false;
            if (listener != null)
                listener.onEnterForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The pre-decrement makes the switch fire when the last started activity stops.
        if (--startedCount == 0) {
            inBackground = true;
            if (listener != null)
                listener.onEnterBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    private ForegroundListener listener;
    /**
     * Replaces any earlier listener; only later transitions are reported, not the state at the
     * time of registration.
     */
    public void setListener(ForegroundListener listener) {
        this.listener = listener;
    }

    public interface ForegroundListener {
        void onEnterForeground();
        void onEnterBackground();
    }

    public Activity getCurrentActivity() { return currentActivity; }
}
