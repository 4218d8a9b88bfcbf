package com.belraren.shortvideosdk.presenter

/**
 * Every callback except onServerConnected carries mode, so one monitor can serve both recording
 * and compression.
 */
interface MuxMonitor {

    /**
     * 连接录制服务成功通知
     */
    fun onServerConnected()

    /**
     *片段开始录制通知
     */
    fun onFragment(mode: Int, fragPath: String, success: Boolean)

    /**
     * 录制及压缩信息通知
     */
    fun onInfo(what: Int, arg1: Double, arg2: Double, obj: Any?)

    /**
     *录制及压缩状态信息返回
     */
    fun onStateChanged(mode: Int, oldState: Int, newState: Int)

    /**
     *返回录制或者压缩时的错误信息
     */
    fun onError(mode: Int, err: Int, msg: String)

    companion object {
        /** onInfo what: the muxer started writing a segment. */
        const val INFO_START_RECORD = 109

        /** onInfo what: the recording stopped (arg1: the recorded time in ms). */
        const val INFO_STOP_RECORD = 111
    }
}
