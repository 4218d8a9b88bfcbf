/*
 * Turns frames drawn onto an ImageReader surface into I420 buffers and feeds them to a native x264
 * encoder, whose packets come back through the static onDataEncode. On the pipeline thread,
 * onImageAvailable copies each RGBA image and converts it to I420. Outside mix mode the result
 * goes through a ByteArrayPool to a dedicated encode thread, which calls submitYuv. In mix mode
 * the mix listener gets the I420 frame and the pipeline thread submits mMixVideoData itself. The
 * calls run in order: construction calls initEncoder, start configures the encoder and starts the
 * thread, signalEndOfStream or sendEos ends the stream, and release tears everything down.
 */
package com.belraren.shortvideosdk.encoder.impl.x264

import android.media.ImageReader
import android.media.MediaCodec
import android.util.Log
import android.view.Surface
import androidx.annotation.Keep
import com.belraren.shortvideosdk.egl.helper.GLHelper
import com.belraren.shortvideosdk.entity.BufferPool
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.FrameDiscardController
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.entity.StabilityTracker
import com.belraren.shortvideosdk.utils.RecordCommon
import com.belraren.shortvideosdk.pipeline.RenderPipeline
import com.belraren.shortvideosdk.pipeline.impl.thread.BackgroundThreads
import java.lang.ref.WeakReference
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

/**
 * Takes the imageReader argument but never uses it, because init replaces mImageReader with a new
 * reader sized from the video config.
 */
