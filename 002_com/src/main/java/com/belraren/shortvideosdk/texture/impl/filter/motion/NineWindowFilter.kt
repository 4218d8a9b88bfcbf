/*
 * Wraps the shader pair at shader/vertex_normal.glsl and shader/fragment_nine_window.glsl. init()
 * resolves the attribute and uniform locations, onDrawPre() uploads the window size, and draw()
 * binds the texture and enables the two vertex attributes only around the draw call. init() must
 * run before the other calls, since every location starts at 0.
 */
package com.belraren.shortvideosdk.texture.impl.filter.motion

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter

/**
 * 九宫格滤镜
 */
class NineWindowFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId) {

    override fun getVertex(): String
        ="shader/vertex_normal.glsl"

    override fun getFragment(): String
        = "shader/fragment_nine_window.glsl"

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0
    /**
     * Uploaded as a float on each onDrawPre() call. It stays 4 until setWindowSize() replaces it.
     */
    private var size = 4f

    /**
     * Holds the location of the shader uniform named type, not a type code; onDrawPre() writes
     * size to that location.
     */
    private  var type = 0

    init {
        setName("NineWindowFilter")
    }

    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation)
        // Each enable here is paired with the matching disable after draw(), so the attributes are
        // active only during this filter's draw call.
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun init() {
        super.init()
        type = getUniformLocation("type")
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")

    }

    override fun onDrawPre() {
        setUniform1f(type, size)
    }

    /**
     * 九宫格尺寸
     */
    fun setWindowSize(size:Float) {
        // There is no range check; any float is stored as given and reaches the shader on the next
        // onDrawPre() call.
        this.size = size
    }

}
