/*
 * Runs SenseTime face tracking, beautification and sticker effects on each frame of an OpenGL
 * texture, as one filter in the BaseFilter draw chain. init creates the native handles on a
 * background coroutine and marks the filter Ready. draw then copies the input texture into a
 * graphic-buffer framebuffer, reads its pixels back and runs human-action detection on them. It
 * passes that result to processTexture, which chains a beauty pass and a sticker pass through two
 * private textures before the final draw. Callers steer the effects through FaceuConfig and
 * receive detection events through a SenseMEHandler, while one lock object orders the loaders,
 * draw, release and config writes.
 */
package com.belraren.shortvideosdk.texture.impl.filter.senseme

import android.content.Context
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.opengl.GLES20
import android.text.TextUtils
import android.util.Log
import com.belraren.graphicbuffer.GraphicBufferWrapper
import com.belraren.shortvideosdk.egl.helper.GLHelper
import com.belraren.shortvideosdk.entity.Accelerometer
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter
import com.sensetime.stmobile.STBeautifyNative
import com.sensetime.stmobile.STMobileFaceAttributeNative
import com.sensetime.stmobile.STMobileHumanActionNative
import com.sensetime.stmobile.STMobileObjectTrackNative
import com.sensetime.stmobile.STMobileStickerNative
import com.sensetime.stmobile.model.STFaceAttribute
import com.sensetime.stmobile.model.STHumanAction
import com.sensetime.stmobile.model.STPoint
import com.sensetime.stmobile.model.STStickerInputParams
import com.sensetime.utils.STLicenseUtils
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * The filter is also its own CoroutineScope, so native loading and unloading run off the GL
 * thread. Every GL call here assumes the caller's context is current: init, draw and release are
 * the GL entry points. width, height and textureId go straight to BaseFilter; draw skips all
 * effect work while width or height is 0.
 */
