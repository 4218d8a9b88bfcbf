/*
 * Opens the same input file in two MediaExtractor instances, one for video and one for audio. At
 * construction it selects a track from each and copies format values into the shared MediaContext:
 * frame rate, rotation, output size, profile, level and bitrate mode. seekTo and setRange move the
 * video track first, then align audio to the video's resulting sample time. release frees the
 * tracks before the extractors.
 */
package app.video.media

import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.util.Log
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.MediaContext
import com.belraren.shortvideosdk.utils.Track
import java.io.IOException

class TrackExtractor(private val mediaContext: MediaContext, private val inputPath: String) {

    private val videoExtractor = MediaExtractor()

    private val audioExtractor = MediaExtractor()

    private var videoTrack: Track? = null

    private var audioTrack: Track? = null

    init {
        initTracks()
    }

    private fun initTracks() {
        try {
            videoExtractor.setDataSource(inputPath)
            audioExtractor.setDataSource(inputPath)
        } catch (e: IOException) {
            // Logged only when debug logging is enabled
            if (DebugLog.isEnabled()) {
                Log.e(TrackExtractor::class.simpleName, "File(${mediaContext.input.path}) not found")
            }
            // If the file cannot be opened, no track is selected and the context is left
            // unchanged.
            return
        }

        videoTrack = Track.getVideoTrack(videoExtractor)
        audioTrack = Track.getAudioTrack(audioExtractor)

        // Audio is marked disabled in the context when the file has no audio track.
        mediaContext.audio.setDisabled(audioTrack == null)

        videoTrack!!.select()
        audioTrack?.select()

        mediaContext.video.setFrameRate(
            if (videoTrack?.format!!.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                videoTrack?.format?.getInteger(MediaFormat.KEY_FRAME_RATE)!!
            } else {
                // Frame rate falls back to 30 when the format omits it.
                30
            }
        )

        mediaContext.setRotation(
            if (videoTrack?.format!!.containsKey(VideoParams.ROTATION_KEY)) {
                videoTrack?.format?.getInteger(VideoParams.ROTATION_KEY)!!
            } else {
                0
            }
        )

        // Output size starts equal to the source video's width and height.
        mediaContext.output.setWidth(mediaContext.video.width)
        mediaContext.output.setHeight(mediaContext.video.height)

        if (videoTrack?.format!!.containsKey(MediaFormat.KEY_PROFILE)) {
            mediaContext.video.setProfile(videoTrack?.format?.getInteger(MediaFormat.KEY_PROFILE)!!)
        }

        if (videoTrack?.format!!.containsKey(MediaFormat.KEY_LEVEL)
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaContext.video.setLevel(videoTrack?.format?.getInteger(MediaFormat.KEY_LEVEL)!!)
        }

        // A declared bit rate selects CBR; otherwise VBR is used.
        if (videoTrack?.format!!.containsKey(MediaFormat.KEY_BIT_RATE)) {
            // 开启比特率模式
            mediaContext.video.setBitrateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)
        } else {
            mediaContext.video.setBitrateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR)
        }
    }

    fun seekTo(timeUs: Long) {
        videoTrack!!.seekTo(timeUs)
        // Audio goes to where the video track actually landed rather than to timeUs, which keeps
        // the two streams aligned.
        audioTrack?.seekTo(videoTrack!!.sampleTime)
    }

    fun getAudioTrack(): Track? {
        return audioTrack
    }

    fun getVideoTrack(): Track? {
        return videoTrack
    }

    fun release() {
        videoTrack?.release()
        videoTrack = null
        audioTrack?.release()
        audioTrack = null
        videoExtractor.release()
        audioExtractor.release()
    }

    fun setRange(startTime: Long, endTime: Long) {
        videoTrack!!.range(startTime, endTime)
        // Audio range starts at the video's current sample time, not at startTime.
        audioTrack?.range(videoTrack!!.sampleTime, endTime)
    }

    val isHasAudio: Boolean
        get() = audioTrack != null
}
