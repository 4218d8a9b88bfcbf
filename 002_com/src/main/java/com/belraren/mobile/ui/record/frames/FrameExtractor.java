/*
 * Each start() launches its own thread with a fresh retriever. The thread works out evenly spaced
 * times, takes a frame at each, shrinks it, writes a JPEG and posts the result, so the handler
 * sees thumbnails in time order. stop() only raises a flag that is checked before each frame, so a
 * frame already in progress is still posted. Frames that cannot be read or written are skipped,
 * and no message marks the end.
 */
package com.belraren.mobile.ui.record.frames;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.belraren.mobile.ui.record.model.MentionUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes count evenly spaced frames of a video between startMs and endMs on a background thread,
 * scaled to fit width x height, and saves each as a JPEG in folder. Each saved frame is sent to
 * the handler (what 0) as a MentionUser carrying its time (userId, ms) and its file (nickname).
 */
public class FrameExtractor {
    private final int width;
    private final int height;
    private final Handler handler;
    private final String videoPath;
    private final String folder;
    private final long startMs;
    private final long endMs;
    private final int count;
    /**
     * This is volatile, so the worker thread sees a stop() made on another thread.
     */
    private volatile boolean stopped;

    public FrameExtractor(int width, int height, Handler handler, String videoPath, String folder,
                          long startMs, long endMs, int count) {
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.videoPath = videoPath;
        this.folder = folder;
        this.startMs = startMs;
        this.endMs = endMs;
        this.count = count;
    }

    public void start() {
        stopped = false;
        new Thread(this::extract, "FrameExtractor").start();
    }

    public void stop() {
        stopped = true;
    }

    private void extract() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            // Integer division: 0 to 9000 ms with count 10 gives step 1000, so times 0 to 9000; 0
            // to 1000 with count 4 gives step 333, so the last time is 999. A count of 1 takes a
            // single frame at startMs, and 0 or less takes none.
            long step = count > 1 ? (endMs - startMs) / (count - 1) : 0;
            for (int i = 0; i < count && !stopped; i++) {
                long timeMs = startMs + step * i;
                // The retriever expects microseconds, and OPTION_CLOSEST_SYNC returns the nearest
                // sync frame, which may lie slightly before or after the timeMs that the frame is
                // labelled with.
                Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame == null) {
                    continue;
                }
                Bitmap scaled = scale(frame);
                // The time and the index in the name keep frames from repeated runs in the same
                // folder apart.
                File file = new File(folder, "frame_" + System.currentTimeMillis() + "_" + i + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (IOException e) {
                    continue;
                }
                MentionUser thumb = new MentionUser();
                thumb.userId = timeMs;
                thumb.nickname = file.getAbsolutePath();
                handler.sendMessage(Message.obtain(handler, 0, thumb));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private Bitmap scale(Bitmap frame) {
        if (width <= 0 || height <= 0 || frame.getWidth() == 0 || frame.getHeight() == 0) {
            return frame;
        }
        // The smaller ratio fits both sides and keeps the frame's shape: 1920x1080 into 160x160
        // uses 160/1920 and gives 160x90.
        float ratio = Math.min(width / (float) frame.getWidth(), height / (float) frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.max(1, (int) (frame.getWidth() * ratio)),
                Math.max(1, (int) (frame.getHeight() * ratio)), true);
    }
}
