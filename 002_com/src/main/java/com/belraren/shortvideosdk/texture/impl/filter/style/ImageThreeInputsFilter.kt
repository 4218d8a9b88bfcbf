/*
 * Sets up a two-texture filter for the three-inputs fragment shader. setParameters stores a map
 * and a vignette map. init uploads both, caches locations and writes a fixed strength of 0.5, and
 * draw binds the two samplers before drawing.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class ImageThreeInputsFilter constructor(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseMultipleSamplerFilter(width, height, textureId) {

    private var strength = 0.5f

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0

    private var map: Bitmap? = null
    private var vignetteMap : Bitmap? = null

    private var strengthLocation = 0

    /**
     * map feeds uTexture2 and vignetteMap feeds uTexture3, both in getSamplers and in the location
     * lookups in init, so the two lists must stay in step.
     */
    private val inputTextureHandles1 = IntArray(1)
    private val uTextureLocation1 = IntArray(1)
    private val inputTextureHandles2 = IntArray(1)
    private val uTextureLocation2 = IntArray(1)

    /**
     * Only keeps the bitmaps. It must run before init, whose !! reads throw NullPointerException
     * if either bitmap is still null.
     */
    fun setParameters(map: Bitmap, vignetteMap: Bitmap)  {
        this.apply {
            this.map = map
            this.vignetteMap = vignetteMap
        }
    }

    override fun getVertex() = "shader/vertex_normal.glsl"

    override fun getFragment() = "shader/fragment_image_three_inputs.glsl"


    public override fun draw(transformMatrix: FloatArray?) {
        // 绑定图像
        active(uTextureLocation1[0])
        active(uTextureLocation2[0])

        // 绘制顶点
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)

        // 释放贴图
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? {
        return arrayOf(
                Texture(inputTextureHandles1, "uTexture2"),
                Texture(inputTextureHandles2, "uTexture3"))
    }

    public override fun init() {
        inputTextureHandles1[0] = TextureHelper.loadTexture(map!!, TextureHelper.noTexture())
        inputTextureHandles2[0] = TextureHelper.loadTexture(vignetteMap!!, TextureHelper.noTexture())

        super.init()

        aPositionLocation = getAttribLocation("aPosition")

        uTextureLocation1[0] = getUniformLocation("uTexture2")
        uTextureLocation2[0] = getUniformLocation("uTexture3")

        strengthLocation = getUniformLocation("strength")
        // strength has no setter, so this call always writes 0.5.
        setUniform1f(strengthLocation, strength)

        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }
}