class SurfaceX264Encoder(
    context: MediaContext,
    listener: EncoderListener? = null,
    mixListener: MixVideoListener? = null,
    imageReader: ImageReader? = null,
    maxImages: Int = 2,
    pipeline: RenderPipeline = BackgroundThreads.create("SurfaceX264Encoder")
) : Runnable, ImageReader.OnImageAvailableListener {

    companion object {
        /**
         * Shared by all instances; onDataEncode flips it on each call, so it is true only on a
         * call whose pts and dts are both 0 right after a call that left it false.
         */
        private var sPtsCheckSuppressed: Boolean = false

        // Callback for encoded packets; weakThiz holds a WeakReference to the encoder.
        @JvmStatic
        @Keep
        fun onDataEncode(weakThiz: Any?, flag: Int, data: ByteArray?, pts: Long, dts: Long) {
            if (weakThiz == null) {
                return
            }
            // Example: two calls in a row with pts=0 and dts=0 give true, then false.
            sPtsCheckSuppressed = !sPtsCheckSuppressed && pts == 0L && dts == 0L
            val encoder = (weakThiz as WeakReference<*>).get() as SurfaceX264Encoder
            var normalizedDts = dts
            // End-of-stream packets skip the DTS check but still overwrite mLastDts.
            if (flag != MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                // Example: with mLastDts=5000 and an incoming dts=4000, the packet is passed on
                // with dts 6000 and a log line is written.
                if (encoder.mLastDts >= dts && !sPtsCheckSuppressed && pts != 0L && dts != 0L) {
                    val msgs = arrayOf<Any?>("invalid encode pts: ${encoder.mLastDts} >= $dts")
                    if (DebugLog.isEnabled()) {
                        if (msgs.isEmpty()) {
                            Log.e(Companion::class.simpleName, "null")
                        } else {
                            Log.e(Companion::class.simpleName, if (msgs.size == 1) msgs[0].toString() else msgs.contentToString())
                        }
                    }
                    normalizedDts = encoder.mLastDts + 1000
                }
            }
            encoder.mLastDts = normalizedDts
            // Only a null payload carrying the end-of-stream flag counts as the stream end; isEos
            // reports the flag set here.
            if (data == null && flag == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                encoder.mEosReceived = true
                encoder.mListener?.onEndOfStream()
            } else {
                encoder.mListener?.onEncodedData(flag, data!!.size, data, pts, normalizedDts)
            }
        }
    }

    private var mContext: MediaContext
    @Keep
    private var mInstance: Long = 0
    private var mListener: EncoderListener? = null
    private var mMixListener: MixVideoListener? = null

    private var mImageReader: ImageReader?
    private var mMaxImages: Int
    private var mSurface: Surface
    private var mPipeline: RenderPipeline
    /**
     * Passed as the wait to ByteArrayPool.obtain when a free buffer is requested.
     */
    private val mDequeueTimeoutUs: Long = 100
    /**
     * Holds one tightly packed RGBA frame of width*height*4 bytes, e.g. 720x1280 gives 3,686,400
     * bytes.
     */
    private val mRgbaBuffer: ByteArray
    /**
     * In mix mode this is a single buffer allocated in init; otherwise it points at whichever pool
     * buffer convertFrame last obtained.
     */
    private var mI420Buffer: ByteArray? = null
    private var mBufferPool: ByteArrayPool? = null
    /**
     * Must be set through setMixVideoData before the first mix-mode frame, since convertFrame
     * submits it with a non-null assertion.
     */
    private var mMixVideoData: ByteArray? = null
    /**
     * Cleared after the first submission, so onFirstFrameEncoded fires once even if
     * handleFrameTiming drops that frame.
     */
    private var mFirstFrame = true
    private var mRunning = false
    private var mReleased = false
    private var mEosRequested = false
    private var mEosReceived = false
    private val mEncodeThread: Thread
    private var mLastDts = -1L
    /**
     * -1 means no frame has been encoded yet, which turns off the drop and gap checks in
     * handleFrameTiming.
     */
    private var mLastFramePts: Long = -1
    private var mFrameRate = 30
    private var mSparseFrameRate = 15
    /**
     * 1000000/15 = 66666 µs, the largest gap allowed between encoded frames before repeats are
     * inserted; mFrameIntervalUs (33333) only appears in log text.
     */
    private var mSparseIntervalUs = (1000000 / mSparseFrameRate)
    private var mFrameIntervalUs = (1000000 / mFrameRate)
    private var mQuality = RecordCommon.DEFAULT_SF_ENCODER_QUALITY_VOD
    private var mRateController: FrameDiscardController? = null
    private var mResetRateController = false
    private var mFirstFrameSeen = false
    private var mPts: Long = 0
    private var mBaseTimestamp: Long = 0

    init {
        this.mContext = context
        this.mListener = listener
        this.mMixListener = mixListener
        this.mImageReader = imageReader
        this.mMaxImages = maxImages
        this.mPipeline = pipeline
        // Allocated before initEncoder so the native side can call back into a fully sized object.
        this.mRgbaBuffer = ByteArray(mContext.getVideoConfig().getWidth() * mContext.getVideoConfig().getHeight() * 4)
        // The thread is created here but started only by start, and only outside mix mode.
        val thread = Thread(this)
        thread.name = "SurfaceX264Encoder1"
        mEncodeThread = thread
        // Passes a WeakReference that comes back as weakThiz in onDataEncode.
        this.initEncoder(WeakReference(this))
        // Image-available callbacks are posted to the pipeline's handler, so image conversion runs
        // on the pipeline thread.
        this.mImageReader = ImageReader.newInstance(mContext.getVideoConfig().getWidth(), mContext.getVideoConfig().getHeight(), 1, this.mMaxImages)
        this.mImageReader?.setOnImageAvailableListener(this, this.mPipeline.handler)
        this.mSurface = this.mImageReader!!.surface
        // Each I420 frame takes width*height*3/2 bytes, e.g. 720x1280 gives 1,382,400 bytes.
        if (mContext.getVideoConfig().isMixMode()) {
            this.mI420Buffer = ByteArray(mContext.getVideoConfig().getWidth() * mContext.getVideoConfig().getHeight() * 3 / 2)
        } else {
            this.mBufferPool = ByteArrayPool(mContext.getVideoConfig().getWidth() * mContext.getVideoConfig().getHeight() * 3 / 2, this.mMaxImages)
        }
    }

    fun release() {
        val msgs = arrayOf<Any?>("releasing encoder objects")
        if (DebugLog.isEnabled()) {
            if (msgs.isEmpty()) {
                Log.d(SurfaceX264Encoder::class.simpleName, "null")
            } else {
                Log.d(SurfaceX264Encoder::class.simpleName, if (msgs.size == 1) msgs[0].toString() else msgs.contentToString())
            }
        }
        // release runs once; the encoder is stopped only if start ran.
        if (mReleased) return
        mReleased = true
        // Captured before mRunning is cleared, so the queued task knows whether start ever
        // configured the encoder.
        val started = mRunning
        // mRunning is cleared before the interrupt so the run loop exits instead of taking another
        // buffer; a frame it took already is timed before the release returns (the take's stop
        // follows, and a time reported after it counted the take again).
        this.mRunning = false
        // In mix mode no encode thread was ever started, so there is nothing to interrupt or join.
        if (!mContext.getVideoConfig().isMixMode()) {
            mEncodeThread.interrupt()
            mEncodeThread.join()
        }
        mLastDts = -1L
        mLastFramePts = -1L
        // The reader's frame callbacks run on the pipeline thread and acquire from it: it is closed
        // there, after the callbacks already queued, then the encoder is released and the thread ends.
        // release waits for it, so the packets the stop flushes reach the writer before it returns.
        val released = CountDownLatch(1)
        mPipeline.queueEvent {
            mImageReader?.close()
            // stopEncoder is skipped when signalEndOfStream already stopped the encoder, so the
            // encoder is stopped at most once.
            if (started && !mEosRequested)
                this.stopEncoder()
            this.releaseEncoder()
            mPipeline.release()
            released.countDown()
        }
        released.await()
    }

    fun sendEos() {
        this._sendEos()
    }

    fun signalEndOfStream() {
        val msgs = arrayOf<Any?>("signal end of stream")
        if (DebugLog.isEnabled()) {
            if (msgs.isEmpty()) {
                Log.d(SurfaceX264Encoder::class.simpleName, "null")
            } else {
                Log.d(SurfaceX264Encoder::class.simpleName, if (msgs.size == 1) msgs[0].toString() else msgs.contentToString())
            }
        }
        // Flagging this lets release skip a second stopEncoder.
        mEosRequested = true
        this.stopEncoder()
    }

    fun start() {
        // configureEncoder sets mRunning, so a second start does nothing.
        if (mRunning) {
            return
        }

        this.configureEncoder(mContext)

        if (!mContext.getVideoConfig().isMixMode()) {
            mEncodeThread.start()
        }
    }

    private fun configureEncoder(context: MediaContext) {
        var width = context.getVideoConfig().getWidth()
        if (context.getVideoConfig().isMixMode()) {
            // The encoder gets double the captured width, e.g. 720 becomes 1440, while the
            // conversions in convertFrame still use the single width.
            width *= 2
        }
        this.startEncoder(
            RecordCommon.TYPE_VOD, context.getVideoConfig().getFrameRate(), context.getVideoConfig().getFrameInterval(),
            context.getVideoConfig().getBitrate(), width, context.getVideoConfig().getHeight(), mQuality
        )
        val msgs = arrayOf<Any?>(
            "bitrate:" + context.getVideoConfig().getBitrate() + ",width:" + width + ",height:" + context.getVideoConfig().getHeight() + "," + context.getVideoConfig().getFrameInterval()
        )
        if (DebugLog.isEnabled()) {
            if (msgs.isEmpty()) {
                Log.d(SurfaceX264Encoder::class.simpleName, "null")
            } else {
                Log.d(SurfaceX264Encoder::class.simpleName, if (msgs.size == 1) msgs[0].toString() else msgs.contentToString())
            }
        }
        mLastDts = -1L
        mLastFramePts = -1L
        // The encode thread's loop runs only while this is true, so it is set before start
        // launches the thread.
        mRunning = true
    }

    override fun onImageAvailable(reader: ImageReader) {
        // Fires before the image is acquired, so the first arriving image is reported even if the
        // audio wait then discards it.
        if (!mFirstFrameSeen) {
            mFirstFrameSeen = true
            val msgs = arrayOf<Any?>("onFirstVideoFrameAvailable")
            if (DebugLog.isEnabled()) {
                if (msgs.isEmpty()) {
                    Log.i(SurfaceX264Encoder::class.simpleName, "null")
                } else {
                    Log.i(SurfaceX264Encoder::class.simpleName, if (msgs.size == 1) msgs[0].toString() else msgs.contentToString())
                }
            }
            mListener?.onFirstVideoFrame()
        }
        // The image is always acquired and closed, even when it is discarded, so the reader's
        // slots keep getting freed.
        val image = reader.acquireNextImage()
        // Skip the frame while the listener is still waiting for audio.
        if (mListener?.isAudioWaiting() == true) {
            val msgs = arrayOf<Any?>("Wait audio...")
            if (DebugLog.isEnabled()) {
                if (msgs.isEmpty()) {
                    Log.i(SurfaceX264Encoder::class.simpleName, "null")
                } else {
                    Log.i(SurfaceX264Encoder::class.simpleName, if (msgs.size == 1) msgs[0].toString() else msgs.contentToString())
                }
            }
        } else {
            val planes = image.planes
            // Bytes of padding at the end of each row, e.g. rowStride 2944 with pixelStride 4 and
            // width 720 gives 64.
            val pad = planes[0].rowStride - planes[0].pixelStride * image.width
            val buffer = planes[0].buffer
            this.convertFrame(buffer, pad)
        }
        if (null != image) {
            image.close()
        }
    }

    private fun convertFrame(buffer: ByteBuffer, stride: Int) {
        if (!mContext.getVideoConfig().isMixMode()) {
            // Waits at most mDequeueTimeoutUs for a free buffer; if none comes back, the frame is
            // dropped with nothing converted.
            val buf = mBufferPool!!.obtain(mDequeueTimeoutUs)
            if (buf == null) return
            mI420Buffer = buf
        }
        // Copies height rows of width*4 bytes each from the padded plane into mRgbaBuffer, so the
        // converter sees packed rows.
        GLHelper.copyToByteArray(buffer, mRgbaBuffer, mContext.getVideoConfig().getHeight(), mContext.getVideoConfig().getWidth() * 4, stride)
        // Converts with rotation 0, writing into the pool buffer or into the single mix buffer.
        _rgbaToI420(mRgbaBuffer, mI420Buffer!!, mContext.getVideoConfig().getWidth(), mContext.getVideoConfig().getHeight(), 0)
        if (mContext.getVideoConfig().isMixMode()) {
            mMixListener?.onMixVideoData(mI420Buffer!!, mContext.getVideoConfig().getWidth(), mContext.getVideoConfig().getHeight(), RecordCommon.FORMAT_YUV420P, mI420Buffer!!.size)
            // In mix mode the encoder is fed mMixVideoData, not the frame just converted, and it
            // is encoded on the pipeline thread.
            submitYuv(mMixVideoData!!)
            if (mFirstFrame) {
                mFirstFrame = false
                mListener?.onFirstFrameEncoded(mPts)
            }
        } else {
            // Hands the filled buffer to the encode thread, whose run loop takes it, encodes it,
            // and recycles it.
            mBufferPool!!.queue(mI420Buffer!!)
        }
    }

    override fun run() {
        // Thread.interrupted also clears the interrupt flag, so an interrupt arriving between loop
        // passes ends the loop here.
        while (mRunning && !Thread.interrupted()) {
            val buf: ByteArray
            try {
                // Blocks until convertFrame queues a buffer; the interrupt from release breaks out
                // here.
                buf = mBufferPool!!.take()
            } catch (e: InterruptedException) {
                e.printStackTrace()
                break
            }

            submitYuv(buf)
            if (mFirstFrame) {
                mFirstFrame = false
                mListener?.onFirstFrameEncoded(mPts)
            }
            // Returns the buffer for obtain to reuse only after fillPicture has consumed it.
            mBufferPool!!.recycle(buf)
        }
        // Runs once the loop ends, whether it ended by mRunning being cleared or by an interrupt.
        mBufferPool!!.clear()
    }

    fun getSurface(): Surface {
        return mSurface
    }

    fun isEos(): Boolean {
        return mEosReceived
    }

    fun setMixVideoData(mixVideoData: ByteArray) {
        this.mMixVideoData = mixVideoData
    }

    /**
     * Changes only what getSurface returns, not the ImageReader frames arrive on.
     */
    fun setSurface(surface: Surface) {
        this.mSurface = surface
    }

    fun resetBitrate(bitrate: Int) {
        val msgs = arrayOf<Any?>("reset bitrate :" + (bitrate * 1024))
        if (DebugLog.isEnabled()) {
            if (msgs.isEmpty()) {
                Log.d(SurfaceX264Encoder::class.simpleName, "null")
            } else {
                Log.d(SurfaceX264Encoder::class.simpleName, if (msgs.size == 1) msgs[0].toString() else msgs.contentToString())
            }
        }
        // The argument is scaled by 1024, e.g. 2000 becomes 2,048,000.
        this.setBitrate(bitrate * 1024)
    }

    /**
     * submitYuv reads mPts at the moment it is called, so each frame's time must be set before
     * that frame is submitted.
     */
    fun setPts(pts: Long) {
        this.mPts = pts
    }

    fun getPts(): Long {
        return mPts
    }

    private fun hasImageBuffers(): Boolean {
        return mMaxImages > 0
    }

    private external fun _i420ToNv12(i420Frame: ByteArray, nv12Frame: ByteArray, width: Int, height: Int)

    private external fun _rgbaToI420(rgbaFrame: ByteArray, i420Frame: ByteArray, width: Int, height: Int, rotate: Int)

    private external fun _sendEos()

    private external fun fillPicture(frame: ByteArray, pts: Long): Int

    private external fun getEncoderBufferSize(): Int

    private external fun initEncoder(instance: Any)

    private external fun releaseEncoder(): Int

    private external fun setBitrate(bitrate: Int)

    private external fun startEncoder(
        mode: Int,
        frameRate: Int,
        frameInterval: Float,
        bitrate: Int,
        w: Int,
        h: Int,
        preset: Int
    ): Int

    private external fun stopEncoder(): Int

    /**
     * Returns false when the frame should not be encoded; when it returns true, any gap before pts
     * has already been filled with repeated frames.
     */
    private fun handleFrameTiming(yuv: ByteArray, pts: Long): Boolean {
        // The discard controller is built lazily, only after StabilityTracker reports stable, so
        // earlier frames are never rate-dropped.
        if (StabilityTracker.getInstance().isStable()) {
            if (mRateController == null) {
                mRateController = FrameDiscardController(mFrameRate, StabilityTracker.getInstance().getStableValue())
            }
            if (mResetRateController) {
                mRateController!!.setFrameInfo(mFrameRate, StabilityTracker.getInstance().getStableValue())
                mResetRateController = false
            }
        }

        // Only frames whose pts moves forward can be rate-dropped; a pts at or behind the last one
        // skips both the drop check and the gap loop, and is encoded as given.
        if (mLastFramePts != -1L) {
            if (pts > mLastFramePts) {
                if (mRateController != null && mRateController!!.shouldDiscardFrame()) {
                    val msgs = arrayOf<Any?>("drop frame pts=" + pts + ", " + mLastFramePts + ", " + mFrameIntervalUs)
                    if (DebugLog.isEnabled()) {
                        if (msgs.isEmpty()) {
                            Log.e(SurfaceX264Encoder::class.simpleName, "null")
                        } else {
                            Log.e(SurfaceX264Encoder::class.simpleName, if (msgs.size == 1) msgs[0].toString() else msgs.contentToString())
                        }
                    }
                    // A dropped frame still reaches onFrameData, but mLastFramePts stays put, so
                    // the next frame's gap is measured from the last frame actually encoded.
                    mListener?.onFrameData(yuv)
                    return false
                }
            }

            // Fill gaps larger than the sparse interval by repeating the frame.
            while (pts - mLastFramePts > mSparseIntervalUs) {
                val msgs = arrayOf<Any?>("sparse pts=$pts, $mLastFramePts, $mSparseIntervalUs")
                if (DebugLog.isEnabled()) {
                    if (msgs.isEmpty()) {
                        Log.e(SurfaceX264Encoder::class.simpleName, "null")
                    } else {
                        Log.e(SurfaceX264Encoder::class.simpleName, if (msgs.size == 1) msgs[0].toString() else msgs.contentToString())
                    }
                }
                // Each repeat moves mLastFramePts forward by 66666. Example: last=0 and pts=200000
                // give repeats at 66666, 133332 and 199998, leaving a gap of 2, after which the
                // frame itself is encoded at 200000.
                this.encodeFrame(yuv, mLastFramePts + mSparseIntervalUs)
            }
        }

        return true
    }

    private fun encodeFrame(data: ByteArray, pts: Long) {
        this.fillPicture(data, pts)
        mLastFramePts = pts
        // Elapsed time is counted from mBaseTimestamp and reported for every encoded frame,
        // repeats included.
        mListener?.onElapsedTime(pts - mBaseTimestamp)
        mListener?.onFrameData(data)
    }

    fun submitYuv(yuv: ByteArray) {
        // Notified before the timing check, so it fires for frames that are later dropped as well.
        if (mContext.shouldNotifyFrameReady()) {
            mListener?.onFrameReady()
        }

        if (!this.handleFrameTiming(yuv, mPts)) {
            return
        }

        this.encodeFrame(yuv, mPts)
    }

    /**
     * Holds size arrays of mBufferSize bytes each, all allocated up front in init, so frames never
     * allocate memory while encoding.
     */
    class ByteArrayPool(private val mBufferSize: Int, size: Int) : BufferPool<ByteArray>(size) {

        init {
            preallocate()
        }

        override fun createBuffer(): ByteArray {
            return ByteArray(mBufferSize)
        }
    }

    /**
     * Apart from the defaults, the callbacks run on whichever thread triggers them: the pipeline
     * thread, the encode thread, or the native encoder calling onDataEncode.
     */
    interface EncoderListener {
        fun onEncoderStatus(status: Int, arg: Int)
        fun onEncodedData(flag: Int, size: Int, data: ByteArray, pts: Long, dts: Long)
        fun onFrameData(data: ByteArray) {}
        fun onFirstFrameEncoded(pts: Long)
        /**
         * Returning true makes onImageAvailable discard each incoming image until it turns false.
         */
        fun isAudioWaiting(): Boolean = false
        fun onElapsedTime(timestamp: Long)
        fun onFirstVideoFrame() {}
        fun onFrameReady()
        fun onEndOfStream()
        // AvcVideoEncoder's side: codec config data, readiness of its writer, and the encode start.
        fun onCsdData(data: ByteArray) {}
        fun isReady(): Boolean = true
        fun onEncodeStart() {}
    }

    /**
     * Called only in mix mode, with each converted I420 frame at single width and a size equal to
     * that buffer's length.
     */
    interface MixVideoListener {
        fun onMixVideoData(data: ByteArray, width: Int, height: Int, format: Int, size: Int)
    }
}
