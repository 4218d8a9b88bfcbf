/*
 * Draws a texture through a pass-through shader pair. getFragment() reads useOes, so the flag
 * decides which fragment shader is used whenever the program is built. init() looks up the
 * attribute and uniform locations once. Each draw(transformMatrix) then activates the texture,
 * uploads the matrix and draws the quad with the vertex arrays enabled only around the draw call.
 */
package com.belraren.shortvideosdk.texture.impl.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * Draws its input texture unchanged: the first stage of a filter chain (from the camera's
 * external OES texture when useOes) or a plain copy between frame buffers.
 */
public class NormalFilter extends BaseFilter {
    private boolean useOes;
    private int positionLocation;
    private int textureCoordinateLocation;
    private int textureLocation;
    private int matrixLocation;

    /**
     * Zero size and a one-element id array; a caller such as BeautyHairFilter sets the size before
     * init().
     */
    public NormalFilter() {
        this(0, 0, new int[1]);
    }

    public NormalFilter(int width, int height, int[] textureId) {
        super(width, height, textureId);
    }

    public boolean isUseOes() { return useOes; }
    public void setUseOes(boolean useOes) { this.useOes = useOes; }

    @Override
    protected String getVertex() {
        return "shader/vertex_normal.glsl";
    }

    @Override
    protected String getFragment() {
        return useOes ? "shader/fragment_camera.glsl" : "shader/fragment_normal.glsl";
    }

    @Override
    public void init() {
        // Called first, so the lookups below run against the program it sets up.
        super.init();
        positionLocation = getAttribLocation("aPosition");
        textureCoordinateLocation = getAttribLocation("aTextureCoord");
        textureLocation = getUniformLocation("uTexture");
        matrixLocation = getUniformLocation("uTexMatrix");
    }

    @Override
    public void draw(float[] transformMatrix) {
        active(textureLocation);
        if (useOes) {
            // A camera texture must be bound to the external OES target, so getTextureId()[0] is
            // bound there as well.
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, getTextureId()[0]);
        }
        // This is skipped when the shader has no uTexMatrix (location -1) or no matrix is passed,
        // and the previous uniform value stays.
        if (matrixLocation >= 0 && transformMatrix != null) {
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, transformMatrix, 0);
        }
        enableVertex(positionLocation, textureCoordinateLocation);
        draw();
        disableVertex(positionLocation, textureCoordinateLocation);
        inactive();
    }
}
