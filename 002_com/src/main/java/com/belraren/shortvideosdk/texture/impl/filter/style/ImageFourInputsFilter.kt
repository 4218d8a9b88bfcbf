/*
 * Sets up a three-texture filter driven by the four-inputs fragment shader. setParameters takes
 * blowout, overlay and map bitmaps plus a strength. init uploads the bitmaps and writes strength
 * once, and draw binds the three samplers using the locations cached in init.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class ImageFourInputsFilter constructor(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseMultipleSamplerFilter(width, height, textureId) {

    /**
     * Stays 0 until setParameters sets it. Only the value present when init runs reaches the
     * shader, so a later setParameters call changes this field but not the uniform.
     */
    private var strength = 0f

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0

    private var overlay: Bitmap? = null
    private var blowout: Bitmap? = null
    private var map: Bitmap? = null

    private var strengthLocation = 0

    /**
     * blowout feeds uTexture2, overlay uTexture3 and map uTexture4. That follows the setParameters
     * argument order, not the field order, which lists overlay first.
     */
    private val inputTextureHandles1 = IntArray(1)
    private val uTextureLocation1 = IntArray(1)
    private val inputTextureHandles2 = IntArray(1)
    private val uTextureLocation2 = IntArray(1)
    private val inputTextureHandles3 = IntArray(1)
    private val uTextureLocation3 = IntArray(1)

    fun setParameters(blowout: Bitmap, overlay: Bitmap, map: Bitmap, strength: Float)  {
        this.apply {
            this.blowout = blowout
            this.overlay = overlay
            this.map = map
            this.strength = strength
        }
    }

    override fun getVertex() = "shader/vertex_normal.glsl"

    override fun getFragment() = "shader/fragment_image_four_inputs.glsl"


    public override fun draw(transformMatrix: FloatArray?) {
        // 绑定图像
        active(uTextureLocation1[0])
        active(uTextureLocation2[0])
        active(uTextureLocation3[0])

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
                Texture(inputTextureHandles2, "uTexture3"),
                Texture(inputTextureHandles3, "uTexture4"))
    }

    /**
     * The !! reads throw NullPointerException if setParameters was not called first. The bitmaps
     * are uploaded before super.init(), and the locations are read after it.
     */
    public override fun init() {
        inputTextureHandles1[0] = TextureHelper.loadTexture(blowout!!, TextureHelper.noTexture())
        inputTextureHandles2[0] = TextureHelper.loadTexture(overlay!!, TextureHelper.noTexture())
        inputTextureHandles3[0] = TextureHelper.loadTexture(map!!, TextureHelper.noTexture())

        super.init()

        aPositionLocation = getAttribLocation("aPosition")

        uTextureLocation1[0] = getUniformLocation("uTexture2")
        uTextureLocation2[0] = getUniformLocation("uTexture3")
        uTextureLocation3[0] = getUniformLocation("uTexture4")

        strengthLocation = getUniformLocation("strength")
        setUniform1f(strengthLocation, strength)

        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }
}
