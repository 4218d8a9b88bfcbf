/*
 * A GLSurfaceView that draws ExoPlayer video through an EPlayerRenderer and sizes itself to the
 * video's aspect ratio. init must run first, because it configures EGL, creates the renderer and
 * installs it. Until then the delegating setters do nothing, since renderer is null, and
 * getSurface throws. setSimpleExoPlayer registers the view as a VideoListener, so
 * onVideoSizeChanged stores the video dimensions and requests a layout that onMeasure uses to
 * shrink one side. onPause releases the renderer while the EGL context is kept across the pause.
 */
package com.belraren.shortvideosdk.widget.view

import android.content.Context
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.video.VideoListener
import com.belraren.shortvideosdk.egl.player.EglConfigChooser
import com.belraren.shortvideosdk.egl.player.EPlayerRenderer
import com.belraren.shortvideosdk.egl.player.EglContextFactory
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.utils.FilterIndex
import javax.microedition.khronos.egl.EGLConfig

class EPlayerView(private val ctx: Context, attribute: AttributeSet?) : GLSurfaceView(ctx, attribute), VideoListener {

    private var renderer: EPlayerRenderer? = null
    private val DEFAULT_VIDEO_ASPECT = 16f / 9f
    private var player: SimpleExoPlayer? = null
    private var videoAspect = DEFAULT_VIDEO_ASPECT
    /**
     * A value of -1 marks that no video size has been reported yet, and onMeasure leaves the
     * measured size alone until both dimensions are positive.
     */
    private var videoWidth = -1
    private var videoHeight = -1

    /**
     * The three values are stored before requestLayout so that the next onMeasure sees a
     * consistent width, height and aspect.
     */
    private fun notifyVideoSizeChanged(width: Int, height: Int, aspecet: Float) {
        videoAspect = aspecet
        videoWidth = width
        videoHeight = height
        requestLayout()
    }

    /**
     * Logs only when DebugLog is enabled. A single argument is printed by toString, several as a
     * bracketed list, and none as "null".
     */
    private fun logE(vararg msg: Any) {
        if (DebugLog.isEnabled()) {
            if (msg.isEmpty()) {
                Log.e(EPlayerView::class.simpleName, "null")
            } else {
                Log.e(EPlayerView::class.simpleName, if (msg.size == 1) msg[0].toString() else msg.contentToString())
            }
        }
    }

    private fun logI(vararg msg: Any) {
        if (DebugLog.isEnabled()) {
            if (msg.isEmpty()) {
                Log.i(EPlayerView::class.simpleName, "null")
            } else {
                Log.i(EPlayerView::class.simpleName, if (msg.size == 1) msg[0].toString() else msg.contentToString())
            }
        }
    }

    fun addGlFilter(indexInAll: FilterIndex, glFilter: RenderFilter) {
        renderer?.addFilter(indexInAll, glFilter)
    }

    fun enableMatting(enable: Boolean) {
        renderer?.enableMatting(enable)
    }

    fun enableRecording(enable: Boolean) {
        renderer?.setRecording(enable)
    }

    /**
     * Throws NullPointerException if called before init has created the renderer.
     */
    fun getSurface(): Surface {
        return renderer?.obtainSurface()!!
    }

    /**
     * GLSurfaceView requires the client version, context factory and config chooser to be set
     * before setRenderer, and setRenderer may only be called once, so this must run once.
     */
    fun init(isExternalSurface: Boolean = false, isStartDrawFrameOnSetEglEnv: Boolean = false) {
        setEGLContextClientVersion(2)
        setZOrderMediaOverlay(true)
        holder.setFormat(PixelFormat.RGBA_8888)
        setEGLContextFactory(EglContextFactory())
        logE("model=" + Build.MODEL)
        // The custom config chooser is skipped on this model
        if (!Build.MODEL.contains("HTC_X9u")) {
            setEGLConfigChooser(EglConfigChooser())
        }
        renderer = EPlayerRenderer(this, ctx, isExternalSurface, isStartDrawFrameOnSetEglEnv)
        setRenderer(renderer)
        renderer!!.prepare()
        preserveEGLContextOnPause = true
        left = 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = measuredWidth
        var height = measuredHeight
        logI("measuredWidth = $width measuredHeight = $height")
        // Shrink one side so the view keeps the video's aspect ratio
        if (videoWidth > 0 && videoHeight > 0) {
            // The side that would overflow is shrunk. Example: a 1080x1920 view with a 1920x1080
            // video gives widthAspect 0.5625 and heightAspect about 1.78. Since widthAspect is
            // smaller, the height becomes 1080 / 1.78 ≈ 607, giving 1080x607.
            val widthAspect = 1.0f * width / videoWidth
            val heightAspect = 1.0f * height / videoHeight
            if (widthAspect > heightAspect) {
                width = (height * videoAspect).toInt()
            } else {
                height = (width / videoAspect).toInt()
            }
            logI("Updated measured width=$width height=$height")
        }
        setMeasuredDimension(width, height)
    }


    override fun onPause() {
        super.onPause()
        renderer?.release()
    }

    override fun onRenderedFirstFrame() {
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        super.onSurfaceSizeChanged(width, height)
    }

    override fun onVideoSizeChanged(
        width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float
    ) {
        logI("onVideoSizeChanged: width=$width height=$height pixelWidthHeightRatio=$pixelWidthHeightRatio")
        // The pixel ratio corrects for non-square pixels, for example 720x480 with ratio 1.185
        // gives an aspect of about 1.78.
        var aspect: Float = width.toFloat() / height * pixelWidthHeightRatio
        notifyVideoSizeChanged(width, height, aspect)
    }


    fun removeGlFilter(indexInAll: FilterIndex) {
        renderer?.removeFilter(indexInAll)
    }

    fun setEncodeResolution(width: Int, height: Int) {
        renderer?.setOutputSize(width, height)
    }

    fun setFrameDataCallback(callback: EPlayerRenderer.FrameCallBack) {
        renderer?.setFrameCallBack(callback)
    }

    fun setRenderCallback(callback: RenderCallback) {
        renderer?.setRenderCallback(callback)
    }

    /**
     * The view takes over the player. Any previously set player is released before the new one is
     * stored, registered for size callbacks and handed to the renderer.
     */
    fun setSimpleExoPlayer(player: SimpleExoPlayer): EPlayerView {
        if (this.player != null) {
            this.player!!.release()
            this.player = null
        }
        this.player = player
        this.player!!.addVideoListener(this)
        renderer?.setPlayer(player)
        return this
    }

    /**
     * These hooks mirror the GLSurfaceView.Renderer stages and reach the renderer through
     * setRenderCallback.
     */
    interface RenderCallback {
        fun onDrawFrame()

        fun onSurfaceChanged(width: Int, height: Int)

        fun onSurfaceCreated(config: EGLConfig)

    }

}
