/*
 * Holds one visit timestamp in memory, read from CommonPrefs when the singleton is built, and
 * answers whether 24 hours have passed since it. AdFrequencyController drives it: updateTimestamp
 * moves the time to now in memory, and saveTimestamp writes it back under a fixed key.
 */
package com.belraren.mobile.ui.video;

import app.pref.CommonPrefs;

/**
 * 发现页访问记录器
 * 负责记录用户访问发现页的时间戳，并判断距记录时间是否已满一天
 */

public class DiscoveryVisitTracker {

    private static final long   ONE_DAY_MILLIS               = 24 * 60 * 60 * 1000L;
    private static final String KEY_ENTERED_TIMESTAMP = "DISCOVERY_PAGE_ENTERED_TIMESTAMP";

    private long enteredTimestamp;

    private static class InstanceHolder {
        private final static DiscoveryVisitTracker INSTANCE = new DiscoveryVisitTracker();
    }

    public static DiscoveryVisitTracker getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private void loadTimestamp(){
        long now = System.currentTimeMillis();
        // With nothing stored, the current time is used, so a first run counts as just visited and
        // must wait a full day.
        enteredTimestamp = CommonPrefs.getInstance().getLongWithDefault(KEY_ENTERED_TIMESTAMP, now);
    }

    boolean isOneDayPassed(){
        long now = System.currentTimeMillis();
        // The comparison is inclusive: a timestamp exactly 86,400,000 ms old already counts as a
        // day passed.
        return now - enteredTimestamp >= ONE_DAY_MILLIS;
    }

    void updateTimestamp(){
        enteredTimestamp = System.currentTimeMillis();
    }

    void saveTimestamp(){
        CommonPrefs.getInstance().putLong(KEY_ENTERED_TIMESTAMP, enteredTimestamp);
    }

    private DiscoveryVisitTracker(){
        loadTimestamp();
    }
}
