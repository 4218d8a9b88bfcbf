package com.belraren.shortvideosdk.presenter

import android.view.TextureView
import com.belraren.shortvideosdk.widget.view.EPlayerView

/**
 * This name hides android.media.MediaPlayer inside this package, so the platform class needs a
 * full name or an import alias here. Speed and repeat settings are keyed by index and removed by
 * that same index. All times are in milliseconds.
 */
interface MediaPlayer : FilterSupport{

    /**
     * Nullable, so callers must allow for no listener. Only onPlayEnd, onParameterChangedAt and
     * onError omit the player argument.
     */
    var onPlayStateListener: OnPlayStateListener?
    /**
     * 开始播放
     */
    fun start()

    /**
     * 暂停播放
     */
    fun pause()

    /**
     * 停止播放
     */
    fun stop()

    /**
     * 跳转到指定的时间
     */
    fun seekTo(timeMs : Long)

    /**
     * 释放
     */
    fun release()

    /**
     * 准备播放，异步加载
     */
    fun prepare()

    /**
     * 获取播放到的位置
     */
    val currentPosition: Long

    /**
     * 获取视频总时长
     */
    val videoDuration: Long

    /**
     * 设置视频音频源
     */
    fun setInputResource(path : String)

    /**
     * 设置播放预览view
     */
    fun setPreviewDisplay(view: TextureView)

    /**
     * 设置预览view
     */
    fun setPreviewDisplay(view: EPlayerView)

    /**
     * 是否正在播放视频
     */
    fun isPlaying() : Boolean

    /**
     * 获取视频缓冲的百分比
     */
    val bufferedPercentage: Int

    /**
     * 获取视频宽度
     */
    val videoWidth: Int

    /**
     * 获取视频高度
     */
    val videoHeight: Int

    /**
     * 设置视频的缩放比
     */
    fun setViewMultiplied(multiplier: Float)

    /**
     * 动态替换播放资源
     */
    fun switchPlayerSource(filePath: String)

    /**
     * 设置播放视频声音音量
     */
    fun setVideoVolume(volume : Float)

    /**
     * 设置播放速度
     */
    fun setVideoSpeed(index : Int, startMs: Long, durationMs : Long, speed : Float)

    /**
     * 移除设置播放速度
     */
    fun removeVideoSpeed(index: Int)


    /**
     * 设置播放重复
     */
    fun setVideoRepeat(index : Int, startMs: Long, durationMs : Long, repeatTimes: Int)

    /**
     * 移除播放重复设置
     */
    fun removeVideoRepeat(index: Int)

    /**
     * 播放回调接口
     */
    interface OnPlayStateListener{
        /**
         * 准备回调接口
         * @param play 播放器接口
         * @param duration 视频时长
         * @param fps 帧率
         * @param width 宽度
         * @param height 高度
         */
        fun onPrepared(play : MediaPlayer, duration: Long, fps : Float, width : Int, height : Int)

        /**
         * 播放回调接口
         * @param play 播放器接口
         */
        fun onStart(play : MediaPlayer)

        /**
         * 播放暂停接口
         * @param play 播放器接口
         */
        fun onPause(play: MediaPlayer)

        /**
         * 停止播放接口
         * @param play 播放器接口
         */
        fun onStop(play : MediaPlayer)

        /**
         * 播放结束回调接口
         */
        fun onPlayEnd()

        /**
         * 播放进度回调接口
         * @param time 当前播放开始时间
         */
        fun onParameterChangedAt(time: Long)

        /**
         * 播放失败回调
         * @param msg 错误信息
         */
        fun onError(msg : String)
    }

}
