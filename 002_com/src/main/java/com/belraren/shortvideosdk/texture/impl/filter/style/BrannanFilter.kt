/*
 * Applies the Brannan style by sampling the frame together with five extra lookup textures built
 * from bitmaps. setParameters() must supply all five bitmaps before init(), which uploads them
 * through TextureHelper, runs the base setup, then reads the uniform locations and writes the
 * strength value. draw() activates the five lookup uniforms in order, enables the position and
 * coordinate attributes, draws once and undoes the setup. Handle arrays, sampler names and
 * location arrays line up by index, e.g. inputTextureHandles3 goes with uTexture4 and
 * uTextureLocation3.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class BrannanFilter(
    width: Int = 0, height: Int = 0,
    textureId: IntArray = IntArray(1)
) :
    BaseMultipleSamplerFilter(width, height, textureId) {

    private var aPositionLocation = 0

    /**
     * Single-element arrays holding the locations of uTexture2 through uTexture6 respectively,
     * filled in init().
     */
    private val uTextureLocation1 = IntArray(1)
    private val uTextureLocation2 = IntArray(1)
    private val uTextureLocation3 = IntArray(1)
    private val uTextureLocation4 = IntArray(1)
    private val uTextureLocation5 = IntArray(1)

    private var texture1: Bitmap? = null
    private var texture2: Bitmap? = null
    private var texture3: Bitmap? = null
    private var texture4: Bitmap? = null
    private var texture5: Bitmap? = null

    /**
     * Sent to the strength uniform only in init(), and nothing in this class changes it.
     */
    private var strength = 1.0f

    private var strengthLocation = 0
    private var aTextureCoordinateLocation = 0

    /**
     * Texture names returned by TextureHelper.loadTexture, one per bitmap, which getSamplers()
     * hands to the samplers.
     */
    private val inputTextureHandles1 = IntArray(1)
    private val inputTextureHandles2 = IntArray(1)
    private val inputTextureHandles3 = IntArray(1)
    private val inputTextureHandles4 = IntArray(1)
    private val inputTextureHandles5 = IntArray(1)

    override fun getFragment(): String {
        return "shader/fragment_brannan.glsl"
    }

    override fun getVertex(): String {
        return "shader/vertex_normal.glsl"
    }

    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation1[0])
        active(uTextureLocation2[0])
        active(uTextureLocation3[0])
        active(uTextureLocation4[0])
        active(uTextureLocation5[0])
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? {
        return arrayOf(
            Texture(inputTextureHandles1, "uTexture2"),
            Texture(inputTextureHandles2, "uTexture3"),
            Texture(inputTextureHandles3, "uTexture4"),
            Texture(inputTextureHandles4, "uTexture5"),
            Texture(inputTextureHandles5, "uTexture6")
        )
    }

    override fun init() {
        // Upload the five lookup bitmaps as textures before the program is set up
        inputTextureHandles1[0] =
            TextureHelper.loadTexture(texture1!!, TextureHelper.textureTarget())
        inputTextureHandles2[0] =
            TextureHelper.loadTexture(texture2!!, TextureHelper.textureTarget())
        inputTextureHandles3[0] =
            TextureHelper.loadTexture(texture3!!, TextureHelper.textureTarget())
        inputTextureHandles4[0] =
            TextureHelper.loadTexture(texture4!!, TextureHelper.textureTarget())
        inputTextureHandles5[0] =
            TextureHelper.loadTexture(texture5!!, TextureHelper.textureTarget())
        // The base setup runs after the lookup textures exist, and all uniform and attribute
        // lookups below follow it.
        super.init()
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation1[0] = getUniformLocation("uTexture2")
        uTextureLocation2[0] = getUniformLocation("uTexture3")
        uTextureLocation3[0] = getUniformLocation("uTexture4")
        uTextureLocation4[0] = getUniformLocation("uTexture5")
        uTextureLocation5[0] = getUniformLocation("uTexture6")
        strengthLocation = getUniformLocation("strength")
        setUniform1f(strengthLocation, strength)
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    /**
     * Only stores the references; the bitmaps are uploaded on the next init(), so calling this
     * after init() changes nothing until init() runs again.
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

}
