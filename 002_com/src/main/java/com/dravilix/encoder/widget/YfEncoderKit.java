/*
 * Drives a camera/microphone capture device, an encoder and a muxer so that one object can record
 * to a local file (MODE_VOD) or push a live stream (MODE_LIVE). Raw frames come in through
 * mOnDeviceCallback and go to mEncoder; encoded data comes back through EncoderCallbackContainer
 * and goes to mMuxer. Recording moves through a state machine: the camera opens into
 * STATE_PREPARED, startRecord starts the muxer and enters STATE_RECORD_PREPARING, and only the
 * muxer's onMuxStart callback starts the encoder and device recording and enters STATE_RECORDING.
 * The activity lifecycle calls are gated by the mActivityPrepared and mSurfacePrepared flags, and
 * a handler timer reports elapsed time and frame statistics once a second. In live mode, errors
 * can be turned into delayed reconnect attempts. With an external video source, camera frames fill
 * the left half and external frames the right half of one double-width buffer, guarded by
 * mMixBufferFence.
 */
package com.dravilix.encoder.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.SystemClock;

import com.valrirel.fangyan.core.shooting.jni.RecorderJni;
import com.dravilix.auth.YfAuthentication;
import com.dravilix.encoder.encoder.YfBaseEncoder;
import com.dravilix.encoder.entity.Params;
import com.dravilix.encoder.filter.BaseFilter;
import com.dravilix.encoder.interfaces.OnCameraCallback;
import com.dravilix.encoder.interfaces.OnDeviceCallback;
import com.dravilix.encoder.interfaces.OnDrawFrameCallback;
import com.dravilix.encoder.interfaces.OnEncoderCallback;
import com.dravilix.encoder.manager.DeviceManager;
import com.dravilix.encoder.manager.YfEncoderManager2;
import com.dravilix.encoder.manager.YfMuxerManager;
import com.dravilix.encoder.utils.DeviceUtils;
import com.dravilix.encoder.utils.FrameCounter;
import com.dravilix.encoder.utils.Log;
import com.dravilix.encoder.utils.RecorderUtil;

import java.io.File;

public class YfEncoderKit {
    private static final String TAG = "YfEncoderKit";

    private static final int MAX_OVER_LOAD_COUNT = 5;

    public static enum YfFilterType {
        NONE, BEAUTY, BEAUTY_LOW, BEAUTY_MID, LOGO
    }

    public static final boolean TEST = false;

    public static interface OnPictureSaveListener {
        void onSaved(String filePath);
    }

    /**
     * Stream type values, passed as given to Params.setStreamType.
     */
    public static final int STREAM_TYPE_NORMAL = 0;
    public static final int STREAM_TYPE_VIDEO_ONLY = 1;
    public static final int STREAM_TYPE_AUDIO_ONLY = 2;

    /**
     * Recording states kept in mRecordState; getRecordStateString names each of them except
     * STATE_UNKNOWN, which setRecordMonitor passes as the previous state of its first report.
     */
    public static final int STATE_UNKNOWN = -2;
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_RECORD_PREPARING = 2;
    public static final int STATE_RECORDING = 3;

    public static final int MODE_VOD = 0;
    public static final int MODE_LIVE = 1;

    /**
     * Error codes passed to RecordMonitor.onError; in onMuxError, only ERR_MUX and ERR_MUX_START
     * also stop the recording.
     */
    public static final int ERR_CAMERA = 1;
    public static final int ERR_MUX = 2;
    public static final int ERR_SYSTEM = 3;
    public static final int ERR_MUX_START = 4;
    public static final int ERR_MUX_END = 5;
    public static final int ERR_AUTH_FAILED = 6;

    /**
     * Info codes passed to RecordMonitor.onInfo. The timer sends INFO_TIME_UPDATE and INFO_FRAME,
     * while muxer infos are forwarded with their own codes.
     */
    public static final int INFO_IP = 100;
    public static final int INFO_DROP_FRAMES = 101;
    public static final int INFO_PUSH_SPEED = 102;
    public static final int INFO_FRAME = 103;
    public static final int INFO_BITRATE_CHANGED = 104;
    public static final int INFO_CURRENT_BUFFER = 105;
    public static final int INFO_TIME_UPDATE = 106;
    public static final int INFO_ADAPTIVE_BITRATE_CALLBACK = 107;
    public static final int INFO_PREVIEW_SIZE_CHANGED = 108;//call after openCamera
    public static final int INFO_FIRST_VIDEO_FRAME_AVAILABLE = 109;
    public static final int INFO_FIRST_VIDEO_FRAME_SENT_TO_ENCODER = 110;
    public static final int INFO_STOP_VIDEO_FRAME = 111;
    public static final int INFO_UDP_SPEED = 112;
    public static final int INFO_UDP_MSG = 113;

    public static final int EVENT_NONE = -100;
    public static final int EVENT_RETURN_LAST_SMOOTHING_BITRATE = 100;
    public static final int EVENT_INCREASE_BITRATE = 101;
    public static final int EVENT_DECREASE_BITRATE = 102;
    public static final int EVENT_BUFFER_INCREASING = 104;//缓冲区增长太快，低于编码速度，不能编码，需要降低帧率、分辩率

    public static final int INDEX_UDP_PUSH = 34;
    public static final int INDEX_AUTO_ADJUST_BITRATE = 35;



    /**
     * Encoder mode values; getEncodeMode reports true only for ENCODER_HW (0).
     */
    public static final int ENCODER_HW = 0;
    public static final int ENCODER_SF = 1;

    /**
     * Static, so it is shared by every instance. The full constructor only ever lowers it, to the
     * smallest frame rate it has been given.
     */
    static private int MIN_FRAME_RATE = 15;

    private Context mContext;
    private GLSurfaceView mGlSurfaceView;
    /**
     * Set by setDefaultCamera alongside the device's own setting.
     */
    private boolean setFrontCameraDefault = false;
    private YfFilterType[] mFilterType = new YfFilterType[]{YfFilterType.NONE};
    private YfFilterType[] cacheType = new YfFilterType[]{YfFilterType.NONE};//用于记录滤镜

    private YfEncoderManager2 mEncoder;
    private YfMuxerManager mMuxer;
    private DeviceManager mDevice;
    private Handler mHandler;
    private Params mParams;
    /**
     * The URL exactly as given to setLiveUrl. The HttpDNS path can replace the URL in mParams with
     * a resolved one, so each DNS start first restores this value.
     */
    private String mOriginLiveUrl;

    private int mRecordState = STATE_IDLE;
    private int mOldState = STATE_IDLE;
    /**
     * Set by storeState when recording was active at onStop and auto-record was asked for.
     * restoreState reads it after the camera reopens, and a successful startRecordNormal clears
     * it.
     */
    private boolean mNeedAutoRecord = false;
    /**
     * When true, stopping the recorder timer also zeroes mRecordTime; nothing in this class clears
     * it except setAutoResetTimer.
     */
    private boolean mAutoResetTimer = true;
    /**
     * Seconds of recording. mTimer raises it by one per tick only while mEnableRecorderTimer is
     * true.
     */
    private int mRecordTime = 0;

    private RecordMonitor mRecordMonitor;
    /**
     * Starts true, so openCamera can open the camera before the first onResume. onStop clears it
     * and onResume sets it again.
     */
    private boolean mActivityPrepared = true;
    /**
     * Set only when openCamera receives a non-null view; both this flag and mActivityPrepared must
     * be true before the camera is opened.
     */
    private boolean mSurfacePrepared;

