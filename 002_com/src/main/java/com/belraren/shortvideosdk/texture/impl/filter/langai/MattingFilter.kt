/*
 * Segments the subject in camera frames with a portrait model and draws the result one of two
 * ways, chosen by whether any animation decoders are loaded. With none, the model output becomes a
 * mask in one start colour, which is blurred and alpha-blended over the frame. With decoders,
 * frames of the first animated WebP cycle as a background that is composited through
 * MattingBlendFilter together with the blurred mask. Frames go to the model by getPixelData,
 * handleSegmentation builds the mask textures, and applyOverlayToTexture draws them. draw,
 * setAnimationData and the decoder part of release lock on this instance, so the decoder list is
 * swapped as a whole.
 */
package com.belraren.shortvideosdk.texture.impl.filter.langai

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import android.util.Log
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.image.DecodeCallback
import com.belraren.shortvideosdk.texture.image.impl.WebpDecodeTask
import com.belraren.shortvideosdk.texture.impl.filter.NormalFilter
import com.jalmevia.LangAIKit.TFLiteInterpreterPortrait
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

class MattingFilter(ctx: Context,
                    params: TFParams,
                    width: Int = 0,
                    height: Int = 0,
                    textureId: IntArray = IntArray(1)
) : ObjectSegmentationFilter(ctx, params, width, height, textureId) {
    /**
     * Direct buffer for the current rotation's texture coordinates, filled by
     * updateTextureDirection; both blend paths use it with !!, so that method must run before a
     * frame reaches them.
     */
    private var textureBuffer: FloatBuffer? = null
    /**
     * Count of animation frames used so far; the frame shown is this count modulo the frame count.
     */
    private var textureIndex = 0
    private var webpTexId = TextureHelper.GlProgramHelper.createTexture()
    private val horizontalBlurFilter = BlurFilter(true, 4.0f)
    private val verticalBlurFilter = BlurFilter(false, 4.0f)
    private val mattingBlendFilter = MattingBlendFilter()

    var decoders = ArrayList<WebpDecodeTask>()
    private var inputForModelFilter: NormalFilter? = null

    /**
     * Pixel-reader mode is chosen only by IMAGE_READER; inputForModelFilter exists only in the
     * other modes, so its null-safe calls do nothing with a pixel reader.
     */
    init {
        name = this::class.java.simpleName
        tfLite = TFLiteInterpreterPortrait(ctx)
        usingPixelReader =
            params.renderingMethod == TFParams.RenderingMethods.IMAGE_READER
        if (!usingPixelReader) {
            inputForModelFilter = NormalFilter()
        }
    }

    override fun applyOverlayToTexture(srcTexId: Int) {
        // Blur runs as two one-axis passes, horizontal then vertical, each reading the previous
        // pass's framebuffer texture.
        if (decoders.isEmpty()) {
            drawFrom(srcTexId)
            horizontalBlurFilter.updateLocation(textureArray, null)
            horizontalBlurFilter.drawFrom(maskTexId)
            verticalBlurFilter.drawFrom(horizontalBlurFilter.frameBufferTexture[0])
            // Standard "over" blending lays the blurred coloured mask on the frame just drawn,
            // weighted by the mask's alpha.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            drawFrom(verticalBlurFilter.frameBufferTexture[0])
            GLES20.glDisable(GLES20.GL_BLEND)
        } else {
            horizontalBlurFilter.drawFrom(maskTexId)
            verticalBlurFilter.drawFrom(horizontalBlurFilter.frameBufferTexture[0])
            // The blurred mask is handed to the blend filter as its background input, next to the
            // WebP texture set in handleSegmentation.
            mattingBlendFilter.setBackgroundTextureId(
                verticalBlurFilter.frameBufferTexture[0], textureBuffer!!
            )
            mattingBlendFilter.drawFrom(srcTexId)
            drawFrom(mattingBlendFilter.frameBufferTexture[0])
        }
    }

    override fun draw(transformMatrix: FloatArray?) {
        synchronized(this) {
            // Plain pass-through until the first animation has been parsed
            if (decoders.isNotEmpty() && !decoders[0].isParsed) {
                active(uTextureLocation)
                enableVertex(aPositionLocation, aTextureCoordinateLocation)
                draw()
                disableVertex(aPositionLocation, aTextureCoordinateLocation)
                inactive()
                return
            }
            super.draw(transformMatrix)
        }
    }

    override fun getPixelData(srcTexId: Int, textureArray: FloatArray?) {
        if (!usingPixelReader) {
            // The viewport is saved and restored so that drawing at model input size does not
            // change later full-size passes.
            val viewport = IntArray(4)
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
            GLES20.glViewport(0, 0, tfLite.inputWidth, tfLite.inputHeight)
            if (textureArray != null) inputForModelFilter?.updateLocation(textureArray, null)
            // The frame is drawn into the graphic-buffer framebuffer only in NATIVE_WINDOW mode
            // with a buffer present; in other modes only the viewport is changed and restored.
            if (TFParams.RenderingMethods.NATIVE_WINDOW == params.renderingMethod
                && graphicBuffer != null
            ) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, graphicBufferID!![0])
                inputForModelFilter?.drawFrom(srcTexId, false)
            }
            GLES20.glViewport(
                viewport[0],
                viewport[1],
                viewport[2],
                viewport[3]
            )
        } else {
            updateReader(tfLite.inputWidth, tfLite.inputHeight, srcTexId)
            startReading()
        }
    }

    override fun handleSegmentation(resultPixels: ByteArray, maskWidth: Int, maskHeight: Int) {
        // The parent runs first, so its mask state is ready before it is filled here.
        super.handleSegmentation(resultPixels, maskWidth, maskHeight)
        val featureSize = tfLite.featureSize
        if (decoders.isEmpty()) {
            // Colour mode: setColors turns the model result into startColor pixels in maskPixels,
            // which are then uploaded through maskBmp into maskTexId.
            setColors(
                maskPixels!!,
                tfLite.outputWidth,
                tfLite.outputSpan,
                resultPixels,
                maskWidth,
                maskHeight,
                featureSize,
                params.startColor
            )
            maskBmp!!.setPixels(
                maskPixels, 0, tfLite.outputWidth,
                0, 0, tfLite.outputWidth, tfLite.outputSpan
            )
            maskTexId = TextureHelper.GlProgramHelper
                .updateTexture(maskBmp, maskTexId, false)
        } else {
            // For example, with 10 frames and a count of 23, frame 3 is shown and the count
            // becomes 24.
            val textureIndex = textureIndex % decoders[0].frameCount
            this.textureIndex += 1
            val image = decoders[0].getFrame(textureIndex)!!
            webpTexId = TextureHelper.GlProgramHelper.updateTexture(image, webpTexId, false)
            mattingBlendFilter.setWebpTextureId(webpTexId, textureBuffer!!)
            for (x in 0 until tfLite.outputWidth) {
                for (y in 0 until tfLite.outputSpan) {
                    // Row-major index over the model output grid; a pixel counts as subject only
                    // when its signed byte is above zero.
                    val pxIndex = tfLite.outputWidth * y + x
                    if (resultPixels[pxIndex] > 0) {
                        // rgbaVideoData holds 4 bytes per pixel in RGBA order, so pixel 5 reads
                        // bytes 20 to 23 and its alpha comes from byte 23.
                        val imgIndex = pxIndex * 4
                        maskPixels!![pxIndex] = Color.argb(
                            rgbaVideoData!![imgIndex + 3].toInt() and 0xFF,
                            rgbaVideoData!![imgIndex + 0].toInt() and 0xFF,
                            rgbaVideoData!![imgIndex + 1].toInt() and 0xFF,
                            rgbaVideoData!![imgIndex + 2].toInt() and 0xFF
                        )
                    } else {
                        // A zero value is fully transparent, so background pixels add nothing to
                        // the mask.
                        maskPixels!![pxIndex] = 0
                    }
                }
            }
            maskBmp!!.setPixels(
                maskPixels,
                0,
                tfLite.outputWidth,
                0,
                0,
                tfLite.outputWidth,
                tfLite.outputSpan
            )
            maskTexId = TextureHelper.GlProgramHelper
                .updateTexture(maskBmp!!, maskTexId, false)
        }
    }

    override fun init() {
        // Each sub-filter gets this filter's size before its own init, so their framebuffers match
        // the output.
        inputForModelFilter?.width = width
        inputForModelFilter?.height = height
        inputForModelFilter?.init()
        horizontalBlurFilter.width = width
        horizontalBlurFilter.height = height
        horizontalBlurFilter.init()
        verticalBlurFilter.width = width
        verticalBlurFilter.height = height
        verticalBlurFilter.init()
        mattingBlendFilter.width = width
        mattingBlendFilter.height = height
        mattingBlendFilter.init()
        super.init()
    }

    override fun release() {
        synchronized(this) {
            // Under the lock, each decoded frame bitmap still in use is recycled, so a concurrent
            // draw never sees them part-recycled.
            if (decoders.isNotEmpty()) {
                decoders.forEach {
                    for (frameIndex in 0 until it.frameCount) {
                        if (!it.getFrame(frameIndex)!!.isRecycled) {
                            it.getFrame(frameIndex)!!.recycle()
                        }
                    }
                }
            }
        }
        inputForModelFilter?.release()
        horizontalBlurFilter.release()
        verticalBlurFilter.release()
        mattingBlendFilter.release()
        super.release()
    }

    override fun setAnimationData(vararg paths: String) {
        synchronized(this) {
            // New decoders are built in a local list and published only at the end, so draw sees
            // either the old list or the complete new one.
            val tasks = ArrayList<WebpDecodeTask>()
            paths.forEachIndexed { index, path ->
                tasks.add(
                    WebpDecodeTask(path, 0.0f, object : DecodeCallback {
                        override fun parseOk(parseStatus: Boolean, frameIndex: Int) {
                            Log.i(name, "parse result=" + tasks[index].isParsed)
                        }
                    }).apply {
                        // Frames are decoded at the model output size, so they line up with the
                        // mask grid pixel for pixel.
                        setSize(tfLite.outputWidth, tfLite.outputSpan)
                    }
                )
                runInBackground(tasks[index])
            }
            decoders = tasks
        }
    }

    override fun updateTextureDirection() {
        // Orientations 1 and 3 swap between 90 and 270 degrees for the front camera; a value
        // outside 0 to 3 keeps the previous textureArray.
        when (currentOrientation) {
            0 -> {
                textureArray = getRotation(Rotation.NORMAL)
            }
            1 -> {
                textureArray = if (isFrontCamera) {
                    getRotation(Rotation.ROTATION_90)
                } else {
                    getRotation(Rotation.ROTATION_270)
                }
            }
            2 -> {
                textureArray = getRotation(Rotation.ROTATION_180)
            }
            3 -> {
                textureArray = if (isFrontCamera) {
                    getRotation(Rotation.ROTATION_270)
                } else {
                    getRotation(Rotation.ROTATION_90)
                }
            }
        }
        // Allocated once at 4 bytes per float in native order; later calls overwrite the contents
        // and rewind to position 0 for reading.
        if (textureBuffer == null) {
            textureBuffer = ByteBuffer.allocateDirect(textureArray!!.size * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
        }
        textureBuffer!!.put(textureArray).position(0)
    }
}
