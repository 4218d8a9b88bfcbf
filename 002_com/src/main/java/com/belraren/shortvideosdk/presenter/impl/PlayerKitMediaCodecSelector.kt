/*
 * An ExoPlayer MediaCodecSelector that passes every decoder lookup straight to CodecUtil and adds
 * no filtering of its own. Each call first writes an info log entry, but only when DebugLog is
 * enabled. The log tag is the class's simple name. Neither method keeps any state between calls.
 */
package com.belraren.shortvideosdk.presenter.impl

import android.util.Log

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.utils.CodecUtil

class PlayerKitMediaCodecSelector : MediaCodecSelector {

    override fun getDecoderInfos(
        mimeType: String,
        requiresSecureDecoder: Boolean,
        requiresTunnelingDecoder: Boolean
    ): MutableList<MediaCodecInfo> {
        // Debug-only trace, tagged with this class's simple name
        val messages = arrayOf<Any?>("getDecoderInfos")
        if (DebugLog.isEnabled()) {
            if (messages.isEmpty()) {
                Log.i(PlayerKitMediaCodecSelector::class.simpleName, "null")
            } else {
                // A single entry is logged through its own toString, so "getDecoderInfos" is
                // printed without brackets. Two or more entries would be printed through
                // contentToString as "[a, b]".
                val message = if (messages.size == 1) {
                    messages[0].toString()
                } else {
                    messages.contentToString()
                }
                Log.i(PlayerKitMediaCodecSelector::class.simpleName, message)
            }
        }
        // The mime type and both secure and tunneling flags are passed unchanged. The cast adapts
        // CodecUtil's result to the MutableList type this override must return.
        return CodecUtil.getDecoderInfos(
            mimeType,
            requiresSecureDecoder,
            requiresTunnelingDecoder
        ) as MutableList<MediaCodecInfo>
    }

    override fun getPassthroughDecoderInfo(): MediaCodecInfo? {
        // Debug-only trace, tagged with this class's simple name
        val messages = arrayOf<Any?>("getPassthroughDecoderInfo")
        if (DebugLog.isEnabled()) {
            if (messages.isEmpty()) {
                Log.i(PlayerKitMediaCodecSelector::class.simpleName, "null")
            } else {
                val message = if (messages.size == 1) {
                    messages[0].toString()
                } else {
                    messages.contentToString()
                }
                Log.i(PlayerKitMediaCodecSelector::class.simpleName, message)
            }
        }
        // A null result tells the player that no passthrough decoder is offered.
        return CodecUtil.getPassthroughDecoderInfo()
    }

}
