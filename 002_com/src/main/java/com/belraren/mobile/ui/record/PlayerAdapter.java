/*
 * Adapts an IjkMusicPlayer to the VideoPlayer.PlayerInterface so audio-only playback can be driven
 * through the same calls as a video player. Playback, position, seek, speed and volume calls are
 * forwarded to the music player. Every video-specific call is either empty or returns 0. The
 * prepared and info callbacks come from listeners installed on the music player: setDataSource is
 * what leads to onPrepared, and prepareAsync does nothing.
 */
package com.belraren.mobile.ui.record;

import android.view.Surface;

import com.belraren.mobile.ui.music.IjkMusicPlayer;

public class PlayerAdapter implements VideoPlayer.PlayerInterface {

    /**
     * Created with the adapter and never reassigned in this class, so the null checks below only
     * guard against a later change.
     */
    private IjkMusicPlayer musicPlayer = new IjkMusicPlayer();

    private VideoPlayer.OnPreparedListener preparedListener;
    private VideoPlayer.OnInfoListener infoListener;

    @Override
    public void setOnPreparedListener(VideoPlayer.OnPreparedListener listener) {
        // The lambda reads this field when it fires, so a later call swaps the target; each call
        // also installs a fresh data-source listener.
        this.preparedListener = listener;

        if (musicPlayer != null) {
            musicPlayer.setDataSourceListener((path) -> {
                preparedListener.onPrepared();
            });
        }
    }

    @Override
    public void setOnCompletionListener(VideoPlayer.OnCompletionListener listener) {

    }

    @Override
    public void setOnSeekListener(VideoPlayer.OnSeekListener listener) {

    }

    @Override
    public void setOnVideoSizeChangedListener(VideoPlayer.OnVideoSizeChangedListener listener) {

    }

    /**
     * Intentionally empty: preparation is signalled through the data-source listener installed in
     * setOnPreparedListener.
     */
    @Override
    public void prepareAsync() {

    }

    @Override
    public long getCurrentPosition() {
        if (musicPlayer != null)
            return musicPlayer.getCurrentPosition();

        return 0;
    }

    @Override
    public long getDuration() {
        if (musicPlayer != null) {
            return musicPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        // There is no video track, so both dimensions are reported as 0.
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (musicPlayer != null) {
            return musicPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    @Override
    public void release() {
        if (musicPlayer != null) {
            musicPlayer.release();
        }
    }

    @Override
    public void reset() {
        if (musicPlayer != null) {
            musicPlayer.reset();

        }
    }

    @Override
    public void seekTo(long position) {
        if (musicPlayer != null) {
            musicPlayer.seekTo(position);
        }
    }

    @Override
    public void setAudioTrackStreamType(int streamType) {

    }

    @Override
    public void setFrameCallback() {

    }

    @Override
    public void setDataSource(String path) {
        if (musicPlayer != null) {
            musicPlayer.setDataSource(path);
            // Pausing right after loading leaves the source ready but silent until start() calls
            // play().
            musicPlayer.pause();
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (musicPlayer != null) {
            musicPlayer.setSpeed(speed);
        }
    }

    @Override
    public void setVolume(float volume) {
        if (musicPlayer != null) {
            musicPlayer.setVolume(volume);
        }
    }

    @Override
    public void setVideoSpeed(double speed, double start, double end) {

    }

    @Override
    public void start() {
        if (musicPlayer != null) {
            musicPlayer.play();
        }
    }

    @Override
    public void setVideoRepeat(double start, double end, int count) {

    }


    @Override
    public void setOnInfoListener(VideoPlayer.OnInfoListener listener) {
        // Kept in a field so the lambda always reaches the most recently registered listener.
        this.infoListener = listener;

        if (musicPlayer != null) {
            musicPlayer.setInfoListener((mediaPlayer, type, info) -> {
                // only info code 10002 is forwarded
                if (type == 10002) {

                    // The forwarded type is always 0, whatever the music player reported; only the
                    // info value is passed through.
                    infoListener.onInfo(0, info);
                }
                // Returning false is the value handed back to the music player for every info
                // event, including the forwarded one.
                return false;
            });
        }
    }

    @Override
    public void setSurface(Surface surface) {

    }

}
