package com.belraren.shortvideosdk.egl.helper

import android.opengl.GLES20
import android.util.Log
import java.nio.ByteBuffer

/**
 * GL error checks and pixel copies.
 */
object GLHelper {
    private const val TAG = "GLHelper"

    /** The pending GL error (GL_NO_ERROR when none), logged with the given label. */
    @JvmStatic
    fun checkError(label: String): Int {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, "$label: glError 0x${Integer.toHexString(error)}")
        }
        return error
    }

    @JvmStatic
    fun checkGlError(label: String): Int = checkError(label)

    /** Copies rows of rowBytes bytes from a buffer whose rows each end in rowPadding extra bytes, as both callers pass. */
    @JvmStatic
    fun copyToByteArray(src: ByteBuffer, dst: ByteArray, rows: Int, rowBytes: Int, rowPadding: Int) {
        for (row in 0 until rows) {
            src.position(row * (rowBytes + rowPadding))
            src.get(dst, row * rowBytes, rowBytes)
        }
        src.position(0)
    }
}
