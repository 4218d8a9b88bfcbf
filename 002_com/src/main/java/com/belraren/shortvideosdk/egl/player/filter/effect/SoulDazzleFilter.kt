/*
 * Shader pass that drives the motion and alpha uniforms each frame while setSpeed holds a non-zero
 * speed.
 */
package com.belraren.shortvideosdk.egl.player.filter.effect

import android.opengl.GLES20
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.entity.EglContextHolder

class SoulDazzleFilter : RenderFilter(vertexShader, fragmentShader) {

    companion object {
        private val vertexShader = EglContextHolder.get().loadAsset("shader/vertex_normal.glsl")
        private val fragmentShader = EglContextHolder.get().loadAsset("shader/fragment_soul_dazzle.glsl")
    }

    private var enable: Boolean = false
    private var motion: Float = 1f
    private var alpha: Float = 1f
    private var initSpeed: Float = 0f
    private var speed: Float = 0f

    fun setSpeed(speed: Float) {
        this.speed = speed
        this.initSpeed = speed
        this.enable = speed != 0f
    }

    /**
     * motion falls by speed each frame and is sent before the reset check, so the shader sees a
     * value at or under 0.5 once before motion returns to 1. With speed 0.05, motion 0.95 gives
     * alpha (1 - 0.95) / 0.5 = 0.1, rising toward 0.9. On the reset frame alpha works out to 0 and
     * is sent as 1.
     */
    override fun onPreDraw() {
        if (enable) {
            motion -= speed

            GLES20.glUniform1f(getLocation("motion"), motion)
            if (motion <= 0.5) {
                motion = 1.0f
                speed = initSpeed
            }
            alpha = (1 - motion) * 1.0f / 0.5f
            if (alpha == 0.0f) {
                alpha = 1.0f
            }
            GLES20.glUniform1f(getLocation("alpha"), alpha)
        }
    }

}
