/*
 * Builds a linked list of frames from a folder of .png files, or from a single file path, on the
 * thread that calls run(). Files are read in name order, undecodable ones are skipped, and each
 * kept frame is rotated by degree and given the default delay. The state ends finished when at
 * least one frame decoded, and missing file or invalid data otherwise. callback.parseOk reports
 * the same outcome with frame index -1.
 */
package com.belraren.shortvideosdk.texture.image.impl

import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Bitmap
import com.belraren.shortvideosdk.texture.image.AnimationDecoder
import com.belraren.shortvideosdk.texture.image.DecodeCallback
import com.dravilix.encoder.filter.utils.image.ImageFrame
import java.io.File

/**
 * Decodes a PNG sequence (the .png files of a folder, in name order) on run(), each frame turned
 * by degree, and reports the outcome through callback.
 */
class PngSequenceDecoder(private val path: String, private val degree: Float, private val callback: DecodeCallback) :
    AnimationDecoder(), Runnable {

    override fun run() {
        state = idleState()
        setHead(null)
        val dir = File(path)
        if (!dir.exists()) {
            state = missingFileState()
            callback.parseOk(false, -1)
            return
        }
        // Name order is text order, so frame10.png comes before frame2.png; a plain file path is
        // decoded as a one-frame sequence.
        val files = (if (dir.isDirectory) dir.listFiles { f -> f.name.endsWith(".png", true) }?.sortedBy { it.name } else listOf(dir))
            ?: emptyList()
        var tail: ImageFrame? = null
        var count = 0
        for (file in files) {
            var bitmap: Bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: continue
            if (degree != 0f) {
                val m = Matrix().apply { postRotate(degree) }
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
            }
            val frame = ImageFrame(bitmap, frameDelay)
            // The first frame becomes head through addFrame; each later one is linked from tail.
            if (tail == null) addFrame(frame) else tail.nextFrame = frame
            tail = frame
            count++
        }
        setFrameCount(count)
        state = if (count > 0) finishedState() else invalidDataState()
        callback.parseOk(count > 0, -1)
    }
}
