package com.belraren.shortvideosdk.utils

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector

/** The decoders the players may use for a MIME type: the player library's default choice. */
object CodecUtil {
    @JvmStatic
    fun getDecoderInfos(mimeType: String, requiresSecureDecoder: Boolean, requiresTunnelingDecoder: Boolean): List<MediaCodecInfo> =
        MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder)

    @JvmStatic
    fun getPassthroughDecoderInfo(): MediaCodecInfo? = MediaCodecSelector.DEFAULT.passthroughDecoderInfo
}
