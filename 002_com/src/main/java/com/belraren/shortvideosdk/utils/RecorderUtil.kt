/*
 * Static helpers for a camera recording pipeline. initRecordUtil stores and creates the storage
 * directories, and getRecordFile builds output paths from them. Other helpers pick camera preview
 * and picture sizes, focus, exposure and flash modes and frame rates from Camera.Parameters, map a
 * tap on the preview into the camera's -1000..1000 area space, and resize a preview view to the
 * encoder's preview aspect ratio. The directory state is held in private mutable fields, so
 * initRecordUtil must run first; until then the directory getters return null and getRecordFile
 * returns the name unchanged.
 */
package com.belraren.shortvideosdk.utils

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.hardware.Camera
import android.os.Build
import android.util.Log
import android.util.Size
import android.view.View
import android.view.WindowManager
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.EncoderConfig
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import java.util.Comparator
import java.util.Properties

object RecorderUtil {
    private val CACHE_FOLDER = "record"

    /**
     * These three stay null until initRecordUtil sets them; Capture and Record sit directly under
     * the root path.
     */
    private var RECORD_DIR: String? = null
    private var CAPTURE_DIR: String? = null
    private var VOD_DIR: String? = null

    class RecommendSize(public var width: Int, public var height: Int)

    private val mRecommendSize = arrayOf(
        RecommendSize(640, 480)
    )

    private var FILE_SUFFIX = ".mp4"

    /**
     * Limits used by checkMaxVodTime and checkMinVodTime, in whatever time unit the caller passes.
     */
    private var MAX_VOD_TIME = 300
    private var MIN_VOD_TIME = 8

    private var CAMERA_FRONT_ID = Int.MIN_VALUE
    private var CAMERA_BACK_ID = Int.MIN_VALUE

    private var CAMERA_FRONT_ORITATION = 270
    private var CAMERA_BACK_ORITATION = 90

    /**
     * Largest allowed absolute difference between a size's width/height ratio and the target
     * ratio, e.g. 1.7778 against 1.8 passes (0.022) but 1.6667 against 1.8 fails (0.133).
     */
    private var ASPECT_TOLERANCE = 0.1

    val vodDirectory: String?
        get() = VOD_DIR

    val captureDirectory: String?
        get() = CAPTURE_DIR

    // @saveName，不包含文件后缀
    fun getRecordFile(saveName: String?): String {
        // A name starting with "/" is treated as a full path and returned as is; any other name
        // goes under VOD_DIR with ".mp4" added, e.g. "clip1" becomes "<root>/Record/clip1.mp4". A
        // null saveName throws on either path.
        if (VOD_DIR != null && !saveName!!.startsWith("/")) {
            val filePath = StringBuilder(64)
            filePath.append(VOD_DIR).append(File.separator).append(saveName).append(FILE_SUFFIX)
            return filePath.toString()
        }
        return saveName!!
    }

    fun getFfmpegSoName(): String {
        return "ffmpeg"
    }

    fun getImageProcessSoName(): String {
        return "imageprocess"
    }

    fun getMuxerSoName(): String {
        return "muxer"
    }

    fun checkMaxVodTime(time: Int): Boolean {
        // Exact match only, so a time that has already passed 300 without hitting it returns
        // false.
        return time == MAX_VOD_TIME
    }

    //判断录制视频的时长是否未超过最短时长
    fun checkMinVodTime(time: Int): Boolean {
        // Inclusive, so a time of exactly 8 still counts as too short.
        return time <= MIN_VOD_TIME
    }

    private fun getScreenSize(context: Context): Point {
        val disp = Point()
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getSize(disp)
        // 保证 x 为短边，y 为长边
        if (disp.x > disp.y) {
            val x = disp.x
            disp.x = disp.y
            disp.y = x
        }
        return disp
    }

    fun relayoutSurface(surface: View) {
        val context = surface.context

        val mScreenSize = getScreenSize(context)

        // The view gets the screen's long side as its height and a width scaled by the preview's
        // height/width, e.g. a 1080x1920 screen with a 1280x720 preview gives 1920*720/1280 =
        // 1080. Multiplying before dividing keeps the integer truncation to the last step, and
        // getPreviewWidth must not be 0.
        val ss_width = mScreenSize.y * EncoderConfig.getPreviewHeight() / EncoderConfig.getPreviewWidth()
        val layoutParams = surface.layoutParams
        layoutParams.width = ss_width
        layoutParams.height = mScreenSize.y
        surface.layoutParams = layoutParams
    }

