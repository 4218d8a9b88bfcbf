/*
 * Single-input filter that feeds the beauty fragment shader one texture plus two settings written
 * once in init(): a step offset of two texels per axis and a params value of 0.33. draw()
 * activates the texture uniform, enables the position and coordinate attributes, draws, then
 * disables them and deactivates.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

/**
 *@description:美颜滤镜
 */
class BeautyFilter(
    width: Int = 0, height: Int = 0,
    textureId: IntArray = IntArray(1)
) :
    BaseMultipleSamplerFilter(width, height, textureId) {
    private var uTextureLocation = 0
    private var aTextureCoordinateLocation = 0
    private var aPositionLocation = 0
    private var paramsLocation = 0
    private var param = 0.33f
    private var singleStepOffsetLocation = IntArray(1)

    override fun getFragment(): String {
        return "shader/fragment_beauty.glsl"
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
        return arrayOf(Texture(singleStepOffsetLocation, "aTextureCoord"))
    }

    override fun init() {
        super.init()
        singleStepOffsetLocation[0] = getUniformLocation("singleStepOffset")
        // The offset is two texels per axis, e.g. 720 by 1280 gives 2/720 ≈ 0.00278 and 2/1280 =
        // 0.0015625; with the default size of 0 the float division yields Infinity.
        setUniform2fv(
            singleStepOffsetLocation[0],
            floatArrayOf(2.0f / width.toFloat(), 2.0f / height.toFloat())
        )
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        paramsLocation = getUniformLocation("params")
        setUniform1f(paramsLocation, param)
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }
}
