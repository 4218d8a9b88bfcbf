/*
 * Drives one Android camera through the legacy android.hardware.Camera API and records video from
 * it with a MediaRecorder. openCamera picks a camera by facing, falling back to the other facing,
 * and opens it. openCameraInternal then fills the cached Camera.Parameters from a Params object
 * and pushes them to the device. Every later setter edits that cached object and reapplies it
 * through setCameraParams, so the camera and mCamParameters must stay paired. closeCamera clears
 * both together, and checkCameraState guards each public call against that closed state. A single
 * instance is shared through getInstance, so facing, camera id and recorder state carry over
 * between callers.
 */
package com.dravilix.encoder.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;

import com.dravilix.encoder.entity.Params;
import com.dravilix.encoder.utils.FileUtil;
import com.dravilix.encoder.utils.Log;
import com.dravilix.encoder.utils.RecorderUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tracks its lifecycle in mCameraState (released, opened, previewing), while mCamera and
 * mCamParameters decide whether calls may run.
 */
public class YfCamera extends CameraImp {
    private static final String TAG = "Yf_Camera";

    /**
     * Number of preview buffers queued up front when buffered preview callbacks are enabled.
     */
    private static final int BUFF_COUNT = 10;
    /**
     * Selects setPreviewCallbackWithBuffer over setPreviewCallback in setPreviewCallbackInternal.
     */
    private static final boolean USE_CAMERA_BUFF = true;
    /**
     * Marks both "no camera chosen" in mCameraId and "never closed" in mLastCameraId.
     */
    private static final int INVALID_CAMERA_ID = -1;
    private static final int STATE_RELEASED = -1;
    private static final int STATE_OPENED = 1;
    private static final int STATE_PREVIEWING = 2;

    /**
     * Non-null only between a successful Camera.open and closeCamera.
     */
    private Camera mCamera;
    /**
     * Cached copy of the device parameters; each change is made here first and then pushed with
     * setCameraParams.
     */
    private Camera.Parameters mCamParameters;
    private int mCameraId;
    private MediaRecorder mSystemRecorder;
    /**
     * Focus and metering areas kept from the last manualFocus so that mFocusCallback can reapply
     * them.
     */
    private ArrayList<Camera.Area> mAreas;

    /**
     * Path of the file being recorded, reported to the callback when recording stops.
     */
    private String vodFile = null;
    /**
     * Set only by closeCamera, so it stays INVALID_CAMERA_ID until the first close.
     */
    private int mLastCameraId = INVALID_CAMERA_ID;
    /**
     * Facing wanted by chooseCamera; openCamera and switchCamera can flip it, and the change
     * persists.
     */
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Reused scratch object that chooseCamera fills for each camera id.
     */
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private int mCameraState = STATE_RELEASED;
    /**
     * True after autoFocus and false after manualFocus; mFocusCallback reads it to decide whether
     * to restore the manual area.
     */
    private boolean mAutoFocus;

    private static volatile YfCamera sYfCamera;

    /**
     * Lazily creates the shared instance; the synchronized method keeps two threads from creating
     * two instances.
     */
    public static synchronized YfCamera getInstance() {
        if (sYfCamera == null) {
            sYfCamera = new YfCamera();
        }
        return sYfCamera;
    }

