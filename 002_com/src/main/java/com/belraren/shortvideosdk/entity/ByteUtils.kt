/*
 * Little-endian number-to-byte conversions, small array helpers for PCM buffers, and a population
 * variance that StabilityTracker uses.
 */
package com.belraren.shortvideosdk.entity

import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder

object ByteUtils {
    /**
     * Drops the first max bytes of overlapped and appends all of overlap. For example, sizes 10
     * and 6 with max 4 give 12 bytes: overlapped[4..9] followed by overlap. If the combined size
     * is below max, it logs through DebugLog and returns overlapped unchanged.
     */
    fun mergeBuffers(overlap: ByteArray, overlapped: ByteArray, max: Int): ByteArray {
        if (overlap.size + overlapped.size - max < 0) {
            val messages = arrayOf<Any?>("pcm merge error")
            if (DebugLog.isEnabled()) {
                if (messages.isEmpty()) {
                    Log.d(ByteUtils::class.simpleName, "null")
                } else {
                    Log.d(
                        ByteUtils::class.simpleName,
                        if (messages.size == 1) messages[0].toString() else messages.contentToString()
                    )
                }
            }
            return overlapped
        }
        val mergedData = ByteArray(overlap.size + overlapped.size - max)

        // Copy the non-overlapping elements of the second array, then all of the first
        System.arraycopy(overlapped, max, mergedData, 0, overlapped.size - max)
        System.arraycopy(overlap, 0, mergedData, overlapped.size - max, overlap.size)

        return mergedData
    }

    /**
     * Reads the first two bytes as little-endian; ByteBuffer throws if fewer are present.
     */
    fun readShort(buffer: ByteArray): Short {
        val byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN)
        return byteBuffer.getShort()
    }

    /**
     * The third argument is a length, not an end index: copyRange(a, 2, 3) copies a[2], a[3] and
     * a[4].
     */
    fun copyRange(original: ByteArray, from: Int, to: Int): ByteArray {
        val newRange = ByteArray(to)
        System.arraycopy(original, from, newRange, 0, to)
        return newRange
    }

    /**
     * Population variance as the mean of squares minus the squared mean: [1,2,3] gives 14/3 - 4 ≈
     * 0.667, and an empty array gives NaN.
     */
    fun variance(x: DoubleArray): Double {
        var sum = 0.0
        var sum_sq = 0.0
        val n = x.size
        for (i in 0 until n) {
            sum += x[i]
            sum_sq += x[i] * x[i]
        }
        val mean = sum / n
        val variance = sum_sq / n - mean * mean
        return variance
    }

    /**
     * Little-endian, so 1 becomes [1, 0, 0, 0]; readInt reverses it.
     */
    fun intToBytes(value: Int): ByteArray {
        return ByteBuffer
            .allocate(Int.SIZE_BYTES)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putInt(value)
            .array()
    }

    fun shortToBytes(value: Short): ByteArray {
        return ByteBuffer
            .allocate(Short.SIZE_BYTES)
            .order(ByteOrder.LITTLE_ENDIAN)
            .putShort(value)
            .array()
    }

    fun readInt(buffer: ByteArray): Int {
        val byteBuffer = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN)
        return byteBuffer.getInt()
    }
}
