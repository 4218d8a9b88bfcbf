/*
 * Drives a GLSurfaceView from camera frames: each frame is latched from an external OES texture
 * through a SurfaceTexture and drawn through up to three stages, a base render filter, an optional
 * effect filter group and an output filter group. Subclasses supply sizes, rotation, filter
 * parameters, output texture coordinates and the setup and removal hooks. Filters added before the
 * groups exist wait in mRunOnSetFilter and are replayed when setFilter rebuilds the groups on the
 * GL thread. Work that must run on the GL thread after a frame goes into mRunOnDrawEnd, which each
 * onDrawFrame drains. bindGlSurfaceView must come before setFilter, removeFilter or savePicture,
 * since they queue work on that view.
 */
package com.dravilix.encoder.effect.renderer;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.dravilix.encoder.effect.SavePictureTask;
import com.dravilix.encoder.effect.container.FilterGroup;
import com.dravilix.encoder.effect.container.OutputFilterGroup;
import com.dravilix.encoder.effect.container.OutputFilterGroup2;
import com.dravilix.encoder.effect.extend.BaseRenderFilter;
import com.dravilix.encoder.filter.BaseFilter;
import com.dravilix.encoder.filter.FaceUnityFilter;
import com.dravilix.encoder.filter.SenseMEFilter;
import com.dravilix.encoder.filter.entity.FilterParams;
import com.dravilix.encoder.filter.utils.OpenGlUtils;
import com.dravilix.encoder.filter.utils.TextureRotationUtil;
import com.dravilix.encoder.interfaces.OnDrawFrameCallback;
import com.dravilix.encoder.utils.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class YfBaseRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "YfBaseRenderer";
    private static final boolean VERBOSE = false;

    public interface FrameCallBack {


        void onPreviewFrameCallBack(byte[] data, int format, int camera, int orientation, long timestamp);
        void onPreviewFrameAvailable(long timestamp);
    }

    /**
     * Set to true only after a full draw; the early return for a missing SurfaceTexture leaves it
     * unchanged.
     */
    protected boolean firstFrameDrawed;
    /**
     * Raised by setFilter when canSetupFilter() refuses; onDrawFrame clears it and retries once
     * surfaceInit is true.
     */
    protected boolean needUpdateFilter;

    /** Filter group applied to the camera texture */
    protected FilterGroup mEffectFilter;
    /** {@link SurfaceTexture} for camera data */
    protected SurfaceTexture mSurfaceTexture;

    /**
     * First stage for every frame; onDrawFrame and onFilterChanged use it without a null check, so
     * it must be set before either runs.
     */
    protected BaseRenderFilter mBaseRenderFilter;

    /**
     * Null until setFilter's GL task runs; while null, onDrawFrame sends the camera texture
     * straight to the screen through mBaseRenderFilter.
     */
    protected OutputFilterGroup2 mOutputFilter;

    /**
     * Camera OES texture from setupTexture; onSecondFrameAvailable may replace it with the id
     * returned by loadTexture.
     */
    protected int textureId = -1;
    /**
     * Output of the base filter's offscreen pass, reused as input to the effect or output group.
     */
    protected int textureId2 = -1;
    protected int textureId3 = -1;

    /** Vertex coordinates used when drawing */
    protected FloatBuffer gLCubeBuffer;
    /** Texture coordinates used when drawing */
    protected FloatBuffer gLTextureBuffer;
    /** Texture coordinates for the output filter */
    protected float mTextureCords[];

    /**
     * Each new camera frame asks the GL thread for a redraw, so mGlSurfaceView must already be
     * bound when frames start arriving.
     */
    protected SurfaceTexture.OnFrameAvailableListener onFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            mGlSurfaceView.requestRender();
        }
    };

    protected boolean recordingEnabled;

    protected int surfaceWidth;
    protected int surfaceHeight;
    protected boolean surfaceInit = false;

    /**
     * Optional hook used only on the effect-group path; the texture it returns replaces the base
     * filter's output.
     */
    OnDrawFrameCallback mOnDrawFrameCallback;

    /**
     * Raised when a FaceUnity or SenseME filter is added and cleared in removeFilter; its negation
     * is passed to onFilterRemoved.
     */
    protected boolean mEnableFaceU;
    protected FaceUnityFilter mFaceUnityFilter;
    protected SenseMEFilter mSenseMEFilter;

    /**
     * Drained under its own lock at the end of every onDrawFrame, including the early return, so
     * queued GL work still runs without a SurfaceTexture.
     */
    protected final Queue<Runnable> mRunOnDrawEnd;

    /**
     * Holds filter additions made before the groups exist; setFilter replays it before init so the
     * new filters are initialised with the group.
     */
    protected Queue<Runnable> mRunOnSetFilter;

    protected GLSurfaceView mGlSurfaceView;

    public YfBaseRenderer() {
        createBuffers();
        mRunOnDrawEnd = new LinkedList<Runnable>();
        mRunOnSetFilter = new LinkedList<Runnable>();
        recordingEnabled = false;
    }

    /**
     * GL reads vertex data from direct buffers in native byte order, 4 bytes per float;
     * position(0) makes drawing start at the first coordinate.
     */
    private void createBuffers() {
        gLCubeBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        gLCubeBuffer.put(TextureRotationUtil.CUBE).position(0);

        gLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        gLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glEnable(GL10.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_DEPTH_TEST);
    }


    /**
     * Binds a new SurfaceTexture to a fresh OES texture so camera frames land in textureId and
     * trigger requestRender.
     */
    protected void setupTexture() {

        textureId = OpenGlUtils.getExternalOESTextureID();
        mSurfaceTexture = new SurfaceTexture(textureId);
        mSurfaceTexture.setOnFrameAvailableListener(onFrameAvailableListener);
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // The stored size feeds onFilterChanged and sets the area savePicture reads back.
        GLES20.glViewport(0, 0, width, height);

        surfaceWidth = width;
        surfaceHeight = height;
    }

    abstract boolean canSetupFilter();

    /**
     * Picks one of three paths: no output group draws directly; an empty effect group renders base
     * to texture then output; otherwise base, optional callback, effect group, then output.
     */
    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT
                | GLES20.GL_DEPTH_BUFFER_BIT);
        if (mSurfaceTexture == null ) {
            Log.d(TAG, "surfaceTexture == null,return");
            runAll(mRunOnDrawEnd);
            return;
        }

        // Latches the newest camera frame into textureId; it has to happen on the GL thread before
        // any stage samples the texture.
        mSurfaceTexture.updateTexImage();
        float[] mtx = new float[16];
        mSurfaceTexture.getTransformMatrix(mtx);


        if (mOutputFilter == null)
        {
            // Without an output group the transform matrix is not applied and the base filter
            // draws to the screen.
            mBaseRenderFilter.onDrawFrame(textureId, gLCubeBuffer, gLTextureBuffer);

        }else if (mEffectFilter == null ||   mEffectFilter.getFilterSize() == 0)
        {
            // 第一个texture
            textureId2 = mBaseRenderFilter.onDrawToTexture(textureId);
            // With no effect filters the base pass output goes straight to the output group, which
            // applies the SurfaceTexture matrix.
            mOutputFilter.setTextureTransformMatrix(mtx);
            mOutputFilter.onDrawFrame(textureId2, gLCubeBuffer, gLTextureBuffer);
        } else
        {
            textureId2 = mBaseRenderFilter.onDrawToTexture(textureId);
            mEffectFilter.setTextureTransformMatrix(mtx);
            if (mOnDrawFrameCallback != null) {
                // The callback gets the input size, not the surface size, since textureId2 is
                // sized to the input by initCameraFrameBuffer.
                textureId2 = mOnDrawFrameCallback.onDrawFrame(textureId2, getInputWidth(), getInputHeight());
            }

            // 第二个texture
            textureId3 = mEffectFilter.onDrawFrame(textureId2, gLCubeBuffer, gLTextureBuffer);
            mOutputFilter.setTextureTransformMatrix(mtx);
            // The output group gets both the effect result and the effect group's preview blend
            // texture.
            mOutputFilter.setPreviewTexture(mEffectFilter.getPreviewBlendTexture());
            mOutputFilter.onDrawFrame(textureId3, gLCubeBuffer, gLTextureBuffer);
        }
        // Drained after drawing so a savePicture readback sees the frame that was just rendered.
        runAll(mRunOnDrawEnd);
        firstFrameDrawed = true;
        if(needUpdateFilter && surfaceInit)
        {
            needUpdateFilter = false;
            setFilter();
        }
    }
    public void setOnDrawFrameListener(OnDrawFrameCallback listener) {
        mOnDrawFrameCallback = listener;
    }

    public void onCameraChanged(boolean front, boolean isFaceUnityFilterNV21, boolean isFaceUnityFrontNV21) {
    }

    /**
     * Marks the filter added at once on the caller thread; face filters also route their consumed
     * preview buffers to onFrameConsumed before the subclass hook and the actual insertion.
     */
    public void addFilter(final BaseFilter filter) {

        filter.setAdded(true);
        if (filter instanceof FaceUnityFilter) {
            mEnableFaceU = true;
            Log.d(TAG, "add face unity filter:" + filter);
            mFaceUnityFilter = (FaceUnityFilter) filter;
            mFaceUnityFilter.setOnPreviewFrameUsedCallback(new FaceUnityFilter.OnPreviewFrameUsedCallback() {
                @Override
                public void onPreviewFrameUsed(byte[] data) {
                    onFrameConsumed(data);
                }
            });
        }
        if (filter instanceof SenseMEFilter) {
            mEnableFaceU = true;
            Log.d(TAG, "add sense time filter:" + filter);
            mSenseMEFilter = (SenseMEFilter) filter;
            mSenseMEFilter.setOnPreviewFrameUsedCallback(new SenseMEFilter.OnPreviewFrameUsedCallback() {
                @Override
                public void onPreviewFrameUsed(byte[] data) {
                    onFrameConsumed(data);
                }
            });
        }
        onFilterAdding(filter);
        addFilterInternal(filter);
    }


    /**
     * With no group yet, the add is queued for setFilter, which calls onFilterChanged itself; with
     * a group and a bound view it runs on the GL thread, re-checking the group because setFilter
     * or release may have changed it first.
     */
    protected void addFilterInternal(final BaseFilter aFilter) {
        aFilter.setParams(getFilterParams());
        if (mEffectFilter == null) {
            runOnSetFilter(new Runnable() {
                @Override
                public void run() {
                    mEffectFilter.addFilter(aFilter);
                }
            });
            return;
        }
        if (mGlSurfaceView != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if (mEffectFilter != null) {
                        mEffectFilter.addFilter(aFilter);
                        onFilterChanged();
                    }
                }
            });
        } else {
            // Without a bound view the add waits in mRunOnSetFilter and only takes effect on the
            // next setFilter.
            runOnSetFilter(new Runnable() {
                @Override
                public void run() {
                    mEffectFilter.addFilter(aFilter);
                }
            });
        }
    }

    abstract void onFilterAdding(BaseFilter filter);

    abstract void onFilterRemoved(boolean shouldChangePreviewTexture);

    abstract void onFrameConsumed(byte[] data);


    /**
     * Locked because callers on other threads add while the GL thread may be draining the queue in
     * setFilter.
     */
    protected void runOnSetFilter(Runnable runnable) {
        synchronized (mRunOnSetFilter) {
            mRunOnSetFilter.add(runnable);
        }
    }

    /**
     * The first filter with a matching index is marked not added right away; the removal itself
     * runs later on the GL thread.
     */
    public void removeFilter(final int filterIndex) {
        if (mEffectFilter != null) {
            Iterator<BaseFilter> iterator = mEffectFilter.getFilters().iterator();
            while (iterator.hasNext()) {
                BaseFilter filter = iterator.next();
                if (filter.getIndex() == filterIndex) {
                    filter.setAdded(false);
                    break;
                }
            }
        }
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mEffectFilter != null) {
                    // The face flag is cleared whenever removeFilter returns true and otherwise
                    // keeps its value.
                    mEnableFaceU = !mEffectFilter.removeFilter(filterIndex) && mEnableFaceU;

                    if (mEffectFilter.getFilterSize() == 0) {
                        mOutputFilter.setPreviewTexture(1);
                    }

                    // Sizes are pushed again after removal so the remaining filters match the
                    // current output, display and input dimensions.
                    onFilterRemoved(!mEnableFaceU);

                    onFilterChanged();
                }
            }
        });
    }

    /**
     * Defers via needUpdateFilter when the subclass is not ready, otherwise rebuilds both groups
     * on the GL thread, destroying the old ones first so their GL resources are freed.
     */
    protected void setFilter() {

        if (!canSetupFilter()) {
            needUpdateFilter = true;
            return;
        }

        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "init base group filter");
                if (mEffectFilter != null) {
                    mEffectFilter.destroy();
                }
                if (mOutputFilter != null) {
                    mOutputFilter.destroy();
                }
                mEffectFilter = new FilterGroup(true);

                mOutputFilter = new OutputFilterGroup2(mGlSurfaceView.getContext());
                mEffectFilter.setCurrentRenderRotation(getRenderRotation());
                mOutputFilter.setCurrentRenderRotation(getRenderRotation());
                updateFilterParams();

                mTextureCords = getOutputFilterTextureCord();
                mOutputFilter.setPreviewBuffer(gLCubeBuffer, gLTextureBuffer, mTextureCords);
                // Pixel readback on the output group follows recordingEnabled, which the
                // constructor sets to false.
                mOutputFilter.enableReadPixels(recordingEnabled);
                mOutputFilter.setFrameDataListener(new OutputFilterGroup.FrameDataListener() {
                    @Override
                    public boolean onPreviewFrame(byte[] data, int camera) {
                        // Frames from the output group go to the subclass hook; returning false is
                        // the listener's fixed answer here.
                        onPreviewFrameCallBack(data, camera);
                        return false;
                    }

                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                    }
                });
                // Queued additions are replayed before init so the new group initialises them
                // together with itself.
                runAll(mRunOnSetFilter);
                //set filter.
                mEffectFilter.init();
                mOutputFilter.init();

                onFilterSetup();

                // Now that mOutputFilter is non-null, this also creates the base filter's camera
                // framebuffer used by onDrawToTexture.
                onFilterChanged();
            }
        });
    }

    abstract FilterParams getFilterParams();

    protected void updateFilterParams() {
    }

    protected void onPreviewFrameCallBack(byte[] data, int camera) {
    }

    abstract void onFilterSetup();

    abstract float[] getOutputFilterTextureCord();

    public void onPause() {

    }


    abstract int getRenderRotation();

    abstract int getOutputWidth();

    abstract int getOutputHeight();

    abstract int getInputWidth();

    abstract int getInputHeight();

    /**
     * Pushes encode, display and input sizes to both groups; the base framebuffer exists only
     * while an output group needs offscreen input, otherwise it is destroyed.
     */
    protected void onFilterChanged() {
        if (mEffectFilter != null) {
            mEffectFilter.onEncodeSizeChanged(getOutputWidth(), getOutputHeight());
            mEffectFilter.onDisplaySizeChanged(surfaceWidth, surfaceHeight);
            mEffectFilter.onInputSizeChanged(getInputWidth(), getInputHeight());
        }
        if (mOutputFilter != null) {
            mOutputFilter.onEncodeSizeChanged(getOutputWidth(), getOutputHeight());
            mOutputFilter.onDisplaySizeChanged(surfaceWidth, surfaceHeight);
            mOutputFilter.onInputSizeChanged(getInputWidth(), getInputHeight());
        }

        mBaseRenderFilter.onDisplaySizeChanged(surfaceWidth, surfaceHeight);
        if (mOutputFilter != null) {
            mBaseRenderFilter.initCameraFrameBuffer(getInputWidth(), getInputHeight());
        } else {
            mBaseRenderFilter.destroyFramebuffers();
        }
    }

    public void bindGlSurfaceView(GLSurfaceView glSurfaceView) {
        this.mGlSurfaceView = glSurfaceView;
    }

    /**
     * The lock is held while tasks run, so another thread's add waits until the drain ends, and a
     * task that enqueues on the same queue is run in this same loop.
     */
    protected void runAll(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Wraps the caller's array rather than copying it, so the upload reads whatever the array
     * holds when the GL task runs.
     */
    Buffer mGLRgbBuffer;

    protected void runOnDrawEnd(Runnable runnable) {
        synchronized (mRunOnDrawEnd) {
            mRunOnDrawEnd.add(runnable);
        }
    }

    /**
     * Each call swaps in the newest buffer, but an upload is queued only when the queue is empty;
     * two calls before a draw give a single upload of the second buffer.
     */
    public void onSecondFrameAvailable(final byte[] data, final int width, final int height) {
        mGLRgbBuffer = ByteBuffer.wrap(data);
        if (mRunOnDrawEnd.isEmpty()) {
            runOnDrawEnd(new Runnable() {
                @Override
                public void run() {
                    textureId = OpenGlUtils.loadTexture(
                            mGLRgbBuffer,
                            width, height,
                            textureId);
                }
            });
        }
    }


    /**
     * Blocks the caller until the GL thread has drawn and read back a frame; calling it on the GL
     * thread would wait on a release that only that thread can perform.
     */
    public void savePicture(final SavePictureTask savePictureTask) {
        final Semaphore waiter = new Semaphore(0);
        final int w = surfaceWidth;
        final int h = surfaceHeight;
        // Sized from the surface at call time, for example 720 by 1280 gives 921600 ints.
        final int[] pixelMirroredArray = new int[w * h];

        /*
         * Read the pixels on the GL thread once the next frame has been drawn,
         * flipping the rows vertically.
         */
        runOnDrawEnd(new Runnable() {
            @Override
            public void run() {
                IntBuffer pixelBuffer = IntBuffer.allocate(w * h);
                // glReadPixels returns rows bottom first, so row i is written to row h - i - 1;
                // with h = 3, row 0 lands in row 2 and the bitmap comes out upright.
                GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

                int[] pixelArray = pixelBuffer.array();
                for (int i = 0; i < h; i++) {
                    for (int j = 0; j < w; j++) {
                        int pixel = pixelArray[i * w + j];
                        pixelMirroredArray[(h - i - 1) * w + j] = pixel;
                    }
                }
                // Releasing the semaphore lets the waiting caller build the bitmap from the filled
                // array.
                waiter.release();
            }
        });
        mGlSurfaceView.requestRender();

        try {
            waiter.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixelMirroredArray));

        savePictureTask.execute(bitmap);
    }

    /**
     * Frees both filter groups and the SurfaceTexture when present; the camera OES texture id
     * itself is not deleted here.
     */
    public void release() {
        if (mEffectFilter != null) {
            mEffectFilter.destroy();
        }

        if (mOutputFilter != null) {
            mOutputFilter.destroy();
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
    }
}