    /**
     * While true, onAudioOrigData sends zero-filled buffers in place of captured audio, so the
     * audio track keeps its timing but is silent.
     */
    private boolean mAudioPaused = false;
    private boolean mVideoPaused = false;
    private boolean mEnableRecorderTimer;

    private MuxerCallbackContainer mMuxerCallback;
    private EncoderCallbackContainer mMainEncoderCallback;
    /**
     * dts of the most recent encoded video frame, updated even when the frame is not sent to the
     * muxer.
     */
    private long mLastDts;
    private boolean mEnableHttpDns;

    private boolean mEnableHEVC;

    private boolean adjustQualityAuto;

    /**
     * currentBitrate, lastBitrate and defaultBitrate are all set by changeMode; restartEncoder
     * moves currentBitrate into lastBitrate before applying a new value, and startRecordNormal
     * resets currentBitrate from defaultBitrate.
     */
    private int currentBitrate;
    private int lastBitrate;

    /**
     * Per-recording counters, zeroed in onMuxStart each time a recording really starts.
     */
    private int encodeSpeedAbnormalCount = 0;
    private int framerateAbnormalCount = 0;
    private int pushSpeedAbnormalCount = 0;

    private int availableFramePerSec = 0;
    private int currentBuffer, defaultBitrate, minBitrate;
    private boolean onServerConnected;//表示服务器端连接已经建立
    private FrameCounter mFrameCounter;
    /**
     * While true, encoded audio and video are dropped before reaching the muxer. _stopRecord sets
     * it, stopRecord also sets it in live mode, and onMuxStart clears it.
     */
    private boolean onStopped;

    /**
     * Runs on the thread that built this object, because mHandler is created there with the
     * default Looper. It re-posts itself first, so the one-second cycle goes on even if a listener
     * throws later in the tick; only _stopTimer removes it.
     */
    private Runnable mTimer = new Runnable() {

        @Override
        public void run() {
            mHandler.postDelayed(this, 1000);
            if (mEnableRecorderTimer) {
                // Pre-increment: the first tick after the timer is enabled reports 1, following
                // the value 0 that enableRecorderTimer sends at once.
                notifyInfo(INFO_TIME_UPDATE, ++mRecordTime, 0, null);
            }
            // Frame statistics are reported every second whether or not a recording is running;
            // setInterruptPoint is called after the counts are read, as the constructor also does
            // before the first tick.
            notifyInfo(INFO_FRAME, mFrameCounter.getFrameAvailable(), mFrameCounter.getAvgCostTime(), null);
            Log.verbose(TAG, "sent frames per second：" + mFrameCounter.getFrameSentToEncoder());
            Log.verbose(TAG, "available frames per second：" + mFrameCounter.getFrameAvailable() + "," + mFrameCounter.getAvgCostTime());
            mFrameCounter.setInterruptPoint();
        }
    };

    /**
     * Every outcome continues to startRecordNormal. Only success replaces the live URL, so on
     * failure or error the original URL restored by startRecordYfDNS is used.
     */
    private YfDns yfdns = new YfDns(new YfDns.YfDnsCallback() {
        @Override
        public void onSuccess(String url) {
            mParams.setLiveUrl(url);
            Log.d(TAG, "get yfdns url success:" + url + "," + this);
            startRecordNormal();
        }

        @Override
        public void onFailed(int code) {
            Log.d(TAG, "get yfdns url failed:" + code);
            startRecordNormal();
        }

        @Override
        public void onError(Exception e) {
            Log.d(TAG, "get yfdns url error:" + e);
            startRecordNormal();
        }
    });

    /**
     * Dual-stream state. mMixVideoData is the double-width YUV buffer, mExternalVideoSent records
     * whether an external frame has arrived since the last stop, and both are read and written
     * under mMixBufferFence.
     */
    private boolean mEnableExternalVideoSource = false;
    private boolean mExternalVideoSent = false;
    private byte[] mMixVideoData = null;
    private final Object mMixBufferFence = new Object();

    private RecorderJni mJni;

    /**
     * Field initializers, including mOnDeviceCallback, mTimer and yfdns, run before this body, so
     * the device manager receives a ready callback. The encoder callback must exist before
     * mEncoder and the muxer callback before mMuxer. The timer starts last because its first tick
     * reads mFrameCounter.
     */
    private YfEncoderKit(Context context, String recordDir, int streamType) {
        mContext = context;
        Log.d(TAG, "ES VERSION:" + ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo().reqGlEsVersion);
        RecorderUtil.initRecordUtil(recordDir);
        mJni = RecorderJni.getInstance();
        Log.d(TAG, "EncoderKitVersion:" + DeviceUtils.getYfEncoderKitVersion());

        mHandler = new Handler();

        mMainEncoderCallback = new EncoderCallbackContainer();

        mEncoder = new YfEncoderManager2(mMainEncoderCallback);
        mDevice = new DeviceManager(mContext, mOnDeviceCallback);
        mMuxerCallback = new MuxerCallbackContainer();

        mMuxer = new YfMuxerManager(mMuxerCallback, mContext);

        mParams = new Params();
        mParams.setStreamType(streamType);

        mFrameCounter = FrameCounter.getInstance();
        mFrameCounter.setInterruptPoint();

        _startTimer();
    }

    /**
     * 构造函数，仅推音频
     *
     * @param context   Activity Context
     * @param recordDir 录制目录
     */
    public YfEncoderKit(Context context, String recordDir) {
        // Audio-only: enablePushVideo(false) also moves the state to STATE_PREPARED, so
        // startRecord can go ahead without a camera being opened.
        this(context, recordDir, STREAM_TYPE_AUDIO_ONLY);
        enablePushVideo(false);
    }

    /**
     * 构造函数
     *
     * @param context         Activity Context
     * @param recordDir       录制目录
     * @param previewWidth    预览宽
     * @param previewHeight   预览高
     * @param frameWidth      编码宽
     * @param frameHeight     编码高
     * @param hardwareEncoder 硬编或软编
     * @param frameRate       编码帧率
     */
    public YfEncoderKit(Context context, String recordDir, int previewWidth, int previewHeight,
                        int frameWidth, int frameHeight, boolean hardwareEncoder, int frameRate) {
        // Encode dimensions go through RecorderUtil.adjustOutputSize first; preview size and frame
        // rate are stored unchanged.
        this(context, recordDir, STREAM_TYPE_NORMAL);
        mParams.setPreviewWidth(previewWidth);
        mParams.setPreviewHeight(previewHeight);
        mParams.setFrameRate(frameRate);
        mParams.setEncoderMode(hardwareEncoder ? ENCODER_HW : ENCODER_SF);

        int width = RecorderUtil.adjustOutputSize(frameWidth);
        int height = RecorderUtil.adjustOutputSize(frameHeight);
        mParams.setFrameSize(width, height);

        // For example, frameRate 10 lowers MIN_FRAME_RATE from 15 to 10, while frameRate 30 leaves
        // it at 15.
        MIN_FRAME_RATE = Math.min(MIN_FRAME_RATE, frameRate);
    }

