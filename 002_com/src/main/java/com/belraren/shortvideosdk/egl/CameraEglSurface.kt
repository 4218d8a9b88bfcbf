package com.belraren.shortvideosdk.egl

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.belraren.shortvideosdk.entity.MediaContext

/**
 * The off-screen EGL surface the camera (or a decoder or player) writes into: an external (OES)
 * texture behind a SurfaceTexture. Each new frame is taken with updateTexImage() and drawn into
 * the current framebuffer with draw(); its context is shared with the render's filters.
 */
class CameraEglSurface(width: Int, height: Int) : EglSurface(null, width, height, null, true) {

    private var surfaceTexture: SurfaceTexture? = null

    val textureId: Int
        get() = textureIds[0]

    /** The SurfaceTexture producers write into (null before bindTexture). */
    val surface: SurfaceTexture?
        get() = surfaceTexture

    fun getSurfaceTexture(): SurfaceTexture? = surfaceTexture

    fun getTexture(): Int = textureIds[0]

    /** Creates the OES texture and the SurfaceTexture on it, in this surface's context. */
    fun bindTexture() {
        makeCurrent()
        releaseTexture()
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0])
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        textureIds[0] = ids[0]
        surfaceTexture = SurfaceTexture(ids[0])
        surfaceTexture?.setDefaultBufferSize(width, height)
    }

    fun updateTexture() = bindTexture()

    fun updateTexture(context: MediaContext) {
        width = context.video.width
        height = context.video.height
        if (surfaceTexture == null) bindTexture() else surfaceTexture?.setDefaultBufferSize(width, height)
    }

    /** Takes the producer's sizes from the context (the camera preview or video size). */
    fun bindContext(context: MediaContext) {
        val w = if (context.previewSize.width > 0) context.previewSize.width else context.video.width
        val h = if (context.previewSize.height > 0) context.previewSize.height else context.video.height
        width = w
        height = h
        surfaceTexture?.setDefaultBufferSize(w, h)
    }

    fun attach(context: MediaContext) = bindContext(context)

    fun updateTexImage() {
        surfaceTexture?.updateTexImage()
    }

    fun getTransformMatrix(matrix: FloatArray) {
        surfaceTexture?.getTransformMatrix(matrix)
    }

    fun releaseTexture() {
        surfaceTexture?.release()
        surfaceTexture = null
        if (textureIds[0] != 0) {
            GLES20.glDeleteTextures(1, textureIds, 0)
            textureIds[0] = 0
        }
    }

    override fun release() {
        releaseTexture()
        super.release()
    }

    object EglSurfaceFactory {
        @JvmStatic
        fun create(width: Int, height: Int): EglSurface = CameraEglSurface(width, height)
    }

    companion object {
        @JvmStatic
        fun create(width: Int, height: Int): EglSurface = CameraEglSurface(width, height)
    }
}