    @Override
    public boolean openCamera(Params params) {
        // choose one usable camera
        chooseCamera();
        // open other camera if failed
        if (mCameraId == INVALID_CAMERA_ID) {
            // No camera has the wanted facing, so the facing is flipped and kept. A device with
            // only a back camera then opens it even when front was requested.
            mFacing = (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            chooseCamera();
        }

        // really open
        return openCameraInternal(params);
    }

    @Override
    public boolean isCameraClosed() {
        // Counts as closed when any one of the three markers says so, for example after
        // closeCamera has cleared them.
        return mCamera == null || mCamParameters == null || mCameraState == STATE_RELEASED;
    }

    /**
     * Takes the first camera id whose facing matches mFacing, or INVALID_CAMERA_ID when none
     * matches or there are no cameras.
     */
    private void chooseCamera() {
        Log.d(TAG, "camera numbers:" + Camera.getNumberOfCameras() + ",want facing:" + mFacing + "," + Camera.CameraInfo.CAMERA_FACING_FRONT);
        for (int id = 0, count = Camera.getNumberOfCameras(); id < count; id++) {
            Camera.getCameraInfo(id, mCameraInfo);
            Log.d(TAG, "camera facing:" + mCameraInfo.facing);
            if (mCameraInfo.facing == mFacing) {
                mCameraId = id;
                return;
            }
        }
        mCameraId = INVALID_CAMERA_ID;
    }

    /**
     * Only stores and logs the new state; it does not check the transition.
     */
    private void updateCameraState(int onOrOpen) {
        Log.d(TAG, "camera state:" + onOrOpen);
        mCameraState = onOrOpen;
    }

    /**
     * Returns true only when the camera opened and the open callback ran. A missing id reports
     * error -1, and so does an already open camera. Any throwable while opening or configuring
     * reports -2 and closes whatever was opened.
     */
    private boolean openCameraInternal(Params params) {
        boolean ok = false;

        if (mCameraId == INVALID_CAMERA_ID) {
            mCallback.onCameraError(-1);
        } else if (mCamera != null) {
            Log.d(TAG, "camera has already been opened:" + mCamera);
            mCallback.onCameraError(-1);
        } else {
            try {
                // Camera.open and getParameters must succeed before initPreviewParams, because
                // that method reads and edits mCamParameters.
                mCamera = Camera.open(mCameraId);
                mCamParameters = mCamera.getParameters();
                Log.d(TAG, "open camera:" + mCameraId + "___" + mCamParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO));
                initPreviewParams(params);

                // Failure here is only logged inside setCameraParams, so opening continues with
                // whatever parameters the device accepted.
                setCameraParams(mCamera, mCamParameters);
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(mCameraId, info);
                // The sensor mounting angle is written back into params, so later rotation math
                // and callers see the real value.
                params.setOrientation(info.orientation);
                mCamera.cancelAutoFocus();

                if (!params.isLandscape()) {
                    int degrees = params.isLandscape() ? 90 : 0;
                    // Worked example: a front sensor at 270 with degrees 0 gives (270+0)%360=270,
                    // then (360-270)%360=90. A back sensor at 90 gives 90.
                    int rotation = getCameraDisplayOrientation(degrees, params.getOrientation(), usingFrontCamera());
                    Log.d(TAG, "final camera rotation:" + params.getOrientation() + "," + rotation);
                    mCamera.setDisplayOrientation(rotation);
                }

                // The second argument is true until closeCamera has run at least once on this
                // instance, since only closeCamera sets mLastCameraId.
                mCallback.onCameraOpened(sYfCamera, (mLastCameraId == INVALID_CAMERA_ID));
                updateCameraState(STATE_OPENED);
                ok = true;
            } catch (Throwable t) {
                t.printStackTrace();
                mCallback.onCameraError(-2);
                // closeCamera releases the half-opened camera and resets mCameraId, so a later
                // openCamera starts from chooseCamera again.
                closeCamera();
            }
        }

        return ok;
    }

