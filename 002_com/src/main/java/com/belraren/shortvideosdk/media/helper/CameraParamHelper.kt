/*
 * Picks camera settings through Camera.Parameters. Each setter first checks that the parameters
 * list the value as supported, and otherwise leaves them unchanged, so callers may pass any wish.
 * Preview and picture sizes come from closest(), which matches them to the video size in the
 * MediaContext, and the chosen preview size is written back into context.previewSize. These
 * methods only change the Parameters object they are given; none of them hands it back to the
 * camera.
 */
package com.belraren.shortvideosdk.media.helper

import android.graphics.ImageFormat
import android.hardware.Camera
import com.belraren.shortvideosdk.camera.LangCamera
import com.belraren.shortvideosdk.entity.MediaContext
import kotlin.math.abs

/**
 * Applies settings to a camera's Camera.Parameters, each only where the camera supports it, and
 * notes the chosen preview size in the MediaContext.
 */
class CameraParamHelper private constructor(private val camera: LangCamera) {

    companion object {
        fun create(camera: LangCamera): CameraParamHelper = CameraParamHelper(camera)
    }

    /**
     * Counts every camera on the device through the platform, independent of the wrapped camera.
     */
    fun cameraCount(): Int = Camera.getNumberOfCameras()

    /** The supported size closest in shape and then in area to width x height. */
    private fun closest(sizes: List<Camera.Size>?, width: Int, height: Int): Camera.Size? {
        // A null or empty list yields null, and the setters that use it then change nothing.
        if (sizes.isNullOrEmpty()) return null
        // Camera sizes are landscape; the video size is portrait.
        val longSide = maxOf(width, height)
        val shortSide = minOf(width, height)
        // Example: a 720x1280 video gives a ratio of 1280/720 ≈ 1.778, so 1920x1080 (1.778) beats
        // 1280x960 (1.333). maxOf(shortSide, 1) keeps a zero size from dividing by zero.
        val ratio = longSide.toFloat() / maxOf(shortSide, 1)
        // Shape decides first; among sizes of equal shape the smaller area gap wins, so for
        // 720x1280 the size 1280x720 (gap 0) beats 1920x1080 (gap 1152000).
        return sizes.minWithOrNull(compareBy<Camera.Size>({ abs(it.width.toFloat() / it.height - ratio) },
            { abs(it.width * it.height - longSide * shortSide) }))
    }

    fun setPreviewSize(params: Camera.Parameters, context: MediaContext) {
        // With no supported size, both the parameters and context.previewSize stay as they were.
        val size = closest(params.supportedPreviewSizes, context.video.width, context.video.height) ?: return
        params.setPreviewSize(size.width, size.height)
        // The size is stored in the camera's landscape order, e.g. 1280x720 for a 720x1280 video.
        context.previewSize.width = size.width
        context.previewSize.height = size.height
    }

    fun setPictureSize(params: Camera.Parameters, context: MediaContext) {
        val size = closest(params.supportedPictureSizes, context.video.width, context.video.height) ?: return
        params.setPictureSize(size.width, size.height)
    }

    fun setFocusMode(params: Camera.Parameters, context: MediaContext, mode: String) {
        if (params.supportedFocusModes?.contains(mode) == true) params.focusMode = mode
    }

    fun setZoom(params: Camera.Parameters, context: MediaContext, zoom: Int) {
        // Out-of-range values are clamped: with maxZoom 30, a request of 50 becomes 30 and -2
        // becomes 0.
        if (params.isZoomSupported) params.zoom = zoom.coerceIn(0, params.maxZoom)
    }

    fun setPreviewFormat(params: Camera.Parameters, context: MediaContext) {
        // NV21 is set only when the camera lists it; otherwise the current preview format stays.
        if (params.supportedPreviewFormats?.contains(ImageFormat.NV21) == true) params.previewFormat = ImageFormat.NV21
    }

    fun setVideoStabilization(params: Camera.Parameters, enabled: Boolean) {
        if (params.isVideoStabilizationSupported) params.videoStabilization = enabled
    }

    fun setAntibanding(params: Camera.Parameters, mode: String) {
        if (params.supportedAntibanding?.contains(mode) == true) params.antibanding = mode
    }

    fun setFlashMode(params: Camera.Parameters, mode: String) {
        if (params.supportedFlashModes?.contains(mode) == true) params.flashMode = mode
    }

    fun setSceneMode(params: Camera.Parameters, mode: String) {
        if (params.supportedSceneModes?.contains(mode) == true) params.sceneMode = mode
    }

    fun setAutoExposureLock(params: Camera.Parameters, lock: Boolean) {
        if (params.isAutoExposureLockSupported) params.autoExposureLock = lock
    }

    fun setFocusAreas(params: Camera.Parameters, context: MediaContext, areas: List<Camera.Area>) {
        // Any positive maxNumFocusAreas lets the list be set as given.
        if (params.maxNumFocusAreas > 0) params.focusAreas = areas
    }

    fun setMeteringAreas(params: Camera.Parameters, context: MediaContext, areas: List<Camera.Area>) {
        if (params.maxNumMeteringAreas > 0) params.meteringAreas = areas
    }

    /**
     * Without zoom support both queries report 0, so the zoom range reads 0..0.
     */
    fun currentZoom(params: Camera.Parameters): Int = if (params.isZoomSupported) params.zoom else 0

    fun maxZoom(params: Camera.Parameters): Int = if (params.isZoomSupported) params.maxZoom else 0
}
