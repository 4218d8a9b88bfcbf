/*
 * EditorKit re-encodes one input video into an output MP4, with optional music mixing, volume
 * change, audio and video speed changes, audio repeats and GL filters or stickers. Video frames
 * are decoded into a texture on an offscreen EGL surface, drawn by the render and fed to the video
 * encoder. Audio is decoded to PCM, run through a Sonic speed processor and fed to the AAC
 * encoder. Both encoders write to one muxer. Most work is queued on a single background pipeline:
 * init builds the surface and render, prepare builds the extractor and decoders, save builds the
 * muxer and encoders, and onPrepared starts them. When music or a non-unit video volume is set,
 * prepare first hands the file to EditCliApi and re-enters itself from the handler once that job
 * reports success.
 */
package com.belraren.shortvideosdk.presenter.impl

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import app.audio.AudioFileWriter
import app.audio.AudioPlayer
import com.belraren.shortvideosdk.audio.impl.Sonic
import app.audio.aac.AacEncoder
import com.belraren.shortvideosdk.decoder.AudioDecoder
import app.video.media.MediaDecoder
import app.video.media.TrackExtractor
import com.belraren.shortvideosdk.decoder.VideoDecoder
import com.belraren.shortvideosdk.decoder.impl.AudioDecoderImpl
import com.belraren.shortvideosdk.decoder.impl.VideoDecoderImpl
import com.belraren.shortvideosdk.egl.CameraEglSurface
import com.belraren.shortvideosdk.encoder.Encoder
import com.belraren.shortvideosdk.encoder.impl.AudioEncoder
import com.belraren.shortvideosdk.encoder.impl.VideoEncoder
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.FrameSpeedConfig
import com.belraren.shortvideosdk.entity.LangSpeed
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.entity.SdkInitializer
import com.belraren.shortvideosdk.media.helper.BufferInfoCopier
import media.muxer.Muxer
import media.muxer.MuxerFactory
import com.belraren.shortvideosdk.pipeline.RenderPipeline
import com.belraren.shortvideosdk.pipeline.impl.thread.BackgroundThreads
import com.belraren.shortvideosdk.task.thread.TaskThreads
import com.belraren.shortvideosdk.presenter.FilterSupport
import com.belraren.shortvideosdk.presenter.MediaEditor
import com.belraren.shortvideosdk.render.Render
import com.belraren.shortvideosdk.render.impl.VideoRender
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker
import com.belraren.shortvideosdk.utils.FilterIndex
import com.belraren.shortvideosdk.utils.MediaSegment
import com.belraren.shortvideosdk.utils.RecorderUtil
import com.belraren.shortvideosdk.widget.EditCliApi
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.util.ArrayList

