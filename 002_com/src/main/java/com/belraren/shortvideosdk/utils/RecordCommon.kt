/*
 * Gathers the short-video SDK's shared integer, float and string codes in one companion object,
 * and defines two plain holder classes for recording settings. The codes fall into groups (states,
 * formats, errors, result values, notification ids), and their numbers overlap across groups, so a
 * value means something only together with the group it was reported under. Most members are val
 * or const val. MAX_RECORD_TIME, MIN_RECORD_TIME and the KEY_ strings are var, so they act as
 * process-wide state that any caller can change for every other reader.
 */
package com.belraren.shortvideosdk.utils

import android.graphics.Bitmap

class RecordCommon {
    /**
     * Plain val members compile to getters, so Java callers reach them through
     * RecordCommon.Companion, while const val members are compile-time constants that can also
     * appear in annotations.
     */
    companion object{
        //推流定义的状态
        val STATE_IDLE = 0
        val STATE_PREPARED = 1
        val STATE_RECORD_PREPARING = 2
        val STATE_RECORDING = 3
        val STATE_ERROR = -1
        val STATE_UNKNOWN = -2

        //录制类型
        val TYPE_VOD = 0
        val TYPE_LIVE = 1

        //录制预览精度
        val DEFAULT_SF_ENCODER_QUALITY_LIVE = 3
        val DEFAULT_SF_ENCODER_QUALITY_VOD = 2

        //录制预览画面的长宽比
        val VIDEO_ASPECT_RATIO_9_16 = 0
        val VIDEO_ASPECT_RATIO_3_4 = 1
        val VIDEO_ASPECT_RATIO_1_1 = 2

        //录制预览画面的分辨率档位 低/中/高
        val VIDEO_QUALITY_LOW = 0
        val VIDEO_QUALITY_MEDIUM = 1
        val VIDEO_QUALITY_HIGH = 2

        val VIDEO_RESOLUTION_360_640 = 0
        val VIDEO_RESOLUTION_540_960 = 1
        val VIDEO_RESOLUTION_720_1280 = 2
        val VIDEO_RESOLUTION_1080_1920 = 3

        //录制变速档位
        val RECORD_SPEED_SLOWEST = 3f //变速倍率
        val RECORD_SPEED_SLOW = 2f
        val RECORD_SPEED_NORMAL = 1f
        val RECORD_SPEED_FAST = 0.5f
        val RECORD_SPEED_FASTEST = 0.33f

        //录制的手机方向（0度/向右倾斜90度/向左倾斜90度/向下倾斜90度）
        val VIDEO_ANGLE_HOME_RIGHT = 0
        val VIDEO_ANGLE_HOME_DOWN = 1
        val VIDEO_ANGLE_HOME_LEFT = 2
        val VIDEO_ANGLE_HOME_UP = 3

        //推流视频格式
        val FORMAT_YUV420P = 0
        val FORMAT_YUV420SP = 25
        val FORMAT_YV12 = 0
        val FORMAT_NV21 = 26
        val FORMAT_RGBA = 28

        //短视频录制异常类型
        val ERR_CAMERA = 1
        val ERR_MUX = 2
        val ERR_SYSTEM = 3
        val ERR_MUX_START = 4
        val ERR_MUX_END = 5
        val ERR_AUTH_FAILED = 6

        //短视频录制成功返回值
        val START_RECORD_OK = 0
        val START_RECORD_ERR_IS_IN_RECORDING = -1
        val START_RECORD_ERR_VIDEO_PATH_IS_EMPTY = -2
        val START_RECORD_ERR_API_IS_LOWER_THAN_18 = -3
        val START_RECORD_ERR_NOT_INIT = -4
        val START_RECORD_ERR_LICENCE_VERIFICATION_FAILED = -5

        /**
         * 15 * 1000f evaluates to 15000f and MIN_RECORD_TIME to 3000f. Because both are var,
         * assigning either changes the limit for every reader in the process.
         */
        var MAX_RECORD_TIME = 15 * 1000f  // 单次录制的最长时间

        var MIN_RECORD_TIME = 3 * 1000f   // 单次录制的最短时间

        val VIDEO_REVERB_TYPE_0 = 0

        val VIDEO_REVERB_TYPE_1 = 1

        val VIDEO_REVERB_TYPE_2 = 2

        val VIDEO_REVERB_TYPE_3 = 3

        val VIDEO_REVERB_TYPE_4= 4

        val VIDEO_REVERB_TYPE_5 = 5

        val VIDEO_REVERB_TYPE_6 = 6

        val VIDEO_REVERB_TYPE_7 = 7

        val VIDEO_VOICECHANGER_TYPE_0 = 0

        val VIDEO_VOICECHANGER_TYPE_1 = 1

        val VIDEO_VOICECHANGER_TYPE_2 = 2

        val VIDEO_VOICECHANGER_TYPE_3 = 3

        val VIDEO_VOICECHANGER_TYPE_4 = 4

        val VIDEO_VOICECHANGER_TYPE_6= 6

        val VIDEO_VOICECHANGER_TYPE_7 = 7

        val VIDEO_VOICECHANGER_TYPE_8= 8

        val VIDEO_VOICECHANGER_TYPE_9 = 9

        val VIDEO_VOICECHANGER_TYPE_10 = 10

        val VIDEO_VOICECHANGER_TYPE_11= 11

        /**
         * Values from 0 to 2 report a finished recording, while every value from -1 to -9 reports
         * a failure, a cancel or a missing task, so the sign alone separates success from the
         * rest.
         */
        val RECORD_RESULT_OK_LESS_THAN_MINDURATION = 1 //表示录制的时间没有达到设置的最小时间或没有按返回键

        val RECORD_RESULT_OK_REACHED_MAXDURATION = 2 //表示录制达到设置的最大时间

        val RECORD_RESULT_FAILED = -1 //表示录制失败

        val RECORD_RESULT_OK = 0 //表示录制成功，达到设置的最大时间或手动结束录制

        val RECORD_RESULT_SUSPEND_FOR_NO_TASK = -2 //表示没有进行录制

        val RECORD_RESULT_FILE_ERR = -3 //表示合成的源文件存在问题

        val RECORD_RESULT_COMPOSE_SET_SRC_PATH_ERR = -4 //表示输入的源文件路径存在问题

        val RECORD_RESULT_COMPOSE_SET_DST_PATH_ERR = -5 //表示合成的目标文件路径存在问题

        val RECORD_RESULT_COMPOSE_START_ERR = -6 //表示合成出现错误

        val RECORD_RESULT_COMPOSE_CANCEL = -7 //用户取消合成

        val RECORD_RESULT_COMPOSE_VERIFY_FAIL = -8//Licence验证失败 如包名验证失败，Licence已经过期,Licence文件读取失败

        val RECORD_RESULT_COMPOSE_INTERNAL_ERR = -9//内部错误。如多次调用合成接口

        /**
         * These keys are mutable strings. Reassigning one changes the key every later reader sees,
         * so writer and reader must use the value current at that moment.
         */
        var KEY_PATH_MUX_VIDEO = "mux_video_path"

        var KEY_OUTPUT_BITRATE = "KEY_OUTPUT_BITRATE"

        var KEY_OUTPUT_FRAMERATE = "KEY_OUTPUT_FRAMERATE"

        //***************************************************************
        //*********************拉流的状态通知通知***********************
        //***************************************************************
        val ERR_CLOSE = 1

        val ERR_RTMP_CLOSE = 2

        val ERR_WRITEHEADER = 3

        val ERR_RTMP_UPLOAD = 4

        val ERR_MEM_ALLOC = 5

        val ERR_NEW_VIDEOSTREAM = 6

        val ERR_NEW_AUDIOSTREAM = 7

        val ERR_WRITE_MP4 = 8

        val ERR_CREATE_MP4 = 9

        //摄像头错误码
        const val UNAVAILABLE_CAMERA = -1

        const val NO_PERMISSION = -2

        const val CAMERA_OPEN_FAIL = -3

        const val CAMERA_PARAM_ERROR = -4

        const val PREVIEW_FAIL = -5

        //视频处理索引
        const val MEDIA_PROCESS_INDEX = 4096
        const val SPLIT_INDEX = 4097
        const val TRAILER_INDEX = 4098
        const val MUSIC_MIX_INDEX = 4099
        const val MUSIC_VOL_CHANGE_INDEX = 4100
        /**
         * Has the same value, 4097, as SPLIT_INDEX, so a comparison against one also matches the
         * other.
         */
        const val MUX_INDEX = 4097//合成索引
        //短视频信息通知
        const val INFO_IP = 100
        const val INFO_DROP_FRAMES = 101
        const val INFO_PUSH_SPEED = 102
        const val INFO_FRAME = 103
        const val INFO_BITRATE_CHANGED = 104//RTMP的码率
        const val INFO_CURRENT_BUFFER = 105
        const val INFO_TIME_UPDATE = 106
        const val INFO_ADAPTIVE_BITRATE_CALLBACK = 107
        const val INFO_PREVIEW_SIZE_CHANGED = 108
        const val INFO_FIRST_VIDEO_FRAME_AVAILABLE = 109
        const val INFO_FIRST_VIDEO_FRAME_SENT_TO_ENCODER = 110
        const val INFO_STOP_VIDEO_FRAME = 111
        const val INFO_UDP_SPEED = 112
        const val INFO_UDP_MSG = 113
        const val INFO_FIRST_CAMERA_FRAME_AVAILABLE = 114


        //RTMP握手错误
        val ERR_RTMP_HANDSHAKE = 0

        /**
         * Each operation gets a start id in the 2400s, an end id in the 2500s and a failure id in
         * the 2100s, with the last digit naming the operation: 0 transform, 1 merge, 2 mux, 3
         * reverse, 4 split. For example, split uses 2404, 2504 and 2104.
         */
        const val INFO_TRANSFORM_START = 2400
        const val INFO_TRANSFORM_END = 2500
        const val ERROR_TRANSFORM_FAILED = 2100

        const val INFO_MERGE_START = 2401
        const val INFO_MERGE_END = 2501
        const val ERROR_MERGE_FAILED = 2101

        const val INFO_MUX_START = 2402
        const val INFO_MUX_END = 2502
        const val ERROR_MUX_FAILED = 2102

        const val INFO_REVERSE_START = 2403
        const val INFO_REVERSE_END = 2503
        const val ERROR_REVERSE_FAILED = 2103

        const val INFO_SPLIT_START = 2404
        const val INFO_SPLIT_END= 2504
        const val ERROR_SPLIT_FAILED = 2104
    }

