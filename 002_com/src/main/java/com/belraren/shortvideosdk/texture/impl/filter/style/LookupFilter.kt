/*
 * Applies a colour lookup. init uploads the lookup bitmap passed to setParameters as a texture,
 * which getSamplers exposes as uTexture2. draw activates the uTexture location for the frame being
 * filtered, in one pass with the vertex attributes enabled only around the draw call.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap

import com.belraren.shortvideosdk.egl.helper.GlProgramHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class LookupFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) :
    BaseMultipleSamplerFilter(width, height, textureId) {
    private var lookupTexture: Bitmap? = null //lookup 纹理资源
    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0
    private var lookupSourceTexture = intArrayOf(0)

    //lookup 2D纹理image unit
    private var lookupTextureUniform = 0

    override fun draw(transformMatrix: FloatArray?) {
        // Activates only the frame's sampler uTexture, while the lookup texture is listed
        // separately in getSamplers.
        active(uTextureLocation)
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? = arrayOf(Texture(lookupSourceTexture, "uTexture2"))

    override fun init() {
        // Throws NullPointerException unless setParameters supplied the lookup bitmap before init.
        lookupSourceTexture[0] =
            GlProgramHelper.createTexture(lookupTexture!!, GlProgramHelper.defaultParams())
        super.init()
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    fun setParameters(lookupTexture: Bitmap) {
        this.lookupTexture = lookupTexture
    }

    override fun getVertex(): String = "shader/vertex_normal.glsl"

    override fun getFragment(): String = "shader/fragment_lookup.glsl"
}
