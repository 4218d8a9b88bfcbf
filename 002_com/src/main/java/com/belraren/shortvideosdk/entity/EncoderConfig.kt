/*
 * Holds fixed encoder, audio, camera and resolution settings in one process-wide object and
 * exposes each through a getter. Every backing field is private, and nothing in the object writes
 * to them, so the values stay as initialized for the life of the process. Getters read fields
 * declared further down. This works because Kotlin initializes the whole object before the first
 * getter call runs. A getter's name does not always match the field it reads, so trace the body
 * before changing a value.
 */
package com.belraren.shortvideosdk.entity

object EncoderConfig  {

    /**
     * Reads maxRecordCount, so it returns 100.
     */
    fun getMaxSegmentCount(): Int {
        return maxRecordCount
    }

    fun getBitrateFhd(): Int {
        return bitrateFhd
    }

    fun getBitrateSd(): Int {
        return bitrateSd
    }

    fun getBitrateLowSd(): Int {
        return bitrateLowSd
    }

    fun getBitrateLow(): Int {
        return bitrateLow
    }

    fun getBitrateHd(): Int {
        return bitrateHd
    }

    /**
     * Pairs with getPreviewWidth to give a 640 by 480 preview.
     */
    fun getPreviewHeight(): Int {
        return previewHeight
    }

    fun getMinHeight(): Int {
        return minHeight
    }

    fun getHighHeight(): Int {
        return highHeight
    }

    fun getMediumHeight(): Int {
        return mediumHeight
    }

    /**
     * The low tier is 320 wide by 360 high, the high and medium tiers are both 640 by 480, and
     * minHeight is 240.
     */
    fun getLowHeight(): Int {
        return lowHeight
    }

    fun getVideoRefFrames(): Int {
        return videoRefFrames
    }

    fun getVideoFormat(): Int {
        return videoFormat
    }

    fun getMaxBitrate(): Int {
        return maxBitrate
    }

    /**
     * These are the standard MediaFormat MIME strings: video/avc for H.264, video/hevc for H.265,
     * and audio/mp4a-latm, returned by getAudioMimeType, for AAC.
     */
    fun getVideoMimeType(): String {
        return videoMimeType
    }

    fun getHevcMimeType(): String {
        return hevcMimeType
    }

    fun getEncoderType(): Int {
        return encoderType
    }

    fun getAudioQueueSize(): Int {
        return audioQueueSize
    }

    /**
     * Reads maxSegmentCount, so it returns 24.
     */
    fun getDefaultFps(): Int {
        return maxSegmentCount
    }

    /**
     * The max and min both return 10, while getVideoFrameRate returns 12 and getSampleFps returns
     * 24.
     */
    fun getVideoMaxFps(): Int {
        return videoMaxFps
    }

    fun getVideoMinFps(): Int {
        return videoMinFps
    }

    fun getVideoFrameRate(): Int {
        return videoFrameRate
    }

    fun getSampleFps(): Int {
        return sampleFps
    }

    fun getEnableFlag(): Int {
        return enableFlag
    }

    fun getPreviewWidth(): Int {
        return previewWidth
    }

    fun getLowWidth(): Int {
        return lowWidth
    }

    fun getHighWidth(): Int {
        return highWidth
    }

    fun getMediumWidth(): Int {
        return mediumWidth
    }

    fun getRecordWidth(): Int {
        return recordWidth
    }

    fun getAudioBitrate(): Int {
        return audioBitrate
    }

    fun getAudioBitsPerSample(): Int {
        return audioBitsPerSample
    }

    fun getAudioChannelCount(): Int {
        return audioChannelCount
    }

    fun getAudioMimeType(): String {
        return audioMimeType
    }

    fun getVideoLevel(): Int {
        return videoLevel
    }

    fun getAacProfile(): Int {
        return aacProfile
    }

    /**
     * Returns minTimestampValue, which is Long.MIN_VALUE, so any real timestamp compares greater
     * than it.
     */
    fun getMinTimestamp(): Long {
        return minTimestampValue
    }

    fun getKeyFrameInterval(): Int {
        return keyFrameInterval
    }

    fun getBackupDomain(): String {
        return backupDomain
    }

    fun getSampleRate(): Int {
        return sampleRate
    }

    fun getVideoInterlaceMode(): Int {
        return videoInterlaceMode
    }

    fun getFirstFrameIndex(): Int {
        return firstFrameIndex
    }

    fun getAudioStartMode(): Int {
        return audioStartMode
    }

    fun getVideoStartMode(): Int {
        return videoStartMode
    }

    fun getAudioBufferCount(): Int {
        return audioBufferCount
    }

    fun getVideoQualityMode(): Int {
        return videoQualityMode
    }

    fun getResolutionMode(): String {
        return resolutionMode
    }

