/*
 * Gives each filter a shader program, a full-screen quad, a frame buffer made on first use, and
 * the time sections in which the effect shows. init() must run with a GL context current before
 * any draw. A subclass's draw(matrix) calls active(), enableVertex(), draw(), disableVertex() and
 * inactive() to render the texture held in textureId. drawFrom() swaps a given texture into
 * textureId for one draw and binds this filter's frame buffer, which bindFrameBuffer() creates at
 * the filter's width x height. setEffectStartTimestamp() and addRenderSectionPts() turn a recorded
 * stretch into a TimeSection that isEffectActive() checks.
 */
package com.belraren.shortvideosdk.texture.impl.filter;

import android.opengl.GLES20;

import com.belraren.shortvideosdk.entity.EglContextHolder;
import com.belraren.shortvideosdk.egl.helper.GlProgramHelper;

import com.belraren.shortvideosdk.utils.FilterIndex;
import com.belraren.shortvideosdk.utils.TimeSection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Base of the GL filters: one program built from the vertex and fragment shader assets that
 * getVertex()/getFragment() name, a full-screen quad, and an optional frame buffer that
 * drawFrom() renders into. Subclasses look up their locations in init() and draw in draw(matrix).
 */
public abstract class BaseFilter {

    /**
     * Quad corners in clip space, in triangle-strip order: bottom-left, bottom-right, top-left,
     * top-right.
     */
    private static final float[] VERTEX = {
            -1f, -1f, 1f, -1f,
            -1f, 1f, 1f, 1f
    };
    /**
     * Texture coordinates for each VERTEX corner, so the whole texture fills the quad.
     */
    private static final float[] TEXTURE = {
            0f, 0f, 1f, 0f,
            0f, 1f, 1f, 1f
    };

    /** Sections shorter than this (ms) are not kept, as in RenderFilter. */
    private static final long MIN_SECTION_MS = 500;

    private String name = getClass().getSimpleName();
    private int width;
    private int height;
    /**
     * An array, so one id can be shared and updated; drawFrom replaces it for the length of one
     * draw.
     */
    private int[] textureId;
    /**
     * An id of 0 means not made yet; bindFrameBuffer creates it and release sets it back to 0.
     */
    private int[] frameBuffer = new int[1];
    private int[] frameBufferTexture = new int[1];
    private int program;
    /**
     * Direct buffers in native byte order, because glVertexAttribPointer reads them outside the
     * Java heap.
     */
    private FloatBuffer vertexBuffer = floatBuffer(VERTEX);
    private FloatBuffer textureBuffer = floatBuffer(TEXTURE);
    private boolean frontCamera;
    private int currentOrientation;
    private FilterIndex index = FilterIndex.NONE;
    private ArrayList<TimeSection> renderSections = new ArrayList<>();
    /**
     * -1 means no stretch is being recorded.
     */
    private long effectStartTimestamp = -1;
    private boolean alwaysKeepEffect;

    public BaseFilter(int width, int height, int[] textureId) {
        this.width = width;
        this.height = height;
        this.textureId = textureId;
    }

    protected abstract String getVertex();

    protected abstract String getFragment();

    /** Builds the program from the shader assets; subclasses then look up their locations. */
    public void init() {
        // Both shaders are read as assets through EglContextHolder, which must be set up first.
        String vertex = EglContextHolder.get().loadAsset(getVertex());
        String fragment = EglContextHolder.get().loadAsset(getFragment());
        program = GlProgramHelper.makeProgram(
                GlProgramHelper.makeGlHandle(vertex, GLES20.GL_VERTEX_SHADER),
                GlProgramHelper.makeGlHandle(fragment, GLES20.GL_FRAGMENT_SHADER));
    }

    /** Called before each draw, with the program in use; animated filters update uniforms here. */
    public void onDrawPre() {
    }

    public void draw(float[] transformMatrix) {
    }

    /** Renders textureId into this filter's frame buffer (or the bound one) and returns. */
    public void drawFrom(int texture) {
        drawFrom(texture, true);
    }

    public void drawFrom(int texture, boolean useSelfFrameBuffer) {
        // The filter's own textureId is restored afterwards, so drawFrom leaves the texture given
        // by setTextureId in place.
        int[] saved = textureId;
        textureId = new int[]{texture};
        // With false, drawing goes to whatever frame buffer the caller bound, as in
        // FilterManager's output pass.
        if (useSelfFrameBuffer) {
            bindFrameBuffer();
        }
        // No transform matrix is passed on this path.
        draw(null);
        if (useSelfFrameBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        textureId = saved;
    }

    protected void active(int textureLocation) {
        // Uses the texture held in textureId, which drawFrom has set for this draw.
        active(textureLocation, textureId[0], false);
    }

    protected void active(int textureLocation, int texture, boolean useSelfFrameBuffer) {
        if (useSelfFrameBuffer) {
            bindFrameBuffer();
        }
        GLES20.glUseProgram(program);
        // onDrawPre runs after glUseProgram, so uniforms set there reach this program.
        onDrawPre();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The sampler reads texture unit 0, where the texture was just bound.
        GLES20.glUniform1i(textureLocation, 0);
    }

    protected void inactive() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }

