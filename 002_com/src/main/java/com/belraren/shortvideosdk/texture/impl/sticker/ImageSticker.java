package com.belraren.shortvideosdk.texture.impl.sticker;

import android.graphics.Bitmap;

import com.belraren.shortvideosdk.egl.helper.TextureHelper;

/** A sticker showing one bitmap. */
public class ImageSticker extends BaseSticker {

    /** The bitmap and where it sits: centre (x, y) as fractions of the frame, and its scale. */
    public static class Image {
        private float x = 0.5f;
        private float y = 0.5f;
        private float scale = 1f;
        private Bitmap bitmap;

        public float getX() { return x; }
        public void setX(float x) { this.x = x; }
        public float getY() { return y; }
        public void setY(float y) { this.y = y; }
        public float getScale() { return scale; }
        public void setScale(float scale) { this.scale = scale; }
        public Bitmap getBitmap() { return bitmap; }
        public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    }

    protected Image image = new Image();
    /** Guards image.bitmap while a decoder thread swaps it. */
    protected final Object bitmapLock = new Object();
    private boolean uploaded;

    public ImageSticker() {
        this(0, 0, new int[1]);
    }

    public ImageSticker(int width, int height, int[] textureId) {
        super(width, height, textureId);
    }

    public Image getImage() { return image; }

    public void setImage(Image image, float degree) {
        this.image = image;
        this.degree = degree;
        uploaded = false;
    }

    /** Takes the position from the image and uploads its bitmap once. */
    @Override
    public void onDrawPre() {
        stickerX = image.getX();
        stickerY = image.getY();
        stickerScale = image.getScale();
        Bitmap bitmap;
        synchronized (bitmapLock) {
            bitmap = image.getBitmap();
        }
        if (!uploaded && bitmap != null) {
            deleteTextures();
            currentBmpTextureId = TextureHelper.INSTANCE.createTexture(bitmap, TextureHelper.INSTANCE.emptyTextureId());
            uploaded = true;
        }
    }

    /** The frame size changed (a new bitmap): the texture is uploaded again. */
    public void updateSize(int width, int height) {
        setWidth(width);
        setHeight(height);
        uploaded = false;
    }

    @Override
    protected float[] stickerSize() {
        Bitmap bitmap = image.getBitmap();
        if (bitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return super.stickerSize();
        }
        return new float[]{bitmap.getWidth() / (float) getWidth(), bitmap.getHeight() / (float) getHeight()};
    }

    @Override
    public void release() {
        super.release();
        uploaded = false;
    }
}
