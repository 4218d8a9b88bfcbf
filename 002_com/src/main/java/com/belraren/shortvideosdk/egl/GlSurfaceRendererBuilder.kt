package com.belraren.shortvideosdk.egl

import android.opengl.EGLContext

/** An EGL surface on an output Surface (an encoder input or an ImageReader) drawing the given textures. */
typealias GlRenderer = EglSurface

object GlSurfaceRendererBuilder {
    @JvmStatic
    fun create(surface: Any, textureIds: IntArray, sharedContext: EGLContext?): GlRenderer =
        EglSurface(surface, 0, 0, sharedContext, false).apply { updateTextureIds(textureIds) }
}
