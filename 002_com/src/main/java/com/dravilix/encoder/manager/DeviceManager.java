/*
 * Ties a shared camera, a GL preview renderer and microphone capture together, and passes
 * timestamped audio and video data to an OnDeviceCallback while recording. setSurface must run
 * first: it builds the PBORenderer, registers the camera control callback, and many later calls
 * reach the renderer. Microphone bytes are read on one handler thread into an
 * InputAudioController, and a second thread pulls them back out in fixed 960-byte chunks. Video
 * frames come back from the renderer through the FrameCallBack methods. The mRecording, videoSent,
 * audioSent and waitAudio flags decide which stream may be forwarded first, and mPTS stamps every
 * forwarded buffer.
 */
package com.dravilix.encoder.manager;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.dravilix.encoder.audio.InputAudioController;
import com.dravilix.encoder.camera.CameraImp;
import com.dravilix.encoder.camera.YfCamera;
import com.dravilix.encoder.effect.SavePictureTask;
import com.dravilix.encoder.effect.renderer.PBORenderer;
import com.dravilix.encoder.effect.renderer.YfBaseRenderer;
import com.dravilix.encoder.entity.PTS;
import com.dravilix.encoder.entity.Params;
import com.dravilix.encoder.filter.BaseFilter;
import com.dravilix.encoder.interfaces.OnCameraCallback;
import com.dravilix.encoder.interfaces.OnDeviceCallback;
import com.dravilix.encoder.interfaces.OnDrawFrameCallback;
import com.dravilix.encoder.utils.DeviceUtils;
import com.dravilix.encoder.utils.Log;
import com.dravilix.encoder.utils.Pools;
import com.dravilix.encoder.utils.RecorderUtil;
import com.dravilix.encoder.widget.AudioPtsSource;
import com.dravilix.encoder.widget.VideoPtsSource;
import com.dravilix.encoder.widget.YfEncoderKit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class DeviceManager implements YfBaseRenderer.FrameCallBack {
    /**
     * Static and started once in the static block, so every instance's AudioPlay posts to this
     * same thread, and no shown code quits it.
     */
    private static final HandlerThread THREAD_AUDIO_PLAY = new HandlerThread("audio_player");


    private static final String TAG = "YfDeviceManager";
    private AudioSource mAudio;
    private GLSurfaceView mTextureView;

    int secondFrameWidth = 0;
    int secondFrameHeight = 0;

    private CameraImp mCameraManager;
    private PBORenderer mRender;
    private HandlerThread THREAD_AUDIO;
    private AudioHandle mAudioHandle;
    private HandlerThread THREAD_AUDIO_HANDLE;
    private byte[] mReadCacheBuffer;
    private int mBuffSize;

    private OnDeviceCallback mCallback;
    private boolean mUsingSpeakers = true;
    private boolean mEnableAudioPlay;
    private boolean mEnableAEC = false;
    private AudioPlay mAudioPlay;
    private boolean mRunning;
    private AudioTrack mOutAudioTrack;
    private Context mContext;
    private boolean mRecording;
    private PTS mPTS = new PTS();
    private boolean videoSent;
    private boolean audioSent;
    private boolean firstVideo = true;
    private boolean waitAudio = true;
    private MediaRecorder mSystemRecorder;

    private Camera.Parameters mCamParams;
    private boolean mNeedReStartRecord;
    private long savedVideoPts;
    private boolean mAudioRecordReleased = true;
    /**
     * Shared pools sized 16 and 8; only the second one gets buffers back, through
     * recycleSecondAudioBuffer.
     */
    static final Pools.SynchronizedPool<byte[]> AUDIO_BUFFS = new Pools.SynchronizedPool<>(16);
    static final Pools.SynchronizedPool<byte[]> AEC_AUDIO_BUFFS = new Pools.SynchronizedPool<>(8);

    private FileOutputStream fos1;
    /**
     * Number appended to the file name built in writeFile.
     */
    private int fIndex = 1880;
    private OnCameraCallback mCameraStateListener;
    private Params mParams;

    public DeviceManager(Context context, OnDeviceCallback callBack) {
        mCallback = callBack;
        mContext = context;
        mCameraManager = YfCamera.getInstance();
    }

    /**
     * Returns true only when Build.BRAND is non-empty and contains the literal substring checked
     * below.
     */
    public boolean inBlackList() {
        String brand = android.os.Build.BRAND;
        return !TextUtils.isEmpty(brand) && brand.contains("Sony");
    }

    /**
     * Sets up a GLES 2 context with render-when-dirty mode and requests one initial frame. Only
     * here is mRender created and the camera callback registered, so setOnDrawFrameListener and
     * the camera open/close callbacks depend on this call coming first.
     */
    public void setSurface(GLSurfaceView textureView) {
        mTextureView = textureView;
        mTextureView.setEGLContextClientVersion(2);


        mRender = new PBORenderer(this);
        mTextureView.setRenderer(mRender);
        mTextureView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mTextureView.requestRender();

        mRender.bindGlSurfaceView(mTextureView);

        // 添加监听
        mCameraManager.setCallback(mCameraCallback);
    }

    public void setCameraStateListener(OnCameraCallback cameraCallback) {
        mCameraStateListener = cameraCallback;
    }

    /**
     * Forwards raw preview bytes to the camera state listener together with the current final
     * preview width and height; the size is read again for every frame.
     */
    public void startCallbackCameraFrame() {
        if (mCameraManager != null) {
            mCameraManager.setPreviewCallback(new CameraImp.CameraPreviewCallback() {
                @Override
                public void onPreviewCallback(byte[] bytes, int i, Camera camera) {
                    if (mCameraStateListener != null) {
                        mCameraStateListener.onCameraFrameCallback(bytes, mCameraManager.getFinalPreviewSize()[0], mCameraManager.getFinalPreviewSize()[1]);
                    }
                }
            }, mParams);
        }
    }

    public void recycleCameraBuffer(byte[] bytes) {
        if (mCameraManager != null) {
            mCameraManager.recycleCameraBuffer(bytes);
        }
    }

    /**
     * Keeps the renderer in step with camera events before the external listener hears about them,
     * so the listener sees a renderer that is already updated.
     */
    private final CameraImp.CameraControlCallback mCameraCallback = new CameraImp.CameraControlCallback() {

        @Override
        public void onCameraOpened(CameraImp mCameraManager, boolean isFirstTime) {
            // The renderer is told which camera is active before the surface texture is rebuilt
            // for that camera.
            mRender.onCameraChanged(isFirstTime, false, mCameraManager.usingFrontCamera());
            mRender.setUpSurfaceTexture(mCameraManager, mParams);
            if (mCameraStateListener != null) {
                if (isFirstTime) {
                    mCameraStateListener.onCameraOpened();
                } else {
                    mCameraStateListener.onCameraChanged();
                }
            }
        }

        @Override
        public void onCameraClosed() {
            // Recording is switched off in the renderer first, so no frame is taken from a closed
            // camera.
            mRender.notifyRecorderState(false);
            mRender.onCameraChanged(false, true, false);
            if (mCameraStateListener != null) {
                mCameraStateListener.onCameraClosed();
            }
        }

        @Override
        public void onCameraError(int error) {
            Log.d(TAG, "camera error:" + error);
        }

        @Override
        public void onVodRecordEnd(String finalPath) {
            mCallback.onMuxFinished(finalPath, 1);
        }
    };

    /**
     * No null check: mRender is null until setSurface has run.
     */
    public void setOnDrawFrameListener(OnDrawFrameCallback listener) {
        mRender.setOnDrawFrameListener(listener);
    }

    /**
     * Stream type 1 skips microphone capture. Stream type 2 may start without a camera and sets
     * videoSent to true, so audio is forwarded at once instead of waiting for a first video frame.
     * The second-frame state is cleared so frames left from an earlier session are not mixed in.
     */
    public boolean startRecord(Params params) {
        mParams = params;
        // their is no second video.
        secondFrameData = null;
        secondFrameWidth = 0;
        secondFrameHeight = 0;
        if (mCameraManager == null && mParams.getStreamType() != 2) {
            Log.w(TAG, "can't start record, camera is not init.");
            return false;
        } else {
            Log.d(TAG, "startRecord:" + mUsingSpeakers + "," + mEnableAEC + "," + mParams.getStreamType());
            mPTS.reset();
            if (mParams.getStreamType() != 1) {
                initAudioRecorder(mEnableAEC);
            }
            notifyRecorderState(true);
            videoSent = mParams.getStreamType() == 2;
            audioSent = false;
            firstVideo = true;
            mRecording = true;
            return true;
        }

    }

    /**
     * Builds the capture threads and handlers only after the previous AudioRecord has been
     * released. Otherwise it sets mNeedReStartRecord, and onAudioRecordReleased calls this method
     * again once the old read loop has finished. Existing threads and handlers are reused, so
     * repeated calls do not stack up readers.
     */
    public void initAudioRecorder(boolean enableAec) {
        if (mAudioRecordReleased) {
            mNeedReStartRecord = false;
            if (mAudio == null) {
                if (THREAD_AUDIO == null) {
                    THREAD_AUDIO = new HandlerThread("audio_source");
                    THREAD_AUDIO.start();
                }
                mAudio = new AudioSource(THREAD_AUDIO.getLooper());
                mAudio.begin(mParams);
            }

            if (mAudioHandle == null) {
                if (THREAD_AUDIO_HANDLE == null) {
                    THREAD_AUDIO_HANDLE = new HandlerThread("audio_handle");
                    THREAD_AUDIO_HANDLE.start();
                }
                mAudioHandle = new AudioHandle(THREAD_AUDIO_HANDLE.getLooper());
                mAudioHandle.begin();
            }
        } else {
            mNeedReStartRecord = true;
        }
    }

    public void initAudioPlay() {
        if (mAudioPlay == null) {
            mAudioPlay = new AudioPlay(THREAD_AUDIO_PLAY.getLooper());
            mAudioPlay.begin(mParams);
        }
    }

    /**
     * On a successful switch with an effect active, continueRecord turns renderer recording back
     * on; on failure nothing else changes.
     */
    public boolean switchCamera(boolean hasEffectState, Params params) {
        if (mCameraManager.switchCamera(params)) {
            if (hasEffectState) {
                continueRecord();
            }
            return true;
        }
        return false;
    }

    public void setDefaultCamera(boolean front) {
        if (mCameraManager != null) mCameraManager.setDefaultCamera(front);
    }

    public boolean usingFrontCamera() {
        return mCameraManager != null ? mCameraManager.usingFrontCamera() : false;
    }

    public void setParams(Params params) {
        if (mRender != null) {
            Log.d(TAG, "reset params:" + params.getFrameBitRate());
            mRender.setParams(params);
        }
    }

    /**
     * With closeRender true, the audio manager is closed and AEC is turned off. When the camera is
     * closed and the stream type is not 2, it returns early, so mRecording and the renderer state
     * stay as they were. The microphone stops only when audio play is not enabled.
     */
    public void stopRecord(boolean closeRender) {
        Log.d(TAG, "stopRecord:" + closeRender);
        if (closeRender) {
            if (audioManager != null) {
                audioManager.close();
                audioManager = null;
            }
            mEnableAEC = false;
        }
        if (mCameraManager == null || mCameraManager.isCameraClosed()) {
            if (mParams != null && mParams.getStreamType() == 2) {
                // do nothing
            } else {
                Log.d(TAG, "camera is not open, no need stop record camera.");
                return;
            }
        }
        notifyRecorderState(false);
        if (!mEnableAudioPlay) {
            stopAudioRecorder();
        }
        mRecording = false;
        videoSent = false;
        mPTS.dump();
    }

    private void notifyRecorderState(boolean recording) {
        if (mRender != null) {
            mRender.notifyRecorderState(recording);
        }
    }

    /**
     * end() only stops the read loop; AudioSource.run releases the recorder as it exits.
     * quitSafely, used on API 18 and above, lets the messages already queued finish before the
     * looper stops.
     */
    private void stopAudioRecorder() {
        Log.d(TAG, "stop audio recorder");
        if (mAudio != null) {
            mAudio.end();
            mAudio = null;
        }

        if (THREAD_AUDIO != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                THREAD_AUDIO.quitSafely();
            } else {
                THREAD_AUDIO.quit();
            }
            THREAD_AUDIO = null;
        }
        if (mAudioHandle != null) {
            mAudioHandle.end();
            mAudioHandle = null;
        }

        if (THREAD_AUDIO_HANDLE != null) {
            if (Build.VERSION.SDK_INT >= 18) {
                THREAD_AUDIO_HANDLE.quitSafely();
            } else {
                THREAD_AUDIO_HANDLE.quit();
            }
            THREAD_AUDIO_HANDLE = null;
        }

    }

    private void stopAudioPlay() {
        Log.d(TAG, "stop audio play");
        if (mAudioPlay != null) {
            mAudioPlay.end();
            mAudioPlay = null;
        }
    }

    /**
     * Returns DeviceUtils.GPU_FILTER even when there is no renderer to add the filter to.
     */
    public boolean addFilter(BaseFilter baseFilter) {
        if (mRender != null) {
            mRender.addFilter(baseFilter);
        }
        return DeviceUtils.GPU_FILTER;
    }

    public boolean removeFilter(int index) {
        if (mRender != null) {
            mRender.removeFilter(index);
        }
        return true;
    }

    public void onPause() {
        if (mRender != null) {
            mRender.onPause();
        }
    }

    /**
     * Re-enables renderer recording only while a session is active, for example after a camera
     * switch; otherwise it returns false and changes nothing.
     */
    public boolean continueRecord() {
        Log.d(TAG, "continueRecord.!!!");
        if (mCameraManager == null) {
            Log.w(TAG, "can't continue record, camera is not init.");
            return false;
        }
        if (!mRecording) {
            Log.w(TAG, "state error.");
            return false;
        }
        notifyRecorderState(true);
        return true;
    }


    /**
     * Stops recording with full teardown, then closes the camera, then releases the renderer last,
     * after nothing can feed it more frames.
     */
    public void release() {
        stopRecord(true);
        closeCamera();
        if (mRender != null) mRender.release();
    }


    public boolean isRecording() {
        return mRecording;
    }

    public int getMaxZoom() {
        return mCameraManager != null ? mCameraManager.getMaxZoom() : 0;
    }

    public int getCurrentZoom() {
        return mCameraManager != null ? mCameraManager.getCurrentZoom() : 0;
    }

    public boolean supportFlash() {
        return mCameraManager.supportFlash();
    }

    public boolean isFlashOn() {
        return mCameraManager.isFlashOn();
    }


    public boolean setFlash(boolean on) {
        return mCameraManager.setFlash(on);
    }

    public boolean autoFocus() {
        return mCameraManager.autoFocus();
    }

    public boolean manualFocus(Rect rect) {
        return mCameraManager.manualFocus(rect);
    }

    public boolean manualZoom(int zoom) {
        return mCameraManager.manualZoom(zoom);
    }

    public boolean manualExposureCompensation(int exposure) {
        return mCameraManager.manualExposureCompensation(exposure);
    }

    public int[] getExposureCompensationValue() {
        return mCameraManager.getExposureCompensationValue();
    }

    public void forceStopRender() {
        if (mRender != null) {
            mRender.forceStop();
        }
    }

    public boolean openCamera(Params params) {
        mParams = params;
        return mCameraManager.openCamera(params);
    }

    /**
     * Kept with its width and height as the latest frame from a second video source; startRecord
     * clears all three.
     */
    byte[] secondFrameData;

    public void onSecondFrameAvailable(byte[] previewFrame, int width, int height) {
        secondFrameData = previewFrame;
        secondFrameWidth = width;
        secondFrameHeight = height;
        if (mRender != null) {
            mRender.onSecondFrameAvailable(previewFrame, width, height);
        }
    }

    public boolean setFrameRate(int frameRate) {
        return mCameraManager.setFrameRate(frameRate);
    }

    public boolean closeCamera() {
        return mCameraManager != null && mCameraManager.closeCamera();
    }


    public void recycleAudioBuffer(byte[] buff) {
    }


    public void recycleSecondAudioBuffer(byte[] buff) {
        AEC_AUDIO_BUFFS.release(buff);
    }

    /**
     * Stores the params used by this VOD recording; _stopVodRecord sets mParams back to null, and
     * stopRecord checks for that null.
     */
    private boolean _startVodRecord(Params params) {
        mParams = params;
        return mCameraManager.startVodRecord(params);
    }

    private boolean _stopVodRecord() {
        mParams = null;
        return mCameraManager.stopVodRecord();
    }

    /**
     * Runs a blocking read loop on its own looper thread as a single posted Runnable, so that
     * thread is busy until running goes false or a read fails.
     */
    final class AudioSource extends Handler implements Runnable {

        private volatile boolean running;
        private AudioRecord recorder;

        public AudioSource(Looper looper) {
            super(looper);
        }

        public void begin(Params params) {
            Log.d(TAG, "AudioSource begin");
            if (running) return;
            // mAudioRecordReleased goes false before the recorder exists, so initAudioRecorder
            // defers any restart until run() reports the release.
            try {
                mAudioRecordReleased = false;
                recorder = createRecorder(params);

                readController = new InputAudioController();
                readController.startInputAudioThread(0);
                recorder.startRecording();
                running = true;
                post(this);
            } catch (Throwable t) {
                t.printStackTrace();
                if (recorder != null) {
                    try {
                        recorder.release();
                    } catch (Throwable r) {
                        r.printStackTrace();
                    }
                    recorder = null;
                }
                mAudioRecordReleased = true;
                // Setting running to true here lets end() get past its guard and stop the input
                // thread after a failed start.
                running = true;
                end();
            }
        }

        public void end() {
            if (!running) return;
            running = false;
            readController.stopInputAudioThread();
            removeCallbacksAndMessages(null);
        }

        @Override
        public void run() {
            final AudioRecord tempRecorder = recorder;
            if (tempRecorder == null) return;
            // Urgent-audio priority lowers the chance that the recorder's buffer overruns while
            // this loop is between reads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            try {
                while (running) {
                    // One 2048-byte buffer is reused for every read, so InputAudioController must
                    // take what it needs from it before the next read overwrites it.
                    if (mReadCacheBuffer == null) {
                        mReadCacheBuffer = new byte[2048];
                    }
                    int result = 0;
                    result = tempRecorder.read(mReadCacheBuffer, 0, 2048);
                    // A negative result is an AudioRecord error code; it ends the loop and leads
                    // straight to release.
                    if (result < 0) {
                        Log.w(TAG, "audio read error:" + result);
                        break;
                    }
                    allAudioBytes += result;
                    readController.onInputAudioAvailable(mReadCacheBuffer, result);
                }
            } catch (IllegalStateException t) {
                t.printStackTrace();
            }

            // Stop and release happen on this thread after the loop, because end() only clears the
            // flag and cannot interrupt a read that is blocking.
            if (recorder != null) {
                removeCallbacksAndMessages(null);
                try {
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                } catch (Throwable r) {
                    r.printStackTrace();
                }
            }
            Log.i(TAG, "read audio data finished");
            // Called last, so a restart waiting on mNeedReStartRecord only runs once the old
            // recorder is gone.
            onAudioRecordReleased();
        }

        private AudioRecord createRecorder(Params params) {
            // Byte count for 10 ms of 2-byte samples: for example, 2 channels at 44100 Hz give 2 *
            // 2 * 441 = 1764 bytes.
            int channelSampleRate = params.getAudioChannelCount() * 2 * (params.getAudioSampleRate() / 100);
            ByteBuffer mDirectBuffer = ByteBuffer.allocateDirect(channelSampleRate);

            mBuffSize = AudioRecord.getMinBufferSize(params.getAudioSampleRate(),
                    params.getAudioChannel(),
                    params.getAudioFormat());

            // Uses twice the platform minimum, but never less than the 10 ms figure; for example,
            // a minimum of 3584 gives max(7168, 1764) = 7168 bytes.
            int bufferSize = Math.max(mBuffSize * 2, mDirectBuffer.capacity());
            return new AudioRecord(params.getAudioSource(),
                    params.getAudioSampleRate(),
                    params.getAudioChannel(),
                    params.getAudioFormat(),
                    bufferSize);
        }
    }


    long aecCost;

    /**
     * Consumer side: pulls fixed 960-byte chunks out of the controller and hands each one to
     * notifyAudioData, sleeping 5 ms whenever a full chunk is not yet ready.
     */
    final class AudioHandle extends Handler implements Runnable {
        volatile boolean running;

        public AudioHandle(Looper looper) {
            super(looper);
        }

        public void begin() {
            if (running) return;
            running = true;
            post(this);
        }

        public void end() {
            running = false;
        }

        @Override
        public void run() {
            // The chunk lands in the shared mBuff field, and readController may still be null
            // while AudioSource.begin is running; both cases fall through to the sleep.
            while (running) {
                if (readController != null)
                    mBuff = readController.getSpecificSizeByte(960, true);
                if (mBuff != null) {
                    notifyAudioData(mBuff, 960);
                } else {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        byte[] bytesCopy;
    }

    /**
     * Runs on the audio_source thread at the end of the read loop.
     */
    private void onAudioRecordReleased() {
        mAudioRecordReleased = true;
        if (mNeedReStartRecord) {
            mNeedReStartRecord = false;
            initAudioRecorder(mEnableAEC);
        }
    }

    private byte[] mBuff;


    /**
     * Returns 0 when nothing is forwarded. The first audio chunk may pass before any video because
     * waitAudio starts true and only goes false here or in notifyInputAudioStartRender. After
     * that, audio is forwarded only while videoSent is true.
     */
    long notifyAudioData(byte[] data, int length) {
        long pts = 0;
        if (null == data) return pts;
        PTS.initDuration(length);
        if (mRecording && (videoSent || waitAudio)) {
            audioSent = true;
            waitAudio = false;
            pts = mPTS.getAudioPts();
            mCallback.onAudioOrigData(data, length, pts);
        }
        return pts;
    }

    /**
     * Marks audio as started without a chunk going through notifyAudioData, which releases video
     * frames held back in notifyCameraData.
     */
    public void notifyInputAudioStartRender() {
        Log.d(TAG, "notify input audio start rendering");
        audioSent = true;
        waitAudio = false;
    }

    public final void setVideoPtsSource(VideoPtsSource source) {
        mPTS.setVideoPtsSource(source);
    }

    public final void setAudioPtsSource(AudioPtsSource source) {
        mPTS.setAudioPtsSource(source);
    }

    /**
     * onFirstVideoFrameAvailable fires on the first frame of a session even if that frame is then
     * dropped. Frames are dropped while waitAudio is set and no audio has been sent, so the first
     * forwarded video never comes before audio has started.
     */
    private void notifyCameraData(byte[] data, int format, int width, int height, int length, long timestamp) {
        if (!mRecording) return;

        if (!videoSent) {
            videoSent = true;
            Log.d(TAG, "onFirstVideoFrameAvailable");
            mCallback.onFirstVideoFrameAvailable();
        }

        Log.d(TAG, "pts：" + savedVideoPts + "," + waitAudio + "," + audioSent);
        if (waitAudio && !audioSent) return;

        // Saved so getFramePTS can report the timestamp of the last video frame that was
        // forwarded.
        savedVideoPts = mPTS.getVideoPts();
        mCallback.onVideoOrigData(data, format, width, height, length, savedVideoPts);
        if (firstVideo) {
            firstVideo = false;
            mCallback.onFirstVideoFrameSent(savedVideoPts);
        }
    }

    @Override
    public void onPreviewFrameAvailable(long timestamp) {
        mCallback.onSurfaceFrameAvailable(timestamp);
    }

    @Override
    public void onPreviewFrameCallBack(byte[] data, int format, int width, int height, long timestamp) {
        notifyCameraData(data, format, width, height, data.length, timestamp);
    }

    public long getFramePTS() {
        return savedVideoPts;
    }

    /**
     * Sets both the saved video timestamp and the PTS generator's base, so the next getVideoPts
     * continues from the given value.
     */
    public void resetPTS(long pts) {
        savedVideoPts = pts;
        mPTS.reset(pts);
    }

    /**
     * Running total of bytes returned by AudioRecord.read, added to on the audio_source thread.
     */
    private float allAudioBytes;
    InputAudioController readController;

    /**
     * The task goes to the renderer, which performs the save; the listener gets the result.
     * Without a renderer the request is dropped silently.
     */
    public void captureCurrentFrame(File dst, YfEncoderKit.OnPictureSaveListener listener, Context context) {
        if (mRender != null) {
            SavePictureTask task = new SavePictureTask(dst, listener, context);
            mRender.savePicture(task);
        }
    }


    /**
     * Appends each call's bytes to frame__<fIndex> in the VOD directory. The stream is opened on
     * the first call and kept open, and the method returns true even when writing fails.
     */
    private boolean writeFile(byte[] bytes) {
        File f = new File(RecorderUtil.getVodDirectory());
        File firstFile = new File(f, "frame_" + "_" + fIndex);
        if (!f.exists()) {
            f.mkdirs();
        }

        if (!firstFile.exists()) {
            try {
                firstFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        try {

            if (fos1 == null) {
                fos1 = new FileOutputStream(firstFile);
            }
            fos1.write(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }


    static {
        THREAD_AUDIO_PLAY.start();
    }

    /**
     * Sets up a mono AudioTrack, and the posted run() only starts playback; no code in this class
     * writes PCM data to it.
     */
    private class AudioPlay extends Handler implements Runnable {
        public AudioPlay(Looper looper) {
            super(looper);
        }

        void begin(Params params) {
            int bufferSizeInBytes = AudioTrack.getMinBufferSize(params.getAudioSampleRate(),
                    AudioFormat.CHANNEL_OUT_MONO,
                    params.getAudioFormat());
            // The buffer is twice the platform minimum for the sample rate and format, which gives
            // the stream more room before it underruns.
            mOutAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                    params.getAudioSampleRate(),
                    AudioFormat.CHANNEL_OUT_MONO,
                    params.getAudioFormat(),
                    bufferSizeInBytes * 2,
                    AudioTrack.MODE_STREAM);
            mRunning = true;
            post(this);
        }

        @Override
        public void run() {
            Log.d(TAG, "----play audio---start");
            mOutAudioTrack.play();

        }

        /**
         * The mRunning guard makes a second end() harmless; mRunning is cleared even if stop or
         * release throws.
         */
        void end() {
            if (!mRunning) return;
            removeCallbacksAndMessages(null);
            try {
                mOutAudioTrack.stop();
                mOutAudioTrack.release();
                mOutAudioTrack = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRunning = false;
        }
    }

    /**
     * Closed and set to null only by stopRecord(true).
     */
    private YfAudioManager audioManager = null;

}
