/*
 * Feeds a growing phase value to the motion uniform of the wave fragment shader once
 * setAutoMotion() gets a non-zero speed. Each onDrawPre() call adds motionSpeed to motion, uploads
 * it, and then subtracts 20π once motion exceeds 20π. This keeps the value bounded.
 */
package com.belraren.shortvideosdk.texture.impl.filter.motion

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter

/**
 * 波纹滤镜
 */
class WaveFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId) {

    override fun getVertex(): String
        = "shader/vertex_normal.glsl"

    override fun getFragment(): String
        = "shader/fragment_wave.glsl"

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0

    private var motionLoc = 0
    private var motion = 0f

    private var autoMotion = false
    private var motionSpeed = 0f

    init {
        setName("WaveFilter")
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
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    override fun onDrawPre() {
        if (autoMotion) {
            motion += motionSpeed
            // The upload comes before the wrap, so one value above 20π (about 62.83) can reach the
            // shader per cycle. Subtracting 20π instead of zeroing keeps the phase continuous; for
            // example, 63.0 becomes about 0.17.
            setUniform1f(motionLoc, motion)
            if (motion > 2 * Math.PI * 10) {
                motion -= (2 * Math.PI * 10).toFloat()
            }
        }
    }

    fun setAutoMotion(speed: Float) {
        motionSpeed = speed
        // A speed of 0 stops the updates, and motion keeps its current value rather than
        // resetting.
        autoMotion = (speed != 0f)
    }

}
