/*
 * Encodes audio: the format is built from the parameters' sample rate, channel count, profile and
 * bitrate, and every drained packet is copied into a reused array and passed to the
 * AudioEncoderInterface callback. Input arrays go back through the same callback's recycleData,
 * and because isVideoTrack returns false the base class starts with frame dropping and inserting
 * off.
 */
package com.dravilix.encoder.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.dravilix.encoder.encoder.encoderInterface.AudioEncoderInterface;
import com.dravilix.encoder.entity.EncoderParams;

import java.nio.ByteBuffer;

public class YfCloudAudioEncoder extends YfBaseEncoder {
    private static final String TAG = YfCloudAudioEncoder.class.getName();
    private static final boolean VERBOSE = false;           // lots of logging
    private static final boolean WORK_AROUND_BUGS = false;
    /**
     * These hide the base fields of the same names; base methods read and write their own copies,
     * not these.
     */
    private long lastDTS = -1;
    private long lastPTS = -1;
    private byte[] outData;
    /**
     * Hides the base field of the same name; only this class's methods use this callback.
     */
    private AudioEncoderInterface mEncoderCallback;

    public YfCloudAudioEncoder(EncoderParams params, AudioEncoderInterface encoderCallback) {
        super(params);
        this.mEncoderCallback = encoderCallback;
    }

    @TargetApi(18)
    @Override
    public void initCodec() {
        super.initCodec();
    }

    @Override
    public void onOutputBufferDrained(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        // The array only grows and is reused for every packet, so the receiver must consume the
        // first size bytes before the next drain overwrites them.
        if (outData == null || outData.length < bufferInfo.size) {
            outData = new byte[bufferInfo.size];
        }

        outputBuffer.get(outData, 0, bufferInfo.size);

        // The presentation time is passed both as the presentation and as the decode timestamp.
        mEncoderCallback.onAudioEncoded(bufferInfo.flags, bufferInfo.size, outData, bufferInfo.presentationTimeUs, bufferInfo.presentationTimeUs);
    }

    @Override
    public MediaFormat createMediaFormat() {
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(mParams.getAudioMimeType(), mParams.getSampleRate(), mParams.getAudioChannelCount());
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, mParams.getAudioProfile());
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mParams.getAudioBitrate());
        return mediaFormat;
    }

    @Override
    protected boolean isVideoTrack() {
        return false;
    }

    @Override
    public void onInputBufferConsumed(byte[] data) {
        if (mEncoderCallback != null) {
            mEncoderCallback.recycleData(data);
        }

    }
}
