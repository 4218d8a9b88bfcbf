/*
 * Plays music from a path or URL with Android's MediaPlayer, looping each source. Because
 * prepareAsync may still be running when a new source is asked for, the class keeps three slots:
 * the started source, the one preparing, and one queued request, where a newer request replaces an
 * older one. When onPrepared arrives, it either starts the prepared source or switches to the
 * queued one. If pause was called first, it does neither. Errors clear the preparing and queued
 * slots.
 */
package com.belraren.mobile.ui.music;

import android.media.MediaPlayer;
import android.text.TextUtils;

import app.log.LogUtils;

import java.io.IOException;

public class MusicPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = MusicPlayer.class.getSimpleName();

    private String currentSource;
    /**
     * Non-null exactly between prepareAsync and onPrepared or onError. While it is set, new
     * requests are queued instead of resetting the player.
     */
    private String preparingSource;
    /**
     * Holds at most one waiting request. Example: with a preparing, asking for b and then c leaves
     * c queued, and onPrepared for a switches straight to c.
     */
    private String queuedSource;
    private MediaPlayer player;

    private boolean paused;
    /**
     * Used only to log how long preparation took.
     */
    private long prepareStartTime;

    public MusicPlayer() {
        this.player = new MediaPlayer();
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setScreenOnWhilePlaying(true);
    }

    public void setDataSource(String source) {
        LogUtils.logDebug(TAG, "dataSource : " + source);
        paused = false;

        if (TextUtils.isEmpty(source)) {
            return;
        }

        if (source.equals(currentSource)) {// 路径一致，判断是否正在播放
            // The same source is resumed in place when it is not playing, without preparing it
            // again.
            if (!player.isPlaying()) {
                player.start();
            }
        } else if (!TextUtils.isEmpty(preparingSource)) {
            // another source is still preparing; remember this one for later
            if (!preparingSource.equals(source)) {
                // A newer request replaces an earlier queued one. Asking again for the source
                // already preparing drops any queued one.
                queuedSource = source;
            } else {
                queuedSource = null;
            }
        } else { // 路径不同，播放资源
            player.reset();
            // Cleared before setDataSource can throw, so the old path is no longer treated as
            // loaded once reset has run.
            currentSource = null;
            try {
                player.setDataSource(source);
                player.prepareAsync();
                player.setLooping(true);
                prepareStartTime = System.currentTimeMillis();

                preparingSource = source;
                currentSource = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void release() {
        LogUtils.logDebug(TAG, "release");
        player.release();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        LogUtils.logDebug(TAG, "progress : " + percent);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtils.logDebug(TAG, "completion");
        // After completion the next request for this source takes the reset path and prepares it
        // again.
        currentSource = null;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int errtype, int msg) {
        switch (errtype) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                LogUtils.logDebug(TAG, "OnErrorListener, Error Unknown:" + errtype + ",extra:" + msg);
                break;
            default:
                LogUtils.logDebug(TAG, "OnErrorListener, Error:" + errtype + ",extra:" + msg);
        }
        preparingSource = null;
        queuedSource = null;
        // Returning false lets MediaPlayer call onCompletion after the error, which also clears
        // currentSource.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int event, int extra) {
        switch (event) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogUtils.logDebug(TAG, "Buffering Start.");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                LogUtils.logDebug(TAG, "Buffering End.");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                LogUtils.logDebug(TAG, "Video Rendering Start");
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                LogUtils.logDebug(TAG, "视频复杂，解码器效率不足");
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                LogUtils.logDebug(TAG, "未指定的播放器信息");
                break;
            case 801:
                LogUtils.logDebug(TAG, "此视频不能seek");
                break;
            case 800:
                LogUtils.logDebug(TAG, "视频封装有误");
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                LogUtils.logDebug(TAG, "不支持此字幕");
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                LogUtils.logDebug(TAG, "读取字幕超时");
                break;
            case 802:
                LogUtils.logDebug(TAG, "已获得新的元数据");
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogUtils.logDebug(TAG, "prepare time : " + (System.currentTimeMillis() - prepareStartTime));
        String prepared = preparingSource;
        // Both slots are cleared first so that the setDataSource call below sees no source
        // preparing and takes the reset path rather than queuing the pending one again.
        preparingSource = null;
        String pending = queuedSource;
        queuedSource = null;
        // When paused, nothing starts and the queued request is dropped. A later setDataSource is
        // needed to play anything.
        if (!paused) {
            if (TextUtils.isEmpty(pending)) {
                currentSource = prepared;
                player.start();
            } else {
                // The source that just finished preparing is discarded in favour of the newest
                // request.
                setDataSource(pending);
            }
        }
    }

    public void pause() {
        LogUtils.logDebug(TAG, "pause");
        this.paused = true;
        if (player.isPlaying())
            player.pause();
    }

}
