/*
 * Produces presentation timestamps in microseconds for video and audio. Each next*Pts call takes a
 * value from the attached source or, without one, from a clock counted from the first request. A
 * value not above the previous one is kept when the source reports relative mode; otherwise it is
 * forced to 1000 µs past the previous one. reset and resetTo fix the starting point, and the
 * companion holds the mode constants and a one-time audio and frame duration setup shared by every
 * instance.
 */
package com.belraren.shortvideosdk.entity

/**
 * 打时间戳，相对时间
 */
class MediaTimestamper {

    companion object Instances {
        //时间戳模式
        private val MODE_RELATIVE = 0
        private val MODE_ABSOLUTE = 1
        private val MODE_EXTERNAL = 2
        private var audioDurationUs = 0f
        private var frameDurationUs = 0f
        private var enabled = true
        /** The timestamp mode the muxer is set to (relative, absolute or external). */
        var timestampMode = MODE_RELATIVE

        val modeExternal: Int
            get() = MODE_EXTERNAL

        val modeRelative: Int
            get() = MODE_RELATIVE

        val modeAbsolute: Int
            get() = MODE_ABSOLUTE

        // 根据 PCM 缓冲大小计算音频帧与视频帧时长，只生效一次
        fun initAudioParams(pcmBufSize: Float): Boolean {
            // enabled is cleared after the first successful call, so later calls return false and
            // the first durations stand.
            if (!enabled) return false

            if (pcmBufSize <= 0) return false

            // Bytes divided by channels, by two bytes per sample and by sample rate: 4096 bytes, 2
            // channels and 44100 Hz give about 23220 µs.
            audioDurationUs =
                1000000 * pcmBufSize / EncoderConfig.getAudioChannelCount() / 2 / EncoderConfig.getSampleRate()
            // 30 fps gives 33333.3 µs.
            frameDurationUs = 1000f * 1000 / EncoderConfig.getSampleFps()
            DebugLogger.info(this, "init audio duration: $audioDurationUs")
            DebugLogger.info(this, "init frame duration: $frameDurationUs")
            enabled = false
            return true
        }
    }

    private var audioElapsedUs = 0f
    private var frameElapsedUs = 0f
    private var startTimeUs = 0L
    private var lastTimeUs = 0L
    private var firstFrameTimeUs = 0L
    private var audioDataCount = 0
    private var frameDataCount = 0
    private var started = false
    private var offsetTimeUs = 0L
    private var videoSource: Timestamped? = null
    private var audioSource: TimestampSource? = null
    var lastVideoPts = 0L
        private set
    private var lastAudioPts = 0L
    private var currentVideoPts = 0L
    private var currentAudioPts = 0L

    // 以第一帧为基准的相对时间戳（微秒）
    private fun nextRelativeTimestamp(): Long {
        // Video and audio share this counter when they lack sources, so whichever stream asks
        // first gets 0 and defines the base.
        if (frameDataCount == 0) {
            synchronized(this) {
                firstFrameTimeUs = System.nanoTime() / 1000
                DebugLogger.verbose(this, "frame 0 time =$firstFrameTimeUs")
            }
        }
        frameDataCount++
        return System.nanoTime() / 1000 - firstFrameTimeUs
    }

    fun nextVideoPts(): Long {
        val source = videoSource
        currentVideoPts = if (source == null) nextRelativeTimestamp() else source.getTimestamp()
        // After reset lastVideoPts is -1, so a first value of 0 passes; a non-relative 4000
        // arriving after 5000 becomes 6000.
        if (currentVideoPts <= lastVideoPts) {
            val modeSource = videoSource
            if (modeSource != null && modeSource.getMode() == MODE_RELATIVE) {
                lastVideoPts = currentVideoPts
                return lastVideoPts
            }
            DebugLogger.error(this, "video pts is smaller than last:$currentVideoPts, $lastVideoPts")
            currentVideoPts = lastVideoPts + 1000
        }
        lastVideoPts = currentVideoPts
        return lastVideoPts
    }

    fun reset() {
        audioElapsedUs = 0f
        frameElapsedUs = 0f
        startTimeUs = System.nanoTime() / 1000
        lastTimeUs = 0L
        firstFrameTimeUs = 0L
        audioDataCount = 0
        frameDataCount = 0
        started = false
        offsetTimeUs = 0L
        val video = videoSource
        // In external mode the last video pts survives reset, so external timestamps must keep
        // rising across it.
        if (video == null || video.getMode() != MODE_EXTERNAL) {
            lastVideoPts = -1L
        }
        val audio = audioSource
        // The same rule holds for audio: an external source keeps lastAudioPts.
        if (audio != null && audio.getMode() == MODE_EXTERNAL) {
            return
        }
        lastAudioPts = -1L
    }

    fun nextAudioPts(): Long {
        val source = audioSource
        currentAudioPts = if (source == null) nextRelativeTimestamp() else source.getTimestamp()
        if (currentAudioPts <= lastAudioPts) {
            val modeSource = audioSource
            if (modeSource != null && modeSource.getMode() == MODE_RELATIVE) {
                lastAudioPts = currentAudioPts
                return lastAudioPts
            }
            DebugLogger.error(this, "audio pts is smaller than last:$currentAudioPts, $lastAudioPts")
            currentAudioPts = lastAudioPts + 1000
        }
        lastAudioPts = currentAudioPts
        return lastAudioPts
    }

    /**
     * Later values must then exceed pts, except from relative-mode sources.
     */
    fun resetTo(pts: Long) {
        reset()
        lastVideoPts = pts
        lastAudioPts = pts
    }

    fun setVideoSource(source: Timestamped) {
        videoSource = source
    }

    fun setAudioSource(source: TimestampSource) {
        audioSource = source
    }

    fun logRecordInfo() {
        val now = System.nanoTime() / 1000
        DebugLogger.info(this, "record time: now=$now start=$startTimeUs duration=${now - startTimeUs}")
        DebugLogger.info(this, "audio data count: $audioDataCount")
        DebugLogger.info(this, "frame data count: $frameDataCount")
    }

}