internal class EditorKit private constructor(
    ctx: Context,
    detachResourceWhenFinish: Boolean = false
) :
    MediaEditor, MediaDecoder.DecoderSampleListener, MediaDecoder.DecoderStateListener,
    Encoder.OnPreparedListener, Encoder.EncoderStateListener,
    VideoEncoder.OnVideoDataListener, Muxer.ProgressListener {
    /**
     * Gates the per-sample sample-time log in getAudioFrameDuration.
     */
    private val verbose = true
    private val TAG: String = "EditorKit"
    /**
     * Shared audio, video and output settings read by the decoders, encoders and muxer.
     * prepareAudioEncoder overwrites the audio part with values from the source track.
     */
    private val context: MediaContext = MediaContext(ctx)
    /**
     * Only its bitrate is read here. prepareVideoEncoder copies it into context when it is
     * positive.
     */
    private val requestVideoContext = MediaContext.VideoConfig.create()

    // 后期处理的管线程
    private var pipeline: RenderPipeline? = null

    /**
     * Offscreen GL surface whose texture receives decoded video frames. It is created, used and
     * released only inside pipeline tasks.
     */
    private var eglSurface: CameraEglSurface? = null
    private var render: Render? = null

    private var muxer: Muxer? = null
    private var videoDecoder: VideoDecoder? = null
    private var videoEncoder: VideoEncoder? = null

    private var extractor: TrackExtractor? = null
    private var audioDecoder: AudioDecoder? = null
    private var audioEncoder: Encoder? = null

    /**
     * Index 0 is set when the video encoder ends and index 1 when the audio encoder ends.
     * onEnd(Encoder) reads both, and stop clears them.
     */
    private var flag = booleanArrayOf(false, false)

    /**
     * When non-empty, prepare routes the input through EditCliApi.mixMedia before editing.
     */
    private var musicPath: String? = null
    private var musicStartTimeMs: Double = 0.0

    private var videoVolume: Double = 1.0
    private var musicVolume: Double = 0.0

    /**
     * Copies of the size last passed to setVideoSize, starting from the context defaults.
     */
    private var videoWidth: Int = context.getVideo().getWidth()
    private var videoHeight: Int = context.getVideo().getHeight()

    private var inputPath: String? = null
    private var inputTrailerPath: String? = null

    private var filterVideoPath: String? = null
    private var muxPath: String? = null
    private var trailerPath: String? = null

    /**
     * Request code passed to concatMusic. A callback carrying this type only deletes the two
     * intermediate files below.
     */
    private val MERGE_INDEX = 10086
    /**
     * Target of addConcatMusic. onEnd(Encoder) deletes it once encoding finishes.
     */
    private val dstMusicPath = RecorderUtil.vodDirectory + "/videoLongMusic.mp3"
    private var copyMusicPath = RecorderUtil.vodDirectory + "copyMusic.mp3" //这事一个中间文件
    private var listPath = RecorderUtil.vodDirectory + "list.txt" //这事一个中间文件

    /**
     * Receives completion of EditCliApi jobs. Type echoes the request code given when the job was
     * started, for example 4099 from mixMedia and 4100 from adjustMediaVolume.
     */
    private var editorCallback: EditCliApi.EditorKitCallback = object : EditCliApi.EditorKitCallback {
        override fun onMediaHandledFinish(type: Int, result: Int, output: String) {
            if (type == MERGE_INDEX) {
                var file = File(copyMusicPath)
                if (file.exists()) {
                    if (file.delete()) {
                        Log.i(TAG, "file deleted: " + file.path)
                    } else {
                        Log.i(TAG, "file does NOT deleted: " + file.path)
                    }
                }
                file = File(listPath)
                if (file.exists()) {
                    if (file.delete()) {
                        Log.i(TAG, "file deleted: " + file.path)
                    } else {
                        Log.i(TAG, "file does NOT deleted: " + file.path)
                    }
                }
            } else if (type != 4097 && type != 4096) {
                if (type == 4097) {
                    if (inputTrailerPath != null) {
                        if (File(inputTrailerPath).exists()) {
                            val list = ArrayList<MediaSegment>()
                            val mediaInfoOne = MediaSegment()
                            mediaInfoOne.setPath(muxPath!!)
                            val mediaInfoTwo = MediaSegment()
                            mediaInfoTwo.setPath(inputTrailerPath!!)
                            list.add(mediaInfoOne)
                            list.add(mediaInfoTwo)
                            EditCliApi.getInstance().mergeMedia(
                                list,
                                trailerPath!!,
                                1, 4098
                            )
                            return
                        }
                    }

                    val file = File(muxPath)
                    if (file.exists()) {
                        file.renameTo(File(context.getOutput().getPath()!!))
                    }
                    handler.obtainMessage(MESSAGE_FINISH, 0, 0).sendToTarget()
                } else if (type == 4098) {
                    val file = File(muxPath)
                    if (file.exists()) {
                        file.delete()
                    }
                    val rvideo = File(trailerPath)
                    if (rvideo.exists()) {
                        rvideo.renameTo(File(context.getOutput().getPath()!!))
                    }
                    handler.obtainMessage(MESSAGE_FINISH, 0, 0).sendToTarget()
                } else if (type == 4099) {
                    Log.i(
                        TAG,
                        "notify music mix completed, result=$result, path=$output"
                    )
                    // Only a zero result swaps inputPath to the processed file and wakes the
                    // handler. A non-zero result posts nothing, so neither prepare nor an error
                    // callback follows.
                    if (result == 0) {
                        inputPath = output
                        handler.obtainMessage(MESSAGE_MUSIC_MIX_FINISH, 0, 0).sendToTarget()
                    }
                } else if (type == 4100) {
                    Log.i(
                        TAG,
                        "notify music volume change completed, result = $result, path = $output"
                    )
                    if (result == 0) {
                        inputPath = output
                        handler.obtainMessage(MESSAGE_MUSIC_VOLUME_CHANGE_FINISH, 0, 0).sendToTarget()
                    }
                }
            }
        }
    }
    private val MESSAGE_FINISH = 1
    private val MESSAGE_MUSIC_MIX_FINISH = 2
    private val MESSAGE_MUSIC_VOLUME_CHANGE_FINISH = 3
    private val MESSAGE_ERROR = 4
    /**
     * Bound to the looper of the thread that constructed EditorKit, so listener callbacks and the
     * re-entry into prepare run there and not on the pipeline thread.
     */
    private val handler: Handler = Handler(Handler.Callback { msg ->
        if (msg.what == MESSAGE_FINISH) {
            saveProgressListener?.onSaveProgress(100)
            // Elapsed milliseconds since prepare started the filter stage.
            val time = System.currentTimeMillis() - filterVideoStartTime
            Log.i(TAG, "edit cost: $time")
        } else if (msg.what == MESSAGE_ERROR) {
            saveProgressListener?.onHandleFailure()
        } else if (msg.what == MESSAGE_MUSIC_MIX_FINISH) {
            // 音频处理异步模式下mix完成
            Log.i(TAG, "edit video async when music mix finished.")
            // Without an AudioProcessListener the edit continues automatically.
            // audioProcessingDone makes prepare skip the audio-effect step and edit the processed
            // inputPath. With a listener, the caller gets the path and decides when to prepare.
            if (listener == null) {
                audioProcessingDone = true
                prepare()
            } else {
                listener!!.onProcessed(MESSAGE_MUSIC_MIX_FINISH, inputPath!!)
            }
        } else if (msg.what == MESSAGE_MUSIC_VOLUME_CHANGE_FINISH) {
            // 音频处理异步模式下调节音量完成
            Log.i(TAG, "edit video async when music volume adjust finished.")
            if (listener == null) {
                audioProcessingDone = true
                prepare()
            } else {
                listener!!.onProcessed(MESSAGE_MUSIC_VOLUME_CHANGE_FINISH, inputPath!!)
            }
        }
        // Returning false lets Handler.handleMessage run as well.
        false
    })

    /**
     * onMuxStart is the only place the audio decoder is started, so audio samples reach the
     * encoder only after the muxer has started. onPrepared starts just the video decoder.
     */
    private var onMuxerListener: Muxer.MuxListener = object : Muxer.MuxListener {
        override fun onMuxError(err: Int, msg: String) {
            Log.e(
                TAG,
                "onMuxError $err, $msg"
            )
        }

        override fun onMuxStart() {
            Log.i(TAG, "onMuxStart")
            audioDecoder?.start()
        }
    }

    private var stateListener: MediaEditor.StateListener? = null
    private var saveProgressListener: MediaEditor.SaveProgressListener? = null
    private var listener: MediaEditor.AudioProcessListener? = null
    /**
     * Runnable passed to save. It runs at the end of stop's pipeline task and is then cleared.
     */
    private var endEvent: Runnable? = null

    private var repeatVideoTimes = 0
    /**
     * NaN until repeatVideo is called. prepareDecoder hands these values to the video decoder.
     */
    private var repeatVideoStartMs = Double.NaN
    private var repeatVideoDuration = Double.NaN

    /**
     * Source duration given with the progress listener. The muxer gets a progress listener only
     * when this is positive, and concatMusic uses it as the target length.
     */
    private var videoDuration: Long = 0

    // 变速相关
    private var refreshVideoSpeedRatio = false
    /**
     * Tracks where getRatioPresentation is relative to the speed-change window: inside it,
     * catching up after it, or back on the source timeline.
     */
    private var changeRatioState = ChangeRatio.IDLE
    private var videoChangeSpeedStartMs = Double.NaN
    private var videoChangeSpeedDuration = Double.NaN
    private var videoChangeSpeedRatio = Double.NaN
    /**
     * Presentation times in microseconds for the current and previous frame, before and after
     * remapping.
     */
    private var originalPts: Long = 0
    private var adjustedPTS: Long = 0
    private var lastOriginalPts: Long = 0
    private var lastAdjustedPts: Long = 0

    /**
     * Highest percentage seen from the muxer. It is stored only.
     */
    private var latestProgressPercentage = 0

    private var filterVideoStartTime: Long = 0//后处理加trailer的耗时

    private enum class ChangeRatio {
        IDLE, CHANGING, RECOVERING
    }

    private fun getHeight(): Int {
        return context.getVideo().getHeight()
    }

    private fun getWidth(): Int {
        return context.getVideo().getWidth()
    }

    private fun getFps(): Int {
        return context.getVideo().getFps()
    }

    /**
     * Set by the handler after an async mix or volume job succeeds, and cleared by reset. While
     * true, prepare skips startEditWithAudioEffect.
     */
    private var audioProcessingDone = false

    // Audio encode configurations
    private val kSamplesLength = 1024
    private val bufferToEncode = ByteArray(kSamplesLength)

    /**
     * Sent to the audio processor before every write. Speed is recomputed from the sample's
     * position, while pitch and rate stay at 1.
     */
    private var speed = 1f
    private var pitch = 1f
    private var rate = 1f

    private var audioFrameDuration: Long = 0
    private var previousTimestamp: Long = 0
    private var audioSample: ByteArray? = null

    /**
     * Latches startTs from the first accepted audio buffer, so audio positions are measured from
     * the start of decoding.
     */
    private var firstDecodedFrame = true
    private var frameCount = 0

    // 变速相关
    private val speedList = ArrayList<LangSpeed>()
    /**
     * Pending audio repeat ranges. Each is removed once its captured audio has been replayed.
     */
    private val repeatList = ArrayList<FrameSpeedConfig>()
    /**
     * Processed PCM captured while inside a repeat range. It is shared by all configs and cleared
     * after each replay.
     */
    private val repeatDataList = ArrayList<RepeatData>()
    private var startTs = 0f
    /**
     * The first MAX_SKIP_FRAME_COUNT video frames are rendered but not encoded.
     */
    private var skipFrameCounter = 0
    private val MAX_SKIP_FRAME_COUNT = 3
    /**
     * Running output audio clock in seconds. Every encoded audio chunk, original or replayed,
     * takes its PTS from here and advances it.
     */
    private var offsetSeconds = 0f

    // 音频处理相关
    private var audioProcessor: AudioPlayer? = null
    private var audioProcessedBuffer: ByteArray? = null

    // Write AAC bytes to this path when debugging aac encoding with a .aac file player.
    private val saveAacFile = false
    /**
     * Created only when saveAacFile is true, to dump the processed PCM as AAC.
     */
    private var aacWriter: AudioFileWriter? = null

    /**
     * First video PTS in microseconds that is non-zero and differs from the track's start time. It
     * is subtracted from every encoded video timestamp so the output video starts near zero.
     */
    private var startVideoPts: Long = 0

    /**
     * Decoded audio buffers shorter than this many bytes are dropped in onSample.
     */
    private val AAC_MIN_SAMPLE_SIZE = 1024

    // Debug logging that only runs while the SDK debug log is enabled.
    private fun debugMessage(vararg msg: Any?): String {
        return when {
            msg.isEmpty() -> "null"
            msg.size == 1 -> msg[0].toString()
            else -> msg.contentToString()
        }
    }

    private fun logI(vararg msg: Any?) {
        if (DebugLog.isEnabled()) {
            Log.i(EditorKit::class.simpleName, debugMessage(*msg))
        }
    }

    private fun logD(vararg msg: Any?) {
        if (DebugLog.isEnabled()) {
            Log.d(EditorKit::class.simpleName, debugMessage(*msg))
        }
    }

    private fun logW(vararg msg: Any?) {
        if (DebugLog.isEnabled()) {
            Log.w(EditorKit::class.simpleName, debugMessage(*msg))
        }
    }

    private fun logE(vararg msg: Any?) {
        if (DebugLog.isEnabled()) {
            Log.e(EditorKit::class.simpleName, debugMessage(*msg))
        }
    }

    /**
     * Returns the gap in seconds between the extractor's current audio sample time and the one
     * seen at the previous call. For example, 0 then 23220 µs gives 0.02322. A negative sample
     * time, which MediaExtractor reports when no sample is left, keeps the last duration.
     */
    private fun getAudioFrameDuration(): Float {
        val pre = extractor!!.getAudioTrack()!!.sampleTime
        if (verbose)
            logI("Current sample time=$pre")
        if (pre >= 0) {
            audioFrameDuration = pre - previousTimestamp
            previousTimestamp = pre
        }
        return audioFrameDuration / 1000_000f
    }

    /**
     * Converts a 16-bit PCM byte count to seconds. For example, 4096 bytes at 44100 Hz stereo
     * gives 4096 / 176400 ≈ 0.0232 s.
     */
    private fun getDurationFromBufferLength(bufferLength: Int): Float {
        return bufferLength.toFloat() / (context.getAudio().getSampleRate() * 2 * context.getAudio().getChannel())
    }

    /**
     * Remaps a video PTS in µs for the speed window given in ms. Inside the window each frame gap
     * is multiplied by the ratio, and after it gaps are scaled by 1/ratio until the remapped time
     * drops below the source time. For ratio 2 and window 1000 ms to 2000 ms, a 33,333 µs step
     * becomes 66,666 µs inside it and 16,666 µs afterwards, which catches up. A ratio of 1 or NaN
     * returns the input unchanged.
     */
    private fun getRatioPresentation(presentation: Long): Long {
        var needAdjustPts = presentation
        lastOriginalPts = originalPts
        // In IDLE the remapped clock follows the source, so the next window starts from the real
        // previous PTS.
        if (changeRatioState == ChangeRatio.IDLE) {
            lastAdjustedPts = lastOriginalPts
            adjustedPTS = presentation
        } else {
            lastAdjustedPts = adjustedPTS
        }
        originalPts = presentation
        if (videoChangeSpeedRatio != 1.0 && !videoChangeSpeedRatio.isNaN()) {
            if (originalPts >= videoChangeSpeedStartMs * 1000 && originalPts <= (videoChangeSpeedStartMs + videoChangeSpeedDuration) * 1000) {
                changeRatioState = ChangeRatio.CHANGING
                adjustedPTS =
                    (lastAdjustedPts + (originalPts - lastOriginalPts) * videoChangeSpeedRatio).toLong()
            } else if (adjustedPTS > originalPts) {
                changeRatioState = ChangeRatio.RECOVERING
                adjustedPTS =
                    (lastAdjustedPts + (originalPts - lastOriginalPts) * (1 / videoChangeSpeedRatio)).toLong()
            } else if (adjustedPTS < originalPts) {
                changeRatioState = ChangeRatio.IDLE
            }
            needAdjustPts = adjustedPTS
        }
        return needAdjustPts
    }

    /**
     * Returns the rate of the first speed range containing the position in seconds, with both ends
     * inclusive, so an earlier overlapping range wins. Positions outside every range give 1.
     */
    private fun getSpeedFromCurrentTime(current: Float): Float {
        if (audioProcessor!!.getSpeeds() != null) {
            if (audioProcessor!!.getSpeeds()!!.size > 0) {
                for (speed in audioProcessor!!.getSpeeds()!!) {
                    if (current >= speed.getStart() && current <= speed.getEnd()) {
                        return rateFromSpeedLevel(speed.getLevel())
                    }
                }
            }
        }
        return 1f
    }

    private fun rateFromSpeedLevel(level: LangSpeed.LangSpeedLevel): Float {
        return when (level) {
            LangSpeed.LangSpeedLevel.SPEED_LEVEL_SLOWEST -> 0.333f
            LangSpeed.LangSpeedLevel.SPEED_LEVEL_SLOW -> 0.5f
            LangSpeed.LangSpeedLevel.SPEED_LEVEL_FAST -> 2f
            LangSpeed.LangSpeedLevel.SPEED_LEVEL_FASTEST -> 3f
            else -> 1f
        }
    }

    /**
     * Converts ms to seconds. For example, start 2000 and duration 1500 give the range [2.0, 3.5].
     * The list reaches Sonic only in prepareAudioEncoder, so calls must come before save.
     */
    override fun changeAudioSpeed(
        start: Long,
        duration: Long,
        level: LangSpeed.LangSpeedLevel
    ) {
        val time = LangSpeed()
        time.setStart(start / 1000f)
        time.setEnd(time.getStart() + duration / 1000f)
        time.setLevel(level)
        speedList.add(time)
    }

    /**
     * The range is stored in seconds like changeAudioSpeed. The count is consumed by the do-while
     * in onSample.
     */
    override fun repeatAudio(start: Long, duration: Long, count: Int) {
        val config = FrameSpeedConfig()
        config.setStart(start / 1000f)
        config.setEnd(config.getStart() + duration / 1000f)
        config.setTimes(count)
        repeatList.add(config)
    }

    /**
     * Copy of one processed PCM chunk and its BufferInfo, held until its repeat range has passed.
     */
    private inner class RepeatData {
        var repeatData: ByteArray? = null
        var info: MediaCodec.BufferInfo? = null
    }

    /**
     * Audio buffers are sped up by Sonic, captured for repeats and encoded on a fresh timeline
     * starting at zero, ignoring source PTS. Video frames get a remapped PTS, are drawn, and,
     * after the first few, are passed to the encoder.
     */
    override fun onSample(
        decoder: MediaDecoder,
        info: MediaCodec.BufferInfo,
        sampleBuffer: ByteBuffer?
    ) {
        if (decoder == audioDecoder) {
            sampleBuffer?.let { buffer ->
                if (buffer.limit() < AAC_MIN_SAMPLE_SIZE) {
                    return
                }
                if (firstDecodedFrame) {
                    startTs = info.presentationTimeUs / 1_000_000f
                    offsetSeconds = 0f
                    firstDecodedFrame = false
                }
                // Grows the copy buffer to fit the decoded data. It never shrinks.
                if (audioSample!!.isEmpty()) {
                    audioSample = ByteArray(buffer.limit())
                } else if (audioSample!!.size < buffer.limit()) {
                    audioSample = ByteArray(buffer.limit())
                }
                buffer.get(audioSample!!, 0, buffer.limit())
                // Resets the decoder buffer's position to 0 after the copy.
                buffer.rewind()
                val currentPositionSeconds = info.presentationTimeUs / 1_000_000f - startTs
                speed = getSpeedFromCurrentTime(currentPositionSeconds)

                audioProcessor!!.setSpeed(speed)
                audioProcessor!!.setPitch(pitch)
                audioProcessor!!.setRate(rate)
                audioProcessor!!.write(audioSample!!, buffer.limit())

                var currentFrameDuration = 0f
                // Sonic may return more or fewer bytes than were written, depending on speed. When
                // it returns none, nothing is encoded and the clock does not advance.
                val numSamples: Int =
                    audioProcessor!!.availableBytes()
                if (numSamples > 0) {
                    if (audioProcessedBuffer != null) {
                        if (audioProcessedBuffer!!.size < numSamples) {
                            audioProcessedBuffer = ByteArray(numSamples)
                        }
                    } else {
                        audioProcessedBuffer = ByteArray(numSamples)
                    }
                    audioProcessor!!.read(audioProcessedBuffer!!, numSamples)
                    if (saveAacFile) {
                        if (aacWriter == null) {
                            val aacFile = File("sdcard/Music/test.aac")
                            aacWriter = AacEncoder(
                                DataOutputStream(
                                    FileOutputStream(aacFile.absolutePath)
                                ),
                                context.getAudio().getSampleRate(),
                                context.getAudio().getChannel(),
                                aacFile.absolutePath
                            )
                            aacWriter!!.start()
                        }
                        aacWriter!!.encode(audioProcessedBuffer!!, 0, numSamples)
                    }
                    var resetFrameConfig: FrameSpeedConfig? = null
                    for (config in repeatList) {
                        if (config.getTimes() > 0) {
                            // While inside a range, each chunk is copied for later replay.
                            // `continue` only moves to the next config, so the chunk is still
                            // encoded normally below.
                            if (config.getStart() <= currentPositionSeconds && config.getEnd() >= currentPositionSeconds) {
                                val timeDataConfig = RepeatData()
                                timeDataConfig.repeatData = ByteArray(numSamples)
                                System.arraycopy(
                                    audioProcessedBuffer!!,
                                    0,
                                    timeDataConfig.repeatData!!,
                                    0,
                                    numSamples
                                )
                                timeDataConfig.info = BufferInfoCopier.copy(info)
                                repeatDataList.add(timeDataConfig)
                                continue
                            }
                            if (config.getEnd() < currentPositionSeconds) {
                                // The do-while runs times+1 passes. With count 2 the captured
                                // chunks are replayed three times, after the one normal pass
                                // already made as they arrived. Replays are placed before the
                                // current chunk on the output clock.
                                do {
                                    for (timeDataConfigForComsumer in repeatDataList) {
                                        timeDataConfigForComsumer.info!!.presentationTimeUs =
                                            (offsetSeconds * 1000000).toLong()
                                        (audioEncoder as AudioEncoder).encode(
                                            timeDataConfigForComsumer.repeatData!!,
                                            timeDataConfigForComsumer.repeatData!!.size,
                                            timeDataConfigForComsumer.info!!
                                        )
                                        // The frame duration is measured once per call, so every
                                        // chunk encoded in this call advances offsetSeconds by the
                                        // same step.
                                        if (0f == currentFrameDuration) {
                                            currentFrameDuration = getAudioFrameDuration()
                                        }
                                        offsetSeconds += currentFrameDuration
                                    }
                                    config.setTimes(config.getTimes() - 1)
                                } while (config.getTimes() >= 0)
                                repeatDataList.clear()
                                resetFrameConfig = config
                            }
                        }
                    }
                    resetFrameConfig?.let { repeatList.remove(it) }
                    info.presentationTimeUs = (offsetSeconds * 1000000).toLong()
                    (audioEncoder as AudioEncoder).encode(audioProcessedBuffer!!, numSamples, info)
                    if (0f == currentFrameDuration) {
                        currentFrameDuration = getAudioFrameDuration()
                    }
                    offsetSeconds += currentFrameDuration
                }
            }
        } else if (decoder == videoDecoder) {
            // Remapped PTS in µs. The render takes milliseconds.
            val newPts = getRatioPresentation(info.presentationTimeUs)
            render?.setPresentationTime(newPts / 1000)
            render?.onFrameAvailable()
            if (skipFrameCounter < MAX_SKIP_FRAME_COUNT) {
                skipFrameCounter++
                return
            }

            // Latched only once, after the skipped frames, from the unmapped PTS.
            if (startVideoPts <= 0 && 0L != info.presentationTimeUs) {
                if (extractor!!.getVideoTrack()!!.startTime != info.presentationTimeUs) {
                    startVideoPts = info.presentationTimeUs
                }
            }

            videoEncoder?.setTimestamp(newPts - startVideoPts)
            frameCount++
            videoEncoder?.onFrameAvailable(null)
        }
    }

    /**
     * The end of video decoding flushes the video encoder. The end of audio decoding pauses the
     * decoder and releases the audio encoder. Each encoder's end then arrives in onEnd(Encoder).
     */
    override fun onEnd(decoder: MediaDecoder) {
        if (decoder == videoDecoder) {
            videoEncoder?.flush()
        }
        if (decoder == audioDecoder) {
            decoder.pause()
            audioEncoder?.release()
            aacWriter?.stop()
        }
    }

    override fun onStart(decoder: MediaDecoder) {

    }

    override fun onPause(decoder: MediaDecoder) {

    }


    /**
     * Returns early when there is no audio track, leaving audioEncoder null. Mime, sample rate,
     * channels, and bitrate and AAC profile when present are copied from the source so the encoder
     * matches it. muxer must already exist, which save ensures by calling prepareMuxer first. The
     * audio track is added to the muxer here.
     */
    private fun prepareAudioEncoder() {
        if (audioDecoder == null) {
            return
        }
        context.getAudio().setMime(extractor!!.getAudioTrack()!!.format.getString(MediaFormat.KEY_MIME))
        context.getAudio().setSampleRate(audioDecoder!!.getSampleRate())
        context.getAudio().setChannel(audioDecoder!!.getChannelCount())
        audioProcessor = Sonic(
            context.getAudio().getSampleRate(),
            context.getAudio().getChannel()
        )
        audioProcessor!!.setSpeeds(speedList)
        if (extractor!!.getAudioTrack()!!.format.containsKey(MediaFormat.KEY_BIT_RATE)) {
            context.getAudio().setBitrate(
                extractor!!.getAudioTrack()!!
                    .format.getInteger(MediaFormat.KEY_BIT_RATE)
            )
        }
        if (extractor!!.getAudioTrack()!!.format.containsKey(MediaFormat.KEY_AAC_PROFILE)) {
            // Logs the profile held before the source value replaces it.
            logD("context.audio.profile " + context.getAudio().getProfile())
            context.getAudio().setProfile(
                extractor!!.getAudioTrack()!!
                    .format.getInteger(MediaFormat.KEY_AAC_PROFILE)
            )
        }

        val sampleSize = audioDecoder!!.getSampleSize()
        logE("Sample size=$sampleSize")
        audioSample = ByteArray(sampleSize)
        audioEncoder = AudioEncoder.create(
            context,
            kSamplesLength * 30,
            muxer!!
        )
        (audioEncoder as AudioEncoder).setSampleSize(sampleSize)
        audioEncoder!!.stateListener = this
        if (muxer != null) {
            muxer!!.addAudioTrack(audioEncoder!!.getOutputFormat())
            if (audioEncoder != null) audioEncoder!!.setEncodedDataListener(muxer!!)
        }
    }

    override fun onMixVideoData(
        data: ByteArray,
        width: Int,
        height: Int,
        timeStamp: Int,
        count: Int
    ) {
        TODO("not implemented")
    }

    override fun onPause(encoder: Encoder) {

    }

    override fun onStart(encoder: Encoder) {
    }

    override fun onHandleFailure() {

    }

    /**
     * Finishes when both encoders have ended, or when the video encoder has ended and the
     * extractor has no audio track. It then reports 100, stops the muxer, resets state through
     * stop(false) and deletes the concatenated music file.
     */
    override fun onEnd(encoder: Encoder) {
        when (encoder) {
            videoEncoder -> flag[0] = true
            audioEncoder -> flag[1] = true
        }

        if (!flag[0] || extractor == null || extractor!!.hasAudio()) {
            if (!flag[0] || !flag[1]) {
                return
            }
        }
        saveProgressListener?.onSaveProgress(100)
        muxer?.stop()
        stop(false)

        val file = File(dstMusicPath)
        if (file.exists()) {
            if (file.delete()) {
                Log.i(TAG, "file deleted: " + file.path)
            } else {
                Log.i(TAG, "file does NOT deleted: " + file.path)
            }
        }
    }

    /**
     * Percentages below 99 pass straight through. At 99 or more the listener sees 99 until the
     * encoders finish, because 100 is sent only from onEnd. Nothing is sent once the required
     * encoders are done.
     */
    override fun onSaveProgress(percentage: Int) {
        if (latestProgressPercentage < percentage) {
            latestProgressPercentage = percentage
        }
        if (percentage >= 99) {
            if (flag[0] && !extractor!!.hasAudio()) {
                return
            }
            if (!flag[0] || !flag[1]) {
                saveProgressListener?.onSaveProgress(99)
            }
        } else {
            saveProgressListener?.onSaveProgress(percentage)
        }
    }

    /**
     * A missing file keeps the previous inputPath. If none was ever set, prepare's pipeline task
     * throws.
     */
    override fun setInputResource(input: File) {
        if (!input.exists()) {
            logE("File is not exists")
            return
        }
        inputPath = input.absolutePath
    }

    override fun setOutputPath(path: String) {
        context.getOutput().setPath(path)
    }

    /**
     * Drops any music, so a volume other than 1.0 makes prepare run only adjustMediaVolume.
     */
    override fun setVolume(volume: Double) {
        musicPath = null
        musicStartTimeMs = 0.0
        videoVolume = volume
    }

    override fun setSaveProgressListener(
        callback: MediaEditor.SaveProgressListener,
        videoDuration: Long
    ) {
        saveProgressListener = callback
        this.videoDuration = videoDuration
    }

    override fun setStateListener(listener: MediaEditor.StateListener) {
        this.stateListener = listener
    }

    override fun setBitrate(bitrate: Int) {
        requestVideoContext.setBitrate(bitrate)
    }

    /**
     * Counters and flags are cleared and the muxer and render released on the calling thread. The
     * remaining teardown is queued on the pipeline, so it runs after work already queued there,
     * and endEvent runs last.
     */
    private fun stop(release: Boolean) {
        startVideoPts = 0
        offsetSeconds = 0f
        firstDecodedFrame = true
        frameCount = 0
        skipFrameCounter = 0
        previousTimestamp = 0
        audioFrameDuration = 0
        adjustedPTS = 0
        lastAdjustedPts = 0
        originalPts = 0
        lastOriginalPts = 0
        for (i in flag.indices) {
            flag[i] = false
        }
        startTs = 0f

        muxer?.release()
        muxer = null

        render?.release()
        render = null


        pipeline?.execute(Runnable {
            eglSurface?.release()
            eglSurface = null

            videoDecoder?.release()
            videoDecoder = null

            audioDecoder?.release()
            audioDecoder = null

            extractor?.release()
            extractor = null

            videoEncoder?.stop()
            videoEncoder = null
            audioEncoder?.stop()
            audioEncoder = null

            audioProcessor?.getSpeeds()?.clear()
            audioProcessor?.close()
            audioProcessor = null
            speedList.clear()
            repeatList.clear()
            repeatDataList.clear()
            audioSample = null

            // Only a full release clears the shared TaskThreads queue.
            if (release) {
                TaskThreads.getInstance().clear()
            }

            logI("Run end event")
            if (endEvent != null) {
                endEvent?.run()
            }
            endEvent = null
        })
    }

    /**
     * Context resources are detached only when that was requested in create.
     */
    override fun release() {
        stop(true)
        pipeline?.release()
        pipeline = null
        if (detachResourceWhenFinish) {
            context.detach()
        }
    }

    /**
     * The output path is checked on the caller's thread. Everything touching the extractor, render
     * or decoders is queued on the pipeline.
     */
    override fun prepare() {
        context.setRealtime(false)
        if (context.getOutput().getPath() == null) {
            throw Exception("Null output path...")
        }
        // Music or a changed volume needs an async EditCliApi pass first. With output
        // "/v/out.mp4", that pass writes "/v/out_music.mp4". The handler calls prepare again after
        // success, and then audioProcessingDone lets it fall through.
        if (!(musicPath == null || musicPath == "") || videoVolume != 1.0) {
            if (!audioProcessingDone) {
                var muxOutPathVideo = context.getOutput().getPath()
                muxOutPathVideo = muxOutPathVideo!!.replace(".mp4", "_music.mp4")
                val fileMux = File(muxOutPathVideo)
                if (fileMux.exists()) {
                    fileMux.delete()
                }
                if (!startEditWithAudioEffect(inputPath!!, muxOutPathVideo)) {
                    handler.obtainMessage(MESSAGE_ERROR, 0, 0).sendToTarget()
                }
                return
            }
        }
        // With output "/v/out.mp4" the paths become "/v/out_filter.mp4", "/v/out_filter_mux.mp4"
        // and "/v/out_filter_trailer.mp4". String.replace changes every ".mp4" occurrence in the
        // path.
        filterVideoPath = context.getOutput().getPath()!!.replace(".mp4", "_filter.mp4")
        muxPath = filterVideoPath!!.replace(".mp4", "_mux.mp4")
        trailerPath = filterVideoPath!!.replace(".mp4", "_trailer.mp4")
        val tmp = File(filterVideoPath)
        if (tmp.exists()) {
            tmp.delete()
        }

        filterVideoStartTime = System.currentTimeMillis()
        // The extractor must exist before prepareDecoder reads its tracks, so it is built in an
        // earlier pipeline task.
        pipeline?.execute(Runnable {
            if (TextUtils.isEmpty(inputPath)) {
                throw IllegalStateException("Please set input file before prepare")
            }
            extractor = TrackExtractor(context, inputPath!!)
            render?.attachSurface(null, getWidth(), getHeight())
            render?.setViewSize(getWidth(), getHeight())
        })
        pipeline?.execute(Runnable {
            prepareDecoder()
            stateListener?.onPrepared()
        })
    }

    override fun save(end: Runnable?) {
        save(0, 0, end)
    }

    /**
     * The range applies only when both bounds are positive, converted from ms to µs. For example,
     * 1500 and 4000 give 1,500,000 to 4,000,000. These tasks queue after prepare's, so the
     * extractor is present unless prepare was never called.
     */
    override fun save(startMs: Int, endMs: Int, end: Runnable?) {
        if (startMs > 0 && endMs > 0) {
            pipeline?.execute(Runnable {
                extractor!!.setRange(startMs * 1000L, endMs * 1000L)
            })
        }
        pipeline?.execute(Runnable {
            if (extractor == null) {
                throw IllegalStateException("Please call prepare first")
            }
            // Order matters: both encoders register with the muxer, so it is created or reset
            // first.
            prepareMuxer()
            prepareAudioEncoder()
            prepareVideoEncoder()

            endEvent = end
        })
    }

    /**
     * Must run on the pipeline thread, which owns the EGL context. The surface is sized from the
     * current context video size.
     */
    private fun prepareSurface() {
        logI(
            "prepareSurface " + context.getVideo().getWidth() + "x" + context.getVideo()
                .getHeight()
        )
        eglSurface =
            CameraEglSurface.create(
                context.getVideo().getWidth(),
                context.getVideo().getHeight()
            ) as CameraEglSurface
        updateTexture()
    }

    /**
     * The video decoder outputs into the EGL surface's texture through its SurfaceTexture and
     * receives the repeat settings. An audio decoder is built only when the source has audio.
     * Neither decoder is started here: video starts in onPrepared and audio in onMuxStart.
     */
    private fun prepareDecoder() {
        videoDecoder = VideoDecoderImpl(
            context,
            extractor!!.getVideoTrack()!!,
            eglSurface!!.getTexture(),
            eglSurface!!.getSurfaceTexture()!! as SurfaceTexture,
            pipeline!!,
            false, this
        )
        videoDecoder?.repeatVideo(repeatVideoStartMs, repeatVideoDuration, repeatVideoTimes)
        videoDecoder?.setDecoderSampleListener(this)
        videoDecoder?.prepare()

        if (extractor!!.hasAudio()) {
            audioDecoder = AudioDecoderImpl(
                context,
                extractor!!.getAudioTrack()!!,
                this
            )
            audioDecoder?.setDecoderSampleListener(this)
            audioDecoder?.prepare()
        } else {
            logI("No audio track")
        }
    }

    /**
     * A muxer is kept across runs and only reset. The progress listener is attached only on first
     * creation and only when videoDuration is positive.
     */
    private fun prepareMuxer() {
        if (muxer == null) {
            val msuer = MuxerFactory.create(context, this.onMuxerListener)
            if (videoDuration > 0) {
                msuer.setProgressListener(this, videoDuration)
            }
            muxer = msuer
        } else {
            muxer!!.reset()
        }
    }

    /**
     * Bitrate is the requested value, or 1,500,000 when none was set. The I-frame interval comes
     * from the source or defaults to 1. Max input size, bitrate mode and complexity are copied
     * only when the source format has them.
     */
    private fun prepareVideoEncoder() {
        if (requestVideoContext.getBitrate() > 0) {
            context.getVideo().setBitrate(requestVideoContext.getBitrate())
        } else {
            context.getVideo().setBitrate(1500000)
        }
        if (extractor!!.getVideoTrack()!!.format.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
            context.getVideo().setIFrameInterval(
                extractor!!.getVideoTrack()!!
                    .format.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL)
                    .toFloat()
            )
        } else {
            context.getVideo().setIFrameInterval(1f)
        }

        if (extractor!!.getVideoTrack()!!.format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            context.getVideo().setMaxInputSize(
                extractor!!.getVideoTrack()!!
                    .format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
            )
        }

        if (extractor!!.getVideoTrack()!!.format.containsKey(MediaFormat.KEY_BITRATE_MODE)) {
            context.getVideo().setBitrateMode(
                extractor!!.getVideoTrack()!!
                    .format.getInteger(MediaFormat.KEY_BITRATE_MODE)
            )
        }

        if (extractor!!.getVideoTrack()!!.format.containsKey(MediaFormat.KEY_COMPLEXITY)) {
            context.getVideo().setComplexity(
                extractor!!.getVideoTrack()!!
                    .format.getInteger(MediaFormat.KEY_COMPLEXITY)
            )
        }

        logD(
            "Video bitrate=" + context.getVideo()
                .getBitrate() + ", fps=" + context.getVideo().getFps()
                    + ", iFrameInterval=" +
                    context.getVideo().getIFrameInterval() + ", maxInputSize=" +
                    context.getVideo().getMaxInputSize() +
                    ", bitrateMode=" + context.getVideo().getBitrateMode() +
                    ", complexity=" + context.getVideo().getComplexity()
        )
        // The encoder shares the render's textures and the EGL context, so it can draw rendered
        // frames. Its prepared callback leads to onPrepared.
        videoEncoder = Encoder.EncoderBuilder(
            context,
            render!!.getTextureIds(),
            eglSurface!!.getEglContext()!!
        )
            .setPreparedListener(this)
            .setFrameWriter(muxer!!)
            .build()
        videoEncoder!!.setVideoDataListener(this)
        videoEncoder!!.stateListener = this

        if (muxer != null) {
            if (videoEncoder != null) videoEncoder!!.setEncodedDataListener(muxer!!)
        }
    }

    /**
     * Runs when the video encoder reports it is prepared. It starts the muxer context, both
     * encoders and the video decoder together on the pipeline.
     */
    override fun onPrepared() {
        pipeline?.execute(Runnable {
            muxer?.setContext(context)
            videoEncoder?.start()
            audioEncoder?.start()
            videoDecoder?.start()
        })
    }

    /**
     * The surface texture is sized at creation, so a new size rebuilds the surface and render on
     * the pipeline. Calling this before prepare lets attachSurface use the new size.
     */
    override fun setVideoSize(width: Int, height: Int) {
        // 设置视频大小
        logE("setVideoSize=$width x $height")
        context.getVideo().setWidth(width)
        context.getVideo().setHeight(height)
        this.videoWidth = width
        this.videoHeight = height
        pipeline!!.execute(Runnable {
            render?.release()
            render = null
            eglSurface?.release()
            eglSurface = null
            prepareSurface()
            render = VideoRender.create(
                context, eglSurface!!, pipeline!!
            )
        })
    }

    /**
     * Returns true only when an async EditCliApi job was started. The callback set here then
     * drives the rest. Music needs exactly one track whose mime starts with "audio/". Its start in
     * ms becomes seconds, for example 2500 becomes 2.5. An IOException from setDataSource gives
     * false, and the extractor is released in finally even on the early return.
     */
    private fun startEditWithAudioEffect(source: String, output: String): Boolean {
        //1.首先判断是否有合并音乐，或者改变音量
        //1.1着重处理音乐合并
        try {
            if (musicPath != null && musicPath != "") {
                val musicExtractor = MediaExtractor()
                try {
                musicExtractor.setDataSource(musicPath!!)

                val musicTrackCount = musicExtractor.trackCount

                if (musicTrackCount == 1) {
                    val format = musicExtractor.getTrackFormat(0)
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    if (mime!!.startsWith("audio/")) {
                        logD("startEditWithAudioEffect: Extractor selected track  ($mime): $format")
                        val startTimSeconds = musicStartTimeMs / 1000.0f
                        EditCliApi.getInstance().setCallback(editorCallback)
                        EditCliApi.getInstance().mixMedia(musicPath!!, source, output, musicVolume, videoVolume, startTimSeconds, 4099)
                        return true
                    }
                } else {
                    logW("startEditWithAudioEffect: selected: " + source +
                            " is not a pure audio file or illegal format, numTracks =" + musicTrackCount)
                }
                } finally {
                    musicExtractor.release()
                }
            } else {
                // 需要判断视频中音量是否变化
                if (videoVolume != 1.0) {
                    logD("edit audio just modify source video volume = $videoVolume")
                    EditCliApi.getInstance().setCallback(editorCallback)
                    EditCliApi.getInstance().adjustMediaVolume(source, output, videoVolume, 4100)
                    return true
                }
            }
        } catch (e: IOException) {
            logE("edit audio failed due to invalid path")
        }
        return false
    }

    /**
     * Holds a single window. A later call replaces it. The flag lets resetParams clear it.
     */
    override fun changeVideoSpeed(
        start: Double,
        duration: Double,
        ratio: Double
    ) {
        if (!refreshVideoSpeedRatio) {
            refreshVideoSpeedRatio = true
        }
        videoChangeSpeedStartMs = start
        videoChangeSpeedDuration = duration
        videoChangeSpeedRatio = ratio
    }

    /**
     * Read only in prepareDecoder, so it must be set before prepare.
     */
    override fun repeatVideo(
        start: Double,
        duration: Double,
        count: Int
    ) {
        repeatVideoStartMs = start
        repeatVideoDuration = duration
        repeatVideoTimes = count
    }

    /**
     * Filter and sticker changes are queued on the pipeline because the render is touched only
     * there. They do nothing when the render does not support filters.
     */
    override fun addFilter(index: FilterIndex, filter: BaseFilter) {
        pipeline!!.execute(Runnable {
            (render as? FilterSupport)?.addFilter(index, filter)
        })
    }

    override fun removeFilter(filter: BaseFilter) {
        pipeline!!.execute(Runnable {
            (render as? FilterSupport)?.removeFilter(filter)
        })
    }

    override fun removeFilter(index: FilterIndex) {
        pipeline!!.execute(Runnable {
            (render as? FilterSupport)?.removeFilter(index)
        })
    }

    override fun addSticker(sticker: BaseSticker) {
        pipeline!!.execute(Runnable {
            (render as? FilterSupport)?.addSticker(sticker)
        })
    }

    override fun addSticker(video: StickerVideoInfo) {
        TODO("not implemented")
    }

    override fun removeSticker(sticker: BaseSticker) {
        pipeline!!.execute(Runnable {
            (render as? FilterSupport)?.removeSticker(sticker)
        })
    }

    /**
     * Start is in ms. Music takes effect at the next prepare.
     */
    override fun addMusic(path: String, start: Double, musicVolume: Double, videoVolume: Double) {
        musicPath = path
        musicStartTimeMs = start
        this.musicVolume = musicVolume
        this.videoVolume = videoVolume
    }

    /**
     * Starts concatenating the list into dstMusicPath for videoDuration, with MERGE_INDEX as the
     * request code. musicPath points at that target immediately.
     */
    @Throws(IOException::class)
    override fun addConcatMusic(
        listOfUrl: String,
        start: Double,
        musicVolume: Double,
        videoVolume: Double
    ) {
        EditCliApi.getInstance().concatMusic(listOfUrl, dstMusicPath, copyMusicPath, listPath, videoDuration, MERGE_INDEX)

        musicPath = dstMusicPath
        musicStartTimeMs = start
        this.musicVolume = musicVolume
        this.videoVolume = videoVolume
    }

    /**
     * Clears the speed window and music settings. Afterwards musicVolume is 1.0 rather than its
     * initial 0.0.
     */
    override fun resetParams() {
        videoDecoder?.resetParams()
        if (refreshVideoSpeedRatio) {
            refreshVideoSpeedRatio = false
            videoChangeSpeedStartMs = Double.NaN
            videoChangeSpeedDuration = Double.NaN
            videoChangeSpeedRatio = 0.0
        }
        musicPath = null
        musicStartTimeMs = 0.0
        videoVolume = 1.0
        musicVolume = 1.0
    }

    /**
     * Clearing audioProcessingDone makes the next prepare redo the audio-effect step.
     */
    override fun reset() {
        audioProcessingDone = false
        stop(false)
    }

    override fun setAudioProcessListener(listener: MediaEditor.AudioProcessListener) {
        this.listener = listener
    }

    /**
     * The EGL context is made current first so the texture update applies to this surface.
     */
    private fun updateTexture() {
        eglSurface?.makeCurrent()
        eglSurface?.updateTexture(context)
    }

    /**
     * The only way to construct EditorKit, since the constructor is private.
     */
    companion object {
        fun create(ctx: Context, detachResourceWhenFinish: Boolean = false): MediaEditor {
            return EditorKit(
                ctx,
                detachResourceWhenFinish
            )
        }
    }

    private var detachResourceWhenFinish: Boolean

    /**
     * Runs after all property initializers. It creates the pipeline thread and queues surface and
     * render creation as its first task, so later pipeline work always finds them.
     */
    init {
        this.detachResourceWhenFinish = detachResourceWhenFinish
        pipeline = BackgroundThreads.create("EditorKit")
        SdkInitializer.initialize()

        pipeline!!.execute(Runnable {
            prepareSurface()
            render = VideoRender.create(
                context, eglSurface!!, pipeline!!
            )
        })
    }
}
