package com.belraren.shortvideosdk.texture.impl.sticker;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter;

/**
 * A sticker drawn over the video by the filter chain: a textured quad centred at (stickerX,
 * stickerY) (fractions of the frame), turned by degree and scaled by stickerScale. The view and
 * video sizes differ, so the player gives the view-to-video ratio (setRatio) and the offset of the
 * video inside the view (calculateDelta) before the sticker is added.
 */
public abstract class BaseSticker extends BaseFilter {

    protected float stickerX = 0.5f;
    protected float stickerY = 0.5f;
    protected float stickerScale = 1f;
    protected float degree = 0f;
    protected float ratio = 1f;
    protected float deltaX = 0f;
    protected float deltaY = 0f;
    /** The texture drawn now (a bitmap or the current animation frame). */
    protected int currentBmpTextureId = -1;
    /** The uploaded frame textures of an animated sticker. */
    protected int[] texture;

    private int positionLocation;
    private int textureCoordinateLocation;
    private int textureLocation;
    private int matrixLocation;
    private final float[] modelMatrix = new float[16];

    public BaseSticker(int width, int height, int[] textureId) {
        super(width, height, textureId);
    }

    @Override
    protected String getVertex() {
        return "shader/vertex_normal.glsl";
    }

    @Override
    protected String getFragment() {
        return "shader/fragment_normal.glsl";
    }

    @Override
    public void init() {
        super.init();
        positionLocation = getAttribLocation("aPosition");
        textureCoordinateLocation = getAttribLocation("aTextureCoord");
        textureLocation = getUniformLocation("uTexture");
        matrixLocation = getUniformLocation("uTexMatrix");
    }

    public float getStickerX() { return stickerX; }
    public void setStickerX(float stickerX) { this.stickerX = stickerX; }
    public float getStickerY() { return stickerY; }
    public void setStickerY(float stickerY) { this.stickerY = stickerY; }
    public float getStickerScale() { return stickerScale; }
    public void setStickerScale(float stickerScale) { this.stickerScale = stickerScale; }
    public float getDegree() { return degree; }
    public void setDegree(float degree) { this.degree = degree; }

    /** The video pixels per view pixel; the sticker's on-screen scale is multiplied by it. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    /**
     * The video fills the view along one side; along the other (horizontal when horizontal is
     * true) it is cut, and this is the share of the sticker's position to move by.
     */
    public void calculateDelta(int viewSize, int videoSize, boolean horizontal) {
        if (videoSize <= 0 || viewSize <= 0) return;
        float shown = viewSize * ratio;
        float delta = (videoSize - shown) / 2f / videoSize;
        if (horizontal) {
            deltaX = delta;
        } else {
            deltaY = delta;
        }
    }

    /** Draws the current texture into the bound frame buffer. */
    @Override
    public void draw(float[] transformMatrix) {
        onDrawPre();
        if (currentBmpTextureId > 0) {
            drawFrom(currentBmpTextureId);
        }
    }

    @Override
    public void drawFrom(int srcTextureId) {
        active(textureLocation, srcTextureId, false);
        draw();
        inactive();
    }

    /** The quad: sticker size (the bitmap's, scaled) at its position, in normalised coordinates. */
    protected float[] stickerSize() {
        return new float[]{0.3f, 0.3f};
    }

    @Override
    protected void draw() {
        float[] size = stickerSize();
        float x = (stickerX + deltaX) * 2f - 1f;
        float y = 1f - (stickerY + deltaY) * 2f;
        float sx = size[0] * stickerScale * ratio;
        float sy = size[1] * stickerScale * ratio;
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, x, y, 0f);
        Matrix.rotateM(modelMatrix, 0, -degree, 0f, 0f, 1f);
        Matrix.scaleM(modelMatrix, 0, sx, sy, 1f);
        if (matrixLocation >= 0) {
            GLES20.glUniformMatrix4fv(matrixLocation, 1, false, modelMatrix, 0);
        }
        enableVertex(positionLocation, textureCoordinateLocation);
        super.draw();
        disableVertex(positionLocation, textureCoordinateLocation);
    }

    @Override
    public void release() {
        super.release();
        deleteTextures();
        currentBmpTextureId = -1;
    }

    /** Deletes the frame textures if there are any, otherwise the bitmap texture if one exists. */
    protected void deleteTextures() {
        if (texture != null) {
            GLES20.glDeleteTextures(texture.length, texture, 0);
            texture = null;
        } else if (currentBmpTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{currentBmpTextureId}, 0);
        }
    }
}