    /**
     * 设置推流类型
     *
     * @param streamType STREAM_TYPE_NORMAL、STREAM_TYPE_VIDEO_ONLY、STREAM_TYPE_AUDIO_ONLY
     */
    public void setStreamType(int streamType) {
        mParams.setStreamType(streamType);
    }

    /**
     * 是否可以使用硬编
     *
     * @return true：可以
     */
    public static boolean canUsingHardEncoder() {
        return !DeviceUtils.forceUsingSFEncode();
    }

    /**
     * 是否可以使用滤镜
     * @return true：可以使用
     */
    @Deprecated
    public static boolean canUsingFilter() {
        return true;
    }

    /**
     * 截图保存目录
     * @return
     */
    public String getCaptureDir() {
        return RecorderUtil.getCaptureDirectory();
    }

    /**
     * 录播保存目录
     * @return
     */
    public String getVodDirectory() {
        return RecorderUtil.getVodDirectory();
    }

    /**
     * 设置录播监听器
     * @param monitor
     * @return
     */
    public YfEncoderKit setRecordMonitor(RecordMonitor monitor) {
        // A newly set monitor at once gets the current state with STATE_UNKNOWN as the previous
        // one, so it starts in sync; passing null stops all callbacks.
        mRecordMonitor = monitor;
        if (mRecordMonitor != null) {
            mRecordMonitor.onStateChanged(getMode(), STATE_UNKNOWN,
                    getRecordState());
        }
        return this;
    }

    /**
     * 设置横竖屏，需要在openCamera之前调用
     *
     * @param landscape true:横屏，false：竖屏
     * @return
     */
    public YfEncoderKit setLandscape(boolean landscape) {
        // Orientation decides which of frame width and height is reported as the encode width, and
        // it sets the shape of the mixing buffer in the external-source paths.
        mParams.setLandscape(landscape);

        return this;
    }

    /**
     * flip front camera
     *
     * @param enable 是否开启翻转前置摄像头
     *
     */
    public YfEncoderKit enableFlipFrontCamera(boolean enable) {
        // Params are also pushed to the device at once, so the change can take effect on an open
        // camera.
        mParams.setFlipFrontCamera(enable);
        if (mDevice != null) {
            mDevice.setParams(mParams);
        }
        return this;
    }

    public boolean isFlipFrontCameraEnable() {
        return mParams.isFlipFrontCamera();
    }

    /**
     * 在activity onResume()方法中调用
     *
     * @param glSurfaceView 预览用的GLSurfaceView
     * @return 打开摄像头是否成功
     */
    public boolean openCamera(GLSurfaceView glSurfaceView) {
        // The view is handed to the device even when it is null, but only a non-null view marks
        // the surface prepared. The camera opens now only if the activity is also prepared;
        // otherwise onResume opens it later through restoreState.
        mGlSurfaceView = glSurfaceView;
        mDevice.setSurface(glSurfaceView);

        if (mGlSurfaceView != null) {
            mSurfacePrepared = true;
            if (mActivityPrepared) {
                return openCameraInternal();
            }
        }

        return false;
    }

    /**
     * 在activity的onResume()调用
     */
    public void onResume() {
        Log.d(TAG, "YfEncoderKit onResume");
        // Repeated onResume calls without an onStop in between do nothing, so restoreState runs at
        // most once per stop/resume cycle.
        if (mActivityPrepared) {
            Log.d(TAG, "mActivityPrepared~~~~resume but return");
            return;
        }

        mActivityPrepared = true;

        if (mSurfacePrepared) {
            Log.d(TAG, "resume，restoreState");
            restoreState();
        }
    }

    /**
     * 在activity的onStop()中调用
     *
     * @param autoRecord 是否需要在onResume()后继续启动录制
     */
    public void onStop(boolean autoRecord) {
        Log.d(TAG, "YfEncoderKit onStop");

        // Only the first onStop after a resume stores state and stops; further calls are ignored
        // until onResume.
        if (mActivityPrepared) {
            mActivityPrepared = false;
            storeState(autoRecord);
        }
    }

    /**
     * 在activity的onPause()中调用
     */
    public void onPause() {
        Log.d(TAG, "YfEncoderKit onPause");
        if (mDevice != null)
            mDevice.onPause();

    }

    /**
     * 在activity的onDestroy()中调用
     */
    public void release() {
        // Stops the timer and releases the device; this method does not call stopRecord.
        YfAuthentication.getInstance().refresh();
        Log.d(TAG, "YfEncoderKit onRelease");
        _stopTimer();
        mDevice.release();
    }

    /**
     * 是否静音，不编码声音
     *
     * @param enable false不编码，true编码
     */
    public void enablePushAudio(boolean enable) {
        mAudioPaused = !enable;

    }

    /**
     * 是否编码视频
     *
     * @param enable {true:编码,false:不编码}
     */
    private void enablePushVideo(boolean enable) {
        // Also forces STATE_PREPARED, which lets a stream without video start recording without a
        // camera.
        mVideoPaused = !enable;
        setRecordState(STATE_PREPARED);
    }

    /**
     * 是否正在录制
     *
     * @return true:表示正在录制
     */
    public boolean isRecording() {
        return isRecording(getRecordState());
    }

    /**
     * Mode and bitrate may only change while neither STATE_RECORDING nor STATE_RECORD_PREPARING is
     * active.
     */
    private boolean canChangeMode() {
        return !isRecording();
    }

    /**
     * 设置演播模式和码率
     *
     * @param mode       MODE_VOD:录播 MODE_LIVE:直播
     * @param frameBrate 编码码率
     * @return true：设置成功，false：失败
     */
    public boolean changeMode(int mode, int frameBrate) {
        Log.i(TAG, "chang mode to: " + mode);
        if (!canChangeMode()) {
            return false;
        }
        // All three bitrate trackers take the new value, so restartEncoder compares later requests
        // against it and startRecordNormal starts from it.
        currentBitrate = frameBrate;
        defaultBitrate = frameBrate;
        lastBitrate = frameBrate;

        mParams.setMode(mode, frameBrate);

        return true;
    }

    /**
     * 设置I帧间隔
     *
     * @param t I帧间隔, 单位为秒
     */
    public void setIFrameInternal(float t) {
        Log.d(TAG, "set i frame internal:" + t);
        mParams.setFrameIInterval(t);
    }

    /**
     * 设置缓存区时间
     *
     * @param secs 缓存时间，单位为秒
     */
    public void setBufferSizeBySec(int secs) {
        // Values below 1 are clamped: 0 or -3 both store a buffer of 1 second.
        mParams.setBufferSecs(Math.max(1, secs));
    }

    /**
     * 返回录制模式
     *
     * @return MODE_VOD:录播 MODE_LIVE:直播
     */
    public int getMode() {
        return mParams.getMode();
    }

    /**
     * 返回编码方式
     *
     * @return ture:硬编，false：软编
     */
    public boolean getEncodeMode() {
        return mParams.getEncoderMode() == 0;
    }


    /**
     * Get the video encode width
     * @return the video encode width
     */
    public int getEncodeWidth()  {
        // Landscape reports the frame size as stored; portrait swaps it. A 1280x720 frame size
        // gives an encode width of 720 in portrait and 1280 in landscape.
        return mParams.isLandscape() ? mParams.getFrameWidth() : mParams.getFrameHeight();
    }

    /**
     * Get the video encode height
     * @return the video encode height
     */
    public int getEncodeHeight()  {
        return mParams.isLandscape() ? mParams.getFrameHeight() : mParams.getFrameWidth();
    }

