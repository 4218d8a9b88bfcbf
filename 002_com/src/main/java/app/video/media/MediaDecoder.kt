package app.video.media

import android.media.MediaCodec
import java.nio.ByteBuffer

/**
 * A decoder of one track of a media file (AudioSpec, VideoParams): started, paused and released
 * by its owner; it reports its decoded samples and its state changes to the listeners.
 */
interface MediaDecoder {

    fun start()

    fun pause()

    fun release()

    fun setDecoderSampleListener(listener: DecoderSampleListener?)

    fun setDecoderStateListener(listener: DecoderStateListener?)

    interface DecoderSampleListener {
        fun onSample(decoder: MediaDecoder, info: MediaCodec.BufferInfo, sampleBuffer: ByteBuffer?)
    }

    interface DecoderStateListener {
        fun onStart(decoder: MediaDecoder)

        fun onPause(decoder: MediaDecoder)

        fun onEnd(decoder: MediaDecoder)
    }
}
