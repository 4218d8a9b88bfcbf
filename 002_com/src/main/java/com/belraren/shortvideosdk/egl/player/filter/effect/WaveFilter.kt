/*
 * Shader pass that advances a motion uniform by the speed from setSpeed on each draw; a speed of 0
 * turns it off.
 */
package com.belraren.shortvideosdk.egl.player.filter.effect

import android.opengl.GLES20
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.entity.EglContextHolder

class WaveFilter : RenderFilter(vertexShader, fragmentShader) {

    companion object {
        private val vertexShader = EglContextHolder.get().loadAsset("shader/vertex_normal.glsl")
        private val fragmentShader = EglContextHolder.get().loadAsset("shader/fragment_wave.glsl")
    }

    private var enable: Boolean = false
    private var motion: Float = 0f
    private var speed: Float = 0f

    fun setSpeed(speed: Float) {
        this.speed = speed
        this.enable = speed != 0f
    }

    /**
     * The uniform is sent before the wrap, so the shader can see a value up to the limit plus one
     * speed step. With speed 0.1 the value climbs by 0.1 per frame. Turning the effect off leaves
     * motion where it stopped.
     */
    override fun onPreDraw() {
        if (enable) {
            motion += speed
            GLES20.glUniform1f(getLocation("motion"), motion)

            // Wrap the motion after 20 * PI
            if (motion > 62.83185307179586) {
                motion -= 62.83185307179586f
            }
        }
    }

}
