/*
 * Shader pass that animates the motion and offset uniforms each frame once setSpeed has set a
 * non-zero speed.
 */
package com.belraren.shortvideosdk.egl.player.filter.effect

import android.opengl.GLES20
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.entity.EglContextHolder

class ShakeFilter : RenderFilter(vertexShader, fragmentShader) {

    companion object {
        private val vertexShader = EglContextHolder.get().loadAsset("shader/vertex_normal.glsl")
        private val fragmentShader = EglContextHolder.get().loadAsset("shader/fragment_shake.glsl")
    }

    private var shake: Boolean = false
    private var motion: Float = 1f
    private var speed: Float = 0f

    fun setSpeed(speed: Float) {
        this.speed = speed
        this.shake = speed != 0f
    }

    /**
     * With speed 0.02, motion falls to 0.98, 0.96 and so on, and offset = (1 - motion) / 0.2 *
     * 0.01 grows from 0.001 up to about 0.01. Below 0.8 the shader gets 1 and 0, and motion drops
     * by an extra speed * 2.5, so 0.07 per frame in total, until it reaches 0 and restarts at 1.
     * With speed 0 no uniform is set.
     */
    override fun onPreDraw() {
        if (shake) {
            motion -= speed
            val motionHandle = getLocation("motion")
            val offsetHandle = getLocation("offset")
            if (motionHandle >= 0 && offsetHandle >= 0) {
                if (motion in 0.8..1.0) {
                    GLES20.glUniform1f(motionHandle, motion)
                    GLES20.glUniform1f(offsetHandle, (1 - motion) / 0.2f * 0.01f)
                } else {
                    GLES20.glUniform1f(motionHandle, 1.0f)
                    GLES20.glUniform1f(offsetHandle, 0.0f)
                    motion -= speed * 2.5f
                }
                if (motion <= 0) {
                    motion = 1.0f
                }
            }
        }
    }

}
