package com.dravilix.encoder.manager;

import android.content.Context;
import android.os.Handler;

import com.valrirel.fangyan.core.shooting.jni.NativeMuxer;
import com.valrirel.fangyan.core.shooting.jni.Parameters;
import com.dravilix.encoder.entity.Params;
import com.dravilix.encoder.utils.Log;
import com.dravilix.encoder.widget.YfMuxerProxy;

/**
 * 封装式Muxer
 */
public class YfMuxerManager {


    private final static String TAG = "YfMuxer";
    private NativeMuxer mNativeMuxer;

    private Handler mHandler;
    private Context mContext;
    private YfMuxerProxy.OnMuxerCallback callback;
    private Params mParams;
    private boolean mHasError = false;
    private boolean onStopping = false;

    /**
     * new Handler() binds to the looper of the constructing thread, so build this on a thread that
     * has a Looper. Start, speed, success and error callbacks are posted to that thread.
     */
    public YfMuxerManager(YfMuxerProxy.OnMuxerCallback callback,Context context) {
        this.mContext = context;
        this.callback = callback;
        this.mNativeMuxer = new NativeMuxer();
        this.mHandler = new Handler();

    }

    /**
     * start muxer
     * @param config config parameters
     * @return true if the muxer started，false if an error occurred
     */
    public boolean startMuxer(Params config) {
        Log.v(TAG,"start: "+this+" error="+mHasError);
        // Cleared at every start, so a new session reports code 4 as type 2 again.
        onStopping = false;
        boolean ret = false;
        this.mParams = config;
        try {
            Parameters parameters = Parameters.create(config,mContext);
            // start_ runs only if setParameters_ succeeded. It receives this object, which the
            // native side calls back through onStarted, onError and the other on* methods.
            if (mNativeMuxer.setParameters_(parameters) && mNativeMuxer.start_(this, config.getEncoderMode())) {
                ret = true;
                mHasError = false;
            } else
                Log.e(TAG, "start muxer error!");
        } catch (Throwable e) {
            // Any Throwable, including native link errors, makes start return false.
            e.printStackTrace();
        }
        return ret;
    }

    public class MuxerParams{
        public String url;
        public boolean landscape;
        public int bufferSecs;
        public int frameIInterval;              //GOP
        public int frameBitrate;
        public int frameRate;
        public int frameWidth;
        public int frameHeight;
        public int streamType;
        public boolean enableHEVC;              //enable HEVC encoding
        public boolean isLive;
        public int netReportInterval;
    }
    public boolean startMuxer(MuxerParams config) {
        Log.v(TAG,"start: "+this+" error="+mHasError);
        onStopping = false;
        boolean ret = false;
        try {

            Parameters parameters = Parameters.create(config,mContext);
            // This overload always passes encoder mode 0 and leaves mParams unchanged.
            if (mNativeMuxer.setParameters_(parameters) && mNativeMuxer.start_(this, 0)) {
                ret = true;
                mHasError = false;
            } else
                Log.e(TAG, "start muxer error!");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * stop muxer
     */
    public void stopMuxer() {
        // Set before stop_ so errors raised while stopping map code 4 to type 5 instead of 2.
        onStopping = true;
        Log.v(TAG,"stop: "+this+" error="+mHasError);
        try {
            mNativeMuxer.stop_();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * send pcm data
     * @param channelCount the audio channel count wanted
     * @param formatType the audio pcm data format
     * @param buff the pcm data buffer
     * @param pts the pcm data presentation timestamp
     * @param dur the pcm data duration in milliseconds
     * @param pkt the packet handle
     * @return return whether send OK.
     */
    public boolean sendAudioData(int channelCount, int formatType, byte[] buff, long pts, long dur, int pkt) {
        boolean ret = false;
        try {
            ret = mNativeMuxer.sendAudioData_(channelCount, formatType, buff, pts, dur, pkt);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * send h264 data
     * @param processType the processing type to video data
     * @param frameType 帧类型（I帧or P帧）
     * @param buff h264 data buffer的帧数据
     * @param pts 帧的表现pts
     * @param duration 帧的持续时间
     * @return return whether send OK.
     */
    public boolean sendVideoData(int processType, int frameType, byte[] buff, long pts, long duration) {
        boolean ret = false;
        try {
            ret = mNativeMuxer.sendFrameData_(processType, frameType, buff, pts, duration);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Unlike the other native calls, this one has no catch, so a Throwable reaches the caller.
     */
    public final int getBufferMs() {
        return mNativeMuxer.getBufferMs();
    }


    public void onStarted(String url) {
        Log.v(TAG,"onStarted: url="+url+" error="+mHasError);
        mHasError = false;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                callback.onMuxStart(url);
            }
        });
    }


    private int speedIndex=0;

    public void onMuxUploadSpeed(final int speedKb) {
        Log.verbose(TAG, "onMuxUploadSpeed: speedKb=" + speedKb);
        speedIndex++;
        if(9==speedIndex)speedIndex=1;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMuxSpeed(speedKb);
            }
        });
    }


    public void onMuxSuccess() {
        Log.w(TAG,"onMuxSuccess");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMuxSuccess();
            }
        });
    }

    public void onError(final int err, final String detail) {
        Log.v(TAG,"onError: err="+err+" detail="+detail+" error="+mHasError);
        mHasError = true;
        // Mapped on the calling thread, so it uses the onStopping value at the moment the error
        // arrives.
        final int errorType = getErrorType(err);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                callback.onMuxError(errorType, detail);
            }
        });

    }

    /**
     * Unlike the posted callbacks, this runs on the caller's thread.
     */
    public void onFinished(String dst, int totalSize) {
        onStopping = false;
        Log.v(TAG,"onFinished: file="+dst+" error="+mHasError);
        callback.onMuxFinished(dst, totalSize);
    }


    /**
     * Forwarded directly on the caller's thread, not posted.
     */
    public void onInfo(int type, int ch, int value, Object obj) {

        callback.onInfo(type, ch, value, obj);

    }


    /**
     * Maps a native muxer error code to the error type reported to the callback.
     */
    public final int getErrorType(int err) {

        // 0, 5, 6, 7 and 9 map to 4. 1, 2 and 3 map to 5. 8 maps to 2. 4 maps to 2, or to 5 while
        // stopping. Any other code maps to -1.
        switch (err) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 9:
                return 4;
            case 1:
            case 2:
            case 3:
                return 5;
            case 4:
                // while stopping this error is not reported as a network error
                if (onStopping) {
                    return 5;
                }
                return 2;
            case 8:
                return 2;
            default:
                return -1;

        }
    }

}
