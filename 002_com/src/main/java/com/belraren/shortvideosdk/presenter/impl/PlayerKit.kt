/*
 * Plays a local or remote video with ExoPlayer and routes each decoded frame through an off-screen
 * EGL texture into a render pipeline, which draws it, with filters and stickers, onto a
 * TextureView. The caller sets the input path and TextureView, then calls prepare: the player is
 * built at once, and render setup is queued on the pipeline thread once the view's texture exists.
 * prepareRender releases one permit on surfaceSignal, and the player's READY or size-change
 * handling waits for that permit before giving the player the EGL texture as its output surface.
 * Each frame callback updates the render timestamp and applies timed speed segments and looped
 * repeat segments. Release stops the player first and tears down render, EGL surface and pipeline
 * on the pipeline thread.
 */
package com.belraren.shortvideosdk.presenter.impl

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Handler
import android.util.Log
import android.view.Surface
import android.view.TextureView
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.belraren.shortvideo.R
import com.belraren.shortvideosdk.egl.CameraEglSurface
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.entity.NativeLibraryLoader
import com.belraren.shortvideosdk.pipeline.RenderPipeline
import com.belraren.shortvideosdk.pipeline.impl.thread.BackgroundThreads
import com.belraren.shortvideosdk.presenter.MediaPlayer
import com.belraren.shortvideosdk.render.Render
import com.belraren.shortvideosdk.render.impl.VideoRender
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker
import com.belraren.shortvideosdk.utils.FilterIndex
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo
import com.belraren.shortvideosdk.widget.view.EPlayerView
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.Semaphore

/**
 * When detachResourceWhenFinish is true, release also releases the MediaContext built from ctx.
 */
class PlayerKit(private val ctx: Context, private val detachResourceWhenFinish: Boolean = false) : MediaPlayer, SurfaceTexture.OnFrameAvailableListener, VideoListener {
    val TAG = "PlayerKit"
    /**
     * Render and EGL work is queued here; release nulls it from inside its own last queued event.
     */
    var pipeline: RenderPipeline? = BackgroundThreads.create("PlayerKit")
    private var context = MediaContext(ctx)
    private var handler = Handler(ctx.mainLooper)
    private var eglSurface: CameraEglSurface? = null
    /**
     * Starts with no permits, so the player never receives a video surface before prepareRender
     * has built the EGL texture; switchPlayerSource releases an extra permit when that texture
     * already exists.
     */
    private var surfaceSignal = Semaphore(0)
    /**
     * Inverse of the view-to-video scale along the video's longer side, times multiplier when set
     * by addSticker.
     */
    private var ratio = 1f
    /**
     * Only affects stickers added after setViewMultiplied is called.
     */
    private var multiplier = 1f
    override var onPlayStateListener: MediaPlayer.OnPlayStateListener? = null
    override var videoDuration: Long = 0
        private set
    /**
     * Requested play state from start, pause and stop; preparePlayer passes it to
     * setPlayWhenReady, so re-preparing keeps the requested state.
     */
    private var playing = false
    /**
     * Set once the EGL surface has been given to the player; while false, the READY handler runs
     * first-time setup.
     */
    private var isPrepared = false
    /**
     * Both lists are indexed by caller-supplied positions and are only read in the main-thread
     * frame handler.
     */
    private val speedList = ArrayList<Speed>()
    private val repeatList = ArrayList<Repeat>()
    private var player: SimpleExoPlayer? = null
    private var mediaSource: MediaSource? = null

    var videoView: TextureView? = null
    var surfaceTexture: SurfaceTexture? = null
    var render: Render? = null
    private val playerEventListener = PlayerEventListener()

    init {
        NativeLibraryLoader.load()
    }

    private fun checkView() {
        if (videoView == null) {
            throw RuntimeException("Please call setPreviewDisplay before prepare.")
        }
    }

