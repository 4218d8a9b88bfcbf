package com.belraren.mobile.util;

import java.util.Locale;

/**
 * Text for durations in the record and music lists: minutes and seconds, "mm:ss".
 */
public class ResourceUtils {

    /** seconds as "mm:ss", e.g. 75 gives "01:15". */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** A length in milliseconds (as MediaStore gives it) as "mm:ss" of whole seconds. */
    public static String formatSeconds(int milliseconds) {
        return formatDuration(milliseconds / 1000);
    }

    /** seconds as "mm:ss"; a position in the music cut. */
    public static String formatTime(long seconds) {
        return formatDuration(seconds);
    }
}
