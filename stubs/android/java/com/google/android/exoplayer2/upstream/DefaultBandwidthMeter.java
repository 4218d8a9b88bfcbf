package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer's DefaultBandwidthMeter. */
public final class DefaultBandwidthMeter {
    public DefaultBandwidthMeter() {
    }
}
