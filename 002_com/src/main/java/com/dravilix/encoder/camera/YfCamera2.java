/*
 * Drives an Android camera2 device as a single shared CameraImp object. openCamera picks a camera
 * by lens facing, matches the preview size and pixel format against the device's stream map, and
 * opens the device asynchronously on a dedicated handler thread, where mStateCallback receives the
 * result. startPreview then builds a record-template request that targets the caller's
 * SurfaceTexture and an ImageReader, and once the session is configured it installs a repeating
 * request with 3A and stabilization. Each ImageReader frame is copied plane by plane into a reused
 * byte array and handed to the preview callback. Flash, focus regions, zoom and exposure
 * compensation all edit the shared mBuilder and reissue the repeating request, while a one-permit
 * semaphore orders open, preview start and close.
 */
package com.dravilix.encoder.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.dravilix.encoder.entity.Params;
import com.dravilix.encoder.utils.Log;
import com.dravilix.encoder.utils.RecorderUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class YfCamera2 extends CameraImp {
    private static final String TAG = "YfCamera2";
    private static final boolean DEBUG_LOG = false;

    /**
     * Lifecycle values kept in mCameraState: RELEASED after close, OPENED once the device callback
     * fires, PREVIEWING once the capture session is configured; startPreview proceeds only from
     * OPENED.
     */
    private static final int STATE_RELEASED = -1;
    private static final int STATE_OPENED = 1;
    private static final int STATE_PREVIEWING = 2;
    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;
    private ImageReader mImageReader;
    private HandlerThread mYfCamera2Thread;
    private Handler mYfCamera2Handler;
    /**
     * One permit serializes open, preview start and close. openCamera takes it and a device
     * callback in mStateCallback gives it back, so startPreview and closeCamera wait until an open
     * in flight has been answered.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);
    private Context mContext;
    private Size mPreviewSize;
    /**
     * Format for the ImageReader; setPreferedPreviewFormat overwrites it during each open.
     */
    private int mPreviewFormat = ImageFormat.YUV_420_888;
    /**
     * Receives each copied frame as width*height*3/2 bytes; it is reallocated only when that size
     * changes, so the same array is handed to the callback frame after frame.
     */
    byte[] mPreviewData = null;
    /**
     * Created in startPreviewInternal and shared by every control method; each one edits it and
     * rebuilds the repeating request, so settings accumulate across calls. It stays null until
     * preview starts.
     */
    private CaptureRequest.Builder mBuilder;
    /**
     * Set by chooseCamera to the characteristics of the last id it examined, which is the matched
     * camera when one was found.
     */
    private CameraCharacteristics mCharacteristics;
    /**
     * All three callbacks run on mYfCamera2Handler because openCamera passes that handler to the
     * camera service.
     */
    private CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.d(TAG, "onOpened: " + camera);
            mCameraDevice = camera;
            updateCameraState(STATE_OPENED);
            // Returns the permit taken in openCamera only after mCameraDevice is set, so a waiting
            // startPreview sees an open device.
            mCameraOpenCloseLock.release();
            // The second argument is true only when no camera has been closed before, because
            // closeCamera is what fills mLastCameraId.
            mCallback.onCameraOpened(sYfCamera2, mLastCameraId == null);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.d(TAG, "onDisconnected " + camera);
            // Disconnect and error also return the permit; otherwise the next startPreview or
            // closeCamera would wait on it.
            mCameraOpenCloseLock.release();
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.d(TAG, "onError: " + error);

            mCameraOpenCloseLock.release();
            camera.close();
            mCameraDevice = null;
            mCallback.onCameraError(error);
        }
    };
    private CameraCaptureSession mCaptureSession;
    private CameraCaptureSession.CaptureCallback mCaptureSessionCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult partialResult) {
            super.onCaptureProgressed(session, request, partialResult);
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
        }
    };
    private CameraCaptureSession.StateCallback mCaptureSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // The device can be closed while the session was configuring; in that case no request
            // is started on the session.
            if (null == mCameraDevice) return;
            mCaptureSession = session;
            try {
                // 3A and stabilization are set here, just before the first repeating request,
                // after startPreviewInternal has created mBuilder.
                setup3AControlsLocked(mBuilder);
                setupVideoStabilization(mBuilder);

                // From here frames flow continuously to both targets added to mBuilder: the
                // preview surface and the ImageReader.
                mCaptureSession.setRepeatingRequest(mBuilder.build(), mCaptureSessionCallback, mYfCamera2Handler);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The state moves to PREVIEWING even when starting the repeating request threw.
            updateCameraState(STATE_PREVIEWING);
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.e(TAG, "onConfigureFailed");
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
            // Clears the field only when the closed session is the current one, so a late close of
            // an older session does not drop a newer one.
            if (mCaptureSession != null && mCaptureSession.equals(session)) {
                mCaptureSession = null;
            }
        }
    };
    /**
     * chooseCamera resets this to INVALID_CAMERA_ID (null) before searching, and closeCamera nulls
     * it after copying it into mLastCameraId.
     */
    private String mCameraId = "0";
    private String INVALID_CAMERA_ID = null;
    private String mLastCameraId = null;

    /**
     * Sets the overall control mode to auto, then picks an AF mode only for lenses that can focus:
     * continuous-picture if the device lists it, otherwise plain auto. AWB is set to auto only
     * when the device lists that mode.
     */
    private void setup3AControlsLocked(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

        Float minFocusDist =
                mCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);

        // A fixed-focus lens reports no (or zero) minimum focus distance.
        boolean noAfRun = (minFocusDist == null || minFocusDist == 0);

        // With a fixed-focus lens the AF mode stays at the template default, which autoFocus later
        // reads back from the builder.
        if (!noAfRun) {
            if (contains(mCharacteristics.get(
                    CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES),
                    CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE)) {
                builder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            } else {
                builder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_AUTO);
            }
        }

        if (contains(mCharacteristics.get(
                CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES),
                CameraMetadata.CONTROL_AWB_MODE_AUTO)) {
            builder.set(CaptureRequest.CONTROL_AWB_MODE,
                    CaptureRequest.CONTROL_AWB_MODE_AUTO);
        }
    }

    /**
     * Switches video stabilization on in the given builder; onConfigured calls it right after the
     * 3A setup.
     */
    private void setupVideoStabilization(CaptureRequest.Builder builder) {
        builder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
    }

    @Override
    public boolean isCameraClosed() {
        return false;
    }

    /**
     * Zoom steps as percentages: index 0 is 100 (no zoom) and the last index is 100 times the
     * maximum digital zoom. manualZoom takes an index into this list, and getMaxZoom returns its
     * last index.
     */
    List<Integer> mZoomRatios;
    /**
     * Index into mZoomRatios last applied by manualZoom.
     */
    private int mCurrentZoomValue;
    private int mMaxZoom;
    private boolean mIsZoomSupported;

    private int mCameraState = STATE_RELEASED;

    /**
     * Exposure compensation range as {lower, upper}, filled by getCameraFeatures; starts as {0,
     * 0}.
     */
    private int[] mMinMaxExposure;

    /**
     * Lens facing that chooseCamera searches for; switchCamera toggles it between front and back.
     */
    private int mFacing = CameraCharacteristics.LENS_FACING_FRONT;

    /**
     * Only getInstance calls this; the camera service obtained here is used for every later id and
     * characteristics lookup.
     */
    private YfCamera2(Context context) {
        mContext = context;
        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

        mMinMaxExposure = new int[2];
        mMinMaxExposure[0] = mMinMaxExposure[1] = 0;
    }

    @Override
    public boolean openCamera(Params params) {
        // The handler thread must exist before the open request, because the device callbacks are
        // posted to its handler.
        startThread();

        try {
            // chooseCamera must run first: setCameraParams reads the characteristics of mCameraId.
            chooseCamera();
            Log.d(TAG, "choose cameraId: " + mCameraId);

            // Resolves the preview size and format and writes the final choices back into params
            // before the device is opened.
            setCameraParams(params);

            // Reports -1 when chooseCamera found no camera with the wanted facing.
            if (mCameraId == null) {
                mCallback.onCameraError(-1);
            }
            // Once the open request is accepted, the permit is not released here but in
            // mStateCallback once the device answers. A
            // timeout throws a RuntimeException, which the generic catch below turns into
            // onCameraError(-2) and false. An interrupt instead escapes as a RuntimeException.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            Log.d(TAG, "openCamera: " + mCameraId);
            try {
                // Success here only means the request was accepted; the opened device arrives
                // later on the handler thread through mStateCallback.
                mCameraManager.openCamera(mCameraId, mStateCallback, mYfCamera2Handler);
            } catch (Exception e) {
                // A refused open request gets no device callback, so the permit is released here.
                mCameraOpenCloseLock.release();
                throw e;
            }
            return true;
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
            mCallback.onCameraError(-1);
            return false;
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCallback.onCameraError(-2);
        return false;
    }

    /**
     * Looks for an exact match of the requested preview size among the SurfaceTexture output
     * sizes. Example: asking for 1280x720 on a device that lists 1280x720 keeps that size and
     * leaves params unchanged.
     */
    private void setCameraParams(Params params) throws CameraAccessException {
        CameraCharacteristics c = mCameraManager.getCameraCharacteristics(mCameraId);
        StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        assert map != null;
        Size[] availableSizes = map.getOutputSizes(SurfaceTexture.class);
        boolean formatMatched = false;
        Log.d(TAG, params.getPreviewWidth() + "  " + params.getPreviewHeight());
        for (Size size : availableSizes) {
            Log.d(TAG, "width: " + size.getWidth() + "  " + size.getHeight());
            if (size.getWidth() == params.getPreviewWidth()&& size.getHeight() == params.getPreviewHeight()) {
                mPreviewSize = size;
                formatMatched = true;
                Log.d(TAG, "width: " + mPreviewSize.getWidth() + "  height:" + mPreviewSize.getHeight());
                break;
            }
        }

        if (!formatMatched) {
            // Without an exact match the size is picked from the frame size, not the preview size,
            // and it replaces the requested preview size in params so the caller learns the size
            // actually used.
            Size size = RecorderUtil.getOptimalPreviewSize(availableSizes, params.getFrameWidth(), params.getFrameHeight());
            Log.d(TAG, size.getWidth() + "," + size.getHeight());
            mPreviewSize = size;
            params.setPreviewWidth(size.getWidth());
            params.setPreviewHeight(size.getHeight());
        }

        // Negotiates the format against the formats the stream map lists, then copies the sensor
        // orientation into params.
        setPreferedPreviewFormat(params, map.getOutputFormats());
        params.setOrientation(c.get(CameraCharacteristics.SENSOR_ORIENTATION));
        Log.d(TAG, "final preview size--->" + mPreviewSize.getWidth() + "," + mPreviewSize.getHeight());
    }

    /**
     * Chooses the ImageReader format in three tiers: the format params asks for, if listed; else
     * the first listed of YUV_420_888, NV21 and YV12, in that order; else JPEG. Example: a request
     * for NV21 on a device listing {JPEG, YUV_420_888} fails the first tier and gets YUV_420_888
     * from the second. The result goes back into params, and the method returns true in every
     * case.
     */
    private boolean setPreferedPreviewFormat(Params params, int[] availableFormats) {
        boolean formatMatched = false;
        for (int format : availableFormats) {
            if (format == params.getFrameFormat()) {
                formatMatched = true;
                mPreviewFormat = format;
                Log.d(TAG, "format match: " + format);
                break;
            }
        }
        if (!formatMatched) {
            int priority[] = new int[] {ImageFormat.YUV_420_888, ImageFormat.NV21, ImageFormat.YV12};
            for (int p : priority) {
                for (int format : availableFormats) {
                    if (p == format) {
                        formatMatched = true;
                        mPreviewFormat = p;
                        break;
                    }
                }
                if (formatMatched) {
                    break;
                }
            }
        }

        // onImageAvailable forwards only the three YUV-family formats, so frames in this JPEG
        // fallback reach no preview callback.
        if (!formatMatched) {
            mPreviewFormat = ImageFormat.JPEG;
        }
        params.setFrameFormat(mPreviewFormat);
        Log.d(TAG, "final preview format--->" + mPreviewFormat);
        return true;
    }

    /**
     * Scans camera ids in list order and keeps the first whose lens facing equals mFacing; ids
     * that report no facing are skipped.
     */
    private void chooseCamera() {
        mCameraId = INVALID_CAMERA_ID;

        try {
            String[] ids = mCameraManager.getCameraIdList();
            for (String id : ids) {
                // Overwritten for each id visited, so after the loop it belongs to the matched
                // camera, or to the last id scanned when none matched.
                mCharacteristics = mCameraManager.getCameraCharacteristics(id);
                Integer facing = mCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing == null) {
                    continue;
                }
                if (facing == mFacing) {
                    mCameraId = id;
                    break;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Features are read from whatever mCharacteristics holds after the scan.
        getCameraFeatures(mCharacteristics);
    }

    private void getCameraFeatures(CameraCharacteristics characteristics) {

        // Get exposure compensation range.
        Range<Integer> exposureRange =
                characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        mMinMaxExposure[0] = exposureRange.getLower().intValue();
        mMinMaxExposure[1] = exposureRange.getUpper().intValue();

        // Get zoom ratios.
        float maxZoom = characteristics.get(CameraCharacteristics
                .SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).floatValue();
        mIsZoomSupported = maxZoom > 0f;
        if (mIsZoomSupported) {
            final int maxZoomSteps = 20;
            // Steps grow by a constant factor, about 20 per doubling of zoom. Example: maxZoom 4
            // gives nSize = (int)(20*log 4/log 2) = 40 and scope = 4^(1/40) ≈ 1.0353; the list
            // holds 100, then 39 intermediate values ending near 386, then 400, i.e. 41 entries
            // and mMaxZoom = 40.
            int nSize = (int) (maxZoomSteps * Math.log(maxZoom + 1e-11) / Math.log(2f));
            double scope = Math.pow(maxZoom, (double) 1f / nSize);
            mZoomRatios = new ArrayList<Integer>();
            mZoomRatios.add(100);//no zoom
            double nTemp = 1f;
            for (int i = 0; i < nSize - 1; i++) {
                nTemp = nTemp * scope;
                mZoomRatios.add((int) (100 * nTemp));
            }
            // The last entry is computed from maxZoom directly, so the list ends exactly at the
            // maximum despite rounding in the loop.
            mZoomRatios.add((int) (100 * maxZoom));
            mMaxZoom = mZoomRatios.size() - 1;
        }
    }

    /**
     * Returns false without doing anything when no device is open. Otherwise it closes the
     * session, the device and the reader, in that order, under the permit, notifies the callback,
     * and then stops the handler thread.
     */
    @Override
    public boolean closeCamera() {
        if (checkCameraState(false)) {
            try {
                // Waits without a timeout until an in-flight open or preview start has returned
                // the permit.
                mCameraOpenCloseLock.acquire();
                if (null != mCaptureSession) {
                    mCaptureSession.close();
                    mCaptureSession = null;
                }
                if (null != mCameraDevice) {
                    mCameraDevice.close();
                    mCameraDevice = null;
                }
                if (null != mImageReader) {
                    mImageReader.close();
                    mImageReader = null;
                }
                mCallback.onCameraClosed();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            } finally {
                mCameraOpenCloseLock.release();
            }
            Log.d(TAG, "closeCamera:" + mCameraId);
            updateCameraState(STATE_RELEASED);
            // Remembering the closed id makes onCameraOpened report false for every later open.
            mLastCameraId = mCameraId;
            mCameraId = null;
            // Runs after the device and session are closed, since their callbacks use this thread;
            // the next openCamera starts a new one.
            stopThread();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the thread and handler only when they are missing, so repeated calls reuse them.
     */
    private void startThread() {
        if (mYfCamera2Thread == null) {
            mYfCamera2Thread = new HandlerThread("YfCamera2");
            mYfCamera2Thread.start();
        }
        if (mYfCamera2Handler == null) {
            mYfCamera2Handler = new Handler(mYfCamera2Thread.getLooper());
        }
    }

    /**
     * quitSafely lets messages that are already due finish, and join waits for the thread to end
     * before the handler is dropped; when interrupted, both fields keep their values.
     */
    private void stopThread() {
        mYfCamera2Thread.quitSafely();
        try {
            mYfCamera2Thread.join();
            mYfCamera2Thread = null;
            mYfCamera2Handler.removeCallbacksAndMessages(null);
            mYfCamera2Handler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void updateCameraState(int state) {
        Log.d(TAG, "updateCameraState():" + state);
        mCameraState = state;
    }

    /**
     * Reports only whether a device is open; needPreviewing does not change the result.
     */
    private boolean checkCameraState(boolean needPreviewing) {
        return mCameraDevice != null;
    }

    /**
     * Closes the current camera, flips the wanted facing, and reopens with the same params. The
     * close result is ignored, so with no open device this only flips the facing and opens.
     */
    @Override
    public boolean switchCamera(Params params) {
        closeCamera();
        mFacing = mFacing == CameraCharacteristics.LENS_FACING_BACK ?
                CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        return openCamera(params);
    }

    @Override
    public void setDefaultCamera(boolean back) {
        mFacing = back ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
    }

    /**
     * Reads the mode back from the shared builder, so it reports the last requested mode, with
     * torch counting as on, rather than the hardware state.
     */
    @Override
    public boolean isFlashOn() {
        boolean flashOn = false;
        if (checkCameraState(true)) {
            Integer flashMode = mBuilder.get(CaptureRequest.FLASH_MODE);
            Log.d(TAG, "flashMode:" + flashMode);
            flashOn = flashMode != null && CaptureRequest.FLASH_MODE_TORCH == flashMode;
        }
        return flashOn;
    }

    /**
     * A missing FLASH_INFO_AVAILABLE key counts as no flash, and the result is false while no
     * device is open.
     */
    @Override
    public boolean supportFlash() {
        boolean supported = false;
        if (checkCameraState(true)) {
            Boolean available = mCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            return available == null ? false : available;
        }
        return supported;
    }

    /**
     * Uses torch mode for on, so the light stays lit for every frame of the repeating request;
     * returns true only when the updated request was submitted.
     */
    @Override
    public boolean setFlash(boolean on) {
        boolean success = false;
        if (checkCameraState(true)) {
            int flashMode;
            Log.d(TAG, "setFlash: " + on);
            if (on) {
                flashMode = CaptureRequest.FLASH_MODE_TORCH;
            } else {
                flashMode = CaptureRequest.FLASH_MODE_OFF;
            }
            mBuilder.set(CaptureRequest.FLASH_MODE, flashMode);

            try {
                mCaptureSession.setRepeatingRequest(mBuilder.build(), mCaptureSessionCallback, mYfCamera2Handler);
                success = true;
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * Starts no focus scan: it returns true only when the builder's AF mode is AUTO or MACRO, and
     * false for continuous modes, fixed-focus lenses or when no device is open.
     */
    @Override
    public boolean autoFocus() {
        boolean focusStarted = false;

        if (checkCameraState(true) && mBuilder.get(CaptureRequest.CONTROL_AF_MODE) != null) {
            int focusMode = mBuilder.get(CaptureRequest.CONTROL_AF_MODE);
            if (focusMode == CameraMetadata.CONTROL_AF_MODE_AUTO
                    || focusMode == CameraMetadata.CONTROL_AF_MODE_MACRO) {
                focusStarted = true;
            }
        }
        return focusStarted;
    }

    /**
     * Turns the zone into a metering rectangle and sets it as the AF region and/or the AE region,
     * depending on how many regions of each kind the device supports, then resubmits the request.
     * The result is true only when an AF region was set.
     */
    @Override
    public boolean manualFocus(Rect zone) {
        boolean focusAreaSet = false;
        // Starts true and becomes false only when the device supports no AE regions, so the
        // request is resubmitted whenever either kind of region was set.
        boolean meteringAreaSet = true;

        if (checkCameraState(true)) {
            // Since meteringArea will be affected by zoom ratio,
            // it should be activeRect instead of normalized.
            final Rect activeRect = getViewableRect();
            if (mBuilder != null) {
                if (mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) > 0) {
                    MeteringRectangle meteringRectangle = convertAreaToMeteringRectangle(activeRect,zone);
                    final MeteringRectangle[] afRegions = {meteringRectangle};
                    mBuilder.set(CaptureRequest.CONTROL_AF_REGIONS,afRegions);

                    focusAreaSet = true;
                }
                if (mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) > 0) {
                    MeteringRectangle meteringRectangle = convertAreaToMeteringRectangle(activeRect,zone);
                    final MeteringRectangle[] aeRegions = {meteringRectangle};
                    mBuilder.set(CaptureRequest.CONTROL_AE_REGIONS,aeRegions);
                } else {
                    meteringAreaSet = false;
                }

                if ((focusAreaSet || meteringAreaSet)) {
                    try {
                        mCaptureSession.setRepeatingRequest(mBuilder.build(), mCaptureSessionCallback, mYfCamera2Handler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
        }
        return focusAreaSet;
    }

    /**
     * Maps a rectangle in the -1000..1000 space onto the crop rectangle: each edge becomes a 0..1
     * fraction, scaled by the crop size minus one and offset by its origin. Example: crop
     * (0,0,4000,3000) and rect (-100,-100,100,100) give fractions 0.45 and 0.55, hence left 1799,
     * right 2199, top 1349 and bottom 1649.
     */
    private Rect convertRectToCamera2(Rect crop, Rect rect) {
        double ratioLeft = (rect.left + 1000d) / 2000d;
        double ratioTop = (rect.top + 1000d) / 2000d;
        double ratioRight = (rect.right + 1000d) / 2000d;
        double ratioBottom = (rect.bottom + 1000d) / 2000d;
        int left, right, top, bottom;
        left = (int) (ratioLeft * (crop.width() - 1) + crop.left);
        right = (int) (ratioRight * (crop.width() - 1) + crop.left);
        top = (int) (ratioTop * (crop.height() - 1) + crop.top);
        bottom = (int) (ratioBottom * (crop.height() - 1) + crop.top);
        // Clamping keeps every edge inside the crop when the input reaches past ±1000.
        left = Math.max(left,crop.left);
        right = Math.max(right,crop.left);
        top = Math.max(top,crop.top);
        bottom = Math.max(bottom,crop.top);
        left = Math.min(left,crop.right);
        right = Math.min(right,crop.right);
        top = Math.min(top,crop.bottom);
        bottom = Math.min(bottom,crop.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * Convert touch focus coordinates to camera metering rectangle.
     *
     * @param activeArray The active camera pixel array.
     * @param focus The focus area.
     * @return The metering rectangle.
     */
    private MeteringRectangle convertAreaToMeteringRectangle(Rect activeArray, Rect focus) {
        final Rect sensorFocus = convertRectToCamera2(activeArray, focus);
        // 1000 is the largest weight a MeteringRectangle accepts.
        return new MeteringRectangle(sensorFocus, 1000);
    }

    /**
     * Prefers the crop region already set on the builder, as manualZoom writes it, so touch areas
     * follow the current zoom; otherwise it uses the sensor active array moved to start at the
     * origin.
     */
    private Rect getViewableRect() {
        Rect activeRect;
        if (mBuilder != null) {
            activeRect = mBuilder.get(CaptureRequest.SCALER_CROP_REGION);
            if (activeRect != null) {
                return activeRect;
            }
        }
        activeRect = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // Rebases to the origin; for example an active array (8,8,4008,3008) becomes
        // (0,0,4000,3000).
        activeRect.right -= activeRect.left;
        activeRect.left = 0;
        activeRect.bottom -= activeRect.top;
        activeRect.top = 0;
        return activeRect;
    }

    @Override
    public boolean setFrameRate(int framerate) {
        boolean success = false;
        return success;
    }

    @Override
    public int getMaxZoom() {
        return mMaxZoom;
    }

    @Override
    public int getCurrentZoom() {
        return mCurrentZoomValue;
    }

    /**
     * Throws for an index outside mZoomRatios, otherwise centres a crop of 1/ratio of the active
     * array and resubmits. Example: ratio 2.0 on a 4000x3000 array gives centre (2000,1500),
     * shifts 1000 and 750, and crop (1000,750,3000,2250).
     */
    @Override
    public boolean manualZoom(int newZoom) {
        if (mZoomRatios == null) {
            // Device does not support zoom
            return false;
        }
        if (newZoom < 0 || newZoom >= mZoomRatios.size()) {
            Log.e(TAG, "manualZoom(): invalid zoom value" + newZoom);
            throw new RuntimeException();
        }
        // Entries are percentages, so 150 becomes a ratio of 1.5.
        final float ratio = (float) mZoomRatios.get(newZoom).intValue() / 100;

        Rect activeRect = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int cropWidth = activeRect.width() / 2;
        int cropHeight = activeRect.height() / 2;
        int hShift = (int) (activeRect.width() / (ratio * 2.0));
        int vShift = (int) (activeRect.height() / (ratio * 2.0));
        int left = cropWidth - hShift;
        int right = cropWidth + hShift;
        int top = cropHeight - vShift;
        int bottom = cropHeight + vShift;
        final Rect cropRect = new Rect(left, top, right, bottom);

        mBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRect);
        try {
            mCaptureSession.setRepeatingRequest(mBuilder.build(), mCaptureSessionCallback, mYfCamera2Handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // The stored index changes only after the request was accepted, so getCurrentZoom does not
        // move when submitting fails.
        mCurrentZoomValue = newZoom;

        return true;
    }

    @Override
    public boolean startVodRecord(Params params) {
        return false;
    }

    @Override
    public boolean stopVodRecord() {
        return false;
    }

    /**
     * Looks up the facing of mCameraId afresh on each call, and any exception from the lookup
     * yields false.
     */
    @Override
    public boolean usingFrontCamera() {
        try {
            CameraCharacteristics characteristics =
                    mCameraManager.getCameraCharacteristics(mCameraId);
            final Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            assert facing != null;
            return facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void recycleCameraBuffer(byte[] frameBuffer) {

    }

    /**
     * Waits up to 2500 ms for the permit, so it runs after an open in flight has been answered. It
     * starts the session only in the OPENED state, so a second call while previewing only logs.
     */
    @Override
    public void startPreview(SurfaceTexture surface) {
        Log.d(TAG, "startPreview " + surface);
        boolean locked = false;

        try {
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                Log.w(TAG, "Time out waiting to lock camera opening.");
                return;
            }
            locked = true;
            if (mCameraState != STATE_OPENED) {
                Log.w(TAG, "startPreview() called in invalid state， mCameraState = " + mCameraState);
            } else {
                startPreviewInternal(surface);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            if (locked) {
                mCameraOpenCloseLock.release();
            }
        }
    }

    /**
     * Sizes the texture buffer to the chosen preview size, builds a TEMPLATE_RECORD request marked
     * with preview intent, and targets both the texture's surface and a five-image ImageReader in
     * mPreviewFormat. Session creation is asynchronous; mCaptureSessionStateCallback finishes the
     * setup.
     */
    private void startPreviewInternal(SurfaceTexture mSurface) {
        mSurface.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
        try {
            Surface previewSurface = new Surface(mSurface);
            mBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mBuilder.set(CaptureRequest.CONTROL_CAPTURE_INTENT,
                    CaptureRequest.CONTROL_CAPTURE_INTENT_PREVIEW);
            mBuilder.addTarget(previewSurface);

            // At most five images can be held at once; onImageAvailable closes each one after
            // copying, so the reader keeps getting free buffers.
            mImageReader = ImageReader.newInstance(mPreviewSize.getWidth(), mPreviewSize.getHeight(), mPreviewFormat, 5);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mYfCamera2Handler);
            mBuilder.addTarget(mImageReader.getSurface());

            // The fps ranges are only logged; no AE target range is set on the request.
            Range<Integer>[] fpsRange = mCharacteristics.get(
                    CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            assert fpsRange != null;
            for (Range<Integer> range : fpsRange) {
                Log.d(TAG, "range:" + range.toString());
            }
            // The session's outputs must include every surface the builder targets, which is why
            // both surfaces are passed here.
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, mImageReader.getSurface()),
                    mCaptureSessionStateCallback, mYfCamera2Handler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler thread. For YUV-family formats it copies the first plane at w x h
     * samples and each later plane at half width and half height, reading through row and pixel
     * strides so padding is skipped. Example: 640x480 gives 307200 luma bytes plus 76800 per
     * chroma plane, 460800 in all, which equals w*h*3/2.
     */
    private ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            try {

                // After closeCamera has nulled the device, new frames are not taken from the
                // reader.
                if (mCameraDevice != null) {
                    Image image = reader.acquireNextImage();

                    if (image != null) {
                        if ( mCameraCallback != null) {
                            int w = image.getWidth();
                            int h = image.getHeight();
                            int planes = image.getPlanes().length;
                            int format = image.getFormat();
                            if (format == ImageFormat.YUV_420_888 || format == ImageFormat.NV21 || format == ImageFormat.YV12) {

                                if (mPreviewData == null || mPreviewData.length != w * h * 3 / 2)
                                    mPreviewData = new byte[w * h * 3 / 2];

                                // Copy every plane one after another into the preview buffer.
                                int pos = 0;
                                for (int i = 0; i < planes; i++) {
                                    try {
                                        ByteBuffer bf = image.getPlanes()[i].getBuffer();
                                        int rowStride = image.getPlanes()[i].getRowStride();
                                        int pixelStride = image.getPlanes()[i].getPixelStride();

                                        int columns = i > 0 ? w / 2 : w;
                                        int lines = 0;
                                        if (i > 0) {
                                            lines = h / 2;
                                        } else {
                                            lines = h;
                                        }
                                        for (int row = 0; row < lines; row++) {
                                            for (int col = 0; col < columns; col++) {
                                                // row*rowStride + col*pixelStride picks one sample
                                                // per pixel; with interleaved chroma the pixel
                                                // stride is 2, so the other channel's bytes are
                                                // passed over.
                                                mPreviewData[pos++] = bf.get(row * rowStride + col * pixelStride);
                                            }
                                        }
                                    } catch ( Exception e) {

                                    }
                                }

                                // The same array is filled again for the next frame, so the
                                // receiver has to finish with it, or copy it, before then.
                                mCameraCallback.onPreviewCallback(mPreviewData, format, null);
                            }
                        }
                        // Closing returns the buffer to the reader's pool of five.
                        image.close();
                    }
                }
            } catch (IllegalStateException ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    };

    /**
     * Receives every copied frame; setPreviewCallback stores it and does not use params.
     */
    private CameraImp.CameraPreviewCallback mCameraCallback = null;
    @Override
    public void setPreviewCallback(CameraImp.CameraPreviewCallback callback, Params params) {
        mCameraCallback = callback;
    }

    /**
     * Meaningful only after openCamera has run setCameraParams; returns {width, height}.
     */
    @Override
    public int[] getFinalPreviewSize() {
        int[] size = new int[2];
        size[0] = mPreviewSize.getWidth();
        size[1] = mPreviewSize.getHeight();
        return size;
    }

    @Override
    public int[] getExposureCompensationValue() {
        // Returns the internal {lower, upper} array itself, not a copy.
        return mMinMaxExposure;
    }

    /**
     * Needs a running session. It returns false when the value equals the one already on the
     * builder, so repeating a value does not resubmit, and the value is not clamped to
     * mMinMaxExposure.
     */
    @Override
    public boolean manualExposureCompensation(int newValue) {
        boolean success = false;
        if (mBuilder != null && mCaptureSession != null) {
            if (mBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION) != null &&
                    newValue == mBuilder.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION)) {
                success = false;
            } else {
                Log.d(TAG, "change exposure to " + newValue);
                mBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, newValue);
                try {
                    mCaptureSession.setRepeatingRequest(mBuilder.build(), mCaptureSessionCallback, mYfCamera2Handler);
                    success = true;
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * A null array means the key is not listed, so the mode is treated as unavailable.
     */
    private static boolean contains(int[] modes, int mode) {
        if (modes == null) {
            return false;
        }
        for (int i : modes) {
            if (i == mode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when every camera reports a level other than LEGACY. A camera reporting no
     * level makes the comparison unbox null and throw, which also ends in false.
     */
    public static boolean cameraAvailable(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();
            for (String id : ids) {
                Integer level = manager.getCameraCharacteristics(id)
                        .get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                Log.d(TAG, "camera2 INFO_SUPPORTED_HARDWARE_LEVEL: " + level);
                // Any legacy-level camera rules out the camera2 path.
                if (level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
            return true;
        } catch (CameraAccessException e) {
            Log.w(TAG, "camera not available due to reason: " + getErrorString(e));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String getErrorString(CameraAccessException e) {
        switch (e.getReason()) {
            case CameraAccessException.CAMERA_DISABLED:
                return "Camera is disabled by device policy";
            case CameraAccessException.CAMERA_DISCONNECTED:
                return "Camera was disconnected before it was opened";
            case CameraAccessException.CAMERA_ERROR:
                return "Camera service reported an error";
            default:
                // Unlisted reasons keep their numeric code in the message.
                return "Unknown camera error:" + e.getReason();
        }
    }

    /**
     * getInstance is synchronized so concurrent first calls create one object; the context passed
     * first is kept for its whole life, and later contexts are ignored.
     */
    private static volatile YfCamera2 sYfCamera2;
    public static synchronized YfCamera2 getInstance(Context context) {
        if (sYfCamera2 == null) {
            sYfCamera2 = new YfCamera2(context);
        }
        return sYfCamera2;
    }
}
