/*
 * Draws a decoded image texture over the incoming frame through an inner BaseFilter that has its
 * own texture coordinates. The constructor starts a HandlerThread and blocks until that thread has
 * created `handler`, so subclasses can post to it as soon as construction returns. setParams turns
 * FilterParams into a rotation angle and a flip flag and writes the matching coordinates into
 * texBuffer. onDrawFrame then blends mCurrentBmpTextureId with those coordinates, but only once
 * parseOK is set. onDestroy stops the thread and, when timeSectionSize drops to zero, recycles
 * each frame image of the decoder.
 */
package com.dravilix.encoder.filter;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.dravilix.encoder.filter.entity.FilterParams;
import com.dravilix.encoder.filter.utils.Log;
import com.dravilix.encoder.filter.utils.Rotation;
import com.dravilix.encoder.filter.utils.TextureRotationUtil;
import com.dravilix.encoder.filter.utils.image.AnimFilterCallback;
import com.dravilix.encoder.filter.utils.image.BaseDecoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.concurrent.Semaphore;

public abstract class AnimFilter extends BaseFilter {

    private final String TAG = "AnimFilter";

    /**
     * Angle in degrees worked out by setParams; onInputSizeChanged reads it to decide whether w
     * and h trade places.
     */
    private int rotation;

    private boolean outFlip;

    /**
     * Set after the first w/h swap so that later size changes do not swap the values back.
     */
    private boolean swapped;

    protected int w;
    protected int h;

    protected int width;
    protected int height;
    protected int x;
    protected int y;

    protected long delay;

    private HandlerThread handlerThread;
    /**
     * Assigned on the handler thread inside onLooperPrepared; the constructor waits for it, so it
     * is non-null once construction finishes.
     */
    protected Handler handler;

    // 纹理缓存
    protected FloatBuffer texBuffer = ByteBuffer
            .allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer();

    // 可能是多张
    protected int[] mBitmapTextureIds = null;
    /**
     * Stays -1 until a subclass assigns a texture; onDrawFrame passes it to the inner filter only
     * while parseOK is true.
     */
    protected int mCurrentBmpTextureId = -1;
    protected int mTextureIndex;
    protected boolean resetSource;
    protected boolean parseOK;

    // 解码
    private BaseDecoder mDecoder;

    // 滤镜
    private BaseFilter mFilter = new BaseFilter();

    protected AnimFilterCallback mCallback;

    protected AnimFilter() {
        // Starts with zero permits, so acquireUninterruptibly below blocks until onLooperPrepared
        // calls release.
        final Semaphore sem = new Semaphore(0);
        handlerThread = new HandlerThread(getClass().getName() + "-Thread") {
            @Override
            protected void onLooperPrepared() {
                //可以接收内部消息
                handler = new Handler();
                //释放信号量
                sem.release();
            }
        };
        //启动线程
        handlerThread.start();
        //阻塞创建线程时的申请的一个信号量，等待线程初始化完毕后再继续以下逻辑
        sem.acquireUninterruptibly();
    }

    @Override
    public void init() {
        super.init();
        mFilter.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFilter.onDestroy();
        handlerThread.quit();

        // 释放资源
        timeSectionSize--;
        if (timeSectionSize == 0) {
            int size = mDecoder.getFrameCount();
            for (int i = 0; i < size; ++i) {
                mDecoder.getFrameImage(i).recycle();
            }
        }
    }

    @Override
    public int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        super.onDrawFrame(textureId, cubeBuffer, textureBuffer);

        // Until parseOK is set, only the base pass runs; either way the method returns 1.
        if (parseOK) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            GLES20.glEnable(GLES20.GL_BLEND);
            // With isBlending, the overlay is weighted by the destination alpha; otherwise it uses
            // ordinary source-alpha over blending.
            if (isBlending())
                GLES20.glBlendFunc(GLES20.GL_DST_ALPHA, GLES20.GL_ONE_MINUS_DST_ALPHA);
            else
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

            // The caller's cube coordinates are reused, but the texture coordinates come from
            // texBuffer as filled in setParams, not from textureBuffer.
            mFilter.onDrawFrame(mCurrentBmpTextureId, cubeBuffer, texBuffer);

            GLES20.glDisable(GLES20.GL_BLEND);
        }
        return 1;
    }

    @Override
    public void onInputSizeChanged(int width, int height) {
        super.onInputSizeChanged(width, height);
        Log.d(TAG, "on display size changed：" + width + "," + height + "," + w + "," + h + "," + x + "," + y);
        this.width = width;
        this.height = height;

        mFilter.onInputSizeChanged(width, height);

        // XOR swap without a temporary, e.g. w=3,h=5 gives w=6,h=3 and then w=5. It runs only on
        // the first size change while rotation is 90 or 270, so later calls keep the swapped order.
        if ((rotation == 90 || rotation == 270) && !swapped) { // swap
            swapped = true;
            w = w ^ h;
            h = w ^ h;
            w = w ^ h;

            Log.d(TAG, "Swap, w: " + w + ", h: " + h);
        }
    }

    public void setCallback(AnimFilterCallback callback) {
        this.mCallback = callback;
    }

    public void setDecoder(BaseDecoder decoder) {
        this.mDecoder = decoder;
    }

    @Override
    public boolean needKeepEffect() {
        return true;
    }

    @Override
    public void setParams(FilterParams p) {
        super.setParams(p);
        // If the base call leaves mParams null, the earlier rotation, flip and texBuffer stay in
        // effect.
        if (mParams == null) return;

        // Example: landscape, back camera, orientation 90, render rotation 0 gives 360 - 90 - 90 =
        // 180. Landscape, front camera, orientation 0, render rotation 0 gives 450, which the
        // check below lowers to 90.
        if (mParams.isLandscape()) {
            if (mUsingFrontCamera) {
                rotation = 360 - mParams.getOrientation() + 90;
            } else {
                rotation = 360 - mParams.getOrientation() - 90;
            }
            rotation += getCurrentRenderRotation();
        } else {
            rotation = 360 - mParams.getOrientation();
            if (mUsingFrontCamera) {
                rotation += getCurrentRenderRotation();
            } else {
                rotation -= getCurrentRenderRotation();
            }
        }

        // Only values above 360 are reduced, and by a single 360 step; 360 itself is kept.
        if (rotation > 360) {
            rotation -= 360;
        }

        // True for the back camera, or for the front camera when its flip is enabled; video-edit
        // preview inverts the result.
        outFlip = !mUsingFrontCamera || mParams.isFlipFrontCamera();
        if (mParams.getVideoEditPreview()) {
            outFlip = !outFlip;
        }

        ((Buffer) texBuffer).clear();
        texBuffer.put(TextureRotationUtil.getRotation(Rotation.fromInt(rotation), outFlip, false));
        Log.d(TAG, "Orientation: " + mParams.getOrientation());
        Log.d(TAG, "rotation: " + rotation);
        Log.d(TAG, "outFlip: " + outFlip);
    }
}
