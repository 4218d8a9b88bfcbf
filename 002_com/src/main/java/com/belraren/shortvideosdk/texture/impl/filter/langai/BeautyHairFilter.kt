/*
 * Feeds each frame to a hair model and paints its result back as a coloured mask. getPixelData()
 * hands the frame to the model in one of two ways. It either draws the frame at the model's input
 * size into the graphic buffer's frame buffer, or reads it through the pixel reader.
 * handleSegmentation() turns the model output into mask pixels and uploads them as maskTexId.
 * applyOverlayToTexture() draws the frame and blends that mask over it. The helper filter is sized
 * and initialised before super.init() and released before super.release().
 */
package com.belraren.shortvideosdk.texture.impl.filter.langai

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.impl.filter.NormalFilter
import com.jalmevia.LangAIKit.TFLiteInterprerHair

/**
 * Hair colour: the hair model marks the hair in each frame, and the mask is tinted with the
 * params' colour (at the params' alpha) and blended over the frame.
 */
class BeautyHairFilter(
    ctx: Context,
    params: TFParams,
    width: Int = 0,
    height: Int = 0,
    textureId: IntArray = IntArray(1)
) : ObjectSegmentationFilter(ctx, params, width, height, textureId) {
    /**
     * Draws the frame at the model's input size; it exists only when the rendering method is not
     * IMAGE_READER.
     */
    private var inputForModelFilter: NormalFilter? = null

    init {
        name = this::class.java.simpleName
        tfLite = TFLiteInterprerHair(ctx)
        usingPixelReader = params.renderingMethod == TFParams.RenderingMethods.IMAGE_READER
        if (!usingPixelReader) {
            inputForModelFilter = NormalFilter()
        }
    }

    override fun init() {
        inputForModelFilter?.width = width
        inputForModelFilter?.height = height
        inputForModelFilter?.init()
        super.init()
    }

    override fun getPixelData(srcTexId: Int, textureArray: FloatArray?) {
        if (!usingPixelReader) {
            // The current viewport is saved and restored below, so the drawing that follows still
            // covers the whole frame.
            val viewport = IntArray(4)
            GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0)
            GLES20.glViewport(0, 0, tfLite.inputWidth, tfLite.inputHeight)
            if (textureArray != null) inputForModelFilter?.updateLocation(textureArray, null)
            // The frame is drawn only for NATIVE_WINDOW with a graphic buffer present; otherwise
            // nothing reaches the model this frame.
            if (TFParams.RenderingMethods.NATIVE_WINDOW == params.renderingMethod && graphicBuffer != null) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, graphicBufferID!![0])
                inputForModelFilter?.drawFrom(srcTexId, false)
            }
            GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3])
        } else {
            updateReader(tfLite.inputWidth, tfLite.inputHeight, srcTexId)
            startReading()
        }
    }

    override fun handleSegmentation(resultPixels: ByteArray, maskWidth: Int, maskHeight: Int) {
        super.handleSegmentation(resultPixels, maskWidth, maskHeight)
        // The colour takes its alpha from params and its RGB from startColor. For example, alpha
        // 128 with pure red gives 0x80FF0000.
        val color = Color.argb(params.alpha, Color.red(params.startColor), Color.green(params.startColor),
            Color.blue(params.startColor))
        // The mask is outputWidth by outputSpan pixels, the same size used by setPixels below.
        setColors(maskPixels!!, tfLite.outputWidth, tfLite.outputSpan, resultPixels, maskWidth, maskHeight,
            tfLite.featureSize, color)
        maskBmp!!.setPixels(maskPixels, 0, tfLite.outputWidth, 0, 0, tfLite.outputWidth, tfLite.outputSpan)
        // The returned id is stored because updateTexture may give back a different texture.
        maskTexId = TextureHelper.GlProgramHelper.updateTexture(maskBmp!!, maskTexId, false)
    }

    override fun applyOverlayToTexture(srcTexId: Int) {
        drawFrom(srcTexId)
        // Only the mask is blended, by its alpha over the frame drawn just before. Blending is
        // turned off afterwards so later draws are not blended.
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        drawFrom(maskTexId)
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    override fun release() {
        inputForModelFilter?.release()
        super.release()
    }
}
