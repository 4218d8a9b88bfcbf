package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/** Stand-in for ExoPlayer's EventLogger. */
public class EventLogger implements AnalyticsListener {
    /**
     * Logs nothing, unlike ExoPlayer's logger.
     */
    public EventLogger(DefaultTrackSelector trackSelector) {
    }
}
