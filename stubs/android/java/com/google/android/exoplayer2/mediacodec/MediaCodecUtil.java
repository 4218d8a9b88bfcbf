/*
 * Only DecoderQueryException is kept; the library's decoder queries are absent.
 */
package com.google.android.exoplayer2.mediacodec;

/** Stand-in for ExoPlayer's MediaCodecUtil. */
public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }
}
