/*
 * Animates the scale uniform of the scale fragment shader as a sawtooth. Each onDrawPre() call
 * adds 0.025 to scaleCount and uploads it, restarting at 1.05 once it reaches 1.4. init() must run
 * before drawing so the uniform and attribute locations are resolved. draw() binds the texture and
 * enables the two vertex attributes only around the draw call.
 */
package com.belraren.shortvideosdk.texture.impl.filter.motion

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter

/**
 * 放大缩小滤镜
 */
class ScaleFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId) {

    override fun getVertex(): String
        = "shader/vertex_normal.glsl"

    override fun getFragment(): String
        = "shader/fragment_scale.glsl"

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0
    private var scaleLocation = 0

    init {
        setName("ScaleFilter")
    }

    /**
     * These are per-instance copies of the companion defaults, and nothing shown here changes them
     * after construction.
     */
    private var scaleMinValue = SCALE_DEFAULT_MIN_VALUE
    private var scaleMaxValue = SCALE_DEFAULT_MAX_VALUE

    private var scaleChangeRate = SCALE_DEFAULT_CHANGE_RATE
    /**
     * The second init block sets this to scaleMinValue. Kotlin runs property initializers and init
     * blocks in declaration order, so scaleMinValue is already assigned when that block runs.
     */
    private var scaleCount = 0f

    companion object {
        private var SCALE_DEFAULT_MIN_VALUE = 1.05f
        private var SCALE_DEFAULT_MAX_VALUE = 1.4f
        private var SCALE_DEFAULT_CHANGE_RATE = 0.025f
    }

    init {
        scaleCount = scaleMinValue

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
        scaleLocation = getUniformLocation("scale")
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    override fun onDrawPre() {

        // The step is added before the upload, so the first value sent is 1.075. After roughly
        // fourteen steps (0.35 / 0.025) the count reaches 1.4 and resets to 1.05, which keeps
        // uploads in [1.05, 1.4).
        scaleCount += scaleChangeRate
        if (scaleCount >= scaleMaxValue) {
            scaleCount = scaleMinValue
        }
        setUniform1f(scaleLocation, scaleCount)
    }

}