    /**
     * 是否为直播模式
     *
     * @return true:直播 false:录播
     */
    @Deprecated
    public boolean isLive() {
        return mParams.isLive();
    }

    /**
     * 设置推流url，必须在调用{@code startRecord()} 之前调用
     *
     * @param url 推流路径
     * @return 是否设置成功
     */
    public boolean setLiveUrl(String url) {
        Log.i(TAG, "set live url: " + url);

        // Also kept in mOriginLiveUrl so that each HttpDNS resolution starts again from this URL.
        mParams.setLiveUrl(url);
        mOriginLiveUrl = url;

        return true;
    }

    /**
     * 设置保存到本地的文件名
     *
     * @param name 文件名
     * @return 操作是否成功
     */
    public boolean setVodSaveName(String name) {
        Log.i(TAG, "set vod saveName: " + name);

        mParams.setVodSaveName(name);

        return true;
    }

    /**
     * 开启连续聚焦
     */
    public YfEncoderKit setContinuousFocus() {
        mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        return this;
    }

    /**
     * 是否使用前置摄像头
     *
     * @return true：使用前置摄像头，false：使用后置摄像头
     */
    public boolean isFrontCameraUsed() {
        return mDevice.usingFrontCamera();
    }

    /**
     * 是否能够进行相机切换
     *
     * @return true：可以切换
     */
    public boolean canSwitchCamera() {
        return RecorderUtil.supportSwitchCamera();
    }

    /**
     * 切换前后摄像头
     *
     * @return 切换是否成功
     */
    public boolean switchCamera() {
        if (!RecorderUtil.supportSwitchCamera()) {
            Log.d(TAG, "not support switch camera.");
            return false;
        }

        // The device is told to keep recording only in STATE_RECORDING, not
        // STATE_RECORD_PREPARING. On failure, an active recording is stopped without resetting
        // before the camera error is raised.
        int prevState = getRecordState();
        boolean isRecording = isRecording(prevState);
        boolean succ = mDevice.switchCamera(prevState == STATE_RECORDING, mParams);
        if (!succ) {
            if (isRecording) {
                stopRecord(false);
            }
            notifyCameraError();
        }
        return succ;
    }

    /**
     * 是否支持闪光灯
     *
     * @return true：支持，false：不支持
     */
    public boolean supportFlash() {
        return mDevice.supportFlash();
    }

    /**
     * 闪光灯是否打开
     *
     * @return true：闪光灯打开，false：关闭
     */
    public boolean isFlashOn() {
        return mDevice.isFlashOn();
    }

    /**
     * 是否需要打开闪光灯
     *
     * @param doOpen true: 要打开，false：关闭
     * @return 操作是否成功
     */
    public boolean setFlash(boolean doOpen) {
        return mDevice.setFlash(doOpen);
    }

    /**
     * 截图，保存在截图目录下，文件名为fileName+".jpeg"
     *
     * @param fileName 文件名
     * @param listener 回调
     */
    public void captureCurrentFrame(final String fileName, final OnPictureSaveListener listener) {
        // The file name gets ".jpeg" appended under the capture directory; "shot" becomes
        // <captureDir>/shot.jpeg.
        mDevice.captureCurrentFrame(new File(RecorderUtil.getCaptureDirectory()
                        + File.separator
                        + fileName
                        + ".jpeg"),
                listener,
                mContext);
    }

    /**
     * 自动聚焦
     *
     * @return 如果操作失败，尝试使用{@code manualFocus(Rect rect)}
     */
    public boolean autoFocus() {
        return mDevice.autoFocus();
    }

    /**
     * 手动聚焦，需要在手机预览界面
     *
     * @param rect 手动聚焦的矩形区域
     * @return 是否正确聚焦
     */
    public boolean manualFocus(Rect rect) {
        return mDevice.manualFocus(rect);
    }

    /**
     * 手动曝光补偿
     *
     * @param count 补偿0：结束补偿
     * @return
     */
    public boolean manualExposureCompensation(int count) {
        return mDevice.manualExposureCompensation(count);
    }

    /**
     * 曝光度显示范围（数组为空时不能支持曝光调节）
     *
     * @return {0,0}表示不能调节曝光；{-4,4}表示曝光度调节范围是从-4到4.
     */
    public int[] getExposureCompensationValue() {
        return mDevice.getExposureCompensationValue();
    }

    /**
     * 变焦方法，设置变焦倍数
     *
     * @param value 变焦值
     * @return true：变焦成功，false：失败
     */
    public boolean manualZoom(int value) {
        return (mDevice != null) ? mDevice.manualZoom(value) : false;
    }

    /**
     * 获取最大变焦值
     *
     * @return 最大变焦值
     */
    public int getMaxZoom() {
        return (mDevice != null) ? mDevice.getMaxZoom() : 0;
    }

    /**
     * 获取当前变焦值
     *
     * @return 获取当前变焦值
     */
    public int getCurrentZoom() {
        return (mDevice != null) ? mDevice.getCurrentZoom() : 0;
    }

    /**
     * 开始录制，根据mode值确定直播或录播
     */
    public void startRecord() {
        // Live mode with HttpDNS enabled resolves the URL asynchronously and starts from the yfdns
        // callback, so there is no result to return here.
        if (mParams.getMode() == MODE_LIVE && mEnableHttpDns) {
            startRecordYfDNS();
        } else {
            startRecordNormal();
        }
    }


    /**
     * Returns false unless the state is STATE_PREPARED. On success the state only reaches
     * STATE_RECORD_PREPARING; STATE_RECORDING follows when the muxer reports onMuxStart.
     */
    private boolean startRecordNormal() {
        int prevState;
        boolean isSucc = false;

        Log.d(TAG, "final url ---> " + mParams.getLiveUrl());
        if (mParams.isLive()) {
        }

        // Pending reconnects are cancelled and the retry budget restored before every user-started
        // recording, even one that then fails the state check.
        resetReconnectCounter();
        currentBitrate = defaultBitrate;
        // Params go to the device before the state check, so URL, bitrate and similar settings
        // reach it even when the start is refused.
        mDevice.setParams(mParams);

        prevState = getRecordState();

        if (prevState != STATE_PREPARED) {
            Log.d(TAG,
                    "can not start record, state error: "
                            + getRecordStateString(prevState));
            return isSucc;
        }

        isSucc = _startRecord();
        if (isSucc) {
            setRecordState(STATE_RECORD_PREPARING);
            mNeedAutoRecord = false;
        }

        return isSucc;
    }

    private void startRecordYfDNS() {
        Log.d(TAG, "startRecordYfDNS:" + this);
        // Undoes any URL written by an earlier successful resolution, so each resolution starts
        // from the URL given to setLiveUrl.
        mParams.setLiveUrl(mOriginLiveUrl);
        yfdns.getYfDnsUrl(mOriginLiveUrl);
    }

    /**
     * 去掉某个滤镜
     *
     * @param type
     * @return
     */
    public boolean removeFilter(int type) {
        // Removal is refused whenever GPU filters are disabled in DeviceUtils.
        if (!DeviceUtils.GPU_FILTER) {
            Log.verbose(TAG, "not enable filter!");
            return false;
        }
        return mDevice.removeFilter(type);
    }

