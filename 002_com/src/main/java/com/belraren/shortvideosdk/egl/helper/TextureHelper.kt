package com.belraren.shortvideosdk.egl.helper

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * Texture ids for bitmaps: -1 stands for "no texture"; loading into it creates one, loading into
 * an existing id replaces its pixels.
 */
object TextureHelper {

    private const val NO_TEXTURE = -1

    @JvmStatic
    fun noTexture() = NO_TEXTURE

    @JvmStatic
    fun emptyTextureId() = NO_TEXTURE

    @JvmStatic
    fun textureTarget() = GLES20.GL_TEXTURE_2D

    /** A new texture id with linear sampling and edge clamping. */
    @JvmStatic
    fun createTexture(): Int {
        val texture = com.belraren.shortvideosdk.egl.helper.GlProgramHelper.createTextureId()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        com.belraren.shortvideosdk.egl.helper.GlProgramHelper.setTextureParameters(GLES20.GL_TEXTURE_2D, GLES20.GL_LINEAR, GLES20.GL_LINEAR)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return texture
    }

    /** Uploads the bitmap into textureId (a new texture when it is noTexture()) and returns the id. */
    @JvmStatic
    fun createTexture(bitmap: Bitmap, textureId: Int): Int = loadTexture(bitmap, textureId, false)

    @JvmStatic
    @JvmOverloads
    fun loadTexture(bitmap: Bitmap, textureId: Int, recycle: Boolean = true): Int {
        val texture = if (textureId == NO_TEXTURE) createTexture() else textureId
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        if (textureId == NO_TEXTURE) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        } else {
            GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap)
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        if (recycle) bitmap.recycle()
        return texture
    }

    /** The bitmap scaled by scale; the same bitmap when scale is 1. */
    @JvmStatic
    fun scaleBitmap(origin: Bitmap, scale: Float): Bitmap {
        if (scale == 1f) return origin
        val scaled = Bitmap.createScaledBitmap(origin, (origin.width * scale).toInt(), (origin.height * scale).toInt(), true)
        if (scaled != origin) origin.recycle()
        return scaled
    }

    /** The same texture calls under the names the players use. */
    object GlProgramHelper {
        @JvmStatic
        fun getNoTexture() = NO_TEXTURE

        @JvmStatic
        fun createTexture() = TextureHelper.createTexture()

        @JvmStatic
        fun updateTexture(bitmap: Bitmap?, textureId: Int, recycle: Boolean): Int =
            if (bitmap == null) textureId else loadTexture(bitmap, textureId, recycle)
    }
}
