/*
 * Singleton Java front end to native image and audio processing. A static block loads the ffmpeg
 * and muxer libraries. The instance methods create, run and destroy a native format converter,
 * while the static natives scale, convert, overlay, mix PCM and read GL pixels. Conversions run
 * inside a synchronized block and clear a converting flag, then call notifyAll, so that
 * destroyConverter, which waits on that flag, can proceed.
 */
package com.valrirel.fangyan.core.shooting.jni;

import com.dravilix.encoder.utils.Log;
import com.dravilix.encoder.utils.RecorderUtil;

public class RecorderJni {
    private static final boolean TEST = false;

    /**
     * Error codes numbered consecutively from 0 (handshake) to 9 (MP4 creation); inserting one
     * shifts every code after it.
     */
    public static final int ERR_RTMP_HANDSHAKE = 0;
    public static final int ERR_CLOSE = ERR_RTMP_HANDSHAKE + 1;
    public static final int ERR_RTMP_CLOSE = ERR_CLOSE + 1;
    public static final int ERR_WRITEHEADER = ERR_RTMP_CLOSE + 1;
    public static final int ERR_RTMP_UPLOAD = ERR_WRITEHEADER + 1;
    public static final int ERR_MEM_ALLOC = ERR_RTMP_UPLOAD + 1;
    public static final int ERR_NEW_VIDEOSTREAM = ERR_MEM_ALLOC + 1;
    public static final int ERR_NEW_AUDIOSTREAM = ERR_NEW_VIDEOSTREAM + 1;
    public static final int ERR_WRITE_MP4 = ERR_NEW_AUDIOSTREAM + 1;
    public static final int ERR_CREATE_MP4 = ERR_WRITE_MP4 + 1;

    /**
     * Bit flags meant to be OR-ed together; getFlip returns combinations such as ROTATE_90 |
     * FLIP_HORIZONT = 5.
     */
    public static final int ROTATE_90 = 1;
    public static final int ROTATE_270 = 2;
    public static final int FLIP_HORIZONT = 4;
    public static final int FLIP_VERTICAL = 8;

    /**
     * Pixel format codes passed straight to the native converter as srcFormat and dstFormat.
     */
    public static final int FORMAT_RGBA = 28;

    public static final int FORMAT_YUV420P = 0; /* equal to YV12 */
    public static final int FORMAT_YUV420SP = 25;
    public static final int FORMAT_NV21 = 26;

    public static final int FORMAT_YV12 = FORMAT_YUV420P;

    /**
     * createConverter treats only a native result of 0 as failure, whereas the conversion methods
     * treat any negative result as failure.
     */
    private static final int JNI_ERROR = 0;
    private static final int JNI_SUCC = 1;

    private final static String TAG = "YfRecorderJni";
    private int mNativeContext; // accessed by native methods
    /**
     * destroyConverter waits while this is true. Conversions set it before taking the monitor and
     * clear it, with notifyAll, before releasing it.
     */
    private boolean convertting = false;
    /**
     * Holds the last native conversion result, and stays -1 until the first conversion.
     */
    private int convertRes = -1;
    private Parameters mParams;

    static 
    {
    	// The ffmpeg library is loaded before the muxer library. A missing library makes
    	// System.loadLibrary throw UnsatisfiedLinkError, and class initialization fails.
    	String ffmpeg = RecorderUtil.getFfmpegSoName();
        Log.v(TAG, "################# load so: " + ffmpeg);
    	System.loadLibrary(ffmpeg);
        final String soname = RecorderUtil.getMuxerSoName();
        Log.v(TAG, "################# load so: " + soname);
        System.loadLibrary(soname);
    }

    private native final int CreateFormatConverter(int srcWidth, int srcHeight, int srcFormat, int dstWidth, int dstHeight, 
            int dstFormat, int rotation, int flip, int algorithm);
    private native final int ImgConvert(int srcWidth, int srcHeight, int srcFormat, int dstWidth, int dstHeight, 
            int dstFormat, int rotation, int flip, int algorithm, int frameRate, final byte[] input, final byte[] output);
    private native final void DestroyConverter();
    private final native int RotateRGBA(final byte[] input, final byte[] output, int width, int height, int rotation, int flip);
    public static final native int ImgOverlay(int outWidth, int outHeight, final byte[] bgData,  int pitch, int type,
                final byte[] fgData, int fgWidth, int fgHeight, final byte[] alpha, int offset);
    private native final int PixelformatConvert(final byte[] input, final byte[] output);
    public static final native int RGBAToI420(int format, int dar, final byte[] input, final byte[] output);
    public static final native int I420ToRGBA(int format, int dar, final int input[], final byte[] output);
    public static final native int ScaleRGBA(final int srcW, final int srcH, int dstW, int dstH, final byte[] input, final byte[] output);
    public static final native int ScaleI420(final int srcW, final int srcH, int dstW, int dstH, final byte[] input, final byte[] output);
    public static final native int MixPcm(byte[] input1, byte[] input2, int length, byte[] output);
    public static final native void getVideoSizeBySps(final byte[] sps, int[] output); //output[0]:width ; output[1]:height
    public static final native int nativeGlInitPbo(int textureId, int pboId);
    public static final native int nativeGlReadPixels(int[] ids, byte[] output, int width, int height, int format);
    public static final native String sdkAuth(String authData);


