/*
 * Records camera video in takes and turns the takes into one finished file. prepare opens the
 * camera and render, creates the muxer and encoders, and wires the preview TextureView; the muxer
 * listener then moves status to STARTED, and stop or pause tears the encoders down and closes the
 * take. Each take is a MediaSegment whose duration comes from the mux monitor's stop info.
 * mergeMedia starts an editor chain (merge, optional reverse, audio transcode, audio mux), where
 * each step's result arrives through editorCallback on the main thread and starts the next.
 * Optional mixing puts camera frames and external frames side by side in one YUV buffer before
 * encoding.
 */
package com.belraren.shortvideosdk.presenter.impl

import android.content.Context
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.TextureView
import androidx.core.math.MathUtils
import com.belraren.shortvideosdk.camera.LangCamera
import com.belraren.shortvideosdk.camera.impl.CameraKit
import com.belraren.shortvideosdk.encoder.Encoder
import com.belraren.shortvideosdk.encoder.impl.AudioEncoder
import com.belraren.shortvideosdk.encoder.impl.VideoEncoder
import com.belraren.shortvideosdk.entity.Accelerometer
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.EncoderConfig
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.entity.NativeLibraryLoader
import com.belraren.shortvideosdk.presenter.MuxMonitor
import com.belraren.shortvideosdk.presenter.Recorder
import com.belraren.shortvideosdk.render.Render
import com.belraren.shortvideosdk.render.impl.VideoRender
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker
import com.belraren.shortvideosdk.utils.FileUtil
import com.belraren.shortvideosdk.utils.FilterIndex
import com.belraren.shortvideosdk.utils.MediaSegment
import com.belraren.shortvideosdk.utils.RecordCommon
import com.belraren.shortvideosdk.utils.RecorderUtil
import com.belraren.shortvideosdk.utils.SensorUtils
import com.belraren.shortvideosdk.widget.EditCliApi
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo
import media.muxer.Muxer
import media.muxer.MuxerFactory
import com.belraren.shortvideosdk.pipeline.PipelineCache
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.concurrent.Semaphore

/**
 * Implements the recorder and also listens to the encoder, camera and render. Most work is split
 * between the caller's thread and the render thread, which runs what is posted to it in order.
 */
