/*
 * Renders each camera frame for on-screen preview: the frame is drawn into the camera surface's
 * texture, run through the filter manager's framebuffer chain, then drawn onto a preview window
 * surface and swapped. Most GL work is posted to the pipeline's queue so it runs on the pipeline
 * thread, while a lock guards swapping the filter manager and reading the framebuffer id arrays.
 * The expected order is attachSurface, which queues filter setup and preview surface creation,
 * then onFrameAvailable per frame, and stop or release to tear down. Two FPS counters report to
 * the same callback, which tells them apart by identity.
 */
package com.belraren.shortvideosdk.render.impl

import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.util.Log

import androidx.annotation.Keep

import com.belraren.shortvideosdk.camera.LangCamera
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.FpsCounter
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.render.Render
import com.belraren.shortvideosdk.texture.impl.FilterManager
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter
import com.belraren.shortvideosdk.texture.impl.filter.NormalFilter
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker
import com.belraren.shortvideosdk.utils.FilterIndex
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo

import com.belraren.shortvideosdk.egl.CameraEglSurface
import com.belraren.shortvideosdk.egl.PreviewEglSurface
import com.belraren.shortvideosdk.pipeline.RenderPipeline

import java.util.Arrays

/**
 * filterManager may be null here; prepareFilters then creates one with a NormalFilter.
 */
