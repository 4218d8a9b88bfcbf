package com.belraren.shortvideosdk.egl.player

import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext

/** An external (OES) texture with the SurfaceTexture a producer (the player) writes into. */
class TextureHolder(textureId: Int) {
    val textureTarget: Int = GLES11Ext.GL_TEXTURE_EXTERNAL_OES
    val surfaceTexture: SurfaceTexture = SurfaceTexture(textureId)

    fun setFrameAvailableListener(listener: SurfaceTexture.OnFrameAvailableListener) {
        surfaceTexture.setOnFrameAvailableListener(listener)
    }

    fun updateTexImage() {
        surfaceTexture.updateTexImage()
    }

    fun getTransformMatrix(matrix: FloatArray) {
        surfaceTexture.getTransformMatrix(matrix)
    }

    fun release() {
        surfaceTexture.release()
    }
}