    /**
     * 添加一个滤镜，用于美颜
     *
     * @param filter
     * @return
     */
    public boolean addFilter(BaseFilter filter) {
        if (filter == null) {
            return false;
        }
        Log.d(TAG, "add filter:" + filter.getIndex());
        return mDevice.addFilter(filter);
    }

    /**
     * 设置是否使用HEVC编码，设备不支持时不会开启
     * @param enable true:开启H265编码，默认为false
     */
    public void enableHEVCEncoder(boolean enable) {
        // HEVC is turned on only when asked for and YfBaseEncoder.testHevcCodec reports support;
        // otherwise the stored flag is false.
        mEnableHEVC = enable && YfBaseEncoder.testHevcCodec();
        mParams.setEnableHEVC(mEnableHEVC);
    }

    /**
     * 是否使用外部视频源
     * @param enableExternalVideo true:开启外部视频源，默认为false
     */
    public void enableExternalVideoSource(boolean enableExternalVideo) {
        // Acts only when the setting changes. Enabling allocates a YUV 4:2:0 buffer of double
        // width: 640x480 gives 1280*480*3/2 = 921600 bytes. The callers swap width and height for
        // portrait, but the area, and so the buffer length, is the same.
        if (mEnableExternalVideoSource != enableExternalVideo) {
            mParams.setUseExternalVideoSource(enableExternalVideo);
            int w = mParams.getFrameWidth();
            int h = mParams.getFrameHeight();
            if (enableExternalVideo) {
                int nw = w << 1;
                mMixVideoData = new byte[(nw * h * 3) / 2];
                Log.d(TAG, "enableExternalVideo:previous size(" + w + "," + h + ")" +
                        "new size(" + nw + "," + h + ")");
            }
            mEnableExternalVideoSource = enableExternalVideo;
        }
    }

    //fill src into dst at position(leftSide ? left : right)
    private void mixVideoData(byte[] src, int srcWidth, int srcHeight, boolean leftSide,
                              byte[] dst, int dstWidth, int dstHeight, int colorFormat) {
        if (src == null || dst == null) {
            Log.w(TAG, "mixVideoData: data buffer not available");
            return;
        }

        if (src.length * 2 != dst.length) {
            Log.w(TAG, "mixVideoData: src buffer length(" + src.length +
                    ") dst buffer length(" + dst.length + ") not compatible");
            return;
        }
        if (src.length != (srcWidth * srcHeight * 3) / 2 ||
                dst.length != (dstWidth * dstHeight * 3) / 2) {
            Log.w(TAG, "mixVideoData: color format not compatible");
            return;
        }
        if ((srcWidth << 1) != dstWidth || srcHeight != dstHeight) {
            return;
        }

        // Luma rows. The right half starts srcWidth bytes into each dst row. With src 640x480 and
        // dst 1280x480, y_size is 614400, and right-side rows start at 640, 1920, 3200 and so on.
        int y_size = dstWidth * dstHeight;
        int off_in = 0;
        int off_out = leftSide ? 0 : srcWidth;
        for (int lines = 0; lines < srcHeight; lines ++) {
            System.arraycopy(src, off_in, dst, off_out, srcWidth);
            off_out += dstWidth;
            off_in += srcWidth;
        }
        // format 0: separate U and V planes, otherwise interleaved chroma
        if (colorFormat == 0) {
            // Planar U: each chroma row is half as wide. In the 640 to 1280 example, 240 rows of
            // 320 bytes go into 640-byte dst rows starting at 614400, or 614720 on the right.
            off_out = y_size + (leftSide ? 0 : (srcWidth / 2));
            for (int lines = 0; lines < srcHeight / 2; lines ++) {
                System.arraycopy(src, off_in, dst, off_out, srcWidth / 2);
                off_out += dstWidth / 2;
                off_in += srcWidth / 2;
            }
            // The V plane follows U. (1280/2*480)/2 = 153600, so V starts at 768000; off_in has
            // already advanced past the source U plane, so V is read straight after it.
            off_out = dstWidth / 2 * dstHeight / 2 + y_size;
            off_out += leftSide ? 0 : (srcWidth / 2);
            for (int lines = 0; lines < srcHeight / 2; lines ++) {
                System.arraycopy(src, off_in, dst, off_out, srcWidth / 2);
                off_out += dstWidth / 2;
                off_in += srcWidth / 2;
            }
        } else {
            // Interleaved chroma rows hold UV pairs at full row width: 240 rows of 640 source
            // bytes into 1280-byte dst rows, shifted by 640 for the right half.
            off_out = y_size + (leftSide ? 0 : srcWidth);
            for (int lines = 0; lines < srcHeight / 2; lines ++) {
                System.arraycopy(src, off_in, dst, off_out, srcWidth);
                off_out += dstWidth;
                off_in += srcWidth;
            }
        }
    }

    private YfEncoderKit configLogo(Bitmap bitmap, float centerWidth, float centerHeight, float wRatio, float hRatio) {
        return this;
    }

    /**
     * 停止录制
     */
    public void stopRecord() {
        // The public stop passes reset=true to the device's stopRecord.
        stopRecord(true);
    }

    /**
     * 停止录制
     *
     * @param reset 是否重置计时器
     */
    private void stopRecord(boolean reset) {
        Log.d(TAG, "stopRecord");
        // Set before the state check, so in live mode encoded output is dropped even when the stop
        // is refused.
        if(isLive()) {
            onStopped = true;
        }
        int prevState = getRecordState();
        resetReconnectCounter();

        // Stopping is allowed from STATE_RECORDING, STATE_RECORD_PREPARING or STATE_ERROR; from
        // STATE_IDLE or STATE_PREPARED it only cancels reconnects.
        if (prevState != STATE_RECORDING
                && prevState != STATE_RECORD_PREPARING
                && prevState != STATE_ERROR) {
            Log.d(TAG,
                    "can not stop record, state error: "
                            + getRecordStateString(prevState));

            return;
        }

        // mRecordTime is zeroed here only when mAutoResetTimer is set; the reset argument goes to
        // the device, not to the timer.
        enableRecorderTimer(false);

        // From STATE_ERROR the state is left as it is; only a recording state drops back to
        // STATE_PREPARED.
        if (isRecording()) {
            setRecordState(STATE_PREPARED);
        }

        _stopRecord(reset);

        // The division is applied before the int cast. For example, 5000000 gives 5000.
        notifyInfo(INFO_STOP_VIDEO_FRAME, (int) (mDevice.getFramePTS() / 1000), 0, null);
    }

    /**
     * 是否自动重置计时器
     *
     * @param autoReset true: 停止录制时会重置计时器，false：不会重置
     */
    private void setAutoResetTimer(boolean autoReset) {
        mAutoResetTimer = autoReset;
    }

    //设置录制状态
    private void setRecordState(int state) {
        // Setting the current state again is ignored without a callback. mOldState is updated
        // before notifyState so the monitor receives the full transition.
        if (mRecordState == state) {
            Log.v(TAG, "the same record state:" + state);
            return;
        }
        Log.d(TAG, "set state:" + getRecordStateString(state));
        mOldState = mRecordState;
        mRecordState = state;
        notifyState(state);
    }

    private int getRecordState() {
        return mRecordState;
    }

    //处理activity的onResume()后的资源恢复工作
    private void restoreState() {
        // Reopens the camera first; an auto-record stored at onStop runs only if that succeeds,
        // and it may go through the HttpDNS path.
        if (!openCameraInternal()) {
            return;
        }

        if (mNeedAutoRecord) {
            startRecord();
        }
    }

