/*
 * Declares the audio properties a media decoder exposes, plus a fixed table of sample rates.
 */
package app.video.media

interface AudioSpec : MediaDecoder {

    val sampleRate: Int

    val channelCount: Int

    val bitRate: Int

    companion object SampleRates {

        /**
         * Thirteen rates, ordered from highest to lowest.
         */
        private val SAMPLE_RATES = intArrayOf(
            96000, 88200,
            64000,
            48000, 44100,
            32000,
            24000, 22050,
            16000,
            12000, 11025,
            8000, 7350
        )

        fun getSampleRates() = SAMPLE_RATES
    }
}
