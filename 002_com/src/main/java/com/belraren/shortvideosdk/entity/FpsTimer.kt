/*
 * Accumulates elapsed nanoseconds between tick calls; the first tick after reset or clearLastTime
 * adds one nominal frame, 1e9/frameRate, e.g. 33,333,333 ns at 30 fps.
 */
package com.belraren.shortvideosdk.entity

/**
 * 帧率计时器
 */
class FpsTimer(
    var frameRate: Int,
    var elapsedNanos: Long=0,
    private var lastNanoTime: Long=0
) {
    fun tick() {
        val nowNanos = System.nanoTime()
        val part = if (lastNanoTime!=0L) nowNanos - lastNanoTime else 1000L * 1000 * 1000 / frameRate
        elapsedNanos += part
        lastNanoTime = nowNanos
    }

    fun reset(){
        elapsedNanos=0L
        lastNanoTime=0L
    }

    fun clearLastTime() {
        lastNanoTime = 0L
    }

}
