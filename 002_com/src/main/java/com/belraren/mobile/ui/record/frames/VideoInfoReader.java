/*
 * The constructor reads length, width, height and rotation in one pass and keeps them as the text
 * the retriever returns, so the getters are plain field reads. Any of them is null if the file
 * lacks that key or could not be read.
 */
package com.belraren.mobile.ui.record.frames;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;

/** Reads a video file's metadata (length, size, rotation) once. */
public class VideoInfoReader {
    private String duration;
    private String width;
    private String height;
    private String rotation;

    public VideoInfoReader(String path) throws FileNotFoundException {
        // A null path or a missing file fails before the retriever is created.
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (RuntimeException e) {
            // unreadable metadata: the values stay null
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The length in ms, as text (null when unknown). */
    public String getDuration() { return duration; }
    public String getWidth() { return width; }
    public String getHeight() { return height; }
    /**
     * Rotation is kept on its own; the width and height getters do not swap for it.
     */
    public String getRotation() { return rotation; }
}