    fun adjustOutputSize(data: Int): Int {
        // Rounds up to the next multiple of 16, e.g. 1080 has remainder 8 and becomes 1088, while
        // 720 is returned unchanged.
        val mod = data % 16
        if (mod != 0) {
            return data + (16 - mod)
        }
        return data
    }

    fun getRecordRootDir(): String? {
        return RECORD_DIR
    }

    fun initRecordUtil(appPath: String) {
        RECORD_DIR = appPath
        CAPTURE_DIR = RECORD_DIR + File.separator + "Capture"
        VOD_DIR = RECORD_DIR + File.separator + "Record"

        // A plain file sitting at the root or Record path is deleted and replaced by a directory.
        // The Capture directory is only named here and is not created.
        val folder = File(RECORD_DIR)
        if (!folder.exists()) {
            folder.mkdirs()
        } else if (folder.isFile) {
            folder.delete()
            folder.mkdirs()
        }

        val recordDir = File(VOD_DIR)
        if (!recordDir.exists()) {
            recordDir.mkdirs()
        } else if (recordDir.isFile) {
            recordDir.delete()
            recordDir.mkdirs()
        }
    }

    /**
     * A failure while closing is printed and swallowed, so callers never see it.
     */
    private fun closeIO(io: Closeable?) {
        if (io != null) {
            try {
                io.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

        }
    }

    /**
     * Returns "" both when the key is missing and when the file cannot be read, so a caller cannot
     * tell the two apart. Keys are case-sensitive, and a key that appears on several lines keeps
     * its last value.
     */
    private fun getProperty(file: String, key: String): String? {
        var `is`: FileInputStream? = null
        val properties = Properties()

        try {
            `is` = FileInputStream(file)
            properties.load(`is`)
            val value = properties.getProperty(key)
            return value ?: ""
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            properties.clear()
            closeIO(`is`)
        }

        return ""
    }

    private fun containFeature(feature: String): Boolean {
        try {
            // A plain substring test on the whole Features value, so any feature name containing
            // the given text also matches.
            val value = getProperty("/proc/cpuinfo", "Features")
            if (value != null) {
                return value.contains(feature)
            }
        } catch (e: Exception) {
        }

        return false
    }

    private fun getArch(): String? {
        try {
            return getProperty("/proc/cpuinfo", "Processor")
        } catch (e: Exception) {
        }

        return ""
    }

    fun calculateTapArea(focusWidth: Int, focusHeight: Int, areaMultiple: Float, x: Float, y: Float, previewleft: Int, previewRight: Int, previewTop: Int, previewBottom: Int): Rect {
        if (DebugLog.isEnabled()) {
            Log.v(RecorderUtil::class.simpleName, "@@@@ cal: fw=" + focusWidth + " fh=" + focusHeight
                    + " x=" + x + " y=" + y + " pl=" + previewleft + " pr=" + previewRight + " pt=" + previewTop + " pb=" + previewBottom)
        }

        // Maps a tap in view coordinates to the camera area space, where the preview rectangle
        // spans -1000..1000 on both axes.
        val areaWidth = (focusWidth * areaMultiple).toInt()
        val areaHeight = (focusHeight * areaMultiple).toInt()

        val centerX = (previewleft + previewRight) / 2
        val centerY = (previewTop + previewBottom) / 2
        val unitx = (previewRight - previewleft) / 2000.0
        val unity = (previewBottom - previewTop) / 2000.0

        // Example: a preview of 0..1080 by 0..1920, a 100x100 area with multiple 1.0 and a tap at
        // (540,960) give unitx 0.54 and unity 0.96. Left is -50/0.54 = -92 and top is -50/0.96 =
        // -52.
        var left = clamp(((x - areaWidth / 2 - centerX) / unitx).toInt(), -1000, 1000)
        var top = clamp(((y - areaHeight / 2 - centerY) / unity).toInt(), -1000, 1000)
        // Right and bottom are measured from the already clamped left and top; in the example they
        // come out at -92+185 = 93 and -52+104 = 52. A tap near the far edge clamps both sides to
        // 1000, which leaves a zero-width area.
        var right = clamp((left + areaWidth / unitx).toInt(), -1000, 1000)
        var bottom = clamp((top + areaHeight / unity).toInt(), -1000, 1000)


        return Rect(left, top, right, bottom)
    }

    private fun clamp(x: Int, min: Int, max: Int): Int {
        if (x > max) return max
        return if (x < min) min else x
    }

    fun getOptimalPreviewSize(parameters: Camera.Parameters, minWidth: Int, minHeight: Int): Camera.Size? {
        // The supported list is sorted by ascending area, so the first size that is at least
        // 800x480 and at least minWidth x minHeight is the smallest size that qualifies.
        val sizeList = parameters.supportedPreviewSizes;
        Collections.sort(sizeList, CameraSizeComparator());
        for (size in sizeList) {
            if (size.width >= 800 && size.height >= 480) {
                if (size.width >= minWidth && size.height >= minHeight) {
                    if (DebugLog.isEnabled()) {
                        Log.d(RecorderUtil::class.simpleName, "get minimum size:" + size.width + "," + size.height)
                    }
                    return size
                }
            }
        }

        // If nothing qualifies, falls back to the ratio-and-height search with target 864x480
        // (ratio 1.8, height 480) at orientation 0.
        return getOptimalPreviewSize(0, 864, 480, parameters)
    }

    class CameraSizeComparator : Comparator<Camera.Size> {
        /**
         * Orders sizes by pixel area only. Sizes with equal area compare as 0, and
         * Collections.sort keeps such sizes in their incoming order.
         */
        override fun compare(lhs: Camera.Size, rhs: Camera.Size): Int {
            val _lhs = lhs.width * lhs.height
            val _rhs = rhs.width * rhs.height
            if (_lhs < _rhs) {
                return -1
            } else if (_lhs > _rhs) {
                return 1
            } else {
                return 0
            }
        }

    }

    /*
      描述 : 获取最小预览尺寸
     */
    fun getOptimalPreviewSize(sizes: Array<Size>, minWidth: Int, minHeight: Int): Size? {
        // Sorting a copy leaves the caller's array order untouched.
        val sizeList = sizes.toMutableList();
        Collections.sort(sizeList, SizeComparator());
        for (size in sizeList) {
            val width = size.getWidth();
            val height = size.getHeight();
            if (width >= 800 && height >= 480) {
                if (width >= minWidth && height >= minHeight) {
                    // Skips any size whose width plus height is not a multiple of 16: 1280x720
                    // (2000) passes, but 1920x1080 (3000) is skipped.
                    if ((width + height) % 16 != 0) {
                        continue;
                    }
                    val bili = width.toFloat() / height.toFloat();
                    // Exact float comparison against the float values of 16/9 and 4/3, so 1280x720
                    // matches while a near-16:9 size such as 854x480 (1.7791667) does not.
                    if (bili == 1.7777778f || bili == 1.3333334f) {
                        if (DebugLog.isEnabled()) {
                            Log.d(RecorderUtil::class.simpleName, "get minimum size:" + width + "," + height)
                        }
                        return size
                    }
                }
            }
        }

        return getOptimalPreviewSize(0, 864, 480, sizeList)
    }

    fun needRecycleCameraBuff(): Boolean {
        // Case-insensitive substring tests on Build.BRAND and Build.MODEL, so any model name
        // containing the text matches.
        return (Build.BRAND.contains("Meizu", ignoreCase = true) && Build.MODEL.contains("MX4", ignoreCase = true) ||
                // Mediatek L7
                Build.BRAND.contains("MediaTek", ignoreCase = true) && Build.MODEL.contains("L7", ignoreCase = true))
    }

    fun getOptimalPreviewSize(displayOrientation: Int, width: Int, height: Int, parameters: Camera.Parameters): Camera.Size? {
        var targetRatio = width.toDouble() / height
        val sizes = parameters.supportedPreviewSizes
        // At 90 or 270 only the ratio is inverted; the height being matched stays the requested
        // height.
        if (displayOrientation == 90 || displayOrientation == 270) {
            targetRatio = height.toDouble() / width
        }

        var optimalSize: Camera.Size? = null
        var minDiff = java.lang.Double.MAX_VALUE

        val targetHeight = height

        // Try to find an size match aspect ratio and size
        for (size in sizes) {
            val ratio = size.width.toDouble() / size.height
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size
                minDiff = Math.abs(size.height - targetHeight).toDouble()
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = java.lang.Double.MAX_VALUE
            for (size in sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size
                    minDiff = Math.abs(size.height - targetHeight).toDouble()
                }
            }
        }

        return optimalSize
    }

