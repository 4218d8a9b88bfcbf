/*
 * Applies a five-texture style pass on top of the filter's input. The caller hands over five
 * bitmaps through setParameters, init uploads each into its own GL texture and looks up the
 * shader's attribute and uniform locations, and draw binds those five samplers before drawing the
 * quad. setParameters must run before init, because init dereferences every stored bitmap with !!
 * and throws on any that is still null.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.graphics.Bitmap
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

// Toaster 滤镜
class ToasterFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1))
    : BaseMultipleSamplerFilter(width, height, textureId) {

  /**
   * Bitmaps held only until init uploads them; texture1 feeds uTexture2 and so on, up to texture5
   * feeding uTexture6.
   */
  private var texture1 : Bitmap? = null
  private var texture2 : Bitmap? = null
  private var texture3 : Bitmap? = null
  private var texture4 : Bitmap? = null
  private var texture5 : Bitmap? = null

  private var aPositionLocation: Int = 0
  private var aTextureCoordinateLocation: Int = 0
  /**
   * Fixed blend amount, sent to the shader's strength uniform once in init; nothing here changes
   * it afterwards.
   */
  private var strength: Float = 0.5f
  private var strengthLocation: Int = 0

  /**
   * Single-slot arrays, so the same array object can be shared with the Texture samplers built in
   * getSamplers and still receive its texture id later in init.
   */
  private val inputTextureHandles2 = IntArray(1)
  private val inputTextureHandles3 = IntArray(1)
  private val inputTextureHandles4 = IntArray(1)
  private val inputTextureHandles5 = IntArray(1)
  private val inputTextureHandles6 = IntArray(1)

  private val uTextureLocation2 = IntArray(1)
  private val uTextureLocation3 = IntArray(1)
  private val uTextureLocation4 = IntArray(1)
  private val uTextureLocation5 = IntArray(1)
  private val uTextureLocation6 = IntArray(1)

  override fun draw(transformMatrix: FloatArray?) {
    // Each active call takes the uniform location of one sampler, in the same uTexture2 to
    // uTexture6 order that getSamplers lists them.
    active(uTextureLocation2[0])
    active(uTextureLocation3[0])
    active(uTextureLocation4[0])
    active(uTextureLocation5[0])
    active(uTextureLocation6[0])

    // The attributes are enabled only around the draw call and disabled right after, so they are
    // not left enabled once this pass ends.
    enableVertex(aPositionLocation, aTextureCoordinateLocation)
    draw()
    disableVertex(aPositionLocation, aTextureCoordinateLocation)
    inactive()
  }

  override fun getFragment(): String {
    return "shader/fragment_toaster.glsl"
  }

  override fun getVertex(): String {
    return "shader/vertex_normal.glsl"
  }

  override fun getSamplers(): Array<BaseMultipleSamplerFilter.Sampler>? {
    return arrayOf(Texture(inputTextureHandles2, "uTexture2"),
            Texture(inputTextureHandles3, "uTexture3"),
            Texture(inputTextureHandles4, "uTexture4"),
            Texture(inputTextureHandles5, "uTexture5"),
            Texture(inputTextureHandles6, "uTexture6")
    )
  }

  override fun init() {
    // Textures are uploaded before the base init runs, so the handle arrays already wrapped by
    // getSamplers hold real ids by then.
    inputTextureHandles2[0] = TextureHelper.loadTexture(texture1!!, TextureHelper.createTexture())
    inputTextureHandles3[0] = TextureHelper.loadTexture(texture2!!, TextureHelper.createTexture())
    inputTextureHandles4[0] = TextureHelper.loadTexture(texture3!!, TextureHelper.createTexture())
    inputTextureHandles5[0] = TextureHelper.loadTexture(texture4!!, TextureHelper.createTexture())
    inputTextureHandles6[0] = TextureHelper.loadTexture(texture5!!, TextureHelper.createTexture())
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

  fun setParameters(texture1: Bitmap, texture2: Bitmap, texture3: Bitmap, texture4: Bitmap,
                    texture5: Bitmap) {
    this.texture1 = texture1
    this.texture2 = texture2
    this.texture3 = texture3
    this.texture4 = texture4
    this.texture5 = texture5
  }
}
