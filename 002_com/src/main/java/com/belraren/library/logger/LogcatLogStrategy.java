/*
 * Sends each line to logcat with its priority, using "NO_TAG" when the line has no tag.
 */
package com.belraren.library.logger;

import android.util.Log;

/**
 * Writes each line to logcat.
 */
public class LogcatLogStrategy implements LogStrategy {
    private static final String DEFAULT_TAG = "NO_TAG";

    @Override
    public void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? DEFAULT_TAG : tag, message);
    }
}
