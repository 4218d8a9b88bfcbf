/*
 * Draws the frame through the sketch fragment shader, which gets a one-pixel step as the uniform
 * singleStepOffset. It needs no bitmap, so init only resolves locations and uploads the step once.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class SketchFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) :
    BaseMultipleSamplerFilter(width, height, textureId) {
    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0
    private var singleStepOffset = intArrayOf(0) //像素偏移值

    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation)
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? = arrayOf(Texture(singleStepOffset, "aTextureCoord"))

    override fun init() {
        super.init()
        // The element now holds the singleStepOffset uniform location, not a texture handle.
        singleStepOffset[0] = getUniformLocation("singleStepOffset")
        // Gives one texel in texture coordinates. For 720x1280 this is (1/720, 1/1280), about
        // (0.00139, 0.00078), so width and height must be nonzero before init.
        setUniform2fv(singleStepOffset[0], floatArrayOf(1f / width, 1f / height))
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    override fun getVertex(): String = "shader/vertex_normal.glsl"

    override fun getFragment(): String = "shader/fragment_sketch.glsl"
}
