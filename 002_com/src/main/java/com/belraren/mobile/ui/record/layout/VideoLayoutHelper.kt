package com.belraren.mobile.ui.record.layout

import android.widget.RelativeLayout

/**
 * Fits a video into an area keeping its aspect ratio: the largest width x height of the video's
 * shape inside areaWidth x areaHeight, centred (letterboxed on the short side).
 */
object VideoLayoutHelper {

    @JvmStatic
    @JvmOverloads
    fun createLayoutParams(areaWidth: Int, areaHeight: Int, videoWidth: Int, videoHeight: Int,
                           widthRatio: Float = 1f): RelativeLayout.LayoutParams {
        var width = areaWidth
        var height = areaHeight
        if (videoWidth > 0 && videoHeight > 0 && areaWidth > 0 && areaHeight > 0) {
            if (areaWidth.toLong() * videoHeight > areaHeight.toLong() * videoWidth) {
                width = (areaHeight.toLong() * videoWidth / videoHeight).toInt()
            } else {
                height = (areaWidth.toLong() * videoHeight / videoWidth).toInt()
            }
        }
        return RelativeLayout.LayoutParams((width * widthRatio).toInt(), height).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        }
    }

    @JvmStatic
    fun getLayoutParams(areaWidth: Int, areaHeight: Int, videoWidth: Int, videoHeight: Int): RelativeLayout.LayoutParams =
        createLayoutParams(areaWidth, areaHeight, videoWidth, videoHeight)

    @JvmStatic
    fun calculateLayoutParams(areaWidth: Int, areaHeight: Int, videoWidth: Int, videoHeight: Int): RelativeLayout.LayoutParams =
        createLayoutParams(areaWidth, areaHeight, videoWidth, videoHeight)
}
