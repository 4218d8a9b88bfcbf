/*
 * One lock guards all muxer state (the MediaMuxer, the track indices, the started flag and the
 * first and last video pts), because formats, samples and stop arrive from the encoders'
 * callbacks. The expected order is prepare, then onOutputFormatChanged for each encoder, then
 * onEncodedData, then start2 or stop2. The start and stop reports go out after the lock is
 * released. Raw-frame writer calls do nothing here.
 */
package app.video.mux

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import com.belraren.shortvideosdk.encoder.Encoder
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.presenter.MuxMonitor
import com.belraren.shortvideosdk.presenter.impl.RecordKit
import com.belraren.shortvideosdk.utils.RecordCommon
import media.muxer.Muxer
import java.nio.ByteBuffer

/**
 * Writes the hardware encoders' output into an MP4 (android.media.MediaMuxer) at the context's
 * ioContext path. prepare() opens the file for one segment and reports the start; the tracks are
 * added as the encoders announce their formats, and writing starts once the video track (and the
 * audio track, when audio is on) is there. start2() finishes the file and reports the segment's
 * length (monitor info 111).
 */
class HardwareMuxer(private var context: MediaContext, private var listener: Muxer.MuxListener?) : Muxer {

    private val lock = Any()
    private var muxer: MediaMuxer? = null
    private var monitor: MuxMonitor? = null
    private var inputPlayer: RecordKit.InputPlayerInterface? = null
    private var videoTrack = -1
    private var audioTrack = -1
    private var started = false
    private var audioEnabled = false
    private var startTime = 0L
    private var maxDuration = 0L
    private var timestamp = 0L
    private var lastTimestamp = 0L
    private var firstPts = -1L
    private var width = 0
    private var height = 0

    override fun prepare(context: MediaContext) {
        synchronized(lock) {
            this.context = context
            // Closes any muxer left from an earlier segment first. The JVM monitor is reentrant,
            // so release's own synchronized block runs inside this one.
            release()
            try {
                // A null path throws here and is caught like any open failure: error -1 is
                // reported and prepare returns before onMuxStart, with muxer left null.
                muxer = MediaMuxer(context.ioContext.path!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            } catch (e: Exception) {
                Log.e(TAG, "open ${context.ioContext.path} failed", e)
                listener?.onMuxError(-1, e.toString())
                return
            }
            videoTrack = -1
            audioTrack = -1
            started = false
            firstPts = -1L
        }
        listener?.onMuxStart()
        monitor?.onInfo(MuxMonitor.INFO_START_RECORD, 0.0, 0.0, null)
    }

    override fun addVideoTrack(format: MediaFormat) {
        synchronized(lock) {
            // Only the first format per track is added, and only before start, because MediaMuxer
            // takes no new tracks once started. startIfReady runs either way.
            if (videoTrack < 0 && muxer != null && !started) videoTrack = muxer!!.addTrack(format)
            startIfReady()
        }
    }

    override fun addAudioTrack(format: MediaFormat) {
        synchronized(lock) {
            if (audioTrack < 0 && muxer != null && !started) audioTrack = muxer!!.addTrack(format)
            startIfReady()
        }
    }

    private fun startIfReady() {
        if (started || muxer == null || videoTrack < 0) return
        // Audio is waited for only when audioEnabled is set, audioMode is 0 and context audio
        // isn't disabled. audioEnabled starts false, so it must be set before the video format
        // arrives. Otherwise the file starts video-only, audioTrack stays -1, and audio samples
        // are dropped.
        if (audioEnabled && audioTrack < 0 && context.audioMode == 0 && !context.audio.disabled) return
        muxer!!.start()
        started = true
    }

    override fun onOutputFormatChanged(encoder: Encoder, format: MediaFormat) {
        val mime = format.getString(MediaFormat.KEY_MIME) ?: return
        if (mime.startsWith("video/")) addVideoTrack(format) else addAudioTrack(format)
    }

    override fun onEncodedData(encoder: Encoder, bufferInfo: MediaCodec.BufferInfo, bytebuffer: ByteBuffer) {
        synchronized(lock) {
            // Samples that arrive before start are dropped, not buffered. Codec-config buffers are
            // skipped because that data reaches the muxer in the format given to addTrack.
            if (!started || bufferInfo.size <= 0) return
            if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) return
            // The track is chosen by encoder class: only VideoEncoder instances write to the video
            // track, and any other encoder writes to the audio track.
            val isVideo = encoder is com.belraren.shortvideosdk.encoder.impl.VideoEncoder
            val track = if (isVideo) videoTrack else audioTrack
            if (track < 0 || (!isVideo && !audioEnabled)) return
            if (isVideo) {
                // firstPts is reset only in prepare, and lastTimestamp follows only video samples,
                // so the duration covers video alone.
                if (firstPts < 0) {
                    firstPts = bufferInfo.presentationTimeUs
                    monitor?.onInfo(RecordCommon.INFO_FIRST_VIDEO_FRAME_SENT_TO_ENCODER, 0.0, 0.0, bufferInfo.presentationTimeUs)
                }
                lastTimestamp = bufferInfo.presentationTimeUs
            }
            muxer!!.writeSampleData(track, bytebuffer, bufferInfo)
        }
    }

