/*
 * Picks the muxer for a recording from its MediaContext, after checking that an output path is
 * set.
 */
package media.muxer

import android.text.TextUtils
import app.video.mux.HardwareMuxer
import app.video.mux.MuxController
import com.belraren.shortvideosdk.entity.MediaContext

object MuxerFactory {
    fun create(context: MediaContext, listener: Muxer.MuxListener): Muxer {
        if (TextUtils.isEmpty(context.ioContext.path)) {
            throw RuntimeException("context.ioContext.path can not be null!")
        }else {
            // The HARD codec type gets HardwareMuxer, which also receives the context. Any other
            // type gets MuxController, which receives only the listener.
            return if (context.codecType == MediaContext.CodecType.HARD) {
                HardwareMuxer(context, listener)
            } else {
                MuxController(listener)
            }

        }
    }
}
