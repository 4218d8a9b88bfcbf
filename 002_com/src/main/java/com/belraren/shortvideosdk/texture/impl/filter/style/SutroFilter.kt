/*
 * Runs the sutro fragment shader with five extra bitmaps and a strength uniform of 1.0.
 * setParameters stores the bitmaps, and init uploads each one as a GL texture and resolves the
 * uniform locations. getSamplers lists the five handles as uTexture2 to uTexture6, and draw
 * activates all five locations before one draw call. The numbering is shifted by one: texture1
 * goes to inputTextureHandles2 and uTexture2, up to texture5 with inputTextureHandles6 and
 * uTexture6. Each bitmap, handle array, sampler name and location must stay aligned when one is
 * added or moved.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap

import com.belraren.shortvideosdk.egl.helper.GlProgramHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class SutroFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) :
    BaseMultipleSamplerFilter(width, height, textureId) {
    private var texture1: Bitmap? = null
    private var texture2: Bitmap? = null
    private var texture3: Bitmap? = null
    private var texture4: Bitmap? = null
    private var texture5: Bitmap? = null

    private var aPositionLocation = 0
    /**
     * These are one-element arrays, so each Texture from getSamplers refers to the array that init
     * fills in later.
     */
    private val inputTextureHandles2 = intArrayOf(0)
    private val inputTextureHandles3 = intArrayOf(0)
    private val inputTextureHandles4 = intArrayOf(0)
    private val inputTextureHandles5 = intArrayOf(0)
    private val inputTextureHandles6 = intArrayOf(0)
    private var aTextureCoordinateLocation = 0
    private val uTextureLocation2 = intArrayOf(0)
    private val uTextureLocation3 = intArrayOf(0)
    private val uTextureLocation4 = intArrayOf(0)
    private val uTextureLocation5 = intArrayOf(0)
    private val uTextureLocation6 = intArrayOf(0)
    //强度
    private var strength = 1.0f
    private var strengthLocation = 0

    override fun draw(transformMatrix: FloatArray?) {
        // Activated in the same order as getSamplers lists the samplers, uTexture2 through
        // uTexture6, and the single inactive call below follows all five.
        active(uTextureLocation2[0])
        active(uTextureLocation3[0])
        active(uTextureLocation4[0])
        active(uTextureLocation5[0])
        active(uTextureLocation6[0])
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? = arrayOf(
        Texture(
            inputTextureHandles2,
            "uTexture2"
        ),
        Texture(inputTextureHandles3, "uTexture3"),
        Texture(inputTextureHandles4, "uTexture4"),
        Texture(inputTextureHandles5, "uTexture5"),
        Texture(inputTextureHandles6, "uTexture6")
    )

    override fun init() {
        // All five bitmaps must have been set by setParameters, because any still null throws
        // NullPointerException here before super.init runs.
        inputTextureHandles2[0] = GlProgramHelper.createTexture(
            texture1!!,
            GlProgramHelper.defaultParams()
        )
        inputTextureHandles3[0] = GlProgramHelper.createTexture(
            texture2!!,
            GlProgramHelper.defaultParams()
        )
        inputTextureHandles4[0] = GlProgramHelper.createTexture(
            texture3!!,
            GlProgramHelper.defaultParams()
        )
        inputTextureHandles5[0] = GlProgramHelper.createTexture(
            texture4!!,
            GlProgramHelper.defaultParams()
        )
        inputTextureHandles6[0] = GlProgramHelper.createTexture(
            texture5!!,
            GlProgramHelper.defaultParams()
        )
        super.init()
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation2[0] = getUniformLocation("uTexture2")
        uTextureLocation3[0] = getUniformLocation("uTexture3")
        uTextureLocation4[0] = getUniformLocation("uTexture4")
        uTextureLocation5[0] = getUniformLocation("uTexture5")
        uTextureLocation6[0] = getUniformLocation("uTexture6")
        strengthLocation = getUniformLocation("strength")
        setUniform1f(strengthLocation, strength)
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    /**
     * The argument order fixes the shader binding: the first bitmap becomes uTexture2 and the
     * fifth becomes uTexture6.
     */
    fun setParameters(
        texture1: Bitmap,
        texture2: Bitmap,
        texture3: Bitmap,
        texture4: Bitmap,
        texture5: Bitmap
    ) {
        this.texture1 = texture1
        this.texture2 = texture2
        this.texture3 = texture3
        this.texture4 = texture4
        this.texture5 = texture5
    }

    override fun getVertex(): String = "shader/vertex_normal.glsl"

    override fun getFragment(): String = "shader/fragment_sutro.glsl"
}