    protected void enableVertex(int positionLocation, int textureCoordinateLocation) {
        // glVertexAttribPointer reads from the buffer's current position, so it is reset to the
        // start.
        vertexBuffer.position(0);
        GLES20.glEnableVertexAttribArray(positionLocation);
        // Two floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        textureBuffer.position(0);
        GLES20.glEnableVertexAttribArray(textureCoordinateLocation);
        GLES20.glVertexAttribPointer(textureCoordinateLocation, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
    }

    protected void disableVertex(int positionLocation, int textureCoordinateLocation) {
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordinateLocation);
    }

    protected void draw() {
        // Four vertices as a triangle strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** Replaces the texture coordinates and, when given, the vertex positions. */
    public void updateLocation(float[] textureArray, float[] vertexArray) {
        if (textureArray != null) {
            // New buffers take effect at the next enableVertex; each array needs two floats per
            // corner.
            textureBuffer = floatBuffer(textureArray);
        }
        if (vertexArray != null) {
            vertexBuffer = floatBuffer(vertexArray);
        }
    }

    protected int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    protected int getAttribLocation(String name) {
        return GLES20.glGetAttribLocation(program, name);
    }

    protected void setUniform1f(int location, float value) {
        // glUseProgram comes first because glUniform sets values on the program in use.
        GLES20.glUseProgram(program);
        GLES20.glUniform1f(location, value);
    }

    protected void setUniform2fv(int location, float[] value) {
        GLES20.glUseProgram(program);
        GLES20.glUniform2fv(location, 1, value, 0);
    }

    /** A texture of this filter's size attached to the given frame buffer. */
    protected int createTexture(int frameBufferId) {
        int[] texture = new int[1];
        // The frame buffer is left bound, and the caller attaches the texture to it.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Null data allocates an empty texture of the filter's width x height, so the size must be
        // set before the first frame buffer is made.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GlProgramHelper.setTextureParameters(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR);
        return texture[0];
    }

    private void bindFrameBuffer() {
        // Made on first use; the size is fixed at that point, so a size change needs release()
        // first.
        if (frameBuffer[0] == 0) {
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            frameBufferTexture[0] = createTexture(frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTexture[0], 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
    }

    public void release() {
        // Ids go back to 0, so a second release does nothing and the next bind makes new ones.
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            GLES20.glDeleteTextures(1, frameBufferTexture, 0);
            frameBuffer[0] = 0;
            frameBufferTexture[0] = 0;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static FloatBuffer floatBuffer(float[] data) {
        // Four bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    /** Starts a stretch of the video (ms) where this effect shows. */
    public void setEffectStartTimestamp(long timestamp) {
        effectStartTimestamp = timestamp;
    }

    /**
     * Ends the stretch started by setEffectStartTimestamp at pts; it is kept when it is at least
     * MIN_SECTION_MS long. Returns whether a section was added.
     */
    public boolean addRenderSectionPts(long pts) {
        // The start is cleared in every case, so each start yields at most one section.
        long start = effectStartTimestamp;
        effectStartTimestamp = -1;
        // Example: start 1000 and pts 1300 give 300 < 500, so nothing is kept, while pts 1600
        // keeps 1000..1600. A pts before the start also counts with its ends swapped, e.g. start
        // 2000 and pts 1200 keep 1200..2000.
        if (start < 0 || Math.abs(pts - start) < MIN_SECTION_MS) {
            return false;
        }
        // The section also records this filter's index value and the wall-clock time when it was
        // added.
        renderSections.add(new TimeSection(Math.min(start, pts), Math.max(start, pts),
                index.getValue(), System.currentTimeMillis()));
        return true;
    }

    /** Whether the effect shows at pts (ms): inside a section, or while one is being recorded. */
    public boolean isEffectActive(long pts) {
        // While a stretch is open, or when alwaysKeepEffect is set, the effect shows at every pts.
        if (alwaysKeepEffect || effectStartTimestamp >= 0) {
            return true;
        }
        for (TimeSection section : renderSections) {
            // Both ends are inclusive: a section 1000..1600 covers pts 1000 and 1600.
            if (pts >= section.getStart() && pts <= section.getEnd()) {
                return true;
            }
        }
        return false;
    }

    public ArrayList<TimeSection> getRenderSections() {
        // Returns the list itself, not a copy, so changes to it change what isEffectActive sees.
        return renderSections;
    }

    public void setRenderSections(ArrayList<TimeSection> renderSections) {
        // Copied, so later changes to the caller's list do not reach this filter.
        this.renderSections = new ArrayList<>(renderSections);
    }

    public boolean isAlwaysKeepEffect() {
        return alwaysKeepEffect;
    }

    public void setAlwaysKeepEffect(boolean alwaysKeepEffect) {
        this.alwaysKeepEffect = alwaysKeepEffect;
    }

    public FilterIndex getIndex() {
        return index;
    }

    public void setIndex(FilterIndex index) {
        // FilterManager.addFilter sets this to the map key, and each new section takes its index
        // value from here.
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int[] getTextureId() {
        return textureId;
    }

    public void setTextureId(int[] textureId) {
        this.textureId = textureId;
    }

    public int[] getFrameBuffer() {
        return frameBuffer;
    }

    public int[] getFrameBufferTexture() {
        return frameBufferTexture;
    }

    public int getProgram() {
        return program;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    public void setCurrentOrientation(int currentOrientation) {
        this.currentOrientation = currentOrientation;
    }
}
