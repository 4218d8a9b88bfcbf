/*
 * Applies a two-texture style pass. setParameters stores a map bitmap and a vignette bitmap, and
 * init uploads them as GL textures, reads the shader locations and sends a fixed strength of 0.5.
 * draw then binds both samplers around one quad draw. Calling init before setParameters throws,
 * since both bitmaps are dereferenced with !!.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

// Valencia 滤镜
class ValenciaFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1))
  : BaseMultipleSamplerFilter(width, height, textureId) {

  private var map: Bitmap? = null
  private var vignetteMap: Bitmap? = null

  private var aPositionLocation: Int = 0
  private var aTextureCoordinateLocation: Int = 0
  private var strength: Float = 0.5f
  private var strengthLocation: Int = 0

  /**
   * Handle 1 is bound to the shader name uTexture2 and handle 2 to uTexture3, so the numbers in
   * these field names sit one below the sampler names.
   */
  private val inputTextureHandles1 = IntArray(1)
  private val inputTextureHandles2 = IntArray(1)

  private val uTextureLocation1 = IntArray(1)
  private val uTextureLocation2 = IntArray(1)

  override fun draw(transformMatrix: FloatArray?) {
    active(uTextureLocation1[0])
    active(uTextureLocation2[0])

    enableVertex(aPositionLocation, aTextureCoordinateLocation)
    draw()
    disableVertex(aPositionLocation, aTextureCoordinateLocation)
    inactive()
  }

  override fun getFragment(): String {
    return "shader/fragment_valencia.glsl"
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
    // The map texture must be uploaded before super.init() so that the array shared with the
    // uTexture2 sampler already holds its id.
    inputTextureHandles1[0] = TextureHelper.loadTexture(map!!, TextureHelper.createTexture())
    inputTextureHandles2[0] = TextureHelper.loadTexture(vignetteMap!!, TextureHelper.createTexture())
    super.init()

    aPositionLocation = getAttribLocation("aPosition")
    uTextureLocation1[0] = getUniformLocation("uTexture2")
    uTextureLocation2[0] = getUniformLocation("uTexture3")

    strengthLocation = getUniformLocation("strength")
    setUniform1f(strengthLocation, strength)

    aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
  }

  fun setParameters(map: Bitmap, vignetteMap: Bitmap) {
    this.map = map
    this.vignetteMap = vignetteMap
  }
}