    /**
     * Builds the player and media source only when none exists, so a re-prepare after an error
     * reuses the same source; listeners are added and the source prepared on every call.
     */
    private fun preparePlayer() {
        if (player == null) {
            val bandwidthMeter = DefaultBandwidthMeter()
            val trackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
            val trackSelector = DefaultTrackSelector(trackSelectionFactory)
            val meter = DefaultBandwidthMeter()
            val dataSourceFactory = DefaultDataSourceFactory(ctx, Util.getUserAgent(ctx, ctx.getString(R.string.app_name)), meter)
            // context.input.path must already be set, since the media source is created from it
            // only here.
            mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(context.input.path))
            // Delegates unchanged to the default selector.
            val mediaCodecSelector = object : MediaCodecSelector {
                override fun getDecoderInfos(mimeType: String, requiresSecureDecoder: Boolean, requiresTunnelingDecoder: Boolean): List<MediaCodecInfo> {
                    return MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)
                }

                override fun getPassthroughDecoderInfo(): MediaCodecInfo? {
                    return MediaCodecSelector.DEFAULT.getPassthroughDecoderInfo()
                }
            }
            // Extension renderers are allowed and ranked after the built-in ones of the same type.
            val renderersFactory = DefaultRenderersFactory(ctx, null, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)
            renderersFactory.setMediaCodecSelector(mediaCodecSelector)
            player = ExoPlayerFactory.newSimpleInstance(ctx, renderersFactory, trackSelector)
            player!!.addAnalyticsListener(EventLogger(trackSelector))
        }
        player!!.addListener(playerEventListener)
        player!!.addVideoListener(this)
        player!!.prepare(mediaSource!!)
        // Only starts or keeps playback if start() was already called.
        player!!.setPlayWhenReady(playing)
    }

    /**
     * Runs on the pipeline thread; the camera size is copied from the video size before the EGL
     * surface is built, and the permit is released last so any waiter sees both render and
     * eglSurface set.
     */
    internal fun prepareRender(texture: SurfaceTexture, width: Int, height: Int) {
        logInfo("TextureView width=$width, height=$height")
        context.camera.width = context.video.width
        context.camera.height = context.video.height
        logInfo("Camera size=" + context.camera.width + "x" + context.camera.height)
        prepareSurface()
        render = VideoRender.create(context, eglSurface!!, pipeline!!)
        render?.attachSurface(texture, width, height)
        render?.setViewSize(width, height)
        surfaceSignal.release()
    }

    private fun prepareSurface() {
        logInfo("prepareSurface video size=" + context.video.width + "x" + context.video.height)
        // The EGL texture is sized to the video, not the view; the view size is passed to the
        // render separately.
        eglSurface = CameraEglSurface.EglSurfaceFactory.create(context.video.width, context.video.height) as CameraEglSurface
        updateTexture()
    }

    /**
     * Registers this object for frame callbacks, so every frame the player decodes into the
     * texture reaches onFrameAvailable.
     */
    private fun updateTexture() {
        eglSurface?.updateTexture()
        (eglSurface?.surface as SurfaceTexture?)!!.setOnFrameAvailableListener(this)
        eglSurface?.attach(context)
    }

    override fun addFilter(index: FilterIndex, filter: BaseFilter) {
        render?.addFilter(index, filter)
    }

    /**
     * For portrait video the scale uses heights, otherwise widths; a square video takes the width
     * branch. Example: a 720x1280 video in a 1080x1920 view gives 1920/1280 = 1.5, inverted to
     * about 0.667, then times multiplier.
     */
    override fun addSticker(sticker: BaseSticker) {
        ratio = if (context.video.width < context.video.height) {
            videoView!!.height / context.video.height.toFloat()
        } else {
            videoView!!.width / context.video.width.toFloat()
        }
        ratio = 1 / ratio
        ratio *= multiplier
        sticker.setRatio(ratio)
        // calculateDelta gets the view and video size on the axis not used for the ratio, plus a
        // portrait flag.
        if (context.video.width < context.video.height) {
            sticker.calculateDelta(videoView!!.width, context.video.width, true)
        } else {
            sticker.calculateDelta(videoView!!.height, context.video.height, false)
        }
        render?.addSticker(sticker)
    }

    override val bufferedPercentage: Int
        get() = player!!.bufferedPercentage
    override val currentPosition: Long
        get() = player!!.currentPosition
    override val videoHeight: Int
        get() = context.video.height
    override val videoWidth: Int
        get() = context.video.width

    /**
     * True only when the player exists and both the player and this class want playback.
     */
    override fun isPlaying(): Boolean {
        return player != null && player!!.getPlayWhenReady() && playing
    }

    /**
     * The arrival time is captured here because the work below is posted to the main thread; the
     * render itself is told of the frame right away at the end.
     */
    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        val currentTime = System.currentTimeMillis()
        handler.post(object : Runnable {
            override fun run() {
                if (player == null) {
                    return
                }
                // Corrects for the posting delay: if the runnable runs 16 ms after the frame
                // arrived at position 1000, the render gets timestamp 984.
                val clientDeltaTime = System.currentTimeMillis() - currentTime
                render?.setTimestamp(player!!.getCurrentPosition() - clientDeltaTime)
                // A segment applies its speed when playback reaches startMs and ends after
                // durationMs of wall-clock time, not media time. With speed 2 and durationMs 1000,
                // about 2000 ms of media plays fast. Seeking back before startMs re-arms a
                // finished segment.
                for (speed in speedList) {
                    if (player!!.getCurrentPosition() < speed.startMs) {
                        speed.isFinished = false
                    }
                    if (speed.isFinished) {
                        // Passing null returns the player to default playback parameters; only a
                        // segment still timing is reset here.
                        if (speed.startTiming > 0) player!!.setPlaybackParameters(null)
                        speed.startTiming = 0
                        continue
                    }
                    val nowTime = System.currentTimeMillis()
                    if (player!!.getCurrentPosition() >= speed.startMs && speed.startTiming == 0L) {
                        //刚好到达速率改变时间节点
                        speed.startTiming = nowTime
                        player!!.setPlaybackParameters(PlaybackParameters(speed.speed, 1f))
                    }
                    if (speed.startTiming > 0 && nowTime - speed.startTiming > speed.durationMs) {
                        //已超过速率改变时长(真实时间)
                        speed.startTiming = 0
                        player!!.setPlaybackParameters(null)
                        speed.isFinished = true
                    }
                }

                // repeatTimes counts the loops left. With repeat 2, startMs 1000 and endMs 3000,
                // passing 3000 seeks to 1000 twice; the third pass moves repeatTimes from 0 to -1
                // and plays on. Returning to or before endMs then resets repeatTimes to 2.
                for (repeat in repeatList) {
                    if (repeat.repeatTimes < 0) {
                        if (player!!.getCurrentPosition() <= repeat.endMs && repeat.repeatTimes < 0) {
                            repeat.repeatTimes = repeat.repeat
                        }
                    } else if (repeat.repeatTimes == 0) {
                        if (player!!.getCurrentPosition() > repeat.endMs) {
                            repeat.repeatTimes -= 1
                        }
                    } else if (player!!.getCurrentPosition() > repeat.endMs) {
                        player!!.seekTo(repeat.startMs)
                        repeat.repeatTimes -= 1
                    }
                }
            }
        })
        // Called on the callback thread without waiting for the posted timestamp update.
        render?.onFrameAvailable()
    }

    /**
     * Rebuilds the render surface on the pipeline when the video size changes,
     * then waits for it before handing the new surface to the player.
     */
    override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
        if (context.video.width != width || context.video.height != height) {
            logInfo("Video size is changed to " + width + "x" + height)
            // Cleared while the surface is rebuilt and set again only after the new surface is
            // given to the player.
            isPrepared = false
            render?.release()
            render = null
            // Detaches the player from the old texture before the pipeline releases it.
            player!!.clearVideoSurface()
            context.updateVideoSize(width, height)
            // EGL objects are released and rebuilt on the pipeline thread, where prepareRender
            // releases the permit awaited below.
            pipeline!!.queueEvent(Runnable {
                eglSurface?.release()
                eglSurface = null
                prepareRender(videoView!!.surfaceTexture, videoView!!.width, videoView!!.height)
            })
            try {
                surfaceSignal.acquire()
            } catch (e: InterruptedException) {
                logError("Interrupted..., $e")
                return
            }
            logInfo("Set video surface to Exoplayer")
            player!!.setVideoSurface(Surface((eglSurface?.surface as SurfaceTexture?)!!))
            isPrepared = true
        }
    }

    /**
     * Keeps the player and listeners, so start can resume from the same position.
     */
    override fun pause() {
        logInfo("pause")
        playing = false
        if (player != null) player!!.setPlayWhenReady(false)
        if (onPlayStateListener != null) onPlayStateListener!!.onPause(this@PlayerKit)
    }

    /**
     * Requires setPreviewDisplay(TextureView) first. If the view's texture is already available,
     * render setup is queued now; otherwise the listener below queues it when the texture appears.
     */
    override fun prepare() {
        checkView()
        isPrepared = false
        preparePlayer()
        if (videoView!!.isAvailable) {
            pipeline?.queueEvent(Runnable {
                logInfo("Texture view size=" + videoView!!.width + 'x' + videoView!!.height)
                prepareRender(videoView!!.surfaceTexture, videoView!!.width, videoView!!.height)
            })
        }
        videoView!!.setSurfaceTextureListener(object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                pipeline?.queueEvent(Runnable {
                    prepareRender(surface, width, height)
                })
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            // Returning true lets the TextureView release its SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

            }
        })
    }

    /**
     * The player is released on the calling thread so decoding stops first; render, EGL surface
     * and pipeline go on the pipeline thread, and onStop is reported from there.
     */
    override fun release() {
        if (player != null) {
            player!!.release()
        }
        player = null
        speedList.clear()
        repeatList.clear()
        pipeline?.queueEvent(Runnable {
            render?.release()
            render = null
            eglSurface?.release()
            eglSurface = null
            if (onPlayStateListener != null) onPlayStateListener!!.onStop(this@PlayerKit)
            pipeline?.release()
            pipeline = null
            videoView = null
        })
        if (surfaceTexture != null) {
            surfaceTexture!!.release()
        }
        surfaceTexture = null
        if (detachResourceWhenFinish) {
            context.release()
        }
    }

    override fun removeFilter(index: FilterIndex) {
        render?.removeFilter(index)
    }

    override fun removeSticker(sticker: BaseSticker) {
        render?.removeSticker(sticker)
    }

    /**
     * Indexes at or beyond the list size are ignored.
     */
    override fun removeVideoRepeat(index: Int) {
        if (repeatList.size > index) repeatList.removeAt(index)
    }

    override fun removeVideoSpeed(index: Int) {
        if (speedList.size > index) speedList.removeAt(index)
    }

    @Synchronized
    override fun seekTo(timeMs: Long) {
        logInfo("seekTo $timeMs")
        if (player != null) player!!.seekTo(timeMs)
    }

    /**
     * Read only when preparePlayer builds a new player, so changing it later needs
     * switchPlayerSource.
     */
    override fun setInputResource(path: String) {
        context.input.path = path
    }

    override fun setPreviewDisplay(view: EPlayerView) {
        TODO("not implemented")
    }

    override fun setPreviewDisplay(view: TextureView) {
        videoView = view
    }

    /**
     * endMs is derived from the duration, e.g. start 1000 and duration 2000 give 3000; repeat
     * keeps the original count for re-arming. add throws if index exceeds the list size.
     */
    override fun setVideoRepeat(index: Int, startMs: Long, durationMs: Long, repeatTimes: Int) {
        val speed = Repeat()
        speed.startMs = startMs
        speed.endMs = startMs + durationMs
        speed.repeatTimes = repeatTimes
        speed.repeat = repeatTimes
        logInfo("startMs=" + startMs + ", endMs=" + speed.endMs + ", repeatTimes=" + repeatTimes)
        repeatList.add(index, speed)
    }

    /**
     * durationMs is measured in wall-clock time by the frame handler.
     */
    override fun setVideoSpeed(index: Int, startMs: Long, durationMs: Long, speed: Float) {
        val s = Speed()
        s.startMs = startMs
        s.durationMs = durationMs
        s.speed = speed
        logInfo("startMs=" + startMs + ", durationMs=" + durationMs + ", speed=" + speed)
        speedList.add(index, s)
    }

    override fun setVideoVolume(volume: Float) {
        if (player != null) player!!.setVolume(volume)
    }

    override fun setViewMultiplied(multiplier: Float) {
        this.multiplier = multiplier
    }

    override fun start() {
        logInfo("start")
        playing = true
        if (player != null) player!!.setPlayWhenReady(true)
        if (onPlayStateListener != null) onPlayStateListener!!.onStart(this@PlayerKit)
    }

    /**
     * Removing the event listener stops READY and end handling until preparePlayer adds it again;
     * the seek to 0 happens after onStop is reported.
     */
    override fun stop() {
        logInfo("stop")
        playing = false
        if (player != null) player!!.removeListener(playerEventListener)
        if (player != null) player!!.setPlayWhenReady(false)
        if (onPlayStateListener != null) onPlayStateListener!!.onStop(this@PlayerKit)
        if (player != null) player!!.seekTo(0)
    }

    /**
     * Replaces the player but keeps the EGL surface and render. Since prepareRender will not run
     * again, a permit is released here so the new player's READY handler can attach the existing
     * surface. Playback stays paused until start.
     */
    override fun switchPlayerSource(filePath: String) {
        if (isPrepared || player != null) {
            playing = false
            if (player != null) player!!.removeListener(playerEventListener)
            if (player != null) player!!.setPlayWhenReady(false)
            if (player != null) player!!.release()
            player = null
            isPrepared = false
        }
        context.input.path = filePath
        preparePlayer()
        if (eglSurface != null && eglSurface!!.surface != null) {
            surfaceSignal.release()
        }
    }

    /**
     * Same scaling as the other addSticker; the info must carry a non-null sticker.
     */
    override fun addSticker(stickerVideoInfo: StickerVideoInfo) {
        val sticker = stickerVideoInfo.sticker!!
        ratio = if (context.video.width < context.video.height) {
            videoView!!.height / context.video.height.toFloat()
        } else {
            videoView!!.width / context.video.width.toFloat()
        }
        ratio = 1 / ratio
        ratio *= multiplier
        sticker.setRatio(ratio)
        if (context.video.width < context.video.height) {
            sticker.calculateDelta(videoView!!.width, context.video.width, true)
        } else {
            sticker.calculateDelta(videoView!!.height, context.video.height, false)
        }
        render?.addSticker(sticker)
    }

    override fun removeFilter(filter: BaseFilter) {
        render?.removeFilter(filter)
    }

    /**
     * startTiming holds the wall-clock millis when the speed was applied and is 0 while inactive;
     * isFinished blocks reapplying until playback moves back before startMs.
     */
    class Speed {
        var startMs: Long = 0
        var durationMs: Long = 0
        var speed: Float = 1f
        var startTiming: Long = 0
        var isFinished = false

    }

    /**
     * repeatTimes is the remaining loop count and goes to -1 once the loops are used up; repeat is
     * the configured count restored on re-arm.
     */
    class Repeat {
        var startMs: Long = 0
        var endMs: Long = 0
        var repeatTimes = 0
        var repeat = 0
    }

    private inner class PlayerEventListener : Player.EventListener {

        /**
         * Tells the listener the media position at which a speed change took effect.
         */
        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
            logInfo("speed=" + playbackParameters.speed)
            logInfo("pitch=" + playbackParameters.pitch)
            logInfo("skipSilence=" + playbackParameters.skipSilence)
            val position = player!!.getCurrentPosition()
            logInfo("Start to change playback parameters at time=$position")
            onPlayStateListener?.onParameterChangedAt(position)
        }

        /**
         * A behind-live-window error re-prepares the same player and source; any other error is
         * only reported.
         */
        override fun onPlayerError(e: ExoPlaybackException) {
            logError("onPlayerError: " + e)
            if (isBehindLiveWindow(e)) {
                player!!.setPlayWhenReady(false)
                preparePlayer()
            } else {
                if (onPlayStateListener != null) onPlayStateListener!!.onError(e.toString())
            }
        }

        /**
         * Duration and frame rate are refreshed on every READY; the surface setup below runs only
         * until isPrepared is set.
         */
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                logInfo("playbackState end")
                onPlayStateListener?.onPlayEnd()
            } else if (playbackState == Player.STATE_READY) {
                val nextTrack = player!!.getVideoFormat()
                val fps = nextTrack!!.frameRate
                videoDuration = player!!.getDuration()
                logInfo("Video fps=$fps")
                logInfo("Video duration=$videoDuration")
                if (!isPrepared) {
                    context.video.width = player!!.getVideoFormat()!!.width
                    context.video.height = player!!.getVideoFormat()!!.height
                    logInfo("Final video resolution=" + context.video.width + "x" + context.video.height)
                    // Computed without multiplier; addSticker recomputes it with multiplier.
                    ratio = if (context.video.width < context.video.height) {
                        videoView!!.height / context.video.height.toFloat()
                    } else {
                        videoView!!.width / context.video.width.toFloat()
                    }
                    ratio = 1 / ratio
                    try {
                        // Waits for prepareRender's permit before handing the EGL texture to the
                        // player.
                        surfaceSignal.acquire()
                    } catch (e: InterruptedException) {
                        logError("Interrupted..., $e")
                        return
                    }

                    logInfo("Set video surface to Exoplayer")
                    player!!.setVideoSurface(Surface((eglSurface?.surface as SurfaceTexture?)!!))
                    isPrepared = true
                    onPlayStateListener?.onPrepared(this@PlayerKit, videoDuration, fps,
                            context.video.width, context.video.height)
                }
            }
        }
    }

    companion object {
        /**
         * Returns whether an exception may be because the server is behind the live window.
         *
         * @param e The exception.
         * @return Whether the exception may be because the server is behind the live window.
         */
        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = e.sourceException
            // Walks the cause chain, since the live-window exception may be wrapped.
            while (cause != null) {
                if (cause is BehindLiveWindowException) {
                    return true
                }
                cause = cause.cause
            }
            return false
        }
    }
}

/** Logs at info level, tagged with the receiver's class name, when debug logging is enabled. */
private inline fun <reified T : Any> T.logInfo(vararg msg: Any?) {
    if (DebugLog.isEnabled()) {
        if (msg.isEmpty()) {
            Log.i(T::class.simpleName, "null")
        } else {
            // The tag comes from the receiver's static type, so calls inside PlayerEventListener
            // are tagged with that name. One message is printed as is; several are joined, e.g.
            // "[a, b]".
            Log.i(T::class.simpleName, if (msg.size == 1) msg[0].toString() else Arrays.toString(msg))
        }
    }
}

/** Logs at error level, tagged with the receiver's class name, when debug logging is enabled. */
private inline fun <reified T : Any> T.logError(vararg msg: Any?) {
    if (DebugLog.isEnabled()) {
        if (msg.isEmpty()) {
            Log.e(T::class.simpleName, "null")
        } else {
            // Same formatting as logInfo; a null single message prints as "null".
            Log.e(T::class.simpleName, if (msg.size == 1) msg[0].toString() else Arrays.toString(msg))
        }
    }
}
