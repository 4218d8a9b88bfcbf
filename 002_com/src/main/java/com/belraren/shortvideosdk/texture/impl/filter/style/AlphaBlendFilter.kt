/*
 * Blends two textured inputs in a single pass using a fixed mixture percentage. init() first
 * allocates one framebuffer with an empty RGBA texture of the filter's width and height as its
 * colour target, then runs the base setup and looks up the shader's attribute and uniform
 * locations. draw() activates both texture uniforms, enables the position attribute with each of
 * the two coordinate attributes, draws, then disables and deactivates them. init() must run first,
 * or every location stays 0.
 */
package com.belraren.shortvideosdk.texture.impl.filter.style

import android.opengl.GLES20
import com.belraren.shortvideosdk.texture.impl.filter.BaseMultipleSamplerFilter

/**
 *@description: 图片叠加滤镜
 */
class AlphaBlendFilter(width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) :
    BaseMultipleSamplerFilter(width, height, textureId) {

    private var uTextureLocation = 0
    private var uTextureLocation2 = 0
    private var aTextureCoordinateLocation = 0
    private var aTextureCoordinateLocation2 = 0
    private var aPositionLocation = 0

    /**
     * Mixture weight written to the shader's mixturePercent uniform once, during init(); 0.5 gives
     * both inputs equal weight.
     */
    private var mix = 0.5f

    /**
     * Both handle arrays are replaced by fresh arrays on each init(), so handles from an earlier
     * init() are no longer held here.
     */
    private var mFrameBuffers = IntArray(1)
    private var mFrameBufferTextures = IntArray(1)

    override fun getFragment(): String {
        return "shader/fragment_alpha_blend.glsl"
    }

    override fun getVertex(): String {
        return "shader/vertex_alpha_blend.glsl"
    }

    override fun draw(transformMatrix: FloatArray?) {
        active(uTextureLocation)
        active(uTextureLocation2)
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        enableVertex(aPositionLocation, aTextureCoordinateLocation2)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        disableVertex(aPositionLocation, aTextureCoordinateLocation2)
        inactive()
    }

    override fun getSamplers(): Array<Sampler>? {
        // Both samplers wrap the same frame-buffer texture array, paired with the two coordinate
        // attribute names.
        return arrayOf(
            Texture(mFrameBufferTextures, "aTextureCoord"),
            Texture(mFrameBufferTextures,"aTextureCoord2")
        )
    }

    override fun init() {
        mFrameBuffers = IntArray(1)
        mFrameBufferTextures = IntArray(1)
        GLES20.glGenFramebuffers(1, mFrameBuffers, 0)
        GLES20.glGenTextures(1, mFrameBufferTextures, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0])
        // Passing null allocates width by height RGBA storage without uploading pixels; with the
        // default size of 0 the texture has no texels.
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width,
            height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE.toFloat()
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE.toFloat()
        )

        // The framebuffer stays bound while super.init() and the uniform setup below run.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0])
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, mFrameBufferTextures[0], 0
        )
        super.init()
        setUniform1f(getUniformLocation("mixturePercent"), mix)
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        uTextureLocation2 = getUniformLocation("uTexture2")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
        aTextureCoordinateLocation2 = getAttribLocation("aTextureCoord2")
    }
}
