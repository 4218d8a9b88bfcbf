/*
 * Extends Encoder with byte-array frame input, a flush, and a listener for video data with its
 * size and format.
 */
package com.belraren.shortvideosdk.encoder.impl

import androidx.annotation.Keep

import com.belraren.shortvideosdk.encoder.Encoder

interface VideoEncoder : Encoder {
    fun feedFrame(data: ByteArray)
    fun setVideoDataListener(listener: OnVideoDataListener)
    fun flush()

    @Keep
    interface OnVideoDataListener {
        fun onMixVideoData(data: ByteArray, width: Int, height: Int, format: Int, length: Int)
    }
}
