/*
 * Renders the frame through the inkwell fragment shader with one bitmap bound as a second input
 * texture named uTexture2. init turns the bitmap from setParameters into a GL texture and puts its
 * handle in a one-element array that the sampler from getSamplers shares. draw then enables the
 * position and texture-coordinate attributes around a single draw call.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap

import com.belraren.shortvideosdk.egl.helper.GlProgramHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class InkwellFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) :
    BaseMultipleSamplerFilter(width, height, textureId) {
    private var map: Bitmap? = null
    private var aPositionLocation = 0
    private val inputTextureHandles1 = intArrayOf(0)
    private var aTextureCoordinateLocation = 0
    private val uTextureLocation1 = intArrayOf(0)

    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation1[0])
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? = arrayOf(Texture(inputTextureHandles1, "uTexture2"))

    override fun init() {
        // Needs setParameters first, because the !! throws NullPointerException when no bitmap was
        // stored.
        inputTextureHandles1[0] = GlProgramHelper.createTexture(map!!, GlProgramHelper.defaultParams())
        super.init()
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation1[0] = getUniformLocation("uTexture2")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    fun setParameters(map: Bitmap) {
        this.map = map
    }

    override fun getVertex(): String = "shader/vertex_normal.glsl"

    override fun getFragment(): String = "shader/fragment_inkwell.glsl"
}
