/*
 * Declares what a renderer exposes on top of FilterSupport: running work through post and setting
 * the camera index, view size and timestamp. It also covers attaching a surface, reading input and
 * output texture ids, frame and preview updates, and a start, stop and release lifecycle. A
 * listener is notified of the first frame.
 */
package com.belraren.shortvideosdk.render

import android.graphics.SurfaceTexture

import androidx.annotation.Keep

import com.belraren.shortvideosdk.camera.LangCamera
import com.belraren.shortvideosdk.presenter.FilterSupport

interface Render : FilterSupport {

    fun post(runnable: Runnable)

    fun setCameraIndex(cameraIndex: LangCamera.CameraIndex)

    fun setViewSize(width: Int, height: Int)

    fun setTimestamp(timestamp: Long)

    fun attachSurface(
        surfaceTexture: SurfaceTexture?,
        surfaceWidth: Int,
        surfaceHeight: Int
    )

    fun getTextureIds(): IntArray

    fun getOutputTextureIds(): IntArray

    fun onFrameAvailable()

    fun updatePreview(surface: SurfaceTexture,
        width: Int,
        height: Int)

    fun startRendering()

    fun stop()

    fun release()

    @Keep
    interface OnRenderListener {

        fun onFirstFrame()
    }
}
