/*
 * Exposes one lazily created editor object that turns editing requests into ffmpeg-style argument
 * strings or direct native calls, each tagged with an integer id. Results come back through the
 * companion's static onMediaHandledFinish and onFrameDecoded, which forward to the single stored
 * EditorKitCallback or DecodedDataCallback. All jobs share the companion state: the callbacks, the
 * last split and reverse id and path, and the lock with its ready flag. So setCallback should come
 * before any job, and a new split or reverse job replaces the id and path of the previous one.
 * mixMedia and muxMedia2 block their caller on the lock until an audio cut with the reserved id
 * reports completion, and only then issue the main command.
 */
package com.belraren.shortvideosdk.widget

import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.util.Log
import androidx.annotation.Keep
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.NativeLibraryLoader
import com.belraren.shortvideosdk.utils.MediaSegment
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.util.LinkedList
import java.util.Locale
import org.json.JSONException
import org.json.JSONStringer

@Keep
class EditCliApi private constructor() {

    /**
     * This runs once, when lazyInstance is first read, so native code is loaded before any
     * external method can be called.
     */
    init {
        NativeLibraryLoader.load()
    }

    /**
     * 获取视频轨道
     */
    private fun selectTrack(extractor: MediaExtractor): Int {
        // Returns the index of the first track whose MIME starts with "video/", or -1. For
        // example, with audio at track 0 and video at track 1 it returns 1.
        val numTracks = extractor.trackCount
        for (i in 0 until numTracks) {
            val format = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime.startsWith("video/")) {
                logDebug<EditCliApi>("Extractor selected track $i ($mime): $format")
                return i
            }
        }
        return -1
    }

    /**
     * 接口回调
     */
    @Keep
    interface EditorKitCallback {
        //媒体处理完成回调
        fun onMediaHandledFinish(id: Int, result: Int, path: String) {
            // Unless overridden, every completion reaches onError, including result 0 (success),
            // with result passed as errorCode and id as index.
            onError(result, id)
        }

        // RecordKit's callback takes the result code of job index through onError.
        fun onProgress(percent: Double, index: Int) {}

        fun onError(errorCode: Int, index: Int) {}
    }

    @Keep
    interface DecodedDataCallback {
        fun onVideoDecoded(data: ByteArray, pts: Long, width: Int, height: Int)
    }

    @Keep
    companion object {
        val RESULT_SUCCESS = 0
        /**
         * Single shared listener that setCallback replaces. While it is null, completions for ids
         * other than TRANSFORM_AUDIO_INDEX are logged and dropped.
         */
        private var callback: EditorKitCallback? = null
        /**
         * reverseFile/splitFile and reverseId/splitId hold only the latest job of each kind,
         * recorded by reverseMediaWithTranscode and splitMedia2. They supply the path when native
         * code reports null.
         */
        private var reverseFile: String? = null
        private var splitFile: String? = null
        private var reverseId = 0
        private var splitId = 0
        /**
         * Guards audioSplitReady and serves as the wait/notify monitor between the thread running
         * mixMedia/muxMedia2 and the completion callback.
         */
        private val lock: Object = Object()
        private var audioSplitReady = false
        /**
         * Reserved id for the internal audio-cut step. A completion with this id only wakes the
         * waiter and never reaches callback, so a caller id equal to it would be taken as that
         * step.
         */
        private var TRANSFORM_AUDIO_INDEX = 60928
        private var decodedCallback: DecodedDataCallback? = null

        /**
         * 懒加载单例
         */
        private val lazyInstance: EditCliApi by lazy { EditCliApi() }

        /**
         * Drops the frame when no DecodedDataCallback has been set by decodeVideo.
         */
        @JvmStatic
        @Keep
        private fun onFrameDecoded(data: ByteArray, pts: Long, width: Int, height: Int) {
            if (null != decodedCallback) {
                decodedCallback!!.onVideoDecoded(data, pts, width, height)
            }
        }

        /**
         * Routes a completion by id. For example, if a reverse job with id 7 finishes with a null
         * path, the client gets reverseFile instead. The audio-cut id sets the flag and wakes one
         * thread waiting on lock.
         */
        @JvmStatic
        @Keep
        fun onMediaHandledFinish(id: Int, result: Int, path: String?) {
            logDebug<Companion>("onMediaHandledFinish: $id, $result, $path, $callback")
            if (id == TRANSFORM_AUDIO_INDEX) {
                synchronized(lock) {
                    audioSplitReady = true
                    lock.notify()
                }

            } else if (null != callback) {
                var completePath = path
                if (id == reverseId) {
                    if (null == path) {
                        completePath = reverseFile
                    }
                } else if (id == splitId) {
                    if (null == path) {
                        completePath = splitFile
                    }
                }

                callback!!.onMediaHandledFinish(id, result, completePath!!)
            }
        }

        /**
         * The first call triggers lazy creation and the native load. The default lazy delegate is
         * synchronized, so concurrent first calls share one instance.
         */
        @JvmStatic fun getInstance(): EditCliApi {
            return lazyInstance
        }
    }

    /**
     * call jni function
     */
    private external fun mediaCmdProcess(input: String, callbackData: Int, taskId: Int)

    /**
     * Stored in the companion, so the callback applies to every job issued afterwards.
     */
    fun setCallback(editorCallback: EditorKitCallback) {
        callback = editorCallback
    }

    /**
     * Calls native mediaSplit with whole seconds and, unlike splitMedia2, does not record splitId
     * or splitFile.
     */
    internal fun splitMedia(videoPath: String, startIndexSec: Int, endIndexSec: Int, savePath: String, tag: Int) {
        logDebug<EditCliApi>("splitMedia:" + tag + ",start:" + startIndexSec + ",endMs:" + endIndexSec)
        mediaSplit(videoPath, savePath, startIndexSec, endIndexSec, tag)
    }

    fun splitMedia2(
        videoPath: String,
        startTimeSec: Float,
        endTimeSec: Float,
        savePath: String,
        tag: Int
    ) {
        logDebug<EditCliApi>(
            "splitMedia2:" + tag + ",startTimeSec:" + startTimeSec + ",endTimeSec:" + endTimeSec
        )

        // Example: start 1.5 and end 4.0 give duration 2.5, which becomes "-ss 1.50 -t 2.50" with
        // two decimals.
        val duration = endTimeSec - startTimeSec
        // Recorded before the command is issued, so a completion with a null path can be filled
        // with savePath.
        splitId = tag
        splitFile = savePath
        // Locale.US keeps "." as the decimal separator in %.2f whatever the device locale is.
        val cmd = String.format(Locale.US,
            "-ss %.2f -t %.2f -accurate_seek -i %s -c:v libx264 -preset superfast -keyint_min 25 -g 25 -b:v 2500k -c:a libfdk_aac -profile:a aac_low -b:a 96k -movflags faststart -y %s",
            startTimeSec, duration, videoPath, savePath)
        mediaCmdProcess(cmd, 0, tag)
    }

    /**
     * 视频动画反转
     */
    fun reverseMedia(inputFile: String, outputFile: String, id: Int) {
        // Picks the native reverse routine by the codec of the first video track. If there is no
        // video track, it logs and returns without any callback.
        logDebug<EditCliApi>("mediaReverse:" + id + "," + inputFile + "," + outputFile)
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(inputFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val trackIndex = selectTrack(extractor)
        if (trackIndex < 0) {
            logError<EditCliApi>("No valid track found in $inputFile")
            extractor.release()
            return
        }

        extractor.selectTrack(trackIndex)
        val format = extractor.getTrackFormat(trackIndex)
        val mime = format.getString(MediaFormat.KEY_MIME)
        // Released before the native call because only the MIME type was needed.
        extractor.release()
        // HEVC input goes to mediaReverse and any other video codec to mediaReverse2. Neither
        // records reverseId or reverseFile.
        if (mime == "video/hevc") {
            mediaReverse(inputFile, outputFile, id)
        } else {
            mediaReverse2(inputFile, outputFile, id)
        }
    }

    /**
     * 视频动画反转，转码
     */
    internal fun reverseMediaWithTranscode(inputFile: String, outputFile: String, id: Int) {
        logDebug<EditCliApi>("reverseMediaWithTranscode:" + id + "," + inputFile + "," + outputFile)
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(inputFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val trackIndex = selectTrack(extractor)
        extractor.release()
        if (trackIndex < 0) {
            logError<EditCliApi>("reverseMediaWithTranscode: No valid track found in $inputFile")
            return
        }
        // Recorded before the command so a null-path completion for this id falls back to
        // outputFile.
        reverseId = id
        reverseFile = outputFile
        // The reverse filter is applied to video only, and audio is stream-copied, so audio keeps
        // its forward order. Output is re-encoded at 25 fps.
        val cmd = String.format(
            "-y -i %s -c:a copy -c:v libx264 -preset superfast -r 25 -g 25 -b:v 3000k -movflags faststart -filter:v reverse -pix_fmt yuv420p %s",
            inputFile, outputFile)
        mediaCmdProcess(cmd, 0, id)
    }

    /**
     * 视频动画反转
     *
     * @param inputFile  输入文件名
     * @param outputFile 输出文件名
     * @param id         用于标识
     */
    private external fun mediaReverse(inputFile: String, outputFile: String, id: Int): Int

    private external fun mediaReverse2(inputFile: String, outputFile: String, id: Int): Int

    private external fun mediaSplit(
        input: String,
        output: String,
        startTime: Int,
        endTime: Int,
        id: Int
    ): Int

    /**
     * 媒体合并 - 拼接
     * @param inputJson 输入文件列表
     * @param output 输出地址
     */
    private external fun mediaConcat(inputJson: String, output: String, copyTs: Int, id: Int): Int

    private external fun musicConcat(
        inputJson: String,
        output: String,
        copyTs: Int,
        id: Int
    ): Int

    /**
     * 音视频合并
     * @param audioFile 音频文件
     * @param videoFile 视频文件
     * @param output 输出地址
     * @param startTime 音频起始时间
     * @param id
     */
    private external fun mediaMux(
        audioFile: String,
        videoFile: String,
        output: String,
        startTime: Double,
        id: Int
    ): Int

    /**
     * 混合视频原声与音频，可分别调整音量
     * @param audioStartTime 音频起始时间
     */
    internal fun mixMedia(
        audioFile: String, videoFile: String, savePath: String,
        audioVolume: Double, videoVolume: Double, audioStartTime: Double, id: Int
    ) {
        // Every ".mp4" in savePath is replaced. For example, "/a/out.mp4" gives
        // "/a/out_audio_only.mp4" for the intermediate audio.
        val audioSplitPath = savePath.replace(".mp4", "_audio_only.mp4")
        // Cuts 30 seconds of audio from audioStartTime. %f prints six decimals, so 2.5 becomes
        // 2.500000.
        val audioSplitCmd = String.format(Locale.US,
            "-y -i %s -ss %f -t 30 -vn -c: libfdk_aac -profile:a aac_low -b:a 128k %s",
            audioFile, audioStartTime, audioSplitPath)
        // Cleared before the cut is issued, so a true value left by an earlier cut cannot skip the
        // wait.
        synchronized(lock) {
            audioSplitReady = false
        }
        mediaCmdProcess(audioSplitCmd, 0, TRANSFORM_AUDIO_INDEX)
        try {
            // The flag is checked and waited on under the same lock. If the cut finished before
            // this block, the flag is already true and no wait happens, so an early notify is not
            // lost.
            synchronized(lock) {
                if (!audioSplitReady) {
                    logDebug<EditCliApi>("mixMedia: wait audio transform complete...")
                    lock.wait()
                }
            }
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // The video's own audio gets videoVolume and the cut audio gets audioVolume, for example
        // volume=0.50. amix duration=first makes the mix follow the video's audio length, and
        // video is stream-copied.
        val cmd = String.format(Locale.US,
            "-y -i %s -i %s -filter_complex [0:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=%.2f[a0];[1:a]aformat=sample_fmts=fltp:sample_rates=44100:channel_layouts=stereo,volume=%.2f[a1];[a0][a1]amix=inputs=2:duration=first[aout] -map [aout] -ac 2 -c:v copy -c:a libfdk_aac -profile:a aac_low -map 0:v:0 -movflags faststart -shortest %s",
            videoFile, audioSplitPath, videoVolume, audioVolume, savePath)
        logDebug<EditCliApi>("now perform audio mix...")

        mediaCmdProcess(cmd, 0, id)
    }

    /**
     * 调整原视频音量
     */
    internal fun adjustMediaVolume(inputFile: String, outputFile: String, audioVolume: Double, id: Int) {
        logDebug<EditCliApi>("adjustMediaVolume:" + id + "," + inputFile + " to " + outputFile + " with volume" + audioVolume)
        // Only the audio is rescaled and re-encoded, and the video stream is copied unchanged.
        val cmd = String.format(Locale.US,
            "-y -i %s -af volume=%.2f -c:v copy -c:a libfdk_aac -movflags faststart %s",
            inputFile, audioVolume, outputFile)
        mediaCmdProcess(cmd, 0, id)
    }

    /**
     * 提取并转码音频
     */
    fun transcodeMedia(inputFile: String, outputFile: String, id: Int) {
        logDebug<EditCliApi>("transcodeMedia:" + id + "," + inputFile + "," + outputFile)

        // Drops video (-vn) and keeps only audio, re-encoded as 48 kbps AAC.
        val cmd = String.format(
                "-y -i %s  -vn -movflags faststart -c:a libfdk_aac -profile:a aac_low -b:a 48k %s",
                inputFile, outputFile);
        mediaCmdProcess(cmd, 0, id);
    }

    /**
     * 媒体拼接
     */
    internal fun mergeMedia(videoList: List<MediaSegment>, savePath: String, savePts: Int, tag: Int) {
        // Builds JSON such as {"path":["a.mp4","b.mp4"]}, or {"path":[]} for an empty list.
        // savePts is passed to native code as copyTs.
        logDebug<EditCliApi>("mergeMedia:" + tag + ", savePath:" + savePath)
        var stringer: JSONStringer? = null
        try {
            stringer = JSONStringer().`object`().key("path").array()
            for (i in videoList.indices) {
                stringer!!.value(videoList[i].path)
            }
            stringer!!.endArray().endObject()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (stringer != null) {
            val json = stringer.toString()
            logDebug<EditCliApi>("mergeMedia:" + json)
            mediaConcat(json, savePath, savePts, tag)
        }
    }

    /**
     * 用音频替换视频原声并合并
     */
    fun muxMedia2(audioFile: String, videoFile: String, savePath: String, startTime: Double, id: Int) {
        // For audio paths containing ".mp4", 30 seconds from startTime are stream-copied into
        // "_split.mp4" using the same wait on the reserved id. Video from videoFile is then paired
        // with that audio, and -shortest ends output with the shorter stream. Other audio goes
        // straight to native mediaMux.
        if (audioFile.contains(".mp4")) {
            val audioSplitPath = audioFile.replace(".mp4", "_split.mp4")
            val audioSplitCmd = String.format(Locale.US,
                "-y -i %s -ss %f -t 30 -vn -acodec copy %s",
                audioFile, startTime, audioSplitPath)
            synchronized(lock) {
                audioSplitReady = false
            }
            mediaCmdProcess(audioSplitCmd, 0, TRANSFORM_AUDIO_INDEX)
            try {
                synchronized(lock) {
                    if (!audioSplitReady) {
                        logDebug<EditCliApi>("muxMedia2: wait audio split complete...")
                        lock.wait()
                    }
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

            val cmd = String.format(
                "-y -i %s -i %s -map 0:v -map 1:a -c copy -movflags faststart -shortest %s",
                videoFile, audioSplitPath, savePath)
            mediaCmdProcess(cmd, 0, id)
        } else {
            mediaMux(audioFile, videoFile, savePath, startTime, id)
        }
    }

    /**
     * 循环拼接音乐，使其时长覆盖视频时长
     */
    @Throws(IOException::class)
    internal fun concatMusic(inputMusicPath: String, outputMusicPath: String, copyMusicPath: String, listPath: String, videoDuration: Long, tag: Int) {
        // Reads the music duration in milliseconds from metadata. A duration of 0 makes the
        // division below throw ArithmeticException.
        val retriever = MediaMetadataRetriever()
        val musicDuration = try {
            retriever.setDataSource(inputMusicPath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toLong()
        } finally {
            retriever.release()
        }

        // One extra copy is always added. For example, 65000/30000+1 = 3 copies, covering 90 s,
        // and an exact fit such as 60000/30000+1 also gives 3.
        val remainSegs = videoDuration / musicDuration + 1
        val file = File(inputMusicPath)
        val mediaList = LinkedList<MediaSegment>()
        val copyFile = File(copyMusicPath)
        val oFile = File(outputMusicPath)
        // 复制输入文件到临时文件和输出文件
        file.copyTo(copyFile, true)
        file.copyTo(oFile, true)
        for (i in remainSegs downTo 1) {
            val aSeg = String.format("%s", copyMusicPath)
            mediaList.add(MediaSegment(0, aSeg))
        }

        // Writes the segment paths joined by "|", for example "c|c|c". musicConcat receives this
        // list file's path, not JSON.
        val fileWriter = FileWriter(File(listPath))
        for (i in mediaList.indices) {
            fileWriter.write(mediaList[i].path)
            if (i < mediaList.size - 1) {
                fileWriter.write("|")
            }
        }
        fileWriter.close()

        musicConcat(listPath, outputMusicPath, 0, tag)
    }

    /**
     * 视频解码
     */
    internal fun decodeVideo(sourcePath: String, colorFormat: String, callback: DecodedDataCallback, id: Int) {
        // Replaces any earlier DecodedDataCallback. callbackData is 1 here, while the other
        // commands pass 0 or the caller's value. Audio is dropped and the encoded output goes to
        // /dev/null.
        decodedCallback = callback
        val cmd = String.format("-y -i %s -an -f rawvideo -pix_fmt %s /dev/null", sourcePath, colorFormat)
        mediaCmdProcess(cmd, 1, id)
    }

    /**
     * 分辨率调整
     */
    fun resizeMedia(videoPath: String, width: Int, height: Int, savePath: String, callbackData: Int, tag: Int) {
        logDebug<EditCliApi>("resizeMedia:" + tag + ", width: " + width + ", height: " + height + ",savePath:" + savePath)

        // Rescales to width by height at 24 fps, and passes callbackData through from the caller.
        val cmd = String.format(Locale.US, "-i %s -r 24 -vf scale=%d:%d -preset superfast %s", videoPath, width, height, savePath)
        mediaCmdProcess(cmd, callbackData, tag)
    }

}

/**
 * 调试开关打开时输出 debug 日志，tag 为 T 的类名
 */
private inline fun <reified T : Any> logDebug(vararg args: Any?) {
    // Logs only while DebugLog is enabled, using the simple class name of T as the tag.
    if (DebugLog.isEnabled()) {
        Log.d(T::class.simpleName, joinLogArgs(args))
    }
}

/**
 * 调试开关打开时输出 error 日志，tag 为 T 的类名
 */
private inline fun <reified T : Any> logError(vararg args: Any?) {
    if (DebugLog.isEnabled()) {
        Log.e(T::class.simpleName, joinLogArgs(args))
    }
}

/**
 * No arguments give "null", one argument gives its toString ("null" for null), and several give a
 * list form such as "[a, b]".
 */
private fun joinLogArgs(args: Array<out Any?>): String = when {
    args.isEmpty() -> "null"
    args.size == 1 -> args[0].toString()
    else -> args.contentToString()
}
