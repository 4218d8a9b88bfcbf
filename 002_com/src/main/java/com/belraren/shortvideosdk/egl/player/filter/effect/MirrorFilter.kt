/*
 * Shader pass that sends the orientation value chosen by setMirror as the orientation uniform on
 * every draw.
 */
package com.belraren.shortvideosdk.egl.player.filter.effect

import android.opengl.GLES20
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.entity.EglContextHolder

class MirrorFilter : RenderFilter(vertexShader, fragmentShader) {

    companion object {
        private val vertexShader = EglContextHolder.get().loadAsset("shader/vertex_normal.glsl")
        private val fragmentShader = EglContextHolder.get().loadAsset("shader/fragment_mirror.glsl")
    }

    private var orientation = 0f

    /**
     * Reads width and height at call time, so call it after setSize. Enabled gives 0, which flips
     * to 1 when the output is taller than wide, as with 720x1280.
     */
    fun setMirror(enable: Boolean) {
        orientation = if (enable) 0f else 1f
        if (height > width) {
            orientation = 1.0f - orientation
        }
    }

    override fun onPreDraw() {
        GLES20.glUniform1f(getLocation("orientation"), orientation)
    }

}
