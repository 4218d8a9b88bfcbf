/*
 * Bridges the Muxer interface to a NativeMuxer. Encoded video frames and audio data go to native
 * code, and native callbacks for start, finish, errors and upload speed go to a MuxListener and a
 * MuxMonitor, mostly posted through a Handler. A one-second timer, started at construction and
 * stopped by release, reports frame statistics and buffering time. prepare must run before
 * resetClock, which reads the lateinit context. stop sets stopped, which keeps later writes from
 * reaching native code until onFinished or the next prepare clears it.
 */
package app.video.mux

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Handler
import android.util.Log
import media.muxer.Muxer
import com.belraren.shortvideosdk.encoder.Encoder
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.EncoderConfig
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.entity.MediaTimestamper
import com.belraren.shortvideosdk.entity.StabilityTracker
import com.belraren.shortvideosdk.entity.Timestamped
import com.belraren.shortvideosdk.muxer.jni.NativeMuxer
import com.belraren.shortvideosdk.presenter.MuxMonitor
import com.belraren.shortvideosdk.presenter.impl.RecordKit
import com.belraren.shortvideosdk.utils.Parameters
import com.belraren.shortvideosdk.utils.RecordCommon
import java.nio.ByteBuffer

class MuxController @JvmOverloads constructor(
    private var listener: Muxer.MuxListener? = null
) : Muxer, NativeMuxer.MuxCallback {
    /**
     * Plain holder of output settings; every field starts at zero, false or null.
     */
    class MuxConfig {
        var path: String? = null
        var width = 0
        var height = 0
        var fps = 0
        var gopSize = 0
        var bitrate = 0
        var profile = 0
        var useHardware = false
        var enabled = false
        var audioEnabled = false
        var channels = 0
        var sampleRate = 0
    }

    /**
     * Does the actual muxing; this controller receives its callbacks because prepare passes itself
     * to start_.
     */
    private val nativeMuxer = NativeMuxer()
    /**
     * True from stop until onFinished or prepare; it blocks native writes and changes how
     * ERR_RTMP_UPLOAD is mapped.
     */
    private var stopped = false
    /**
     * Shared instance from getInstance. writeFrame ticks it, and the timer reads and then resets
     * it each second.
     */
    private val frameStats: StabilityTracker = StabilityTracker.getInstance()
    /**
     * Created without a Looper argument, so it posts to the Looper of the thread that builds this
     * controller, and that thread must have one.
     */
    private val handler = Handler()
    /**
     * Source of the video and audio timestamps; setInputPlayer supplies its video source.
     */
    private val clock: MediaTimestamper = MediaTimestamper()
    private var monitor: MuxMonitor? = null
    /**
     * Set by resetClock in interlace mode; with it set, setTimestampMode marks stopping even when
     * accepting is already false.
     */
    private var realtime = false
    private lateinit var context: MediaContext
    private var pendingReset = true
    private var stopping = false
    private var accepting = true
    /**
     * Set by onError and cleared by a successful prepare or by onStarted; in this class it is only
     * logged.
     */
    private var hasError = false
    private var buffering = false
    /**
     * Seconds counted by the timer while buffering; stopTimer and setBuffering(false) set it back
     * to 0.
     */
    private var elapsedSeconds = 0
    private var progressListener: Muxer.ProgressCallback? = null
    private var offsetMs: Long = 0
    /**
     * Total length given through writeSample, in milliseconds; it is the divisor for save
     * progress, and 0 disables progress.
     */
    private var durationMs: Long = 0

    // Reports buffering time and frame rates once per second
    private val statsTimer: Runnable = object : Runnable {
        override fun run() {
            // Rescheduling first keeps the one-second loop running until stopTimer removes it.
            handler.postDelayed(this, 1000)
            // The count is increased before it is sent, so the first tick after setBuffering(true)
            // reports 1.
            if (buffering) {
                notifyInfo(
                    106,
                    (++elapsedSeconds).toDouble(),
                    0.0,
                    null
                )
            }
            notifyInfo(
                103,
                frameStats.getTicksSinceWindow().toDouble(),
                frameStats.getStableValue().toDouble(),
                null
            )
            if (DebugLog.isEnabled()) Log.i(
                this::class.simpleName,
                "sent frames per second：" + frameStats.getEventsSinceWindow()
            )
            if (DebugLog.isEnabled()) Log.i(
                this::class.simpleName,
                "available frames per second：" + frameStats.getTicksSinceWindow() + ", " + frameStats.getStableValue()
            )
            // Starts a new one-second window for the next report.
            frameStats.reset()
        }
    }

    init {
        // Clears older counts so the first window starts at construction.
        frameStats.reset()
        startTimer()
    }

    private fun startTimer() {
        if (DebugLog.isEnabled()) {
            Log.i(
                MuxController::class.java.simpleName,
                "start timer: $elapsedSeconds"
            )
        }
        // Removing first stops repeated calls from running two loops at once.
        handler.removeCallbacks(statsTimer)
        handler.postDelayed(statsTimer, 1000)
    }

    private fun stopTimer() {
        if (DebugLog.isEnabled()) {
            Log.i(MuxController::class.java.simpleName, "stop timer")
        }
        handler.removeCallbacks(statsTimer)
        elapsedSeconds = 0
    }

    override fun onMuxSuccess() {
        if (DebugLog.isEnabled()) {
            Log.i(MuxController::class.java.simpleName, "onMuxSuccess")
        }
        // Posted so the monitor is called on the handler's thread.
        handler.post { if (monitor != null) monitor!!.onServerConnected() }
    }

    fun getBufferMs(): Int {
        return nativeMuxer.getBufferMs()
    }

    override fun onMuxFlush() {
        handler.post { if (monitor != null) monitor!!.onInfo(MuxMonitor.INFO_START_RECORD, 0.0, 0.0, null) }
    }

    override fun isReady(): Boolean {
        // Both flags start in the ready state; stopAccepting, pause3 and setTimestampMode can turn
        // this false.
        return accepting && !stopping
    }

    override fun onError(err: Int, detail: String) {
        if (DebugLog.isEnabled()) Log.i(
            MuxController::class.java.simpleName,
            "onError: err=$err detail=$detail error=$hasError"
        )
        // Set at once on the calling thread, before the post, so later log lines show it.
        hasError = true
        // Mapped now, so ERR_RTMP_UPLOAD uses the value stopped has at the time of the error.
        val code = getErrorCode(err)
        handler.post {
            getListener()?.onMuxError(code, detail)
            // The monitor gets 0 as its first argument, and the listener gets only the mapped code
            // and detail.
            if (monitor != null) monitor!!.onError(0, code, detail)
        }
    }

    public override fun release() {
        // Stops only the stats timer; the native muxer is left as it is.
        stopTimer()
    }

    override fun setTimestamp(timestamp: Long) {
        handler.post {
            if (monitor != null) monitor!!.onInfo(
                RecordCommon.INFO_FIRST_VIDEO_FRAME_SENT_TO_ENCODER,
                0.0,
                0.0,
                timestamp
            )
        }
    }

    override fun addVideoTrack(format: MediaFormat) {
    }

    override fun addAudioTrack(format: MediaFormat) {
    }

    override fun writeCsd(data: ByteArray) {
    }

    override fun reset() {
    }

    override fun prepare(context: MediaContext) {
        if (DebugLog.isEnabled()) Log.i(
            MuxController::class.java.simpleName,
            "start: $this error=$hasError"
        )
        stopped = false
        this.context = context
        try {
            val params = Parameters.create(context)
            // If setParameters_ returns false, start_ is never called; either failure is only
            // logged, and hasError keeps its old value.
            if (!nativeMuxer.setParameters_(params) || !nativeMuxer.start_(
                    this,
                    EncoderConfig.getDefaultFlag()
                )
            ) {
                if (DebugLog.isEnabled()) Log.e(
                    MuxController::class.java.simpleName,
                    "start muxer error!"
                )
            } else {
                hasError = false
            }
        } catch (e: Throwable) {
            // Exceptions are swallowed, so the caller gets no signal that prepare failed.
            e.printStackTrace()
        }
    }

    fun stop() {
        clock.logRecordInfo()
        stopped = true
        if (DebugLog.isEnabled()) Log.i(
            MuxController::class.java.simpleName,
            "stop: $this error=$hasError"
        )
        try {
            // Errors from native stop are swallowed, so the stop report below is still sent.
            nativeMuxer.stop_()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        notifyInfo(
            MuxMonitor.INFO_STOP_RECORD,
            (clock.lastVideoPts / 1000).toDouble(),
            0.0,
            null
        )
    }

    fun resetClock() {
        clock.reset()
        // Throws if prepare has not yet set context.
        realtime = context.getMode() == EncoderConfig.getVideoInterlaceMode()
        if (context.getMode() != EncoderConfig.getVideoQualityMode()) {
            pendingReset = true
            stopping = false
        }
    }

    fun stopAccepting() {
        stopping = true
        accepting = false
    }

    override fun writeBuffer(data: ByteArray) {
    }

    override fun writeFrame(
        type: Int,
        index: Int,
        buffer: ByteArray,
        presentationTimeUs: Long,
        duration: Long
    ) {
        frameStats.tick()
        // Microsecond timestamps against a millisecond length give a percentage; durationMs 10_000
        // and pts 5_000_000 give 5_000_000 / 100_000 = 50.
        val percent =
            (if (durationMs > 0) presentationTimeUs / (durationMs * 10) else 0L).toInt()
        // Capped at 99, so frames never report completion themselves; progress is still sent after
        // stop.
        progressListener?.onSaveProgress(if (percent <= 99) percent else 99)
        if (!stopped) {
            // Frames are counted and progress is sent even when stopped; only the native send is
            // skipped.
            nativeMuxer.sendFrameData_(type, index, buffer, presentationTimeUs, duration)
        }
    }

    override fun writeSample(listener: Muxer.ProgressCallback, max: Long) {
        // Despite its name, this only stores the progress callback and the length used by
        // writeFrame.
        progressListener = listener
        durationMs = max
    }

    override fun writeFrameWithFlags(
        type: Int,
        index: Int,
        data: ByteArray,
        offset: Long,
        length: Long,
        flags: Int
    ): Boolean {
        // Once stopped, audio is rejected without calling native code.
        if (stopped) {
            return false
        }
        try {
            return nativeMuxer.sendAudioData_(type, index, data, offset, length, flags)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Reached only when the native call threw.
        return false
    }

    fun setBaseTime(time: Long) {
        clock.resetTo(time)
    }

    override fun onNotify(what: Int, arg1: Int, arg2: Int, obj: Any) {
        // Runs on the calling thread, unlike the other native callbacks, which post to the
        // handler.
        if (monitor != null) monitor!!.onInfo(what, arg1.toDouble(), arg2.toDouble(), obj)
    }

    override fun onStarted(url: String) {
        if (DebugLog.isEnabled()) Log.i(
            MuxController::class.java.simpleName,
            "onStarted: url=$url, error=$hasError"
        )
        hasError = false
        handler.post {
            // The stats reset is done on the handler's thread, the same thread the timer runs on.
            frameStats.reset()
            getListener()?.onMuxStart()
        }
    }

    override fun onFinished(path: String, streamId: Int) {
        // Clears stopped, so writes reach native code again after a file is finished.
        stopped = false
        if (DebugLog.isEnabled()) Log.i(
            MuxController::class.java.simpleName,
            "onFinished: file=$path error=$hasError"
        )
        // The last argument is true only for a positive streamId.
        if (monitor != null) monitor!!.onFragment(0, path, streamId > 0)
    }

    fun setTimestampMode(mode: Int) {
        // A static value shared by every MediaTimestamper; the player source's getMode also reads
        // it.
        MediaTimestamper.timestampMode = mode
        if (realtime || accepting) {
            stopping = true
            accepting = false
        }
    }

    override fun getLastTimestamp(): Long {
        // Returns the clock's next video pts, not a stored earlier value.
        return clock.nextVideoPts()
    }

    override fun getTimestamp(): Long {
        return clock.nextAudioPts()
    }

    override fun setInputPlayer(player: RecordKit.InputPlayerInterface) {
        clock.setVideoSource(object : Timestamped {
            override fun getTimestamp(): Long {
                // The player position is in milliseconds. It is shifted by the setStartTime offset
                // and then scaled by 1000. For example, position 5000 with offset 2000 gives
                // 3_000_000. A looping song that came round (a position before the take's start)
                // stands at its end, so a take's time never runs back past the song's end.
                val position = player.currentPosition
                return ((if (position < offsetMs) player.duration else position) - offsetMs) * 1000
            }

            override fun getMode(): Int {
                return MediaTimestamper.timestampMode
            }
        })
    }

    override fun setStartTime(ms: Long) {
        // Subtracted from the player position in the video source set by setInputPlayer.
        offsetMs = ms
    }

    override fun setMonitor(monitor: MuxMonitor) {
        this.monitor = monitor
    }

    fun setBuffering(enabled: Boolean) {
        buffering = enabled
        if (enabled) {
            // Reports the current count at once, without increasing it.
            notifyInfo(
                106,
                elapsedSeconds.toDouble(),
                0.0,
                null
            )
        } else {
            elapsedSeconds = 0
        }
    }

    /** Maps a native muxer error to the SDK error code, or -1 if it is not known. */
    private fun getErrorCode(muxErr: Int): Int {
        return if (muxErr == RecordCommon.ERR_RTMP_HANDSHAKE || muxErr == RecordCommon.ERR_MEM_ALLOC || muxErr == RecordCommon.ERR_NEW_VIDEOSTREAM || muxErr == RecordCommon.ERR_NEW_AUDIOSTREAM || muxErr == RecordCommon.ERR_CREATE_MP4) {
            EncoderConfig.fatalErrorCode
        } else if (muxErr == RecordCommon.ERR_CLOSE || muxErr == RecordCommon.ERR_RTMP_CLOSE || muxErr == RecordCommon.ERR_WRITEHEADER) {
            EncoderConfig.closeErrorCode
        } else if (muxErr == RecordCommon.ERR_RTMP_UPLOAD) {
            // An upload failure after stop counts as a close, not as a case for retry.
            if (stopped) EncoderConfig.closeErrorCode else EncoderConfig.retryErrorCode
        } else if (muxErr == RecordCommon.ERR_WRITE_MP4) {
            EncoderConfig.retryErrorCode
        } else {
            -1
        }
    }

    private fun notifyInfo(id: Int, value: Double, extra: Double, obj: Any?) {
        // Called straight on the current thread: the handler thread from the timer, the caller's
        // thread from stop and setBuffering.
        if (monitor != null) monitor!!.onInfo(id, value, extra, obj)
    }

    /** Finishes the file: RecordKit stops a take through start2. */
    override fun start2() {
        stop()
    }

    /**
     * Finishes the file in the same way as start2.
     */
    override fun stop2() {
        stop()
    }

    override fun pause3() {
        // Leaves the native muxer running; only isReady becomes false.
        stopAccepting()
    }

    override fun setAudioEnabled(enabled: Boolean) {
    }

    override fun setMaxDuration(maxDuration: Long) {
    }

    override fun flush() {
    }

    override fun setWidth(width: Int) {
    }

    override fun getListener(): Muxer.MuxListener? {
        return listener
    }

    override fun setListener(listener: Muxer.MuxListener?) {
        this.listener = listener
    }

    override fun setSize(width: Int, height: Int) {
    }

    override fun onStreamUploadSpeed(speedKb: Int) {
        if (DebugLog.isEnabled()) Log.i(
            MuxController::class.java.simpleName,
            "onMuxUploadSpeed: speedKb=$speedKb"
        )
        // Forwards the native upload speed in KB to the monitor on the handler thread.
        handler.post { if (monitor != null) monitor!!.onInfo(RecordCommon.INFO_PUSH_SPEED, speedKb.toDouble(), 0.0, null) }
    }

    override fun onEncodedData(
        encoder: Encoder,
        info: MediaCodec.BufferInfo,
        data: ByteBuffer
    ) {
    }

    override fun onOutputFormatChanged(
        encoder: Encoder,
        encodedFormat: MediaFormat
    ) {
        if (DebugLog.isEnabled()) {
            Log.i(
                MuxController::class.java.simpleName,
                "Not implement"
            )
        }
    }
}
