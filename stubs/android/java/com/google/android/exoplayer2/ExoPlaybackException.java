package com.google.android.exoplayer2;

import java.io.IOException;

/** Stand-in for ExoPlayer's ExoPlaybackException. */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;
    public final IOException sourceException;

    public ExoPlaybackException(int type, IOException sourceException) {
        super(sourceException);
        this.type = type;
        this.sourceException = sourceException;
    }

    /**
     * Returns the field for any type, while ExoPlayer throws unless the type is TYPE_SOURCE.
     */
    public IOException getSourceException() {
        return sourceException;
    }
}