    class SizeComparator : Comparator<Size> {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun compare(lhs: Size, rhs: Size): Int {
            val _lhs = lhs.width * lhs.height
            val _rhs = rhs.width * rhs.height
            if (_lhs < _rhs) {
                return -1
            } else if (_lhs > _rhs) {
                return 1
            } else {
                return 0
            }
        }

    }

    /**
     * Same two-pass search as the Camera.Parameters version, applied to the already sorted
     * android.util.Size list.
     */
    private fun getOptimalPreviewSize(displayOrientation: Int, width: Int, height: Int, sizes: List<Size>): Size? {
        var targetRatio = width.toDouble() / height

        var optimalSize: Size? = null
        var minDiff = java.lang.Double.MAX_VALUE

        var targetHeight = height
        if (displayOrientation == 90 || displayOrientation == 270) {
            targetRatio = height.toDouble() / width
        }

        // Try to find an size match aspect ratio and size
        for (size in sizes) {
            val ratio = size.width.toDouble() / size.height
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size
                minDiff = Math.abs(size.height - targetHeight).toDouble()
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            minDiff = java.lang.Double.MAX_VALUE
            for (size in sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size
                    minDiff = Math.abs(size.height - targetHeight).toDouble()
                }
            }
        }

        return optimalSize
    }

    fun getBestAspectPreviewSize(displayOrientation: Int, width: Int, height: Int, parameters: Camera.Parameters): Camera.Size? {
        // A closeEnough of 0.0 can never stop the loop early, because a difference is never below
        // 0, so every size is checked.
        return getBestAspectPreviewSize(displayOrientation, width, height, parameters, 0.0)
    }

    private fun getBestAspectPreviewSize(displayOrientation: Int, width: Int, height: Int, parameters: Camera.Parameters, closeEnough: Double): Camera.Size? {
        var targetRatio = width.toDouble() / height


        if (displayOrientation == 90 || displayOrientation == 270) {

            targetRatio = height.toDouble() / width
        }

        val sizes = parameters.supportedPreviewSizes
        // Sorting by descending area with a strict < below means that, among sizes with equally
        // close ratios, the largest one wins. For a 16:9 target, 1920x1080 is kept over 1280x720.
        Collections.sort(sizes, Collections.reverseOrder<Camera.Size>(CameraSizeComparator()))

        var optimalSize: Camera.Size? = null
        var minDiff = java.lang.Double.MAX_VALUE

        for (size in sizes) {
            val ratio = size.width.toDouble() / size.height

            if (Math.abs(ratio - targetRatio) < minDiff) {
                minDiff = Math.abs(ratio - targetRatio)
                optimalSize = size
            }
            // With a positive closeEnough, the scan stops at the first size whose ratio difference
            // falls below it.
            if (minDiff < closeEnough) {
                break
            }
        }

        return optimalSize
    }

    fun getSmallestPictureSize(parameters: Camera.Parameters): Camera.Size? {
        var result: Camera.Size? = null

        // Keeps the smallest-area picture size; on a tie the earliest one stays, and an empty list
        // gives null.
        for (size in parameters.supportedPictureSizes) {
            if (result == null) {
                result = size
            } else {
                val resultArea = result.width * result.height
                val newArea = size.width * size.height

                if (newArea < resultArea)
                    result = size
            }
        }

        return result
    }

    private fun <T> isSupported(list: List<T>?, key: T): Boolean {
        return list != null && list.contains(key)
    }

    private fun <T> isSupported(array: Array<T>?, key: T): Boolean {
        if (array == null) return false
        for (value in array) {
            if (key == value) return true
        }
        return false
    }

    // 以逗号分隔的取值列表中是否包含 key
    private fun isSupported(vals: String?, key: String): Boolean {
        if (vals == null) return false
        // Splits on commas and drops trailing empty entries. Spaces are not trimmed, so in "a, b"
        // the second value is " b".
        val values = vals.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        return isSupported(values, key)
    }

    fun getFlashMode(p: Camera.Parameters, on: Boolean): String {
        // The parameters are not read. "On" maps to torch mode, which keeps the light lit
        // continuously rather than firing it only for a capture.
        return if (on) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
    }

    fun supportFlash(p: Camera.Parameters): Boolean {
        val flashModes = p.supportedFlashModes
        // Both off and torch must be listed, and a null mode list means no support.
        return isSupported(flashModes, Camera.Parameters.FLASH_MODE_OFF) &&
                isSupported(flashModes, Camera.Parameters.FLASH_MODE_TORCH)
    }

    fun isFlashOn(p: Camera.Parameters): Boolean {
        return Camera.Parameters.FLASH_MODE_TORCH == p.flashMode
    }

    fun getAutoFocusMode(p: Camera.Parameters): String? {
        val focusModes = p.supportedFocusModes
        // Prefers continuous-video focus, then auto focus, and returns null when neither is
        // supported.
        if (isSupported(focusModes, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
        }

        return if (isSupported(focusModes, Camera.Parameters.FOCUS_MODE_AUTO)) {
            Camera.Parameters.FOCUS_MODE_AUTO
        } else null
    }

    fun getManualFocusMode(p: Camera.Parameters): String? {
        val focusModes = p.supportedFocusModes
        return if (isSupported(focusModes, Camera.Parameters.FOCUS_MODE_AUTO))
            Camera.Parameters.FOCUS_MODE_AUTO
        else
            null
    }

    fun getAutoExposureMode(p: Camera.Parameters): String? {
        // Reads the raw comma-separated "auto-exposure-values" parameter; if the key is absent,
        // the lookup is null and the result is null.
        val exposureModes = p.get("auto-exposure-values")
        return if (isSupported(exposureModes, "frame-average")) "frame-average" else null
    }

    fun getManualExposureMode(p: Camera.Parameters): String? {
        val exposureModes = p.get("auto-exposure-values")

        // Spot metering is preferred over center-weighted metering.
        if (isSupported(exposureModes, "spot-metering"))
            return "spot-metering"

        return if (isSupported(exposureModes, "center-weighted")) "center-weighted" else null

    }

    fun findBestFlashModeMatch(params: Camera.Parameters, vararg modes: String): String? {
        val flashModes = params.supportedFlashModes

        if (flashModes != null) {
            // Returns the first of the caller's modes, in the order given, that the device lists.
            for (flash in modes) {
                if (flashModes.contains(flash))
                    return flash
            }

            return null
        }

        return null
    }

    fun getSupportFPSRange(p: Camera.Parameters, fps: Int): IntArray {
        // All three entries start at fps, and only ret[0] may change. If fps is not supported,
        // ret[0] becomes the largest supported rate at or below it, e.g. supported [15,24,30] with
        // fps 25 gives [24,25,25]. If every supported rate is above fps, ret[0] stays at fps.
        val ret = intArrayOf(fps, fps, fps)

        if (DebugLog.isEnabled()) {
            Log.v(RecorderUtil::class.simpleName, "@@@@@@@@@@@@@@@ Supported Preview Fps:" + p.supportedPreviewFrameRates)
        }

        val fpss = p.supportedPreviewFrameRates
        if (!isSupported(fpss, fps)) {
            val num = fpss.size
            // Sorting ascending lets the downward loop stop at the first rate that is no greater
            // than fps.
            fpss.sort();
            // 取不超过 fps 的最大帧率
            for (i in num - 1 downTo 0) {
                if (fpss.get(i) <= fps) {
                    ret[0] = fpss.get(i)
                    break
                }
            }
        }

        // This loop only logs the supported ranges and does not change the result.
        for (rate in p.supportedPreviewFpsRange) {
            if (DebugLog.isEnabled()) {
                Log.v(RecorderUtil::class.simpleName, "@@@@@@@@@@@@@@@ Supported Preview Fps Range: minFPS=" + rate[0] + "  maxFPS=" + rate[1])
            }
        }

        return ret
    }
}