class SenseMeFilter(internal var mContext: Context,
                    width: Int = 0, height: Int = 0, textureId: IntArray = IntArray(1)) : BaseFilter(width, height, textureId), CoroutineScope {
    companion object {
        private const val VERBOSE = false

        /**
         * Model file names, read from the app assets under "models/" through the path helpers
         * below, e.g. getActionModelName gives models + File.separator + this name.
         */
        private var MODEL_NAME_ACTION = "M_SenseME_Action_5.5.1.model"//人体行为

        private var MODEL_NAME_FACE_ATTRIBUTE = "M_SenseME_Attribute_1.0.1.model"//人脸属性

        private var MODEL_NAME_EYEBALL_CONTOUR = "M_SenseME_Iris_2.0.0.model"//眼睛

        private var MODEL_NAME_FACE_EXTRA = "M_SenseME_Face_Extra_5.23.0.model"

        private var MODEL_NAME_AVATAR_CORE = "M_SenseME_Avatar_Core_2.0.0.model"

        private var MODEL_NAME_BODY_73_POINTS = "M_SenseME_Body_Contour_73_1.2.0.model"

        /**
         * Current beauty values, held in the companion object and so shared by every SenseMeFilter
         * instance. Index i (for i from 0 to 9) is sent to the native beautifier as parameter type
         * beautyTypes[i], so index 4 goes out as type 6. updateBeautyParams overwrites these
         * entries, so one instance's changes also become the starting point for the next instance.
         */
        private val mBeautifyParams = floatArrayOf(0.36f, 0.74f, 0.02f, 0.13f, 0.11f, 0.1f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5f, 0.0f, 0.0f)

        internal fun getActionModelName(): String {
            return "models" + File.separator + MODEL_NAME_ACTION
        }

        private fun getAvatarCoreModelName(): String {
            return "models" + File.separator + MODEL_NAME_AVATAR_CORE
        }

        internal fun getBody73PointsModelName(): String {
            return "models" + File.separator + MODEL_NAME_BODY_73_POINTS
        }

        private fun getEyeballContourModelName(): String {
            return "models" + File.separator + MODEL_NAME_EYEBALL_CONTOUR
        }

        internal fun getFaceExtraModelName(): String {
            return "models" + File.separator + MODEL_NAME_FACE_EXTRA
        }

        // 美颜参数类型，与 mBeautifyParams 的下标一一对应
        var beautyTypes = intArrayOf(1, 3, 4, 5, 6, 7, 8, 9, 10, 11)

        /**
         * Generates one GL texture per slot of textureId and gives each one RGBA storage of width
         * by height with no initial data. Filtering is linear and edges clamp. An empty array
         * allocates nothing, and the last texture is left bound to type.
         */
        private fun initEffectTexture(width: Int, height: Int, textureId: IntArray, type: Int) {
            val count = textureId.size
            if (count > 0) {
                GLES20.glGenTextures(count, textureId, 0)
            }
            for (id in textureId) {
                GLES20.glBindTexture(type, id)
                GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexImage2D(type, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            }
        }

    }

    /**
     * Each launch runs on the Default pool with job as parent, so the loaders in init and
     * enableFaceExtraPoint and the destroy in release never run on the caller's GL thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    internal val job: Job = Job()

    override fun getFragment(): String {
        return "shader/fragment_normal.glsl"
    }

    override fun getVertex(): String {
        return "shader/vertex_normal.glsl"
    }

    /**
     * Lifecycle gate checked by prepared: only kReady lets draw do effect work. mName appears only
     * in log lines.
     */
    enum class Status(var mName: String) {
        kUnInit("UnInit"),
        kReady("Ready"),
        kRelease("Release")
    }

    /**
     * Indexes into a face's extraFacePoints, read by getCenterOfGravity. They only apply when the
     * detector returned extra points.
     */
    private val MOUTH_CENTER_INDEX = 95
    private val EYE_LEFT_INDEX = 11
    private val EYE_RIGHT_INDEX = 33
    // 缩放操作的人脸框面积基准值
    private val BENCHMARK_AREA = 13456
    val PIVOT_X = 324.0565f     // 普通人脸旋转操作基准轴x.
    val PIVOT_Y = 561.0228f
    /**
     * Starts at kUnInit. The init coroutine sets kReady, release sets kRelease, and a new init
     * turns kRelease back into kUnInit.
     */
    private var status = Status.kUnInit
    private var graphicBufferTexID: Int = -1
    /**
     * Passed unchanged as the creation config of the human-action handle in init.
     */
    internal val humanActionCreateConfig: Int = 131824
    /**
     * Guards the native handles, the effect textures, faceuConfig and arrayFaceAttribute. draw,
     * release, setFaceuConfig, setFaceuSticker, getCurrentFaceAttribute and all background loaders
     * take it.
     */
    internal val lock = Any()
    /**
     * Ratio of the first face's box area to BENCHMARK_AREA, written by performFaceDetection. It
     * stays 1.0 until a face with extra points is seen while a handler is set.
     */
    internal var scaled = 1.0f
        private set

    init {
        name = "SenseMeFilter"
    }

    /**
     * Native handles owned by this filter. init creates them (human action, attribute, beauty,
     * sticker, object track) and release destroys them.
     */
    internal val stStickerNative: STMobileStickerNative = STMobileStickerNative()
    private val stBeautifyNative: STBeautifyNative = STBeautifyNative()
    internal val stHumanActionNative: STMobileHumanActionNative = STMobileHumanActionNative()
    /**
     * Reused output of the beauty pass. It holds the face data after beautification, which the
     * sticker pass then uses instead of the raw detection.
     */
    private val humanActionBeautyOutput = STHumanAction()
    private val stFaceAttributeNative: STMobileFaceAttributeNative = STMobileFaceAttributeNative()
    private val stMobileObjectTrackNative = STMobileObjectTrackNative()
    private val accelerometer: Accelerometer = Accelerometer(mContext)
    /**
     * 是否当前项目的license验证文件
     */
    private val licenseOk = STLicenseUtils.checkLicense(mContext)
    /**
     * The live effect settings read by processTexture on every frame. setFaceuConfig copies into
     * this object rather than replacing it, so the reference handed out by getCurrentFaceuConfig
     * stays the one draw reads.
     */
    internal val faceuConfig = FaceuConfig()

    /**
     * Bit mask handed to humanActionDetect. It starts at 0 and is only built up by
     * setHumanActionDetectConfig and enableBodyBeauty during processTexture. Because draw detects
     * before it processes, the first frame is detected with a mask of 0.
     */
    internal var detectConfig: Long = 0
    private var frameCount = 0
    /**
     * Written by the init coroutine. While false, performFaceDetection does nothing and
     * processTexture skips every effect.
     */
    internal var createHumanActionHandleSuccess = false
    private var createObjectTrackHandleSuccess = false
    internal var faceExtraModelAdded = false
    /**
     * Per-face attributes from the last faceAttributeDetection, read by getCurrentFaceAttribute
     * under the lock.
     */
    private var arrayFaceAttribute: Array<STFaceAttribute?>? = null
    /**
     * Reused in place once created and never cleared, so it keeps the last position after the face
     * is lost.
     */
    private var centerPoint: STPoint? = null
    /**
     * The latest detection result. It is set even when detection returns null, in which case the
     * beauty pass is skipped for that frame.
     */
    private var humanAction: STHumanAction? = null
    private var needBeautify = false
    private var needSticker = false
    private var needBodyBeautify = false
    private var lastFaceDetected = false
    private var lastFaceAction: Long = 0
    private var lastHandDetected = false
    private var lastHandAction: Long = 0
    /**
     * Receives face and hand events. While it is null, performFaceDetection also skips updating
     * centerPoint, scaled and the lastFace and lastHand state.
     */
    private var handler: SenseMEHandler? = null
    /**
     * Shared buffer that draw renders the input into and reads back as bytes. graphicFrameBufferID
     * is the framebuffer it is attached to.
     */
    private var graphicBuffer: GraphicBufferWrapper? = null
    private var graphicFrameBufferID: IntArray? = null
    private var imageData: ByteArray? = null
    /**
     * Size the effect textures were last allocated at. Both start at 0, so the first draw always
     * takes the resize branch.
     */
    private var processHeight = 0
    private var stickerTextureId: IntArray? = null
    private var beautifyTextureId: IntArray? = null
    private var processWidth = 0
    private var aTextureCoordinateLocation = 0
    private var aPositionLocation = 0
    private var uTextureLocation = 0

    /**
     * The sticker last sent to the native sticker module. init resets it to null so that the next
     * updateSticker sends the configured item again.
     */
    var currentSticker: String? = null
        private set

    /**
     * Creates the beautifier and, only if that returns 0, pushes the first ten mBeautifyParams
     * values under their type codes. The pairing is the same as beautyTypes, e.g. index 3 goes out
     * as type 5. A non-zero result is only logged.
     */
    internal fun initBeauty() {
        val astate = stBeautifyNative.createInstance()
        if (DebugLog.isEnabled()) {
            Log.i(SenseMeFilter::class.java.simpleName, "the result for initBeautify=$astate")
        }
        if (astate == 0) {
            stBeautifyNative.setParam(1, mBeautifyParams[0])
            stBeautifyNative.setParam(3, mBeautifyParams[1])
            stBeautifyNative.setParam(4, mBeautifyParams[2])
            stBeautifyNative.setParam(5, mBeautifyParams[3])
            stBeautifyNative.setParam(6, mBeautifyParams[4])
            stBeautifyNative.setParam(7, mBeautifyParams[5])
            stBeautifyNative.setParam(8, mBeautifyParams[6])
            stBeautifyNative.setParam(9, mBeautifyParams[7])
            stBeautifyNative.setParam(10, mBeautifyParams[8])
            stBeautifyNative.setParam(11, mBeautifyParams[9])
        }
    }

    // 加载人脸属性模型
    internal fun initFaceAttribute() {
        // The result code is only logged. A failed load leaves the filter usable, and later
        // attribute detection simply does not succeed.
        val path = "models" + File.separator + MODEL_NAME_FACE_ATTRIBUTE
        val astate = stFaceAttributeNative.createInstanceFromAssetFile(path, mContext.assets)
        val msg = "the result of createInstance for faceAttribute=$astate"

        if (DebugLog.isEnabled()) {
            Log.i(SenseMeFilter::class.java.simpleName, msg)
        }
    }

    /**
     * Allocates the CPU-readable buffer, makes a framebuffer, and attaches the buffer's texture to
     * it as color attachment 0. It then unbinds the framebuffer and texture so that later GL state
     * is not disturbed. If createInstance returns null, no framebuffer is made, and draw skips
     * effects for as long as graphicBuffer stays null.
     */
    private fun initGraphicBuffer(width: Int, height: Int) {
        graphicBuffer = GraphicBufferWrapper.createInstance(mContext, width, height, 1)
        graphicBuffer?.let {
            graphicFrameBufferID = IntArray(1)
            GLES20.glGenFramebuffers(1, graphicFrameBufferID, 0)
            graphicBufferTexID = it.createTexture(graphicFrameBufferID!![0])
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, graphicBufferTexID, 0)
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        }
        // Sized for four bytes per pixel, e.g. 720 by 1280 gives 3,686,400 bytes. draw replaces
        // this array with whatever getVideoData returns.
        imageData = ByteArray(width * height * 4)
    }

    private fun deinitBeauty() {
        stBeautifyNative.destroyBeautify()
    }

    /**
     * Only a 0 result is remembered, so deinitObjectTrack destroys the handle only when creation
     * succeeded.
     */
    internal fun initObjectTrack() {
        val result = stMobileObjectTrackNative.createInstance()
        if (result == 0) {
            createObjectTrackHandleSuccess = true
        }
    }

    /**
     * The sticker handle is created, and the avatar core model is then loaded into it. The create
     * result is only logged, so the model load is attempted either way.
     */
    internal fun initSticker() {
        val ret = stStickerNative.createInstance(mContext)
        if (DebugLog.isEnabled()) {
            Log.i(SenseMeFilter::class.java.simpleName, "the result for initSticker=$ret")
        }
        stStickerNative.loadAvatarModelFromAssetFile(getAvatarCoreModelName(), mContext.assets)
    }

    private fun deinitFaceAttribute() {
        stFaceAttributeNative.destroyInstance()
    }

    private fun deinitObjectTrack() {
        if (createObjectTrackHandleSuccess) {
            stMobileObjectTrackNative.destroyInstance()
        }
    }

    private fun deinitSticker() {
        stStickerNative.destroyInstance()
    }

    /**
     * The graphic buffer is destroyed and the framebuffer deleted. Clearing both fields lets
     * prepareEffectTexturesInternal rebuild them on the next draw.
     */
    private fun deinitGraphicBuffer() {
        graphicBuffer?.let {
            it.destroy()
            GLES20.glDeleteFramebuffers(1, graphicFrameBufferID, 0)
            graphicFrameBufferID = null
            graphicBuffer = null
        }
    }

    /**
     * Turning beauty on adds the detection bits in setHumanActionDetectConfig. Turning it off
     * leaves detectConfig as it is.
     */
    private fun enableBeauty(needBeautify: Boolean) {
        this.needBeautify = needBeautify
        setHumanActionDetectConfig(this.needBeautify)
    }

    // 开关 人体动作检测
    private fun enableBodyBeauty(enableBodyBeauty: Boolean) {
        // Sets or clears the two body mask constants as a pair, so on and off are symmetric for
        // these bits.
        needBodyBeautify = enableBodyBeauty
        if (needBodyBeautify) {
            detectConfig = detectConfig or 0x8000000L
            detectConfig = detectConfig or 0x18000000L
        } else {
            detectConfig = detectConfig and 0x8000000L.inv()
            detectConfig = detectConfig and 0x18000000L.inv()
        }
    }

    /**
     * Passes true while either beauty or sticker is on, so enabling a sticker also requests the
     * face-detection bits.
     */
    private fun enableSticker(needSticker: Boolean) {
        this.needSticker = needSticker
        setHumanActionDetectConfig(this.needBeautify || this.needSticker)
    }

    /**
     * Maps an Android pixel format to the SenseTime format code used by humanActionDetect. Any
     * format not listed falls to the else branch, e.g. the YV12 that draw passes gets 2.
     */
    private fun convertToSenseMEImageFormat(srcPixelFormat: Int): Int {
        var dstPixelFormat: Int

        when (srcPixelFormat) {
            PixelFormat.RGBA_8888 -> dstPixelFormat = 6

            ImageFormat.NV21 -> dstPixelFormat = 3

            ImageFormat.YUV_420_888 -> dstPixelFormat = 1

            else -> {
                dstPixelFormat = 2
            }
        }
        return dstPixelFormat
    }

    //人脸属性检测
    private fun faceAttributeDetection(data: ByteArray?, width: Int, height: Int, format: Int, humanAction: STHumanAction?): Boolean {
        // Returns false with no work when either input is null. It also returns false when there
        // are no faces, in which case the stored attributes from an earlier call are kept.
        if (data == null || humanAction == null) {
            return false
        }

        val faces = humanAction.mobileFaces

        var result = false
        if (faces?.size ?: 0 > 0) {

            val arrayFaceAttribute = arrayOfNulls<STFaceAttribute>(faces?.size ?: 0)

            val start = System.currentTimeMillis()
            result = stFaceAttributeNative.detect(data, format, width, height, faces, arrayFaceAttribute) == 0
            val end = System.currentTimeMillis()
            if (DebugLog.isEnabled()) {
                Log.i(SenseMeFilter::class.java.simpleName, "attribute cost time: " + (end - start))
            }

            if (result) {
                // Only the first face's attribute string is logged, but results for every face are
                // kept in arrayFaceAttribute.
                if (arrayFaceAttribute[0]?.attribute_count!! > 0) {
                    val attributeStr = STFaceAttribute.getFaceAttributeString(arrayFaceAttribute[0]) + ""

                    if (DebugLog.isEnabled()) {
                        Log.i(SenseMeFilter::class.java.simpleName, "face attribute :$attributeStr")
                    }
                }
            }
            this.arrayFaceAttribute = arrayFaceAttribute
        }
        return result
    }

    /**
     * Sets centerPoint to the average of the mouth-center and two eye points of the given face.
     * For example, points (0,0), (30,0) and (0,30) give (10,10). When the face has no extra
     * points, centerPoint keeps its previous value or stays null.
     */
    private fun getCenterOfGravity(humanAction: STHumanAction, faceId: Int) {
        val countExtraPoints = humanAction.faces[faceId].extraFacePointsCount
        if (countExtraPoints > 0) {
            val mouthCenter = humanAction.faces[faceId].extraFacePoints[MOUTH_CENTER_INDEX]
            val leftEye = humanAction.faces[faceId].extraFacePoints[EYE_LEFT_INDEX]
            val rightEye = humanAction.faces[faceId].extraFacePoints[EYE_RIGHT_INDEX]
            if (centerPoint == null) {
                centerPoint = STPoint((mouthCenter.x + leftEye.x + rightEye.x) / 3,
                        (mouthCenter.y + leftEye.y + rightEye.y) / 3)
            } else {
                centerPoint!!.x = (mouthCenter.x + leftEye.x + rightEye.x) / 3
                centerPoint!!.y = (mouthCenter.y + leftEye.y + rightEye.y) / 3
            }
        }
    }

    /**
     * Shifts the accelerometer angle by one and masks it to two bits when the sum would exceed 3.
     * For example, 0 gives 1, 2 gives 3, and 5 gives 5 and 3, which is 1.
     */
    override fun getCurrentOrientation(): Int {
        val dir = Accelerometer.getAngleValue()
        val orientation = if (dir + 1 > 3) dir and 3 else dir + 1
        return orientation
    }

    /**
     * Checks the first face's action bits in a fixed priority order, and the first match wins. For
     * example, actions 0x6 has both 0x2 and 0x4 set and yields FACE_TYPE_EYE_BLINK. No face or no
     * listed bit gives FACE_TYPE_NONE.
     */
    private fun getFaceType(humanAction: STHumanAction): SenseMEHandler.FaceType {
        if (humanAction.faceCount > 0) {
            val actions = humanAction.faces[0].faceAction
            if (actions and 0x2L > 0) {
                return SenseMEHandler.FaceType.FACE_TYPE_EYE_BLINK
            } else if (actions and 0x4L > 0) {
                return SenseMEHandler.FaceType.FACE_TYPE_MOUTH_AH
            } else if (actions and 0x8L > 0) {
                return SenseMEHandler.FaceType.FACE_TYPE_HEAD_YAW
            } else if (actions and 0x10L > 0) {
                return SenseMEHandler.FaceType.FACE_TYPE_HEAD_PITCH
            } else if (actions and 0x20L > 0) {
                return SenseMEHandler.FaceType.FACE_TYPE_BROW_JUMP
            }
        }
        return SenseMEHandler.FaceType.FACE_TYPE_NONE
    }

    /**
     * Checks only the first hand, in the order shown, returning on the first set bit. For example,
     * 0x1800 has both 0x1000 and 0x800 set and yields GESTURE_TYPE_PALM.
     */
    private fun getGesture(humanAction: STHumanAction): SenseMEHandler.GestureType {
        if (humanAction.handCount > 0) {
            val handAction = humanAction.hands[0].handAction
            if (handAction and 0x1000L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_PALM
            } else if (handAction and 0x800L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_GOOD
            } else if (handAction and 0x200L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_OK
            } else if (handAction and 0x2000L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_PISTOL
            } else if (handAction and 0x100000L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_FINGER_INDEX
            } else if (handAction and 0x40000L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_FINGER_HEART
            } else if (handAction and 0x4000L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_LOVE
            } else if (handAction and 0x400L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_SCISSOR
            } else if (handAction and 0x20000L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_CONGRATULATE
            } else if (handAction and 0x8000L > 0) {
                return SenseMEHandler.GestureType.GESTURE_TYPE_HOLDUP
            }
        }
        return SenseMEHandler.GestureType.GESTURE_TYPE_NONE
    }

    /**
     * Runs detection on the read-back pixels and turns the result into edge-triggered events for
     * handler. A face event fires when a face first appears and again each time its action bits
     * change. A lost event fires once when the face count drops to 0. Hands follow the same
     * pattern. Nothing happens until the init coroutine has created the handle.
     */
    private fun performFaceDetection(data: ByteArray, width: Int, height: Int, format: Int) {
        if (createHumanActionHandleSuccess) {
            val stHumanAction: STHumanAction?
            val startTime: Long
            val orientation = getCurrentOrientation()
            startTime = System.currentTimeMillis()
            stHumanAction = stHumanActionNative.humanActionDetect(data,
                    convertToSenseMEImageFormat(format), detectConfig, orientation, width, height)
            if (VERBOSE) {
                if (DebugLog.isEnabled()) {
                    Log.v(SenseMeFilter::class.java.simpleName, "human action cost time: " + (System.currentTimeMillis() - startTime))
                }
            }
            // Stored before the null check, so a failed detection clears humanAction, and
            // processTexture then skips the beauty pass for this frame.
            humanAction = stHumanAction

            if (VERBOSE) {
                if (frameCount % 20 == 0) {
                    faceAttributeDetection(data, width, height, 6, stHumanAction)
                }
                if (++frameCount == 1000) {
                    frameCount = 0
                }
            }

            if (stHumanAction == null) {
                return
            }
            handler?.let { it ->
                val faceCount = stHumanAction.faceCount
                if (faceCount > 0) {
                    getCenterOfGravity(stHumanAction, 0)
                    if (centerPoint != null) {
                        val rect = stHumanAction.mobileFaces[0].rect
                        // Box area in detector pixels. For example, a 100 by 100 box gives 10000,
                        // and scaled becomes 10000 / 13456, about 0.74.
                        val area = Math.abs(rect.left - rect.right) * Math.abs(rect.top - rect.bottom)
                        if (DebugLog.isEnabled()) {
                            Log.i(SenseMeFilter::class.java.simpleName, "area=$area")
                        }
                        val point = "centerPoint=" + centerPoint!!.x + ", " + centerPoint!!.y
                        if (DebugLog.isEnabled()) {
                            Log.i(SenseMeFilter::class.java.simpleName, point)
                        }
                        // Only updated once centerPoint exists, so scaled stays at its last value
                        // while faces lack extra points.
                        scaled = area.toFloat() / BENCHMARK_AREA
                    }
                    val currentFaceAction = stHumanAction.faces[0].faceAction
                    if (!lastFaceDetected) {
                        if (DebugLog.isEnabled()) {
                            Log.i(SenseMeFilter::class.java.simpleName, "Face detected")
                        }
                        it.notifyHumanFaceDetected(getFaceType(stHumanAction))
                        lastFaceDetected = true
                    } else if (lastFaceAction != currentFaceAction) {
                        it.notifyHumanFaceDetected(getFaceType(stHumanAction))
                    }
                    lastFaceAction = currentFaceAction
                } else if (lastFaceDetected) {
                    if (DebugLog.isEnabled()) {
                        Log.i(SenseMeFilter::class.java.simpleName, "Face lost")
                    }
                    it.notifyHumanFaceLost()
                    lastFaceDetected = false
                    lastFaceAction = 0L
                }

                if (stHumanAction.handCount > 0) {
                    val currentHandAction = stHumanAction.hands[0].handAction
                    if (!lastHandDetected) {
                        it.notifyHumanHandDetected(getGesture(stHumanAction))
                        lastHandDetected = true
                    } else if (lastHandAction != currentHandAction) {
                        it.notifyHumanHandDetected(getGesture(stHumanAction))
                    }
                    lastHandAction = currentHandAction
                } else if (lastHandDetected) {
                    it.notifyHumanHandLost()
                    lastHandDetected = false
                    lastHandAction = 0
                }
            }
        }
    }

    /**
     * Gates draw: the init coroutine must have reached kReady and a non-zero size must be
     * configured. Otherwise the input texture is drawn unchanged.
     */
    private fun prepared(): Boolean {
        if (status() != Status.kReady) {
            if (DebugLog.isEnabled()) {
                Log.e(SenseMeFilter::class.java.simpleName, "SenseMe: processFromTexture failed due to invalid status:" + status().name)
            }
            return false
        }
        if (width == 0 || height == 0) {
            if (DebugLog.isEnabled()) {
                Log.e(SenseMeFilter::class.java.simpleName, "filter input size has not configured")
            }
            return false
        }
        return true
    }

    /**
     * Creates only what is missing, so it is cheap on every frame. Sizes come from processWidth
     * and processHeight, which draw updates before calling this.
     */
    private fun prepareEffectTexturesInternal(width: Int, height: Int) {
        if (graphicBuffer == null) {
            initGraphicBuffer(width, height)
        }
        if (beautifyTextureId == null) {
            beautifyTextureId = IntArray(1)
            initEffectTexture(width, height, beautifyTextureId!!, GLES20.GL_TEXTURE_2D)
        }

        if (stickerTextureId == null) {
            stickerTextureId = IntArray(1)
            initEffectTexture(width, height, stickerTextureId!!, GLES20.GL_TEXTURE_2D)
        }
    }

    /**
     * Returns the texture to draw: the input, the beauty output, or the sticker output drawn on
     * top of the beauty output. A step that returns non-zero leaves the previous texture in place.
     * It must run after performFaceDetection on the same frame, because it reads humanAction, and
     * it runs under lock inside draw.
     */
    private fun processTexture(textureId: Int, width: Int, height: Int): Int {
        var textureId = textureId
        var stHumanAction = humanAction
        // Each flag is synced from faceuConfig only when it changed, so detectConfig is touched
        // only on a real toggle.
        if (needBeautify != faceuConfig.enableBeauty) {
            enableBeauty(faceuConfig.enableBeauty)
        }

        if (needBodyBeautify != faceuConfig.enableBodyBeauty) {
            enableBodyBeauty(faceuConfig.enableBodyBeauty)
        }

        if (needSticker != faceuConfig.enableSticker) {
            enableSticker(faceuConfig.enableSticker)
        }

        if ((needBeautify || needSticker || needBodyBeautify) && createHumanActionHandleSuccess) {
            val orientation = getCurrentOrientation()

            // Beauty needs a detection result. Body beauty alone also goes through this pass.
            if ((needBeautify || needBodyBeautify) && stHumanAction != null) {  //需要美颜
                updateBeautyParams()

                val startBeautiyTime = System.currentTimeMillis()
                val ret = stBeautifyNative.processTexture(textureId, width, height, orientation,
                        stHumanAction!!, beautifyTextureId!![0], humanActionBeautyOutput)
                val endBeautiyTime = System.currentTimeMillis()

                if (VERBOSE) {
                    if (DebugLog.isEnabled()) {
                        Log.i(SenseMeFilter::class.java.simpleName, "beautify cost time: " + (endBeautiyTime - startBeautiyTime))
                    }
                }

                // On success the sticker pass takes both the beautified texture and the adjusted
                // face data, so stickers line up with the reshaped face.
                if (ret == 0) {
                    textureId = beautifyTextureId!![0]
                    stHumanAction = humanActionBeautyOutput
                    if (VERBOSE) {
                        if (DebugLog.isEnabled()) {
                            Log.i(SenseMeFilter::class.java.simpleName, "replace enlarge eye and shrink face action")
                        }
                    }
                }
            }

            if (needSticker) { //如果需要显示sticker
                var busyHumanAction: STHumanAction? = stHumanAction
                // With no detection this frame, the sticker falls back to the last beauty output,
                // which may be from an earlier frame.
                if (null == busyHumanAction) {
                    busyHumanAction = humanActionBeautyOutput
                }
                // Face culling is switched off around the sticker render and switched back on
                // afterwards only if it was on before, so the caller's cull state is preserved.
                val isCullFaceEnable = GLES20.glIsEnabled(GLES20.GL_CULL_FACE)
                if (isCullFaceEnable) {
                    GLES20.glDisable(GLES20.GL_CULL_FACE)
                }

                updateSticker()

                val stickerStartTime = System.currentTimeMillis()
                val inputParams = STStickerInputParams(floatArrayOf(0f, 0f, 0f, 1f), false, 0)
                val result = stStickerNative.processTexture(textureId, busyHumanAction!!, orientation,
                        2, width, height, true,
                        inputParams, stickerTextureId!![0])
                if (VERBOSE) {
                    if (DebugLog.isEnabled()) {
                        Log.i(SenseMeFilter::class.java.simpleName, "processTexture result: " + result)
                    }
                    if (DebugLog.isEnabled()) {
                        Log.i(SenseMeFilter::class.java.simpleName, "sticker cost time: " + (System.currentTimeMillis() - stickerStartTime))
                    }
                }
                if (result == 0) {
                    textureId = stickerTextureId!![0]
                }

                if (isCullFaceEnable) {
                    GLES20.glEnable(GLES20.GL_CULL_FACE)
                }

            }
        }
        return textureId
    }

    /**
     * Frees the graphic buffer and both effect textures and nulls their fields. A later
     * prepareEffectTexturesInternal then recreates all of them. It is safe to call when nothing
     * was allocated.
     */
    private fun releaseEffectTexturesInternal() {
        if (graphicBuffer != null) {
            deinitGraphicBuffer()
        }

        if (beautifyTextureId != null) {
            GLES20.glDeleteTextures(1, beautifyTextureId, 0)
            beautifyTextureId = null
        }

        if (stickerTextureId != null) {
            GLES20.glDeleteTextures(1, stickerTextureId, 0)
            stickerTextureId = null
        }
    }

    /**
     * A true argument ORs in the detection mask constants. False returns detectConfig unchanged,
     * so this method never clears bits.
     */
    private fun setHumanActionDetectConfig(needFaceDetect: Boolean) {
        detectConfig = if (needFaceDetect) {
            detectConfig or 1L or 255L or 0x410000feff00L
        } else {
            detectConfig
        }
    }

    private fun status(): Status {
        return status
    }

    /**
     * Pushes only the values that differ from mBeautifyParams. For example, the FaceuConfig
     * default shrinkFaceRatio of 0.25 against the stored 0.11 sends type 6 once on the first
     * beauty frame. Indices 8 and 10 to 15 are never updated here.
     */
    private fun updateBeautyParams() {
        if (mBeautifyParams[0] != faceuConfig.reddenStrength) {
            mBeautifyParams[0] = faceuConfig.reddenStrength
            stBeautifyNative.setParam(beautyTypes[0], mBeautifyParams[0])
        }
        if (mBeautifyParams[1] != faceuConfig.smoothStrength) {
            mBeautifyParams[1] = faceuConfig.smoothStrength
            stBeautifyNative.setParam(beautyTypes[1], mBeautifyParams[1])
        }
        if (mBeautifyParams[2] != faceuConfig.whitenStrength) {
            mBeautifyParams[2] = faceuConfig.whitenStrength
            stBeautifyNative.setParam(beautyTypes[2], mBeautifyParams[2])
        }
        if (mBeautifyParams[6] != faceuConfig.contrastStrength) {
            mBeautifyParams[6] = faceuConfig.contrastStrength
            stBeautifyNative.setParam(beautyTypes[6], mBeautifyParams[6])
        }
        if (mBeautifyParams[7] != faceuConfig.saturationStrength) {
            mBeautifyParams[7] = faceuConfig.saturationStrength
            stBeautifyNative.setParam(beautyTypes[7], mBeautifyParams[7])
        }
        if (mBeautifyParams[3] != faceuConfig.enlargeEyeRatio) {
            mBeautifyParams[3] = faceuConfig.enlargeEyeRatio
            stBeautifyNative.setParam(beautyTypes[3], mBeautifyParams[3])
        }
        if (mBeautifyParams[4] != faceuConfig.shrinkFaceRatio) {
            mBeautifyParams[4] = faceuConfig.shrinkFaceRatio
            stBeautifyNative.setParam(beautyTypes[4], mBeautifyParams[4])
        }
        if (mBeautifyParams[5] != faceuConfig.shrinkJawRatio) {
            mBeautifyParams[5] = faceuConfig.shrinkJawRatio
            stBeautifyNative.setParam(beautyTypes[5], mBeautifyParams[5])
        }
        if (mBeautifyParams[9] != faceuConfig.narrowFaceStrength) {
            mBeautifyParams[9] = faceuConfig.narrowFaceStrength
            stBeautifyNative.setParam(beautyTypes[9], mBeautifyParams[9])
        }
    }

    /**
     * Sends a change to the native module only when the configured item is not the same reference
     * as currentSticker. Repeated frames with the same item cost nothing.
     */
    private fun updateSticker() {
        if (currentSticker !== faceuConfig.stickerItem) {
            currentSticker = faceuConfig.stickerItem

            stStickerNative.changeSticker(currentSticker)
        }
    }

    internal fun updateStatus(newStatus: Status) {
        if (DebugLog.isEnabled()) {
            Log.i(SenseMeFilter::class.java.simpleName, "SenseMe tracker change status " + status.mName + " -> " + newStatus.mName)
        }
        status = newStatus
    }

    /**
     * Copies the stored attributes of face index into FaceuAttribute objects under the lock. It
     * returns null when no detection has stored attributes yet, when index is past the end, or
     * when that face has no attributes.
     */
    fun getCurrentFaceAttribute(index: Int): Array<FaceuAttribute>? {
        synchronized(lock) {
            if (arrayFaceAttribute != null) {
                if (index >= arrayFaceAttribute!!.size) {
                    return null
                }

                val attribute = arrayFaceAttribute!![index]

                if (attribute!!.attribute_count > 0) {
                    val result = ArrayList<FaceuAttribute>()

                    for (i in attribute.arrayAttribute.indices) {
                        val aResult = FaceuAttribute()
                        aResult.category = attribute.arrayAttribute[i].category
                        aResult.label = attribute.arrayAttribute[i].label
                        aResult.score = attribute.arrayAttribute[i].score
                        result.add(aResult)
                    }

                    return result.toTypedArray()
                }
                return null
            }
        }
        return null
    }

    /**
     * Returns the live object that draw reads. Writing its fields directly skips the lock that
     * setFaceuConfig takes.
     */
    fun getCurrentFaceuConfig(): FaceuConfig {
        return faceuConfig
    }

    /**
     * Returns 0 until a face with extra points has been seen.
     */
    internal fun getGravityX(): Float {
        return if (centerPoint == null) {
            0.0f
        } else centerPoint!!.x
    }

    internal fun getGravityY(): Float {
        return if (centerPoint == null) {
            0.0f
        } else centerPoint!!.y
    }

    /**
     * Reflects the last state seen by performFaceDetection, which is only updated while a handler
     * is set.
     */
    internal fun isFaceDetected(): Boolean {
        return lastFaceDetected
    }

    /**
     * Looks up the shader locations on the calling GL thread, then starts native loading in the
     * background. draw keeps passing the input through until the coroutine sets kReady.
     */
    override fun init() {
        super.init()
        aPositionLocation = getAttribLocation("aPosition")
        uTextureLocation = getUniformLocation("uTexture")
        aTextureCoordinateLocation = getAttribLocation("aTextureCoord")

        // On a failed license check, no accelerometer, handles or status change occur, so prepared
        // keeps failing and draw only copies the input.
        if (!licenseOk) {
            if (DebugLog.isEnabled()) {
                Log.e(SenseMeFilter::class.java.simpleName, "SenseME license file check failed!")
            }
            return
        }
        accelerometer.start()
        currentSticker = null
        // A filter released before this init (FilterManager releases and inits it again) is set up anew.
        if (status == Status.kRelease) updateStatus(Status.kUnInit)
        launch {
            synchronized(lock) {
                // Checked under the lock because release may run between launch and this point.
                // Loading after that would create handles that nothing destroys.
                if (status == Status.kRelease) {
                    return@synchronized
                }
                val result = stHumanActionNative.createInstanceFromAssetFile(
                        getActionModelName(), humanActionCreateConfig, mContext.assets)
                // The body-contour sub-model needs the action handle, so it is added only after a
                // successful create.
                createHumanActionHandleSuccess = result == 0
                if (createHumanActionHandleSuccess) {
                    stHumanActionNative.addSubModelFromAssetFile(getBody73PointsModelName(), mContext.assets)
                }
                initFaceAttribute()
                initBeauty()
                initSticker()
                initObjectTrack()
                // Set even when the action handle failed. processTexture then skips effects
                // through createHumanActionHandleSuccess instead.
                updateStatus(Status.kReady)
            }
        }
    }

    /**
     * Adds or removes the face-extra sub-model on a background coroutine, and exceptions are only
     * logged. Enabling is skipped when the flag says it is already loaded. Disabling always calls
     * removeSubModel.
     */
    fun enableFaceExtraPoint(enable: Boolean) {
        if (enable) {
            if (!faceExtraModelAdded) {
                launch {
                    try {
                        loadFaceExtra()
                    } catch (e: Exception) {
                        if (DebugLog.isEnabled()) {
                            Log.e(CoroutineScope::class.java.simpleName, e.toString())
                        }
                    }
                }
            }
        } else {
            launch {
                try {
                    unloadFaceExtra()
                } catch (e: Exception) {
                    if (DebugLog.isEnabled()) {
                        Log.e(CoroutineScope::class.java.simpleName, e.toString())
                    }
                }
            }
        }
    }

    suspend fun loadFaceExtra() {
        coroutineScope {
            // The flag is read before the lock is taken. Inside the lock, it becomes true only
            // when addSubModelFromAssetFile returns 0.
            if (!faceExtraModelAdded) synchronized(lock) {
                val error = stHumanActionNative.addSubModelFromAssetFile(
                        getFaceExtraModelName(), mContext.assets)
                if (error == 0) {
                    faceExtraModelAdded = true
                }
            }
        }
    }

    /**
     * Clears faceExtraModelAdded whatever removeSubModel returns, so a later enable tries the load
     * again.
     */
    suspend fun unloadFaceExtra() {
        coroutineScope {
            synchronized(lock) {
                stHumanActionNative.removeSubModel(STMobileHumanActionNative.ST_MOBILE_FACE_EXTRA_DETECT)
                faceExtraModelAdded = false
            }
        }
    }

    /**
     * Per frame: it reallocates effect targets on a size change, draws the input into the
     * graphic-buffer framebuffer, reads the pixels back, detects, then runs the effect passes. It
     * finishes by drawing the chosen texture at full size. All effect work is under lock, so it
     * cannot overlap release or the background loaders.
     */
    override fun draw(transformMatrix: FloatArray?) {
        var inputTexture = textureId[0]
        if (prepared()) {
            synchronized(lock) {
                // processWidth starts at 0, so the first ready frame always takes this branch, and
                // freeing at that point is a no-op.
                if (processWidth != width || processHeight != height) {
                    releaseEffectTexturesInternal()

                    processWidth = width
                    processHeight = height
                }
                prepareEffectTexturesInternal(processWidth, processHeight)
                // return@synchronized leaves only the locked block, so the unmodified input is
                // still drawn below. Creation is retried on the next frame.
                if (graphicBuffer == null) {
                    return@synchronized
                }

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, graphicFrameBufferID!![0])
                GLES20.glViewport(0, 0, processWidth, processHeight)

                // This return leaves draw itself, so nothing is drawn for this frame.
                if (GLHelper.checkGlError("$name glBindFrameBuffer") != GLES20.GL_NO_ERROR) {
                    if (DebugLog.isEnabled()) {
                        Log.e(SenseMeFilter::class.java.simpleName,
                                "$name bind frame buffer error: ${frameBuffer[0]}, ${frameBufferTexture[0]}")
                    }
                    return
                }
                // 先将输入纹理绘制到 graphicFrameBufferID
                drawFrom(inputTexture, false)

                // 将 graphicFrameBufferID 绘制的内容提取到 graphicBuffer.getVideoData(rotate)
                imageData = graphicBuffer!!.getVideoData(false)
                // The pixels are in the graphic buffer's layout, but the YV12 tag maps to format
                // code 2 in convertToSenseMEImageFormat.
                performFaceDetection(imageData!!, processWidth, processHeight, ImageFormat.YV12)
                inputTexture = processTexture(inputTexture, processWidth, processHeight)
            }
        }

        // The viewport was set to the processing size for the read-back, so it is reset to the
        // filter size before the final draw.
        GLES20.glViewport(0, 0, width, height)
        drawFrom(inputTexture)
    }

    /**
     * The attribute and uniform locations come from init, so init must have run on this GL context
     * before any draw.
     */
    override fun drawFrom(texture: Int, useSelfFrameBuffer: Boolean) {
        active(uTextureLocation, texture, useSelfFrameBuffer)
        enableVertex(aPositionLocation, aTextureCoordinateLocation)
        draw()
        disableVertex(aPositionLocation, aTextureCoordinateLocation)
        inactive()
    }

    // 释放 所有模块
    override fun release() {
        // Everything runs under lock, so no draw is midway through an effect pass. The
        // human-action handle is destroyed in a coroutine that waits for this lock, so it goes
        // only after the block exits. The other handles are destroyed here on the calling thread.
        synchronized(lock) {
            super.release()

            releaseEffectTexturesInternal()

            launch {
                synchronized(lock) {
                    stHumanActionNative.destroyInstance()
                }
            }
            deinitFaceAttribute()
            deinitObjectTrack()
            deinitBeauty()
            deinitSticker()

            accelerometer.stop()
            // kRelease makes prepared fail and stops a pending init coroutine from loading. A
            // later init moves the status back to kUnInit.
            updateStatus(Status.kRelease)
        }
    }

    /**
     * Not locked. It takes effect from the next performFaceDetection that reads the field.
     */
    fun setDetectionHandler(handler: SenseMEHandler) {
        this.handler = handler
    }

    /**
     * Copies each setting field by field under lock, so a frame sees either all old or all new
     * values. enableFilter is not copied. The caller's object is not kept, and later changes to it
     * have no effect.
     */
    fun setFaceuConfig(faceuConfig: FaceuConfig) {
        synchronized(lock) {
            this.faceuConfig.enableBeauty = faceuConfig.enableBeauty
            this.faceuConfig.enableBodyBeauty = faceuConfig.enableBodyBeauty
            this.faceuConfig.enableSticker = faceuConfig.enableSticker

            this.faceuConfig.reddenStrength = faceuConfig.reddenStrength
            this.faceuConfig.smoothStrength = faceuConfig.smoothStrength
            this.faceuConfig.whitenStrength = faceuConfig.whitenStrength
            this.faceuConfig.contrastStrength = faceuConfig.contrastStrength
            this.faceuConfig.saturationStrength = faceuConfig.saturationStrength
            this.faceuConfig.enlargeEyeRatio = faceuConfig.enlargeEyeRatio
            this.faceuConfig.shrinkFaceRatio = faceuConfig.shrinkFaceRatio
            this.faceuConfig.shrinkJawRatio = faceuConfig.shrinkJawRatio
            this.faceuConfig.narrowFaceStrength = faceuConfig.narrowFaceStrength

            this.faceuConfig.stickerItem = faceuConfig.stickerItem
        }
    }

    /**
     * Plain settings holder. The beauty strengths line up with mBeautifyParams indices as
     * updateBeautyParams compares them, e.g. reddenStrength with index 0 and narrowFaceStrength
     * with index 9.
     */
    class FaceuConfig {
        var enableBeauty: Boolean = false
        var enableBodyBeauty: Boolean = false
        var enableSticker: Boolean = false

        var enableFilter: Boolean = false

        var reddenStrength: Float = 0.toFloat()

        var smoothStrength: Float = 0.toFloat()

        var whitenStrength: Float = 0.toFloat()

        var contrastStrength = 0f
        var saturationStrength = 0f

        var enlargeEyeRatio: Float = 0.toFloat()

        var shrinkFaceRatio: Float = 0.toFloat()


        var shrinkJawRatio: Float = 0.toFloat()

        var narrowFaceStrength: Float = 0.toFloat()

        var stickerItem: String? = null

        init {
            defaultBeautyParams()
        }

        /**
         * Starts with beauty and sticker on and body beauty off. Values are taken by index from
         * the local array, so shrinkFaceRatio becomes 0.25 and shrinkJawRatio becomes 0.02, both
         * differing from mBeautifyParams.
         */
        private fun defaultBeautyParams() {
            val defaultBeautyValue = floatArrayOf(0.36f, 0.74f, 0.02f, 0.13f, 0.25f, 0.02f, 0f, 0f, 0f, 0f, 0f, 0f, 0.5f, 0f, 0f)
            this.enableBeauty = true
            this.enableBodyBeauty = false
            this.enableSticker = true

            this.reddenStrength = defaultBeautyValue[0]
            this.smoothStrength = defaultBeautyValue[1]
            this.whitenStrength = defaultBeautyValue[2]
            this.contrastStrength = defaultBeautyValue[6]
            this.saturationStrength = defaultBeautyValue[7]
            this.enlargeEyeRatio = defaultBeautyValue[3]
            this.shrinkFaceRatio = defaultBeautyValue[4]
            this.shrinkJawRatio = defaultBeautyValue[5]
            this.narrowFaceStrength = defaultBeautyValue[9]
        }

        /**
         * Only updates this object. On a config that is not the filter's own, the values reach
         * draw through setFaceuConfig.
         */
        fun setAdvancedParams(eyeLevel: Float, faceLevel: Float, jawLevel: Float) {
            this.enlargeEyeRatio = eyeLevel
            this.shrinkFaceRatio = faceLevel
            this.shrinkJawRatio = jawLevel
        }

        fun setBasicParams(beautyLevel: Float, redLevel: Float, whiteLevel: Float) {
            this.smoothStrength = beautyLevel
            this.reddenStrength = redLevel
            this.whitenStrength = whiteLevel
        }

        fun setNarrowFace(narrowFaceLevel: Float) {
            this.narrowFaceStrength = narrowFaceLevel
        }


    }

    /**
     * Copy of one native attribute entry returned by getCurrentFaceAttribute, so callers never
     * hold native model objects.
     */
    class FaceuAttribute {
        var category: String? = null
        var label: String? = null
        var score: Float = 0.toFloat()
    }

    /**
     * Under lock, stickers are enabled exactly when TextUtils.isEmpty reports the item as
     * non-empty. The new item is applied by updateSticker on the next frame with sticker enabled.
     */
    fun setFaceuSticker(stickerItem: String) {
        synchronized(lock) {
            faceuConfig.enableSticker = !TextUtils.isEmpty(stickerItem)
            faceuConfig.stickerItem = stickerItem
        }
    }
}
