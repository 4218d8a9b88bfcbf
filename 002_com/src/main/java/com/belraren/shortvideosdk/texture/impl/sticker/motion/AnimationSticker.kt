/*
 * Plays an animated image as a sticker: a subclass builds a decoder, the decoder runs on a
 * background Handler, and each draw turns its frames into GL textures. setAnimationSource first
 * stores position, scale and rotation, then calls the subclass's setupDecoder and posts the result
 * to the handler. The handler is either the one passed in or one bound to a thread started in
 * init. Each draw runs onDrawPre, which resets texture state after a new source parses and steps
 * frames by their durations, then draws the current frame texture.
 */
package com.belraren.shortvideosdk.texture.impl.sticker.motion

import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.texture.image.AnimationCallback
import com.belraren.shortvideosdk.texture.image.AnimationDecoder
import com.belraren.shortvideosdk.texture.impl.sticker.ImageSticker
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo
import java.util.concurrent.Semaphore

/**
 * 动态贴纸的封装
 *
 * @param textureId 纹理id
 *
 */
abstract class AnimationSticker(
    private var handler: Handler? = null,
    width: Int = 0, height: Int = 0,
    textureId: IntArray = IntArray(1)
) : ImageSticker(width, height, textureId) {
    // 动态位图的类型
    enum class StickerType {
        UNKNOWN,
        GIF,
        WEBP,
        PNGSEQ,
    }

    /**
     * Written by the subclasses' decode callbacks from the decoder's own parse state.
     */
    protected var parseOK = false
    protected var decoder: AnimationDecoder? = null
    private var handlerThread: HandlerThread? = null
    private var callback: AnimationCallback? = null

    // 当前解码到的帧索引
    private var textureIndex = 0

    // 上一次更新帧的时间戳
    private var delay: Long = 0
    /**
     * Set when a new decoder is posted. onDrawPre clears it only after that decoder reports a
     * successful parse, so the old frames keep drawing until then.
     */
    private var resetSource = false

    /**
     * Stored here and copied into image only when setupParameters runs, so setX, setY and setScale
     * take effect at the next setAnimationSource.
     */
    private var x: Float = 0.5f
    private var y: Float = 0.5f
    private var scale: Float = 1.0f

    init {
        name = "AnimationSticker"

        if (this.handler == null) {
            // Blocks init until the new thread's looper is ready and handler has been created on
            // it, so handler is non-null when construction returns.
            val semaphore = Semaphore(0)
            handlerThread = object : HandlerThread(name + "-Thread") {
                override fun onLooperPrepared() {
                    handler = Handler()
                    semaphore.release()
                }

            }.also { it.start() }
            semaphore.acquireUninterruptibly()
        }
    }

    override fun draw(transformMatrix: FloatArray?) {
        onDrawPre()

        if (currentBmpTextureId != TextureHelper.emptyTextureId()) {
            drawFrom(currentBmpTextureId)
        }
    }

    override fun drawFrom(srcTextureId: Int) {
        active(srcTextureId)
        draw()
        inactive()
    }

    override fun onDrawPre() {
        if (resetSource) {
            decoder?.run {
                if (isParseOK()) {
                    // The frame textures of an earlier source are deleted, and the array is sized for this one.
                    deleteTextures()
                    texture = IntArray(getFrameCount())
                    currentBmpTextureId = TextureHelper.emptyTextureId()
                    // With delay back at 0, the new source's first frame is taken on the first
                    // draw whose clock exceeds that frame's duration.
                    delay = 0

                    textureIndex = 0
                    resetSource = false
                }
            }
        }

        // 解码成功且当前帧的时长已过，则更新到下一帧
        decoder?.run {
            if (isParseOK()) {
                val duration = getFrameDuration(textureIndex % getFrameCount())
                val elapsedTime = SystemClock.elapsedRealtime()
                if (duration < elapsedTime - delay) {
                    val frameIndex = textureIndex % getFrameCount()
                    // textureIndex keeps counting past the frame count, and only its first pass
                    // uploads textures. With 3 frames, indices 0 to 2 create texture[0] to
                    // texture[2], and index 3 reuses texture[0] through 3 % 3.
                    if (textureIndex < getFrameCount()) {
                        texture!![frameIndex] = TextureHelper.createTexture(
                            getFrame(frameIndex), TextureHelper.emptyTextureId())
                    }

                    // 设置采用哪个帧纹理
                    currentBmpTextureId = texture!![frameIndex]

                    // 下一个纹理
                    textureIndex++

                    // 重置时间戳
                    delay = SystemClock.elapsedRealtime()
                }
            }
        }
    }

    override fun release() {
        super.release()

        // Only a thread created in init is quit here; a handler passed in is left running.
        handlerThread?.quit()
    }

    private fun setupParameters(callback: AnimationCallback?, degree: Float) {
        this.degree = degree
        this.callback = callback

        image.x = this.x
        image.y = this.y
        image.scale = this.scale
    }

    private fun startDecoder() {
        // The decoder is cast to Runnable and decodes on the handler's thread. resetSource makes
        // the next successful parse discard the previous source's textures.
        handler?.post(decoder as Runnable)

        resetSource = true
    }

    fun setAnimationSource(
        inPath: String, callback: AnimationCallback?,
        degree: Float = 0f
    ) {
        setupParameters(callback, degree)

        // 解码
        setupDecoder(inPath, degree, callback)

        // 开始
        startDecoder()
    }

    abstract fun setupDecoder(
        inPath: String, degree: Float, callback: AnimationCallback?
    )

    fun setAnimationSource(
        videoInfo: StickerVideoInfo, callback: AnimationCallback?,
        isEncode: Boolean = false
    ) {
        setupParameters(callback, videoInfo, isEncode)

        // 解码
        setupDecoder(videoInfo.stickerPath!!, videoInfo.degree, callback)

        // 开始
        startDecoder()
    }

    private fun setupParameters(
        callback: AnimationCallback?,
        stickerVideoInfo: StickerVideoInfo,
        isEncode: Boolean = false
    ) {
        this.degree = stickerVideoInfo.degree
        this.callback = callback

        // With isEncode, position and scale come from the attached sticker, which must then be
        // non-null; otherwise they come from the info's own fields.
        image.x = if (isEncode) stickerVideoInfo.sticker!!.stickerX else stickerVideoInfo.xPosition
        image.y = if (isEncode) stickerVideoInfo.sticker!!.stickerY else stickerVideoInfo.yPosition
        image.scale =
            if (isEncode) stickerVideoInfo.sticker!!.stickerScale else stickerVideoInfo.scale
    }

    fun setScale(scale: Float) {
        this.scale = scale
    }

    fun getScale() = this.scale

    fun setX(x: Float) {
        this.x = x
    }

    fun getX() = this.x

    fun setY(y: Float) {
        this.y = y
    }

    fun getY() = this.y
}
