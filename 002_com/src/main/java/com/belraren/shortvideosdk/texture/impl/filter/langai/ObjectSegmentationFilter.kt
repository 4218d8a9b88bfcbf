/*
 * Runs a portrait segmentation model on each frame of a GL filter chain and turns the per-pixel
 * result into a mask that subclasses draw over the source texture. Construction starts a
 * background handler thread. init() then allocates an output-sized mask bitmap and texture and,
 * unless frames come through the pixel reader, an input-sized graphic buffer with its own
 * framebuffer, and marks the filter ready. Each draw asks subclass hooks for the model input, then
 * either runs segmentFrame on the locked graphic buffer or blocks on a semaphore until onRead has
 * segmented a copy of the frame. The byte result goes to handleSegmentation, helped by setColors,
 * and then to applyOverlayToTexture; release() frees everything and makes draw a no-op.
 */
package com.belraren.shortvideosdk.texture.impl.filter.langai

import android.content.Context
import android.graphics.Bitmap
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import com.belraren.graphicbuffer.GraphicBufferWrapper
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.egl.EglSurface
import com.belraren.shortvideosdk.entity.Accelerometer
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.media.helper.SurfacePixelReader
import com.belraren.shortvideosdk.texture.TextureAnimator
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter
import com.jalmevia.LangAIKit.PortraitModel
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.Semaphore

/**
 * Subclasses must assign tfLite before init() runs, because preAllocateBuffers reads the model's
 * input and output sizes there; width, height and textureId pass straight to BaseFilter.
 */
