/*
 * Single-input filter that draws through the black-and-white fragment shader with no extra
 * uniforms. init() runs the base setup and then reads the position, coordinate and texture uniform
 * locations that draw() relies on; before init() they all stay 0. draw() activates the texture,
 * enables the attributes, draws, and then undoes both.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

/**
 *@description:黑白滤镜
 */
class BlackWhiteFilter(
    width: Int = 0, height: Int = 0,
    textureId: IntArray = IntArray(1)
) :
    BaseMultipleSamplerFilter(width, height, textureId) {
    private var uTextureLocation = 0
    private var aTextureCoordinateLocation = 0
    private var aPositionLocation = 0
    /**
     * Handle array passed to the sampler list; nothing in this class writes to it, so its single
     * entry stays 0.
     */
    private val toneCurveTexture = IntArray(1)

    override fun getFragment(): String {
        return "shader/fragment_black_white.glsl"
    }

    override fun getVertex(): String {
        return "shader/vertex_normal.glsl"
    }

    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation)
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? {
        return arrayOf(Texture(toneCurveTexture, "aTextureCoord"))
    }

    override fun init() {
        super.init()
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }
}
