/*
 * Holds a render's filter chain and runs it with a GL context current. init() builds the input
 * filter, the output filter and every registered filter and sticker at width x height, and draw()
 * passes each frame's texture through them. Filters and stickers may be added or removed before or
 * after init(); those added after init() are set up at once, the others when init() runs. One
 * lock, the filters map, guards both the map and the sticker list. updateFrameBuffer() rebuilds
 * everything at a new size, and release() frees it so that init() can run again.
 */
package com.belraren.shortvideosdk.texture.impl

import android.opengl.GLES20
import com.belraren.shortvideosdk.egl.CameraEglSurface
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter
import com.belraren.shortvideosdk.texture.impl.filter.NormalFilter
import com.belraren.shortvideosdk.texture.impl.filter.langai.ObjectSegmentationFilter
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker
import com.belraren.shortvideosdk.utils.FilterIndex
import java.util.TreeMap

/**
 * A render's filter chain. The input filter draws the source texture (the camera's OES texture
 * when useOes) into its frame buffer; the filters then run in FilterIndex order, each drawing the
 * previous output into its own frame buffer; the stickers are drawn over the result; and the last
 * pass copies it into the manager's own frame buffer, whose ids (frameBuffer, frameBufferTexture)
 * stay the same while the chain changes.
 */
class FilterManager private constructor(private val inputFilter: NormalFilter) {

    var width = 0
    var height = 0
    /**
     * The source texture id, which init() hands to the input filter.
     */
    var textureId = 0
    var currentEglSurface: CameraEglSurface? = null
    var frontCamera = false
    val frameBuffer = IntArray(1)
    val frameBufferTexture = IntArray(1)

    /**
     * Sorted by FilterIndex, so draw order follows index order, with one filter per index.
     */
    private val filters = TreeMap<FilterIndex, BaseFilter>()
    private val stickers = ArrayList<BaseSticker>()
    private val outputFilter = NormalFilter()
    private var timestamp = 0L
    private var initialized = false

    fun init() {
        // width, height and textureId must be set before init(), and every GL call here needs a
        // current context.
        inputFilter.width = width
        inputFilter.height = height
        inputFilter.textureId = intArrayOf(textureId)
        inputFilter.init()
        outputFilter.width = width
        outputFilter.height = height
        outputFilter.init()
        createFrameBuffer()
        synchronized(filters) {
            filters.values.forEach { setup(it) }
            stickers.forEach { setup(it) }
        }
        initialized = true
    }

    private fun setup(filter: BaseFilter) {
        filter.width = width
        filter.height = height
        filter.isFrontCamera = frontCamera
        (filter as? ObjectSegmentationFilter)?.currentEglSurface = currentEglSurface
        filter.init()
    }

    private fun createFrameBuffer() {
        GLES20.glGenFramebuffers(1, frameBuffer, 0)
        GLES20.glGenTextures(1, frameBufferTexture, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTexture[0])
        // Null data allocates an empty RGBA texture of width x height for the draw to fill.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0])
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, frameBufferTexture[0], 0)
        // Unbinding returns later drawing to the default frame buffer.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    private fun deleteFrameBuffer() {
        if (frameBuffer[0] != 0) {
            GLES20.glDeleteFramebuffers(1, frameBuffer, 0)
            GLES20.glDeleteTextures(1, frameBufferTexture, 0)
            frameBuffer[0] = 0
            frameBufferTexture[0] = 0
        }
    }

    /** The output size changed: the frame buffers are built again at the new size. */
    fun updateFrameBuffer(width: Int, height: Int) {
        this.width = width
        this.height = height
        // Before init() only the size is stored, and init() uses it later.
        if (!initialized) return
        // Everything is released before init(), so programs and frame buffers are rebuilt at the
        // new size instead of kept at the old one.
        deleteFrameBuffer()
        inputFilter.release()
        outputFilter.release()
        synchronized(filters) {
            filters.values.forEach { it.release() }
            stickers.forEach { it.release() }
        }
        init()
    }

    fun setTimestamp(timestamp: Long) {
        this.timestamp = timestamp
    }

    fun addFilter(index: FilterIndex, filter: BaseFilter) {
        synchronized(filters) {
            filter.index = index
            // An older filter at this index is replaced and released, unless it is this same
            // object, which would otherwise release the filter just added.
            filters.put(index, filter)?.takeIf { it !== filter }?.release()
            if (initialized) setup(filter)
        }
    }

    fun removeFilter(index: FilterIndex) {
        synchronized(filters) { filters.remove(index)?.release() }
    }

    fun removeFilter(filter: BaseFilter) {
        synchronized(filters) {
            // The filter is found by identity; one that is not in the map is ignored.
            val key = filters.entries.firstOrNull { it.value === filter }?.key ?: return
            filters.remove(key)?.release()
        }
    }

    fun addSticker(sticker: BaseSticker) {
        synchronized(filters) {
            stickers.add(sticker)
            if (initialized) setup(sticker)
        }
    }

    fun removeSticker(sticker: BaseSticker) {
        synchronized(filters) {
            // Only a sticker that was in the list gets released.
            if (stickers.remove(sticker)) sticker.release()
        }
    }

    /** Runs the chain on the current frame; the result is in frameBufferTexture. */
    fun draw(transformMatrix: FloatArray?) {
        if (!initialized) return
        GLES20.glViewport(0, 0, width, height)
        // Example with two filters A and B: input draws textureId into its buffer, A reads that
        // texture, B reads A's, and the output pass draws B's texture into frameBuffer. An
        // inactive filter is skipped and its input passes on unchanged.
        inputFilter.drawFrom(textureId)
        var texture = inputFilter.frameBufferTexture[0]
        synchronized(filters) {
            for (filter in filters.values) {
                if (isActive(filter)) {
                    filter.drawFrom(texture)
                    texture = filter.frameBufferTexture[0]
                }
            }
            // The output filter draws into this bound frame buffer rather than its own, so the
            // stickers blend on top in the same target.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0])
            outputFilter.drawFrom(texture, false)
            // Stickers cover the frame only as far as their alpha allows; blending is switched off
            // again afterwards for the passes that follow.
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            for (sticker in stickers) {
                if (isActive(sticker)) {
                    sticker.draw(transformMatrix)
                }
            }
            GLES20.glDisable(GLES20.GL_BLEND)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        }
    }

    /** A filter with no time sections shows all the time; one with sections only inside them. */
    private fun isActive(filter: BaseFilter): Boolean =
        filter.renderSections.isEmpty() || filter.isEffectActive(timestamp)

    fun release() {
        synchronized(filters) {
            filters.values.forEach { it.release() }
            stickers.forEach { it.release() }
        }
        inputFilter.release()
        outputFilter.release()
        deleteFrameBuffer()
        // After release, draw() does nothing until init() runs again, and the frame buffer ids
        // read 0.
        initialized = false
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(inputFilter: NormalFilter, useOes: Boolean = true): FilterManager {
            // useOes defaults to true for the camera's external texture; pass false for a plain 2D
            // texture.
            inputFilter.isUseOes = useOes
            return FilterManager(inputFilter)
        }
    }
}
