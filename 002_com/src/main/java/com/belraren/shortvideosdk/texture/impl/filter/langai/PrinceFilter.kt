/*
 * Composites animated stickers around a segmented portrait. A background sticker is drawn behind
 * the person and a foreground sticker on top. setAnimationData creates the stickers, with the
 * first path as the background and the second as the foreground. init sizes the stickers and
 * builds an offscreen framebuffer. getPixelData renders each frame into the model input buffer.
 * handleSegmentation turns the model output into a mask texture of person pixels.
 * applyOverlayToTexture uses that mask to cut the portrait out over the background. Until both
 * stickers have decoded and a face is detected, draw only does a plain pass.
 */
package com.belraren.shortvideosdk.texture.impl.filter.langai

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import android.util.Log
import android.view.Surface
import com.belraren.shortvideosdk.egl.helper.GLHelper
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.texture.image.AnimationCallback
import com.belraren.shortvideosdk.texture.impl.filter.NormalFilter
import com.belraren.shortvideosdk.texture.impl.filter.senseme.SenseMeFilter
import com.belraren.shortvideosdk.texture.impl.sticker.motion.AnimationSticker
import com.belraren.shortvideosdk.texture.impl.sticker.motion.WebpSticker
import com.jalmevia.LangAIKit.TFLiteInterpreterPortrait
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.sqrt

/**
 * Draws a background and a foreground animated sticker around the segmented portrait.
 */
