/*
 * Renders the given GL textures into an ImageReader surface and delivers each resulting RGBA frame
 * to a listener as a tightly packed byte array. createRenderer must run before drawFrame; each
 * drawFrame makes the reader's surface current, draws, swaps, then makes auxRenderer current again
 * if one was given. Frames arrive on a background thread, where onImageAvailable strips row
 * padding into one reused buffer before calling onRead.
 */
package com.belraren.shortvideosdk.media.helper

import android.graphics.PixelFormat
import android.media.ImageReader
import android.opengl.EGLContext
import android.opengl.GLES20
import androidx.annotation.Keep
import com.belraren.shortvideosdk.egl.helper.GLHelper
import com.belraren.shortvideosdk.egl.EglSurface
import com.belraren.shortvideosdk.egl.GlRenderer
import com.belraren.shortvideosdk.egl.GlSurfaceRendererBuilder
import com.belraren.shortvideosdk.pipeline.RenderPipeline
import com.belraren.shortvideosdk.pipeline.impl.thread.BackgroundThreads
import java.nio.ByteBuffer

class SurfacePixelReader private constructor(
    width: Int, height: Int, private val textureIds: IntArray, private val eglContext: EGLContext?,
    private val auxRenderer: EglSurface? = null, private val maxImages: Int = 2
) : ImageReader.OnImageAvailableListener {
    companion object {
        fun create(width: Int, height: Int, textureIds: IntArray, eglContext: EGLContext?, auxRenderer: EglSurface? = null): SurfacePixelReader {
            return SurfacePixelReader(width, height, textureIds, eglContext, auxRenderer)
        }
    }

    /**
     * At most maxImages frames can be held at once, so each acquired image is closed right after
     * its pixels are copied.
     */
    private val imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, maxImages)
    private var surfaceRenderer: GlRenderer? = null
    private val handlerThread: RenderPipeline = BackgroundThreads.create("SurfacePixelReader")
    /**
     * Reused for every frame, so its contents are overwritten by the next frame; for example,
     * 720x1280 gives 3,686,400 bytes.
     */
    private var pixelBuffer: ByteArray? = null
    var readListener: OnReadListener? = null

    init {
        imageReader.setOnImageAvailableListener(this, handlerThread.handler)
        // 4 bytes per RGBA pixel
        pixelBuffer = ByteArray(width * height * 4)
    }

    fun createRenderer() {
        surfaceRenderer = GlSurfaceRendererBuilder.create(imageReader.surface, textureIds, eglContext)
    }

    fun drawFrame() {
        surfaceRenderer?.makeCurrent()
        GLES20.glViewport(0, 0, imageReader.width, imageReader.height)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glClearColor(0.3f, 0.3f, 0.3f, 0f)
        surfaceRenderer?.draw(null)
        surfaceRenderer?.swapBuffers()
        // Restores the caller's surface so its GL work continues there after this draw.
        auxRenderer?.makeCurrent()
    }


    fun release() {
        surfaceRenderer?.release()
        surfaceRenderer = null
        imageReader.close()
        readListener = null
        // quitSafely lets image callbacks already queued run before the looper stops.
        handlerThread.handler?.looper?.quitSafely()
    }

    override fun onImageAvailable(reader: ImageReader) {
        val image = reader.acquireNextImage()
        val planes = image.planes
        val imageWidth = image.width

        val rowStride = planes[0].rowStride
        val pixelStride = planes[0].pixelStride
        // extra bytes at the end of each row beyond the pixel data
        val rowPadding = rowStride - pixelStride * imageWidth
        val buffer = planes[0].buffer
        dispatchPixels(buffer, rowPadding)
        image.close()
    }

    fun setTexCoordinates(texCoordinate: FloatArray) {
        surfaceRenderer?.updateTexCoordinates(texCoordinate, null)
    }

    private fun dispatchPixels(buffer: ByteBuffer, rowPadding: Int) {
        pixelBuffer?.let {
            // With no listener the copy is skipped, but the image is still closed by
            // onImageAvailable.
            if (readListener != null) {
                GLHelper.copyToByteArray(buffer, it, imageReader.height, imageReader.width * 4, rowPadding)
                readListener?.onRead(pixelBuffer!!)
            }
        }
    }

    @Keep
    interface OnReadListener {
        fun onRead(data: ByteArray)
    }
}
