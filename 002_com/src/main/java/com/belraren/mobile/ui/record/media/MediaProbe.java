/*
 * The constructor reads the duration once and keeps it as milliseconds, so getDuration never
 * touches the file again.
 */
package com.belraren.mobile.ui.record.media;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;

/** The length of a media file (a song or a video), read once. */
public class MediaProbe {
    private long duration;

    public MediaProbe(String path) throws FileNotFoundException {
        // A null path or a missing file throws before any reading.
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing key ends as 0 through this null check; an unreadable file or non-numeric
            // text ends as 0 through the catch below.
            duration = value == null ? 0 : Long.parseLong(value);
        } catch (RuntimeException e) {
            duration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The length in ms (0 when unknown). */
    public long getDuration() {
        return duration;
    }
}
