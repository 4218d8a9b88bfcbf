/*
 * A process-wide singleton that drives one IjkMediaPlayer-backed player for whichever PlayerHost
 * is currently bound. The host is held weakly and supplies the URL and the TextureView; this class
 * listens to the player and to the view's SurfaceTexture and forwards events back to the host.
 * Starting playback releases the old player on an IO thread, then on the main thread builds a new
 * one, binds the host's surface and prepares asynchronously. onPrepared then seeks and starts, or
 * pauses. When the TextureView's surface is not ready yet, awaitingSurface defers the start until
 * the texture becomes available. A stream above 30 fps triggers one restart with frame dropping
 * enabled.
 */
package com.belraren.mobile.ui.video.player;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import app.config.StorageConfig;
import app.log.LogUtils;
import app.log.NetworkUtils;
import app.log.StringUtils;
import app.util.ViewScaler;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaMeta;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class VideoPlayerManager implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, TextureView.SurfaceTextureListener {

    /**
     * Code passed to host.onError when player setup or the background release fails.
     */
    public static final int ERROR_PLAYER = 500001;
    /**
     * Taken from the rotation info event and used to swap the reported width and height; reset to
     * 0 by releasePlayer.
     */
    private int videoRotation;
    private int videoWidth;
    private int videoHeight;
    /**
     * Frame rate above which the stream is reprepared with frame dropping.
     */
    private final float maxFps = 30;
    /**
     * Value of the "framedrop" option for the next configurePlayer call; becomes 1 only during the
     * high-fps restart.
     */
    private int decoderMode = 0;
    /**
     * Position applied in onPrepared when nonzero; each prepareAndSeek call overwrites it.
     */
    private long seekPosition = 0L;

    /**
     * The current player is released before the host changes, so the old host's video stops and it
     * is told through onHostReplaced.
     */
    public void bindHost(PlayerHost host) {
        releasePlayer();
        PlayerHost oldHost = getHost();
        if (oldHost != null) {
            oldHost.onHostReplaced();
        }
        clearHost();
        playerHost = new WeakReference<>(host);
    }

    /**
     * The host is cleared only if it is the one bound, but its render view always loses this
     * listener.
     */
    public void unbindHost(PlayerHost playerHost) {
        PlayerHost currentHost = getHost();
        if (playerHost != null && playerHost.equals(currentHost)) {
            clearHost();
        }
        if (playerHost != null && playerHost.getRenderView() != null) {
            detachSurfaceView(playerHost.getRenderView());
        }
    }

    /**
     * Returns null when there is no player or it is in the wrong state.
     */
    public ITrackInfo[] getTracks() {
        try {
            if (player != null) {
                return player.getTrackInfo();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One line per track; the result is empty when there are no tracks.
     */
    public String getTrackInfoText() {
        StringBuilder trackInfo = new StringBuilder();

        ITrackInfo[] trackInfos = getTracks();
        if (trackInfos != null && trackInfos.length > 0) {
            for (ITrackInfo track : trackInfos) {
                trackInfo.append(track.getInfoInline());
                trackInfo.append("\n");
            }
            return trackInfo.toString();
        }
        return trackInfo.toString();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * The host is notified only after pause succeeded; an IllegalStateException skips the
     * callback.
     */
    public synchronized void pausePlayback() {
        try {
            if (player != null) {
                player.pause();
                PlayerHost host = getHost();
                if (host != null) {
                    host.onVideoPause();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when host, URL or surface texture is missing; true only means preparation was
     * scheduled.
     */
    public boolean startPlayback() {
        return prepareAndSeek(0L);
    }

    /**
     * Implemented by whatever shows the video; the manager reads its URL, view and playable flag
     * and reports player events to it.
     */
    public  interface PlayerHost {
        void setCompletionAction(CompletionAction completionAction);

        boolean isPlayable();

        TextureRenderView getRenderView();

        String getUrl();

        void onSizeChanged(int videoWidth, int videoHeight);

        void onVideoPause();

        void onRenderStart();

        void onBufferingStart();

        void onBufferingEnd();

        void onPlaybackComplete();

        void onStarted();

        void onError(int errorCode);

        void onHostReplaced();
    }

    public interface CompletionAction {
        void run();
    }

    /**
     * Volatile so double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile VideoPlayerManager instance = null;
    private IjkMediaPlayerWrapper player;
    private Surface surface;
    /**
     * Set when a start could not proceed for lack of a surface; onSurfaceTextureAvailable clears
     * it and starts playback.
     */
    private boolean awaitingSurface;
    /**
     * Weak so a bound host that goes away can be collected; getHost then returns null.
     */
    private WeakReference<PlayerHost> playerHost;

    private final String TAG = VideoPlayerManager.class.getSimpleName();

    public VideoPlayerManager() {
        init();
    }

    /**
     * Clears the reference before dropping it so no stale host is kept.
     */
    void clearHost() {
        if (playerHost != null) {
            playerHost.clear();
            playerHost = null;
        }
    }

    private void configurePlayer() {
        StorageConfig.getInstance().getContext();
        // A new wrapper per preparation, since released players cannot be reused.
        player = new IjkMediaPlayerWrapper();
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", decoderMode);
        // Auto-start is off so onPrepared decides whether to seek, start or pause.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        // This manager receives all player callbacks; a single player is live at a time, so events
        // come from the current source.
        player.setOnPreparedListener(this);
        player.setOnInfoListener(this);
        player.setOnCompletionListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnErrorListener(this);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setScreenOnWhilePlaying(true);
    }

    private void init() {
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static final VideoPlayerManager getInstance() {
        if (instance == null) {
            synchronized (VideoPlayerManager.class) {
                if (instance == null) {
                    instance = new VideoPlayerManager();
                }
            }
        }
        return instance;
    }

    private boolean isSourceInvalid() {
        PlayerHost host = getHost();
        // Invalid when there is no host, an empty URL, no render view, or a view whose
        // SurfaceTexture is not yet available.
        return host == null || StringUtils.isEmpty(host.getUrl()) ||
                host.getRenderView() == null || host.getRenderView().getSurfaceTexture() == null;

    }

    private boolean isHighFrameRate() {
        boolean isFps = false;
            try {
                // Only checked while decoderMode is 0, so the restart with frame dropping cannot
                // trigger another restart. Missing media info or an unparsable fps string falls
                // into the catch and counts as not high.
                if (decoderMode == 0 && Float.valueOf(player
                        .getMediaInfo().mMeta.mVideoStream.getFpsInline())
                        > maxFps) {
                    isFps = true;
                }

            } catch (Exception e) {
            }
        return isFps;
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        PlayerHost host = getHost();
        if (host != null) {
            host.onPlaybackComplete();
        }
        // After the host is told, the same player is started again, subject to canPlay.
        startPlayer();
    }

    /**
     * Synchronized because prepareAndSeek runs it on an IO thread while other calls come from the
     * main thread. The surface is detached before reset and release, and the size and rotation
     * reset so the next video starts clean.
     */
    private synchronized void releasePlayer() {
        if (player != null) {
            player.setSurface(null);
            player.reset();
            player.release();
            player = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        //旋转和宽高置0
        videoWidth = 0;
        videoHeight = 0;
        videoRotation = 0;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
        // Returning false leaves the error unhandled by this listener.
        reportError(what);
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        boolean callHost;
        PlayerHost host = getHost();
        callHost = false;
        // Buffering and render events reach the host only when its URL matches the player's data
        // source, so events from a previous source are ignored.
        if (host != null && host.getUrl().equals(iMediaPlayer.getDataSource())) {
            callHost = true;
        }

        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (callHost && host != null) {
                    host.onBufferingStart();
                }
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (callHost && host != null) {
                    host.onRenderStart();
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (callHost && host != null) {
                    host.onBufferingEnd();
                }
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                // Rotation is stored and applied to the view whether or not the URL matches.
                videoRotation = extra;
                if (host != null && host.getRenderView() != null) {
                    host.getRenderView().setVideoRotation(extra);
                }
                break;
        }

        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // If the stream needs frame dropping, preparation is restarted and this prepare is
        // abandoned.
        boolean highFpsMode = useHighFpsDecoder();
        if (highFpsMode) {
            return;
        }
        PlayerHost host = getHost();
        if (host != null) {
            if (host.isPlayable()) {
                // The stored seek position is applied before starting, so playback begins there.
                if (seekPosition != 0L) {
                    seekTo(seekPosition);
                }
                startPlayer();
            } else {
                pausePlayback();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        PlayerHost host = getHost();
        // Only the current host's own texture counts; textures of other views are ignored.
        if (host != null && host.getRenderView() != null && surfaceTexture.equals(host.getRenderView().getSurfaceTexture())) {
            if (awaitingSurface) {
                awaitingSurface = false;
                // A start that waited for the surface runs the full prepare now.
                startPlayback();
            } else if (player != null) {
                // An existing player just gets a surface built from the new texture.
                bindSurface(surfaceTexture);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The texture is released here and false is returned, so the TextureView does not release
        // it again.
        surfaceTexture.release();

        PlayerHost host = getHost();
        if (host != null && host.getRenderView() != null && surfaceTexture.equals(host.getRenderView().getSurfaceTexture())) {
            if (player != null) {
                // The player drops the dead surface and pauses until a new texture arrives.
                player.setSurface(null);
            }
            pausePlayback();
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        LogUtils.logVerbose(TAG, "onVideoSizeChanged width=%d, height=%d", width, height);
        // Zero sizes arrive before the real size is known and are ignored.
        if (width == 0 || height == 0) {
            return;
        }
        PlayerHost host = getHost();
        if (host != null) {
            if (host.getRenderView() != null) {
                // For 90 or 270 degrees the sides swap: a 1920x1080 stream becomes 1080x1920.
                if (videoRotation % 180 == 0) {
                    videoWidth = width;
                    videoHeight = height;
                } else {
                    videoWidth = height;
                    videoHeight = width;
                }
                host.getRenderView().setVideoSize(videoWidth, videoHeight);
                host.getRenderView().setVideoSampleAspectRatio(sarNum, sarDen);
                host.onSizeChanged(videoWidth, videoHeight);
                // Feed views do their own centre-crop in onMeasure, so screen fitting is skipped
                // for them.
                if (!(host.getRenderView() instanceof FeedTextureRenderView)) {
                    ViewScaler.fitViewToScreen(host.getRenderView(), videoWidth, videoHeight);
                }

            }
        }
    }

    PlayerHost getHost() {
        return playerHost != null ? playerHost.get() : null;
    }

    /**
     * Removing the listener stops texture callbacks from this view reaching the manager.
     */
    public void detachSurfaceView(TextureView holder) {
        if (holder == null) {
            return;
        }
        holder.setSurfaceTextureListener(null);
    }

    public void attachSurfaceView(TextureView holder) {
        if (holder == null) {
            return;
        }
        // The flag makes the next available texture start playback.
        awaitingSurface = true;
        holder.setSurfaceTextureListener(this);
    }

    public void onHostDetached(PlayerHost host) {
        // Pauses the current player whichever host is passed.
        pausePlayback();
    }

    public void switchHost(PlayerHost host) {
        PlayerHost currentHost = getHost();
        // A different host is bound and prepared; if that cannot start yet, the start waits for
        // its surface.
        if (currentHost == null || !currentHost.equals(host)) {
            bindHost(host);
            if (!startPlayback()) {
                awaitingSurface = true;
            }
        } else {
            // For the same host, the player is resumed or paused without preparing again.
            if (host.isPlayable()) {
                startPlayer();
            } else {
                pausePlayback();
            }
        }
    }

    public void pause() {
        pausePlayback();
    }

    public synchronized void startPlayer() {
        PlayerHost host = getHost();
        // canPlay fails on an empty URL or no network, and then the player is released.
        if (!canPlay(host)) {
            releasePlayer();
            return;
        }
        try {
            if (player != null) {
                player.start();
            }
            // The host is told it started even when no player exists yet.
            if (host != null) {
                host.onStarted();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void stopPlayer() {
        try {
            if (player != null) {
                player.stop();
            }
            // Hides the render view after stopping, but only while the source is still valid.
            setOverlayVisibility(View.GONE);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    private void setOverlayVisibility(int displayType) {
        // The validity check ensures getHost and the render view are non-null here.
        if (!isSourceInvalid()) {
            getHost().getRenderView().setVisibility(displayType);
        }
    }

    /**
     * The pending release-then-prepare job; disposing it stops a stale job from configuring a
     * player for an old request.
     */
    private Disposable prepareSubscription = null;

    public boolean prepareAndSeek(long position) {
        // The position is kept even when this call returns false, so a later start still seeks
        // there.
        seekPosition = position;
        if (isSourceInvalid()) {
            return false;
        }
        if (prepareSubscription != null) {
            prepareSubscription.dispose();
        }
        // Releasing runs on an IO thread; setup returns to the main thread, where the view and
        // listeners are used.
        Completable.create(
                emitter -> {
                    releasePlayer();
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver(){

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stored at once so a later prepareAndSeek can cancel this job.
                        prepareSubscription = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportError(ERROR_PLAYER);
                    }

                    @Override
                    public void onComplete() {
                        // The host may have changed while releasing, so it is read and checked
                        // again. Setup failures release the player and are reported to the host.
                        PlayerHost host = getHost();
                        if (canPlay(host) && !isSourceInvalid()) {
                            try {
                                configurePlayer();
                                setOverlayVisibility(View.VISIBLE);
                                // The source is set and the surface bound before prepareAsync, so
                                // frames have a target once prepared; onPrepared then starts
                                // playback.
                                player.setDataSource(host.getUrl());
                                bindSurface(host.getRenderView().getSurfaceTexture());
                                player.prepareAsync();
                                player.setLooping(false);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                releasePlayer();
                                reportError(ERROR_PLAYER);
                            }
                            // Cleared only when setup ran; a skipped setup leaves the handle of
                            // the finished job in place.
                            prepareSubscription = null;
                        }
                    }
                });
        return true;
    }

    /**
     * Returns 0 when there is no player or its state rejects the call.
     */
    public long getDuration() {
        try {
            if (player != null) {
                return player.getDuration();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    public long getCurrentPosition() {
        try {
            if (player != null) {
                return player.getCurrentPosition();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Any failure, including missing media info, yields null.
     */
    public IjkMediaMeta getMediaMeta() {
        try {
            if (player != null) {
                return player.getMediaInfo().mMeta;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean canPlay(PlayerHost host) {
        // A null host passes this check; only a non-null host with an empty URL fails, and any
        // host fails without a network.
        if (host != null && StringUtils.isEmpty(host.getUrl())) {
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(StorageConfig.getInstance().getContext())) {
            return false;
        }

        return true;
    }

    /**
     * When playback is not allowed, the player is released instead of seeking.
     */
    public synchronized void seekTo(Long seekPosition) {
        if (canPlay(getHost())) {
            try {
                if (player != null) {
                    player.seekTo(seekPosition);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            releasePlayer();
        }
    }

    public String getDebugInfo() {
        PlayerHost host = getHost();
        String url = "";

        if (host != null) {
            try {
                // The URL is shown decoded; on a decoding error it stays empty and the error is
                // logged.
                url = URLDecoder.decode(host.getUrl(), "utf-8");
            } catch (Exception e) {
                LogUtils.logWtf(TAG, "url error:: " + e.toString());
            }
        }

        return String.format("path::\n%s\ninfo::\n%s\n", url, getTrackInfoText());
    }

    static {
        // Native libraries load once when this class is first used, before any player is created.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    private synchronized void bindSurface(SurfaceTexture surfaceTexture) {
        if (player == null) {
            return;
        }
        Surface oldSurface = surface;
        // The new surface is set before the old one is released, so the player never holds a
        // released surface.
        surface = new Surface(surfaceTexture);
        player.setSurface(surface);
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    /**
     * Silently dropped when no host is bound.
     */
    private void reportError(int what) {
        PlayerHost host = getHost();
        if (host != null) {
            host.onError(what);
        }
    }

    private boolean useHighFpsDecoder() {
        boolean hasNeeds = isHighFrameRate();
        if (hasNeeds) {
            // Frame dropping is turned on and preparation restarted from position 0. For a 60 fps
            // stream the second onPrepared sees decoderMode 1, skips the fps check, resets the
            // mode to 0 and plays.
            decoderMode = 1;
            startPlayback();
            return true;
        } else {
            decoderMode = 0;
            return false;
        }
    }
}
