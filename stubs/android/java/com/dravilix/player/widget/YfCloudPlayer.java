// Stand-in for the YfCloud player SDK (native decoder, not available here): plays through
// android.media.MediaPlayer, with no per-frame, PCM or speed-section callbacks.
package com.dravilix.player.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/** Stand-in for the YfCloud player: a MediaPlayer with the SDK's listener shapes. */
public class YfCloudPlayer {

    public interface OnPreparedListener { void onPrepared(YfCloudPlayer mp); }

    public interface OnInfoListener { boolean onInfo(YfCloudPlayer mp, int what, int extra); }

    public interface OnCompletionListener { void onCompletion(YfCloudPlayer mp); }

    public interface OnNativeVideoDecodedListener {
        void onVideoDecoded(YfCloudPlayer mp, byte[] data, int width, int height, long pts);
    }

    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(YfCloudPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    public static class Factory {
        /**
         * The context and type are ignored, and every call returns a new player backed by its own
         * MediaPlayer.
         */
        public static YfCloudPlayer createPlayer(Context context, int type) {
            return new YfCloudPlayer();
        }
    }

    private final MediaPlayer player = new MediaPlayer();

    public void setHardwareDecoder(boolean hardware) { }

    public void setPCMCallback() { }

    public void setFrameCallback() { }

    public void setOnPreparedListener(OnPreparedListener l) {
        player.setOnPreparedListener(mp -> l.onPrepared(this));
    }

    public void setOnInfoListener(OnInfoListener l) {
        // The what and extra values passed on are MediaPlayer's own info codes, unchanged.
        player.setOnInfoListener((mp, what, extra) -> l.onInfo(this, what, extra));
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        player.setOnCompletionListener(mp -> l.onCompletion(this));
    }

    public void setOnNativeVideoDecodedListener(OnNativeVideoDecodedListener l) { }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        // MediaPlayer's size callback gives no sample aspect ratio, so the listener always
        // receives 1:1.
        player.setOnVideoSizeChangedListener((mp, w, h) -> l.onVideoSizeChanged(this, w, h, 1, 1));
    }

    public long getCurrentPosition() { return player.getCurrentPosition(); }

    public long getDuration() { return player.getDuration(); }

    public int getVideoWidth() { return player.getVideoWidth(); }

    public int getVideoHeight() { return player.getVideoHeight(); }

    public boolean isPlaying() { return player.isPlaying(); }

    public void pause() { player.pause(); }

    public void prepareAsync() { player.prepareAsync(); }

    public void release() { player.release(); }

    public void reset() { player.reset(); }

    /**
     * The position is cast to int because MediaPlayer.seekTo takes int milliseconds.
     */
    public void seekTo(long ms) { player.seekTo((int) ms); }

    public void setAudioTrackStreamType(int streamType) { player.setAudioStreamType(streamType); }

    public void setDataSource(String path) throws IOException { player.setDataSource(path); }

    /**
     * The speed is ignored, so playback stays at MediaPlayer's normal rate.
     */
    public void setSpeed(float speed) { }

    public void setSurface(Surface surface) { player.setSurface(surface); }

    public void setVideoRepeat(double start, double duration, int times) { }

    public void setVideoSpeed(double start, double duration, double speed) { }

    public void setVolume(float left, float right) { player.setVolume(left, right); }

    public void start() { player.start(); }
}