    private static RecorderJni sInstance = null;

    /**
     * Double-checked locking: the outer check avoids locking once the instance exists, and the
     * inner check under the class lock keeps two first callers from creating two instances.
     */
    public static final RecorderJni getInstance() {
        if (sInstance == null) {
            synchronized (RecorderJni.class) {
                if (sInstance == null) {
                    sInstance = new RecorderJni();
                }
            }
        }
        return sInstance;
    }

    private RecorderJni() {
    }

    public final boolean createConverter(int width, int height, int srcFormat, int dstWidth, int dstHeight, int dstFormat, 
            int rotation, int flip, int algorithm) {
        
        Log.d(TAG, "before createConverter");
        // Any nonzero native result, including a negative one, counts as success.
        boolean result = CreateFormatConverter(width, height, srcFormat, dstWidth, dstHeight, dstFormat, rotation, flip, algorithm) !=
                JNI_ERROR;
        
        Log.w(TAG, "createConverter: " + this + " " + width + " " + height + " " + srcFormat + " " + dstWidth +
                    " " + dstHeight + " " + result);
        return result;
    }

    public final boolean convert(final byte[] input, final byte[] output) {
    	convertting = true;
        final int res;
        // Holding the monitor serializes conversions with each other and with destroyConverter.
        synchronized (this) {
            res = PixelformatConvert(input, output);
            convertRes = res;
            convertting = false;
            notifyAll();
        }
        // Zero or positive native results count as success.
        return res >= 0;
    }

    /**
     * @return true if the native conversion succeeded
     */
    public final boolean transformData(int srcWidth, int srcHeight, int srcFormat, int dstWidth, 
            int dstHeight, int dstFormat, int rotation, int flip, int algorithm, int downscale,
            final byte[] input, final byte[] output, int i, int j) {
        
        convertting = true;
        
        final int res;
        synchronized (this) {
            res = ImgConvert(srcWidth, srcHeight, srcFormat, dstWidth, dstHeight, dstFormat, rotation, flip, algorithm, downscale, input, output);
            convertRes = res;
            convertting = false;
            notifyAll();
        }
        
        return res >= 0;
    }

    /**
     * Because the method is synchronized, wait() releases the monitor, so a conversion can finish
     * and call notifyAll to wake this loop. The interrupt status is restored afterwards so callers
     * still see it.
     */
    public final synchronized void destroyConverter() {
        Log.w(TAG, "destroyConverter: " + this);
        boolean interrupted = false;
    	while (convertting) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Remember the interrupt and keep waiting
                interrupted = true;
            }
        } 
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    	DestroyConverter();
    	Log.w(TAG, "destroyConverter finish");
    }

    /**
     * Public wrapper exposing the private RotateRGBA native on the singleton.
     */
    public final int RotateRGBAProxy(final byte[] input, final byte[] output, int width, int height, int rotation,
                                     int flip) {
        return RotateRGBA(input, output, width, height, rotation, flip);
    }

    /**
     * Instance-method route to the static ImgOverlay native with identical arguments.
     */
    public final int ImgOverlayProxy(int outWidth, int outHeight, final byte[] bgData,  int pitch, int type,
                                     final byte[] fgData, int fgWidth, int fgHeight, final byte[] alpha, int offset) {
        return ImgOverlay(outWidth, outHeight, bgData, pitch, type, fgData, fgWidth, fgHeight, alpha, offset);
    }


    /**
     * Example: with needFlip false, the front camera at orientation 90 returns ROTATE_90 |
     * FLIP_HORIZONT = 5, and at any other orientation ROTATE_270 | FLIP_HORIZONT = 6; the back
     * camera gives ROTATE_90 = 1. With needFlip true, the front camera gives FLIP_VERTICAL = 8 or
     * FLIP_HORIZONT = 4, and the back camera gives 0.
     */
    public final static int getFlip(boolean needFlip, boolean willFrontCamera) {
        final int orientation = RecorderUtil.getCameraOrientation(willFrontCamera);
        final int flip;
        if (needFlip) {
            if (willFrontCamera) {
                if (orientation == 90) {
                    flip = FLIP_VERTICAL;
                } else {
                    flip = FLIP_HORIZONT;
                }
            } else {
                flip = 0; // no flip, no rotation
            }
        } else {
            if (willFrontCamera) {
                if (orientation == 90) {
                    flip = ROTATE_90 | FLIP_HORIZONT;
                } else {
                    flip = ROTATE_270 | FLIP_HORIZONT;
                }
            } else {
                flip = ROTATE_90;
            }
        }
        return flip;
    }
}
