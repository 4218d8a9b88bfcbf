package com.belraren.mobile.ui.record.media;

import android.media.MediaMetadataRetriever;

/** Facts about a media file. */
public final class MediaUtil {
    private MediaUtil() {
    }

    /** The rotation (degrees) the video asks to be shown at; 0 when unknown. */
    public static int getRotateDegree(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
