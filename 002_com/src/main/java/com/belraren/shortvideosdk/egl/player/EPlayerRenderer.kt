/*
 * Renders decoded video frames from an external OES texture through a chain of filters, and can
 * tilt and shift the picture using device orientation and a portrait segmentation mask. A
 * SurfaceTexture callback sets a flag and requests a render. onDraw then latches the frame and
 * draws it with cameraFilter. The result passes through intermediate filters, then a
 * second-to-last filter that fills a preview buffer for FrameCallBack, then a last filter that
 * draws to the destination target. When matting is on and recording is set, each frame is also
 * drawn into a GraphicBuffer at the model's input size and segmented, and the mask's edges steer a
 * per-frame vertical offset. Sensor rotation and the recording flag arrive from other threads
 * under matrixLock, while frameAvailable is guarded by the renderer's monitor; onSurfaceCreated
 * and onSurfaceChanged must run before onDraw, since they build the texture, buffers and
 * projection.
 */
package com.belraren.shortvideosdk.egl.player

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.opengl.Matrix
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import androidx.annotation.Keep
import com.google.android.exoplayer2.SimpleExoPlayer
import com.belraren.graphicbuffer.GraphicBufferWrapper
import com.belraren.shortvideosdk.egl.helper.GlProgramHelper
import com.belraren.shortvideosdk.egl.player.filter.CameraPreviewFilter
import com.belraren.shortvideosdk.egl.player.filter.RenderFilter
import com.belraren.shortvideosdk.entity.Accelerometer
import com.belraren.shortvideosdk.entity.Accelerometer.CLOCKWISE_ANGLE
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.utils.FileUtil
import com.belraren.shortvideosdk.utils.FilterIndex
import com.belraren.shortvideosdk.utils.OrientationHelper
import com.belraren.shortvideosdk.utils.RecordCommon
import com.belraren.shortvideosdk.utils.SensorUtils
import com.belraren.shortvideosdk.widget.view.EPlayerView
import com.jalmevia.LangAIKit.PortraitModel
import com.jalmevia.LangAIKit.TFLiteInterpreterPortrait
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.locks.ReentrantLock
import javax.microedition.khronos.egl.EGLConfig
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Renderer for EPlayerView: draws the video frame, performs auto tilt-shift, and dispatches
 * preview frames for external processing.
 */
