package com.google.android.exoplayer2.analytics;

/** Stand-in for ExoPlayer's AnalyticsListener (the player reports nothing to it). */
public interface AnalyticsListener {
}
