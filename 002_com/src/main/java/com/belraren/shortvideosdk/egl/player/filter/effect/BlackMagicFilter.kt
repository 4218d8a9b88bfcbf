/*
 * Shader pass that sends the size of one texel (1/width and 1/height) to the black-magic shaders
 * before each draw.
 */
package com.belraren.shortvideosdk.egl.player.filter.effect

import android.opengl.GLES20
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.entity.EglContextHolder

class BlackMagicFilter : RenderFilter(vertexShader, fragmentShader) {

    companion object {
        private val vertexShader = EglContextHolder.get().loadAsset("shader/vertex_black_magic.glsl")
        private val fragmentShader = EglContextHolder.get().loadAsset("shader/fragment_black_magic.glsl")
    }

    private var texelWidth = 0f
    private var texelHeight = 0f

    private fun updateTexelSize() {
        GLES20.glUniform1f(getLocation("texelWidth"), texelWidth)
        GLES20.glUniform1f(getLocation("texelHeight"), texelHeight)
    }

    /**
     * Recomputed every frame from the size given to setSize. A width of 720 gives a texelWidth of
     * about 0.00139; a width of 0 gives Infinity.
     */
    override fun onPreDraw() {
        texelWidth = 1f / width
        texelHeight = 1f / height
        updateTexelSize()
    }

}
