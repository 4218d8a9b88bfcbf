/*
 * Declares what a media editor offers: listeners for readiness, processed audio paths and save
 * progress or failure, output bitrate and size, music mixing with separate music and video
 * volumes, speed and repeat edits over time ranges, a parameter reset, and a save over a
 * millisecond range with an optional callback.
 */
package com.belraren.shortvideosdk.presenter

import com.belraren.shortvideosdk.entity.LangSpeed
import java.io.IOException

interface MediaEditor : Editor {

    fun setStateListener(listener: StateListener)

    fun setAudioProcessListener(listener: AudioProcessListener)

    fun setSaveProgressListener(listener: SaveProgressListener, duration: Long)

    fun setBitrate(bitrate: Int)

    fun setVideoSize(width: Int, height: Int)

    fun addMusic(musicPath: String, musicStart: Double, musicVolume: Double, videoVolume: Double)

    /**
     * Unlike addMusic, this variant declares that it may throw IOException.
     */
    @Throws(IOException::class)
    fun addConcatMusic(musicPath: String, musicStart: Double, musicVolume: Double, videoVolume: Double)

    fun setVolume(volume: Double)

    fun changeVideoSpeed(start: Double, duration: Double, ratio: Double)

    /**
     * Audio ranges use Long values and a LangSpeed level, while the video edits above use Double
     * ranges and a numeric ratio.
     */
    fun changeAudioSpeed(start: Long, duration: Long, speedLevel: LangSpeed.LangSpeedLevel)

    fun repeatAudio(start: Long, duration: Long, times: Int)

    fun repeatVideo(start: Double, duration: Double, times: Int)

    fun resetParams()

    fun save(startMs: Int, endMs: Int, end: Runnable?)

    interface StateListener {
        fun onPrepared()
    }

    interface AudioProcessListener {
        fun onProcessed(tag: Int, path: String)
    }

    interface SaveProgressListener {
        fun onSaveProgress(progress: Int)

        fun onHandleFailure()
    }
}
