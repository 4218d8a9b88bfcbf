/*
 * Renders with the whirlpool fragment shader and sets no animated uniforms of its own. init()
 * resolves only the position and texture-coordinate attributes and the texture uniform. draw()
 * binds the texture and enables both attributes only around the draw call. No onDrawPre() override
 * or setter is defined here.
 */
package com.belraren.shortvideosdk.texture.impl.filter.motion

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter

/**
 * 旋涡滤镜
 */
class WhirlpoolFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId) {

    override fun getVertex(): String
        = "shader/vertex_normal.glsl"

    override fun getFragment(): String
        = "shader/fragment_whirlpool.glsl"

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0

    init {
        setName("WhirlpoolFilter")
    }

    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation)
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun init() {
        // These lookups must finish before draw() is called, because each location starts at 0.
        super.init()
        aPositionLocation = getAttribLocation("aPosition");
        uTextureLocation = getUniformLocation("uTexture");
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord");
    }

}