    /**
     * Only edits mCamParameters; nothing reaches the device here except the fps range, which
     * setFrameRate pushes. The caller applies the rest afterwards.
     */
    private void initPreviewParams(Params params) {
        boolean findSize = false;
        // This format can be replaced below when NV21 or YV12 is supported.
        mCamParameters.setPreviewFormat(params.getFrameFormat());

        // An exact match with the requested preview size wins. Otherwise the size comes from
        // RecorderUtil, based on the frame size, not the preview size.
        List supportPreviewSize = mCamParameters.getSupportedPreviewSizes();
        for (int i = 0; i < supportPreviewSize.size(); i++) {
            Log.d(TAG, ((Camera.Size) supportPreviewSize.get(i)).width + "---------------" + ((Camera.Size) supportPreviewSize.get(i)).height);
            if (((Camera.Size) supportPreviewSize.get(i)).width == params.getPreviewWidth() && ((Camera.Size) supportPreviewSize.get(i)).height == params.getPreviewHeight()) {
                mCamParameters.setPreviewSize(params.getPreviewWidth(), params.getPreviewHeight());
                Log.d(TAG, "setPreSizeSuccess:" + params.getPreviewWidth() + ",---" + params.getPreviewHeight());
                findSize = true;
                break;
            }
        }
        if (!findSize) {
            Camera.Size size = RecorderUtil.getOptimalPreviewSize(mCamParameters, params.getFrameWidth(), params.getFrameHeight());
            Log.d(TAG, size.width + "," + size.height + params.getPreviewWidth() + "," + params.getPreviewHeight());
            mCamParameters.setPreviewSize(size.width, size.height);
            // The chosen size is written back into params, so buffer sizing in
            // setPreviewCallbackInternal matches the real preview frames.
            params.setPreviewWidth(size.width);
            params.setPreviewHeight(size.height);
        }

        // The requested mode is applied only when the device lists that mode.
        if (params.getFocusMode() != null && mCamParameters.getSupportedFocusModes().contains(params.getFocusMode())) {
            mCamParameters.setFocusMode(params.getFocusMode());
        }
        mCamParameters.getSupportedPreviewFpsRange();
        setFrameRate(params.getFrameRate());
        if (!"honor".equalsIgnoreCase(Build.BRAND) && !"huawei".equalsIgnoreCase(Build.BRAND)
                && !"MI 2".equalsIgnoreCase(Build.MODEL)) {
        }
        // Auto white balance and auto antibanding are set only when the device lists them; a null
        // list leaves the default.
        final List<String> supportedWhiteBalance = mCamParameters.getSupportedWhiteBalance();
        if (supportedWhiteBalance != null && supportedWhiteBalance.contains(Camera.Parameters.WHITE_BALANCE_AUTO)) {
            mCamParameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        }
        final List<String> supportedAntibanding = mCamParameters.getSupportedAntibanding();
        if (supportedAntibanding != null && supportedAntibanding.contains(Camera.Parameters.ANTIBANDING_AUTO)) {
            mCamParameters.setAntibanding(Camera.Parameters.ANTIBANDING_AUTO);
        }
        // NV21 is preferred, then YV12; if neither is listed, the format from params stays.
        final List<Integer> supportedPreviewFormats = mCamParameters.getSupportedPreviewFormats();
        if (supportedPreviewFormats.contains(ImageFormat.NV21)) {
            mCamParameters.setPreviewFormat(ImageFormat.NV21);
        } else if (supportedPreviewFormats.contains(ImageFormat.YV12)) {
            mCamParameters.setPreviewFormat(ImageFormat.YV12);
        }

        android.util.Log.d(TAG, "getMaxExposureCompensation: " + mCamParameters.getMaxExposureCompensation());
        android.util.Log.d(TAG, "getMinExposureCompensation: " + mCamParameters.getMinExposureCompensation());
        android.util.Log.d(TAG, "initFocusParams: " + mCamParameters.getExposureCompensation());
        // The vendor key "cam_mode" is written only for these three models.
        if ("GT-N7100".equals(Build.MODEL)
                || "GT-I9308".equals(Build.MODEL)
                || "GT-I9300".equals(Build.MODEL)) {
            mCamParameters.set("cam_mode", 1);
        }

    }

