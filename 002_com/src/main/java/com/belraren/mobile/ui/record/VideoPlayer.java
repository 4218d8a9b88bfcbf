/*
 * Presents one playback API over two backends and can serve as the input player that RecordKit
 * accepts. The constructor picks the backend once. Every public method forwards to it unchanged,
 * so behaviour such as the video size or which callbacks fire depends on the chosen backend. The
 * nested listener interfaces are the callback types both backends accept.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;
import android.view.Surface;

import com.belraren.shortvideosdk.presenter.impl.RecordKit;

public class VideoPlayer implements RecordKit.InputPlayerInterface {

    public static final int TYPE_LOCAL = 0;
    public static final int TYPE_CLOUD = 1;

    /**
     * Set once in the constructor and never replaced, so a VideoPlayer cannot switch backends.
     */
    private PlayerInterface player;

    public VideoPlayer(Context context, boolean needMerge) {

        // true selects the music-player adapter, whose video size is always 0 and which ignores
        // surface, repeat and video-speed calls; false selects the cloud player wrapper.
        if (needMerge) {
            player = new PlayerAdapter();
        }
        else {
            player = new RecordYfCloudPlayerWrapper(context);
        }
    }


    public void setVideoSpeed(double factor, double start, double end) {
        player.setVideoSpeed(factor, start, end);
    }


    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        player.pause();
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void release() {
        player.release();
    }

    public void reset() {
        player.reset();
    }

    public void setFrameCallback() {
        player.setFrameCallback();
    }

    public void start() {
        player.start();
    }

    public void setVideoRepeat(double v1, double v2, int repeat) {
        player.setVideoRepeat(v1, v2, repeat);
    }

    /**
     * The contract both backends implement; the forwarding methods of VideoPlayer mirror it.
     */
    public interface PlayerInterface {
        void setOnPreparedListener(OnPreparedListener listener);

        void setOnCompletionListener(OnCompletionListener listener);

        void setOnInfoListener(OnInfoListener listener);

        void setOnSeekListener(OnSeekListener listener);

        void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

        long getCurrentPosition();

        long getDuration();

        int getVideoHeight();

        int getVideoWidth();

        boolean isPlaying();

        void pause();

        void prepareAsync();

        void release();

        void reset();

        void setAudioTrackStreamType(int stream);

        void setFrameCallback();

        void setDataSource(String path);

        void setSpeed(float speed);

        void setVolume(float volume);

        /**
         * Takes a speed factor together with a start and an end, each given as a double.
         */
        void setVideoSpeed(double factor, double start, double end);

        void start();

        void setVideoRepeat(double v1, double v2, int repeat);

        void seekTo(long position);

        void setSurface(Surface surface);

    }

    public long getDuration() {
        return player.getDuration();
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        player.setOnPreparedListener(listener);
    }


    /**
     * The adapter backend always passes 0 as the type.
     */
    public interface OnInfoListener {
        void onInfo(int type, int info);
    }

    public void setOnInfoListener(OnInfoListener listener) {
        player.setOnInfoListener(listener);
    }

    public void setDataSource(String path) {
        player.setDataSource(path);
    }

    public void seekTo(long curPosMs) {
        player.seekTo(curPosMs);
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnSeekListener {
        void onSeek(long pos);
    }

    public interface OnVideoSizeChangedListener {
        /**
         * Carries width, height and two extra integers named num and den, supplied by the backend.
         */
        void onVideoSizeChanged(int width, int height, int num, int den);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        player.setOnCompletionListener(listener);
    }

    public void setOnSeekListener(OnSeekListener listener) {
        player.setOnSeekListener(listener);
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener);
    }

    public void setAudioTrackStreamType(int stream) {
        player.setAudioTrackStreamType(stream);
    }


}
