package com.belraren.mobile.util;

import android.os.SystemClock;

/**
 * Drops rapid repeat taps: a tap within {@link #INTERVAL_MS} of the last accepted one is a fast click.
 */
public final class ClickFilter {
    static final long INTERVAL_MS = 500;
    private static long lastClickTime;

    private ClickFilter() {
    }

    /** True when this tap follows the last accepted one too closely and should be ignored. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
