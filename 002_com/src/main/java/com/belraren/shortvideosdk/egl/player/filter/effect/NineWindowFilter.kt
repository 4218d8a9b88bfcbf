/*
 * Shader pass that sends a window-type number, 4 unless setWindowType changes it, to the
 * nine-window shader as the float uniform type on every draw.
 */
package com.belraren.shortvideosdk.egl.player.filter.effect

import android.opengl.GLES20
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.entity.EglContextHolder

class NineWindowFilter : RenderFilter(vertexShader, fragmentShader) {

    companion object {
        private val vertexShader = EglContextHolder.get().loadAsset("shader/vertex_normal.glsl")
        private val fragmentShader = EglContextHolder.get().loadAsset("shader/fragment_nine_window.glsl")
    }

    private var windowType = 4f

    /**
     * The value is only stored; it reaches the shader on the next draw.
     */
    fun setWindowType(type: Float) {
        windowType = type
    }

    override fun onPreDraw() {
        GLES20.glUniform1f(getLocation("type"), windowType)
    }

}