open class ObjectSegmentationFilter(
        private val ctx: Context,
        protected var params: TFParams,
        width: Int = 0,
        height: Int = 0,
        textureId: IntArray = IntArray(1)
) : BaseFilter(width, height, textureId), SurfacePixelReader.OnReadListener,
        TextureAnimator {
    /**
     * Lifecycle: kUnInit until init() finishes, kReady while draw may run, kRelease after
     * release(). mName is only the label written to the status-change log.
     */
    enum class Status(var mName: String) {
        kUnInit("UnInit"),
        kReady("Ready"),
        kRelease("Release")
    }

    enum class Rotation {
        NORMAL,
        ROTATION_90,
        ROTATION_180,
        ROTATION_270;

        fun asInt(): Int {
            return when (this) {
                NORMAL -> 0
                ROTATION_90 -> 90
                ROTATION_180 -> 180
                ROTATION_270 -> 270
            }
        }

        companion object {
            /**
             * 360 is accepted as a full turn and becomes NORMAL; any other value outside 0, 90,
             * 180 and 270 (45 or -90, for example) throws IllegalStateException.
             */
            fun fromInt(rotation: Int): Rotation {
                return when (rotation) {
                    0 -> NORMAL
                    90 -> ROTATION_90
                    180 -> ROTATION_180
                    270 -> ROTATION_270
                    360 -> NORMAL
                    else -> throw IllegalStateException("$rotation is an unknown rotation. Needs to be either 0, 90, 180 or 270!")
                }
            }
        }
    }

    /**
     * Reading this lateinit property before a subclass assigns it throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var tfLite: PortraitModel
    /**
     * Posts to the thread started at construction; it is null after release, so runInBackground
     * then drops its runnable.
     */
    protected var handler: Handler? = null
    /**
     * Passed to loadTexture on each upload and replaced by its return value; releaseMaskTextures
     * resets it to noTexture.
     */
    protected var maskTexId: Int = TextureHelper.noTexture()
    /** True when the frame reaches the model through an ImageReader copy (SurfacePixelReader). */
    protected var usingPixelReader = false
    /** The EGL surface whose context the filter chain draws in (set by the FilterManager). */
    var currentEglSurface: EglSurface? = null
    protected var maskBmp: Bitmap? = null
    /**
     * Allocated lazily by handleSegmentation as outputWidth × outputSpan ints, one per mask pixel.
     */
    protected var maskPixels: IntArray? = null
    protected var VERBOSE = false
        private set
    /**
     * draw hands this to getPixelData only on a frame where the orientation has changed.
     */
    protected var textureArray: FloatArray? = null
    protected var aPositionLocation = 0
    protected var uTextureLocation = 0
    protected var aTextureCoordinateLocation = 0
    /**
     * Each table holds four (x, y) texture coordinates, one pair per vertex, made only of 0 and 1,
     * which flip depends on.
     */
    protected val TEXTURE_NO_ROTATION = floatArrayOf(
        0.0f, 0.0f, 1.0f, 0.0f,
        0.0f, 1.0f, 1.0f, 1.0f
    )
    protected val TEXTURE_ROTATED_90 = floatArrayOf(
        0.0f, 1.0f, 0.0f, 0.0f,
        1.0f, 1.0f, 1.0f, 0.0f
    )
    protected val TEXTURE_ROTATED_180 = floatArrayOf(
        1.0f, 1.0f, 0.0f, 1.0f,
        1.0f, 0.0f, 0.0f, 0.0f
    )
    protected val TEXTURE_ROTATED_270 = floatArrayOf(
        1.0f, 0.0f, 1.0f, 1.0f,
        0.0f, 0.0f, 0.0f, 1.0f
    )


    private var handlerThread: HandlerThread? = null
    private var reader: SurfacePixelReader? = null
    private val srcTextureId = IntArray(1)
    /**
     * Starts with no permits, so draw's acquire blocks until onRead releases one; each onRead adds
     * exactly one permit.
     */
    private val signalReadingEvent = Semaphore(0)

    /**
     * For angles 0 to 3, getCurrentOrientation never returns -1, so the first draw takes the
     * orientation-changed branch.
     */
    private var orientation = -1

    /**
     * Frame bytes from the pixel reader, reused while large enough; rgbaArray holds the same bytes
     * read as big-endian ints.
     */
    private var rgbaData: ByteBuffer? = null
    private var rgbaArray: IntArray? = null
    private var status: Status = Status.kUnInit
    /**
     * Latest model output, one byte per output pixel, written either by onRead or by draw's
     * NATIVE_WINDOW branch.
     */
    private var pixelClasses: ByteArray? = null

    /**
     * Started in init() and stopped in release(); getCurrentOrientation reads its angle through a
     * static call.
     */
    private val accelerometer = Accelerometer(ctx)
    protected var graphicBuffer: GraphicBufferWrapper? = null
    protected var rgbaVideoData: ByteArray? = null
    private var graphicBufferTexID = TextureHelper.noTexture()
    protected var graphicBufferID: IntArray? = null
    protected var maskTextureBuffer: FloatBuffer? = null

    /**
     * Creates GL objects, so it must run with the filter's EGL context current; status becomes
     * kReady only after every buffer exists.
     */
    override fun init() {
        super.init()
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")
        accelerometer.start()
        preAllocateBuffers()
        updateStatus(Status.kReady)
    }

    private var savingImage = false
    private lateinit var imageBmp: Bitmap

    /**
     * Runs during construction, so the background thread exists before init() and lives until
     * release().
     */
    init {
        setName("ObjectSegmentationFilter")
        initBackgroundThread()
        if (savingImage) {
            //for debugging purpose
            imageBmp = Bitmap.createBitmap(
                tfLite.outputWidth,
                tfLite.outputSpan, Bitmap.Config.ARGB_8888
            )
        }

    }

    /**
     * A runnable posted after release finds handler null and is dropped without notice.
     */
    @Synchronized
    protected fun runInBackground(r: Runnable) {
        if (handler != null) {
            handler!!.post(r)
        }
    }

    @Synchronized
    override fun switchParams(params: TFParams) {

    }


    /**
     * The reader takes currentEglSurface and its context as they are at this call (null if not yet
     * set). Registering this filter as readListener routes every read frame to onRead.
     */
    private fun createReader(width: Int, height: Int, srcTexId: Int) {
        srcTextureId[0] = srcTexId
        reader =
            SurfacePixelReader.create(
                width, height, srcTextureId,
                currentEglSurface?.getEglContext(), currentEglSurface
            ).apply {
                createRenderer()
                readListener = this@ObjectSegmentationFilter
            }
    }

    /**
     * Builds the reader on first use and rebuilds it only when the source texture id changes; a
     * new width or height with the same id keeps the existing reader.
     */
    protected fun updateReader(width: Int, height: Int, srcTexId: Int) {
        if (reader == null) {
            createReader(width, height, srcTexId)
        } else if (srcTextureId[0] != srcTexId) {
            reader?.release()
            createReader(width, height, srcTexId)
        }
    }

    /**
     * Does nothing until updateReader has made a reader; the frame arrives later through onRead.
     */
    protected fun startReading() {
        reader?.drawFrame()
    }

    private fun initBackgroundThread() {
        handlerThread = HandlerThread("tflite-front")
        handlerThread!!.start()
        handler = Handler(handlerThread!!.looper)
    }

    /**
     * createInstance may return null; then no framebuffer is made, graphicBuffer stays null and
     * draw's NATIVE_WINDOW branch skips inference. glFramebufferTexture2D attaches to whichever
     * framebuffer is bound at that moment, and the two final binds reset framebuffer and texture
     * to 0 for later filters.
     */
    private fun initGraphicBuffer(width: Int, height: Int) {
        graphicBuffer = GraphicBufferWrapper.createInstance(ctx, width, height, 1)?.apply {
            graphicBufferID = IntArray(1)
            GLES20.glGenFramebuffers(1, graphicBufferID, 0)
            graphicBufferTexID = createTexture(graphicBufferID!![0])
            GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, graphicBufferTexID, 0
            )
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        }
        if (DebugLog.isEnabled()) {
            Log.d(
                ObjectSegmentationFilter::class.java.simpleName,
                "initGraphicBuffer: width=$width, height=$height"
            )
        }
    }

    /**
     * The bitmap is created once at the model output size and kept; every call re-uploads it
     * through loadTexture.
     */
    private fun initMaskTextures(width: Int, height: Int) {
        if (maskBmp == null) {
            maskBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        }
        maskTexId = TextureHelper.loadTexture(
            maskBmp!!,
            maskTexId,
            false
        )
        if (DebugLog.isEnabled()) {
            Log.d(
                ObjectSegmentationFilter::class.java.simpleName,
                "initMaskTextures: width=$width, height=$height"
            )
        }
    }

    /**
     * usingPixelReader is read here, so a subclass must set it before init(); when it is true no
     * graphic buffer exists.
     */
    private fun preAllocateBuffers() {
        initMaskTextures(tfLite.outputWidth, tfLite.outputSpan)
        if (!usingPixelReader) {
            initGraphicBuffer(tfLite.inputWidth, tfLite.inputHeight)
        }
    }

    /**
     * quitSafely lets messages already due run, then join waits for the thread to end. If join is
     * interrupted, handlerThread and handler stay set and only a log line is written.
     */
    private fun releaseBackgroundThread() {
        handlerThread?.quitSafely()
        try {
            handlerThread?.join()
            handlerThread = null
            handler = null
        } catch (e: InterruptedException) {
            if (DebugLog.isEnabled()) {
                Log.e(ObjectSegmentationFilter::class.java.simpleName, e.toString())
            }
        }
    }

    /**
     * Does nothing when no graphic buffer exists; the framebuffer is deleted through the same
     * one-element array glGenFramebuffers filled.
     */
    private fun releaseGraphicBuffer() {
        graphicBuffer?.run {
            destroy()
            graphicBuffer = null
            graphicBufferTexID = -1
            GLES20.glDeleteFramebuffers(1, graphicBufferID, 0)
            graphicBufferID = null
        }
    }

    /**
     * Each step is guarded, so a second call finds nothing left to free.
     */
    private fun releaseMaskTextures() {
        maskBmp?.apply {
            if (!isRecycled) {
                recycle()
                maskBmp = null
            }
        }
        if (maskTexId != TextureHelper.noTexture()) {
            GLES20.glDeleteTextures(1, intArrayOf(maskTexId), 0)
            maskTexId = TextureHelper.noTexture()
        }
    }

    /**
     * GL objects are freed first, so this runs on the GL thread. After a completed join, no
     * runnable from runInBackground can still be running when tfLite.close() is called. kRelease
     * makes later draws log and return.
     */
    override fun release() {
        super.release()


        releaseGraphicBuffer()
        releaseMaskTextures()
        releaseBackgroundThread()

        tfLite.close()
        accelerometer.stop()
        updateStatus(Status.kRelease)
    }

    private fun status(): Status {
        return status
    }

    private fun updateStatus(status: Status) {
        if (DebugLog.isEnabled()) {
            Log.d(
                ObjectSegmentationFilter::class.java.simpleName,
                "Segmentation change status " + this.status.mName + " -> " + status.mName
            )
        }
        this.status = status
    }

    /**
     * An existing rgbaData is reused when its limit fits; otherwise the array is wrapped without a
     * copy. Big-endian order makes bytes 0x11 0x22 0x33 0x44 the int 0x11223344. Releasing the
     * permit after segmenting wakes draw.
     */
    override fun onRead(data: ByteArray) {
        if (rgbaData != null) {
            if (rgbaData!!.limit() >= data.size) {
                // Rewinding after put makes both the int view below and the next frame's put start
                // at byte 0.
                rgbaData!!.put(data).position(0)
            } else {
                rgbaData = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN)
            }
        } else {
            rgbaData = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN)
        }

        // rgbaArray only grows; a smaller frame reuses the larger array.
        if (rgbaArray == null || rgbaArray!!.size < rgbaData!!.asIntBuffer().remaining()) {
            rgbaArray = IntArray(rgbaData!!.asIntBuffer().remaining())
        }
        rgbaData!!.asIntBuffer().get(rgbaArray)

        if (savingImage) {
            imageBmp.setPixels(
                rgbaArray, 0,
                tfLite.outputWidth, 0, 0, tfLite.outputWidth,
                tfLite.outputSpan
            )
        }

        pixelClasses = tfLite.segmentPixels(rgbaArray)
        signalReadingEvent.release()
    }

    override fun draw(transformMatrix: FloatArray?) {
        // Before init() or after release() the frame is skipped entirely, overlay included.
        if (status() != Status.kReady) {
            if (DebugLog.isEnabled()) {
                Log.e(
                    ObjectSegmentationFilter::class.java.simpleName,
                    "TFLite: onDrawFrame failed due to invalid status=" + status().name
                )

            }
            return
        }

        val texId = textureId[0]

        updateTextureDirection()

        if (orientation != getCurrentOrientation()) {
            orientation = getCurrentOrientation()
            getPixelData(texId, textureArray)
        } else {
            getPixelData(texId)
        }

        val inferenceBegin = System.currentTimeMillis()
        // NATIVE_WINDOW runs inference here on the locked buffer with its row stride. Every other
        // method waits for onRead, so the measured time is the wait for the reader's result.
        when (params.renderingMethod) {
            TFParams.RenderingMethods.NATIVE_WINDOW -> {
                val buffer = graphicBuffer
                // Without a graphic buffer, pixelClasses keeps whatever the previous frame left.
                if (buffer != null) {
                    rgbaVideoData = buffer.rgbaVideoData
                    pixelClasses = tfLite.segmentFrame(
                        buffer.lock(),
                        buffer.stride()
                    )
                    buffer.unlock()
                }
            }
            else -> {
                try {
                    // An interrupt ends this draw before handleSegmentation and the overlay.
                    signalReadingEvent.acquire()
                } catch (e: InterruptedException) {
                    if (DebugLog.isEnabled()) {
                        Log.e(
                            ObjectSegmentationFilter::class.java.simpleName,
                            "Interrupted..., $e"
                        )
                    }
                    return
                }
            }
        }
        val inferenceTime = System.currentTimeMillis() - inferenceBegin
        if(VERBOSE) {
            if (DebugLog.isEnabled()) {
                Log.d(
                    ObjectSegmentationFilter::class.java.simpleName,
                    "inference time: ${inferenceTime}ms"
                )
            }
        }

        // A null result skips the mask update, but applyOverlayToTexture still runs.
        if (pixelClasses != null) {
            handleSegmentation(
                pixelClasses!!, tfLite.outputWidth,
                tfLite.outputSpan
            )

        } else {
            if (DebugLog.isEnabled()) {
                Log.e(ObjectSegmentationFilter::class.java.simpleName, "Buffer error")
            }
        }

        applyOverlayToTexture(texId)
    }


    /**
     * Empty hooks for subclasses; draw calls updateTextureDirection, then getPixelData, then
     * applyOverlayToTexture.
     */
    open fun applyOverlayToTexture(srcTexId: Int) {
    }

    open fun getPixelData(srcTexId: Int, textureArray: FloatArray? = null) {
    }

    open fun updateTextureDirection() {
    }

    /**
     * The base version returns early without a mask bitmap and allocates maskPixels once, sized
     * from the model output and not from maskWidth and maskHeight.
     */
    open fun handleSegmentation(
        resultPixels: ByteArray,
        maskWidth: Int,
        maskHeight: Int
    ) {
        if (null == maskBmp) {
            return
        }

        if (maskPixels == null) {
            maskPixels = IntArray(tfLite.outputWidth * tfLite.outputSpan)
        }
    }

    /**
     * Steps are mirrored: texture activated before vertex arrays are enabled, deactivated after
     * they are disabled.
     */
    override fun drawFrom(texture: Int, useSelfFrameBuffer: Boolean) {
        active(uTextureLocation, texture, useSelfFrameBuffer)
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }


    /**
     * Reads results with row stride maskWidth and writes with stride maskBmpWidth, so columns
     * beyond maskWidth stay untouched. maskWidth must not exceed maskBmpWidth, and resultPixels
     * needs maskWidth × maskHeight bytes.
     */
    protected fun setColors(
        maskPixels: IntArray,
        maskBmpWidth: Int, maskBmpHeight: Int,
        resultPixels: ByteArray,
        maskWidth: Int, maskHeight: Int,
        threshold: Int,
        color: Int
    ) {
        val begin: Long = SystemClock.uptimeMillis()
        // MATTING reads each byte as signed and any positive value counts, ignoring threshold;
        // other models compare the unsigned byte with threshold. Byte 0xC8 is 200 unsigned, so
        // threshold 128 gives color, but as signed -56 under MATTING it gives 0.
        val convention: Int = if (TFParams.MATTING == params.modelID) {
            1
        } else {
            0
        }
        var x = 0
        // Columns form the outer loop and rows the inner one, so the mask fills column by column.
        while (x < maskWidth) {
            for (y in 0 until maskHeight) {
                val index = y * maskWidth + x

                val confidenceInt = resultPixels[index].toUByte().toInt()
                if (convention == 0) {
                    if (confidenceInt >= threshold) {
                        maskPixels[y * maskBmpWidth + x] = color
                    } else {
                        maskPixels[y * maskBmpWidth + x] = 0
                    }
                } else {

                    if (resultPixels[index] > 0) {
                        maskPixels[y * maskBmpWidth + x] = color
                    } else {
                        maskPixels[y * maskBmpWidth + x] = 0
                    }
                }
            }
            ++x
        }
        val end: Long = SystemClock.uptimeMillis()
        val time = (end - begin)
        if(VERBOSE) {
            if (DebugLog.isEnabled()) {
                Log.d(ObjectSegmentationFilter::class.java.simpleName, "setColors time=$time")
            }
        }
    }

    override fun getVertex(): String {
        return "shader/vertex_normal.glsl"
    }

    override fun getFragment(): String {
        return "shader/fragment_normal.glsl"
    }

    /**
     * Shifts the angle down by one and wraps with xor: angle 0 gives -1, so 0 xor 3 = 3 is
     * returned, while angles 1, 2 and 3 give 0, 1 and 2.
     */
    override fun getCurrentOrientation(): Int {
        val currentAngle = Accelerometer.getAngleValue()
        val decremented = currentAngle - 1
        return if (decremented < 0) currentAngle xor 3 else decremented
    }

    /**
     * Flips x at even indices if asked and, by default, y at odd indices. NORMAL with the defaults
     * turns 0,0,1,0,0,1,1,1 into 0,1,1,1,0,0,1,0. With both flips off, the shared table itself is
     * returned, so writing into it changes later results.
     */
    protected fun getRotation(
        rotation: Rotation, flipHorizontal: Boolean = false,
        flipVertical: Boolean = true
    ): FloatArray {
        val rotatedTex = when (rotation) {
            Rotation.NORMAL -> TEXTURE_NO_ROTATION
            Rotation.ROTATION_90 -> TEXTURE_ROTATED_90
            Rotation.ROTATION_180 -> TEXTURE_ROTATED_180
            Rotation.ROTATION_270 -> TEXTURE_ROTATED_270
        }
        val tex: FloatArray
        if (flipHorizontal) {
            tex = floatArrayOf(
                flip(rotatedTex[0]), rotatedTex[1],
                flip(rotatedTex[2]), rotatedTex[3],
                flip(rotatedTex[4]), rotatedTex[5],
                flip(rotatedTex[6]), rotatedTex[7]
            )
        } else {
            tex = rotatedTex
        }
        return if (flipVertical) {
            floatArrayOf(
                tex[0], flip(tex[1]),
                tex[2], flip(tex[3]),
                tex[4], flip(tex[5]),
                tex[6], flip(tex[7])
            )
        } else {
            tex
        }
    }

    /**
     * Only exactly 0.0f maps to 1.0f; every other value maps to 0.0f, which swaps the edges of the
     * 0/1 tables.
     */
    private fun flip(coordinate: Float): Float {
        return if (coordinate.equals(0.0f)) {
            1.0f
        } else 0.0f
    }

    override fun setAnimationData(vararg paths: String) {

    }
}
