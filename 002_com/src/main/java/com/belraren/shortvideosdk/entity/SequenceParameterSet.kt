/*
 * Reads an H.264 sequence parameter set from a buffered NAL unit into a holder of SPS fields. The
 * companion parse looks for a three- or four-byte start code and rejects units whose NAL type is
 * not 7. It then copies the bytes after the header and logs their count when debug logging is on.
 * Only profileIdc is filled; every other field keeps its default of 0. The buffer is rewound
 * before parse returns.
 */
package com.belraren.shortvideosdk.entity

import android.util.Log
import java.nio.ByteBuffer
import java.util.Arrays

data class SequenceParameterSet(
    var profileIdc: Byte = 0,
    var constraintSet0Flag: Byte = 0,
    var constraintSet1Flag: Byte = 0,
    var constraintSet2Flag: Byte = 0,
    var constraintSet3Flag: Byte = 0,
    var constraintSet4Flag: Byte = 0,
    var constraintSet5Flag: Byte = 0,
    var reservedZero2Bits: Byte = 0,
    var levelIdc: Byte = 0,
    var seqParameterSetId: Byte = 0,
    var chromaFormatIdc: Byte = 0,
    var separateColourPlaneFlag: Byte = 0,
    var bitDepthLumaMinus8: Byte = 0,
    var bitDepthChromaMinus8: Byte = 0,
    var qpPrimeYZeroTransformBypassFlag: Byte = 0,
    var seqScalingMatrixPresentFlag: Byte = 0,
    var log2MaxFrameNumMinus4: Byte = 0,
    var picOrderCntType: Byte = 0,
    var log2MaxPicOrderCntLsbMinus4: Byte = 0,
    var deltaPicOrderAlwaysZeroFlag: Byte = 0,
    var offsetForNonRefPic: Byte = 0,
    var offsetForTopToBottomField: Byte = 0,
    var numRefFramesInPicOrderCntCycle: Byte = 0,
    var maxNumRefFrames: Byte = 0,
    var gapsInFrameNumValueAllowedFlag: Byte = 0,
    var picWidthInMbsMinus1: Byte = 0,
    var picHeightInMbsMinus1: Byte = 0,
    var frameMbsOnlyFlag: Byte = 0,
    var mbAdaptiveFrameFieldFlag: Byte = 0,
    var direct8x8InferenceFlag: Byte = 0,
    var frameCroppingFlag: Byte = 0,
    var frameCroppingRectLeftOffset: Byte = 0,
    var frameCroppingRectRightOffset: Byte = 0,
    var frameCroppingRectTopOffset: Byte = 0,
    var frameCroppingRectBottomOffset: Byte = 0,
    var vuiParametersPresentFlag: Byte = 0
) {


    companion object {

        /**
         * Returns null for non-SPS units. If neither start code matches, copying starts at the
         * buffer's current position, so any header bytes there are included.
         */
        fun parse(buffer: ByteBuffer): SequenceParameterSet? {
            // skip the start code; a NAL unit that is not an SPS (type 7) is rejected
            if (buffer.get(0) == 0x00.toByte()
                && buffer.get(1) == 0x00.toByte()
                && buffer.get(2) == 0x01.toByte()
            ) {
                // The low five bits of the byte after the start code give the NAL type; for
                // example, 0x67 and 0x1F is 7, so that unit passes.
                if (0x07 != (buffer.get(3).toInt() and 0x1F)) {
                    buffer.rewind()
                    return null
                }
                buffer.position(4)
            } else if (buffer.get(0) == 0x00.toByte()
                && buffer.get(1) == 0x00.toByte()
                && buffer.get(2) == 0x00.toByte()
                && buffer.get(3) == 0x01.toByte()
            ) {
                if (0x07 != (buffer.get(4).toInt() and 0x1F)) {
                    buffer.rewind()
                    return null
                }
                // Skipping the start code and NAL header makes csd begin at the first SPS payload
                // byte.
                buffer.position(5)
            }
            val csd = ByteArray(buffer.remaining())
            buffer[csd]
            buffer.rewind()
            val logArgs = arrayOf<Any?>("csd size=" + csd.size)
            if (DebugLog.isEnabled()) {
                // logArgs always holds exactly one element, so only the branch that logs the plain
                // size text runs.
                if (logArgs.isEmpty()) {
                    Log.i(SequenceParameterSet.Companion::class.simpleName, "null")
                } else {
                    val message = if (logArgs.size == 1) {
                        logArgs[0].toString()
                    } else {
                        Arrays.toString(logArgs)
                    }
                    Log.i(SequenceParameterSet.Companion::class.simpleName, message)
                }
            }

            val sps = SequenceParameterSet()
            // csd[0] needs at least one payload byte; for 00 00 00 01 67 64 it is 0x64.
            sps.profileIdc = csd[0]
            return sps
        }
    }



}
