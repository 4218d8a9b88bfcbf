/*
 * Animates the motion and offset uniforms of the shake fragment shader once setAutoMotion() gets a
 * non-zero speed. Each onDrawPre() call lowers mMotion. While mMotion lies in [0.8, 1.0], both
 * uniforms follow it. Outside that range they are held at 1 and 0, and mMotion falls 3.5 times as
 * fast per call. When mMotion reaches 0 or below, it restarts at 1.0. init() must run first so the
 * locations are resolved.
 */
package com.belraren.shortvideosdk.texture.impl.filter.motion

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter

/**
 * 抖动滤镜
 */
class ShakeFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId) {

    override fun getVertex(): String
        = "shader/vertex_normal.glsl"

    override fun getFragment(): String
        = "shader/fragment_shake.glsl"

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0

    private var mMotionLoc = 0
    private var mOffectLoc = 0

    private var mMotion = 1f
    private var mAutoMotion = false
    private var mIncreaseSpeed = 0f

    init {
        setName("ShakeFilter")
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
        mMotionLoc = getUniformLocation("motion")
        mOffectLoc = getUniformLocation("offset")
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    override fun onDrawPre() {
        if (mAutoMotion) {
            mMotion -= mIncreaseSpeed
            // Returns early when either uniform has a location below zero. mMotion has already
            // been lowered by this point.
            if (mMotionLoc < 0 || mOffectLoc < 0) return
            if (mMotion.toDouble() >= 0.8 && mMotion.toDouble() <= 1.0) {
                setUniform1f(mMotionLoc, mMotion)
                // Offset grows linearly from 0 at motion 1.0 to 0.01 at motion 0.8. For example,
                // motion 0.9 gives (0.1 / 0.2) * 0.01 = 0.005.
                setUniform1f(mOffectLoc, (1.0f - mMotion) / 0.2f * 0.01f)
            } else {
                /* 等待动画 */
                setUniform1f(mMotionLoc, 1f)
                setUniform1f(mOffectLoc, 0.00f)
                // Together with the earlier decrement, this lowers mMotion by 3.5 × speed per
                // call. At speed 0.01, the active stretch takes about 20 calls and the idle
                // stretch from 0.8 to 0 about 23.
                mMotion -= mIncreaseSpeed * 2.5f
            }
            /* 动画时长 */
            if (mMotion <= 0) {
                mMotion = 1.0f
            }
        }
    }

    fun setAutoMotion(speed: Float) {
        mIncreaseSpeed = speed
        // A speed of 0 turns the animation off. onDrawPre() then uploads nothing, and the GL
        // program keeps its last uniform values.
        mAutoMotion = (speed != 0f)
    }

}