class EPlayerRenderer(
    private val glPreview: EPlayerView,
    private val ctx: Context,
    private val externalMode: Boolean = false,
    private var revealVideo: Boolean = false,
) : BaseRenderer(),
    SurfaceTexture.OnFrameAvailableListener,
    Accelerometer.OrientationListener {
    // -- Matrices and state --
    private val mvpMatrix = FloatArray(16)
    /**
     * Frustum in normal mode; identity after a surface change in matting mode, then replaced each
     * frame by perspectiveM in onDraw.
     */
    private val projectionMatrix = FloatArray(16)
    /**
     * Reset to identity on surface change; in matting mode rebuilt each frame from the sensor
     * rotation plus the vertical offset.
     */
    private val modelMatrix = FloatArray(16)
    /**
     * Set in onSurfaceCreated: eye at z=1 looking toward -z in matting mode, or at z=5 looking at
     * the origin otherwise.
     */
    private val viewMatrix = FloatArray(16)

    /**
     * Transform from the SurfaceTexture; stays identity until the first frame is latched in
     * onDraw.
     */
    private val textureMatrix = FloatArray(16).apply { Matrix.setIdentityM(this, 0) }
    private var aspectRatio = 1f
    /**
     * Order matters: onDraw treats the last entry as the output pass and the one before it as the
     * preview pass, and addFilter keeps PREVIEW_INDEX and ENCODE_INDEX at the tail.
     */
    private val filters = mutableListOf<RenderFilter>()
    /**
     * -1 means no preview buffer exists.
     */
    private var previewTexture = -1
    /**
     * Size of the preview buffer and callback frames; also feeds the view-angle math through
     * updateViewAngles.
     */
    private var outputWidth = 720
    private var outputHeight = 1280
    /**
     * Guards rotationMatrix, recording and the matrices onDraw builds from them, since sensor and
     * caller threads write while the GL thread reads.
     */
    private val matrixLock = ReentrantLock()
    /**
     * Latest sensor rotation, copied in by onRotationChanged.
     */
    private var rotationMatrix = FloatArray(16)
    private val accelerometer = Accelerometer(ctx)
    private val orientationHelper = OrientationHelper()
    private var mode = Mode.AUTO
    private var diagonal = 0.0
    /**
     * Used in MANUAL mode as the tangent of half the field of view: 1.0 gives 2·atan(1) = 90°.
     */
    private var manualTilt: Float = 1.0f
    private var graphicBufferTexture = GlProgramHelper.createTextureId()

    // -- Segmentation model and FOV calculations --
    private val baseFov = 45.0
    /**
     * Declared before offsetStep, which reads its output span during construction.
     */
    private var portraitModel: PortraitModel = TFLiteInterpreterPortrait(ctx)
    /**
     * One mask row or column in normalized offset units; onDraw moves currentOffset by at most
     * this per frame, so a span of 100 gives 0.01.
     */
    private val offsetStep: Float = 1.0f / portraitModel.getOutputSpan()
    /**
     * This uses the 720x1280 defaults. The diagonal is sqrt(720² + 1280²) ≈ 1468.6 and acos(1280 /
     * 1468.6) ≈ 29.4°. setOutputSize recomputes this, diagonal and fovDeg.
     */
    private var limitAngle = 0f
    /**
     * Field of view for an untilted device, computeFov(0); the tilt-dependent currentFovDeg is
     * measured against it to size the offset.
     */
    private var fovDeg = 0f

    /**
     * Placed after limitAngle and fovDeg because property initializers run in declaration order;
     * earlier, their zero initializers would overwrite what updateViewAngles writes.
     */
    init {
        updateViewAngles()
    }

    /**
     * Declared after init so it starts from the computed fovDeg rather than zero.
     */
    private var currentFovDeg = fovDeg

    /**
     * Leftmost and rightmost mask columns found by measureColumnEdges; minColumn equals the width
     * when none is found.
     */
    private var maxColumn: Int = 0
    private var minColumn: Int = 0
    private var columnSpan: Float = 0f

    /**
     * Represents the way to control the effect of tilt-shift.
     */
    enum class Mode {
        AUTO,
        MANUAL,
    }

    @Keep
    interface FrameCallBack {
        fun onPreviewFrameAvailable(costTimeMs: Long)

        /**
         * Receives YUV420P bytes from the preview buffer at outputWidth x outputHeight, with pts
         * in milliseconds since BaseRenderer's startTimeMs.
         */
        fun onPreviewFrameCallBack(
            data: ByteArray,
            imgWidth: Int,
            imgHeight: Int,
            imgFormat: Int,
            pts: Long,
        )
    }

    private var frameCallBack: FrameCallBack? = null

    private var graphicBuffer: GraphicBufferWrapper? = null

    private var previewBuffer: GraphicBufferWrapper? = null

    private var textureHolder: TextureHolder? = null
    private var framebufferIds: IntArray? = null
    private var previewFramebuffer: IntArray? = null
    /**
     * Latest segmentation result, row-major with getOutputWidth() columns and getOutputSpan()
     * rows; the edge scans count a byte when it is zero or negative.
     */
    private var maskData: ByteArray? = null
    /**
     * Set on the SurfaceTexture callback thread and cleared on the GL thread, both under the
     * renderer's monitor.
     */
    private var frameAvailable = false
    private var oesTextureId: Int = 0
    private var cameraFilter: CameraPreviewFilter? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Reset on each surface change so dispatchPreviewFrame skips the first frame after it.
     */
    private var previewFrameCount = 0
    private var surfaceWidth = 0
    private var surfaceHeight = 0
    private var previewCallbackEnabled = false
    private var saveMask = false
    /**
     * Topmost mask row found by measureRowEdges; the offset reference in 90° and 270° recordings.
     */
    private var minRow: Int = 0
    private var rowSpan: Float = 0f

    private var recording = false
    /**
     * Normalized vertical shift the mask edges ask for; currentOffset eases toward it by
     * offsetStep per frame so the picture does not jump.
     */
    private var targetOffset = 0.0f
    private var currentOffset = 0.0f

    /**
     * Scratch objects for saving the mask image, allocated once and reused across frames.
     */
    private var maskBitmap: Bitmap? = null
    private var rgbaBuffer: ByteBuffer? = null
    private var maskPixels: IntArray? = null
    private var argbPixels: IntArray? = null

    /**
     * Does nothing when no buffer exists, so repeated calls or calls before creation have no
     * effect; deleting a GL framebuffer needs the GL context current.
     */
    private fun releasePreviewBuffer() {
        previewBuffer?.let {
            it.destroy()
            previewTexture = -1
            GLES20.glDeleteFramebuffers(1, previewFramebuffer, 0)
            previewFramebuffer = null
            previewBuffer = null
        }
    }

    /**
     * Dispatches the rendered preview frame to the callback.
     */
    private fun dispatchPreviewFrame() {
        val format = RecordCommon.FORMAT_YUV420P
        val data = previewBuffer?.getVideoData(true)
        // isPreviewing and startTimeMs come from BaseRenderer.
        if (isPreviewing()) {
            // skip the first frame
            if (previewFrameCount > 0) {
                frameCallBack?.onPreviewFrameCallBack(
                    data!!,
                    outputWidth,
                    outputHeight,
                    format,
                    SystemClock.elapsedRealtime() - startTimeMs,
                )
            }
            // Counts only while previewing; once past zero, every frame is sent.
            previewFrameCount++
        }
    }

    /**
     * Like releasePreviewBuffer, acts only when the buffer exists and must run with the GL context
     * current.
     */
    private fun releaseGraphicBuffer() {
        graphicBuffer?.let {
            it.destroy()
            graphicBuffer = null
            graphicBufferTexture = -1
            GLES20.glDeleteFramebuffers(1, framebufferIds, 0)
            framebufferIds = null
        }
    }

    /**
     * Creates the Surface lazily on the current SurfaceTexture and returns the same one until
     * releaseTextureHolder clears it; textureHolder must exist, which onSurfaceCreated ensures.
     */
    fun obtainSurface(): Surface {
        if (null == surface) {
            val message = "create surfaceTexture:${textureHolder!!.surfaceTexture}"
            if (DebugLog.isEnabled()) {
                Log.i(EPlayerRenderer::class.simpleName, message)
            }
            surface = Surface(textureHolder!!.surfaceTexture)
        }
        return surface!!
    }

    /**
     * Sensor callbacks are registered only if matting is on at this point, though the
     * accelerometer always starts; both filters are queued to the GL thread, ENCODE first, so
     * PREVIEW follows it at the tail.
     */
    fun setupFilters() {
        if (revealVideo) {
            accelerometer.setListener(this)
        }
        accelerometer.start()
        this.addFilter(FilterIndex.ENCODE_INDEX, RenderFilter(true))
        this.addFilter(FilterIndex.PREVIEW_INDEX, RenderFilter())
    }

    /**
     * Runs on the SurfaceTexture callback thread; because the flag is set under the monitor onDraw
     * uses, a frame signalled after onDraw's check still triggers the next update.
     */
    @Synchronized
    override fun onFrameAvailable(previewTexture: SurfaceTexture) {
        frameAvailable = true
        glPreview.requestRender()
    }

    /**
     * Frees GL objects, so it must run with the GL context current; the iterator removes each
     * filter while walking the list, which a for-each loop could not do.
     */
    fun release() {
        val iterator = filters.iterator()
        while (iterator.hasNext()) {
            iterator.next().release()
            iterator.remove()
        }
        cameraFilter?.release()
        // Preview buffers are only created in externalMode.
        if (externalMode) {
            releasePreviewBuffer()
        }
        releaseGraphicBuffer()
        releaseTextureHolder()
        accelerometer.stop()
    }

    /** Releases the video texture and the Surface obtainSurface made on it. */
    private fun releaseTextureHolder() {
        textureHolder?.release()
        surface?.release()
        surface = null
    }

    /**
     * Offscreen target for the frame fed to the segmentation model, sized to the model's input.
     */
    private fun createGraphicBuffer(width: Int, height: Int) {
        graphicBuffer = GraphicBufferWrapper.createInstance(
            glPreview.context, width, height,
            1,
        )
        graphicBuffer?.let {
            framebufferIds = IntArray(1)
            GLES20.glGenFramebuffers(1, framebufferIds, 0)
            graphicBufferTexture = it.createTexture(framebufferIds!![0])
            // The attach acts on whichever framebuffer is bound, so it relies on createTexture
            // having bound framebufferIds[0]; both bindings are reset afterwards.
            GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                graphicBufferTexture,
                0,
            )
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        }
        val message = "initGB: width=$width, height=$height"
        if (DebugLog.isEnabled()) {
            Log.d(EPlayerRenderer::class.simpleName, message)
        }
    }

    fun setRenderCallback(renderCallback: EPlayerView.RenderCallback) {
        callback = renderCallback
    }

    fun setPreviewCallbackEnabled(enabled: Boolean) {
        previewCallbackEnabled = enabled
    }

    fun setPlayer(simpleExoPlayer: SimpleExoPlayer) {
        player = simpleExoPlayer
    }

    /**
     * Same setup as createGraphicBuffer but at the output size, backing the preview pass that
     * onDraw reads back for FrameCallBack.
     */
    private fun createPreviewBuffer(width: Int, height: Int) {
        previewBuffer = GraphicBufferWrapper.createInstance(
            glPreview.context,
            width, height, 1,
        )
        previewBuffer?.let {
            previewFramebuffer = IntArray(1)
            GLES20.glGenFramebuffers(1, previewFramebuffer, 0)
            previewTexture = it.createTexture(previewFramebuffer!![0])
            GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D,
                previewTexture,
                0,
            )
        }
    }

    /**
     * An existing preview buffer keeps its old size until onSurfaceChanged recreates it at the new
     * one.
     */
    fun setOutputSize(width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
        updateViewAngles()
    }

    /** Derives diagonal, limitAngle and fovDeg from the output size. */
    private fun updateViewAngles() {
        diagonal = sqrt(outputWidth.toDouble().pow(2.0) + outputHeight.toDouble().pow(2.0))
        // Angle between the diagonal and the vertical side; mapAngle uses it to set the end of its
        // range.
        limitAngle = Math.toDegrees(acos(outputHeight / diagonal)).toFloat()
        // computeFov(0) takes the else branch with 45°, giving about 69.5° for 720x1280.
        fovDeg = computeFov(0f)
    }

    /**
     * Runs on the GL thread via queueEvent. PREVIEW_INDEX and ENCODE_INDEX are appended and any
     * other index goes to the front, so later-added effect filters run first. Adding an index
     * twice keeps both entries, and filtersDirty makes onDraw init the new filter at the target
     * size.
     */
    fun addFilter(index: FilterIndex, filter: RenderFilter) {
        glPreview.queueEvent {
            filter.filterIndex = index
            if (FilterIndex.PREVIEW_INDEX == index || FilterIndex.ENCODE_INDEX == index) {
                filters.add(filter)
            } else {
                filters.add(0, filter)
            }
            glPreview.requestRender()
            filtersDirty = true
        }
    }

    /**
     * Removes only the first filter with the index, and the break is required because continuing a
     * for-each after remove throws ConcurrentModificationException; a missing index only triggers
     * a redraw.
     */
    fun removeFilter(index: FilterIndex) {
        glPreview.queueEvent {
            for (filter in filters) {
                if (filter.filterIndex == index) {
                    filter.release()
                    filters.remove(filter)
                    break
                }
            }
            glPreview.requestRender()
            filtersDirty = true
        }
    }

    /** Turns the portrait matting (the segmentation reveal) on or off; it applies from the next surface change. */
    fun enableMatting(enable: Boolean) {
        revealVideo = enable
    }

    /**
     * Takes matrixLock so the flag cannot change while onDraw builds a frame's matrices.
     */
    fun setRecording(recording: Boolean) {
        matrixLock.lock()
        this.recording = recording
        matrixLock.unlock()
    }

    fun setFrameCallBack(frameCallBack: FrameCallBack) {
        this.frameCallBack = frameCallBack
    }

    /**
     * Makes a fresh OES texture and TextureHolder and drops the old Surface, so obtainSurface
     * wraps the new SurfaceTexture, then hands that Surface to the player on the UI thread or,
     * with no player, notifies callback.
     */
    override fun onSurfaceCreated(config: EGLConfig) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f)
        val textures = IntArray(1)
        GLES20.glGenTextures(textures.size, textures, 0)

        oesTextureId = textures[0]
        releaseTextureHolder()
        textureHolder = TextureHolder(oesTextureId).apply {
            this.setFrameAvailableListener(this@EPlayerRenderer)
        }
        GLES20.glBindTexture(textureHolder!!.textureTarget, oesTextureId)
        GlProgramHelper.setTextureParameters(
            textureHolder!!.textureTarget,
            GLES20.GL_LINEAR, GLES20.GL_NEAREST,
        )

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        cameraFilter = CameraPreviewFilter(textureHolder!!.textureTarget).also {
            it.init()
        }

        val videoSurface = obtainSurface()
        // Casting ctx to Activity means a player may only be set when the renderer was built with
        // an Activity context.
        if (null != player) {
            (ctx as Activity).runOnUiThread { player!!.setVideoSurface(videoSurface) }
        } else {
            callback?.onSurfaceCreated(config)
        }
        if (revealVideo) {
            Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 1f, 0f, 0f, -1f, 0f, 1f, 0f)
        } else {
            Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f)
        }
        synchronized(this) { frameAvailable = false }
        GLES20.glGetIntegerv(
            GLES20.GL_MAX_TEXTURE_SIZE,
            textures,
            0,
        )
    }

    /**
     * Computes the field of view from the tilt angle: per frame in [Mode.AUTO], and at 0° for the
     * untilted fovDeg that updateViewAngles sets.
     */
    private fun computeFov(accAngle: Float): Float {
        // Tilts up to 45° map to 45° minus the tilt and steeper ones go through mapAngle; for
        // 720x1280, 0° gives about 69.5° and 45° gives 2·atan(720 / 1468.6) ≈ 52.2°.
        val mappedAngle = if (accAngle > baseFov) {
                mapAngle(accAngle)
            } else {
                baseFov - accAngle
            }
        // Half-angle whose tangent is the width over the diagonal scaled by cos of the mapped
        // angle, doubled for the full angle.
        val degree = (Math.toDegrees(atan(outputWidth / (diagonal * cos(Math.toRadians(mappedAngle))))) * 2).toFloat()
        return degree
    }

    /**
     * Linear function y = kx + b that maps an angle in [baseFov, 90] to [0, baseFov - limitAngle].
     */
    private fun mapAngle(angle: Float): Double {
        // With limitAngle ≈ 29.4°, slope ≈ 15.6 / 45 ≈ 0.35, and the result is slope·(angle − 45),
        // so 45° maps to 0 and 90° to about 15.6°.
        val slope = (baseFov - limitAngle) / (90.0f - baseFov)
        return slope * angle + -baseFov * slope
    }

    /**
     * Scans column by column for bytes ≤ 0, which also takes in 0x80–0xFF because Kotlin bytes are
     * signed, and keeps the smallest and largest matching row; with no match minRow stays at
     * height and rowSpan falls back to 1.
     */
    private fun measureRowEdges(width: Int, height: Int, data: ByteArray) {
        minRow = height
        var maxRow = 0
        var span = 1
        for (col in 0 until width) {
            var row = 0
            while (row < height) {
                // Row-major layout: with width 4, column 1 of row 2 sits at index 9.
                val dataIndex = col + row * width
                val element = data[dataIndex].toInt()
                if (element <= 0) {
                    if (row < minRow) {
                        minRow = row
                    }
                    if (row > maxRow) {
                        maxRow = row
                        // skip the next row once a new maximum is found
                        row = if (row < height - 1) row + 1 else row
                    }
                }
                row++
            }
        }
        // A single matching row or none gives a span of 1, never zero.
        span = if (maxRow - minRow > 0) maxRow - minRow else span
        rowSpan = span.toFloat()
    }

    /**
     * Rebuilds size-dependent state; matting takes effect here, since the segmentation buffer is
     * created only if revealVideo is on now.
     */
    override fun onSurfaceChanged(width: Int, height: Int) {
        val message = "onSurfaceChanged width=$width  height=$height"
        if (DebugLog.isEnabled()) {
            Log.d(EPlayerRenderer::class.simpleName, message)
        }
        // cameraFilter comes from onSurfaceCreated, which must run first.
        cameraFilter!!.setSize(width, height)
        if (filters.size > 0) {
            for (filter in filters) {
                // Uninitialized filters are sized in onDraw after init instead.
                if (filter.isInitialized) {
                    filter.setSize(width, height)
                }
            }
        }
        surfaceWidth = width
        surfaceHeight = height
        if (externalMode) {
            releasePreviewBuffer()
            // Recreated at the output size, so setOutputSize changes reach the preview pass here.
            createPreviewBuffer(outputWidth, outputHeight)
        }
        releaseGraphicBuffer()
        if (revealVideo) {
            createGraphicBuffer(portraitModel.getInputWidth(), portraitModel.getInputHeight())
        }
        aspectRatio = width.toFloat() / height
        if (revealVideo) {
            Matrix.setIdentityM(projectionMatrix, 0)
        } else {
            // Anything drawn at z=0 lies on the near plane at distance 5 from the eye, where x
            // spans ±aspectRatio and y spans ±1.
            Matrix.frustumM(projectionMatrix, 0, -aspectRatio, aspectRatio, -1f, 1f, 5f, 7f)
        }

        // Clears any sensor rotation until onRotationChanged sends a new one.
        Matrix.setIdentityM(rotationMatrix, 0)
        Matrix.setIdentityM(modelMatrix, 0)
        callback?.onSurfaceChanged(width, height)
        // Restarts the first-frame skip in dispatchPreviewFrame.
        previewFrameCount = 0
    }

    /**
     * Per frame: latch the video frame, init pending filters, build matrices under matrixLock
     * (segmenting when recording in matting mode), draw the video with cameraFilter, then run the
     * filter chain into fbo.
     */
    override fun onDraw(fbo: RenderTarget) {
        synchronized(this) {
            if (frameAvailable) {
                // update texture data
                textureHolder!!.updateTexImage()
                textureHolder!!.getTransformMatrix(textureMatrix)
                frameAvailable = false
            }
        }
        if (filters.size > 0) {
            // Pending filters are initialized on the GL thread and sized to the destination
            // target, not the surface.
            if (filtersDirty) {
                for (filter in filters) {
                    if (!filter.isInitialized) {
                        filter.init()
                        filter.setSize(fbo.width, fbo.height)
                    }
                }
                filtersDirty = false
            }
            // first draw on the cameraFilter's fbo
            cameraFilter!!.drawer.bind()
            GLES20.glViewport(0, 0, cameraFilter!!.drawer.width, cameraFilter!!.drawer.height)
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        matrixLock.lock()
        // graphicBuffer exists only when matting was on at the last surface change.
        if (graphicBuffer != null) {
            Matrix.setIdentityM(modelMatrix, 0)
            if (recording) {
                // The segmentation pass uses the untilted fovDeg, not the tilt-dependent one.
                Matrix.perspectiveM(projectionMatrix, 0, fovDeg, aspectRatio, 1f, 500f)
                // Turns the frame for the model by recording orientation: Deg0 −90°, Deg180 +90°,
                // Deg270 180°, Deg90 none; only this pass uses it, since modelMatrix is
                // overwritten from the sensor rotation below.
                when (SensorUtils.recordOrientation) {
                    CLOCKWISE_ANGLE.Deg0 -> {
                        Matrix.rotateM(
                            modelMatrix,
                            0,
                            -90f,
                            0f,
                            0f,
                            1.0f,
                        )
                    }

                    CLOCKWISE_ANGLE.Deg180 -> {
                        Matrix.rotateM(
                            modelMatrix,
                            0,
                            90f,
                            0f,
                            0f,
                            1.0f,
                        )
                    }
                    CLOCKWISE_ANGLE.Deg270 -> {
                        Matrix.rotateM(
                            modelMatrix,
                            0,
                            180f,
                            0f,
                            0f,
                            1.0f,
                        )
                    }
                    CLOCKWISE_ANGLE.Deg90 -> {
                        Matrix.rotateM(
                            modelMatrix,
                            0,
                            0f,
                            0f,
                            0f,
                            1.0f,
                        )
                    }
                    else -> {}
                }
                // Saves the bound framebuffer and viewport so the offscreen pass can restore them
                // before the main draw.
                val preValues = IntArray(4)
                val preFrameBuffer = IntArray(1)
                GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, preFrameBuffer, 0)
                GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, preValues, 0)
                GLES20.glViewport(0, 0, portraitModel.getInputWidth(), portraitModel.getInputHeight())
                Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0)
                Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0)
                graphicBuffer?.let {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds!![0])
                }
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                cameraFilter!!.draw(oesTextureId, mvpMatrix, textureMatrix, aspectRatio, true)
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, preFrameBuffer[0])
                GLES20.glViewport(
                    preValues[0], preValues[1], preValues[2],
                    preValues[3],
                )
                // Lock gives CPU access to the rendered pixels, and the stride is passed because
                // rows can be wider than the image; unlock follows once the model has read them.
                val byteBuffer = graphicBuffer!!.lock()
                val buffStride: Int = graphicBuffer!!.stride()
                maskData = portraitModel.segmentFrame(byteBuffer, buffStride)
                graphicBuffer!!.unlock()
                // Writes an image file per frame; the pixels come from previewBuffer's RGBA data,
                // so this path needs externalMode.
                if (saveMask) {
                    if (null == maskBitmap) {
                        maskBitmap = Bitmap.createBitmap(
                            portraitModel.getOutputWidth(), portraitModel.getOutputSpan(),
                            Bitmap.Config.ARGB_8888,
                        )
                    }
                    val array = previewBuffer!!.rgbaVideoData
                    if (null != rgbaBuffer) {
                        // Reuses the buffer when large enough: put copies the bytes and
                        // position(0) rewinds for reading.
                        if (rgbaBuffer!!.limit() >= array.size) {
                            rgbaBuffer!!.put(array).position(0)
                        } else {
                            rgbaBuffer = ByteBuffer.wrap(array)
                                .order(ByteOrder.BIG_ENDIAN)
                        }
                    } else {
                        rgbaBuffer =
                            ByteBuffer.wrap(array).order(ByteOrder.BIG_ENDIAN)
                    }
                    // remaining() on the int view counts four bytes per pixel.
                    if (null == maskPixels || maskPixels!!.size < rgbaBuffer!!.asIntBuffer().remaining()) {
                        maskPixels = IntArray(rgbaBuffer!!.asIntBuffer().remaining())
                    }
                    // Bulk get into maskPixels; big-endian order packs each pixel as R, G, B, A
                    // from high byte to low.
                    rgbaBuffer!!.asIntBuffer()[maskPixels]
                    if (null == argbPixels) {
                        argbPixels = IntArray(maskPixels!!.size)
                    }
                    for (i in maskPixels!!.indices) {
                        // Reorders to ARGB: on the packed int, Color.alpha is R, red is G, green
                        // is B and blue is A, so argb(blue, alpha, red, green) yields A, R, G, B.
                        argbPixels!![i] = Color.argb(
                            Color.blue(maskPixels!![i]),
                            Color.alpha(
                                maskPixels!![i],
                            ),
                            Color.red(maskPixels!![i]), Color.green(maskPixels!![i]),
                        )
                    }
                    maskBitmap!!.setPixels(
                        argbPixels, 0,
                        portraitModel.getOutputWidth(), 0, 0, portraitModel.getOutputWidth(),
                        portraitModel.getOutputSpan(),
                    )
                    FileUtil.writeImageFile("imageBmp", maskBitmap!!, System.currentTimeMillis())
                }
            }
            // The model matrix starts from the latest sensor rotation as adjusted by
            // orientationHelper, whether or not recording.
            orientationHelper.recordRotation(rotationMatrix)
            System.arraycopy(rotationMatrix, 0, modelMatrix, 0, 16)
            orientationHelper.revertRotation(modelMatrix)
            val orientationAngle = abs(orientationHelper.currentRotation[0])
            // Folds angles above 90° back: 120° becomes 60°, 30° stays.
            val accelerometerAngle = if (orientationAngle > 90) 180.0f - orientationAngle else orientationAngle
            // MANUAL uses 2·atan(manualTilt), so 0.5 gives about 53.1°.
            currentFovDeg = if (mode == Mode.AUTO) {
                computeFov(accelerometerAngle)
            } else {
                (Math.toDegrees(atan(manualTilt.toDouble())) * 2).toFloat()
            }
            if (recording) {
                val compare: Int
                // For 90° and 270° recordings the shift is measured on rows, otherwise on columns;
                // for Deg180 the distance is counted from the right edge.
                if (SensorUtils.recordOrientation == CLOCKWISE_ANGLE.Deg90 ||
                    SensorUtils.recordOrientation ==
                    CLOCKWISE_ANGLE.Deg270
                ) {
                    measureRowEdges(portraitModel.getOutputWidth(), portraitModel.getOutputSpan(), maskData!!)
                    compare = minRow
                } else {
                    measureColumnEdges(
                        portraitModel.getOutputWidth(),
                        portraitModel.getOutputSpan(),
                        maskData!!,
                    )
                    compare = if (SensorUtils.recordOrientation == CLOCKWISE_ANGLE.Deg180) {
                        portraitModel.getOutputWidth() - maxColumn
                    } else {
                        minColumn
                    }
                }
                // Example with fovDeg 69.5, currentFovDeg 52.2 and a span of 100: fovValue 17.3
                // and mayBeOffset ≈ 19.2, so compare 10 gives baseOffset ≈ −9.2, inside ±19.2, and
                // targetOffset ≈ −0.092 after dividing by the span.
                val fovValue = fovDeg - currentFovDeg
                val mayBeOffset = fovValue / 90.0f * portraitModel.getOutputSpan()
                val baseOffset = -(mayBeOffset - compare)
                targetOffset = baseOffset
                // Clamps the magnitude to mayBeOffset while keeping the sign.
                targetOffset = if (abs(targetOffset) > mayBeOffset) if (targetOffset > 0) mayBeOffset else -mayBeOffset else targetOffset
                targetOffset /= portraitModel.getOutputSpan()
                // move the current offset towards the target by at most one step per frame
                if (currentOffset > targetOffset) {
                    // With offsetStep 0.01, the example above reaches −0.092 in ten frames, the
                    // last step clamped to the target.
                    currentOffset -= offsetStep
                    if (currentOffset < targetOffset) {
                        currentOffset = targetOffset
                    }
                } else if (currentOffset < targetOffset) {
                    currentOffset += offsetStep
                    if (currentOffset > targetOffset) {
                        currentOffset = targetOffset
                    }
                }
                // translateM post-multiplies, so the shift is along the model's y axis after the
                // sensor rotation.
                Matrix.translateM(modelMatrix, 0, 0.0f, currentOffset, 0.0f)
            }
            // Replaces the projection every matting frame with the tilt-dependent field of view.
            Matrix.perspectiveM(projectionMatrix, 0, currentFovDeg, aspectRatio, 1f, 500f)
        }
        // Outside matting mode this reuses the projection from onSurfaceChanged and the identity
        // model.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0)
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0)
        // Unlocked before drawing, so sensor updates wait only for the matrix work.
        matrixLock.unlock()
        // Draws into cameraFilter's framebuffer when filters exist, otherwise into whatever
        // framebuffer was bound on entry.
        cameraFilter!!.draw(oesTextureId, mvpMatrix, textureMatrix, aspectRatio)

        if (filters.size > 0) {
            // Each intermediate filter reads the previous output, but the preview pass leaves
            // currTexId unchanged, so the last two filters read the same texture.
            var currTexId = cameraFilter!!.drawer.textureId
            for ((index, filter) in filters.withIndex()) {
                // With a single filter it is also the last, and draws cameraFilter's output
                // straight to fbo.
                if (index == filters.size - 1) {
                    // last always draw to the destination fbo
                    fbo.bind()
                    GLES20.glViewport(0, 0, fbo.width, fbo.height)
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    filter.draw(currTexId, fbo)
                } else if (index == filters.size - 2) { // the one before last feeds the preview frame callback
                    // Needs previewFramebuffer, which only onSurfaceChanged creates, and only in
                    // externalMode.
                    if (previewCallbackEnabled) {
                        GLES20.glViewport(0, 0, outputWidth, outputHeight)
                        GLES20.glBindFramebuffer(
                            GLES20.GL_FRAMEBUFFER,
                            previewFramebuffer!![0],
                        )
                        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                        filter.draw(currTexId, null)
                        // Reads back right after drawing, before the default framebuffer is
                        // rebound.
                        dispatchPreviewFrame()
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                    }
                } else {
                    // Renders into the filter's own framebuffer and passes its texture to the next
                    // stage.
                    filter.drawer.bind()
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
                    filter.draw(currTexId, filter.drawer)
                    currTexId = filter.drawer.textureId
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
                }
            }
        }
    }

    /**
     * Same scan as measureRowEdges along columns: with no match minColumn stays at width,
     * maxColumn at 0 and columnSpan at 1.
     */
    private fun measureColumnEdges(width: Int, height: Int, segmentData: ByteArray) {
        maxColumn = 0
        minColumn = width
        var span = 1
        for (i in 0 until height) {
            var j = 0
            while (j < width) {
                // Row-major index j + i·width.
                val number: Int = segmentData[j + i * width].toInt()
                if (number <= 0) {
                    if (j < minColumn) {
                        minColumn = j
                    }
                    if (j > maxColumn) {
                        maxColumn = j
                        // skip the next column once a new maximum is found
                        if (j < width - 1) {
                            j++
                        }
                    }
                }
                j++
            }
        }
        // After a new maximum the next column in that row is skipped; width 8 with matches in
        // columns 2 and 5 gives span 3.
        span = if (maxColumn - minColumn > 0) maxColumn - minColumn else span
        columnSpan = span.toFloat()
    }

    /**
     * Only read in MANUAL mode.
     */
    fun setManualTilt(tilt: Float) {
        manualTilt = tilt
    }

    fun setMode(mode: Mode) {
        this.mode = mode
    }

    /**
     * Set by addFilter and removeFilter on the GL thread and cleared by onDraw once filters are
     * initialized.
     */
    private var filtersDirty = false

    /**
     * Reached through the listener setupFilters registers in matting mode; the copy is under
     * matrixLock, so onDraw, reading under the same lock, does not see a half-written matrix.
     */
    override fun onRotationChanged(rotationMatrix: FloatArray) {
        matrixLock.lock()
        System.arraycopy(rotationMatrix, 0, this.rotationMatrix, 0, 16)
        matrixLock.unlock()
    }

    /**
     * Created by obtainSurface and released together with the texture holder.
     */
    private var surface: Surface? = null
}