class VideoRender(
    context: MediaContext,
    private val cameraSurface: CameraEglSurface,
    private val pipeline: RenderPipeline,
    private var filterManager: FilterManager? = null,
    private var renderListener: Render.OnRenderListener? = null
) : Render, FpsCounter.FpsListener {
    var mediaContext: MediaContext = context

    /**
     * 用于显示的SurfaceTexture
     */
    private var surfaceTexture: SurfaceTexture? = null

    /**
     * 用于显示的previewEglSurface
     */
    private var previewEglSurface: PreviewEglSurface? = null
    /**
     * Framebuffer size used by drawFilters' viewport, set from the video config in prepareFilters
     * and from setViewSize, and separate from the preview size kept in mediaContext.viewSize.
     */
    private var width = 0
    private var height = 0
    /**
     * Guards filterManager replacement, filter and sticker edits, the filter draw and the id
     * arrays below.
     */
    private val lock = Any()

    private val tag = "VideoRender"

    /**
     * 帧缓冲
     */
    private val frameBufferIds = IntArray(1)
    /**
     * Single-slot arrays filled in place by setupFilterManager, so an array already handed out
     * through the getters sees later ids too.
     */
    private val frameBufferTextureIds = IntArray(1)

    /**
     * 4x4 transform matrix of the camera frame
     */
    private val mvpMatrix = FloatArray(16)

    /**
     * Both counters use this object as listener, and onFpsUpdated compares the sender against
     * videoFpsCounter.
     */
    private val videoFpsCounter = FpsCounter.create().apply {
        setListener(this@VideoRender)
    }
    private val renderFpsCounter = FpsCounter.create().apply {
        setListener(this@VideoRender)
    }

    /**
     * Reset by release, so the first frame shown after a release fires onFirstFrame again.
     */
    private var firstFrame = true

    /**
     * 获取帧缓冲的纹理ids
     */
    override fun getTextureIds(): IntArray {
        // Returns the live array rather than a copy, so its contents can still change after the
        // lock is left.
        synchronized(lock) {
            return frameBufferTextureIds
        }
    }

    /**
     * 获取渲染的输出缓冲区Ids
     */
    override fun getOutputTextureIds(): IntArray {
        synchronized(lock) {
            return frameBufferIds
        }
    }

    /**
     * 渲染一帧
     */
    override fun startRendering() {
        // The video counter marks start and end together, one tick per camera frame, while the
        // render counter's end here pairs with the start marked at the end of the previous call.
        videoFpsCounter.markFrameStart()
        videoFpsCounter.markFrameEnd()
        renderFpsCounter.markFrameEnd()

        //绘制相机帧数据到共享纹理
        clearCameraSurface()
        //把共享纹理交给滤镜绘制
        drawFilters()

        // 没有预览surface时不上屏,也不计本帧
        previewEglSurface ?: return
        // The camera and filter passes above still run without a preview surface, but the
        // first-frame callback and render counter start are skipped.
        previewEglSurface?.apply {
            makeCurrent()
            GLES20.glViewport(
                0,
                0,
                mediaContext.viewSize
                    .width,
                mediaContext.viewSize
                    .height
            )
            // glClearColor only affects later glClear calls in this context, so this clear uses
            // the color left from the previous frame.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glClearColor(
                0.0f,
                0.0f,
                0.0f,
                0.0f
            )

            //当前window渲染到surface上
            previewEglSurface?.draw(mvpMatrix)

            //渲染帧到surface上
            previewEglSurface?.swapBuffers()
        }
        // Fires only for a frame that reached the preview surface.
        if (firstFrame) {
            firstFrame = false
            renderListener?.onFirstFrame()
        }
        renderFpsCounter.markFrameStart()
    }

    /**
     * 新的相机帧到达时提交渲染
     */
    override fun onFrameAvailable() {
        // Each arriving frame queues one render task, so rendering happens on the pipeline thread
        // whatever thread reports the frame.
        pipeline.queueEvent(Runnable {
            startRendering()
        })
    }

    override fun post(runnable: Runnable) {
        pipeline.queueEvent(runnable)
    }

    override fun release() {
        // stop only queues the teardown, while firstFrame is reset at once on the calling thread.
        stop()
        firstFrame = true
    }


    /**
     * Surface and view size are stored immediately, and the preview surface is only created once
     * the queued prepareFilters reaches updatePreviewSurface.
     */
    override fun attachSurface(surface: SurfaceTexture?, width: Int, height: Int) {
        surfaceTexture = surface
        mediaContext.viewSize.width = width
        mediaContext.viewSize.height = height
        debugLog("view size=$width x $height")
        debugLog("start")
        pipeline.queueEvent(Runnable {
            prepareFilters()
            Log.i(tag, "started")
        })
    }

    /**
     * The queued block only updates an existing preview surface; if none exists yet, the stored
     * texture lets a later updatePreviewSurface create it.
     */
    override fun updatePreview(texture: SurfaceTexture, width: Int, height: Int) {
        debugLog("updatePreview ${width}x$height")
        surfaceTexture = texture
        mediaContext.viewSize.width = width
        mediaContext.viewSize.height = height
        pipeline.queueEvent(Runnable {
            previewEglSurface?.apply {
                updateSurface(texture)
                makeCurrent()
                updateSize(mediaContext)
            }
        })
    }

    override fun stop() {
        debugLog("release")
        pipeline.queueEvent(Runnable {
            // The camera context is made current before the preview surface and filter manager are
            // released; afterwards filterManager is null, so add and remove calls do nothing until
            // prepareFilters runs again.
            cameraSurface.makeCurrent()
            previewEglSurface?.release()
            previewEglSurface = null
            filterManager?.release()
            filterManager = null
            Log.i(tag, "released")
        })
    }

    /**
     * 把相机的新一帧绘制到相机surface
     */
    private fun clearCameraSurface() {
        // updateTexImage latches the newest camera image and the transform is read into mvpMatrix,
        // which the preview pass reuses later.
        cameraSurface.makeCurrent()
        //获取新一帧数据
        cameraSurface.updateTexImage()
        //获取图像变换矩阵
        cameraSurface.getTransformMatrix(mvpMatrix)

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glClearColor(0.3f, 0.3f, 0.3f, 0.0f)
        cameraSurface.draw(mvpMatrix)
    }

    override fun setViewSize(width: Int, height: Int) {
        // Work is queued only when the size changes; the fields are assigned now, and the task
        // reads this.width and this.height when it runs, so it uses the latest values.
        if (width != this.width || this.height != height) {
            this.width = width
            this.height = height
            pipeline.queueEvent(Runnable {
                cameraSurface.makeCurrent()
                cameraSurface.updateSize(
                    mediaContext
                )
                synchronized(lock) {
                    filterManager?.updateFrameBuffer(
                        this.width, this.height
                    )
                }
                // Called after the framebuffers are resized so the preview surface picks up the
                // current texture ids and size.
                updatePreviewSurface()
            })
        }
    }

    override fun setTimestamp(timestamp: Long) {
        // Runs on the caller's thread without the lock or the queue.
        filterManager?.setTimestamp(timestamp)
    }

    override fun setCameraIndex(index: LangCamera.CameraIndex) {
        filterManager?.frontCamera = index == LangCamera.CameraIndex.FRONT
    }

    override fun addFilter(index: FilterIndex, filter: BaseFilter) {
        // Edits are made under the lock so they cannot overlap a draw in drawFilters, and they do
        // nothing while filterManager is null.
        synchronized(lock) {
            filterManager?.addFilter(index, filter)
        }
    }

    override fun addSticker(sticker: BaseSticker) {
        synchronized(lock) {
            filterManager?.addSticker(sticker)
        }
    }

    override fun removeFilter(index: FilterIndex) {
        synchronized(lock) {
            filterManager?.removeFilter(index)
        }
    }

    override fun removeSticker(sticker: BaseSticker) {
        synchronized(lock) {
            filterManager?.removeSticker(sticker)
        }
    }

    private fun drawFilters() {
        synchronized(lock) {
            //每一个EglContext必须绑定,否则会产生EGl_BAD_SURFACE异常!

            cameraSurface.makeCurrent()

            // The viewport covers the framebuffer size, not the preview view size.
            GLES20.glViewport(0, 0, width, height)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glClearColor(0.3f, 0.3f, 0.3f, 0.0f)
            filterManager?.apply {
                draw(null)
            }
        }
    }

    override fun addSticker(stickerVideoInfo: StickerVideoInfo) {
        TODO("not implemented")
    }


    override fun removeFilter(filter: BaseFilter) {
        synchronized(lock) {
            filterManager?.removeFilter(filter)
        }
    }

    private fun prepareFilters() {
        // The framebuffer size is taken from the video config, replacing any size set earlier by
        // setViewSize.
        val videoWidth = mediaContext.videoConfig.videoWidth
        val videoHeight = mediaContext.videoConfig.videoHeight
        width = videoWidth
        height = videoHeight
        val filter = filterManager ?: FilterManager.create(NormalFilter())
        setupFilterManager(filter)
    }

    /**
     * If the passed manager is already the current one, it is released and then initialized again.
     * Its width, height, input texture and EGL surface must be set before init, which creates the
     * framebuffer whose ids are then copied out.
     */
    private fun setupFilterManager(filterManager: FilterManager) {
        synchronized(lock) {
            cameraSurface.makeCurrent()
            //release last filterManager
            this.filterManager?.release()
            this.filterManager = filterManager
            this.filterManager!!.apply {
                this.width = this@VideoRender.width
                this.height = this@VideoRender.height
                textureId = cameraSurface.textureId
                currentEglSurface = cameraSurface
                init()
                frameBufferIds[0] = frameBuffer[0]
                frameBufferTextureIds[0] = frameBufferTexture[0]
            }
        }
        // Runs outside the lock, after the ids have been copied.
        updatePreviewSurface()
    }


    /**
     * 管理一个preview surface
     */
    private fun updatePreviewSurface() {
        // The preview surface is created once. It samples the framebuffer texture and shares the
        // camera surface's EGL context, which is what makes that texture visible to it.
        if (previewEglSurface == null && surfaceTexture != null) {
            previewEglSurface = PreviewEglSurface.create(
                surfaceTexture!!,
                getTextureIds(),
                cameraSurface.eglContext
            )
            previewEglSurface?.apply {
                makeCurrent()
                prepare()
            }
        }
        // Also runs right after creation, so a new surface is prepared twice. Texture ids and size
        // are refreshed on every call.
        previewEglSurface?.apply {
            updateTextureIds(this@VideoRender.getTextureIds())
            makeCurrent()
            prepare()
            updateSize(mediaContext)
        }
    }

    override fun onFpsUpdated(measurer: FpsCounter, fps: Float) {
        // Any counter other than videoFpsCounter is logged as the render rate.
        if (measurer == videoFpsCounter) {
            debugLog("Video frame rate=$fps")
        } else {
            debugLog("Render rate=$fps")
        }
    }

    /**
     * With no arguments it logs "null". A single argument is logged through toString, and several
     * are joined by Arrays.toString.
     */
    private fun debugLog(vararg messages: Any?) {
        if (DebugLog.isEnabled()) {
            if (messages.isEmpty()) {
                Log.i(VideoRender::class.simpleName, "null")
            } else {
                val message = if (messages.size == 1) {
                    messages[0].toString()
                } else {
                    Arrays.toString(messages)
                }
                Log.i(VideoRender::class.simpleName, message)
            }
        }
    }

    @Keep
    companion object {
        /**
         * useOes is passed to FilterManager.create and defaults to true. The manager built by
         * prepareFilters when none exists does not receive it.
         */
        fun create(
            context: MediaContext,
            cameraSurface: CameraEglSurface,
            pipeline: RenderPipeline,
            useOes: Boolean = true,
            renderListener: Render.OnRenderListener? = null
        ): VideoRender {
            return VideoRender(
                context,
                cameraSurface,
                pipeline,
                FilterManager.create(NormalFilter(), useOes),
                renderListener
            )
        }
    }
}
