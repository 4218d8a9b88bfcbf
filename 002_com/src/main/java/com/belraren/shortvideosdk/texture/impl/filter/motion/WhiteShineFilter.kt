/*
 * Pulses the uAdditionalColor uniform of the white-shine fragment shader as a triangle wave. A
 * frame counter drives the wave: onDrawPre() turns it into progress, uploads the result, then
 * advances the counter and wraps it after 12. Each cycle therefore takes 13 calls and rises from 0
 * to 1 and back to 0.
 */
package com.belraren.shortvideosdk.texture.impl.filter.motion

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter

/**
 * 美白闪烁滤镜
 */
class WhiteShineFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId) {

    override fun getVertex(): String
        = "shader/vertex_normal.glsl"

    override fun getFragment(): String
        = "shader/fragment_white_shine.glsl"

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0
    private var additionColorLocation = 0

    private var  maxFrames = 12
    private var  middleFrames = 0
    private  var frames = 0
    private  var progress = 0f

    init {
        setName("WhiteShineFilter")
        // This runs after the property initializers, so it sees maxFrames = 12 and sets
        // middleFrames to 6.
        middleFrames = maxFrames / 2
    }

    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation)
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    override fun init() {
        super.init()
        additionColorLocation = getUniformLocation("uAdditionalColor")
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    override fun onDrawPre() {

        // With middleFrames at 6, frames 0 to 6 give 0, 1/6 and so on up to 1. Frames 7 to 12 give
        // 5/6 down to 0. Frame 12 and the following frame 0 therefore both upload 0.
        progress = if (frames <= middleFrames) frames * 1.0f / middleFrames else 2.0f - frames * 1.0f / middleFrames
        // The counter wraps only after frame 12 has been used, so each cycle covers frames 0
        // through 12.
        frames++
        if (frames > maxFrames) {
            frames = 0
        }
        setUniform1f(additionColorLocation, progress)

    }

}