    /**
     * Catches every throwable from setParameters and returns false instead, so callers only learn
     * of failure from the return value.
     */
    private boolean setCameraParams(final Camera camera, final Camera.Parameters params) {
        boolean ok = false;
        // Make sure it won't crash.
        try {
            camera.setParameters(params);
            ok = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ok;
    }

    /**
     * Works on any opened camera, with or without parameters. It stops the preview, tells the
     * callback, detaches the preview outputs and then releases the device. Returns false when no
     * camera was open.
     */
    @Override
    public boolean closeCamera() {
        boolean ok = false;
        if (checkCameraState(false)) {
            // stop preview
            mCamera.stopPreview();
            // The closed callback runs after stopPreview but before release, while the camera
            // object is still valid.
            mCallback.onCameraClosed();
            try {
                mCamera.setPreviewCallback(null);
                mCamera.setPreviewTexture(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The id is saved to mLastCameraId before being cleared, which turns off the
            // first-open flag in later onCameraOpened calls.
            mCamera.release();
            Log.v(TAG, "close camera:" + mCameraId);
            mCamera = null;
            updateCameraState(STATE_RELEASED);
            mCamParameters = null;
            mLastCameraId = mCameraId;
            mCameraId = INVALID_CAMERA_ID;
            ok = true;
        }
        return ok;
    }

    @Override
    public boolean switchCamera(Params params) {
        // The camera is closed before the facing flips, because openCameraInternal refuses to open
        // while mCamera is set.
        closeCamera();
        // If the new facing has no camera, openCamera flips back and reopens the original facing.
        mFacing = (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        return openCamera(params);
    }

    /**
     * Only takes effect on the next openCamera or switchCamera.
     */
    @Override
    public void setDefaultCamera(boolean frontFacing) {
        mFacing = frontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public boolean isFlashOn() {
        if (!checkCameraState(true))
            return false;
        // Reads the cached parameters, so it reports "on" only for torch mode set through this
        // class or present at open.
        return Camera.Parameters.FLASH_MODE_TORCH.equals(mCamParameters.getFlashMode());
    }

    @Override
    public boolean supportFlash() {
        if (!checkCameraState(true))
            return false;
        final List<String> modes = mCamParameters.getSupportedFlashModes();
        // Needs both off and torch modes, the two states setFlash switches between.
        return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF) && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    @Override
    public boolean setFlash(boolean on) {
        boolean ok = false;
        if (checkCameraState(true)) {
            try {
                // RecorderUtil picks the concrete flash mode string; the cache is edited before
                // the push, so a rejected push leaves the cache ahead of the device.
                mCamParameters.setFlashMode(RecorderUtil.getFlashMode(mCamParameters, on));
                ok = setCameraParams(mCamera, mCamParameters);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Switches to the auto-focus mode chosen by RecorderUtil and clears any manual focus area.
     */
    @Override
    public boolean autoFocus() {
        boolean ok = false;
        if (checkCameraState(true)) {
            try {
                // Clears focus areas only when the device supports them, and keeps the old focus
                // mode when RecorderUtil returns null.
                initFocusParams(true, null, mCamParameters);
                setCameraParams(mCamera, mCamParameters);
                mCamera.cancelAutoFocus();
                ok = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * The zoom is clamped to 0..getMaxZoom. A focus pass is then started, even when zoom is
     * unsupported and nothing was changed.
     */
    @Override
    public boolean manualZoom(int zoom) {
        boolean ok = false;
        if (checkCameraState(true)) {
            try {
                mCamera.cancelAutoFocus();
                // initZoomParams returns false when zoom is unsupported, and then the parameters
                // are not pushed.
                if (initZoomParams(mCamParameters, zoom)) {
                    setCameraParams(mCamera, mCamParameters);
                }
                // mFocusCallback does the follow-up after this focus pass.
                mCamera.autoFocus(mFocusCallback);
                ok = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * Runs only for a non-front camera. Rect coordinates are in the camera's -1000..1000
     * focus-area space.
     */
    @Override
    public boolean manualFocus(Rect focusRect) {
        boolean ok = false;
        if (checkCameraState(true) && !usingFrontCamera()) {
            if (focusRect == null || focusRect.isEmpty()) {
                // Null or empty input falls back to a central square 400 units wide, about a fifth
                // of each axis.
                focusRect = new Rect(-200, -200, 200, 200);
            }
            try {
                mCamera.cancelAutoFocus();
                initFocusParams(false, focusRect, mCamParameters);
                setCameraParams(mCamera, mCamParameters);
                mCamera.autoFocus(mFocusCallback);
                ok = true;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return ok;
    }

    /**
     * frameRate is in frames per second; the camera lists fps ranges scaled by 1000, so 30 becomes
     * 30000.
     */
    @Override
    public boolean setFrameRate(int frameRate) {
        boolean ok = false;
        if (checkCameraState(true)) {
            int[] range = matchPreviewFpsToVideo(mCamParameters.getSupportedPreviewFpsRange(), frameRate * 1000);
            setPreviewFpsRange(range[0], range[1]);
            ok = true;
        }
        return ok;
    }


    /**
     * Picks the narrowest listed range that contains fps. If none contains it, picks the range
     * whose nearer edge is closest, and breaks ties by the narrower span. An empty list yields
     * {-1, -1}.
     */
    private static int[] matchPreviewFpsToVideo(List<int[]> fpsList, int fps) {
        int bestMin = -1;
        int bestMax = -1;
        int bestDiff = -1;
        for (int[] range : fpsList) {
            int min = range[0];
            int max = range[1];
            // Example: fps 30000 with ranges [15000,30000], [30000,30000] and [7000,60000] gives
            // widths 15000, 0 and 53000, so [30000,30000] wins.
            if (min <= fps && max >= fps) {
                int diff = max - min;
                // find the narrowest range containing the target
                if (bestDiff == -1 || diff < bestDiff) {
                    bestMin = min;
                    bestMax = max;
                    bestDiff = diff;
                }
            }
        }

        if (bestMin != -1) {
            android.util.Log.d(TAG, "    chosen fps range: " + bestMin + " to " + bestMax);
        } else {
            // Couldn't find range containing our target, find the one closest to the desired
            // fps.
            int bestDistance = -1;
            // Example: fps 60000 with ranges [15000,30000] and [24000,30000] gives distance 30000
            // for both, so the narrower [24000,30000] wins on the tie.
            for (int[] range : fpsList) {
                int min = range[0];
                int max = range[1];
                int diff = (max - min);
                int distance;
                // For a range above the target the distance is min-fps; any range here lies wholly
                // above or below fps.
                if (max < fps) {
                    distance = fps - max;
                } else {
                    distance = min - fps;
                }
                // find nearest frame rate
                if (bestDistance == -1 || distance < bestDistance || (distance == bestDistance && diff < bestDiff)) {
                    bestDistance = distance;
                    bestDiff = diff;
                    bestMin = min;
                    bestMax = max;
                }
            }
        }

        return new int[]{bestMin, bestMax};
    }

    /**
     * Catches a runtime exception from setPreviewFpsRange itself; a rejected push is handled
     * inside setCameraParams.
     */
    private void setPreviewFpsRange(int min, int max) {
        try {
            mCamParameters.setPreviewFpsRange(min, max);
            setCameraParams(mCamera, mCamParameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "setPreviewFpsRange failed to get parameters");
            e.printStackTrace();
        }
    }

    /**
     * Both zoom getters return 0 while closed. getCurrentZoom reads the cached value last set by
     * manualZoom.
     */
    @Override
    public int getMaxZoom() {
        return checkCameraState(true) ? mCamParameters.getMaxZoom() : 0;
    }

    @Override
    public int getCurrentZoom() {
        return checkCameraState(true) ? mCamParameters.getZoom() : 0;
    }

    /**
     * Hands the open camera to a MediaRecorder and starts writing an MP4 file. The file uses H.264
     * video and AAC audio, on a 480P CamcorderProfile overridden with sizes, rates and bitrates
     * from params. Returns true only once recording has started.
     */
    @Override
    public boolean startVodRecord(Params params) {
        boolean ok = false;

        if (checkCameraState(false)) {
            // MediaRecorder.setCamera needs an unlocked camera; releaseRecorder locks it again if
            // setup fails or recording stops.
            mCamera.unlock();
            MediaRecorder recorder;
            try {
                recorder = mSystemRecorder = new MediaRecorder();
                recorder.setCamera(mCamera);
                // Step 2: Set sources
                recorder.setVideoSource(params.getFrameSource());
                recorder.setAudioSource(params.getAudioSource());
                // Step 3: Set a CamcorderProfile
                final CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_480P);
                // mp4 format
                profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                // aac as audio
                profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                // mono or dual
                profile.audioChannels = params.getAudioChannelCount();
                // Channel count, sample rate, audio bitrate, frame size, frame rate and video
                // bitrate all come from params and replace the profile defaults.
                profile.audioSampleRate = params.getAudioSampleRate();
                profile.audioBitRate = params.getAudioBitRate();
                // h.264 as video
                profile.videoCodec = MediaRecorder.VideoEncoder.H264;
                profile.videoFrameWidth = params.getFrameWidth();
                profile.videoFrameHeight = params.getFrameHeight();
                // frame rate
                profile.videoFrameRate = params.getFrameRate();
                // bitrate
                profile.videoBitRate = params.getFrameBitRate();
                // setProfile must follow setting the sources and precede prepare, in the
                // MediaRecorder call order.
                recorder.setProfile(profile);
                // output file
                FileUtil.createDir(RecorderUtil.getVodDirectory());
                // The output directory is created first so that setOutputFile and prepare have
                // somewhere to write.
                vodFile = RecorderUtil.getRecordFile(params.getVodSaveName());
                recorder.setOutputFile(vodFile);
                // set max duration
                recorder.setMaxDuration(-1);
                // orientation hint depends on which camera is used
                if (mCameraId == RecorderUtil.getBackCameraId()) {
                    // The hint rotates the saved video: 90 for the back camera id, 270 for any
                    // other camera.
                    recorder.setOrientationHint(90);
                } else {
                    recorder.setOrientationHint(270);
                }
                // Step 6: Prepare configured MediaRecorder
                recorder.prepare();
                // prepare must succeed before start; if either throws IllegalStateException or
                // IOException, ok stays false.
                recorder.start();
                ok = true;
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // On failure the recorder is released and the camera relocked, so preview can keep
                // running without a recorder.
                if (!ok) {
                    releaseRecorder();
                }
            }
        }

        return ok;
    }

    /** Releases the recorder, if there is one, and locks the camera again. */
    private void releaseRecorder() {
        // Safe to call with no recorder, but it expects mCamera to be non-null for the relock; a
        // lock failure is only logged.
        if (mSystemRecorder != null) {
            mSystemRecorder.release();
            mSystemRecorder = null;
        }
        try {
            mCamera.lock();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever a recorder existed and the camera had parameters, even if stop threw.
     * The end callback still gets the file path.
     */
    @Override
    public boolean stopVodRecord() {
        boolean ok = true;
        // With no active recorder, or with the camera closed, nothing is stopped and no callback
        // is sent.
        if (mSystemRecorder != null && checkCameraState(true)) {
            try {
                mSystemRecorder.setPreviewDisplay(null);
                mSystemRecorder.setOnInfoListener(null);
                mSystemRecorder.setOnErrorListener(null);
                // stop can throw when recording produced no valid data; the finally block still
                // releases the recorder and relocks the camera.
                mSystemRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                releaseRecorder();
            }
            // notify the upper layer that recording has ended
            mCallback.onVodRecordEnd(vodFile);
            // Cleared only after the callback has received the path.
            vodFile = null;
        } else {
            ok = false;
        }

        return ok;
    }

    @Override
    public boolean usingFrontCamera() {
        Log.d(TAG, "current camera id：" + mCameraId + ",front camera id:" + RecorderUtil.getFrontCameraId());
        // Compares against the front camera id that RecorderUtil reports, not against mFacing.
        return mCameraId == RecorderUtil.getFrontCameraId();
    }

    /**
     * Gives a used frame buffer back to the camera's queue for buffered preview callbacks; it is
     * ignored while closed.
     */
    @Override
    public void recycleCameraBuffer(byte[] buff) {
        if (checkCameraState(false)) {
            mCamera.addCallbackBuffer(buff);
        }
    }

    @Override
    public void startPreview(SurfaceTexture surfaceTexture) {
        // A second call while previewing is ignored; closeCamera sets the state back to released.
        if (!checkCameraState(false) || mCameraState == STATE_PREVIEWING) {
            return;
        }
        try {
            // A failure to attach the texture is only logged, and startPreview still runs.
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mCamera.startPreview();
        updateCameraState(STATE_PREVIEWING);
    }

    /**
     * A null callback removes any registered callback. A non-null one is wrapped so that each
     * frame also carries the preview format read at registration time.
     */
    @Override
    public void setPreviewCallback(final CameraPreviewCallback callback, final Params params) {
        if (callback == null) {
            setPreviewCallbackInternal(null, params);
        } else if (checkCameraState(true)) {
            // Captured once, so a later format change does not reach frames of this registration.
            final int previewFormat = mCamParameters.getPreviewFormat();
            setPreviewCallbackInternal(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    callback.onPreviewCallback(data, previewFormat, camera);
                }
            }, params);
        }
    }

    /**
     * Returns {0, 0} while closed, otherwise the preview size from the cached parameters.
     */
    @Override
    public int[] getFinalPreviewSize() {
        int[] retVals;
        if (!checkCameraState(true)) {
            retVals = new int[2];
        } else {
            retVals = new int[2];
            Camera.Size size = mCamParameters.getPreviewSize();
            retVals[0] = size.width;
            retVals[1] = size.height;
        }
        return retVals;
    }

    /**
     * Returns {min, max} compensation steps, or an empty array while closed.
     */
    @Override
    public int[] getExposureCompensationValue() {
        return checkCameraState(true) ? new int[]{mCamParameters.getMinExposureCompensation(), mCamParameters.getMaxExposureCompensation()} : new int[0];
    }

    /**
     * Values outside the device's min..max return false without touching the parameters.
     */
    @Override
    public boolean manualExposureCompensation(int exposureCompensation) {
        if (checkCameraState(true)) {
            android.util.Log.d(TAG, "value:  " + exposureCompensation);
            android.util.Log.d(TAG, "getMinExposureCompensation: " + mCamParameters.getMinExposureCompensation());
            android.util.Log.d(TAG, "getMaxExposureCompensation: " + mCamParameters.getMaxExposureCompensation());
            if (exposureCompensation < mCamParameters.getMinExposureCompensation() ||
                    exposureCompensation > mCamParameters.getMaxExposureCompensation()) {
                return false;
            }
            android.util.Log.d(TAG, "manualExposureCompensation: " + exposureCompensation);
            mCamParameters.setExposureCompensation(exposureCompensation);
            return setCameraParams(mCamera, mCamParameters);
        }
        return false;
    }


    /**
     * With buffering, frames arrive only while queued buffers remain; the consumer must return
     * each one through recycleCameraBuffer.
     */
    private void setPreviewCallbackInternal(Camera.PreviewCallback callback, Params params) {
        if (!checkCameraState(false)) {
            return;
        }

        try {
            if (USE_CAMERA_BUFF) {
                if (callback == null) {
                    mCamera.setPreviewCallbackWithBuffer(null);
                } else {
                    // Example: NV21 is 12 bits per pixel, so a 1280x720 preview needs
                    // 1280*720*12/8 = 1,382,400 bytes per buffer.
                    int bitsPerPixel = ImageFormat.getBitsPerPixel(mCamParameters.getPreviewFormat());
                    int buffsize = params.getPreviewWidth() * params.getPreviewHeight() * bitsPerPixel / 8;
                    Log.d("Yf_Camera", "addcallbackbuffer:" + params.getPreviewWidth() + "," + params.getPreviewHeight());
                    Log.d("Yf_Camera", "ImageFormat.getBitsPerPixel:" + bitsPerPixel / 8);
                    // Ten buffers are queued before the callback is set, so the first frames have
                    // somewhere to land.
                    for (int i = 0; i < BUFF_COUNT; i++) {
                        mCamera.addCallbackBuffer(new byte[buffsize]);
                    }
                    mCamera.setPreviewCallbackWithBuffer(callback);
                }
            } else {
                mCamera.setPreviewCallback(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only changes the cached parameters. Example: zoom 50 with max 30 gives 30, and zoom -5 gives
     * 0.
     */
    private boolean initZoomParams(Camera.Parameters cameraParameters, int zoom) {
        boolean retVal = false;
        Log.v(TAG, "zoom supported: " + cameraParameters.isZoomSupported());
        Log.v(TAG, "smooth zoom supported: " + cameraParameters.isSmoothZoomSupported());
        if (cameraParameters.isZoomSupported()) {
            Log.v(TAG, "max zoom: " + cameraParameters.getMaxZoom());
            Log.v(TAG, "current zoom: " + cameraParameters.getZoom());
            final int newZoom = Math.max(0, Math.min(zoom, cameraParameters.getMaxZoom()));
            Log.v(TAG, "new current zoom: " + cameraParameters.getZoom());
            cameraParameters.setZoom(newZoom);
            retVal = true;
        }
        return retVal;
    }

    /**
     * Auto mode clears focus areas and picks a mode from RecorderUtil. Manual mode sets the same
     * single area for focus and metering, with FOCUS_MODE_AUTO when supported.
     */
    private void initFocusParams(boolean isAutoFocus, Rect focusRect, Camera.Parameters cameraParameters) {
        // Recorded before any parameter change, so mFocusCallback sees the mode of the latest
        // request.
        mAutoFocus = isAutoFocus;
        if (isAutoFocus) {
            if (cameraParameters.getMaxNumFocusAreas() > 0) {
                cameraParameters.setFocusAreas(null);
            }

            String mode = RecorderUtil.getAutoFocusMode(cameraParameters);
            Log.d(TAG, "auto focus mode:" + mode);
            if (mode != null) {
                cameraParameters.setFocusMode(mode);
            }
        } else {
            mAreas = new ArrayList<>();
            // 1000 is the top of the 1..1000 weight range for a camera area.
            mAreas.add(new Camera.Area(focusRect, 1000));
            if (cameraParameters.getMaxNumFocusAreas() > 0) {
                android.util.Log.d(TAG, "[setAFArea]: " + focusRect.toString());
                cameraParameters.setFocusAreas(mAreas);
            }
            if (cameraParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // Metering uses the same list, so exposure follows the focus point when the device
            // supports metering areas.
            if (cameraParameters.getMaxNumMeteringAreas() > 0) {
                cameraParameters.setMeteringAreas(mAreas);
            }

            android.util.Log.d(TAG, "initFocusParams: " + Arrays.toString(getExposureCompensationValue()));
            android.util.Log.d(TAG, "initFocusParams: " + cameraParameters.getExposureCompensation());
        }
    }

    // 焦点回调
    private Camera.AutoFocusCallback mFocusCallback = new Camera.AutoFocusCallback() {
        // Fires when a focus pass started by manualZoom or manualFocus completes.
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            Log.v(TAG, "setAFArea focus result:" + success + " " + camera);
            // After a manual focus on a non-front camera, the saved area and auto mode are
            // reapplied.
            if (!mAutoFocus && !usingFrontCamera()) {
                mCamParameters.setFocusAreas(mAreas);
                mCamParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                setCameraParams(mCamera, mCamParameters);
                if (success) {
                    // Only a successful pass is cancelled; a failed one is left as the camera
                    // ended it.
                    camera.cancelAutoFocus();
                }
            }
        }
    };


    /**
     * degrees is the display rotation; a front camera also mirrors its result by subtracting it
     * from 360.
     */
    private static int getCameraDisplayOrientation(int degrees, int cameraOrientation, boolean isFrontCamera) {
        int result;
        if (isFrontCamera) {
            // Example: sensor 90, degrees 0 gives 90, then (360-90)%360=270.
            result = (cameraOrientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            // Adding 360 keeps the result non-negative; for example sensor 0 with degrees 90 gives
            // 270.
            result = (cameraOrientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * With needParam true, both the camera and its cached parameters must exist; otherwise only
     * the camera must.
     */
    private boolean checkCameraState(boolean needParam) {
        boolean ok = true;
        if (needParam) {
            if (mCamera == null || mCamParameters == null) {
                ok = false;
            }
        } else {
            if (mCamera == null) {
                ok = false;
            }
        }
        return ok;
    }

}
