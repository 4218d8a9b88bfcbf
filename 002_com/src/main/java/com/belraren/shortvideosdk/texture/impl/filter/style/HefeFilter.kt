/*
 * Sets up a four-texture style filter with the same call order as the other style filters here.
 * setParameters keeps four bitmaps. init uploads them, builds on the hefe fragment shader, caches
 * locations and writes strength 1.0. draw then binds the four sampler uniforms before drawing.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class HefeFilter constructor(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseMultipleSamplerFilter(width, height, textureId) {

    // two
    private var texture1: Bitmap? = null
    // three
    private var texture2: Bitmap? = null
    // five
    private var texture3: Bitmap? = null
    // six
    private var texture4: Bitmap? = null

    /**
     * Fixed at 1.0 and written to the shader only once, in init.
     */
    private var strength = 1.0f

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0

    private var strengthLocation = 0

    /**
     * Handles are numbered by uniform, not by bitmap: texture1 goes to uTexture2, texture2 to
     * uTexture3, texture3 to uTexture5 and texture4 to uTexture6. This class never gives uTexture4
     * a handle.
     */
    private val inputTextureHandles2 = IntArray(1)
    private val uTextureLocation2 = IntArray(1)
    private val inputTextureHandles3 = IntArray(1)
    private val uTextureLocation3 = IntArray(1)
    private val inputTextureHandles5 = IntArray(1)
    private val uTextureLocation5 = IntArray(1)
    private val inputTextureHandles6 = IntArray(1)
    private val uTextureLocation6 = IntArray(1)

    /**
     * The argument order decides which uniform each bitmap lands in. The bitmaps are only stored,
     * so call this before init or the !! reads there throw.
     */
    fun setParameters(texture1: Bitmap, texture2: Bitmap, texture3: Bitmap, texture4: Bitmap)  {
        this.apply {
            this.texture1 = texture1
            this.texture2 = texture2
            this.texture3 = texture3
            this.texture4 = texture4
        }
    }

    override fun getVertex() = "shader/vertex_normal.glsl"

    override fun getFragment() = "shader/fragment_hefe.glsl"

    /**
     * The four active calls use the locations that init found for uTexture2, 3, 5 and 6. Drawing
     * before init passes 0 for each of them.
     */
    override fun draw(transformMatrix: FloatArray?) {
        // 绑定图像
        active(uTextureLocation2[0])
        active(uTextureLocation3[0])
        active(uTextureLocation5[0])
        active(uTextureLocation6[0])

        // 绘制顶点
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)

        // 释放贴图
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? {
        return arrayOf(
                Texture(inputTextureHandles2, "uTexture2"),
                Texture(inputTextureHandles3, "uTexture3"),
                Texture(inputTextureHandles5, "uTexture5"),
                Texture(inputTextureHandles6, "uTexture6"))
    }

    /**
     * Uploads the bitmaps before super.init() and looks up locations after it, in the same order
     * as the other style filters.
     */
    public override fun init() {
        inputTextureHandles2[0] = TextureHelper.loadTexture(texture1!!, TextureHelper.noTexture())
        inputTextureHandles3[0] = TextureHelper.loadTexture(texture2!!, TextureHelper.noTexture())
        inputTextureHandles5[0] = TextureHelper.loadTexture(texture3!!, TextureHelper.noTexture())
        inputTextureHandles6[0] = TextureHelper.loadTexture(texture4!!, TextureHelper.noTexture())

        super.init()

        aPositionLocation = getAttribLocation("aPosition")

        uTextureLocation2[0] = getUniformLocation("uTexture2")
        uTextureLocation3[0] = getUniformLocation("uTexture3")
        uTextureLocation5[0] = getUniformLocation("uTexture5")
        uTextureLocation6[0] = getUniformLocation("uTexture6")

        strengthLocation = getUniformLocation("strength")
        setUniform1f(strengthLocation, strength)

        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }
}
