package com.belraren.shortvideosdk.texture.image.impl

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.belraren.shortvideosdk.texture.image.AnimationDecoder
import com.belraren.shortvideosdk.texture.image.DecodeCallback
import com.dravilix.encoder.filter.utils.image.ImageFrame
import java.io.InputStream

/**
 * Decodes a GIF from the stream on run() through the platform image decoder, which gives its
 * first frame; the frame is turned by degree and the outcome reported through callback.
 */
class GifDecoder(private val input: InputStream, private val degree: Float, private val callback: DecodeCallback) :
    AnimationDecoder(), Runnable {

    override fun run() {
        state = idleState()
        setHead(null)
        var bitmap: Bitmap? = input.use { BitmapFactory.decodeStream(it) }
        if (bitmap == null) {
            state = invalidDataState()
            callback.parseOk(false, -1)
            return
        }
        if (degree != 0f) {
            val m = Matrix().apply { postRotate(degree) }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
        }
        addFrame(ImageFrame(bitmap, frameDelay))
        setFrameCount(1)
        state = finishedState()
        callback.parseOk(true, -1)
    }
}
