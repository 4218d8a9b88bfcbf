package com.belraren.shortvideosdk.egl

import android.graphics.SurfaceTexture
import android.opengl.EGLContext

/** The on-screen EGL surface: draws the render's output texture onto the view's SurfaceTexture. */
class PreviewEglSurface(surface: SurfaceTexture, textureIds: IntArray, sharedContext: EGLContext?) :
    EglSurface(surface, 0, 0, sharedContext) {

    init {
        updateTextureIds(textureIds)
    }

    companion object {
        @JvmStatic
        fun create(surface: SurfaceTexture, textureIds: IntArray, sharedContext: EGLContext?): PreviewEglSurface =
            PreviewEglSurface(surface, textureIds, sharedContext)
    }
}
