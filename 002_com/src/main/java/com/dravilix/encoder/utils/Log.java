/*
 * Wraps each android.util.Log level behind one static switch: when the switch is off, every method
 * returns without logging. Each message passes through String.valueOf, so a null msg is logged as
 * the text null.
 */
package com.dravilix.encoder.utils;

/** The encoder SDK's log: android.util.Log under the SDK's switch (on unless turned off). */
public final class Log {
    private static boolean enabled = true;

    private Log() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void d(String tag, String msg) {
        if (enabled) android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (enabled) android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (enabled) android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (enabled) android.util.Log.v(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (enabled) android.util.Log.w(tag, String.valueOf(msg));
    }

    /** Periodic statistics (frame rates, speeds). */
    public static void verbose(String tag, String msg) {
        // Goes through v, so it obeys the same switch and logs at VERBOSE level.
        v(tag, msg);
    }
}
