/*
 * Wraps an IjkMediaPlayer for looping music playback and registers itself as that player's
 * prepare, buffering, completion, info and error listener. setDataSource resets the player,
 * re-applies options and prepares the new source asynchronously, and onPrepared then starts it
 * unless pause was called in between. currentSource and pendingSource record which source is
 * playing and which is still preparing, so a repeated request does not reload the source. A
 * SeekTimer holds this player through a weak reference and on each tick seeks back to a start
 * position once playback passes an end position, which makes a sub-range of the track repeat.
 */
package com.belraren.mobile.ui.music;

import android.text.TextUtils;

import app.log.LogUtils;

import com.belraren.mobile.widgets.IntervalTimer;

import java.io.IOException;
import java.lang.ref.WeakReference;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkMusicPlayer implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener {
    private static final String TAG = "IjkMusicPlayer";

    /**
     * Source that was prepared and started. It is null while another source prepares, and it stays
     * null if that source finished preparing while paused.
     */
    private String currentSource;
    /**
     * Source passed to prepareAsync whose onPrepared has not arrived yet. A second request for it
     * is ignored.
     */
    private String pendingSource;

    private IjkMediaPlayer player;
    /**
     * Created once per player and never replaced. scheduleSeek starts it directly, while play and
     * pause start and stop it only when timerEnabled is set.
     */
    private SeekTimer seekTimer = new SeekTimer(50, this);
    private boolean timerEnabled = false;
    private DataSourceListener dataSourceListener;
    private IMediaPlayer.OnInfoListener infoListener;

    /**
     * Read in onPrepared to decide whether a freshly prepared source starts or stays paused.
     */
    private boolean paused;

    public IjkMusicPlayer() {
        this.player = new IjkMediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setScreenOnWhilePlaying(true);
        // Options are set before any data source is given to the player.
        configureOptions();
    }

    private void stopSeekTimer() {
        if (timerEnabled && seekTimer != null)
            seekTimer.stop();
    }

    private void configureOptions() {
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        // With auto-start off, onPrepared alone decides whether playback begins, so a pause during
        // preparation is honoured.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
    }


    private void startSeekTimer() {
        if (timerEnabled && seekTimer != null)
            seekTimer.start();
    }

    public void setVolume(float volume) {
        if (player != null)
            player.setVolume(volume, volume);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        LogUtils.logDebug(TAG, "pause");
        this.paused = true;
        if (player.isPlaying())
            player.pause();

        stopSeekTimer();
    }

    /**
     * Stops the timer without checking timerEnabled, because scheduleSeek can start it even when
     * the flag is off.
     */
    public void release() {
        LogUtils.logDebug(TAG, "release");
        if (seekTimer != null)
            seekTimer.stop();
        player.release();
    }

    public void reset() {
        try {
            player.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before preparation finishes isPlayable is false, so start is skipped here. onPrepared starts
     * playback later because paused is now false.
     */
    public void play() {
        paused = false;
        if (player.isPlayable() && !player.isPlaying())
            player.start();

        startSeekTimer();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mediaPlayer, int progress) {
        LogUtils.logDebug(TAG, "progress : " + progress);
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        LogUtils.logDebug(TAG, "completion");
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int errtype, int msg) {
        switch (errtype) {
            case IMediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtils.logDebug(TAG, "OnErrorListener, Error Unknown:" + errtype + ",extra:" + msg);
                break;
            default:
                LogUtils.logDebug(TAG, "OnErrorListener, Error:" + errtype + ",extra:" + msg);
        }
        // Returning false reports the error as unhandled to the player.
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, int event, int extra) {
        switch (event) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogUtils.logDebug(TAG, "Buffering Start.");
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                LogUtils.logDebug(TAG, "Buffering End.");
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                LogUtils.logDebug(TAG, "Video Rendering Start");
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                LogUtils.logDebug(TAG, "视频复杂，解码器效率不足");
                break;
            case IMediaPlayer.MEDIA_INFO_UNKNOWN:
                LogUtils.logDebug(TAG, "未指定的播放器信息");
                break;
            case 801:
                LogUtils.logDebug(TAG, "此视频不能seek");
                break;
            case 800:
                LogUtils.logDebug(TAG, "视频封装有误");
                break;
            case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                LogUtils.logDebug(TAG, "不支持此字幕");
                break;
            case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                LogUtils.logDebug(TAG, "读取字幕超时");
                break;
            case 802:
                LogUtils.logDebug(TAG, "已获得新的元数据");
                break;
            default:
                break;
        }
        // The external listener receives every event, including those the switch does not log.
        if (infoListener != null)
            infoListener.onInfo(mediaPlayer, event, extra);

        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer) {
        LogUtils.logDebug(TAG, "onPrepared");
        // Clearing pendingSource lets a later request for the same source reach the currentSource
        // branch instead of being ignored.
        String source = pendingSource;
        pendingSource = null;
        if (!paused) {
            player.start();
            currentSource = source;
        } else {
            // Paused during preparation: currentSource stays null, so asking for this source again
            // resets and prepares it anew.
            try {
                player.pause();
            } catch (Throwable e) {
                LogUtils.logVerbose(TAG, e.toString());
            }
        }

        // The listener is notified in both branches, with the data source the player reports.
        if (dataSourceListener != null) {
            dataSourceListener.onDataSource(mediaPlayer.getDataSource());
        }
    }

    public void setDataSource(String source) {
        LogUtils.logDebug(TAG, "dataSource : " + source);
        // Clearing paused here means a source requested after pause() starts as soon as it is
        // prepared.
        paused = false;

        if (!TextUtils.isEmpty(source)) {
            if (source.equals(currentSource)) {// 路径一致，判断是否正在播放
                play();
            } else if (source.equals(pendingSource)) {
                // already preparing this source, nothing to do
            } else { // 路径不同，播放资源
                // Reset drops the old source, so the options are applied again before the next
                // source is set.
                player.reset();
                configureOptions();
                try {
                    player.setDataSource(source);
                    player.prepareAsync();
                    // Looping is set after prepareAsync returns, and the whole track repeats until
                    // a scheduled seek range takes over.
                    player.setLooping(true);

                    pendingSource = source;
                    // currentSource is nulled so that a later request for the old source prepares
                    // it again rather than calling play.
                    currentSource = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public long getDuration() {
        try {
            return player.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Example: scheduleSeek(2000, 15000) means that when a tick finds the position at 15000 ms or
     * later, playback jumps to 2000 ms and is started again, repeating 2000–15000.
     */
    private void seekAndResume(long ts, long duration) {
        if (player.getCurrentPosition() >= duration) {
            player.seekTo(ts);
            player.start();
        }
    }

    public void seekTo(long ts) {
        try {
            player.seekTo(ts);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpeed(float speed) {
        player.setSpeed(speed);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setTimerEnabled(boolean b) {
        timerEnabled = b;
    }

    public interface DataSourceListener {
        void onDataSource(String source);
    }

    public void setDataSourceListener(DataSourceListener listener) {
        this.dataSourceListener = listener;
    }

    public void setInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * Starts the timer whatever timerEnabled is. release is the only call that stops it
     * unconditionally.
     */
    public void scheduleSeek(long ts, long duration) {
        seekTimer.setSeekRange(ts, duration);
    }

    /**
     * Holds the owner weakly so that a running timer does not keep the player object reachable.
     */
    static class SeekTimer extends IntervalTimer {
        WeakReference<IjkMusicPlayer> ownerRef;
        long seekFrom, seekUntil;


        public SeekTimer(long interval, IjkMusicPlayer owner) {
            super(interval);
            this.ownerRef = new WeakReference<>(owner);
        }

        public void setSeekRange(long ts, long duration) {
            this.seekFrom = ts;
            this.seekUntil = duration;
            super.start();
        }

        @Override
        public void onTick() {
            // Once the owner has been collected, ticks do nothing.
            if (ownerRef.get() == null)
                return;
            ownerRef.get().seekAndResume(seekFrom, seekUntil);
        }
    }

}
