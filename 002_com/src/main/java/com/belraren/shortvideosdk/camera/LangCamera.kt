package com.belraren.shortvideosdk.camera

import android.graphics.Rect
import android.graphics.SurfaceTexture
import com.belraren.shortvideosdk.egl.CameraEglSurface

/**
 * A camera that previews into an off-screen EGL surface (CameraKit over android.hardware.Camera).
 * Its open, switch and release run on a task thread; the outcome is reported through
 * OnCameraStateListener, and every new frame through the SurfaceTexture listener.
 */
interface LangCamera {

    enum class CameraIndex { FRONT, BACK }

    enum class FlashIndex { FLASH_MODE_OFF, FLASH_MODE_TORCH }

    enum class FocusIndex { FOCUS_MODE_AUTO, FOCUS_MODE_CONTINUOUS_VIDEO }

    /** The camera's open outcome, and each new preview frame. */
    interface OnCameraStateListener : SurfaceTexture.OnFrameAvailableListener {
        fun onError(msg: String, code: Int)
        fun onSuccess()
    }

    var model: Int?
    var eglSurface: CameraEglSurface

    fun supportFlash(): Boolean
    fun isFlashOn(): Boolean
    fun getCurrentZoom(): Int
    fun getMaxZoom(): Int
    fun getExposureCompensation(): IntArray
    fun setFlashMode(modeIndex: FlashIndex): Boolean
    fun setFocusMode(modeIndex: FocusIndex)
    fun setZoom(scale: Int): Boolean
    fun autoFocus(): Boolean
    fun manualFocus(rect: Rect): Boolean
    fun manualExposureCompensation(value: Int): Boolean
    fun switchCamera(index: CameraIndex)
    fun post(runnable: Runnable): LangCamera
    fun release()

    companion object {
        const val MODEL_CAMERA = 0
    }
}
