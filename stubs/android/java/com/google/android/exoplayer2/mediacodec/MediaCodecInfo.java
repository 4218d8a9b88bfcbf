package com.google.android.exoplayer2.mediacodec;

/** Stand-in for ExoPlayer's MediaCodecInfo: a decoder by name and MIME type. */
public final class MediaCodecInfo {
    public final String name;
    public final String mimeType;

    private MediaCodecInfo(String name, String mimeType) {
        this.name = name;
        this.mimeType = mimeType;
    }

    public static MediaCodecInfo newInstance(String name, String mimeType) {
        return new MediaCodecInfo(name, mimeType);
    }
}