class RecordKit(ctx : Context,
                /*package*/ var monitor: RecordKitMonitor? = null,
                private var detachResourceWhenFinish: Boolean = false)
    : Recorder, Encoder.OnPreparedListener, VideoEncoder.OnVideoDataListener, LangCamera.OnCameraStateListener, Render.OnRenderListener {

    /**
     * The index values below are passed with each editor call and come back in editorCallback,
     * where they pick which finish handler runs.
     */
    internal val TAG: String = "RecordKit"
    internal val MERGE_INDEX = 10086
    internal val REVERSE_INDEX = 10088
    internal val MUX_INDEX = 10000
    internal val SPLIT_INDEX = 10010
    internal val TRANSCODE_INDEX = 11111

    /*package*/ var mediaContext =  MediaContext(ctx)
    /**
     * IDL means the parameters can still be changed (see changeParamsCheck). PREPARED is set when
     * the video encoder reports prepared, or on a repeat prepare; STARTED is set only when the
     * muxer reports it has started.
     */
    enum class Status {
        IDL, PREPARED, STARTED
    }
    internal var status:Status = Status.IDL

    /**
     * The last entry is the output path of the current or next take, added by createNewSegment;
     * earlier entries are finished takes with their measured durations.
     */
    private val recordSegments = LinkedList<MediaSegment>()

    /*package*/ var muxer: Muxer? = null
    /*package*/ var videoEncoder: VideoEncoder? = null
    /*package*/ var audioEncoder: Encoder? = null
    private var cameraKit: LangCamera? = null
    /*package*/ var render: Render? = null
    internal var onStateListener: Recorder.OnStateListener? = null

    private var textureView: TextureView? = null
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * True between the mux monitor's start-record and stop-record infos; it decides whether a stop
     * adds a duration and how currentRecordTimestamp is computed.
     */
    private var recording: Boolean = false
    /**
     * Only the first prepare with an available view starts the camera preview; later prepares just
     * resize the render on its thread.
     */
    private var firstTime4Preview = true
    private var inputPlayer: InputPlayerInterface? = null
    private var audioPath: String? = null
    private var muxPath: String? = null
    private var mergedPath: String? = null
    private var reversePath: String? = null
    private var splitPath: String? = null
    private var transcodedAudioPath: String? = null
    private var replaceAudio: Boolean = false
    private var reverseVideo: Boolean = false
    /**
     * Sum of finished take durations in milliseconds; it grows in updateTotalTime, falls in
     * deleteVideo and is zeroed in deleteAllSegements.
     */
    private var totalTime: Long = 0
    /**
     * Encoder time in milliseconds at which the first frame was sent, recorded only once and only
     * when an input player is set; it is subtracted from later durations and timestamps.
     */
    private var startTimeSendToEncoder: Int = 0
    /*package*/ var onStopped:Boolean = false
    /**
     * Set on entry to prepare and cleared only in stop, so a prepare triggered again from the
     * surface listener cannot run twice.
     */
    private var callingPrepare: Boolean = false;

    private var selectStartTime: Int = 0

    private var enableExternalVideoSource:Boolean = false
    private var mixVideoData:ByteArray? = null
    /**
     * Lock and wait/notify monitor shared by the external-frame writer (onVideoRender) and the
     * camera-frame writer (onMixVideoData), guarding the shared mixVideoData buffer.
     */
    private val mixBufferFence = Object()
    /*package*/ var externalVideoSent:Boolean = false

    /**
     * Input player positions captured at the start of each take, used as seek targets when the
     * latest finished take is deleted.
     */
    private val musicPositionList: LinkedList<Long> = LinkedList<Long>()
    /**
     * transforming is true while an audio transcode is running; transformSuccess means the
     * transcode step is done, with or without success, so later finishes can go straight to the
     * mux.
     */
    private var transforming:Boolean = false
    private var transformSuccess:Boolean = false

    /**
     * Starts with no permits, so the acquire in stopMuxer (and in release) waits for the release
     * posted to the render thread.
     */
    private val syncEncoding = Semaphore(0)

    /**
     * Started in prepare and stopped in stop; start() reads its angle to record the orientation of
     * the take.
     */
    private val accelerometer = Accelerometer(ctx)
    /**
     * Callbacks for the app: record start/pause, the first encoded frame, progress info codes, the
     * final output path and error codes.
     */
    interface RecordKitMonitor {
        fun onStartRecording()
        fun onStartEncodeFrame()
        fun onRecordPaused()
        fun onInfo(what: Int, arg1: Double, arg2: Double, obj: Any?)

        fun onFinish(path: String)
        fun onError(err:Int)
    }

    /**
     * Player for background music; its position is used to line up the muxer's start time and to
     * seek back when takes are deleted.
     */
    interface InputPlayerInterface {
        val currentPosition: Long
        val duration: Long
        fun pause()
        fun start()
        fun seekTo(pos: Long)
    }

    /**
     * The native libraries are loaded before any other member is used.
     */
    init {
        NativeLibraryLoader.load()
    }

    /**
     * Completion of every editor job arrives through onError with its result code, success
     * included; onProgress is ignored.
     */
    private val editorCallback = object : EditCliApi.EditorKitCallback {
        override fun onProgress(percent: Double, index: Int) {}
        override fun onError(errorCode: Int, index: Int) {
            if (DebugLog.isEnabled()) {
                Log.i(TAG, "onError: errCode=$errorCode index=$index")
            }
            // Editor results, including the transcode result, are handled on the main thread.
            Handler(ctx.mainLooper).post({
                if (MERGE_INDEX == index) {
                    onMergeFinish(errorCode)
                } else if (REVERSE_INDEX == index) {
                    onReverseFinish(errorCode)
                } else if (MUX_INDEX == index) {
                    onMuxFinish(errorCode)
                } else if (SPLIT_INDEX == index) {
                    onSplitFinish(errorCode)
                } else if (TRANSCODE_INDEX == index) {
                    this@RecordKit.onTransCodeFinish(errorCode)
                }
            })
        }
    }

    /**
     * Throws unless status is IDL; every output-parameter setter calls it, so they can be used
     * only before prepare or after stop.
     */
    private fun changeParamsCheck() {
        if (Status.IDL != status) throw IllegalStateException("You cannot change a prepared recorder.")
    }

    override fun enableHardware(enable: Boolean) {
        changeParamsCheck()

        mediaContext.codecType = if (enable) MediaContext.CodecType.HARD else MediaContext.CodecType.SOFT
    }

    /**
     * Derives the mux, merge, reverse and split outputs from one time stamp, e.g.
     * "<vodDirectory>/<time>_mux.mp4" and "<vodDirectory>/<time>_merge.mp4".
     */
    override fun setAppPath(path: String){
        RecorderUtil.initRecordUtil(path)
        val ss = RecorderUtil.vodDirectory  + "/" + getFormatTime()
        muxPath = "${ss}_mux.mp4"
        mergedPath = "${ss}_merge.mp4"
        reversePath = "${ss}_reverse.mp4"
        splitPath = "${ss}_split.mp4"
    }

    //设置mediaContext的一些配置,以便recorder使用
    override fun prepare() {

        // Fills in mediaContext, opens the camera and render once, builds the muxer and encoders,
        // and attaches the surface listener; it finishes by raising PREPARED either from the
        // encoder's prepared callback or from the posted resize.
        if(DebugLog.isEnabled()) Log.e(TAG, "prepare")

        // A repeat call before stop returns at once; stop clears the flag.
        if(callingPrepare) return
        else callingPrepare = true

        accelerometer.start()

        val editKit = EditCliApi.getInstance()
        editKit.setCallback(editorCallback)

        // Audio replacement needs both a player and a non-empty audio path; this overrides the
        // value set in setInputPlayer.
        replaceAudio = null != inputPlayer && !TextUtils.isEmpty(audioPath)

        if (DebugLog.isEnabled()) Log.i(TAG, "Replace audio: $replaceAudio")

        mediaContext.video.frameInterval = 0.033333335f
        mediaContext.enableOpenGLESCapture(true)
        if(replaceAudio) {
            mediaContext.recordMode = EncoderConfig.getVideoQualityMode()
            if (DebugLog.isEnabled()) Log.d(TAG, "mediaContext.video.speed " + mediaContext.video.speed);
            // With replaced audio a speed above 1 records at 30 fps, below 1 at 15 fps, and
            // exactly 1 leaves the current fps unchanged.
            if (mediaContext.video.speed > 1) {
                setFps(30)
            } else if (mediaContext.video.speed < 1) {
                setFps(15)
            }
        }else {
            mediaContext.recordMode = EncoderConfig.getVideoStartMode()
            setFps(30)
        }
        mediaContext.audioMode = EncoderConfig.getAudioStartMode()

        // Each prepare adds a new segment, so its fresh path is the output of the coming take.
        mediaContext.ioContext.path = createNewSegment()

        //init cameraSession
        if (TextUtils.isEmpty(mediaContext.ioContext.path)) {
            throw RuntimeException("mediaContext.ioContext.path can not be null!")
        }

        // Camera and render are kept across stop and prepare and are only freed in release.
        if (null == cameraKit) {
            cameraKit = CameraKit.open(mediaContext, this, this);
            render = VideoRender.create(mediaContext, cameraKit!!.eglSurface, PipelineCache.getInstance(), false, this)
        }

        // Must run while status is still IDL, because it sets the bitrate through a setter that
        // calls changeParamsCheck.
        initMuxer()

        if(textureView != null && textureView!!.isAvailable) {
            if(firstTime4Preview) {
                firstTime4Preview = false
                startPreview(textureView!!.surfaceTexture, textureView!!.width, textureView!!.height)
            }else{
                // On a repeat prepare the render resizes on its own thread and then raises
                // PREPARED once, since the encoder may not report prepared again here.
                render?.post({
                    render?.setViewSize(mediaContext.video.width, mediaContext.video.height)
                    mediaContext.updateSize()
                    if (Status.PREPARED != status) {
                        status = Status.PREPARED
                        onStateListener?.onPrepared()
                    }
                })
            }
        }

        // Replaced on every prepare, so the listener always refers to the current state.
        textureView?.surfaceTextureListener = object :
            TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
                Log.i(TAG, "onSurfaceTextureSizeChanged=${width}x$height")
                surfaceTexture?.let { render?.updatePreview(it, width, height) }
            }

            override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture?) {
            }

            // Keeps the texture so it can be put back when the view returns, and stops any take in
            // progress.
            override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture?): Boolean {
                Log.i(TAG, "onSurfaceTextureDestroyed")
                this@RecordKit.surfaceTexture = surfaceTexture
                stop() //异常情况下的stop
                // Returning false tells the TextureView not to release the texture; release()
                // frees it later.
                return false
            }

            override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture?, width: Int, height: Int) {
                Log.i(TAG, "onSurfaceTextureAvailable")

                // A stored texture means the view was destroyed before: it is put back on the view
                // and a new prepare runs if the recorder is idle; otherwise this is the first
                // surface and the preview starts on it.
                if (this@RecordKit.surfaceTexture != null) {
                    textureView?.surfaceTexture = this@RecordKit.surfaceTexture
                    if (Status.IDL == status && !callingPrepare)  {
                        prepare()
                    }
                } else {
                    surfaceTexture?.let { startPreview(it, width, height) }
                }
                firstTime4Preview = false
            }

        }
    }

    /**
     * The name is the time to the second, so a clash with a listed segment or an existing file
     * adds a counter, e.g. "<time>.mp4", then "<time>_1.mp4", then "<time>_2.mp4".
     */
    private fun createNewSegment(): String {
        val currentTime = getFormatTime()
        var path = String.format("%s/%s.mp4", RecorderUtil.vodDirectory, currentTime)
        var suffix = 1
        while (recordSegments.any { it.path == path } || File(path).exists()) {
            path = String.format("%s/%s_%d.mp4", RecorderUtil.vodDirectory, currentTime, suffix++)
        }
        val newSegment = MediaSegment(0, path)
        recordSegments.add(newSegment)
        return newSegment.path!!
    }

    /**
     * Removes the newest entry and deletes its file; does nothing on an empty list.
     */
    private fun deleteLastVideo() {
        if (recordSegments.size > 0) {
            val deleteSegment = recordSegments.removeLast()
            val result = FileUtil.deleteFile(deleteSegment.path)
            if(DebugLog.isEnabled()) Log.i(TAG, "delete last: " + deleteSegment.path + " result: " + result)
        }
    }

    /**
     * Second resolution in the default locale; two calls within one second give the same text.
     */
    private fun getFormatTime(): String {
        val sdf = SimpleDateFormat("MM_dd_HH_mm_ss", Locale.getDefault())
        return sdf.format(Date(System.currentTimeMillis()))
    }

    /**
     * 获取最后一段之前已录制的视频片段的总时长
     */
    private val frontRecordTime: Long
        get() {
            // Skips the last entry, the open take; with takes of 2000 and 3000 ms followed by the
            // open one, the sum is 5000.
            if (recordSegments.isEmpty()) {
                return 0
            }
            var sum: Long = 0
            for (i in 0 until recordSegments.size - 1) {
                sum += recordSegments[i].during
            }
            return sum
        }

    //---------------------get--------------------

    override val width: Int
        get() = mediaContext.video.width

    override val height: Int
        get() = mediaContext.video.height

    /**
     * This and the camera calls below dereference cameraKit with !!, so they need prepare to have
     * opened the camera and throw after release.
     */
    override fun supportFlash(): Boolean {
        return cameraKit!!.supportFlash()
    }

    override fun isFlashOn(): Boolean {
        return cameraKit!!.isFlashOn()
    }

    override fun getCurrentZoom(): Int {
        return cameraKit!!.getCurrentZoom()
    }

    override fun getMaxZoom(): Int {
        return cameraKit!!.getMaxZoom()
    }

    override fun getExposureCompensation(): IntArray {
        return cameraKit!!.getExposureCompensation()
    }

    override fun setZoom(scale: Int): Boolean {
        return cameraKit!!.setZoom(scale)
    }

    //---------------------set--------------------

    override fun setFlashMode(modeIndex: LangCamera.FlashIndex): Boolean {
        return cameraKit!!.setFlashMode(modeIndex)
    }

    /**
     * When idle, the index is stored so the camera opens on it; once prepared or started, the live
     * camera is switched. The render is told in every state.
     */
    override fun setCameraIndex(index: LangCamera.CameraIndex) {
        render?.setCameraIndex(index)
        if (Status.IDL == status) {
            mediaContext.cameraIndex = index
        }
        else if (Status.PREPARED == status || Status.STARTED == status) {
            cameraKit?.switchCamera(index)
        }
    }

    override fun autoFocus(): Boolean {
        return cameraKit!!.autoFocus()
    }

    /**
     * Maps a 0..1 view position to the -1000..1000 area and builds a 160-unit square from the
     * point, clamped to the edges.
     */
    override fun manualFocus(xPos: Float, yPos: Float): Boolean {
        val max = 1000
        val min = -1000
        val mFocusSize = 160
        // For xPos 0.5, centerX = 2000 * 0.5 - 1000 = 0, giving left -80 and right 80; for xPos
        // 1.0, centerX = 1000, left = clamp(920) = 920 and right = clamp(1080) = 1000, so the
        // square shrinks at the edge.
        val centerX = (2000f * xPos - 1000).toInt()
        val centerY = (2000f * yPos - 1000).toInt()
        if(DebugLog.isEnabled()) Log.i(TAG, "focus centerX:${centerX}centerY:$centerY")
        // right and bottom are taken from the clamped left and top, not from the center.
        val left = MathUtils.clamp(centerX - mFocusSize / 2, min, max)
        val right = MathUtils.clamp(left + mFocusSize, min, max)
        val top = MathUtils.clamp(centerY - mFocusSize / 2, min, max)
        val bottom = MathUtils.clamp(top + mFocusSize, min, max)
        if(DebugLog.isEnabled()) Log.i(TAG, "focus left=$left right=$right top=$top bottom=$bottom")
        val focusRect = Rect(left, top, right, bottom)
        return cameraKit!!.manualFocus(focusRect)

    }

    override fun manualExposureCompensation(value: Int): Boolean {
        return cameraKit!!.manualExposureCompensation(value)
    }

    override fun setOutputUri(uri: String) {
        changeParamsCheck()

        mediaContext.ioContext.path = uri
    }

    /**
     * Stores the output size; the derived sizes are updated only once a preview size is known,
     * otherwise later.
     */
    override fun setOutputSize(width: Int, height: Int) {
        changeParamsCheck()

        mediaContext.video.width = width
        mediaContext.video.height = height
        if (0 != mediaContext.preview.width && 0 != mediaContext.preview.height) {
            mediaContext.updateSize()
        }
    }

    override fun setFps(fps: Int) {
        changeParamsCheck()

        mediaContext.video.fps = fps
    }

    override fun setVideoBitrate(bitrate: Int) {
        changeParamsCheck()

        mediaContext.video.bitrate = bitrate
    }

    override fun setSpeed(speed: Float) {
        changeParamsCheck()
        mediaContext.video.speed = speed
    }

    override fun removeFilter(filter: BaseFilter) {
        render?.removeFilter(filter)
    }

    override fun addFilter(index: FilterIndex, filter: BaseFilter) {
        render?.addFilter(index,filter)
    }

    override fun removeFilter(index: FilterIndex) {
        render?.removeFilter(index)
    }

    override fun addSticker(sticker: BaseSticker) {
        render?.addSticker(sticker)
    }

    override fun removeSticker(sticker: BaseSticker) {
        render?.removeSticker(sticker)
    }

    /**
     * Allowed only when idle; clears the settings held in mediaContext.
     */
    override fun reset() {
        if (Status.IDL != status) {
            throw IllegalStateException("The recorder is prepared. You cannot reset a prepared recorder.")
        }
        mediaContext.reset()
    }

    /**
     * Hands mediaContext to the muxer; status becomes STARTED only when the muxer listener reports
     * onStarted.
     */
    override fun start() {
        muxer?.prepare(mediaContext)

        SensorUtils.recordOrientation = Accelerometer.getAngle()
    }

    /**
     * Does nothing when idle. It pauses the music, stops encoders and muxer (blocking until the
     * render thread has stopped the video encoder), then returns to IDL so parameters can change
     * and prepare can run again.
     */
    override fun stop() {
        if (Status.IDL == status) return

        inputPlayer?.pause()

        stopMuxer()

        // A take with no measured duration (none or negative) is dropped from the list so it is
        // not merged; its file is not deleted here.
        if(recordSegments.size >0) {
            val lastSegment = recordSegments.last
            if(lastSegment.during <= 0)
                recordSegments.removeLast()
        }

        status = Status.IDL
        callingPrepare = false;

        accelerometer.stop()
    }

    /**
     * Only a started recorder can pause; pausing is a full stop of the current take.
     */
    override fun pause() {
        if (Status.STARTED != status) {
            throw IllegalStateException("The recorder is not start yet.")
        }
        stop()
    }

    /**
     * Clears all takes, waits for the render thread, stops, then frees render, camera and surface;
     * render and camera are nulled, so the next prepare creates them again.
     */
    override fun release() {
        recordSegments.clear()
        // The render thread first runs what a prepare posted to it (the video encoder's build raises
        // PREPARED), so the stop below meets that state before the render and its pipeline end.
        render?.let {
            it.post { syncEncoding.release() }
            syncEncoding.acquire()
        }
        stop()

        try {
            render?.release()
            render = null
            cameraKit?.release()
            cameraKit = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
        surfaceTexture?.release()
        surfaceTexture = null
        if(detachResourceWhenFinish){
            mediaContext.detachResource()
        }

        // The shared pipeline cache is released as well; a render created afterwards gets the
        // instance in whatever state release left it.
        PipelineCache.getInstance().release()

        status = Status.IDL
    }

    override fun prepared(): Boolean {
        return Status.PREPARED == status
    }

    override fun started(): Boolean {
        return Status.STARTED == status
    }

    override fun setPreviewDisplay(view: TextureView) {
        textureView = view
    }

    override fun updatePreviewDisplay(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        render?.updatePreview(surfaceTexture, width, height)
    }

    /**
     * The encoder is created and used on the render thread, so its listener is set there too; the
     * listener is cast to the encoder's record listener type.
     */
    override fun setOnStateListener(listener: Recorder.OnStateListener) {
        onStateListener = listener

        render?.post({ videoEncoder?.recordListener = onStateListener as Encoder.OnRecordListener? })
    }

    fun setSelectStartTime(selectStartTime: Int) {
        this.selectStartTime = selectStartTime
    }

    /**
     * Only before prepare; an empty path is ignored and keeps any earlier audio path. The target
     * folder is created so the transcode has somewhere to write.
     */
    fun setAudioSource(path: String) {
        if (Status.IDL != status) {
            throw IllegalStateException("Please call this method before prepare()")
        }
        if (TextUtils.isEmpty(path)) {
            if (DebugLog.isEnabled()) Log.i(TAG, "AudioSource is empty")
            return
        }

        audioPath = path
        val folder = File(RecorderUtil.vodDirectory)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // The file name of the audio path: for "/sdcard/music/a.mp3" this gives
        // "<vodDirectory>/a.mp3_audio.mp4".
        transcodedAudioPath = (RecorderUtil.vodDirectory + "/"
                + audioPath!!.substring(audioPath!!.lastIndexOf("/") + 1, audioPath!!.length)
                + "_audio" + ".mp4")
    }

    /**
     * Only before prepare; passing null turns audio replacement off.
     */
    fun setInputPlayer(playerInterface: InputPlayerInterface?) {
        if (Status.IDL != status) {
            throw IllegalStateException("Please call this method before prepare()")
        }
        replaceAudio = null != playerInterface
        inputPlayer = playerInterface
    }

    fun recordFaceUId(faceUId:String) {
        if(recordSegments.size >0){
            val lastSegment = recordSegments.last
            lastSegment.faceUId = faceUId
        }
    }

    fun getSegementList(): LinkedList<MediaSegment> {
        return recordSegments
    }

    /**
     * Replaces the list in place and, without audio replacement, adds the durations to totalTime
     * without first setting it to zero.
     */
    fun setSegementList(segments: LinkedList<MediaSegment>) {
        recordSegments.clear()
        recordSegments.addAll(segments)
        if (!replaceAudio) {
            for (i in 0 until recordSegments.size) {
                totalTime += recordSegments[i].during
            }
        }
    }

    /**
     * Needs at least two entries and removes the one before the last, because the last is the open
     * path for the next take.
     */
    fun deleteVideo() {
        if (recordSegments.size > 1) {
            // With takes A, B and the open C, this removes B and deletes its file.
            val deleteSegment = recordSegments.removeAt(recordSegments.size - 2)
            val result = FileUtil.deleteFile(deleteSegment.path)
            if (DebugLog.isEnabled()) Log.i(TAG, "delete: " + deleteSegment.path + " result: " + result)

            // With music, the player is sent back to the position saved when the deleted take
            // started and the muxer restarts from there; that saved position is then dropped.
            if(inputPlayer != null && musicPositionList.size > 0) {
                val pos = musicPositionList.last
                if (DebugLog.isEnabled()) Log.i(TAG, "seekTo: $pos")
                inputPlayer!!.seekTo(pos)

                muxer?.let {
                    muxer!!.setStartTime(inputPlayer!!.currentPosition)
                }
                if(musicPositionList.size > 0)
                    musicPositionList.removeLast()
            } else {
                // Without music, the timestamps restart at zero and the deleted take's length is
                // taken off totalTime.
                resetPtsTo(0)

                val last = deleteSegment.during
                if (DebugLog.isEnabled()) Log.i(TAG, "deleteSegment: last during: $last")
                totalTime -= last
            }
        }
    }

    /**
     * Drops every take and adds a fresh open segment as the recording output.
     */
    fun retakeVideo(seekPos: Long) {
        deleteAllSegements(seekPos)
        mediaContext.ioContext.path = createNewSegment()
    }

    /**
     * Deletes every segment file, the open one included; ignored while recording.
     */
    fun deleteAllSegements(seekPos: Long) {
        if (started()) return

        val last = recordSegments.size
        if(last > 0) {
            for (i in 0..last - 1) {
                val deleteSegment = recordSegments.removeLast()
                val result = FileUtil.deleteFile(deleteSegment.path)
                if (DebugLog.isEnabled()) Log.i(TAG, "delete: " + deleteSegment.path + " result: " + result)
            }

            // With music, player and timestamps go to seekPos and all saved positions are dropped;
            // otherwise time restarts at zero.
            if (inputPlayer != null && musicPositionList.size > 0) {
                inputPlayer!!.seekTo(seekPos)
                resetPtsTo(seekPos)
                musicPositionList.clear()
            } else {
                resetPtsTo(0)

                totalTime = 0
            }
        }
    }

    /**
     * 将视频编码器和muxer的时间戳重置到seekPos(毫秒)
     */
    fun resetPtsTo(seekPos: Long) {
        // seekPos is milliseconds, while encoder and muxer take microseconds: 1500 ms becomes
        // 1,500,000.
        videoEncoder?.let {
            videoEncoder!!.setTimestamp(seekPos * 1000)
        }
        muxer?.let {
            muxer!!.setMaxDuration(seekPos * 1000)
        }
    }

    /**
     * One segment is used as the merge result directly and finishes at once; several are merged by
     * the editor; an empty list does nothing.
     */
    fun mergeMedia() {
        if(recordSegments.size == 1){
            mergedPath = recordSegments.first.path
            onMergeFinish(EditCliApi.RESULT_SUCCESS)
        }else if (recordSegments.size > 1) {
            // Makes sure the target ends in "_merge": "<time>.mp4" would become
            // "<time>_merge.mp4".
            if(!mergedPath!!.contains("_merge")){
                mergedPath = mergedPath!!.replace(".mp4", "_merge.mp4")
            }
            EditCliApi.getInstance().mergeMedia(recordSegments, mergedPath!!,  0, MERGE_INDEX)
        }
    }

    /**
     * Next step after a merge: reverse if asked; otherwise finish with the merged file when audio
     * is kept, or go on to the audio transcode and mux.
     */
    internal fun onMergeFinish(result: Int) {
        if (DebugLog.isEnabled()) Log.i(TAG, "onMergeFinish: $result")
        if (result == EditCliApi.RESULT_SUCCESS) {
            //merge finished
            if (reverseVideo) {
                startReverseVideo()
            } else {
                //do not mux/replace audio, complete
                if (!replaceAudio) {
                    onMuxFinish(EditCliApi.RESULT_SUCCESS)
                } else {
                    // A transcode already running will start the mux itself in onTransCodeFinish,
                    // so nothing more is done here.
                    if (transforming) {
                        if (DebugLog.isEnabled()) Log.i(TAG, "transforming: $transforming")
                        return
                    }
                    // A finished transcode goes straight to the mux step.
                    if (transformSuccess) {
                        onTransCodeFinish(EditCliApi.RESULT_SUCCESS)
                    } else {
                        if (DebugLog.isEnabled()) Log.i(TAG, "startTransformMusic")
                        startTransformMusic()
                    }
                }
            }
            monitor?.onInfo(2501, 0.0, 0.0, null)
        } else {
            monitor?.onError(2101)
        }
    }

    /**
     * Reports the merged file when audio was not replaced and the muxed file when it was.
     */
    internal fun onMuxFinish(result: Int) {
        if (result == EditCliApi.RESULT_SUCCESS) {
            //mux finished
            monitor?.onInfo(2502, 0.0, 0.0, null)
            if (!replaceAudio) monitor?.onFinish(mergedPath!!)
            else monitor?.onFinish(muxPath!!)

        } else {
            monitor?.onError(2102)
        }
    }

    /**
     * Reverses the merged file; onReverseFinish continues the chain.
     */
    private fun startReverseVideo() {
        EditCliApi.getInstance().reverseMedia(mergedPath!!, reversePath!!, REVERSE_INDEX)
        monitor?.onInfo(2403, 0.0, 0.0, null)
        if(DebugLog.isEnabled()) Log.i(TAG, "reverseMedia: $mergedPath, $reversePath")
    }

    /**
     * After a reverse the chain always goes to the audio step, whatever replaceAudio is.
     */
    internal fun onReverseFinish(result: Int) {
        if (result == EditCliApi.RESULT_SUCCESS) {
            //reverse finished
            if (transforming) {
                // The running transcode will start the mux when it finishes.
                return
            }
            if (transformSuccess) {
                onTransCodeFinish(EditCliApi.RESULT_SUCCESS)
            } else {
                startTransformMusic()
            }
            monitor?.onInfo(2503, 0.0, 0.0, null)
        } else {
            monitor?.onError(2103)
        }
    }

    internal fun onSplitFinish(result: Int) {
        if (result == EditCliApi.RESULT_SUCCESS) {
            monitor?.onInfo(2504, 0.0, 0.0, splitPath!!)
        } else {
            monitor?.onError(2104)
        }
    }

    /**
     * Muxes the audio onto the video. On transcode failure it reports an error and falls back to
     * the original audio file, but still goes on.
     */
    internal fun onTransCodeFinish(result: Int) {
        if (DebugLog.isEnabled()) Log.i(TAG, "onTransCodeFinish: $result")
        transforming = false
        if (result != EditCliApi.RESULT_SUCCESS) {
            monitor?.onError(2100)
            transcodedAudioPath = audioPath
        }
        transformSuccess = true

        var sourceVideo = mergedPath
        // The reversed file is used whenever it exists on disk, otherwise the merged one.
        if (File(reversePath!!).exists()) {
            sourceVideo = reversePath
        }
        // selectStartTime is milliseconds and is passed as seconds: 2500 becomes 2.5.
        if (File(sourceVideo!!).exists()) {
            EditCliApi.getInstance().muxMedia2(
                transcodedAudioPath!!,
                sourceVideo,
                muxPath!!,
                selectStartTime / 1000.0,
                MUX_INDEX
            )
        }
        monitor?.onInfo(2500, 0.0, 0.0, null)
        monitor?.onInfo(2402, 0.0, 0.0, null)
    }

    /**
     * Registers this recorder's editor callback again and restarts the audio transcode if its
     * output file is missing.
     */
    fun onResume() {
        EditCliApi.getInstance().setCallback(editorCallback)
        if (transcodedAudioPath != null && !File(transcodedAudioPath!!).exists()) {
            startTransformMusic()
        }
    }

    fun onStop() {
        inputPlayer?.pause();
    }

    /**
     * Recording time in milliseconds shown to the app.
     */
    val currentRecordTimestamp: Int
        get() {
            // The encoder time is in microseconds (see resetPtsTo); dividing by 1000 gives
            // milliseconds, e.g. 5,000,000 becomes 5000.
            val currentTimestamp = (videoEncoder?.getTimestamp() ?: 0L) / 1000
            var currentPosition: Int = (currentTimestamp - startTimeSendToEncoder).toInt()

            // Without a player the finished takes are added: with totalTime 3000 and 5000 ms of
            // encoder time, the value is 8000 while recording and 3000 otherwise; with a player it
            // is just the encoder time minus the start offset.
            if (inputPlayer == null) {
                currentPosition = if(recording)
                    currentPosition + totalTime.toInt()
                else
                    totalTime.toInt()
            }
            return currentPosition
        }

    /**
     * Acts only when the flag really changes. Enabling allocates a YUV 4:2:0 buffer twice the
     * output width; disabling keeps the old buffer.
     */
    fun enableExternalVideo(enable:Boolean) {
        if(DebugLog.isEnabled()) Log.i(TAG, "enableExternalVideo: $enable")
        if(enableExternalVideoSource != enable) {

            mediaContext.video.mixEnabled = enable

            val previousWidth = mediaContext.video.width
            val previousHeight = mediaContext.video.height
            if(enable){
                // 3/2 bytes per pixel: 720x1280 output gives 1440 * 1280 * 3 / 2 = 2,764,800
                // bytes.
                val newWidth = previousWidth *2
                mixVideoData = ByteArray(newWidth * previousHeight * 3/2)
                if(DebugLog.isEnabled()) Log.i(TAG, "enableExternalVideo:previous size(${previousWidth},${previousHeight})new size(${newWidth},${previousHeight})")
            }
            enableExternalVideoSource = enable
        }
    }

    /**
     * Writes an external YUV frame into the right half of the shared buffer (main = false), then
     * wakes a camera-frame writer waiting in onMixVideoData.
     */
    fun onVideoRender(data: ByteArray, imgWidth: Int, imgHeight: Int, imgFormat: Int) {
        synchronized(mixBufferFence) {
            if (imgFormat == RecordCommon.FORMAT_YUV420P || imgFormat == RecordCommon.FORMAT_YUV420SP) {

                val previousWidth = mediaContext.video.width
                val previousHeight = mediaContext.video.height
                // Width is doubled only when mixing is enabled, so the target shape here is always
                // side by side.
                val newWidth = if (mediaContext.video.mixEnabled)
                    previousWidth * 2
                else
                    previousWidth
                mixVideoData(
                    data,
                    imgWidth,
                    imgHeight,
                    false,
                    mixVideoData,
                    newWidth,
                    previousHeight,
                    imgFormat
                )

                // Setting externalVideoSent lets later camera frames be encoded without waiting;
                // stopMuxer and the muxer start clear it again.
                mixBufferFence.notifyAll()
                externalVideoSent = true
            }
        }
    }

    /**
     * Camera frame callback when mixing: the frame is copied into the left half, and the shared
     * buffer is encoded only once an external frame has arrived at least once.
     */
    override fun onMixVideoData(
        data: ByteArray,
        width: Int,
        height: Int,
        format: Int,
        length: Int
    ) {
        if (mediaContext.video.mixEnabled) {
            synchronized(mixBufferFence) {
                if (format == RecordCommon.FORMAT_YUV420P || format == RecordCommon.FORMAT_YUV420SP) {

                    val newWidth: Int
                    val newHeight: Int
                    // The copy in mixVideoData only handles a target twice as wide and as tall as
                    // the source, so the vertical shape leaves the buffer untouched.
                    if (mediaContext.isHorizontalMix) {
                        newWidth = mediaContext.video.width * 2
                        newHeight = mediaContext.video.height
                    } else {
                        newWidth = mediaContext.video.width
                        newHeight = mediaContext.video.height * 2
                    }
                    mixVideoData(
                        data,
                        width,
                        height,
                        true,
                        mixVideoData,
                        newWidth,
                        newHeight,
                        format
                    )

                    // wait() releases the lock so onVideoRender can enter, write its half and
                    // notify; an interrupt only logs and goes on.
                    if (!externalVideoSent) {
                        try {
                            if (DebugLog.isEnabled()) Log.i(TAG, "wait external video prepared")
                            mixBufferFence.wait()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                        if (DebugLog.isEnabled()) Log.i(TAG, "wait external video prepared OK")
                    }

                    // The whole mixed buffer, both halves, is passed to the encoder.
                    videoEncoder?.let {
                        videoEncoder!!.feedFrame(mixVideoData!!)
                    }

                }
            }
        }
    }

    /**
     * Copies one planar (FORMAT_YUV420P) or semi-planar (FORMAT_YUV420SP) frame into the left
     * (main) or right half of a buffer twice as wide; srcPos runs on through the source planes in
     * order.
     */
    private fun mixVideoData(
        mainVideoData: ByteArray?,
        mainImgWidth: Int,
        mainImgHeight: Int,
        main: Boolean,
        mixedVideoData: ByteArray?,
        newWidth: Int,
        newHeight: Int,
        imgFormat: Int
    ) {
        if (mainVideoData != null && mixedVideoData != null) {
            // The target must hold exactly two source frames; any other length stops the copy.
            if (mainVideoData.size * 2 != mixedVideoData.size) {
                if (DebugLog.isEnabled()) Log.e(
                    TAG,
                    "src buffer length(${mainVideoData.size}) dst buffer length(${mixedVideoData.size}) not compatible"
                )
                return
            }

            // Both buffers must be exactly width * height * 3 / 2 bytes for their sizes.
            if (mainVideoData.size != mainImgWidth * mainImgHeight * 3 / 2 || mixedVideoData.size != newWidth * newHeight * 3 / 2) {
                if (DebugLog.isEnabled()) Log.e(TAG, "color format not compatible")
                return
            }

            //拷贝y
            var dstPos = 0
            var srcPos = 0
            var stride = mainImgWidth
            // Y plane: each source row goes to a target row newWidth apart; for 720x1280 into
            // 1440x1280, the right half starts 720 bytes into each row.
            if(mainImgWidth *2 == newWidth && mainImgHeight == newHeight) {
                if (!main)
                    // Right-half frames start half a row in.
                    dstPos += mainImgWidth
                for (i in 0 until mainImgHeight) {
                    System.arraycopy(mainVideoData, srcPos, mixedVideoData, dstPos, mainImgWidth)
                    srcPos += mainImgWidth
                    dstPos += newWidth
                }

                //接着拷贝uv data
                dstPos = newWidth * newHeight
                // From here the chroma rows use the target width as their stride.
                stride = newWidth
                // Planar: a U plane then a V plane, each with rows of half width; target U rows
                // are newWidth / 2 apart.
                if (imgFormat == RecordCommon.FORMAT_YUV420P) {
                    if (!main)
                        dstPos += mainImgWidth / 2
                    for (i in 0 until mainImgHeight / 2) {
                        System.arraycopy(mainVideoData, srcPos, mixedVideoData, dstPos, mainImgWidth / 2)
                        srcPos += mainImgWidth / 2
                        dstPos += stride / 2
                    }

                    // V starts after the target U plane: 1440 * 1280 + 1280 * (1440 / 2) / 2 =
                    // 1,843,200 + 460,800 = 2,304,000.
                    dstPos = newWidth * newHeight + newHeight * (stride / 2) / 2
                    if (!main)
                        dstPos += mainImgWidth / 2
                    for (i in 0 until mainImgHeight / 2) {
                        System.arraycopy(mainVideoData, srcPos, mixedVideoData, dstPos, mainImgWidth / 2)
                        srcPos += mainImgWidth / 2
                        dstPos += stride / 2
                    }
                } else {
                    // Semi-planar: one interleaved chroma plane with rows as wide as the image,
                    // half as many rows, placed after the target Y plane.
                    if (!main)
                        dstPos += mainImgWidth
                    for (i in 0 until mainImgHeight / 2) {
                        System.arraycopy(mainVideoData, srcPos, mixedVideoData, dstPos, mainImgWidth)
                        srcPos += mainImgWidth
                        dstPos += stride
                    }
                }

            }
        }else{
            if(DebugLog.isEnabled()) Log.e(TAG, "data buffer not available")
        }
    }

    /**
     * Called at the start of each take from the mux monitor, and usable by the app; deleteVideo
     * uses the newest entry.
     */
    fun addMusicPosition(currentPosition: Long) {
        musicPositionList.add(currentPosition)
    }

    /**
     * Passes the note that music playback has begun rendering to the muxer.
     */
    fun onAudioRender() {
        if (DebugLog.isEnabled()) Log.i(TAG, "Notify input audio start rendering")
        muxer?.onAudioRender()
    }

    override fun onFirstFrame() {
        monitor?.onInfo(RecordCommon.INFO_FIRST_CAMERA_FRAME_AVAILABLE, 0.0, 0.0, null);
    }

    /**
     * The render is told at once; the encoder reads the camera texture on the render thread, after
     * any work already posted there.
     */
    override fun onFrameAvailable(cameraTexture: SurfaceTexture?) {
        render?.onFrameAvailable()
        render?.post({ videoEncoder?.onFrameAvailable(cameraTexture) })
    }

    override fun onError(msg: String, code: Int) {
        this@RecordKit.onStateListener?.onError(code, msg)
    }

    /**
     * Raises PREPARED only on the change, so a repeat from the posted resize in prepare does not
     * signal twice.
     */
    override fun onPrepared() {
        if(DebugLog.isEnabled()) Log.i(TAG,"Video encoder prepared")
        if (Status.PREPARED != status) {
            status = Status.PREPARED
            onStateListener?.onPrepared()
        }
    }

    override fun onSuccess() {
        onStateListener?.onCameraOpened()
    }

    /**
     * Preview start runs on the camera's thread through a posted task.
     */
    private fun startPreview(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        if(DebugLog.isEnabled()) Log.i(TAG, "startPreview")
        cameraKit?.post(RecordKitStartPreview(this, surfaceTexture, width, height))
    }

    /**
     * Builds the muxer, audio encoder and video encoder once per prepare cycle; stopMuxer nulls
     * them so the next prepare builds new ones.
     */
    private fun initMuxer() {
        // Runs each time, before the null check, so the bitrate is set even when a muxer already
        // exists.
        setVideoBitrate(10000000)
        if (null == muxer) {
            muxer = MuxerFactory.create(mediaContext, onMuxerListener)
            muxer?.setMonitor(onMuxMonitor)
            if (replaceAudio) {
                muxer?.setStartTime(inputPlayer!!.currentPosition)
                muxer?.setInputPlayer(inputPlayer!!)
            }

            // No audio encoder in the quality mode, which prepare picks when the music replaces
            // the audio.
            if(mediaContext.recordMode != EncoderConfig.getVideoQualityMode()) {
                audioEncoder = AudioEncoder.create(mediaContext, muxer!!)
            }
            // The video encoder is built on the render thread because it needs the render's
            // texture ids and the camera surface's EGL context; its prepared callback then raises
            // PREPARED.
            if(mediaContext.recordMode != EncoderConfig.getVideoInterlaceMode()){
                render?.post({
                    videoEncoder = Encoder.EncoderBuilder(
                        mediaContext, render!!.getTextureIds(), cameraKit!!.eglSurface.eglContext!!)
                        .setPreparedListener(this@RecordKit)
                        .setFrameWriter(muxer!!)
                        .build()
                    videoEncoder?.setVideoDataListener(this@RecordKit)
                    videoEncoder?.setEncodedDataListener(muxer!!)
                    if (null != onStateListener) videoEncoder?.recordListener = onStateListener as Encoder.OnRecordListener?
                })
            }
        }
    }

    /**
     * Closes the current take. The video encoder stops on the render thread while the audio
     * encoder stops here, and the muxer is only touched after both.
     */
    private fun stopMuxer() {
        muxer?.setAudioEnabled(false)
        var stopPosted = false
        videoEncoder?.let {
            // The wait below happens only if the stop was really posted; without a render nothing
            // would release the semaphore.
            stopPosted = render != null
            render?.post {
                if (DebugLog.isEnabled()) Log.i(TAG, "Stop video encoder")
                videoEncoder?.stop()
                videoEncoder = null

                syncEncoding.release()

            }
        }
        // The audio encoder stops on this thread while the render thread stops video.
        if (null != audioEncoder) {
            if (DebugLog.isEnabled()) Log.i(TAG, "Stop audio encoder")
            audioEncoder!!.stop()
            audioEncoder = null
        }
        // Blocks until the posted task has stopped and nulled the video encoder, so the muxer is
        // not released under a running encoder.
        if (stopPosted) syncEncoding.acquire();

        if (DebugLog.isEnabled()) Log.i(TAG, "Stop muxer")
        // The muxer is released and nulled, so initMuxer builds a new one on the next prepare.
        muxer?.start2()
        muxer?.let {
            muxer!!.release()
            muxer = null
        }

        onStopped = true

        externalVideoSent = false

        // The stop callback is delivered from the render thread, after the work already queued
        // there.
        render?.post {
            onStateListener?.onStop()
        }

    }

    /**
     * Mux events from the muxer: state, error, fragment and connection events are ignored; info
     * events drive the take bookkeeping.
     */
    private val onMuxMonitor = object  : MuxMonitor {
        override fun onStateChanged(mode: Int, oldState: Int, newState: Int) {
        }

        override fun onError(mode: Int, err: Int, msg: String) {
        }

        override fun onFragment(mode: Int, fragPath: String, success: Boolean) {
        }

        override fun onServerConnected() {
        }

        override fun onInfo(what: Int, arg1: Double, arg2: Double, obj: Any?) {
            when (what) {
                // On INFO_STOP_RECORD, arg1 is counted as a take's duration only if a take was running.
                MuxMonitor.INFO_STOP_RECORD -> {
                    if (recording) {
                        updateTotalTime(arg1.toInt())
                    }
                    recording = false
                    monitor?.onRecordPaused()
                }
                // Saves where the music is (or the recorded total without a player) as the seek
                // point for deleting this take, then starts the music.
                MuxMonitor.INFO_START_RECORD -> {
                    recording = true
                    val currentPosition = inputPlayer?.currentPosition ?: totalTime
                    addMusicPosition(currentPosition)
                    if(DebugLog.isEnabled()) Log.i(this::class.simpleName, "currentPosition=$currentPosition")
                    inputPlayer?.start()
                    monitor?.onStartRecording()

                }
                RecordCommon.INFO_FIRST_VIDEO_FRAME_SENT_TO_ENCODER -> {
                    // 仅在有配乐时记录编码起点，之后计算时长时减去
                    if (startTimeSendToEncoder == 0 && inputPlayer != null) {
                        // obj is the frame time in microseconds and is stored as milliseconds,
                        // only for the first frame with a player set.
                        startTimeSendToEncoder = (obj as Long / 1000).toInt()
                    }
                    monitor?.onStartEncodeFrame()
                }
                else -> {
                    monitor?.onInfo(what, arg1, arg2, obj)
                }
            }
        }
    }

    /**
     * Subtracts the encoder start offset: a take of 4200 ms with startTimeSendToEncoder 200 counts
     * 4000 ms, added to totalTime and stored as the last segment's duration.
     */
    private fun updateTotalTime(total: Int) {
        val factTime = total - startTimeSendToEncoder
        if(DebugLog.isEnabled()) Log.i(RecordKit::class.java.simpleName, "original record segment time: $factTime")
        var lastSegment: MediaSegment?
        totalTime += factTime.toLong()
        if(DebugLog.isEnabled()) Log.i(RecordKit::class.java.simpleName,
            "updateTotalTime: " + factTime
                    + ", list size=" + recordSegments.size
                    + ", totalTime=" + totalTime
        )
        // The newest entry is the take that just ended.
        if (recordSegments.size > 0) {
            lastSegment = recordSegments.last
            lastSegment.during = factTime.toLong()
        }
    }

    /**
     * Starts a transcode when its output file is missing. Otherwise the audio is ready:
     * transformSuccess is set and onMergeFinish runs again, now taking the branch that goes to
     * onTransCodeFinish.
     */
    private fun startTransformMusic() {
        if (transcodedAudioPath != null && !File(transcodedAudioPath!!).exists()) {
            transforming = true
            transformSuccess = false
            EditCliApi.getInstance().transcodeMedia(audioPath!!, transcodedAudioPath!!, TRANSCODE_INDEX)
            monitor?.onInfo(2400, 0.0, 0.0, null)
            if (DebugLog.isEnabled()) Log.i(TAG,
                "startTransformMusic: $audioPath" + "transcoded:" + transcodedAudioPath
            )
        } else {
            transformSuccess = true
            onMergeFinish(EditCliApi.RESULT_SUCCESS)
        }
    }


    override fun addSticker(stickerVideoInfo: StickerVideoInfo) {
        TODO("not implemented")
    }

    /**
     * 上抛信息
     */
    private fun notifyInfo(what: Int, arg1: Double, arg2: Double, obj: Any?) {
        // Sends the info only to the app's monitor, not to onMuxMonitor.
        monitor?.onInfo(what,  arg1, arg2, obj)
    }

    /**
     * Muxer lifecycle: its start begins a take and its stop reports the take's end.
     */
    private val onMuxerListener = object : Muxer.MuxListener {
        override fun onStarted() {
            if (DebugLog.isEnabled()) Log.i(RecordKit::class.java.simpleName, "recorder onStarted")
            // The video encoder starts with the muxer, on the render thread, and the take is STARTED.
            render?.post { videoEncoder?.start() }
            status = Status.STARTED
            render?.post { onStateListener?.onStart() }
            // Audio is let through only once the muxer has started; stopMuxer turns it off first.
            muxer?.setAudioEnabled(true)
            // Cleared so the first mixed camera frame of this take waits for a new external frame.
            externalVideoSent = false
            notifyInfo(MuxMonitor.INFO_START_RECORD, 0.0, 0.0, null);
        }

        // Reports stop info to the app only if a take was started; onStopped is set again by the
        // next stopMuxer.
        override fun onStopped(error: Int) {
            if (DebugLog.isEnabled()) Log.i(RecordKit::class.java.simpleName, "recorder onStopped")
            if (DebugLog.isEnabled())  Log.i(RecordKit::class.java.simpleName, "Recorder stop finished, compose parts: " + recordSegments.size)

            if(status == RecordKit.Status.STARTED) {
                notifyInfo(MuxMonitor.INFO_STOP_RECORD, 0.0, 0.0, null);
            }
            onStopped = false;
        }


    }


}
