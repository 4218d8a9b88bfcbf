package com.belraren.mobile.ui.record.cover;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves the frame of a video at a time (ms) as the cover JPEG in a folder; the cover's path, or "" when no frame could be taken. */
public final class CoverExtractor {
    private CoverExtractor() {
    }

    public static String extract(long timeMs, String videoPath, String dir) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            Bitmap frame = retriever.getFrameAtTime(Math.max(timeMs, 0) * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (frame == null) {
                return "";
            }
            File cover = new File(dir, "cover_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(cover)) {
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return cover.getAbsolutePath();
        } catch (RuntimeException | IOException e) {
            return "";
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
