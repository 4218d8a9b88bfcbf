/*
 * Declares video size and timing controls, and the format key that rotation is read from.
 */
package app.video.media

interface VideoParams : MediaDecoder {

    val height: Int

    val width: Int

    fun setStartTime(startTime: Long)

    fun repeatVideo(start: Double, duration: Double, times: Int)

    fun resetParams()


    companion object Defaults {

        const val ROTATION_KEY = "rotation-degrees"
    }
}
