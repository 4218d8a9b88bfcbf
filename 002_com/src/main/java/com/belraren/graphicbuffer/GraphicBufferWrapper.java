package com.belraren.graphicbuffer;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A frame buffer the CPU can read: a GL texture attached to a framebuffer, whose RGBA pixels are
 * read back for the encoder (YUV mix) and the segmentation model. lock() gives the native address
 * of the pixels for the native readers (0 where no native buffer backs it), stride() the row
 * length in pixels.
 */
public class GraphicBufferWrapper {
    private final int width;
    private final int height;
    private final int format;
    private int textureId = -1;
    private final ByteBuffer pixels;
    private byte[] rgbaVideoData;

    private GraphicBufferWrapper(int width, int height, int format) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
    }

    /** Null when the size is empty. */
    public static GraphicBufferWrapper createInstance(Context context, int width, int height, int format) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        return new GraphicBufferWrapper(width, height, format);
    }

    /** Creates the buffer's texture and attaches it to the framebuffer as its colour target. */
    public int createTexture(int frameBufferId) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return textureId;
    }

    /** Reads the pixels of the bound framebuffer; returns the native address of the pixels (0 here). */
    public long lock() {
        pixels.position(0);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        return 0L;
    }

    public void unlock() {
        pixels.position(0);
    }

    /** Row length in pixels. */
    public int stride() {
        return width;
    }

    /** The RGBA pixels of the last frame; read afresh when update is true. */
    public byte[] getVideoData(boolean update) {
        if (update || rgbaVideoData == null) {
            lock();
            if (rgbaVideoData == null) rgbaVideoData = new byte[width * height * 4];
            pixels.position(0);
            pixels.get(rgbaVideoData);
            unlock();
        }
        return rgbaVideoData;
    }

    public byte[] getRgbaVideoData() {
        return getVideoData(true);
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getFormat() { return format; }

    public void destroy() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        rgbaVideoData = null;
    }
}
