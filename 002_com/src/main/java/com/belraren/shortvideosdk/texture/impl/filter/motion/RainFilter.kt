/*
 * Drives the rain fragment shader with one float that counts down. init() resolves the radius
 * uniform and the attribute locations. Each onDrawPre() call lowers radiusCount by 0.1 and uploads
 * it, wrapping back to 1000 once it reaches 10. draw() binds the texture and enables the two
 * vertex attributes only around the draw call.
 */
package com.belraren.shortvideosdk.texture.impl.filter.motion

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter

/**
 * 下雨滤镜
 */
class RainFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId) {

    override fun getVertex(): String
        ="shader/vertex_normal.glsl"

    override fun getFragment(): String
        = "shader/fragment_rain.glsl"

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0
    private var radiusLocation = 0

    init {
        setName("RainFilter")
    }

    /**
     * Starts at the maximum of 1000, so the countdown begins from the top of its range.
     */
    private var radiusCount = RADIUS_DEFAULT_MAX_VALUE

    companion object {
        /**
         * With these values, one sweep from 1000 down to 10 takes about 9900 onDrawPre() calls,
         * since (1000 - 10) / 0.1 = 9900.
         */
        private var RADIUS_DEFAULT_MIN_VALUE = 10f
        private var RADIUS_DEFAULT_MAX_VALUE = 1000f
        private var RADIUS_DEFAULT_CHANGE_RATE = 0.1f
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
        radiusLocation = getUniformLocation("radius")
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }


    override fun onDrawPre() {
        // The decrement comes before the wrap check, so the uploaded value is always above 10 and
        // at most 1000. For example, 10.05 drops to 9.95, which is at or below 10, so 1000 is
        // uploaded instead.
        radiusCount -= RADIUS_DEFAULT_CHANGE_RATE
        if (radiusCount <= RADIUS_DEFAULT_MIN_VALUE) {
            radiusCount = RADIUS_DEFAULT_MAX_VALUE
        }
        setUniform1f(radiusLocation, radiusCount)
    }

    
}
