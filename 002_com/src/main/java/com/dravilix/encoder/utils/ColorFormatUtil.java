/*
 * Finds an input color format the device's video encoder accepts and caches the answer in a static
 * index shared by all callers. getDstFormat builds a format from a default Params, tries each
 * candidate color by creating, configuring and starting an encoder, and records the first that
 * works. getMediaCodecColorFormat runs that probe on first use and then returns the cached codec
 * constant. While no candidate has worked the index stays -1, so each later call probes again.
 */
package com.dravilix.encoder.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.dravilix.encoder.entity.Params;

public class ColorFormatUtil {
    private static final String TAG = "Yf_ColorFormatUtil";

    /*
     * 0 - COLOR_FormatYUV420SemiPlanar
     * 1 - COLOR_FormatYUV420Planar
     */
    private static final int[] CAP_COLOR_FORMAT = {
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar
    };


    /**
     * -1 means not probed yet or no candidate worked; otherwise it indexes CAP_COLOR_FORMAT.
     */
    private static int CAP_COLOR_INDEX = -1;


    /**
     * 用于创建MediaCodec的meidaformat
     */
    private static MediaFormat createFormat(Params config) {
        MediaFormat format;
        // 根据宽高创建最基础的视频格式
        if (config.isLandscape()) {
            format = MediaFormat.createVideoFormat(config.getFrameMime(), config.getFrameWidth(), config.getFrameHeight());
        } else {
            // In portrait the sides are swapped, so a 1280 by 720 config gives a 720 by 1280
            // format.
            format = MediaFormat.createVideoFormat(config.getFrameMime(), config.getFrameHeight(), config.getFrameWidth());
        }
        // Multiplied by 1000 because the key takes bits per second, so 800 becomes 800000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.getFrameBitRate() * 1000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, config.getFrameRate());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, (int)config.getFrameIInterval());
        return format;
    }
    /**
     * Returns a started encoder or null on any failure; a codec that fails configure or start is
     * released here. The caller must release a returned codec.
     */
    private static final MediaCodec createMediaCodec2(MediaFormat format, Params config) {
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createEncoderByType(config.getFrameMime());
            codec.configure(format,
                    null,
                    null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            //Configure 阶段，如果硬件不支持，下面的start()就会出错，所以start也需要加try
            codec.start();
        } catch (Throwable e) {
            e.printStackTrace();
            if (codec != null) {
                codec.release();
            }
            codec = null;
        }
        return codec;
    }

    public static int getMediaCodecColorFormat(boolean enableHEVC){
        if(CAP_COLOR_INDEX < 0){
            // Probes only when nothing is cached; this fills CAP_COLOR_INDEX as a side effect.
            getDstFormat(enableHEVC);
        }

        int colorFormat = -1;
        if(CAP_COLOR_INDEX < 0){
            colorFormat = -1;
        } else {
            Log.d(TAG,"color format:"+CAP_COLOR_FORMAT[CAP_COLOR_INDEX] + "," + CAP_COLOR_INDEX);
            colorFormat = CAP_COLOR_FORMAT[CAP_COLOR_INDEX];
        }

        return colorFormat;
    }

    public static int getDstFormat(boolean enableHEVC) {
        int dstFormat = 0;
        // A cached index returns at once without creating a codec.
        if( CAP_COLOR_INDEX == 0 ) {
            Log.d(TAG,"dst format:" + 25);
            dstFormat = 25;
            return dstFormat;
        } else if( CAP_COLOR_INDEX == 1 ){
            Log.d(TAG,"dst format:" + 0);
            dstFormat = 0;
            return dstFormat;
        }

        // A default Params is enough here, since the probe only tests whether the encoder accepts
        // the color format.
        Params config = new Params();
        config.setEnableHEVC(enableHEVC);
        MediaFormat format = createFormat(config);
        MediaCodec codec = null;
        // Semi-planar is tried first, so it wins when both formats work.
        for (int j = 0; j < CAP_COLOR_FORMAT.length; j++) {
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, CAP_COLOR_FORMAT[j]);
            codec = createMediaCodec2(format, config);
            if (null != codec) {
                CAP_COLOR_INDEX = j;
                // The probe codec is freed at once; only the index is kept.
                codec.release();
                break;
            }
        }
        if( CAP_COLOR_INDEX == 0 ) {
            dstFormat = 25;
        } else if( CAP_COLOR_INDEX == 1 ) {
            dstFormat = 0;
        } else {
            Log.e(TAG,"not support COLOR_FormatYUV420Planar and COLOR_FormatYUV420SemiPlanar.");
            dstFormat = -1;
        }

        return dstFormat;
    }

}
