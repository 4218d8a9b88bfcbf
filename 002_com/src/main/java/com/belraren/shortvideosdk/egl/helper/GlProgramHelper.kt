/*
 * Builds the GL objects the filters and renderers draw with: makeGlHandle compiles each shader,
 * makeProgram links two of them, createVertexBuffer stores vertex data in a static array buffer,
 * and createTexture uploads a bitmap. Every call works on whatever GL context is current on the
 * calling thread, so the caller makes its EGL surface current first. Failed compiles and links
 * return 0, which GL never uses as a real shader or program name.
 */
package com.belraren.shortvideosdk.egl.helper

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Shader, program, vertex buffer and texture helpers for the filters and renderers.
 */
object GlProgramHelper {

    /** Sampling of an uploaded texture: minification and magnification filters and wrap mode. */
    class TextureParams(val minFilter: Int, val magFilter: Int, val wrap: Int)

    /**
     * A new TextureParams each call: linear filtering both ways and edges clamped.
     */
    @JvmStatic
    fun defaultParams() = TextureParams(GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE)

    /** A GL array buffer holding the vertex data; returns its id. */
    @JvmStatic
    fun createVertexBuffer(data: FloatArray): Int {
        /**
         * GL reads from native memory, so the buffer is direct and in native order, 4 bytes per
         * float; a quad of four xy vertices is 8 floats, 32 bytes.
         */
        val buffer = ByteBuffer.allocateDirect(data.size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
        buffer.put(data).position(0)
        val ids = IntArray(1)
        GLES20.glGenBuffers(1, ids, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0])
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.size * 4, buffer, GLES20.GL_STATIC_DRAW)
        /**
         * Unbinding keeps later client-side attribute pointers from being read as offsets into
         * this buffer.
         */
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        return ids[0]
    }

    /** Compiles one shader; 0 when it fails. */
    @JvmStatic
    fun makeGlHandle(source: String, type: Int): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        // The compile log is never read; the shader is deleted so a failure leaves no object
        // behind.
        if (status[0] == 0) {
            GLES20.glDeleteShader(shader)
            return 0
        }
        return shader
    }

    /** Links the two shaders into a program; 0 when it fails. */
    @JvmStatic
    fun makeProgram(vertexShader: Int, fragmentShader: Int): Int {
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertexShader)
        GLES20.glAttachShader(program, fragmentShader)
        GLES20.glLinkProgram(program)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] == 0) {
            // The two shaders stay with the caller; only the program is deleted.
            GLES20.glDeleteProgram(program)
            return 0
        }
        return program
    }

    @JvmStatic
    fun createTextureId(): Int {
        val textures = IntArray(1)
        GLES20.glGenTextures(1, textures, 0)
        return textures[0]
    }

    @JvmStatic
    fun setTextureParameters(target: Int, minFilter: Int, magFilter: Int) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
        // Wrapping is always clamped here, which OpenGL ES 2.0 needs for non-power-of-two
        // textures.
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }

    /** Uploads the bitmap into a new 2D texture. */
    @JvmStatic
    fun createTexture(bitmap: Bitmap, params: TextureParams): Int {
        val texture = createTextureId()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, params.minFilter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, params.magFilter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, params.wrap)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, params.wrap)
        // Only level 0 is uploaded, so the texture is complete only with a non-mipmap minFilter,
        // such as the default GL_LINEAR.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return texture
    }
}
