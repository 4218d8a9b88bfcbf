package com.google.android.exoplayer2.mediacodec;

import java.util.Collections;
import java.util.List;

/** Stand-in for ExoPlayer's MediaCodecSelector. */
public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
        @Override
        public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) {
            // Makes up one decoder per MIME type instead of querying the device's decoders as
            // ExoPlayer does.
            return Collections.singletonList(MediaCodecInfo.newInstance("stand-in." + mimeType, mimeType));
        }

        @Override
        public MediaCodecInfo getPassthroughDecoderInfo() {
            return null;
        }
    };

    List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder)
            throws MediaCodecUtil.DecoderQueryException;

    MediaCodecInfo getPassthroughDecoderInfo() throws MediaCodecUtil.DecoderQueryException;
}