    //处理activity的onStop()后的资源停止工作
    private void storeState(boolean needAutoRecord) {
        // The auto-record wish is recorded only when recording was active; otherwise
        // mNeedAutoRecord keeps its previous value. The recording is then stopped without
        // resetting, and the camera is closed into STATE_IDLE.
        int prevState = getRecordState();

        if (prevState == STATE_RECORDING || prevState == STATE_RECORD_PREPARING) {
            mNeedAutoRecord = needAutoRecord;
        }

        stopRecord(false);
        closeCamera(true);
        //尽量停掉那些在render线程中运行的命令
        if (mDevice != null)
            mDevice.forceStopRender();
    }

    private boolean openCameraInternal() {
        // The camera error is raised here rather than inside openCameraWithNotify, so it is
        // reported once; it also covers a refusal because the activity or surface is not prepared.
        if (openCameraWithNotify(false)) {
            setRecordState(STATE_PREPARED);
        } else {
            notifyCameraError();
            return false;
        }
        return true;
    }

    /**
     * 设置摄像头的默认优先级
     *
     * @param preferFrontCamera 表示首先选择后置摄像头，如果后置摄像头不存在，再选择前置摄像头，反之同理
     */
    public YfEncoderKit setDefaultCamera(boolean preferFrontCamera) {
        if (mDevice != null)
            mDevice.setDefaultCamera(preferFrontCamera);
        setFrontCameraDefault = preferFrontCamera;
        return this;
    }

    private boolean openCameraWithNotify(boolean notifyOnError) {
        boolean isOpen = true;

        // Both lifecycle flags are needed; otherwise it returns false and never reports an error,
        // whatever notifyOnError says.
        if (!mActivityPrepared || !mSurfacePrepared) {
            Log.d(TAG, "activity or surface is not prepared, can't open camera.");

            return false;
        }

        Log.d(TAG, "ready to openCamera in device:" + mParams);
        if (!mDevice.openCamera(mParams)) {
            isOpen = false;
            if (notifyOnError) {
                notifyCameraError();
            }
        } else {
            setRecordState(STATE_PREPARED);
        }

        return isOpen;
    }

    /**
     * 关闭摄像头，通常用于不使用{@code onStop(boolean)}函数时调用
     *
     * @param restart 关闭后是否将状态置为STATE_IDLE
     * @return 是否调用成功
     */
    public boolean closeCamera(boolean restart) {
        boolean isClosed = false;
        Log.d(TAG,
                "close camera,state:"
                        + getRecordStateString(getRecordState()));

        // The state goes to STATE_IDLE only when the device actually closed and restart is true; a
        // failed close changes nothing.
        if (mDevice.closeCamera()) {
            if (restart) {

                setRecordState(STATE_IDLE);
            }

            isClosed = true;
        }

        return isClosed;
    }

    /**
     * Only the muxer is started here. The encoder and the device recording wait for
     * MuxerCallbackContainer.onMuxStart.
     */
    protected boolean _startRecord() {
        if (isLive()) {
            Log.v(TAG, "start live recorder.");
        } else {
            Log.v(TAG, "start vod recorder.");
        }

        return mMuxer.startMuxer(mParams);
    }

    /**
     * Components stop in the order data flows: the device source first, then the encoder, then the
     * muxer.
     */
    protected void _stopRecord(boolean reset) {
        if (isLive()) {
            Log.v(TAG, "stop live recorder");
        } else {
            Log.v(TAG, "stop vod recorder");
        }

        onServerConnected = false;

        //先停掉camera
        long ct = SystemClock.elapsedRealtime();
        mDevice.stopRecord(reset);
        Log.d(TAG, "stop device use time:" + (SystemClock.elapsedRealtime() - ct));

        mEncoder.stopEncoder();

        mMuxer.stopMuxer();
        onStopped = true;
        // The next external-source recording waits again for its first external frame. A camera
        // frame still waiting for one is woken, so the stop does not leave its thread blocked.
        synchronized (mMixBufferFence) {
            mExternalVideoSent = false;
            mMixBufferFence.notifyAll();
        }
    }

    /**
     * Removing before posting means a repeated start never leaves two timer chains running.
     */
    private void _startTimer() {
        Log.v(TAG, "start timer: " + mRecordTime);
        mHandler.removeCallbacks(mTimer);
        mHandler.postDelayed(mTimer, 1000);
    }

    private void _stopTimer() {
        Log.v(TAG, "stop timer");
        mHandler.removeCallbacks(mTimer);
        if (mAutoResetTimer) {
            mRecordTime = 0;
        }
    }

    /**
     * Enabling sends the current count at once; disabling zeroes it only under mAutoResetTimer.
     */
    private void enableRecorderTimer(boolean enable) {
        mEnableRecorderTimer = enable;
        if (enable) {
            notifyInfo(INFO_TIME_UPDATE, mRecordTime, 0, null);
        } else if (mAutoResetTimer) {
            mRecordTime = 0;
        }
    }
    /**
     * notifyError runs before the state change, so in live mode with retries left it schedules a
     * reconnect instead of reporting onError, and the state still becomes STATE_ERROR.
     */
    private void notifyCameraError() {
        notifyError(ERR_CAMERA, "can not open camera.");
        setRecordState(STATE_ERROR);
    }

    /**
     * While true, notifyState hides every transition except into STATE_RECORDING, so reconnect
     * attempts do not show their intermediate states. restartRecord sets it and
     * resetReconnectCounter clears it.
     */
    private boolean blockState = false;

    //Retry
    private int reconnectCount = 0;
    /**
     * Starts at 0. notifyError retries only while reconnectCount is below this value, so with 0
     * each error goes straight to the monitor.
     */
    private int MAX_CONNECT_COUNT = 0;
    private Handler reconnectCounter = new Handler();
    private final Runnable reconnectThread = new Runnable() {
        @Override
        public void run() {
            restartRecord();
        }
    };

    /**
     * Unlike startRecordNormal it skips the state check and forces STATE_PREPARED first, so it can
     * restart from STATE_ERROR; it also keeps the reconnect count.
     */
    private void restartRecord() {
        Log.d(TAG, "开始重连......");
        blockState = true;
        setRecordState(STATE_PREPARED);
        if (_startRecord()) {
            setRecordState(STATE_RECORD_PREPARING);
        }
    }

    /**
     * 设置最大重连次数
     *
     * @param count 最大重连次数
     */
    private void setMaxReconnectCount(int count) {
        MAX_CONNECT_COUNT = count;
    }

    /**
     * Called when a recording starts or stops and when the muxer reports a non-zero push speed, so
     * the retry budget is refilled once data flows again.
     */
    private void resetReconnectCounter() {
        reconnectCounter.removeCallbacks(reconnectThread);
        reconnectCount = 0;
        blockState = false;
    }

    /**
     * Example with MAX_CONNECT_COUNT 3 in live mode: the first three errors each replace any
     * pending retry with one 3 seconds later (count 1, 2, 3), and the fourth goes to onError. In
     * VOD mode every error is reported.
     */
    private void notifyError(int code, String msg) {
        Log.d(TAG, "notifyError...reonnect count：" + reconnectCount);
        if (isLive() && reconnectCount < MAX_CONNECT_COUNT) {
            Log.d(TAG, "try to reconnect in 3 second," + reconnectCount + "times tried");
            reconnectCount++;
            reconnectCounter.removeCallbacks(reconnectThread);
            reconnectCounter.postDelayed(reconnectThread, 3 * 1000);
        } else if (mRecordMonitor != null) {
            mRecordMonitor.onError(getMode(), code, msg);
        }
    }

