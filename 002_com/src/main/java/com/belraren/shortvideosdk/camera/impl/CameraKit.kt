/*
 * Wraps the legacy android.hardware.Camera API for a video pipeline. Construction creates an
 * EGL-backed camera surface and queues an open of the facing stored in the MediaContext. Opening,
 * switching and release run as tasks on TaskThreads.PipelineCache: the old camera is stopped and
 * released, the surface texture is rebound, the new camera is opened and configured through
 * CameraParamHelper, and preview starts into the SurfaceTexture. The Camera and its cached
 * Parameters are shared state; setters change the cached Parameters and push them back with
 * camera.parameters. Failures reach OnCameraStateListener as negative codes: -1 no camera, -2
 * permission, -3 open, -4 parameters, -5 preview.
 */
package com.belraren.shortvideosdk.camera.impl

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Log
import com.belraren.shortvideosdk.camera.LangCamera
import com.belraren.shortvideosdk.egl.CameraEglSurface
import com.belraren.shortvideosdk.egl.CameraEglSurface.EglSurfaceFactory
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.media.helper.CameraParamHelper
import com.belraren.shortvideosdk.task.executor.execute
import com.belraren.shortvideosdk.task.thread.TaskThreads

class CameraKit(
  private var context: MediaContext,
  private var onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener,
  private var onCameraStateListener: LangCamera.OnCameraStateListener? = null,
  override var model: Int? = LangCamera.MODEL_CAMERA) : LangCamera {

  companion object {
    private const val PREPARE = 1

    /**
     * Builds the same instance as the constructor, with model left at LangCamera.MODEL_CAMERA.
     */
    fun open(
      context: MediaContext,
      onFrameAvailableListener: SurfaceTexture.OnFrameAvailableListener,
      onCameraStateListener: LangCamera.OnCameraStateListener?): CameraKit {
      return CameraKit(context, onFrameAvailableListener, onCameraStateListener)
    }
  }

  override lateinit var eglSurface: CameraEglSurface
  private var cameraParam: Camera.Parameters? = null
  private val cameraHelper = CameraParamHelper.create(this)
  /**
   * Holds the single focus/metering area that manualFocus writes and that autoFocus and
   * mFocusCallback apply again.
   */
  private var areas: MutableList<Camera.Area> = mutableListOf()
  /**
   * Counted once at construction. It drives the front-to-back fallback in openCamera and the -1
   * failure in prepare.
   */
  private var nbCameras = cameraHelper.cameraCount()
  private var mCamera: Camera? = null

  /**
   * Last requested facing. It stays null until the first openCamera, so the first call is never
   * skipped as a duplicate.
   */
  private var cameraIndex: LangCamera.CameraIndex? = null

  init {
    // This must be assigned before openCamera, because the queued open task binds and reads this
    // surface.
    eglSurface = EglSurfaceFactory.create(context.config.width, context.config.height) as CameraEglSurface
    openCamera(context.getCameraIndex())
  }

  /**
   * When needParameters is true, the Parameters cache must also exist. Most getters and setters
   * call this with true before dereferencing cameraParam.
   */
  private fun checkCameraState(needParameters: Boolean): Boolean {
    return if (needParameters) {
      mCamera != null && cameraParam != null
    } else {
      mCamera != null
    }
  }

  /**
   * Maps the facing in the context to a hardware id by returning the first id whose CameraInfo
   * matches. If no id matches, the facing constant itself is returned as the id. It relies on
   * openCamera having already stored the index in the context.
   */
  private fun getCameraIndex(): Int {
    val facing = if (context.getCameraIndex() == LangCamera.CameraIndex.FRONT) {
      Camera.CameraInfo.CAMERA_FACING_FRONT
    } else {
      Camera.CameraInfo.CAMERA_FACING_BACK
    }
    val info = Camera.CameraInfo()
    for (id in 0 until cameraHelper.cameraCount()) {
      Camera.getCameraInfo(id, info)
      if (info.facing == facing) {
        return id
      }
    }
    return facing
  }

  /**
   * With fewer than two cameras, a front request turns into a back request. A request equal to
   * cameraIndex does nothing. The index is recorded before the task runs, so a repeat call while
   * the task is queued is dropped.
   */
  private fun openCamera(index: LangCamera.CameraIndex) {
    if (index == LangCamera.CameraIndex.FRONT) {
      if (nbCameras < 2) {
        return openCamera(LangCamera.CameraIndex.BACK)
      }
    }
    if (cameraIndex == index) {
      return
    }

    cameraIndex = index

    context.setCameraIndex(index)
    // Order matters. The old camera is released before a new one opens, and the texture is bound
    // before startPreview hands it to the camera. onSuccess fires only if a camera survived
    // prepare and startPreview.
    TaskThreads.PipelineCache.get().execute(Runnable {
      stopPreview()
      updateTexture()
      prepare()
      eglSurface.bindContext(context)
      startPreview()
      if (mCamera != null) {
        onCameraStateListener?.onSuccess()
      }
    })
  }

  private fun prepare() {
    // With no cameras, it reports -1 and then throws, which ends the queued task before
    // bindContext or startPreview.
    if (nbCameras == 0) {
      "Unavailable camera".eLog()
      onCameraStateListener?.onError("Unavailable camera", -1)
      throw RuntimeException("Unavailable camera")
    }

    val startTime = System.currentTimeMillis()

    // Returns null after the overload has already reported -2 or -3; the null check below then
    // throws.
    mCamera = openCamera(getCameraIndex())

    ("open time: " + (System.currentTimeMillis() - startTime)).iLog()

    val camera = mCamera
    if (camera == null) {
      "mCamera is null!".eLog()
      throw RuntimeException("Camera is null!")
    }

    cameraParam = camera.parameters

    // All of these calls edit only the local Parameters copy. Nothing reaches the hardware until
    // the assignment inside the try below.
    cameraHelper.setPictureSize(this.cameraParam!!, context)
    cameraHelper.setPreviewSize(this.cameraParam!!, context)
    cameraHelper.setFocusMode(this.cameraParam!!, context, Camera.Parameters.FOCUS_MODE_AUTO)
    cameraHelper.setZoom(this.cameraParam!!, context, 0)
    cameraHelper.setPreviewFormat(this.cameraParam!!, context)
    cameraHelper.setVideoStabilization(this.cameraParam!!, false)
    cameraHelper.setAntibanding(this.cameraParam!!, Camera.Parameters.ANTIBANDING_AUTO)
    cameraHelper.setFlashMode(this.cameraParam!!, Camera.Parameters.FLASH_MODE_OFF)
    cameraHelper.setSceneMode(this.cameraParam!!, Camera.Parameters.SCENE_MODE_AUTO)
    cameraHelper.setAutoExposureLock(this.cameraParam!!, true)

    // The fps range is read back only for the log line.
    val range = intArrayOf(0, 0)
    cameraParam!!.getPreviewFpsRange(range)
    ("Config: Size(${context.previewSize.width}x${context.previewSize.height})\n" +
        "Format(${cameraParam!!.previewFormat})\n" +
        "FocusMode(${cameraParam!!.focusMode})\n" +
        "Zoom(${cameraParam!!.zoom})\n" +
        "Fps(${range[0]}-${range[1]})\n" +
        "AutoExposureLock(${cameraParam!!.autoExposureLock})\n" +
        "SceneMode(${cameraParam!!.sceneMode})\n" +
        "FlashMode(${cameraParam!!.flashMode})\n" +
        "Antibanding(${cameraParam!!.antibanding})\n" +
        "VideoStabilization(${cameraParam!!.videoStabilization})").vLog()

    // The failure is reported with -4 and not rethrown, so the queued task goes on to bindContext;
    // startPreview then finds no camera.
    try {
      mCamera!!.parameters = cameraParam
    } catch (e: Exception) {
      mCamera?.release()
      mCamera = null
      ("Camera $cameraIndex open failed. Please check parameters").eLog()
      onCameraStateListener?.onError(
        "Camera $cameraIndex open failed. Please check parameters",
        -4)
    }
  }

  private fun releaseTexture() {
    eglSurface.releaseTexture()
    ("releaseTexture").iLog()
  }

  /**
   * On failure it queues release() behind the current task rather than running it now, and then
   * reports -5.
   */
  private fun startPreview() {
    val camera = mCamera
    if (camera == null) {
      "Start preview failed, mCamera is null".eLog()
      return
    }

    try {
      camera.setPreviewTexture(eglSurface.getSurfaceTexture())
      mCamera!!.startPreview()
    } catch (e: Exception) {
      release()
      "Start preview failed".eLog()
      e.printStackTrace()
      onCameraStateListener?.onError("Start preview failed", -5)
      return
    }
  }

  /**
   * Despite the name, this fully closes the camera and clears mCamera. A later preview therefore
   * needs prepare to open it again. If an exception occurs, mCamera keeps its value.
   */
  private fun stopPreview() {
    if (!checkCameraState(false)) {
      return
    }
    try {
      mCamera!!.stopPreview()
      mCamera!!.setPreviewCallback(null)
      mCamera!!.setPreviewTexture(null)
      mCamera!!.release()
      mCamera = null
    } catch (e: Exception) {
      "Stop preview failed".eLog()
      e.printStackTrace()
      return
    }
  }

  /**
   * bindTexture must come first, so that getSurfaceTexture returns the texture that frames are
   * delivered to.
   */
  private fun updateTexture() {
    eglSurface.bindTexture()
    (eglSurface.getSurfaceTexture() as SurfaceTexture?)!!.setOnFrameAvailableListener(onFrameAvailableListener)
  }

  /**
   * Applies the stored areas as focus areas and cancels any running focus. It returns true once
   * the Parameters are accepted.
   */
  override fun autoFocus(): Boolean {
    if (!checkCameraState(true)) {
      return false
    }
    return try {
      cameraHelper.setFocusAreas(cameraParam!!, context, areas)
      mCamera!!.parameters = cameraParam!!
      mCamera!!.cancelAutoFocus()
      true
    } catch (throwable: Throwable) {
      throwable.printStackTrace()
      false
    }
  }

  /**
   * Unlike the guarded methods, this dereferences cameraParam directly, so it requires prepare to
   * have completed at least once.
   */
  override fun getCurrentZoom(): Int {
    return cameraHelper.currentZoom(cameraParam!!)
  }

  /**
   * Returns an empty array without a camera; otherwise it returns [min, max], for example [-3, 3].
   */
  override fun getExposureCompensation(): IntArray {
    return if (!checkCameraState(true)) {
      intArrayOf()
    } else
      intArrayOf(cameraParam!!.minExposureCompensation, cameraParam!!.maxExposureCompensation)
  }

  override fun getMaxZoom(): Int {
    return cameraHelper.maxZoom(this.cameraParam!!)
  }

  /**
   * Only torch counts as on; any other mode, including on or auto, reports false.
   */
  override fun isFlashOn(): Boolean {
    if (!checkCameraState(true)) {
      return false
    }
    val flash = cameraParam!!.flashMode
    ("isFlashOn(): " + (Camera.Parameters.FLASH_MODE_TORCH == flash)).iLog()
    return Camera.Parameters.FLASH_MODE_TORCH == flash
  }

  override fun manualExposureCompensation(value: Int): Boolean {
    if (!checkCameraState(true)) {
      return false
    }
    ("getMinExposureCompensation: " + cameraParam!!.minExposureCompensation).iLog()
    ("getMaxExposureCompensation: " + cameraParam!!.maxExposureCompensation).iLog()
    if (cameraParam!!.minExposureCompensation == 0) {
      //If YES, then this hardware doesn't support changing exposure manually.
      if (0 == cameraParam!!.maxExposureCompensation) {
        //Check failed.
        "Doesn't support manual exposure compensation".iLog()
        return false
      }
    }
    //check outside up and down ranges
    if (value < cameraParam!!.minExposureCompensation || value > cameraParam!!.maxExposureCompensation) {
      return false
    }
    ("manualExposureCompensation: $value").iLog()
    cameraParam!!.exposureCompensation = value
    mCamera!!.parameters = cameraParam!!
    return true
  }

  override fun manualFocus(rect: Rect): Boolean {
    // Manual focus is refused for the front camera and returns false without touching the camera.
    if (cameraIndex == LangCamera.CameraIndex.FRONT) {
      return false
    }

    var focusRect = rect
    if (focusRect.isEmpty) {
      // An empty rect becomes a 400×400 square at the centre of the camera's -1000..1000 area
      // space.
      focusRect = Rect(-200, -200, 200, 200)
    }

    return try {
      mCamera!!.cancelAutoFocus()
      areas.removeAll(areas)
      // A weight of 1000 is the largest that Camera.Area allows; it is the only area in the list.
      areas.add(Camera.Area(focusRect, 1000))
      cameraHelper.setFocusMode(cameraParam!!, context, Camera.Parameters.FOCUS_MODE_AUTO)
      cameraHelper.setMeteringAreas(cameraParam!!, context, areas)
      mCamera!!.parameters = cameraParam!!
      // The result arrives later in mFocusCallback, on the camera's callback thread.
      mCamera!!.autoFocus(mFocusCallback)
      ("set MF at (${focusRect.left}, ${focusRect.top}) succeed").iLog()
      true
    } catch (throwable: Throwable) {
      ("set MF at (${focusRect.left}, ${focusRect.top}) failed").iLog()
      throwable.printStackTrace()
      // On failure it falls back to autoFocus with whatever the areas list holds at that point,
      // then reports false.
      autoFocus()
      false
    }
  }

  override fun post(runnable: Runnable): LangCamera {
    // Runs on the same thread as the open and switch tasks, so the runnable executes after any
    // pending switch.
    TaskThreads.PipelineCache.get().execute(runnable)
    return this
  }

  override fun release() {
    // Both steps are queued, so the camera closes before its texture is released and after any
    // pending open.
    TaskThreads.PipelineCache.get().execute(Runnable {
      stopPreview()
      releaseTexture()
    })
  }

  override fun setFlashMode(modeIndex: LangCamera.FlashIndex): Boolean {
    if (!checkCameraState(true)) {
      return false
    }
    return try {
      // Every index other than torch maps to off.
      val mode: String = if (modeIndex == LangCamera.FlashIndex.FLASH_MODE_TORCH) {
        Camera.Parameters.FLASH_MODE_TORCH
      } else {
        Camera.Parameters.FLASH_MODE_OFF
      }
      cameraHelper.setFlashMode(cameraParam!!, mode)
      mCamera!!.parameters = cameraParam!!
      ("mCamera.parameters.flash: " + mCamera!!.parameters.flashMode).iLog()
      true
    } catch (throwable: Throwable) {
      throwable.printStackTrace()
      false
    }
  }

  /**
   * Set camera focus mode.
   *
   * @param modeIndex [LangCamera.FocusIndex.FOCUS_MODE_AUTO] for auto focus,
   * any other value for continuous video focus.
   */
  override fun setFocusMode(modeIndex: LangCamera.FocusIndex) {
    if (!checkCameraState(true)) {
      return
    }
    val mode: String
    mode = if (modeIndex == LangCamera.FocusIndex.FOCUS_MODE_AUTO) {
      Camera.Parameters.FOCUS_MODE_AUTO
    } else {
      Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
    }
    cameraHelper.setFocusMode(cameraParam!!, context, mode)
    mCamera!!.parameters = cameraParam!!
    ("mCamera.parameters.flash: " + mCamera!!.parameters.focusMode).iLog()
  }

  override fun setZoom(scale: Int): Boolean {
    if (!checkCameraState(true)) {
      return false
    }

    return try {
      cameraHelper.setZoom(cameraParam!!, this.context, scale)
      mCamera!!.parameters = cameraParam!!
      ("mCamera.parameters.zoom: " + mCamera!!.parameters.zoom).iLog()
      true
    } catch (throwable: Throwable) {
      throwable.printStackTrace()
      false
    }
  }

  override fun supportFlash(): Boolean {
    // Both off and torch must be listed; a null list means no flash. This needs cameraParam, like
    // getMaxZoom.
    val flashModes = cameraParam!!.supportedFlashModes
    return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF) && flashModes.contains(
      Camera.Parameters.FLASH_MODE_TORCH)
  }

  override fun switchCamera(index: LangCamera.CameraIndex) {
    // A switch to the current facing is ignored by openCamera.
    openCamera(index)
  }

  /**
   * Returns null on any failure after reporting -2 for a SecurityException or -3 for any other
   * exception. The display orientation is taken from the context when the camera opens.
   */
  private fun openCamera(cameraId: Int): Camera? {
    var camera: Camera? = null
    try {
      camera = Camera.open(cameraId).apply {
        setDisplayOrientation(context.displayOrientation)
      }
    } catch (e: SecurityException) {
      ("Camera $cameraId open failed, No permission").eLog()
      e.printStackTrace()
      onCameraStateListener?.onError(
        "Camera $cameraId open failed, No permission",
        -2)
    } catch (e: Exception) {
      ("Camera $cameraId open failed").eLog()
      e.printStackTrace()
      onCameraStateListener?.onError(
        "Camera $cameraId open failed",
        -3)
    }

    return camera
  }

  // Debug-only logging, tagged with this class's simple name
  private fun String.iLog() {
    if (DebugLog.isEnabled()) {
      Log.i(CameraKit::class.simpleName, this)
    }
  }

  private fun String.eLog() {
    if (DebugLog.isEnabled()) {
      Log.e(CameraKit::class.simpleName, this)
    }
  }

  private fun String.vLog() {
    if (DebugLog.isEnabled()) {
      Log.v(CameraKit::class.simpleName, this)
    }
  }

  /**
   * The block runs only for the back camera when the cached focus mode is no longer auto. It then
   * restores auto mode with the stored areas and, after a successful focus, cancels that focus.
   */
  private val mFocusCallback = Camera.AutoFocusCallback { success, camera ->
    ("setAFArea focus result: $success $camera").iLog()

    if (!(cameraParam!!.focusMode == Camera.Parameters.FOCUS_MODE_AUTO) && (cameraIndex == LangCamera.CameraIndex.BACK)) {
      cameraParam!!.focusAreas = areas
      cameraParam!!.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
      mCamera!!.parameters = cameraParam!!
      if (success) {
        camera.cancelAutoFocus()
      }
    }
  }
}
