/*
 * Declares the encoder contract: an Encoder is driven by start, pause, stop and release. It
 * reports through nested listeners for state changes, encoded output and its format, preparation,
 * and recorded time. A nested builder picks the concrete encoder from the media context, and
 * FrameWriter describes a sink that takes raw frames, codec-specific data and timestamps.
 */
package com.belraren.shortvideosdk.encoder

import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaFormat
import android.opengl.EGLContext

import androidx.annotation.Keep

import com.belraren.shortvideosdk.encoder.impl.AvcVideoEncoder
import com.belraren.shortvideosdk.encoder.impl.HardVideoEncoder
import com.belraren.shortvideosdk.encoder.impl.VideoEncoder
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.pipeline.RenderPipeline

import java.nio.ByteBuffer

/**
 * Because it extends OnFrameAvailableListener, an implementation can be registered directly on a
 * SurfaceTexture and be told when each new frame is ready.
 */
interface Encoder : SurfaceTexture.OnFrameAvailableListener {
    fun start()
    fun stop()
    fun release()
    fun pause()

    fun setEncodedDataListener(listener: EncodedDataListener)
    fun getOutputFormat(): MediaFormat

    var frameWriter: FrameWriter?

    var stateListener: EncoderStateListener?

    var renderHolder: RenderPipeline?

    fun getTimestamp(): Long

    fun setTimestamp(timestamp: Long)

    var preparedListener: OnPreparedListener?

    var recordListener: OnRecordListener?

    interface EncoderStateListener {
        fun onStart(encoder: Encoder)
        fun onPause(encoder: Encoder)
        fun onEnd(encoder: Encoder)
    }

    interface EncodedDataListener {
        /**
         * Hands over one output chunk; the MediaCodec.BufferInfo gives the offset, size,
         * presentation time and flags that locate the valid bytes in the buffer.
         */
        fun onEncodedData(encoder: Encoder, bufferInfo: MediaCodec.BufferInfo, bytebuffer: ByteBuffer)
        fun onOutputFormatChanged(encoder: Encoder, format: MediaFormat)
    }

    @Keep
    interface OnPreparedListener {
        fun onPrepared()
    }

    @Keep
    interface OnRecordListener {
        fun onRecord(encoder: Encoder, timeUs: Long)
    }

    /**
     * Default arguments let callers leave out the pipeline, listener and writer, and the two
     * setters return this so they can be chained before build.
     */
    class EncoderBuilder(private val mediaContext: MediaContext, private val textureId: IntArray, private val eglContext: EGLContext,
                         private val renderHolder: RenderPipeline? = null,
                         private var preparedListener: Encoder.OnPreparedListener? = null,
                         private var frameWriter: FrameWriter? = null) {

        fun setPreparedListener(listener: Encoder.OnPreparedListener): EncoderBuilder {
            this.preparedListener = listener
            return this
        }

        fun setFrameWriter(frameWriter: FrameWriter): EncoderBuilder {
            this.frameWriter = frameWriter
            return this
        }

        /**
         * Only the HARD codec type yields HardVideoEncoder, which gets no frameWriter. Any other
         * codec type yields AvcVideoEncoder, the only one given the writer, so a writer set for a
         * HARD context is not used.
         */
        fun build(): VideoEncoder {
            return if (MediaContext.CodecType.HARD == mediaContext.getCodecType()) {
                HardVideoEncoder(mediaContext, textureId, eglContext, renderHolder, preparedListener)
            } else {
                AvcVideoEncoder(mediaContext, textureId, eglContext, renderHolder, preparedListener, frameWriter)
            }
        }
    }

    interface FrameWriter {
        fun isReady(): Boolean
        fun writeFrameWithFlags(width: Int, height: Int, data: ByteArray, timeMs: Long, outputDuration: Long, flag: Int): Boolean
        fun writeFrame(width: Int, height: Int, data: ByteArray, sampleTime: Long, outputDuration: Long)
        fun writeBuffer(buffer: ByteArray)
        fun writeCsd(data: ByteArray)
        fun flush()
        fun getTimestamp(): Long
        fun getLastTimestamp(): Long
        fun setTimestamp(timestamp: Long)
        fun setWidth(width: Int)
        fun setSize(width: Int, height: Int)
    }

}
