/*
 * Encodes video from byte frames or from an input surface, depending on the parameters. The format
 * takes its size, color format, bitrate, frame rate and key frame interval from EncoderParams. If
 * configuring HEVC fails, the encoder is recreated as AVC with the same format. Drained packets
 * are copied into a reused array; config packets are parsed natively so the actual encoded size
 * can be logged, and then each packet goes to the VideoEncoderInterface callback. Bitrate can be
 * changed on the running codec, and end of stream is signalled to the codec itself for surface
 * input.
 */
package com.dravilix.encoder.encoder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.valrirel.fangyan.core.shooting.jni.RecorderJni;
import com.dravilix.encoder.encoder.encoderInterface.VideoEncoderInterface;
import com.dravilix.encoder.entity.EncoderParams;
import com.dravilix.encoder.utils.ColorFormatUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Comparator;

public class YfCloudVideoEncoder extends YfBaseEncoder {
    private static final boolean VERBOSE = false;           // lots of logging
    private static final boolean WORK_AROUND_BUGS = false;

    private static final String TAG = "YfCloudVideoEncoder";
    private Surface mInputSurface;

    private boolean mOutputFormatError;

    private byte[] outData;

    public YfCloudVideoEncoder(EncoderParams params, VideoEncoderInterface encoderCallback) {
        super(params);
        this.mEncoderCallback = encoderCallback;
    }

    @Override
    @TargetApi(18)
    public void initCodec() {
        super.initCodec();
    }

    //config encoder,if HEVC fails then retry with AVC
    @Override
    public boolean configEncoder() {
        // Only when HEVC is enabled is the encoder recreated as AVC and the same format
        // reconfigured. Only an IOException from creation is caught; a configure failure here
        // propagates. Returns whether a configuration succeeded.
        boolean configured = super.configEncoder();
        if (!configured && mParams.isEnableHEVC()) {
            try {
                // set default mime type AVC,for retry
                mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                // The MIME key is switched so the format built for HEVC is accepted by the new AVC
                // encoder.
                mFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
                mEncoder.configure(mFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                configured = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return configured;
    }

    @Override
    @TargetApi(18)
    protected void beforeCodecStart() {
        super.beforeCodecStart();
        // MediaCodec requires createInputSurface to be called after configure and before start,
        // which is exactly when this hook runs.
        if (mParams.isUseInputSurface())
            mInputSurface = mEncoder.createInputSurface();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    @TargetApi(18)
    @Override
    public void signalEndOfStream() {
        // With surface input there are no input buffers to flag, so end of stream is signalled
        // through the codec.
        mEncoder.signalEndOfInputStream();
    }

    @Override
    public void offer(byte[] data, int length, long pts) {
        super.offer(data, length, pts);
    }

    @Override
    public void onOutputBufferDrained(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        // The array only grows and is reused, so the callback must consume the first size bytes
        // before the next packet replaces them.
        if (outData == null || outData.length < bufferInfo.size) {
            outData = new byte[bufferInfo.size];
        }

        outputBuffer.get(outData, 0, bufferInfo.size);

        // A codec config packet holds the parameter sets; the native call writes two values into
        // sizes, which are logged as the encoded size.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            int sizes[] = new int[]{0, 0};
            RecorderJni.getVideoSizeBySps(outData, sizes);
            Log.d(TAG, "actually output size:" + sizes[0] + "," + sizes[1]);
        }

        // While mOutputFormatError is true, packets are read but not delivered.
        if(!mOutputFormatError)
            mEncoderCallback.onVideoEncoded(bufferInfo.flags, bufferInfo.size, outData, bufferInfo.presentationTimeUs, bufferInfo.presentationTimeUs);
    }

    @Override
    public MediaFormat createMediaFormat() {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mParams.getVideoMimeType(), mParams.getWidth(), mParams.getHeight());

        if (mParams.isUseInputSurface()) {
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        } else {
            // Byte input uses the color format chosen by ColorFormatUtil for the selected codec,
            // the same helper that testHevcCodec uses.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, ColorFormatUtil.getMediaCodecColorFormat(mParams.isEnableHEVC()));
        }

        int bitrate = mParams.getVideoBitrate();
        Log.d(TAG, "createMediaFormat -> bitrate :" + bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        Log.d(TAG, "createMediaFormat -> framerate :" + mParams.getFrameRate());
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mParams.getFrameRate());
        Log.d(TAG, "createMediaFormat -> i frame interval :" + (int) mParams.getiFrameInterval());

        // The cast to int drops any fractional part of the configured interval.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, (int) mParams.getiFrameInterval());
        // VBR is requested only above API level 21, i.e. from 22 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }

        Log.d(TAG, "format: " + mediaFormat);

        return mediaFormat;

    }

    /**
     * Orders profile levels by profile and then by level, both ascending; equal pairs compare as
     * 0.
     */
    private class SizeComparator implements Comparator<MediaCodecInfo.CodecProfileLevel> {

        @Override
        public int compare(MediaCodecInfo.CodecProfileLevel lhs, MediaCodecInfo.CodecProfileLevel rhs) {
            if (lhs.profile < rhs.profile) return -1;
            if (lhs.profile > rhs.profile) return 1;
            if (lhs.profile == rhs.profile) {
                if (lhs.level < rhs.level) return -1;
                if (lhs.level > rhs.level) return 1;
            }
            return 0;
        }
    }

    @TargetApi(19)
    @Override
    public void resetBitrate(int bitrate) {
        if (mEncoder != null) {
            Bundle params = new Bundle();
            Log.e(TAG, "reset bitrate in mediacodec:" + bitrate * 1000);
            // The argument is taken as kilobits per second: 800 becomes 800000 bps; once the
            // encoder is released this does nothing.
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate * 1000);//bit per second
            mEncoder.setParameters(params);
        }
    }

    @Override
    public void onInputBufferConsumed(byte[] data) {

        if (mEncoderCallback != null) {
            // recycle data
            mEncoderCallback.recycleData(data);
        }

    }

    @Override
    protected boolean isVideoTrack() {
        return true;
    }

    @Override
    public void release() {
        Log.d(TAG, "releasing video encoder objects");
        super.release();
    }
}
