/*
 * Adapts a YfCloudPlayer to VideoPlayer.PlayerInterface for the record screen. The constructor
 * creates the player with software decoding and PCM callbacks. Every later call forwards to the
 * player, and getters return 0 or false in place of values when player is null. Each listener
 * setter stores the listener and registers a lambda that translates the player's callback
 * signature into the VideoPlayer one.
 */
package com.belraren.mobile.ui.record;

import android.content.Context;
import android.view.Surface;

import com.dravilix.player.widget.YfCloudPlayer;

public class RecordYfCloudPlayerWrapper implements VideoPlayer.PlayerInterface {

    private YfCloudPlayer player;

    private VideoPlayer.OnPreparedListener onPreparedListener;

    private VideoPlayer.OnInfoListener onInfoListener;

    private VideoPlayer.OnCompletionListener onCompletionListener;

    private VideoPlayer.OnSeekListener onDecodedListener;

    private VideoPlayer.OnVideoSizeChangedListener onSizeChangedListener;

    public RecordYfCloudPlayerWrapper(Context context) {
        // Hardware decoding is turned off and the PCM callback is enabled before any data source
        // is set.
        player = YfCloudPlayer.Factory.createPlayer(context, 1);
        player.setHardwareDecoder(false);
        player.setPCMCallback();
    }

    @Override
    public void setOnPreparedListener(VideoPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
        if (player != null) {
            // The lambda reads the field when the callback fires, so the listener must be non-null
            // by the time preparation finishes.
            player.setOnPreparedListener(mp -> {
                onPreparedListener.onPrepared();
            });
        }
    }

    @Override
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }

        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }

        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }

        return 0;
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void prepareAsync() {
        if (player != null) {
            player.prepareAsync();
        }
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void reset() {
        if (player != null) {
            player.reset();
        }
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            player.seekTo(position);
        }
    }

    @Override
    public void setAudioTrackStreamType(int stream) {
        if (player != null) {
            player.setAudioTrackStreamType(stream);
        }
    }

    /**
     * Exceptions from the player are printed and swallowed, so a bad path raises no error for the
     * caller.
     */
    @Override
    public void setDataSource(String path) {
        try {
            if (player != null) {
                player.setDataSource(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFrameCallback() {
        if (player != null) {
            player.setFrameCallback();
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void setVideoRepeat(double v, double v1, int i) {
        if (player != null) {
            player.setVideoRepeat(v, v1, i);
        }
    }

    @Override
    public void setVideoSpeed(double factor, double start, double end) {
        if (player != null) {
            player.setVideoSpeed(factor, start, end);
        }
    }

    @Override
    public void setVolume(float volume) {
        // The single volume value is applied to both the left and right channels.
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void setOnInfoListener(VideoPlayer.OnInfoListener listener) {
        onInfoListener = listener;
        if (player != null) {
            // Only two codes pass through: player code 3 becomes 1 and 10002 becomes 0, both with
            // extra unchanged; all other codes are dropped.
            player.setOnInfoListener((mp, what, extra) -> {
                switch (what) {
                    case 3:
                        onInfoListener.onInfo(1, extra);
                        break;

                    case 10002:
                        onInfoListener.onInfo(0, extra);
                        break;
                }

                return false;
            });
        }
    }

    @Override
    public void setOnCompletionListener(VideoPlayer.OnCompletionListener listener) {
        // A null listener is accepted here, and completion is then ignored.
        onCompletionListener = listener;
        if (player != null) {
            player.setOnCompletionListener(mp -> {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion();
                }
            });
        }
    }

    @Override
    public void setOnSeekListener(VideoPlayer.OnSeekListener listener) {
        onDecodedListener = listener;
        if (player != null) {
            // Seek notifications come from the decoded-frame callback: each decoded frame reports
            // its pts to onSeek, and the frame data and size are ignored.
            player.setOnNativeVideoDecodedListener((mp, data, width, height, pts) -> {
                if (onDecodedListener != null) {
                    onDecodedListener.onSeek(pts);
                }
            });
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(VideoPlayer.OnVideoSizeChangedListener listener) {
        onSizeChangedListener = listener;
        if (player != null) {
            // Width, height and the sample aspect ratio numerator and denominator are passed
            // through unchanged.
            player.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
                if (onSizeChangedListener != null) {
                    onSizeChangedListener.onVideoSizeChanged(width, height, sarNum, sarDen);
                }
            });
        }
    }
}
