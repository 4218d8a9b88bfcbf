/*
 * Drives the tartan fragment shader with a radius value that climbs from 0 toward 1 in steps of
 * 0.05 and then starts over. init() also sets a half-size resolution vector once. No speed setter
 * exists, so the animation runs on every onDrawPre() call.
 */
package com.belraren.shortvideosdk.texture.impl.filter.motion

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter

/**
 * 条纹发散滤镜
 */
class TartanFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId) {

    override fun getVertex(): String
        = "shader/vertex_normal.glsl"

    override fun getFragment(): String
        = "shader/fragment_tartan.glsl"

    private var aPositionLocation = 0
    private var aTextureCoordinateLocation = 0
    private var uTextureLocation = 0

    /**
     * Holds the location of the radius uniform, not a radius value; motion is what gets written to
     * this location.
     */
    private var radius = 0
    private var resolution = 0
    private var motion = 0f
    private val increaseSpeed = 0.05f

    init {
        setName("TartanFilter")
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
        radius = getUniformLocation("radius")
        resolution = getUniformLocation("iResolution")
        // Uploaded once, from width and height at init() time, as half of each. For example, 1080
        // x 1920 gives (540, 960).
        setUniform2fv(resolution, floatArrayOf(width / 2.0f, height / 2.0f))
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
    }

    override fun onDrawPre() {
        // The upload comes before the step, so the first call sends 0. Values then run 0, 0.05,
        // 0.10 and upward, about 20 per cycle, until motion reaches 1 and wraps to 0.
        setUniform1f(radius, motion)
        motion += increaseSpeed
        if (motion >= 1) {
            motion = 0f
        }
    }

}
