package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/** Stand-in for ExoPlayer's ExoPlayerFactory. */
public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultRenderersFactory renderersFactory,
                                                    DefaultTrackSelector trackSelector) {
        // Both the renderers factory and the track selector are ignored, unlike in ExoPlayer.
        return new SimpleExoPlayer(context);
    }
}
