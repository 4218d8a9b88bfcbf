/*
 * Animated GIF sticker that opens the given path as a file stream and hands it to a GifDecoder.
 * The decoder's callback publishes the decoder's bitmap into image, resizes the sticker and
 * reports the outcome to the caller.
 */
package com.belraren.shortvideosdk.texture.impl.sticker.motion

import android.os.Handler
import android.util.Log
import com.belraren.shortvideosdk.texture.image.AnimationCallback
import com.belraren.shortvideosdk.texture.image.DecodeCallback
import com.belraren.shortvideosdk.texture.image.impl.GifDecoder
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

class GifSticker(
    handler: Handler? = null,
    width: Int = 0, height: Int = 0,
    textureId: IntArray = IntArray(1)
) : AnimationSticker(handler, width, height, textureId) {
    private val TAG: String = javaClass.simpleName

    init {
        name = "GifSticker"
    }

    private fun setupDecoder(
        inputStream: InputStream,
        degree: Float,
        callback: AnimationCallback?
    ) {
        decoder = GifDecoder(inputStream, degree, object :
            DecodeCallback {
            override fun parseOk(parseStatus: Boolean, frameIndex: Int) {
                Log.i(TAG, "parse ok: $parseStatus, $frameIndex")

                // parseOK follows the decoder's own state, which may differ from parseStatus. The
                // bitmap and size update only when parseOK is true, while the success or error
                // callback follows parseStatus.
                parseOK = decoder!!.isParseOK()
                if (parseOK) {
                    synchronized(bitmapLock) {
                        image.bitmap = decoder!!.getBitmap()
                    }

                    updateSize(width, height)
                }

                if (parseStatus) {
                    callback?.onDecodeSuccess(this@GifSticker, StickerType.GIF)
                } else {
                    callback?.onDecodeError()
                }
            }
        })
    }

    override fun setupDecoder(inPath: String, degree: Float, callback: AnimationCallback?) {
        // A missing or unreadable file throws from FileInputStream here, before any decoder is
        // created.
        setupDecoder(FileInputStream(File(inPath)), degree, callback)
    }
}
