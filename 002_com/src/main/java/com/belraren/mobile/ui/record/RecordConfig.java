/*
 * Holds fixed recording settings (bitrate, output and preview sizes, frame rate, duration limits)
 * and the configurable maximum recording length. loadConfig reads the server-provided duration in
 * seconds into the mutable maximum. durationForMode maps a recording mode to its length in
 * milliseconds.
 */
package com.belraren.mobile.ui.record;

import app.util.ConfigManager;

public class RecordConfig {
    public final static int BITRATE = 3*1000*1000;

    public final static int VIDEO_WIDTH = 720;
    public final static int VIDEO_HEIGHT = 1280;
    public final static int MAX_VIDEO_HEIGHT = 1280;
    public final static int PREVIEW_WIDTH = 720;
    private final static int DEFAULT_FPS = 30;
    public final static int FRAME_RATE = 30;

    public final static int MIN_DURATION = 3 * 1000;
    public final static int MID_DURATION = 15 * 1000;
    public final static int MAX_DURATION = 30 * 1000;
    /**
     * Starts at MAX_DURATION and is only replaced by loadConfig.
     */
    public static int maxDurationMs = MAX_DURATION;

    public static void loadConfig() {
        maxDurationMs = getDefaultDuration();
        // The long copy has to be updated together with the int, because its initialiser ran only
        // once, when the class loaded.
        maxDurationLong = maxDurationMs;
    }
    private static int getDefaultDuration() {
        final int config = ConfigManager.getInstance().getRecordDuration();
        // Any value of 0 or less falls back to 30; for example, a config of 0 gives 30 * 1000 =
        // 30000, and a config of 60 gives 60000.
        final int defaultDuration = config > 0 ? config : DEFAULT_FPS;
        return defaultDuration * 1000;
    }

    /**
     * Mode 2 gives 30000, mode 4 gives 15000, and mode 0 or any other mode gives the configured
     * default.
     */
    static int durationForMode(int mode) {
        int duration = 0;
        switch (mode) {
            case 0:
                duration = getDefaultDuration();
                break;
            case 2:
                duration = MAX_DURATION;
                break;
            case 4:
                duration = MID_DURATION;
                break;
            default:
                duration = getDefaultDuration();
                break;
        }
        return duration;
    }
    /**
     * Static initialisers run in textual order, and maxDurationMs is already 30000 here, so this
     * field also starts at 30000.
     */
    public static long maxDurationLong = maxDurationMs;
}
