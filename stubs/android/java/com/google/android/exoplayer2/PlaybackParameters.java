package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer's PlaybackParameters. */
public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1f, 1f);
    public final float speed;
    public final float pitch;
    public final boolean skipSilence;

    public PlaybackParameters(float speed, float pitch) {
        this(speed, pitch, false);
    }

    /**
     * Accepts zero or negative speed and pitch, which ExoPlayer rejects.
     */
    public PlaybackParameters(float speed, float pitch, boolean skipSilence) {
        this.speed = speed;
        this.pitch = pitch;
        this.skipSilence = skipSilence;
    }
}
