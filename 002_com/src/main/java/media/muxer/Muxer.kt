/*
 * Defines what a muxer must do. It takes encoded output from an encoder through the two Encoder
 * interfaces it extends, and it takes audio and video track formats. It reports back to a
 * MuxListener and to a ProgressCallback. MuxListener's default methods turn the mux events into
 * two simple callbacks.
 */
package media.muxer

import android.media.MediaFormat
import com.belraren.shortvideosdk.encoder.Encoder
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.presenter.MuxMonitor
import com.belraren.shortvideosdk.presenter.impl.RecordKit

interface Muxer : Encoder.EncodedDataListener, Encoder.FrameWriter {
    fun addAudioTrack(format: MediaFormat)

    fun addVideoTrack(format: MediaFormat)

    fun pause3()

    fun prepare(context: MediaContext)

    fun release()

    fun reset()

    fun setAudioEnabled(enabled: Boolean)

    fun setListener(listener: MuxListener?)

    fun setMaxDuration(maxDuration: Long)

    fun setMonitor(monitor: MuxMonitor)

    fun setInputPlayer(inputPlayer: RecordKit.InputPlayerInterface)

    fun setStartTime(startTime: Long)

    fun start2()

    fun stop2()

    fun writeSample(callback: ProgressCallback, time: Long)

    /** The input player (the music a recording follows) started rendering its audio. */
    fun onAudioRender() {}

    fun getListener(): MuxListener?

    interface ProgressCallback {
        fun onHandleFailure()

        fun onSaveProgress(progress: Int)
    }
    interface MuxListener {
        // A mux error ends the recording: RecordKit's listener hears it as onStopped(code).
        fun onMuxError(code: Int, message: String) {
            onStopped(code)
        }

        /**
         * A mux start reaches the listener as onStarted, in the same way that onMuxError reaches
         * it as onStopped.
         */
        fun onMuxStart() {
            onStarted()
        }

        /**
         * Both are empty by default, so a listener overrides only the callbacks it needs.
         */
        fun onStarted() {}

        fun onStopped(error: Int) {}
    }
}
