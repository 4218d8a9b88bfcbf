/*
 * Plays one media file or URI through ExoPlayer's SimpleExoPlayer behind the MediaPlayer
 * interface. setInputResource stores the path, and prepare builds the track selector, data source,
 * media source and codec selector once, then prepares the player paused. start, pause and stop
 * only flip playWhenReady and notify onPlayStateListener, while the inner PlayerListener reports
 * onPrepared and errors back through the same listener. release drops the player, so the getters
 * return zero until the next prepare, and setPreviewDisplay(EPlayerView) only has an effect after
 * prepare has created a player.
 */
package com.belraren.shortvideosdk.presenter.impl

import android.content.Context
import android.net.Uri
import android.util.Log
import android.view.TextureView
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.presenter.MediaPlayer
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker
import com.belraren.shortvideosdk.utils.CodecUtil
import com.belraren.shortvideosdk.utils.FilterIndex
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo
import com.belraren.shortvideosdk.widget.view.EPlayerView


class ExoWrapper(
    private val context: Context,
    private val appName: String)
    : MediaPlayer {

    /**
     * Before prepare or after release there is no player, so the volume is dropped rather than
     * kept for a later player.
     */
    override fun setVideoVolume(volume: Float) {
        this.player?.volume = volume
    }

    override fun addFilter(index: FilterIndex, filter: BaseFilter) {
        TODO("not implemented")
    }

    override fun removeFilter(index: FilterIndex) {
        TODO("not implemented")
    }

    override fun addSticker(sticker: BaseSticker) {
        TODO("not implemented")
    }

    override fun removeSticker(sticker: BaseSticker) {
        TODO("not implemented")
    }

    override fun setViewMultiplied(multiplier: Float) {
        TODO("not implemented")
    }

    override fun addSticker(stickerVideoInfo: StickerVideoInfo) {
        TODO("not implemented")
    }

    override fun removeFilter(filter: BaseFilter) {

    }

    override fun setVideoSpeed(index: Int, startMs: Long, durationMs: Long, speed: Float) {

    }

    override fun removeVideoSpeed(index: Int) {

    }

    override fun setVideoRepeat(index: Int, startMs: Long, durationMs: Long, repeatTimes: Int) {

    }

    override fun removeVideoRepeat(index: Int) {

    }

    /**
     * Read only inside prepare's player-creation branch, so a path set after the player exists
     * does not change the source being played.
     */
    private var filePath: String? = null
    /**
     * Stays true from the first ready state until release, so onPrepared is sent at most once per
     * player instance.
     */
    private var isPrepared = false
    private var player: SimpleExoPlayer? = null
    /**
     * Built together with the player and reused on every later prepare call.
     */
    private var mediaSource: MediaSource? = null

    override var onPlayStateListener: MediaPlayer.OnPlayStateListener? = null

    override fun setInputResource(path: String) {
        this.filePath = path
    }

    override fun setPreviewDisplay(view: TextureView) {
        TODO("not implemented")
    }

    override fun setPreviewDisplay(view: EPlayerView) {
        player?.let {
            view.setSimpleExoPlayer(it)
        }
    }

    /**
     * Throws a plain Exception when no path was set. Later calls skip the building block and
     * re-prepare the existing source, and playback always stays paused until start.
     */
    override fun prepare() {
        if (null == filePath) {
            throw Exception("No file path")
        }
        if (player == null) {
            // Two separate meters are made: this one drives adaptive track selection, and
            // bandwidthMeter1 is handed to the data source factory.
            val bandwidthMeter = DefaultBandwidthMeter()
            val videoTrackSelectionFactory =
                AdaptiveTrackSelection.Factory(bandwidthMeter)
            val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

            val bandwidthMeter1 = DefaultBandwidthMeter()

            val dataSourceFactory =
                DefaultDataSourceFactory(context, Util.getUserAgent(context, appName), bandwidthMeter1
            )

            //创建MediaSource
            mediaSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(this.filePath))

            // extension renderer mode 1: extension renderers on
            val renderersFactory: DefaultRenderersFactory =
                DefaultRenderersFactory(context, null, 1)

            // decoders are looked up through CodecUtil
            renderersFactory.setMediaCodecSelector(object : MediaCodecSelector {
                // Decoder lookup is handed to CodecUtil, and the cast produces the mutable list
                // type that this override declares.
                override fun getDecoderInfos(
                    mimeType: String,
                    requiresSecureDecoder: Boolean,
                    requiresTunnelingDecoder: Boolean
                ): MutableList<MediaCodecInfo> {
                    if (DebugLog.isEnabled()) Log.i(this::class.simpleName, "getDecoderInfos")
                    return CodecUtil.getDecoderInfos(
                        mimeType,
                        requiresSecureDecoder,
                        requiresTunnelingDecoder
                    ) as MutableList<MediaCodecInfo>
                }

                override fun getPassthroughDecoderInfo(): MediaCodecInfo? {
                    if (DebugLog.isEnabled()) Log.i(this::class.simpleName, "getPassthroughDecoderInfo")
                    return CodecUtil.getPassthroughDecoderInfo()
                }
            })
            // The listener is added only here, alongside the player's creation, so it is
            // registered once per player.
            player = ExoPlayerFactory.newSimpleInstance(context,renderersFactory,trackSelector)
            player!!.addListener(PlayerListener())

        }
        player!!.prepare(mediaSource!!)
        player!!.playWhenReady = false
    }

    /**
     * onStart fires as soon as the flag is set, before any frame is actually rendered.
     */
    override fun start() {
        player?.playWhenReady = true
        onPlayStateListener?.onStart(this)
    }

    override fun pause() {
        // Unlike start and stop, the listener is told before playWhenReady changes.
        onPlayStateListener?.onPause(this)
        player?.playWhenReady = false
    }

    override fun stop() {
        player?.playWhenReady = false
        onPlayStateListener?.onStop(this)
    }

    /**
     * The position in milliseconds goes straight to ExoPlayer. Without a player the call is only
     * logged.
     */
    override fun seekTo(time: Long) {
        if (player != null) {
            player!!.seekTo(time)
        } else {
            if (DebugLog.isEnabled()) Log.e(ExoWrapper::class.simpleName, "Player is not initialized first")
        }
    }

    override fun release() {
        if (player != null) {
            player!!.release()
            // Clearing the field turns the later getters and controls into no-ops, and makes the
            // next prepare() build a new player and source, whose ready state is reported again.
            player = null
            isPrepared = false
        }
    }

    /**
     * Reports the requested state rather than actual playback, so it stays true while buffering or
     * after the media ends.
     */
    override fun isPlaying(): Boolean {
        return player?.playWhenReady ?: false
    }

    override val currentPosition: Long
        get() = player?.currentPosition ?: 0L

    /**
     * ExoPlayer may return its unset-time constant here until the duration is known. Zero comes
     * back only when there is no player.
     */
    override val videoDuration: Long
        get() = player?.duration ?: 0L

    override val bufferedPercentage: Int
        get() = player?.bufferedPercentage ?: 0

    /**
     * videoFormat stays null until a video track is selected, so width and height read 0 until
     * then.
     */
    override val videoWidth: Int
        get() = player?.videoFormat?.width ?: 0

    override val videoHeight: Int
        get() = player?.videoFormat?.height ?: 0

    override fun switchPlayerSource(filePath:String) {

    }


    private inner class PlayerListener : Player.EventListener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

            // 3: ready to play
            if (playbackState == 3) {
                val message = "Player state=${playbackState}, duration=${player!!.duration}ms"
                if (DebugLog.isEnabled()) Log.i(PlayerListener::class.simpleName, message)
                // isPrepared is cleared only by release(), so onPrepared fires once per player,
                // not again on a re-prepare of the same player.
                if (!isPrepared) {
                    isPrepared = true
                    // Reuses the videoWidth and videoHeight getters. The frame rate becomes 0f
                    // only when videoFormat is null.
                    onPlayStateListener?.onPrepared(this@ExoWrapper, player!!.duration,
                        player!!.videoFormat?.frameRate ?: 0f, videoWidth, videoHeight)
                }
            }
        }

        /**
         * A behind-live-window error re-runs prepare, which reuses the existing player and
         * mediaSource and sends no onError. Every other error is passed on as its string form.
         */
        override fun onPlayerError(e: ExoPlaybackException) {
            val message = "onPlayerError: $e"
            if (DebugLog.isEnabled()) Log.e(PlayerListener::class.simpleName, message)
            if (isBehindLiveWindow(e))
                prepare()
            else
                onPlayStateListener?.onError(e.toString())
        }
    }

    companion object {

        /**
         * The type check comes first because ExoPlayer's sourceException accessor throws for
         * non-source errors. Otherwise the cause chain is walked: for example, a source error
         * whose cause's cause is a BehindLiveWindowException returns true after two steps, and a
         * chain that ends in null returns false.
         */
        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            var cause: Throwable? = e.sourceException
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
