/*
 * Measures frame rate from the time spent between markFrameStart and markFrameEnd calls. It
 * reports the rate to a listener once per interval window, which is 3000 ms by default. All state
 * changes happen under the instance lock, and the listener is called while that lock is held.
 */
package com.belraren.shortvideosdk.entity

class FpsCounter private constructor(private var intervalMs: Int) {
    companion object {
        fun create(intervalMs: Int = 3000): FpsCounter {
            return FpsCounter(intervalMs)
        }
    }

    interface FpsListener {
        fun onFpsUpdated(fpsCounter: FpsCounter, fps: Float)
    }

    private var totalIntervalMs = 0L
    private var frameCount = 0
    private var windowStart = 0L

    private var lastFps = 0.0F;
    private var lastFrameTime = 0L;

    private var listener: FpsListener? = null

    fun setListener(listener: FpsListener?) {
        this.listener = listener
    }

    fun getListener(): FpsListener? {
        return listener
    }

    /**
     * Frames per summed busy time: 30 frames totaling 600 ms give 50 fps, and a zero total gives
     * Infinity or NaN.
     */
    private fun computeFps():Float {
        return frameCount.toFloat() / totalIntervalMs * 1000
    }

    private fun currentFps():Float {
        if (0.0F == lastFps)
            return computeFps()
        return lastFps
    }

    fun reset() {
        synchronized(this) {
            totalIntervalMs = 0L
            frameCount = 0
            windowStart = 0
            lastFrameTime = 0L
            lastFps = 0.0F
        }
    }

    fun markFrameStart() {
        synchronized(this) {
            if (windowStart <= 0L){
                windowStart = System.currentTimeMillis()
            }
            lastFrameTime = System.currentTimeMillis()
        }
    }

    fun markFrameEnd() {
        synchronized(this) {
            // An end without a matching start, or one after the clock stepped backwards, is
            // ignored and not counted.
            if (windowStart <= 0L) return
            val difference = System.currentTimeMillis() - lastFrameTime

            if(difference < 0L)
                return
            totalIntervalMs += difference
            frameCount++

            if (System.currentTimeMillis() - windowStart > intervalMs) {
                lastFps = computeFps()
                windowStart = 0L
                totalIntervalMs = 0L
                frameCount = 0
                listener?.onFpsUpdated(this, this.currentFps())
            }
        }
    }
}
