package com.belraren.shortvideosdk.encoder.impl

import android.graphics.SurfaceTexture
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaRecorder
import android.util.Log
import com.belraren.shortvideosdk.encoder.Encoder
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.pipeline.RenderPipeline
import media.muxer.Muxer

/**
 * AAC encoder (MediaCodec) for the context's audio format. Built with create(context, muxer) it
 * records the microphone itself between start() and stop(); built with a buffer size it is fed
 * PCM through encode(). The encoded samples and the output format go to the muxer.
 */
class AudioEncoder private constructor(
    private val context: MediaContext,
    private val bufferSize: Int,
    private val muxer: Muxer?,
    private val fromMicrophone: Boolean
) : Encoder {

    override var frameWriter: Encoder.FrameWriter? = muxer
    override var stateListener: Encoder.EncoderStateListener? = null
    override var renderHolder: RenderPipeline? = null
    override var preparedListener: Encoder.OnPreparedListener? = null
    override var recordListener: Encoder.OnRecordListener? = null

    private var encodedDataListener: Encoder.EncodedDataListener? = muxer
    private var codec: MediaCodec? = null
    private var outputFormat: MediaFormat = createFormat()
    private var timestamp = 0L
    private var sampleSize = 0
    @Volatile
    private var running = false
    private var recordThread: Thread? = null
    private val bufferInfo = MediaCodec.BufferInfo()

    private fun createFormat(): MediaFormat {
        val audio = context.audio
        return MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, audio.sampleRate, audio.channel).apply {
            setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
            setInteger(MediaFormat.KEY_BIT_RATE, audio.bitrate)
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxOf(bufferSize, 8192))
        }
    }

    private fun prepareCodec() {
        if (codec != null) return
        outputFormat = createFormat()
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC).apply {
            configure(outputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            start()
        }
    }

    fun setSampleSize(sampleSize: Int) {
        this.sampleSize = sampleSize
    }

    /** Encodes numBytes of PCM from buffer at info.presentationTimeUs. */
    fun encode(buffer: ByteArray, numBytes: Int, info: MediaCodec.BufferInfo) {
        prepareCodec()
        val c = codec ?: return
        val index = c.dequeueInputBuffer(TIMEOUT_US)
        if (index >= 0) {
            val input = c.getInputBuffer(index) ?: return
            input.clear()
            val size = minOf(numBytes, input.remaining())
            input.put(buffer, 0, size)
            c.queueInputBuffer(index, 0, size, info.presentationTimeUs, 0)
            timestamp = info.presentationTimeUs
        }
        drain(false)
    }

    private fun drain(endOfStream: Boolean) {
        val c = codec ?: return
        while (true) {
            val index = c.dequeueOutputBuffer(bufferInfo, if (endOfStream) TIMEOUT_US else 0)
            when {
                index == MediaCodec.INFO_TRY_AGAIN_LATER -> return
                index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    outputFormat = c.outputFormat
                    encodedDataListener?.onOutputFormatChanged(this, outputFormat)
                }
                index >= 0 -> {
                    val out = c.getOutputBuffer(index)
                    if (out != null && bufferInfo.size > 0) encodedDataListener?.onEncodedData(this, bufferInfo, out)
                    c.releaseOutputBuffer(index, false)
                    if (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
                }
                else -> return
            }
        }
    }

    override fun start() {
        if (running) return
        prepareCodec()
        running = true
        stateListener?.onStart(this)
        if (!fromMicrophone) return
        recordThread = Thread({ record() }, "AudioEncoder").apply { start() }
    }

    private fun record() {
        val audio = context.audio
        val channelConfig = if (audio.channel == 2) AudioFormat.CHANNEL_IN_STEREO else AudioFormat.CHANNEL_IN_MONO
        val minSize = AudioRecord.getMinBufferSize(audio.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT)
        val size = maxOf(minSize, 2048)
        val recorder = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, audio.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, size)
        } catch (e: Exception) {
            Log.e(TAG, "AudioRecord failed", e)
            return
        }
        val buffer = ByteArray(size)
        val info = MediaCodec.BufferInfo()
        val startNs = System.nanoTime()
        val baseUs = timestamp
        try {
            recorder.startRecording()
            while (running) {
                val read = recorder.read(buffer, 0, buffer.size)
                if (read <= 0) {
                    Thread.sleep(10)
                    continue
                }
                info.presentationTimeUs = baseUs + (System.nanoTime() - startNs) / 1000
                encode(buffer, read, info)
            }
        } catch (e: Exception) {
            Log.e(TAG, "record failed", e)
        } finally {
            try {
                recorder.stop()
            } catch (ignored: Exception) {
            }
            recorder.release()
        }
    }

    override fun stop() {
        running = false
        recordThread?.join(500)
        recordThread = null
        codec?.let { c ->
            val index = c.dequeueInputBuffer(TIMEOUT_US)
            if (index >= 0) c.queueInputBuffer(index, 0, 0, timestamp, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            drain(true)
        }
        stateListener?.onEnd(this)
        release()
    }

    override fun pause() {
        running = false
        stateListener?.onPause(this)
    }

    override fun release() {
        try {
            codec?.stop()
        } catch (ignored: Exception) {
        }
        codec?.release()
        codec = null
    }

    override fun setEncodedDataListener(listener: Encoder.EncodedDataListener) {
        encodedDataListener = listener
    }

    override fun getOutputFormat(): MediaFormat = outputFormat

    override fun getTimestamp(): Long = timestamp

    override fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {}

    companion object {
        private const val TAG = "AudioEncoder"
        private const val TIMEOUT_US = 10000L

        /** The recorder's encoder: it records the microphone while started. */
        @JvmStatic
        fun create(context: MediaContext, muxer: Muxer): AudioEncoder = AudioEncoder(context, 0, muxer, true)

        /** The editor's encoder: it is fed PCM through encode(). */
        @JvmStatic
        fun create(context: MediaContext, bufferSize: Int, muxer: Muxer): AudioEncoder =
            AudioEncoder(context, bufferSize, muxer, false)
    }
}
