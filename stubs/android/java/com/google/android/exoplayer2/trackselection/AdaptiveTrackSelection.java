/*
 * The Factory ignores the bandwidth meter and builds no track selections.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** Stand-in for ExoPlayer's AdaptiveTrackSelection. */
public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory {
        public Factory() {
        }

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
