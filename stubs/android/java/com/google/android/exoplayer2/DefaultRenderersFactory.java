/*
 * Ignores all three arguments, unlike ExoPlayer, where they shape the renderers it builds.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

/** Stand-in for ExoPlayer's DefaultRenderersFactory. */
public class DefaultRenderersFactory {
    public static final int EXTENSION_RENDERER_MODE_OFF = 0;
    public static final int EXTENSION_RENDERER_MODE_ON = 1;
    public static final int EXTENSION_RENDERER_MODE_PREFER = 2;

    private MediaCodecSelector mediaCodecSelector = MediaCodecSelector.DEFAULT;

    public DefaultRenderersFactory(Context context) {
    }

    public DefaultRenderersFactory(Context context, Object drmSessionManager, int extensionRendererMode) {
    }

    public DefaultRenderersFactory setMediaCodecSelector(MediaCodecSelector selector) {
        this.mediaCodecSelector = selector;
        return this;
    }
}
