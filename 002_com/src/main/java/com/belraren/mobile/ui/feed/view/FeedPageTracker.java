/*
 * Records feed exposure analytics. onShow logs a feed_show event and starts a timer; onHide logs
 * the elapsed whole seconds as feed_show_time and clears the timer, so calls are expected in show
 * and hide pairs.
 */
package com.belraren.mobile.ui.feed.view;

import android.os.Bundle;

import app.log.LogUtils;
import app.util.AppAnalytics;

public class FeedPageTracker {

    private static final String TAG = "FeedPageTracker";

    private static final int NO_TIME = -1;

    private final int feedType;
    private long showStartTime = NO_TIME;

    public FeedPageTracker(int feedType) {
        this.feedType = feedType;
    }

    private String getFromName() {
        // Only type 2 reports "category"; every other type, including -1, reports "follow".
        return feedType == 2
                ? "category" : "follow";
    }

    private long now() {
        return System.currentTimeMillis();
    }


    private void trackShow() {
        Bundle bundle = new Bundle();
        bundle.putString("from", getFromName());
        AppAnalytics.logEvent("feed_show", bundle);
    }

    /**
     * Does nothing when no show is pending, so a repeated onHide logs only once. For example,
     * 2,500 ms between onShow and onHide gives second=2, and any positive gap under one second
     * gives 0.
     */
    private void trackShowTime() {
        if (showStartTime == NO_TIME) {
            return;
        }
        long now = now();
        long diff = now - showStartTime;
        if (diff > 0) {
            int stayTime = (int) (diff / 1000L);
            LogUtils.logVerbose(TAG, "Feed page stay duration=%ds", new Object[]{stayTime});
            Bundle bundle = new Bundle();
            bundle.putString("from", getFromName());
            bundle.putInt("second", stayTime);
            AppAnalytics.logEvent("feed_show_time", bundle);
        }
    }

    public void onShow() {
        LogUtils.logVerbose(TAG, "Feed page start showing %d", new Object[]{feedType});
        trackShow();
        showStartTime = now();
    }

    public void onHide() {
        LogUtils.logVerbose(TAG, "Feed page stop showing %d", new Object[]{feedType});
        trackShowTime();
        showStartTime = NO_TIME;
    }
}
