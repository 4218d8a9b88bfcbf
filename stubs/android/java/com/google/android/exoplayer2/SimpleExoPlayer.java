package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer's SimpleExoPlayer. It decodes nothing and renders nothing (the output is
 * a device): prepare() reads the file's size, frame rate and length and reports READY; the
 * position runs with the clock while playing (times the speed) and ENDED is reported at the end.
 */
public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private Format videoFormat;
    private long duration;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long basePosition;
    private long baseClock;
    private float volume = 1f;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    private Surface surface;
    private static final long LOAD_MS = 100;

    public SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(EventListener listener) { listeners.add(listener); }
    public void removeListener(EventListener listener) { listeners.remove(listener); }
    public void addVideoListener(VideoListener listener) { videoListeners.add(listener); }
    public void removeVideoListener(VideoListener listener) { videoListeners.remove(listener); }
    /**
     * Ignored, so no analytics events are sent, unlike ExoPlayer, which reports to every added
     * listener.
     */
    public void addAnalyticsListener(AnalyticsListener listener) { }

    public void prepare(MediaSource source) {
        this.mediaSource = source;
        int width = 0, height = 0;
        // The frame rate is fixed at 30 whatever the file holds, where ExoPlayer reports the
        // track's own rate.
        float fps = 30f;
        duration = 0;
        Uri uri = source.getUri();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri != null) {
                if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                    retriever.setDataSource(uri.getPath());
                } else {
                    retriever.setDataSource(context, uri);
                }
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
        } catch (RuntimeException ignored) {
            // an unreadable file plays as an empty one
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        videoFormat = new Format(width, height, fps);
        basePosition = 0;
        // READY comes after the time a phone's loader takes to read the file, as on a device, where the
        // screen has drawn its first frame by then
        handler.postDelayed(() -> {
            baseClock = SystemClock.elapsedRealtime();
            state = STATE_READY;
            notifyState();
            if (surface != null) reportVideoSize();
        }, LOAD_MS);
    }

    /** The decoder reports the video size once it has a surface to render to. */
    private void reportVideoSize() {
        Format format = videoFormat;
        handler.post(() -> {
            for (VideoListener l : videoListeners) l.onVideoSizeChanged(format.width, format.height, 0, 1f);
        });
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void notifyState() {
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }

    public Format getVideoFormat() { return videoFormat; }

    public boolean getPlayWhenReady() { return playWhenReady; }

    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) return;
        basePosition = getCurrentPosition();
        baseClock = SystemClock.elapsedRealtime();
        playWhenReady = play;
        if (state != STATE_IDLE) notifyState();
        if (play) scheduleEnd();
    }

    private void scheduleEnd() {
        if (duration <= 0) return;
        long remaining = (long) ((duration - getCurrentPosition()) / Math.max(parameters.speed, 0.01f));
        handler.postDelayed(() -> {
            if (playWhenReady && state == STATE_READY && getCurrentPosition() >= duration) {
                state = STATE_ENDED;
                notifyState();
            }
        }, Math.max(remaining, 0));
    }

    public long getCurrentPosition() {
        if (!playWhenReady || state != STATE_READY) return basePosition;
        // The position comes from the clock, not from decoded media: a base of 1000 ms with 2000
        // ms elapsed at speed 1.5 gives 4000, capped at the duration.
        long pos = basePosition + (long) ((SystemClock.elapsedRealtime() - baseClock) * parameters.speed);
        return duration > 0 ? Math.min(pos, duration) : pos;
    }

    public long getDuration() { return duration; }

    /**
     * Reports 100 once prepared because nothing is loaded, whereas ExoPlayer reports how much is
     * really buffered.
     */
    public int getBufferedPercentage() { return state == STATE_IDLE ? 0 : 100; }

    public int getPlaybackState() { return state; }

    public void seekTo(long positionMs) {
        basePosition = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        baseClock = SystemClock.elapsedRealtime();
        if (state == STATE_ENDED) {
            state = STATE_READY;
            notifyState();
        }
        if (playWhenReady) scheduleEnd();
    }

    public void setPlaybackParameters(PlaybackParameters params) {
        basePosition = getCurrentPosition();
        baseClock = SystemClock.elapsedRealtime();
        parameters = params == null ? PlaybackParameters.DEFAULT : params;
        for (EventListener l : listeners) l.onPlaybackParametersChanged(parameters);
    }

    public PlaybackParameters getPlaybackParameters() { return parameters; }

    /**
     * Only stored, because no audio is played, unlike ExoPlayer, where it sets the output gain.
     */
    public void setVolume(float volume) { this.volume = volume; }
    public float getVolume() { return volume; }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        if (surface != null && state == STATE_READY) reportVideoSize();
    }
    public void clearVideoSurface() { this.surface = null; }

    /**
     * Listeners are not told of the switch to IDLE, unlike ExoPlayer's stop, which reports the new
     * state.
     */
    public void stop() {
        playWhenReady = false;
        state = STATE_IDLE;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        videoListeners.clear();
        state = STATE_IDLE;
        playWhenReady = false;
        surface = null;
    }
}
