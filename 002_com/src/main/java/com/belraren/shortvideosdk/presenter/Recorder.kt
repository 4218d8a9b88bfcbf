package com.belraren.shortvideosdk.presenter

import android.graphics.SurfaceTexture
import android.view.TextureView
import com.belraren.shortvideosdk.camera.LangCamera
import com.belraren.shortvideosdk.encoder.Encoder

/**
 * A camera recorder (RecordKit): set it up while idle, prepare() it onto a preview view, then
 * start() and stop() one segment at a time; release() ends it.
 */
interface Recorder : FilterSupport {

    val width: Int
    val height: Int

    fun enableHardware(enable: Boolean)
    fun setAppPath(path: String)
    fun prepare()

    fun supportFlash(): Boolean
    fun isFlashOn(): Boolean
    fun getCurrentZoom(): Int
    fun getMaxZoom(): Int
    fun getExposureCompensation(): IntArray
    fun setZoom(scale: Int): Boolean
    fun setFlashMode(modeIndex: LangCamera.FlashIndex): Boolean
    fun setCameraIndex(index: LangCamera.CameraIndex)
    fun autoFocus(): Boolean
    fun manualFocus(xPos: Float, yPos: Float): Boolean
    fun manualExposureCompensation(value: Int): Boolean

    fun setOutputUri(uri: String)
    fun setOutputSize(width: Int, height: Int)
    fun setFps(fps: Int)
    fun setVideoBitrate(bitrate: Int)
    fun setSpeed(speed: Float)

    fun reset()
    fun start()
    fun stop()
    fun pause()
    fun release()
    fun prepared(): Boolean
    fun started(): Boolean

    fun setPreviewDisplay(view: TextureView)
    fun updatePreviewDisplay(surfaceTexture: SurfaceTexture, width: Int, height: Int)
    fun setOnStateListener(listener: OnStateListener)

    /** The recorder's state changes; onRecord reports the recorded time of the current segment. */
    interface OnStateListener : Encoder.OnRecordListener {
        fun onCameraOpened()
        fun onError(error: Int, message: String)
        fun onPause()
        fun onPrepared()
        fun onSizeChanged(width: Int, height: Int)
        fun onStart()
        fun onStop()
    }
}
