/*
 * Renders video frames through the same filter chain for a player view and, while a frame callback
 * is set, returns read-back frames at a set output size. Input size equals the GL surface size, no
 * rotation is applied and filter params are fixed. An optional YfRenderCallback is called after
 * each base surface-created, surface-changed and draw step. getSurface wraps the renderer's
 * SurfaceTexture in a Surface so a producer can render into it.
 */
package com.dravilix.encoder.effect.renderer;

import android.os.SystemClock;
import android.view.Surface;

import com.dravilix.encoder.effect.extend.VideoRenderFilter;
import com.dravilix.encoder.filter.BaseFilter;
import com.dravilix.encoder.filter.entity.FilterParams;
import com.dravilix.encoder.filter.utils.TextureRotationUtil;
import com.dravilix.encoder.utils.Log;
import com.dravilix.encoder.widget.YfGlSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlayerRenderer extends YfBaseRenderer {

    private final String TAG = "YfPlayerRenderer";
    /**
     * The output is 640×360 by default until setOutputWidth and setOutputHeight change it.
     */
    private int outputWidth = 640;
    private int outputHeight = 360;
    private Surface mSurface;
    private FrameCallBack mFrameCallBack = null;
    YfGlSurfaceView.YfRenderCallback mRenderCallback;
    private long currentTime;
    /**
     * Counts frames since the last surface change; the first frame after each change is not
     * delivered.
     */
    private int mReadCount = 0;

    public PlayerRenderer() {
        mBaseRenderFilter = new VideoRenderFilter();
    }

    public void setOutputWidth(int width) {
        this.outputWidth = width;
    }

    public void setOutputHeight(int height) {
        this.outputHeight = height;
    }

    /**
     * Has no effect until the output filter exists, and the new params carry only the encoder
     * mode.
     */
    public void setOutputFormat(int mode) {
        if (mOutputFilter != null) {
            FilterParams params = new FilterParams();
            params.setEncoderMode(mode);
            mOutputFilter.setParams(params);
        }
    }

    public void setFrameCallBack(FrameCallBack callBack) {
        this.mFrameCallBack = callBack;
    }

    public void setYfRenderCallback(YfGlSurfaceView.YfRenderCallback callback) {
        this.mRenderCallback = callback;
    }

    /**
     * notify state
     */
    public void notifyRecorderState(boolean recording) {
        Log.d(TAG, "notifyRecorderState:"+recording);
        this.recordingEnabled = recording;
        if (mOutputFilter != null) {
            mOutputFilter.enableReadPixels(recordingEnabled);
        }
    }
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        super.onSurfaceCreated(gl, config);
        surfaceInit = true;
        mBaseRenderFilter.init();
        setupTexture();
        setFilter();
        if (mRenderCallback != null) {
            mRenderCallback.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged:" + width + "," + height);
        super.onSurfaceChanged(gl, width, height);
        onFilterChanged();
        if (mRenderCallback != null) {
            mRenderCallback.onSurfaceChanged(gl, width, height);
        }
        // Resets the count so the frame read right after a resize is skipped.
        mReadCount = 0;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        currentTime = SystemClock.elapsedRealtime();
        super.onDrawFrame(gl);
        if (mRenderCallback != null) {
            mRenderCallback.onDrawFrame(gl);
        }
    }

    @Override
    void onFrameConsumed(byte[] buffer) {

    }

    @Override
    void onFilterAdding(BaseFilter filter) {

    }

    @Override
    FilterParams getFilterParams() {
        // Fixed params whatever the input: flip front camera, portrait and orientation 180.
        FilterParams filterParams = new FilterParams();
        filterParams.setFlipFrontCamera(true);
        filterParams.setLandscape(false);
        filterParams.setOrientation(180);
        return filterParams;
    }

    @Override
    void onFilterRemoved(boolean faceUOn) {

    }


    @Override
    boolean canSetupFilter() {
        return firstFrameDrawed;
    }

    @Override
    void onFilterSetup() {

    }

    @Override
    float[] getOutputFilterTextureCord() {
        // Passes rotation 0 and uses the surface size as both the target size and the image size.
        return TextureRotationUtil.updateTextureCords(0, surfaceWidth, surfaceHeight, surfaceWidth, surfaceHeight);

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
        return surfaceHeight;
    }

    @Override
    int getInputWidth() {
        return surfaceWidth;
    }

    @Override
    int getRenderRotation() {
        return 0;
    }

    @Override
    protected void onPreviewFrameCallBack(byte[] buffer, int textureId) {
        super.onPreviewFrameCallBack(buffer, textureId);
        if (mFrameCallBack != null && firstFrameDrawed) {
            if (mReadCount > 0) {
                mFrameCallBack.onPreviewFrameCallBack(buffer, getOutputWidth(), getOutputHeight(), textureId, SystemClock.elapsedRealtime() - currentTime);
            }
            mReadCount++;
        }
    }

    public Surface getSurface() {
        // Created once and cached; later calls return the same Surface even if mSurfaceTexture is
        // replaced.
        if (mSurface == null) {
            Log.d(TAG, "create surfaceTexture:" + mSurfaceTexture + "," + textureId);
            mSurface = new Surface(mSurfaceTexture);
        }
        return mSurface;
    }


}
