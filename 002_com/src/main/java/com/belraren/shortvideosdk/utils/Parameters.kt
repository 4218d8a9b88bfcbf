/*
 * Holds the settings for one recording or mux session: output path and directory, video size,
 * rate, bitrate and keyframe interval, audio format and stream flags. Fields start from
 * EncoderConfig values, and then one of the two create factories overwrites most of them from a
 * MediaContext or a MuxConfig. Both factories also prepare the record root directory on disk
 * before setting the output url. They set startFromAudio when the stream type equals
 * EncoderConfig.getVideoInterlaceMode(). The fields are private with no setters, so the companion
 * factories are the only code that fills them, and toString gives a one-line summary for logs.
 */
package com.belraren.shortvideosdk.utils

import android.text.TextUtils
import android.util.Log
import app.video.mux.MuxController.MuxConfig
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.EncoderConfig
import com.belraren.shortvideosdk.entity.MediaContext

class Parameters {
    private var format = 0
    private var uid: String? = null
    // 创建时间点
    private val ctime = System.currentTimeMillis()
    private var type = 0
    // 视频 帧宽度
    private var frameWidth = EncoderConfig.getPreviewHeight()
    // 视频 帧高度
    private var frameHeight = EncoderConfig.getPreviewWidth()
    // 视频 帧速率， number
    private var frameRate = EncoderConfig.getSampleFps()
    // 视频 帧率对应比特率
    private var frameBitRate = EncoderConfig.getBitrateHd()
    // 视频 I帧间隔
    private var frameIInterval = EncoderConfig.getVideoFormat()
    // 视频 编码器类型
    private var frameEncoder = 0
    private var audioEncoder = 0
    // 音频  采样频率 Hz
    private var audioSampleRate = EncoderConfig.getSampleRate()
    // 音频 比特率
    private val audioBitRate = EncoderConfig.getAudioBitrate()
    // 音频 声道数, number
    private var audioChannelCount = EncoderConfig.getAudioChannelCount()
    // 网络信息上报周期
    private var netReportInterval = 8
    private var bufferSecs = 1

    // 录制文件地址
    private var url: String? = null

    // 录制视频保存目录
    private var saveDir: String? = null

    private var streamType = 0

    // 首包类型 1:音频首包
    private var startFromAudio = 0

    private var latitude = 0

    private var longitude = 0

    /**
     * Prints only a subset of the fields: uid, format, streamType and startFromAudio are left out.
     */
    override fun toString(): String {
        val sb = StringBuilder(512)
        sb.append("type=").append(type)
            .append(" url=").append(url)
            .append(" dir=").append(saveDir)
            .append(" fw=").append(frameWidth)
            .append(" fh=").append(frameHeight)
            .append(" fr=").append(frameRate)
            .append(" fbr=").append(frameBitRate)
            .append(" fi=").append(frameIInterval)
            .append(" ac=").append(audioChannelCount)
            .append(" abr=").append(audioBitRate)
            .append(" asr=").append(audioSampleRate)

        return sb.toString()
    }

    companion object {
        /**
         * The root directory is validated before any config value is read, so a bad directory
         * fails before the rest of the object is filled in.
         */
        fun create(config: MediaContext): Parameters {
            val param = Parameters()
            param.uid = "1008"
            param.saveDir = RecorderUtil.getRecordRootDir()
            val dir = RecorderUtil.getRecordRootDir()
            // 目录必须非空且包含 "/"
            if (TextUtils.isEmpty(dir) || !dir!!.contains("/")) {
                throw IllegalArgumentException("vod recorder must set a local dir.")
            }
            FileUtil.createDir(dir)
            param.url =
                RecorderUtil.getRecordFile(config.output.path)
            if (DebugLog.isEnabled()) {
                Log.i(Companion::class.simpleName, "url: " + param.url)
            }
            param.type = config.type
            param.frameWidth = config.videoConfig.width
            param.frameHeight = config.videoConfig.height
            param.frameRate = config.videoConfig.fps
            // The config bitrate is scaled by 1024, so a value of 2000 becomes 2048000.
            param.frameBitRate = config.videoConfig.bitrate * 1024
            param.frameIInterval = config.videoConfig.iFrameInterval.toInt()
            param.bufferSecs = EncoderConfig.getVideoProfile()
            param.netReportInterval = EncoderConfig.getVideoLevel()
            param.streamType = config.streamType
            param.frameEncoder = 0
            if (DebugLog.isEnabled()) {
                Log.d(Companion::class.simpleName, "steam type:" + param.streamType)
            }
            // startFromAudio stays 0 unless the stream type matches; per the field's comment, 1
            // means the first packet is audio.
            if (param.streamType == EncoderConfig.getVideoInterlaceMode()) {
                param.startFromAudio = 1
            }
            return param
        }

        /**
         * Unlike the MediaContext factory, this never throws IllegalArgumentException over the
         * directory. When the root directory is null, config.path is dereferenced with !!, so a
         * null path throws NullPointerException there.
         */
        fun create(config: MuxConfig): Parameters {
            val param = Parameters()
            param.uid = "1008"
            param.saveDir = RecorderUtil.getRecordRootDir()
            val dir = RecorderUtil.getRecordRootDir()
            if (dir == null) {
                if (!config.path!!.contains("/")) {
                    FileUtil.createDir(dir)
                }
            } else {
                FileUtil.createDir(dir)
            }
            param.url =
                RecorderUtil.getRecordFile(config.path)
            param.type = EncoderConfig.getAudioEnabled()
            // With hardware the width and height pass through unchanged. Without it they are
            // swapped, so a 1280x720 config gives frameWidth 720 and frameHeight 1280.
            if (config.useHardware) {
                param.frameWidth = config.width
                param.frameHeight = config.height
            } else {
                param.frameHeight = config.width
                param.frameWidth = config.height
            }
            param.frameRate = config.fps
            param.frameBitRate = config.bitrate * 1024
            param.frameIInterval = config.gopSize
            // Reset here so that only the stream-type check below can turn it on.
            param.startFromAudio = 0
            param.audioSampleRate = config.sampleRate
            param.audioChannelCount = config.channels
            // The config's profile becomes streamType and decides the startFromAudio check.
            param.streamType = config.profile
            param.frameEncoder = 0
            if (DebugLog.isEnabled()) {
                Log.d(Companion::class.simpleName, "steam type:" + param.streamType)
            }
            if (param.streamType == EncoderConfig.getVideoInterlaceMode()) {
                param.startFromAudio = 1
            }
            return param
        }
    }
}
