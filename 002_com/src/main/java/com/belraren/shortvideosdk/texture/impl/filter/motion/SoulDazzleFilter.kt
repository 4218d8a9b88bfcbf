/*
 * Animates the motion and alpha uniforms of the soul-dazzle fragment shader once setAutoMotion()
 * gets a non-zero speed. Each onDrawPre() call lowers motion by increaseSpeed, uploads it, and
 * resets it to 1 once it reaches 0.5 or below. Alpha is then derived from motion and uploaded.
 * motionSpeed keeps the speed set by setAutoMotion(), so each reset can restore increaseSpeed from
 * it.
 */
package com.belraren.shortvideosdk.texture.impl.filter.motion

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter

/**
 *  灵魂出窍
 */
class SoulDazzleFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId) {

    override fun getVertex(): String
        = "shader/vertex_normal.glsl"

    override fun getFragment(): String
        = "shader/fragment_soul_dazzle.glsl"

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0

    private var motionLoc = 0
    private var alphaLoc = 0
    private var motion = 1f
    private var alpha = 1f

    private var autoMotion = false
    private var increaseSpeed = 0f
    private var motionSpeed = 0f

    init {
        setName("SoulDazzleFilter")

    }

    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation)
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun init() {
        super.init()
        motionLoc = getUniformLocation("motion")
        alphaLoc = getUniformLocation("alpha")
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    override fun onDrawPre() {
        if (autoMotion) {
            motion -= increaseSpeed
            // Motion is uploaded before the reset check, so once per cycle the shader receives a
            // value at or below 0.5. Alpha for that same call is computed from the reset value of
            // 1.
            setUniform1f(motionLoc, motion)

            if (motion <= 0.5) {
                motion = 1f
                increaseSpeed = motionSpeed
            }

            // Maps motion from 1.0 down to 0.5 onto alpha from 0 up to 1; for example, motion 0.75
            // gives 0.5. Right after a reset, motion is exactly 1 and alpha comes out exactly 0,
            // which the check below replaces with 1.
            alpha = (1.0f - motion) * 1 / 0.5f
            if (alpha == 0f)
                alpha = 1f

            setUniform1f(alphaLoc, alpha)
        }
    }

    fun setAutoMotion(speed: Float) {
        increaseSpeed = speed
        // motionSpeed mirrors the given speed so the reset in onDrawPre() can copy it back into
        // increaseSpeed.
        motionSpeed = increaseSpeed
        autoMotion = (speed != 0f)
    }

}