    /**
     * Holds the detailed recording, audio and edit settings with their defaults. Nothing in the
     * class checks the values, so ranges are left to whoever reads the config.
     */
    class UGCCustomConfig {
        /* 视频参数 */
        var videoResolution = 1                                    //视频分辨率
        var videoFps = 25                                          //视频帧率
        var videoBitrate = 3000                                    //视频码率
        var videoGop: Int = 3                                      //视频GOP时长
        //CameraView属性
        var isFront: Boolean = true                                //是否为前置摄像头

        var touchFocus: Boolean = false                            //是否支持手动点击聚焦
        /**
         * These defaults, 5000 and 30000, differ from the companion's MIN_RECORD_TIME of 3000f and
         * MAX_RECORD_TIME of 15000f, and they are Int rather than Float.
         */
        var minDuration: Int = 5000                                //最短拍摄时间
        var maxDuration: Int = 30000                               //最长拍摄时间

        /* 音频参数 */
        var audioSampleRate = 48000                                //音频采样率
        /* 编辑相关参数 */
        var needEdit: Boolean = true                               //是否需要进行编辑
        var watermark: Bitmap? = null                              //水印Bitmap
        var watermarkX = 0                                         //水印X轴坐标
        var watermarkY = 0                                         //水印Y轴坐标
        /* 高分辨率采集相关参数 */
        internal var enableHighResolutionCapture: Boolean = false  //是否开启手机端高分辨率采集，默认不开启
    }

    /**
     * Has a single videoQuality field in place of the separate resolution, frame rate, bitrate and
     * GOP fields of UGCCustomConfig. Its default 1 equals VIDEO_QUALITY_MEDIUM.
     */
    class UGCSimpleConfig {
        var videoQuality: Int = 1                                  //视频画质
        var isFront: Boolean = true                                //是否为前置摄像头
        var touchFocus: Boolean = false                            //是否支持手动点击聚焦
        var minDuration: Int = 5000                                //最短拍摄时间
        var maxDuration: Int = 30000                               //最长拍摄时间
        //编辑相关参数
        var needEdit: Boolean = true                               //是否需要进行编辑
        var watermark: Bitmap? = null                              //水印Bitmap
        var watermarkX = 0                                         //水印X轴坐标
        var watermarkY = 0                                         //水印Y轴坐标
    }
}
