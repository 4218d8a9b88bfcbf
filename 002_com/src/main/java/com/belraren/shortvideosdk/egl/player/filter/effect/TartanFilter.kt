/*
 * Shader pass that sends half the output size as iResolution and a radius that ramps from 0 toward
 * 1 on each draw.
 */
package com.belraren.shortvideosdk.egl.player.filter.effect

import android.opengl.GLES20
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.entity.EglContextHolder
import java.nio.FloatBuffer

class TartanFilter : RenderFilter(vertexShader,fragmentShader) {

    companion object {
        private val vertexShader = EglContextHolder.get().loadAsset("shader/vertex_normal.glsl")
        private val fragmentShader = EglContextHolder.get().loadAsset("shader/fragment_tartan.glsl")
    }

    private var radius = 0f

    private val step = 0.05f

    /**
     * The radius is sent before it grows by 0.05, so the shader sees 0, 0.05, 0.1 and so on, and 0
     * again after about twenty frames. A width of 1080 sends 540.
     */
    override fun onPreDraw() {
        GLES20.glUniform2fv(getLocation("iResolution"), 1, FloatBuffer.wrap(floatArrayOf(width / 2f, height / 2f)))
        GLES20.glUniform1f(getLocation("radius"), radius)

        radius += step
        if (radius >= 1) {
            radius = 0f
        }
    }

}