    /** Finishes the segment's file. */
    override fun start2() {
        val duration: Long
        synchronized(lock) {
            // The pts values are microseconds. For example, firstPts 1,000,000 and last 4,500,000
            // give 3,500,000 / 1000 = 3500 ms. With no video sample written, firstPts stays -1 and
            // the duration is 0.
            duration = if (firstPts >= 0) (lastTimestamp - firstPts) / 1000 else 0
            release()
        }
        monitor?.onInfo(MuxMonitor.INFO_STOP_RECORD, duration.toDouble(), 0.0, null)
        listener?.onStopped(0)
    }

    override fun stop2() = start2()

    /**
     * Only audio stops here; the muxer stays started and video samples keep being written.
     */
    override fun pause3() {
        setAudioEnabled(false)
    }

    override fun release() {
        synchronized(lock) {
            try {
                // The nested try makes release() run even when stop() throws. Either failure is
                // only logged, and muxer is nulled regardless.
                try {
                    if (started) muxer?.stop()
                } finally {
                    muxer?.release()
                }
            } catch (e: Exception) {
                Log.e(TAG, "release failed", e)
            }
            muxer = null
            started = false
        }
    }

    /**
     * firstPts and the track indices are left as they are; the next prepare resets them.
     */
    override fun reset() {
        release()
        timestamp = 0
        lastTimestamp = 0
    }

    override fun setAudioEnabled(enabled: Boolean) {
        audioEnabled = enabled
    }

    override fun setListener(listener: Muxer.MuxListener?) {
        this.listener = listener
    }

    override fun getListener(): Muxer.MuxListener? = listener

    override fun setMaxDuration(maxDuration: Long) {
        this.maxDuration = maxDuration
    }

    override fun setMonitor(monitor: MuxMonitor) {
        this.monitor = monitor
    }

    override fun setInputPlayer(inputPlayer: RecordKit.InputPlayerInterface) {
        this.inputPlayer = inputPlayer
    }

    override fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    override fun writeSample(callback: Muxer.ProgressCallback, time: Long) {
        callback.onSaveProgress(100)
    }

    // Frame writer: the hardware path gets encoded samples through onEncodedData, not raw frames.
    override fun isReady(): Boolean = started

    override fun writeFrameWithFlags(width: Int, height: Int, data: ByteArray, timeMs: Long, outputDuration: Long, flag: Int): Boolean = false

    override fun writeFrame(width: Int, height: Int, data: ByteArray, sampleTime: Long, outputDuration: Long) {}

    override fun writeBuffer(buffer: ByteArray) {}

    override fun writeCsd(data: ByteArray) {}

    override fun flush() {}

    override fun getTimestamp(): Long = timestamp

    override fun getLastTimestamp(): Long = lastTimestamp

    override fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    override fun setWidth(width: Int) {
        this.width = width
    }

    override fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    companion object {
        private const val TAG = "HardwareMuxer"
    }
}
