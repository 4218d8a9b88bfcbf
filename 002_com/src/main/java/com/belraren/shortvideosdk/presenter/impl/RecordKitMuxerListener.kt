/*
 * Handles muxer events for RecordKit. When muxing starts on a kit in PREPARED state, it starts the
 * audio and video encoders that the record mode allows, starts muxing, sets the status to STARTED
 * and notifies the state listener on the render thread. A stop or abort error while STARTED turns
 * off muxer audio, stops the kit and sends the video timestamp to the monitor.
 */
package com.belraren.shortvideosdk.presenter.impl

import android.util.Log
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.EncoderConfig
import media.muxer.Muxer

class RecordKitMuxerListener(val kit: RecordKit) : Muxer.MuxListener {
    override fun onMuxError(err: Int, msg: String) {
        if (DebugLog.instance.isEnabled()) {
            Log.e(RecordKitMuxerListener::class.simpleName, "onMuxError")
        }
        // Other error codes, or these codes outside STARTED, are only logged.
        if ((err == EncoderConfig.instance.recordStopErrorCode() || err == EncoderConfig.instance.recordAbortErrorCode())
                && kit.status == RecordKit.Status.STARTED) {
            kit.muxer?.apply {
                audioEnabled = false
            }
            // The timestamp is read before stop() is called.
            val time = kit.videoEncoder?.getTimestamp()
            kit.stop()
            kit.externalVideoSent = false
            kit.monitor?.onInfo(111, time!! / 1000, 0.0, null)
        }
    }

    override fun onMuxStart() {
        if (DebugLog.instance.isEnabled()) {
            Log.i(RecordKitMuxerListener::class.simpleName, "onMuxStart")
        }
        kit.onStopped = false
        // In any other state, the encoders and the muxer are left untouched.
        if (kit.status != RecordKit.Status.PREPARED) {
            if (DebugLog.instance.isEnabled()) {
                Log.e(RecordKitMuxerListener::class.simpleName, "mux start, but is not recorder preparing state now.")
            }
            return
        }
        if (kit.mediaContext.recordMode() != EncoderConfig.instance.modeWithoutAudio()) {
            kit.audioEncoder?.start()
        }
        if (kit.mediaContext.recordMode() != EncoderConfig.instance.modeWithoutVideo()) {
            // The video encoder is started later on the render thread through post, not on this
            // thread.
            kit.render?.post(Runnable { kit.videoEncoder?.start() })
        }
        kit.muxer?.apply {
            startMuxing()
        }
        kit.status = RecordKit.Status.STARTED
        // Muxer audio is turned on only after the status becomes STARTED.
        kit.muxer?.apply {
            audioEnabled = true
        }
        kit.render?.post(Runnable {
            kit.onStateListener?.onStart()
        })
    }
}