    fun getAudioEnabled(): Int {
        return audioEnabled
    }

    fun getVideoProfile(): Int {
        return videoProfile
    }

    fun getStartIndex(): Int {
        return startIndex
    }

    fun getRetryCount(): Int {
        return retryCount
    }

    /**
     * Backed by a val fixed at false. This is separate from the DebugLog switch, which starts
     * enabled.
     */
    fun getDebugEnabled(): Boolean {
        return debugEnabled
    }

    fun getThreadCount(): Int {
        return threadCount
    }

    fun getDomain(): String {
        return domain
    }

    fun getDefaultIndex(): Int {
        return defaultIndex
    }

    fun getDefaultFlag(): Int {
        return defaultFlag
    }

    fun getMirrorMode(): Int {
        return mirrorMode
    }

    fun getGopMode(): Int {
        return gopMode
    }

    fun getStreamMode(): Int {
        return streamMode
    }

    fun getDropMode(): Int {
        return dropMode
    }

    fun getFrameMode(): Int {
        return frameMode
    }

    fun getStreamType(): Int {
        return streamType
    }

    fun getCameraFacing(): Int {
        return cameraFacing
    }

    fun getVideoFormatId(): Int {
        return videoFormatId
    }

    fun getCameraId(): Int {
        return cameraId
    }

    fun getAudioFormatId(): Int {
        return audioFormatId
    }

    /** Mux error codes a muxer reports to the record listener (RecordCommon ERR_MUX_START, ERR_MUX_END, ERR_MUX). */
    val fatalErrorCode = 4
    val closeErrorCode = 5
    val retryErrorCode = 2

    /**
     * Reads minTimestamp, so it returns -100.
     */
    fun getErrorCode(): Int {
        return minTimestamp
    }

    /**
     * Fields are initialized in this order when the object is first touched. No initializer refers
     * to another field, so reordering them changes no value.
     */
    private var maxSegmentCount: Int = 24
    private var videoMaxFps: Int = 10
    private var videoMinFps: Int = 10
    private var videoFrameRate: Int = 12
    private val videoStartMode: Int = 0
    private val audioStartMode: Int = 0
    private var videoQualityMode = 1
    private var videoInterlaceMode = 2
    /**
     * bitrateHd and bitrateFhd share 819. The lower tiers rank bitrateSd at 122, below
     * bitrateLowSd at 245, below bitrateLow at 327, and getMaxBitrate returns 2048.
     */
    private var bitrateHd = 819
    private var bitrateFhd = 819
    private var bitrateSd = 122
    private var bitrateLowSd = 245
    private var bitrateLow = 327
    private var videoFormat = 1
    private var videoRefFrames = 1
    private var videoLevel = 1
    private var videoProfile = 1
    private var audioMimeType = "audio/mp4a-latm"
    private var keyFrameInterval: Int = 2
    private val firstFrameIndex: Int = 0
    private var audioBufferCount = 7
    private var aacProfile = 2
    /**
     * With 48000 Hz, one channel and 16 bits per sample, raw PCM runs at 48000 × 1 × 2 = 96000
     * bytes per second.
     */
    private var audioBitsPerSample = 16
    private var audioChannelCount: Int = 1
    private var sampleRate: Int = 48000
    private var audioBitrate = 64000
    private var maxRecordCount = 100
    private val startIndex: Int = 0
    /**
     * The ids 101 to 104 are plain ints returned by getAudioFormatId, getVideoFormatId,
     * getCameraId and getCameraFacing.
     */
    private var audioFormatId: Int = 101
    private var audioEnabled = 1
    private var videoFormatId = 102
    private val defaultIndex: Int = 0
    private var cameraId = 103
    private var defaultFlag = 1
    private var cameraFacing = 104
    private var domain = "primary.example"
    private var minTimestamp = -100
    private val debugEnabled: Boolean = false
    private var backupDomain = "backup.example"
    private var resolutionMode = "auto"
    private var minTimestampValue = Long.MIN_VALUE
    private var videoMimeType: String = "video/avc"
    private var gopMode = 1
    private var hevcMimeType = "video/hevc"
    private var streamMode = 2
    private var audioQueueSize = 8
    private var streamType = 3
    private var maxBitrate = 2048
    private var frameMode = 4
    private var enableFlag = 1
    private var dropMode = 5
    private var encoderType = 17
    private var mirrorMode = 6
    private var previewWidth = 640
    private var previewHeight = 480
    private var recordWidth = 640
    private var lowHeight = 360
    private var lowWidth = 320
    private var minHeight = 240
    private var highWidth = 640
    private var highHeight = 480
    private var mediumWidth = 640
    private var mediumHeight = 480
    private var retryCount = 3
    private var threadCount = 2
    private var sampleFps = 24

}
