/*
 * Applies a two-texture style pass driven by fragment_walden.glsl. Two caller bitmaps set through
 * setParameters are uploaded in init, which also reads the shader locations and sends strength
 * once. draw binds both samplers and enables the vertex attributes only for the single draw call,
 * then disables them and calls inactive. setParameters must come first, as init dereferences both
 * bitmaps with !!.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

// Walden 滤镜
class WaldenFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1))
  : BaseMultipleSamplerFilter(width, height, textureId) {

  private var texture1 : Bitmap? = null
  private var texture2 : Bitmap? = null

  private var aPositionLocation: Int = 0
  private var aTextureCoordinateLocation: Int = 0
  /**
   * Full strength, 1, written to the shader once in init and never changed here.
   */
  private var strength: Float = 1f
  private var strengthLocation: Int = 0

  private val inputTextureHandles1 = IntArray(1)
  private val inputTextureHandles2 = IntArray(1)

  /**
   * One array holds both sampler locations: index 0 for uTexture2 and index 1 for uTexture3, and
   * draw reads them in that order.
   */
  private var uTextureLocation = IntArray(2)

  override fun draw(transformMatrix: FloatArray?) {
    active(uTextureLocation[0])
    active(uTextureLocation[1])

    enableVertex(aPositionLocation, aTextureCoordinateLocation)
    draw()
    disableVertex(aPositionLocation, aTextureCoordinateLocation)
    inactive()
  }

  override fun getFragment(): String {
    return "shader/fragment_walden.glsl"
  }

  override fun getVertex(): String {
    return "shader/vertex_normal.glsl"
  }

  override fun getSamplers(): Array<BaseMultipleSamplerFilter.Sampler>? {
    return arrayOf(Texture(inputTextureHandles1, "uTexture2"),
            Texture(inputTextureHandles2, "uTexture3")
    )
  }

  override fun init() {
    inputTextureHandles1[0] = TextureHelper.loadTexture(texture1!!, TextureHelper.createTexture())
    inputTextureHandles2[0] = TextureHelper.loadTexture(texture2!!, TextureHelper.createTexture())
    super.init()

    aPositionLocation = getAttribLocation("aPosition")
    uTextureLocation[0] = getUniformLocation("uTexture2")
    uTextureLocation[1] = getUniformLocation("uTexture3")

    strengthLocation = getUniformLocation("strength")
    setUniform1f(strengthLocation, strength)

    aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
  }

  fun setParameters(texture1: Bitmap, texture2: Bitmap) {
    this.texture1 = texture1
    this.texture2 = texture2
  }
}
