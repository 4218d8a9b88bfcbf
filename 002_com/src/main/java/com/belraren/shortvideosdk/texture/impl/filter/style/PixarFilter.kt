/*
 * Runs the pixar fragment shader over the frame. init uploads one bitmap from setParameters, and
 * getSamplers lists it as uTexture2. A fixed strength of 0.45 goes to the strength uniform. init
 * must follow setParameters and must finish before draw, which uses the locations it stores.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap

import com.belraren.shortvideosdk.egl.helper.GlProgramHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class PixarFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) :
    BaseMultipleSamplerFilter(width, height, textureId) {
    private var texture: Bitmap? = null
    private var aPositionLocation = 0
    private val inputTextureHandles = intArrayOf(0)
    private var aTextureCoordinateLocation = 0
    private val uTextureLocation = intArrayOf(0)
    private var strengthLocation = 0
    /**
     * Read only in init, so it reaches the shader once. There is no setter, and a later change
     * would need another setUniform1f call.
     */
    private var strength = 0.45f
    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation[0])
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? = arrayOf(Texture(inputTextureHandles, "uTexture2"))

    override fun init() {
        inputTextureHandles[0] =
            GlProgramHelper.createTexture(texture!!, GlProgramHelper.defaultParams())
        super.init()
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation[0] = getUniformLocation("uTexture")
        strengthLocation = getUniformLocation("strength")
        setUniform1f(strengthLocation, strength)
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    fun setParameters(texture: Bitmap) {
        this.texture = texture
    }

    override fun getVertex(): String = "shader/vertex_normal.glsl"

    override fun getFragment(): String = "shader/fragment_pixar.glsl"
}