    private void notifyState(int state) {
        if (mRecordMonitor != null) {
            // Monitor callbacks use the mode and mOldState as they are when the callback runs.
            if (!blockState || state == STATE_RECORDING) {
                mRecordMonitor.onStateChanged(getMode(), mOldState, state);
            }
        }
    }

    private void notifyFragment(String filePath, boolean successful) {
        if (mRecordMonitor != null) {
            mRecordMonitor.onFragment(getMode(), filePath, successful);
        }
    }

    /**
     * Integer arguments are widened to double for the monitor; extra is passed through unchanged.
     */
    private void notifyInfo(int what, double arg1, double arg2, Object extra) {
        if (mRecordMonitor != null) {
            mRecordMonitor.onInfo(what, arg1, arg2, extra);
        }
    }

    /**
     * Sends encoder output to the muxer unless onStopped is set. Video frames are counted even
     * when they are dropped.
     */
    private class EncoderCallbackContainer implements OnEncoderCallback {

        @Override
        public boolean onVideoEncode(int offset, int size, byte[] data, long pts, long dts) {
            mLastDts = dts;
            mFrameCounter.onFrameSentToEncoder();
            if (!onStopped) {
                mMuxer.sendVideoData(offset, size, data, pts, dts);
            }
            return false;
        }

        @Override
        public boolean onAudioEncode(int offset, int size, byte[] data, long pts, long dts, int frameType) {
            // The muxer's send result is returned only when not stopped; while stopped, audio is
            // dropped and false is returned.
            return !onStopped && mMuxer.sendAudioData(offset, size, data, pts, dts, frameType);
        }

        public boolean convert(byte[] src, byte[] dst) {
            return false;
        }

        @Override
        public void recycleVideoData(byte[] src) {
        }

        @Override
        public void recycleAudioData(byte[] audio) {
            // Audio buffers go back to the device once the encoder is done with them.
            mDevice.recycleAudioBuffer(audio);
        }

        @Override
        public void onVideoSizeChange(int width, int height) {
        }
    }

    /**
     * 重置码率，如果当前{@code isRecording==true}，则会重设编码器码率.
     *
     * @param newBitrate 最新的码率
     * @param frameRate  最新的帧率
     */
    private void restartEncoder(int newBitrate, int frameRate) {
        // Skipped only when both bitrate and frame rate are unchanged; a non-positive argument
        // leaves that value as it is. setFrameRate(20) with the bitrate at 800000: params already
        // hold 20 but the bitrate -1 differs, so it goes on, updates only the frame rate, and
        // reports -1 with lastBitrate.
        if (currentBitrate == newBitrate && frameRate == mParams.getFrameRate()) {
            Log.d(TAG, "bitrate is the same:" + newBitrate + ",no need to restart encoder");
            return;
        } else {
            Log.d(TAG, "restart encoder newBitrate:" + newBitrate + "frameRate:" + frameRate);
        }

        if (newBitrate > 0) {
            lastBitrate = currentBitrate;
            currentBitrate = newBitrate;
            defaultBitrate = newBitrate;
            mParams.setFrameBitRate(newBitrate);
        }
        if (frameRate > 0) {
            mParams.setFrameRate(frameRate);
        }

        // The running encoder is reset only while recording; otherwise the new values take effect
        // at the next startEncoder.
        if (isRecording())
            mEncoder.resetBitrate(mParams);
        notifyInfo(INFO_BITRATE_CHANGED, newBitrate, lastBitrate, null);
    }

    private class MuxerCallbackContainer implements YfMuxerProxy.OnMuxerCallback {
        @Override
        public void onMuxStart(String url) {
            // Cleared even when the state check below fails, so encoded data can reach the muxer
            // again.
            onStopped = false;
            int state = getRecordState();
            Log.v(TAG, "@@@@@@ onMuxStart: url=" + url + " state=" + getRecordStateString(state));
            // A mux start outside STATE_RECORD_PREPARING, for example after a stop, does not start
            // the encoder. The encoder starts before the device recording so that the first frames
            // have somewhere to go.
            if (state != STATE_RECORD_PREPARING) {
                Log.w(TAG, "mux start, but is not recorder preparing state now.");
            } else {
                mFrameCounter.reset();
                encodeSpeedAbnormalCount = 0;
                framerateAbnormalCount = 0;
                pushSpeedAbnormalCount = 0;
                mEncoder.startEncoder(mParams);
                mDevice.startRecord(mParams);
                setRecordState(STATE_RECORDING);
                enableRecorderTimer(true);
            }
        }

        @Override
        public void onMuxFinished(String url, int bytes) {
            Log.v(TAG, "@@@@@@ onMuxFinished: url=" + url);
            onServerConnected = false;
            // A fragment counts as successful only when it wrote more than 0 bytes.
            notifyFragment(url, bytes > 0);
        }

        @Override
        public void onInfo(int what, int arg1, int arg2, Object extra) {
            Log.v(TAG, "@@@@@@ onMux Info: " + what + "," + arg1 + "," + arg2 + "," + extra);
            notifyInfo(what, arg1, arg2, extra);
        }

        @Override
        public void onMuxError(int err, String msg) {
            Log.v(TAG, "@@@@@@ onMuxError: err=" + err + " msg=" + msg + " state=" + getRecordStateString(getRecordState()));
            //异常要停掉录制
            if (err == ERR_MUX || err == ERR_MUX_START) {
                stopRecord(false);
            }
            onServerConnected = false;
            notifyError(err, msg);
        }

        @Override
        public void onMuxSpeed(int speed) {
            // A non-zero speed shows data is flowing, so pending reconnects are cancelled, the
            // retry count is zeroed and state reporting is unblocked.
            if (speed != 0) {
                resetReconnectCounter();
            }
            notifyInfo(INFO_PUSH_SPEED, speed, 0, null);
        }

        @Override
        public void onMuxSuccess() {
            onServerConnected = true;
            if (mRecordMonitor != null) {
                mRecordMonitor.onServerConnected();
            }
        }
    }

    /**
     * 得到录制的播放的pts
     *
     * @return PTS值
     */
    public long getFramePTS() {
        return mDevice.getFramePTS();
    }

    /**
     * 重置时间戳
     *
     * @param pts pts的值
     */
    public void resetPTS(long pts) {
        mDevice.resetPTS(pts);
    }

    boolean isLocalFile(String url) {
        return new File(url).exists();
    }

    //用value表示录制状态，方便扩展
    private boolean isRecording(int state) {
        // STATE_RECORD_PREPARING counts as recording, so changeMode is also refused while the
        // muxer is still starting.
        return state == STATE_RECORDING || state == STATE_RECORD_PREPARING;
    }

