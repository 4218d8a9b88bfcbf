/*
 * Wraps a SurfaceX264Encoder as a VideoEncoder. Frames are drawn by a GL renderer into the
 * encoder's input surface. The encoder's callbacks (codec config data, encoded frames, size,
 * elapsed time, end of stream) are forwarded to frameWriter, recordListener and stateListener.
 * onFrameAvailable is the per-frame entry point and does nothing until start() sets running under
 * lock; pause() and stop() clear running under that same lock. With useNativeWindow set, the frame
 * is instead drawn into an offscreen framebuffer backed by a GraphicBufferWrapper, read back as
 * YUV, optionally mixed through videoDataListener and feedFrame, and submitted to x264 directly.
 */
package com.belraren.shortvideosdk.encoder.impl

import android.graphics.SurfaceTexture
import android.media.MediaFormat
import android.opengl.EGLContext
import android.opengl.GLES20
import android.util.Log
import com.belraren.graphicbuffer.GraphicBufferWrapper
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.encoder.Encoder
import com.belraren.shortvideosdk.encoder.impl.x264.SurfaceX264Encoder
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.EglContextHolder
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.utils.RecordCommon
import com.belraren.shortvideosdk.egl.GlSurfaceRendererBuilder
import com.belraren.shortvideosdk.pipeline.RenderPipeline

