/*
 * Sets up a five-texture style filter. setParameters stores five bitmaps. init uploads them
 * through TextureHelper, builds on the vertex and early-bird fragment shader resources, caches the
 * attribute and uniform locations, and writes a fixed strength. getSamplers pairs each uploaded
 * handle with the uniform it feeds, and draw uses the locations that init cached. Calls must come
 * in the order setParameters, init, draw.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

class EarlyBirdFilter constructor(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseMultipleSamplerFilter(width, height, textureId) {

    // two
    private var texture1: Bitmap? = null
    // three
    private var texture2: Bitmap? = null
    // four
    private var texture3: Bitmap? = null
    // five
    private var texture4: Bitmap? = null
    // six
    private var texture5: Bitmap? = null

    /**
     * Fixed at 0.3 with no setter. It reaches the shader only through the single setUniform1f call
     * in init, so changing it later has no effect on the uniform unless init runs again.
     */
    private var strength = 0.3f

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0

    private var strengthLocation = 0

    /**
     * Each handle sits in a one-element array so that getSamplers can hand over the array itself
     * rather than its value. Handle N feeds uniform uTexture(N+1): handle 1 goes to uTexture2 and
     * handle 5 to uTexture6, matching the numbers in the bitmap comments above.
     */
    private val inputTextureHandles1 = IntArray(1)
    private val uTextureLocation1 = IntArray(1)
    private val inputTextureHandles2 = IntArray(1)
    private val uTextureLocation2 = IntArray(1)
    private val inputTextureHandles3 = IntArray(1)
    private val uTextureLocation3 = IntArray(1)
    private val inputTextureHandles4 = IntArray(1)
    private val uTextureLocation4 = IntArray(1)
    private val inputTextureHandles5 = IntArray(1)
    private val uTextureLocation5 = IntArray(1)

    /**
     * Only stores references and uploads nothing. It must be called before init, whose !! reads
     * throw NullPointerException on any bitmap still null.
     */
    fun setParameters(texture1: Bitmap, texture2: Bitmap, texture3: Bitmap, texture4: Bitmap, texture5: Bitmap) {
        this.apply {
            this.texture1 = texture1
            this.texture2 = texture2
            this.texture3 = texture3
            this.texture4 = texture4
            this.texture5 = texture5
        }
    }

    override fun getVertex() = "shader/vertex_normal.glsl"

    override fun getFragment() = "shader/fragment_early_bird.glsl"


    /**
     * Relies on init having filled the locations; before init every location field still holds 0.
     */
    public override fun draw(transformMatrix: FloatArray?) {
        // 绑定图像
        active(uTextureLocation1[0])
        active(uTextureLocation2[0])
        active(uTextureLocation3[0])
        active(uTextureLocation4[0])
        active(uTextureLocation5[0])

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
                Texture(inputTextureHandles3, "uTexture4"),
                Texture(inputTextureHandles4, "uTexture5"),
                Texture(inputTextureHandles5, "uTexture6"))
    }

    /**
     * Texture ids are written before super.init(), so any base-class use of the getSamplers arrays
     * during that call sees them rather than 0. Locations are read only after super.init()
     * returns.
     */
    public override fun init() {
        inputTextureHandles1[0] = TextureHelper.loadTexture(texture1!!, TextureHelper.noTexture())
        inputTextureHandles2[0] = TextureHelper.loadTexture(texture2!!, TextureHelper.noTexture())
        inputTextureHandles3[0] = TextureHelper.loadTexture(texture3!!, TextureHelper.noTexture())
        inputTextureHandles4[0] = TextureHelper.loadTexture(texture4!!, TextureHelper.noTexture())
        inputTextureHandles5[0] = TextureHelper.loadTexture(texture5!!, TextureHelper.noTexture())

        super.init()

        aPositionLocation = getAttribLocation("aPosition")

        uTextureLocation1[0] = getUniformLocation("uTexture2")
        uTextureLocation2[0] = getUniformLocation("uTexture3")
        uTextureLocation3[0] = getUniformLocation("uTexture4")
        uTextureLocation4[0] = getUniformLocation("uTexture5")
        uTextureLocation5[0] = getUniformLocation("uTexture6")

        // This is the only place in this class where strength is written to the shader.
        strengthLocation = getUniformLocation("strength")
        setUniform1f(strengthLocation, strength)

        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }
}
