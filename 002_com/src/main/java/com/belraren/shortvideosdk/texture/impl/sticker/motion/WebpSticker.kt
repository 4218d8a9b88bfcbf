/*
 * WebP sticker that follows the same flow as the other animated stickers, with a WebpDecodeTask
 * built from the path. The base class later posts that task to its handler, so it must be a
 * Runnable.
 */
package com.belraren.shortvideosdk.texture.impl.sticker.motion

import android.os.Handler
import android.util.Log
import com.belraren.shortvideosdk.texture.image.AnimationCallback
import com.belraren.shortvideosdk.texture.image.DecodeCallback
import com.belraren.shortvideosdk.texture.image.impl.WebpDecodeTask

class WebpSticker(
    handler: Handler? = null,
    width: Int = 0, height: Int = 0,
    textureId: IntArray = IntArray(1)
) : AnimationSticker(handler, width, height, textureId) {
    private val TAG: String = javaClass.simpleName

    init {
        name = "WebpSticker"
    }

    override fun setupDecoder(
        inPath: String, degree: Float,
        callback: AnimationCallback?
    ) {
        decoder = WebpDecodeTask(inPath, degree,
            object :
                DecodeCallback {
                override fun parseOk(parseStatus: Boolean, frameIndex: Int) {
                    Log.i(TAG, "parse ok: $parseStatus, $frameIndex")

                    // When the decoder reports itself parsed, its bitmap replaces image.bitmap
                    // under bitmapLock and updateSize is called with the current width and height.
                    parseOK = decoder!!.isParseOK()
                    if (parseOK) {
                        synchronized(bitmapLock) {
                            image.bitmap = decoder!!.getBitmap()
                        }

                        updateSize(width, height)
                    }

                    // The reported type is WEBP, and a false parseStatus sends only onDecodeError.
                    if (parseStatus) {
                        callback?.onDecodeSuccess(this@WebpSticker, StickerType.WEBP)
                    } else {
                        callback?.onDecodeError()
                    }
                }
            })
    }
}
