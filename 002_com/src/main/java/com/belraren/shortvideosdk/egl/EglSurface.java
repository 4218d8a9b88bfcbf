/*
 * Sets up an EGL 1.4 display, an RGBA 8-bit ES 2.0 config and a context, then a window surface or,
 * with no target, a pbuffer. draw builds a pass-through program on first use and samples
 * textureIds[0], through an OES or 2D sampler chosen by the oes flag, over a triangle-strip quad
 * with a texture transform. makeCurrent has to come before prepare and draw, since GL calls act on
 * the thread's current context. updateSurface swaps the surface and keeps the context, program and
 * textures; release tears all of it down and does nothing a second time.
 */
package com.belraren.shortvideosdk.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.belraren.shortvideosdk.egl.helper.GlProgramHelper;
import com.belraren.shortvideosdk.entity.MediaContext;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * An EGL context with one surface (a window on a Surface/SurfaceTexture, or an off-screen
 * pbuffer) and a small program that draws a texture over the surface (or the quad given). The
 * camera, preview and encoder surfaces of the SDK build on it. The context shares its textures
 * with sharedContext.
 */
public class EglSurface {
    /**
     * Passes the position through and multiplies the texture coordinate by uTexMatrix, so a
     * SurfaceTexture transform can flip or crop the sample; only xy reaches the fragment shader.
     */
    private static final String VERTEX = "attribute vec4 aPosition;\nattribute vec4 aTexCoord;\nuniform mat4 uTexMatrix;\n"
            + "varying vec2 vTex;\nvoid main() { gl_Position = aPosition; vTex = (uTexMatrix * aTexCoord).xy; }\n";

    /**
     * These start at EGL's "no" values so release can tell what was created.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    private android.opengl.EGLSurface surface = EGL14.EGL_NO_SURFACE;
    private EGLConfig config;

    protected int width;
    protected int height;
    protected final boolean oes;
    /** The textures drawn by draw(); the first one is used. */
    protected int[] textureIds = new int[1];
    private int program;
    private int positionHandle;
    private int texCoordHandle;
    private int matrixHandle;
    /**
     * Clip-space corners in strip order: bottom-left, bottom-right, top-left, top-right. texCoords
     * map the same corners to 0..1, so the texture fills the surface.
     */
    private FloatBuffer vertices = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    private FloatBuffer texCoords = floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});
    private final float[] identity = new float[16];

    public EglSurface(Object window, int width, int height, EGLContext sharedContext, boolean oes) {
        this.width = width;
        this.height = height;
        this.oes = oes;
        Matrix.setIdentityM(identity, 0);
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major and minor EGL versions land in version[0] and version[1].
        EGL14.eglInitialize(display, version, 0, version, 1);
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, window == null ? EGL14.EGL_PBUFFER_BIT : EGL14.EGL_WINDOW_BIT,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0);
        config = configs[0];
        // Sharing lets this context sample textures made in sharedContext; client version 2
        // matches the ES2 renderable bit asked for in the config.
        context = EGL14.eglCreateContext(display, config, sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        createSurface(window);
    }

    public EglSurface(Object window, int width, int height, EGLContext sharedContext) {
        this(window, width, height, sharedContext, false);
    }

    public static EglSurface create(Object window, int width, int height, EGLContext sharedContext) {
        return new EglSurface(window, width, height, sharedContext);
    }

    private void createSurface(Object target) {
        if (target == null) {
            // A width or height of 0 becomes 1 for the pbuffer.
            surface = EGL14.eglCreatePbufferSurface(display, config,
                    new int[]{EGL14.EGL_WIDTH, Math.max(width, 1), EGL14.EGL_HEIGHT, Math.max(height, 1), EGL14.EGL_NONE}, 0);
        } else {
            surface = EGL14.eglCreateWindowSurface(display, config, target, new int[]{EGL14.EGL_NONE}, 0);
        }
    }

    public EGLContext getEglContext() {
        return context;
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(display, surface, surface, context);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(display, surface);
    }

    /** Moves the surface onto another window (e.g. a new SurfaceTexture of the view). */
    public void updateSurface(Object target) {
        // The old surface is destroyed before the new one is made; the display, config and context
        // stay, so the built program is kept.
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface);
        createSurface(target);
    }

    /**
     * Only the fields change: a pbuffer keeps the size it was made with, and a window surface
     * takes its size from the window.
     */
    public void updateSize(MediaContext context) {
        width = context.getViewSize().width;
        height = context.getViewSize().height;
    }

    public void updateTextureIds(int[] ids) {
        // The array is kept, not copied, so later writes to ids[0] by its owner change what draw
        // samples.
        textureIds = ids;
    }

    /** New texture coordinates, and vertex coordinates unless null (the quad then stays as it is). */
    public void updateTexCoordinates(float[] texCoordinates, float[] vertexCoordinates) {
        texCoords = floatBuffer(texCoordinates);
        if (vertexCoordinates != null) vertices = floatBuffer(vertexCoordinates);
    }

    /** Builds the draw program in this context; call with the context current. */
    public void prepare() {
        // A non-zero program means this context already has it, so later calls cost nothing.
        if (program != 0) return;
        String target = oes ? "samplerExternalOES" : "sampler2D";
        // External OES textures need this extension line and the samplerExternalOES type; 2D
        // textures use neither.
        String ext = oes ? "#extension GL_OES_EGL_image_external : require\n" : "";
        int vs = GlProgramHelper.INSTANCE.makeGlHandle(VERTEX, GLES20.GL_VERTEX_SHADER);
        int fs = GlProgramHelper.INSTANCE.makeGlHandle(ext + "precision mediump float;\nvarying vec2 vTex;\nuniform " + target
                + " sTexture;\nvoid main() { gl_FragColor = texture2D(sTexture, vTex); }\n", GLES20.GL_FRAGMENT_SHADER);
        program = GlProgramHelper.INSTANCE.makeProgram(vs, fs);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        matrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
    }

    public void setup(MediaContext context) {
        makeCurrent();
        prepare();
    }

    /** Draws the first texture over the quad with the texture transform (identity if null). */
    public void draw(float[] matrix) {
        prepare();
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The bind target has to match the texture's kind, or the sampler reads nothing useful.
        GLES20.glBindTexture(oes ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textureIds[0]);
        // A null matrix falls back to identity, leaving texCoords as given.
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix != null ? matrix : identity, 0);
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two floats per vertex, so the stride is 8 bytes.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        // Four vertices as a strip make two triangles covering the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    public void release() {
        // A released surface has EGL_NO_DISPLAY, so a second release stops here.
        if (display == null || display == EGL14.EGL_NO_DISPLAY) return;
        // The context is unbound first so the surface and context can be destroyed right away.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        if (surface != EGL14.EGL_NO_SURFACE) EGL14.eglDestroySurface(display, surface);
        if (context != EGL14.EGL_NO_CONTEXT) EGL14.eglDestroyContext(display, context);
        surface = EGL14.EGL_NO_SURFACE;
        context = EGL14.EGL_NO_CONTEXT;
        display = EGL14.EGL_NO_DISPLAY;
    }

    static FloatBuffer floatBuffer(float[] data) {
        // GL reads client arrays from direct buffers in native byte order, at 4 bytes per float;
        // position goes back to 0 so reading starts at the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(data);
        b.position(0);
        return b;
    }
}
