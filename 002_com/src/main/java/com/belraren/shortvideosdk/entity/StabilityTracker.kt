/*
 * Process-wide singleton, created lazily, that counts ticks per window and judges whether those
 * counts are steady. Callers call tick during a window, then closeWindow to store its tick count
 * in a five-slot ring whose variance decides isStable. recordEvent feeds a separate per-window
 * event average.
 */
package com.belraren.shortvideosdk.entity

class StabilityTracker private constructor() {
    private var tickCount = 0

    companion object {
        private val lazyInstance: Lazy<StabilityTracker> = lazy { StabilityTracker() }
        fun getInstance(): StabilityTracker {
            return lazyInstance.value
        }

    }

    fun recordEvent(l: Long) {
        eventCount++
        eventSum += l.toInt()
    }

    /**
     * Uses integer division over the events since the last closeWindow; zero events give 0.
     */
    fun getAverageEvent(): Int {
        return if (eventCount - lastWindowEventCount == 0)
            0
        else
            eventSum / (eventCount - lastWindowEventCount)

    }
    fun getEventsSinceWindow() : Int {
        return eventCount - lastWindowEventCount;
    }

    fun getTicksSinceWindow() : Int {
        return tickCount - windowStartTick;
    }

    private var windowStartTick = 0
    private var eventCount = 0
    private var lastWindowEventCount = 0
    private var eventSum = 0

    private val windowSize = 5
    private var windowSamples = DoubleArray(windowSize)
    private var windowIndex = 0
    private var stability = 0.0

    /**
     * Returns slot 2 of the ring, not a sorted median: five windows of 30 ticks give variance 0,
     * so the result is 30.
     */
    fun getStableValue(): Int {
        return if (isStable())
            windowSamples[windowSize / 2].toInt()
        else
            0
    }

    fun isStable(): Boolean
    {
        return stability < 0.2
    }

    fun tick() {
        tickCount++
    }

    fun reset() {
        eventSum = 0
        tickCount = 0
        windowStartTick = 0
        eventCount = 0
        lastWindowEventCount = 0
        windowIndex = 0
        windowSamples = DoubleArray(windowSize)
    }

    /**
     * The variance covers all five slots and counts empty ones as zero. After one 30-tick window,
     * [30,0,0,0,0] gives 180 - 36 = 144, far above 0.2.
     */
    fun closeWindow() {
        windowSamples[windowIndex % windowSize] =
            (tickCount - windowStartTick).toDouble()
        stability = ByteUtils.variance(windowSamples)
        windowIndex += 1
        lastWindowEventCount = eventCount
        windowStartTick = tickCount
        eventSum = 0
    }
}
