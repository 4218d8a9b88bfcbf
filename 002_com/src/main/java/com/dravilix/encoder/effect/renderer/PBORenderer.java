/*
 * Renders the camera preview through a chain of GL filters and hands rendered frames to a
 * FrameCallBack while recording is enabled. setUpSurfaceTexture fixes the input, target and output
 * sizes from Params and starts the preview if the camera is open and a SurfaceTexture exists.
 * onSurfaceCreated also starts it when the camera was opened first, so either order works. When a
 * FaceUnityFilter or SenseMEFilter is attached, raw preview bytes are also routed to it through
 * the preview callback. Camera switches reach the effect and output filters at once, or through
 * flags applied in onFilterSetup if a filter is not built yet.
 */
package com.dravilix.encoder.effect.renderer;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.SystemClock;

import com.dravilix.encoder.camera.CameraImp;
import com.dravilix.encoder.effect.extend.CameraInputFilter;
import com.dravilix.encoder.entity.Params;
import com.dravilix.encoder.filter.BaseFilter;
import com.dravilix.encoder.filter.FaceUnityFilter;
import com.dravilix.encoder.filter.SenseMEFilter;
import com.dravilix.encoder.filter.entity.FilterParams;
import com.dravilix.encoder.filter.utils.FilterConfig;
import com.dravilix.encoder.filter.utils.Rotation;
import com.dravilix.encoder.filter.utils.TextureRotationUtil;
import com.dravilix.encoder.utils.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PBORenderer extends YfBaseRenderer {

    private final String TAG = "YfPBORenderer";

    private CameraImp mCamera;
    private Params mParams;

    FilterParams mFilterParams;
    /**
     * Target size keeps a 16:9 ratio derived from the preview width; image size is the preview
     * size, swapped in portrait.
     */
    protected float targetWidth;
    protected float targetHeight;
    protected int imageWidth;
    protected int imageHeight;
    /**
     * Receives each drawn frame's timing and, while recording, its pixel buffer; cleared in
     * release.
     */
    private FrameCallBack mFrameCallBack;
    /**
     * Start time of the current onDrawFrame, used by both callbacks to report how long the frame
     * took.
     */
    private long currentTime;
    /**
     * Whether the camera is currently released.
     */
    private boolean mCameraReleased = true;
    private boolean mUsingFrontCamera;
    /**
     * Zero until the camera's final preview size is read, either in setUpSurfaceTexture or lazily
     * on a preview callback while the camera is open.
     */
    private int mCameraWidth;
    private int mCameraHeight;

    /**
     * output frame
     */
    protected int outputWidth;
    protected int outputHeight;

    /**
     * Set when a camera change arrives before the effect filter exists; onFilterSetup then
     * forwards it and clears the flag.
     */
    boolean needUpdateEffectCamera;

    /**
     * Same as needUpdateEffectCamera, for the output filter.
     */
    boolean needUpdateOutputCamera;

    /**
     * Switch for the JPEG capture in the preview callback; saveCount caps it at five files.
     */
    boolean save = false;
    int saveCount = 0;

    /**
     * Runs once per camera preview frame and is registered only while a face filter is attached.
     * Each face filter gets the frame with the camera size, and the SenseME one also gets the
     * rotation.
     */
    private CameraImp.CameraPreviewCallback onCameraPreviewCallback = new CameraImp.CameraPreviewCallback() {
        @Override
        public void onPreviewCallback(byte[] data, int rotation, Camera camera) {
            if (mFaceUnityFilter != null) {
                // Reads the size only while the camera is not released; otherwise the stored zero
                // size is passed on.
                if (mCameraWidth == 0 && !mCameraReleased) {
                    mCameraWidth = mCamera.getFinalPreviewSize()[0];
                    mCameraHeight = mCamera.getFinalPreviewSize()[1];
                }
                mFaceUnityFilter.setCurrentFrame(data, mCameraWidth, mCameraHeight);
            }
            if (mSenseMEFilter != null) {
                if (mCameraWidth == 0 && !mCameraReleased) {
                    mCameraWidth = mCamera.getFinalPreviewSize()[0];
                    mCameraHeight = mCamera.getFinalPreviewSize()[1];
                }
                mSenseMEFilter.setCurrentFrame(data, mCameraWidth, mCameraHeight, rotation);
            }
            // Debug capture: store up to five NV21 preview frames as JPEG files
            if (recordingEnabled && data != null && save && saveCount < 5) {
                saveCount++;
                YuvImage image = new YuvImage(data, 17, mCameraWidth, mCameraHeight, null);
                if (image != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    image.compressToJpeg(new Rect(0, 0, mCameraWidth, mCameraHeight), 80, stream);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
                    File file = new File("/sdcard/demoencoder", "capture" + System.currentTimeMillis() + ".jpeg");
                    try {
                        BufferedOutputStream fileStream = new BufferedOutputStream(new FileOutputStream(file));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fileStream);
                        fileStream.flush();
                        fileStream.close();
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Running sum and frame count for the timing log; both reset every 100 frames.
     */
    private long avgTime = 0;
    private long count = 0;

    public PBORenderer(FrameCallBack callBack) {
        super();
        mFrameCallBack = callBack;
        mBaseRenderFilter = new CameraInputFilter();
        // Frames reach the callback only after notifyRecorderState(true).
        recordingEnabled = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mEffectFilter != null) {
            mEffectFilter.onPause();
        }
    }

    @Override
    public void release() {
        // Drops references after the base renderer releases; the base filter is destroyed here
        // because this class created it.
        super.release();
        mBaseRenderFilter.destroy();
        mFrameCallBack = null;
        mParams = null;
        mCamera = null;
        mFilterParams = null;
    }

    @Override
    int getOutputWidth() {
        return outputWidth;
    }

    @Override
    int getOutputHeight() {
        return outputHeight;
    }

    @Override
    int getInputHeight() {
        return imageHeight;
    }

    @Override
    int getInputWidth() {
        return imageWidth;
    }

    @Override
    int getRenderRotation() {
        // AR type 1 renders rotated by 90 degrees and every other type uses 0, the same rule as
        // getOutputFilterTextureCord.
        switch (FilterConfig.getARType()) {
            case 1:
                return 90;
            default:
                return 0;
        }

    }

    @Override
    protected void onPreviewFrameCallBack(byte[] buffer, int textureId) {
        super.onPreviewFrameCallBack(buffer, textureId);
        if (recordingEnabled && mFrameCallBack != null) {
            mFrameCallBack.onPreviewFrameCallBack(buffer, outputWidth, outputHeight, textureId,  SystemClock.elapsedRealtime() - currentTime);
        }
    }

    /**
     * update output filter params
     *
     */
    private void updateRotation() {
        if (mOutputFilter != null) {
            mOutputFilter.setPreviewBuffer(gLCubeBuffer, gLTextureBuffer, mTextureCords);
        }
        updateFilterParams();

    }

    @Override
    protected void updateFilterParams() {
        // Params are rebuilt from mParams each time, so a null mParams yields the defaults from
        // convertFilterParams.
        super.updateFilterParams();
        mFilterParams = convertFilterParams(mParams);
        if (mOutputFilter != null) {
            mOutputFilter.setParams(mFilterParams);
        }
        if (mEffectFilter != null) {
            mEffectFilter.setParams(mFilterParams);
        }
    }

    /**
     * notify state
     */
    public void notifyRecorderState(boolean recording) {
        Log.d(TAG, "notifyRecorderState:"+recording);
        // Also switches the output filter's pixel readback to match, when that filter exists.
        this.recordingEnabled = recording;
        if (mOutputFilter != null) {
            mOutputFilter.enableReadPixels(recordingEnabled);
        }
    }

    @Override
    public void onCameraChanged(boolean firstOpenCamera, boolean mCameraReleased, boolean mUsingFrontCamera) {
        super.onCameraChanged(firstOpenCamera, mCameraReleased,mUsingFrontCamera);
        Log.d(TAG, "on camera changed\uff0cfirst open camera:" + firstOpenCamera + ",released:" + mCameraReleased + ",front camera:" + mUsingFrontCamera);
        this.mCameraReleased = mCameraReleased;
        this.mUsingFrontCamera = mUsingFrontCamera;
        if (!this.mCameraReleased) {
            if (mEffectFilter != null) {
                Log.d(TAG, "onCameraChanged");
                mEffectFilter.onCameraChanged(mUsingFrontCamera);
                needUpdateEffectCamera = false;
            } else {
                needUpdateEffectCamera = true;
            }
            if (mOutputFilter != null) {
                mOutputFilter.onCameraChanged(mUsingFrontCamera);
                needUpdateOutputCamera = false;
            } else {
                needUpdateOutputCamera = true;
            }

        }
    }

    public void forceStop() {
        // Stops frame delivery to the callback but leaves the output filter's readback as it is,
        // unlike notifyRecorderState(false).
        recordingEnabled = false;
    }

    public void setParams(Params params) {
        this.mParams = params;
        // Only mParams changes now; the filters get the new params when the runnable queued
        // through runOnDrawEnd runs.
        runOnDrawEnd(new Runnable() {
            @Override
            public void run() {
                updateFilterParams();
            }
        });
    }

    public void setUpSurfaceTexture(CameraImp camera, Params params) {
        this.mParams = params;
        this.mCamera = camera;
        // With a 1280×720 frame, landscape gives output 1280×720 and portrait swaps it to
        // 720×1280.
        if (params.isLandscape()) {
            outputWidth = params.getFrameWidth();
            outputHeight = params.getFrameHeight();
        } else {
            outputWidth = params.getFrameHeight();
            outputHeight = params.getFrameWidth();
        }
        // Landscape preview width 1280 gives target 1280×720. In portrait the same width becomes
        // target height 1280 with width 720, and the image size is swapped to height-first.
        if (params.isLandscape()) {
            targetWidth = params.getPreviewWidth();
            targetHeight = (targetWidth/16f)*9f;
            imageWidth = params.getPreviewWidth();
            imageHeight = params.getPreviewHeight();
        } else {
            targetHeight = params.getPreviewWidth();
            targetWidth = (targetHeight/16f)*9f;
            imageWidth = params.getPreviewHeight();
            imageHeight = params.getPreviewWidth();
        }
        updateRotation();
        // For AR type 1 the base filter uses a 90-degree texture rotation for the front camera and
        // 270 for the back camera.
        switch (FilterConfig.getARType()) {
            case 1:
                mBaseRenderFilter.setRotation(TextureRotationUtil.getRotation(this.mCamera.usingFrontCamera() ? Rotation
                        .ROTATION_90 : Rotation.ROTATION_270, false, true));
                break;
            default:
                break;

        }
        surfaceInit = true;
        // The preview starts here only if the camera is open and mSurfaceTexture already exists;
        // otherwise onSurfaceCreated starts it.
        if (!mCameraReleased) {
            if (mCamera != null) {
                mCameraWidth = this.mCamera.getFinalPreviewSize()[0];
                mCameraHeight = this.mCamera.getFinalPreviewSize()[1];
                // The raw-frame callback is registered only when a face filter is attached.
                if (mFaceUnityFilter != null || mSenseMEFilter != null) {
                    Log.d(TAG, "set preview callback with new camera\uff1a" + mCameraWidth + "," + mCameraHeight);
                    mCamera.setPreviewCallback(onCameraPreviewCallback, mParams);
                }
            }
            if (mSurfaceTexture != null) {
                startCameraPreview();
                Log.d(TAG, "start preview on setUpSurfaceTexture");
            }
        }
        // Runs whether or not the preview started, so the base filter always gets the current
        // input size.
        mBaseRenderFilter.onInputSizeChanged(imageWidth, imageHeight);
    }

    /**
     * Synchronized so the two start paths, here and in onSurfaceCreated, cannot run startPreview
     * at the same time on this renderer.
     */
    synchronized  private void startCameraPreview() {
        mCamera.startPreview(mSurfaceTexture);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Log.d(TAG, "onSurfaceCreated");
        super.onSurfaceCreated(gl10, eglConfig);
        // The base filter and texture are prepared before any preview start; the preview starts
        // here only if the camera was already opened.
        mBaseRenderFilter.init();
        setupTexture();
        if (!mCameraReleased) {
            if (mCamera != null) {
                startCameraPreview();
                Log.d(TAG, "start preview in onSurfaceCreated");
            }
        }
        setFilter();
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        Log.d(TAG, "onSurfaceChanged:" + width + "," + height);
        super.onSurfaceChanged(gl10, width, height);
        onFilterChanged();
    }

    @Override
    @TargetApi(17)
    public void onDrawFrame(GL10 gl) {
        // Timing covers only the base onDrawFrame. Every 100 frames the mean is logged, so a 1500
        // ms sum logs 15ms, and then the counters reset.
        currentTime = SystemClock.elapsedRealtime();
        super.onDrawFrame(gl);

        mFrameCallBack.onPreviewFrameAvailable(SystemClock.elapsedRealtime() - currentTime);
        avgTime += SystemClock.elapsedRealtime() - currentTime;
        count++;
        if (count == 100) {
            Log.d(TAG, "draw frame spent:" + avgTime / count + "ms");
            count = 0;
            avgTime = 0;
        }
    }


    @Override
    void onFrameConsumed(byte[] buffer) {
        if (mCamera != null) {
            mCamera.recycleCameraBuffer(buffer);
        }
    }

    @Override
    void onFilterAdding(BaseFilter filter) {
        // Face filters need raw preview bytes, so adding one registers the preview callback while
        // the camera is open. Every added filter is told the current camera facing.
        if ((filter instanceof FaceUnityFilter || filter instanceof SenseMEFilter) && !mCameraReleased && mCamera != null) {
            mCamera.setPreviewCallback(onCameraPreviewCallback, mParams);
        }
        filter.onCameraChanged(mUsingFrontCamera);
    }

    @Override
    FilterParams getFilterParams() {
        return convertFilterParams(mParams);
    }

    @Override
    void onFilterRemoved(boolean faceUOn) {
        // The faceUOn argument is not read; the mEnableFaceU field decides. When it is off, both
        // face filters are dropped and the preview callback is unregistered.
        if (!mEnableFaceU) {
            mFaceUnityFilter = null;
            if (!mCameraReleased && mCamera != null) {
                mCamera.setPreviewCallback(null, null);
            }
            mSenseMEFilter = null;
            if (!mCameraReleased && mCamera != null) {
                mCamera.setPreviewCallback(null, null);
            }
        }
    }

    @Override
    boolean canSetupFilter() {
        // Filters are set up only after the first frame is drawn and params are known.
        return firstFrameDrawed && mParams != null;
    }

    @Override
    void onFilterSetup() {
        // Applies camera changes that arrived while the filters did not exist yet.
        if (needUpdateEffectCamera) {
            mEffectFilter.onCameraChanged(mUsingFrontCamera);
            needUpdateEffectCamera = false;
        }
        if (needUpdateOutputCamera) {
            mOutputFilter.onCameraChanged(mUsingFrontCamera);
            needUpdateOutputCamera = false;
        }
    }

    @Override
    float[] getOutputFilterTextureCord() {
        int rotation = 0;
        switch (FilterConfig.getARType()) {
            case 1:
                rotation = 90;
                break;
            default:
                rotation = 0;
                break;
        }
        // Maps the image into the 16:9 target computed in setUpSurfaceTexture, with the same
        // rotation as getRenderRotation.
        return TextureRotationUtil.updateTextureCords(rotation, targetWidth, targetHeight, imageWidth, imageHeight);
    }

    private FilterParams convertFilterParams(Params params) {
        // When params is null the defaults are: flip front camera, portrait, orientation 180 and
        // encoder mode 1.
        FilterParams filterParams = new FilterParams();
        filterParams.setFlipFrontCamera(params != null ? params.isFlipFrontCamera() : true);
        filterParams.setLandscape(params != null ? params.isLandscape() : false);
        filterParams.setOrientation(params != null ? params.getOrientation() : 180);
        filterParams.setEncoderMode(params!=null?params.getEncoderMode():1);
        return filterParams;
    }
}