class AvcVideoEncoder(context: MediaContext,
                      textureId: IntArray,
                      eglContext: EGLContext,
                      override var renderHolder: RenderPipeline? = null,
                      override var preparedListener: Encoder.OnPreparedListener? = null,
                      override var frameWriter: Encoder.FrameWriter? = null) :
        VideoEncoder, SurfaceX264Encoder.EncoderListener, SurfaceX264Encoder.MixVideoListener {
    var mediaContext: MediaContext = context
    private var useNativeWindow: Boolean = false
    /**
     * Guarded by lock: written by start and pause, read by onFrameAvailable before any drawing.
     */
    private var running: Boolean = false
    private var ready: Boolean = false
    private val lock = Any()
    private var timestamp: Long = 0
    /**
     * Starts as the helper's no-texture value, is replaced by the GraphicBuffer texture in
     * setupFramebuffer and is set to -1 in releaseFramebuffer.
     */
    private var textureId: Int = TextureHelper.GlProgramHelper.getNoTexture()
    private var mixedVideoData = null as ByteArray?
    private var graphicBuffer: GraphicBufferWrapper? = null
    private var framebuffers: IntArray? = null
    /**
     * Scratch array for glGetIntegerv, so the caller's framebuffer binding can be restored after
     * offscreen drawing.
     */
    private val savedFramebuffer = IntArray(1)
    private var firstFrame: Boolean = true
    override var recordListener: Encoder.OnRecordListener? = null
    private var videoDataListener: VideoEncoder.OnVideoDataListener? = null
    override var stateListener: Encoder.EncoderStateListener? = null

    /**
     * Makes the one-time frameWriter.flush in the offscreen path happen on the first drawn frame
     * only.
     */
    private var notifiedStart: Boolean = false

    /**
     * This object is passed as both the encoder listener and the mix listener, so the encoder's
     * callbacks land on the overrides below.
     */
    private var x264Encoder: SurfaceX264Encoder = SurfaceX264Encoder(mediaContext, this, this)

    // Here textureId is the constructor's texture array, not the textureId property
    private val renderer = GlSurfaceRendererBuilder.create(x264Encoder.getSurface(),
            textureId,
            eglContext)

    /**
     * Property initializers run first in declaration order, so x264Encoder and renderer already
     * exist here; preparedListener is notified last, after ready is true.
     */
    init {
        ready = true
        if (useNativeWindow) {
            if (DebugLog.isEnabled()) {
                Log.i(AvcVideoEncoder::class.simpleName, "Use native window")
            }
            setupFramebuffer(mediaContext.getVideoConfig().getWidth(), mediaContext.getVideoConfig().getHeight())
            renderer.setup(mediaContext)
        }
        preparedListener?.onPrepared()
    }

    override fun isReady(): Boolean {
        return frameWriter!!.isReady()
    }

    override fun onEndOfStream() {
        stateListener?.onEnd(this)
    }

    /**
     * Codec config data from x264 goes to the writer before any frame data it describes.
     */
    override fun onCsdData(data: ByteArray) {
        frameWriter?.writeCsd(data)
    }

    override fun onElapsedTime(timestamp: Long) {
        recordListener?.onRecord(this, timestamp)
    }

    override fun onFirstFrameEncoded(pts: Long) {
        frameWriter?.setTimestamp(pts)
    }

    /**
     * Returns early if a buffer already exists. Otherwise it creates a one-layer
     * GraphicBufferWrapper at the video size and generates one framebuffer. It then gets a texture
     * from the buffer and attaches it to GL_COLOR_ATTACHMENT0 of the currently bound framebuffer.
     */
    private fun setupFramebuffer(width: Int, height: Int) {
        if (graphicBuffer != null) {
            return
        }
        graphicBuffer = GraphicBufferWrapper.createInstance(EglContextHolder.getInstance().getContext(),
                width, height, 1)
        framebuffers = IntArray(1)
        GLES20.glGenFramebuffers(1, framebuffers, 0)
        textureId = graphicBuffer!!.createTexture(framebuffers!![0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0)
    }

    override fun setVideoDataListener(listener: VideoEncoder.OnVideoDataListener) {
        videoDataListener = listener
    }

    override fun setEncodedDataListener(listener: Encoder.EncodedDataListener) {
    }

    override fun getOutputFormat(): MediaFormat {
        TODO("not implemented")
    }

    override fun setTimestamp(timestamp: Long) {
        x264Encoder.setPts(timestamp)
    }

    /**
     * The stored buffer is also what the mix path in onFrameAvailable submits once
     * mediaContext.waitMixVideoData returns.
     */
    override fun feedFrame(mixedVideoData: ByteArray) {
        this.mixedVideoData = mixedVideoData
        x264Encoder.setMixVideoData(this.mixedVideoData!!)
    }

    override fun onEncoderStatus(width: Int, height: Int) {
        frameWriter?.setSize(width, height)
    }

    override fun onEncodedData(flags: Int, dataType: Int, data: ByteArray, length: Long, timestamp: Long) {
        frameWriter?.writeFrame(flags, dataType, data, length, timestamp)
    }

    override fun getTimestamp(): Long {
        return x264Encoder.getPts()
    }

    override fun flush() {
        x264Encoder.sendEos()
    }

    override fun pause() {
        synchronized(lock) {
            running = false
        }
    }

    override fun start() {
        x264Encoder.start()
        synchronized(lock) {
            running = true
        }
    }

    /**
     * pause() runs first so that onFrameAvailable, which checks running under the lock, stops
     * drawing before the encoder and renderer are released.
     */
    override fun stop() {
        pause()
        if (DebugLog.isEnabled()) {
            Log.d(AvcVideoEncoder::class.simpleName, "Avc encoder stopping")
        }
        x264Encoder.release()
        renderer.release()
        if (useNativeWindow) {
            releaseFramebuffer()
        }
        if (DebugLog.isEnabled()) {
            Log.d(AvcVideoEncoder::class.simpleName, "Avc encoder stop")
        }
    }

    /**
     * Does nothing without a graphic buffer. Otherwise the fields are nulled after destruction, so
     * a later setupFramebuffer call would build them again.
     */
    private fun releaseFramebuffer() {
        graphicBuffer?.let {
            graphicBuffer!!.destroy()
            textureId = -1
            GLES20.glDeleteFramebuffers(1, framebuffers, 0)
            framebuffers = null
            graphicBuffer = null
        }
    }

    override fun release() {
        stateListener?.onEnd(this)
    }

    /**
     * Keeps the writer's last timestamp as the next pts; onFrameAvailable reports the same value
     * through onFirstFrameEncoded.
     */
    override fun onFrameReady() {
        timestamp = frameWriter!!.getLastTimestamp()
        x264Encoder.setPts(timestamp)
    }

    override fun onEncodeStart() {
        frameWriter?.flush()
    }

    /**
     * The whole draw runs under lock, so a concurrent pause or stop waits until the current frame
     * is finished.
     */
    override fun onFrameAvailable(texture: SurfaceTexture?) {
        synchronized(lock) {
            if (!running || !ready) {
                return
            }
            renderer.makeCurrent()

            var previousFramebuffer = 0

            // The viewport always uses the configured video size, for example 720x1280, whatever
            // the surface size.
            GLES20.glViewport(0, 0, mediaContext.getVideoConfig().getWidth(), mediaContext.getVideoConfig().getHeight())
            if (useNativeWindow) {
                // Saves the current binding so it can be rebound after the offscreen frame is read
                // back.
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, savedFramebuffer, 0)
                previousFramebuffer = savedFramebuffer[0]
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers!![0])
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glClearColor(0.3f, 0.3f, 0.3f, 0.0f)

            renderer.draw(null)

            if (useNativeWindow) {
                if (!notifiedStart) {
                    notifiedStart = true
                    frameWriter?.flush()
                }
                if (frameWriter!!.isReady()) {
                    return
                }
                // The rendered frame is read back from the graphic buffer. In mix mode it is
                // handed to videoDataListener as YUV420P with its size. The thread then blocks in
                // waitMixVideoData and submits mixedVideoData, the last buffer given to feedFrame,
                // instead of the raw frame.
                val newData = graphicBuffer?.getVideoData(true)
                if (mediaContext.getVideoConfig().isMixVideo()) {
                    videoDataListener?.onMixVideoData(newData!!, mediaContext.getVideoConfig().getWidth(),
                            mediaContext.getVideoConfig().getHeight(),
                            RecordCommon.FORMAT_YUV420P, newData!!.size)
                    mediaContext.waitMixVideoData()
                    x264Encoder.submitYuv(mixedVideoData!!)
                } else {
                    x264Encoder.submitYuv(newData!!)
                }

                // Only the first submitted frame reports its timestamp to frameWriter as the
                // starting pts.
                if (firstFrame) {
                    firstFrame = false
                    onFirstFrameEncoded(timestamp)
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previousFramebuffer)
            } else {
                // Outside the offscreen path, swapping presents the drawn frame to the x264
                // encoder's input surface.
                renderer.swapBuffers()
            }
        }

    }

    /**
     * Mix data raised by the x264 encoder is passed straight through to videoDataListener.
     */
    override fun onMixVideoData(data: ByteArray, width: Int, height: Int, format: Int, length: Int) {
        videoDataListener?.onMixVideoData(data, width, height, format, length)
    }
}
