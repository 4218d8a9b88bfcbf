package com.belraren.shortvideosdk.egl.player

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.os.SystemClock
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.widget.view.EPlayerView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

/**
 * A GLSurfaceView renderer that draws each frame into an off-screen RenderTarget of the surface's
 * size (onDraw) and then draws it onto the screen; the render callback hears of each step.
 * Previewing starts at prepare(): startTimeMs is the time the frames' pts are measured from.
 */
abstract class BaseRenderer : GLSurfaceView.Renderer {

    protected var callback: EPlayerView.RenderCallback? = null
    protected var startTimeMs = 0L
    private var previewing = false
    private val renderTarget = RenderTarget()
    private var screenFilter: RenderFilter? = null

    fun prepare() {
        startTimeMs = SystemClock.elapsedRealtime()
        previewing = true
    }

    fun isPreviewing(): Boolean = previewing

    abstract fun onSurfaceCreated(config: EGLConfig)

    abstract fun onSurfaceChanged(width: Int, height: Int)

    abstract fun onDraw(fbo: RenderTarget)

    final override fun onSurfaceCreated(gl: GL10?, config: EGLConfig) {
        screenFilter = RenderFilter().apply { init() }
        onSurfaceCreated(config)
    }

    final override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        renderTarget.setSize(width, height)
        GLES20.glViewport(0, 0, width, height)
        onSurfaceChanged(width, height)
    }

    final override fun onDrawFrame(gl: GL10?) {
        renderTarget.bind()
        onDraw(renderTarget)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(0, 0, renderTarget.width, renderTarget.height)
        screenFilter?.draw(renderTarget.textureId, null)
        callback?.onDrawFrame()
    }
}
