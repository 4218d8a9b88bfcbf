/*
 * Turns a GLSurfaceView into an OpenGL ES 2.0 preview driven by one PlayerRenderer. init() creates
 * that renderer, and every other public method passes output size, output format, frame callback,
 * recording state and filters to it. getSurface() exposes the renderer's Surface to producers
 * outside the view. When the view leaves its window, the renderer is released before the base
 * class tears down the GL thread.
 */
package com.dravilix.encoder.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;

import com.dravilix.encoder.effect.renderer.PlayerRenderer;
import com.dravilix.encoder.effect.renderer.YfBaseRenderer;
import com.dravilix.encoder.filter.BaseFilter;
import com.dravilix.encoder.utils.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView
 * <p>
 * 内部实现外部美颜预览画面等
 */

public class YfGlSurfaceView extends GLSurfaceView {
    private static final String TAG = "YfGlSurfaceView";
    /**
     * Stays null until init() runs, so init() must be called before any setter, getSurface() or
     * filter call.
     */
    private PlayerRenderer mPlayerRenderer;

    public YfGlSurfaceView(Context context) {
        super(context);
    }

    public YfGlSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        // GLSurfaceView only honours the client version if it is set before setRenderer, so this
        // line has to come first.
        setEGLContextClientVersion(2);
        mPlayerRenderer = new PlayerRenderer();
        setRenderer(mPlayerRenderer);
        // The render mode can only be set after setRenderer. With RENDERMODE_WHEN_DIRTY, a frame
        // is drawn only when requestRender() is called, as on the next line.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        requestRender();
        mPlayerRenderer.bindGlSurfaceView(this);
    }

    public void setOutputSize(int width, int height) {
        mPlayerRenderer.setOutputWidth(width);
        mPlayerRenderer.setOutputHeight(height);
    }

    public void setOutputFormat(int outputFormat) {
        mPlayerRenderer.setOutputFormat(outputFormat);
    }

    public void setFrameCallback(YfBaseRenderer.FrameCallBack callback) {
        mPlayerRenderer.setFrameCallBack(callback);
    }

    public void enableRecording(boolean enable) {
        mPlayerRenderer.notifyRecorderState(enable);
    }

    public void addFilter(BaseFilter filter) {
        mPlayerRenderer.addFilter(filter);
    }

    public void removeFilter(int filterType) {
        mPlayerRenderer.removeFilter(filterType);
    }

    public void setYfRenderCallback(YfRenderCallback callback) {
        mPlayerRenderer.setYfRenderCallback(callback);
    }

    public Surface getSurface() {
        return mPlayerRenderer.getSurface();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(TAG, "YfGlSurface detached from window");
        // The renderer is released first, while the base class has not yet torn down the view.
        mPlayerRenderer.release();
        super.onDetachedFromWindow();
    }


    /**
     * Mirrors the three GLSurfaceView.Renderer callbacks, so a client can run its own GL work in
     * the renderer's draw cycle.
     */
    public interface YfRenderCallback {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }
}