class PrinceFilter(
    private var senseMeFilter: SenseMeFilter,
    ctx: Context,
    params: TFParams,
    width: Int = 0,
    height: Int = 0,
    textureId: IntArray = IntArray(1)
    ) : ObjectSegmentationFilter(ctx, params, width, height, textureId) {

    /**
     * Texture coordinates for the normal orientation, used when compositing the portrait.
     */
    private val texCoordinate = floatArrayOf(0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f)
    /**
     * The same quad with V flipped, used when drawing the background sticker into the offscreen
     * framebuffer.
     */
    private val texCoordinate_vertical_flip = floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f)

    /**
     * Positions in stickers, in the order the paths were passed to setAnimationData.
     */
    private var bg_index: Int = 0
    private val fg_index: Int = 1
    /**
     * Decode flags for each slot, set by animationCallback and read by draw.
     */
    private var isParsedOK = booleanArrayOf(false, false)

    /**
     * Mask texture coordinates, filled by updateTextureDirection; that must run before
     * applyOverlayToTexture dereferences it.
     */
    private var textureBuffer: FloatBuffer? = null

    private var stickers: ArrayList<WebpSticker> = ArrayList()

    /**
     * Offscreen framebuffer and its colour texture, which hold the background pass before the
     * portrait is composited over it.
     */
    private val fb = intArrayOf(0)
    private val fbTexture = intArrayOf(0)

    /**
     * Draws the source frame at model input size into the graphic buffer that the segmentation
     * model reads.
     */
    private var inputForModelFilter: NormalFilter

    init {
        name = javaClass.simpleName
        tfLite = TFLiteInterpreterPortrait(ctx)
        inputForModelFilter = NormalFilter()
    }

    /**
     * Deletes any earlier objects first, so calling this again on re-init replaces them; GL
     * ignores deletes of name 0. It then allocates an empty width×height RGBA texture and attaches
     * it as colour attachment 0.
     */
    private fun createFrameBuffer() {
        GLES20.glDeleteFramebuffers(1, fb, 0)
        GLES20.glDeleteTextures(1, fbTexture, 0)
        GLES20.glGenFramebuffers(1, fb, 0)

        //创建一个纹理
        GLES20.glGenTextures(1, fbTexture, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, fbTexture[0])
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA,
            width, height, 0, GLES20.GL_RGBA,
            GLES20.GL_UNSIGNED_BYTE, null
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,
            GLES20.GL_LINEAR.toFloat()
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,
            GLES20.GL_CLAMP_TO_EDGE.toFloat()
        )
        GLES20.glTexParameterf(
            GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,
            GLES20.GL_CLAMP_TO_EDGE.toFloat()
        )

        //绑定FrameBuffer,并将texture挂载到它上
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb[0])
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, fbTexture[0], 0
        )

        //已经挂载到FrameBuffer上了,这里可以先解绑
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, GLES20.GL_NONE)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_NONE)

        // A GL error here is only logged, and only when debug logging is on; setup continues
        // either way.
        if (0 != GLHelper.checkError("$name initFrameBuffer")) {
            if (DebugLog.isEnabled()) {
                Log.e(PrinceFilter::class.simpleName, "$name init frame buffer error: ${fb[0]}, ${fbTexture[0]}")
            }
        }
    }

    private fun releaseFrameBuffer() {
        GLES20.glDeleteFramebuffers(1, fb, 0)
        GLES20.glDeleteTextures(1, fbTexture, 0)
    }

    // 推荐重载该方法，绘制人像抠图后的贴纸
    override fun applyOverlayToTexture(srcTexId: Int) {
        // Draws the source texture first, then the two sticker passes.
        drawFrom(srcTexId)

        // 先渲染除人像外的其他部分（特指背景部分）
        stickers[bg_index].switchShader(false, false)
        // Retargets the background sticker to the offscreen framebuffer fb.
        stickers[bg_index].textureId = fb
        // Example: scaled=4 gives scale 2; gravityX=600, PIVOT_X=540 and width=1080 give offsetX =
        // 2·60/1080 ≈ 0.111.
        var scale = sqrt(senseMeFilter.scaled)
        val offsetX = scale * (senseMeFilter.gravityX - senseMeFilter.PIVOT_X) / width
        val offsetY = scale * (senseMeFilter.gravityY - senseMeFilter.PIVOT_Y) / height
        // Uses flipped coordinates for this pass, so Y is negated in the projection below, while
        // the foreground uses +offsetY.
        stickers[bg_index].updateLocation(texCoordinate_vertical_flip, null)
        stickers[bg_index].updateProjMatrix(scale, offsetX, -offsetY)
        stickers[bg_index].draw(null)

        // 然后对背景部分进行扣取，并渲染人像本身
        stickers[bg_index].setBackgroundTextureId(maskTexId, textureBuffer!!)
        stickers[bg_index].switchShader(true, true)
        stickers[bg_index].textureId = frameBuffer  // 重新指向纹理
        stickers[bg_index].updateLocation(texCoordinate, null)
        stickers[bg_index].resetProjMatrix()
        // Samples the finished background from fbTexture into frameBuffer, with identity
        // projection.
        stickers[bg_index].drawFrom(fbTexture[0])

        // The foreground follows the same scale and offset, drawn last so it sits above the
        // portrait.
        stickers[fg_index].updateProjMatrix(scale, offsetX, offsetY)
        stickers[fg_index].draw(null)
    }


    override fun draw(transformMatrix: FloatArray?) {
        synchronized(this) {
            // Falls back to a plain textured pass while a sticker is still decoding or no face is
            // detected; the lock keeps release from clearing stickers mid-frame.
            if (stickers.isNotEmpty() && (!isParsedOK[bg_index] || !isParsedOK[fg_index] || !senseMeFilter.isFaceDetected())) {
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
        val area = IntArray(4)
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, area, 0)
        // Switches the viewport to the model input size, then restores the saved viewport so later
        // passes draw at full size.
        GLES20.glViewport(0, 0, tfLite.inputWidth, tfLite.inputHeight)
        textureArray?.let { inputForModelFilter.updateLocation(it, null) }
        if (null != graphicBuffer) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, graphicBufferID!![0])
            inputForModelFilter.drawFrom(srcTexId, false)
        }
        GLES20.glViewport(area[0], area[1], area[2], area[3])
    }

    /**
     * Builds an ARGB bitmap that keeps video pixels only where the model marked the person.
     */
    override fun handleSegmentation(resultPixels: ByteArray, maskWidth: Int, maskHeight: Int) {
        super.handleSegmentation(resultPixels, maskWidth, maskHeight)

        for (i in 0 until tfLite.outputWidth) {
            for (j in 0 until tfLite.outputSpan) {
                // Rows are outputSpan pixels apart; each pixel has four RGBA bytes, so index 5
                // reads bytes 20–23.
                val index = i + j * tfLite.outputSpan
                if (resultPixels[index] > 0) {
                    // Reorders RGBA bytes into argb(a, r, g, b); the and 0xFF undoes sign
                    // extension of bytes above 127.
                    maskPixels!![index] = Color.argb(
                        rgbaVideoData!![4 * index + 3].toInt() and 0xFF,
                        rgbaVideoData!![4 * index + 0].toInt() and 0xFF,
                        rgbaVideoData!![4 * index + 1].toInt() and 0xFF,
                        rgbaVideoData!![4 * index + 2].toInt() and 0xFF
                    )
                } else {
                    // Pixels with a zero or negative score stay transparent, so the background
                    // shows through.
                    maskPixels!![index] = Color.TRANSPARENT
                }
            }
        }

        maskBmp!!.setPixels(
            maskPixels, 0, tfLite.outputSpan, 0, 0, tfLite.outputWidth,
            tfLite.outputSpan
        )

        // Reuses maskTexId when it already exists and returns the id to use.
        maskTexId = TextureHelper.loadTexture(maskBmp!!, maskTexId, false)

    }

    /**
     * The model-input filter is set up first; super.init sets up frameBuffer, which the stickers
     * then target.
     */
    override fun init() {
        inputForModelFilter.width = width
        inputForModelFilter.height = height
        inputForModelFilter.init()

        super.init()
        createFrameBuffer()

        for (s in stickers) {
            s.width = width
            s.height = height
            s.init()
            s.textureId = frameBuffer
        }
    }

    /**
     * The stickers are cleared under the same lock as draw; GL objects are freed afterwards.
     */
    override fun release() {
        synchronized(this) {
            for (s in stickers) s.release()
            stickers.clear()
        }
        inputForModelFilter.release()
        releaseFrameBuffer()
        super.release()
    }

    /**
     * Each path becomes one WebpSticker, centred at full scale; decoding reports through
     * animationCallback.
     */
    override fun setAnimationData(vararg paths: String) {
        synchronized(this) {
            for (path in paths) {
                val sticker = WebpSticker(handler)
                sticker.setX(0.5f)
                sticker.setY(0.5f)
                sticker.setScale(1.0f)
                sticker.setAnimationSource(path, animationCallback)
                stickers.add(sticker)
            }
        }
    }


    /**
     * On 90 and 270 the front and back cameras use opposite rotations.
     */
    override fun updateTextureDirection() {
        when (currentOrientation) {
            Surface.ROTATION_0 -> textureArray = getRotation(Rotation.NORMAL)
            Surface.ROTATION_90 -> textureArray = if (isFrontCamera) getRotation(Rotation.ROTATION_90)
            else getRotation(Rotation.ROTATION_270)
            Surface.ROTATION_180 -> textureArray = getRotation(Rotation.ROTATION_180)
            Surface.ROTATION_270 -> textureArray = if (isFrontCamera) getRotation(Rotation.ROTATION_270)
            else getRotation(Rotation.ROTATION_90)
        }
        // Allocated once, with four bytes per float, so eight coordinates take 32 bytes; later
        // calls overwrite it and rewind it.
        if (null == textureBuffer) {
            textureBuffer = ByteBuffer.allocateDirect(textureArray!!.size * Float.SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
        }
        textureBuffer!!.put(textureArray).position(0)
    }

    private val animationCallback: AnimationCallback = object : AnimationCallback {
        override fun onDecodeSuccess(sticker: AnimationSticker, stickerType: AnimationSticker.StickerType) {
            // Matches the decoded sticker to its slot by equality; other stickers are ignored.
            if (sticker == stickers[bg_index]) {
                Log.i(name, "onDecodeSuccess bg_index")
                isParsedOK[bg_index] = true
            } else if (sticker == stickers[fg_index]) {
                Log.i(name, "onDecodeSuccess fg_index")
                isParsedOK[fg_index] = true
            }
        }

        override fun onDecodeSuccess(stickerType: AnimationSticker.StickerType) {
        }

        override fun onDecodeError() {
        }
    }
}
