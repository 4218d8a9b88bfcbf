/*
 * Single-input filter for the crayon fragment shader that sets a one-texel step offset and a
 * strength of 0.5 once in init(), after the base setup. draw() activates the texture uniform,
 * enables the position and coordinate attributes, draws, then disables them and deactivates.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class CrayonFilter(
    width: Int = 0, height: Int = 0,
    textureId: IntArray = IntArray(1)
) :
    BaseMultipleSamplerFilter(width, height, textureId) {

    private var singleStepOffset = IntArray(1)
    private var uTextureLocation = 0
    private var aTextureCoordinateLocation = 0
    private var strengthLocation = 0
    private var aPositionLocation = 0

    /**
     * Crayon strength, sent to the strength uniform only during init().
     */
    private var strength = 0.5f

    override fun getFragment(): String {
        return "shader/fragment_crayon.glsl"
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
        return arrayOf(Texture(singleStepOffset, "aTextureCoord"))
    }

    override fun init() {
        super.init()
        singleStepOffset[0] = getUniformLocation("singleStepOffset")
        // The offset is one texel per axis, e.g. 1080 by 1920 gives about 0.000926 and 0.000521;
        // with the default size of 0 both values become Infinity.
        setUniform2fv(
            singleStepOffset[0],
            floatArrayOf(1.0f / width.toFloat(), 1.0f / height.toFloat())
        )
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        strengthLocation = getUniformLocation("strength")
        setUniform1f(strengthLocation, strength)
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

}