    /**
     * 录制状态的字符串显示
     *
     * @param mode 录制状态，参见{@code STATE_ERROR、STATE_IDLE.... 等静态变量}
     * @return 状态名称
     */
    public final static String getRecordStateString(int mode) {
        switch (mode) {
            case STATE_ERROR:
                return "STATE_ERROR";
            case STATE_IDLE:
                return "STATE_IDLE";
            case STATE_PREPARED:
                return "STATE_PREPARED";
            case STATE_RECORD_PREPARING:
                return "STATE_RECORD_PREPARING";
            case STATE_RECORDING:
                return "STATE_RECORDING";
        }

        // STATE_UNKNOWN and any other value end up here.
        return "STATE_UNKNOWN";
    }

     /**
      * Runs on the device's threads. The first-frame events are posted to mHandler so the monitor
      * gets them on the handler's thread; the other callbacks run where they are called.
      */
     private OnDeviceCallback mOnDeviceCallback = new OnDeviceCallback() {


        @Override
        public void onPreviewSizeChanged(int width, int height) {
            notifyInfo(INFO_PREVIEW_SIZE_CHANGED, width, height, null);
        }

        @Override
        public void onAudioOrigData(byte[] data, int size, long pts) {
            byte[] audioData = data;
            if (mAudioPaused) {
                // A new Java array is zero-filled, so muted audio keeps its size and pts but is
                // silent.
                audioData = new byte[size];
            }
            mEncoder.sendAudioData(audioData, size, pts);
        }

        @Override
        public void onVideoOrigData(byte[] data, int width, int height, int colorFormat, int quirk, long pts) {
            // The whole mix, wait and send runs under mMixBufferFence. Only color formats 0 and 25
            // are accepted; other frames are logged and not sent.
            if (mEnableExternalVideoSource) {
                synchronized (mMixBufferFence) {
                    if (colorFormat == 0 || colorFormat == 25) {
                        int width2nd = mParams.isLandscape() ? mParams.getFrameWidth() : mParams.getFrameHeight();
                        int height2nd = mParams.isLandscape() ? mParams.getFrameHeight() : mParams.getFrameWidth();
                        // The frame-size width is doubled when the Params flag is on, matching the
                        // buffer allocated by enableExternalVideoSource.
                        if (mParams.isUseExternalVideoSource()) //enable dual-stream
                            width2nd <<= 1;
                        int bufferlen2nd = (width2nd * height2nd * 3) / 2;

                        mixVideoData(data, width, height, true /** left */,
                                mMixVideoData, width2nd, height2nd, colorFormat);

                        // Only the first frame after a stop waits. After that mExternalVideoSent
                        // stays true, and later frames are sent with whatever right half was last
                        // written.
                        if (!mExternalVideoSent) {
                            //等待外部数据送达
                            try {
                                Log.w(TAG, "wait external video prepared");
                                // wait() releases mMixBufferFence, which lets
                                // notifyInputVideoAvailable enter and write the right half.
                                // _stopRecord also wakes it. If the wait is interrupted, the frame
                                // is still sent.
                                mMixBufferFence.wait();
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                            Log.w(TAG, "wait external video prepared OK");
                        }
                        // The mixed buffer is sent whole; its byte length is passed where the
                        // single-source path passes quirk.
                        mEncoder.sendVideoData(mMixVideoData, width2nd, height2nd, bufferlen2nd, pts);
                    } else {
                        Log.w(TAG, "color format invalid when enable external video source! ");
                    }
                }

            } else {
                mEncoder.sendVideoData(data, width, height, quirk, pts);
            }
        }

        @Override
        public void onFirstVideoFrameAvailable() {
            mHandler.post(new Runnable() {
                public void run() {
                    notifyInfo(INFO_FIRST_VIDEO_FRAME_AVAILABLE, 0, 0, null);
                }
            });
        }

        @Override
        public void onFirstVideoFrameSent(final long pts) {
            mHandler.post(new Runnable() {
                public void run() {
                    notifyInfo(INFO_FIRST_VIDEO_FRAME_SENT_TO_ENCODER, 0, 0, pts);
                }
            });
        }

        @Override
        public void onVideoSizeChange(int width, int height) {
        }

        @Override
        public void onMuxFinished(String muxUrl, int fileSize) {
            // Routed through the muxer callback so fragment handling is the same as for
            // muxer-reported finishes.
            mMuxerCallback.onMuxFinished(muxUrl, fileSize);
        }

        @Override
        public void onSurfaceFrameAvailable(long pts) {
            mFrameCounter.onFrameAvailable(pts);
        }

        @Override
        public Context getContext() {
            return mContext;
        }

        @Override
        public long getFramePTS() {
            return mDevice.getFramePTS();
        }
    };

    /**
     * 设置帧率
     * @param value
     */
    public void setFrameRate(int value) {
        // Params get the rate first, so restartEncoder does not see the rate as changed; it goes
        // on because the -1 bitrate differs from the current one.
        mParams.setFrameRate(value);
        mDevice.setFrameRate(value);
        restartEncoder(-1, value);
    }

    /**
     * 设置使用httpdns
     * @param enable
     */
    public void enableHttpDNS(boolean enable) {
        mEnableHttpDns = enable;
    }

    /**
     * notify that audio will start recording
     */
    public void notifyInputAudioStartRender() {
        mDevice.notifyInputAudioStartRender();
    }

    /**
     * 通知外部（其他第三方模块）已经有视频数据可用了
     * @param videoData
     * @param width
     * @param height
     * @param color
     * @param pts
     */
    public void notifyInputVideoAvailable(byte[] videoData,
                                int width, int height, int color, long pts) {
        // Writes the right half under the same lock the camera thread waits on, so the halves are
        // never written at the same time. mixVideoData returns without copying when no mixing
        // buffer has been allocated.
        synchronized (mMixBufferFence) {
            if (color == 0 || color == 25) {

                int width2nd = mParams.isLandscape() ? mParams.getFrameWidth() : mParams.getFrameHeight();
                int height2nd = mParams.isLandscape() ? mParams.getFrameHeight() : mParams.getFrameWidth();
                int width2nd_mix = width2nd;
                if (mParams.isUseExternalVideoSource())
                    width2nd_mix <<= 1;

                mixVideoData(videoData, width, height, false /** right */,
                        mMixVideoData, width2nd_mix, height2nd, color);

                // Setting the flag after notifyAll is still seen by the waiter, which cannot
                // resume until this block releases the lock.
                mMixBufferFence.notifyAll();
                mExternalVideoSent = true;
            }
        }
    }

    /**
     * set video pts source
     * @param source
     */
    public final void setVideoPtsSource(VideoPtsSource source) {
        mDevice.setVideoPtsSource(source);
    }

    /**
     * set audio pts source
     * @param source
     */
    public final void setAudioPtsSource(AudioPtsSource source) {
        mDevice.setAudioPtsSource(source);
    }

    /**
     * 设置摄像头状态监听器
     * @param callback
     */
    public void setCameraStateListener(OnCameraCallback callback) {
        mDevice.setCameraStateListener(callback);
    }

    /**
     * 开启相机帧回调
     */
    public void startCallbackPreviewFrame() {
        mDevice.startCallbackCameraFrame();
    }

    /**
     * 回收相机byte buffer
     * @param byteBuffer
     */
    public void recycleCameraBuffer(byte[] byteBuffer) {
        mDevice.recycleCameraBuffer(byteBuffer);
    }

    public void setOnDrawFrameListener(OnDrawFrameCallback callback) {
        mDevice.setOnDrawFrameListener(callback);
    }

    public static String getSDKVersion() {
        return DeviceUtils.getYfEncoderKitVersionName();
    }
}
