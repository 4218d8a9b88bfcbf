/*
 * Decides per camera frame whether to drop it so that the kept frames approach the encode rate.
 * setFrameInfo, also run from init, turns both rates into a fractional drop spacing.
 * shouldDiscardFrame drops frames at rounded multiples of that spacing and periodically retunes it
 * from the measured average interval. When the encode rate is at least the camera rate, nothing is
 * dropped.
 */
package com.belraren.shortvideosdk.entity

import kotlin.math.roundToInt

/**
 * 视频帧丢弃管理
 */
class FrameDiscardController(expectFrameRate: Int, realFrameRate: Int) {
    //初始化标识
    private var initialized = false
    //不丢帧标识
    private var noDiscard = false

    // 期望帧率（编码帧率）
    private var expectFrameRate = 0
    // 实际帧率（相机帧率）
    private var realFrameRate = 0

    //实际均帧率检测间隔（帧数）
    private var discardInterval = 0
    private var discardIntervalFloat = 0f // 丢帧间隔

    private var expectFrameInterval = 0

    private var frameCount = 0

    var frameCounter = 0 // 计算实际均帧速率
    private var accumulatedDiscard = 0f
    private var discardPoint = 0
    private var baseTimestamp: Long = 0
    //丢帧计数
    private var discardCount = 0

    companion object {
        // 帧间隔检测上下限（上浮 10%和下浮 10%）
        private const val upperRatio = 1.1f
        private const val lowerRatio = 0.9f
    }

    init {
        setFrameInfo(expectFrameRate, realFrameRate)
    }

    /**
     * The spacing accumulates as a float and is rounded each time, so a spacing of 3.5 puts forced
     * drops at frame indices 4, 7, 11, 14.
     */
    private fun advanceDiscardPoint() {
        accumulatedDiscard += discardIntervalFloat
        discardPoint = accumulatedDiscard.roundToInt()
    }

    /**
     * 是否需要丢帧
     *
     * @return true 丢弃当前帧
     */
    fun shouldDiscardFrame(): Boolean {
        if (!initialized) {
            DebugLogger.warn(this, "need init.")
            return false
        }
        if (noDiscard) {
            return false
        }

        // frameCount counts every frame, dropped ones included; index 0 fixes the base time for
        // all later averages.
        val startFrame = frameCount++
        val frameTimestamp = System.currentTimeMillis()
        // 记录基准帧时间
        if (startFrame == 0) {
            baseTimestamp = frameTimestamp
            DebugLogger.verbose(this, "base frame timestamp=$baseTimestamp")
        }

        // 必丢帧（均帧速率降低，后续其他帧实际帧间隔会增大）
        if (startFrame == discardPoint) {
            advanceDiscardPoint()
            discardCount++
            return true
        }
        frameCounter++
        // 其他帧通过实际均帧率进一步判断是否需要丢帧判断
        var discard = false
        if (frameCounter % discardInterval == 0) {
            // Checked every discardInterval kept frames (60 with a 30 fps camera); milliseconds
            // since frame 0 divided by kept frames gives the average interval, and forced drops
            // never add to frameCounter.
            val realFrameInterval: Int =
                ((frameTimestamp - baseTimestamp).toInt() / frameCounter)
            if (realFrameInterval > upperRatio * expectFrameInterval) {
                // Too slow: the spacing grows by the relative excess, e.g. 3.5 with a 60 ms
                // average against 50 ms becomes 3.5 + 10*3.5/50 = 4.2; past expectFrameRate,
                // noDiscard stops all dropping until setFrameInfo runs again.
                discardIntervalFloat += (realFrameInterval - expectFrameInterval) * discardIntervalFloat / expectFrameInterval
                if (discardIntervalFloat > expectFrameRate) {
                    noDiscard = true
                }
            } else if (realFrameInterval < lowerRatio * expectFrameInterval) {
                // Too fast: the spacing shrinks by the relative shortfall, e.g. 40 ms against 50
                // ms turns 3.5 into 2.8, and this frame is dropped as well.
                discardIntervalFloat -= (expectFrameInterval - realFrameInterval) * discardIntervalFloat / expectFrameInterval
                discard = true
                discardCount++
            }
            DebugLogger.warn(
                this, "average frame interval=${realFrameInterval}" +
                        "    expect frame interval=$expectFrameInterval" +
                        "   new discard interval=$discardIntervalFloat" + ",result:$discard"
            )
        }
        return discard
    }

    /**
     * 重置帧率计算状态
     */
    fun resetState() {
        frameCount = 0
        frameCounter = 0
        accumulatedDiscard = 0f
        discardPoint = 0
        advanceDiscardPoint()
        baseTimestamp = 0
        DebugLogger.verbose(
            this,
            "noDiscard=$noDiscard    discardIntervalFloat=$discardIntervalFloat, expectFrameInterval=$expectFrameInterval"
        )
    }

    /**
     * 保存编码帧率
     *
     * @param expectFrameRate encodeRate
     * @param realFrameRate   cameraRate
     */
    fun setFrameInfo(expectFrameRate: Int, realFrameRate: Int) {
        DebugLogger.verbose(this, "set frame info: exp=$expectFrameRate, real=$realFrameRate")
        initialized = true
        this.expectFrameRate = expectFrameRate
        this.realFrameRate = realFrameRate
        // Example: camera 30 and encode 20 give a check interval of 60 frames, a spacing of 30/10
        // + 0.5 = 3.5 and an expected interval of 1000/20 = 50 ms.
        discardInterval = realFrameRate * 2
        if (expectFrameRate >= realFrameRate) {
            noDiscard = true
            discardIntervalFloat = Float.MAX_VALUE
            expectFrameInterval = (1000 / expectFrameRate)
        } else {
            noDiscard = false
            discardIntervalFloat = realFrameRate.toFloat() / (realFrameRate - expectFrameRate)
            discardIntervalFloat += 0.5f
            expectFrameInterval = 1000 / expectFrameRate
        }
        resetState()
    }
}
