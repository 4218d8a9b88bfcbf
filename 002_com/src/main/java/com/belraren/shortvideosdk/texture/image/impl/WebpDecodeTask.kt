/*
 * Decodes an animated WebP file through a native decoder and builds a chain of scaled frame
 * bitmaps. run() resets the state, decodes the file to get its size and frame count, and maps the
 * returned status to a state. It then copies each frame's pixels into one shared bitmap, crops and
 * scales that bitmap, and links each result after the head frame. Call setSize before run(),
 * because the requested size goes to the native decoder and also sets the crop. The decoder is
 * prepared in reset() and released in the finally block.
 */
package com.belraren.shortvideosdk.texture.image.impl

import android.graphics.Bitmap
import android.os.Environment
import android.util.Log
import com.belraren.shortvideosdk.egl.helper.TextureHelper
import com.belraren.shortvideosdk.entity.DebugLog
import com.belraren.shortvideosdk.entity.NativeLibraryLoader
import com.belraren.shortvideosdk.texture.image.AnimationDecoder
import com.belraren.shortvideosdk.texture.image.DecodeCallback
import com.dravilix.encoder.filter.utils.image.ImageFrame
import java.io.IOException
import java.nio.ByteBuffer

class WebpDecodeTask(private val inputPath: String, private val scale: Float, private val callback: DecodeCallback) : AnimationDecoder(), Runnable {
    private val tag: String = WebpDecodeTask::class.java.simpleName

    /**
     * Native handle; each run() prepares it in reset() and releases it in the finally block.
     */
    private val decoder: libwebpAnimJNI = libwebpAnimJNI()

    var width: Int = 0
        private set
    var height: Int = 0
        private set
    /**
     * Holds one frame as 4 bytes per pixel; reset() clears it, so each run allocates it again.
     */
    private var pixelBuffer: ByteArray? = null

    // Debug switch for dumping decoded frames to external storage
    private val dumpFrames = false

    init {
        // Loads the native library before the first decoder call can happen.
        NativeLibraryLoader.loadWebpAnim()
    }

    /**
     * Clears the frame chain and count so a repeated run() starts from nothing.
     */
    private fun reset() {
        state = idleState()
        setFrameCount(0)
        head = null
        pixelBuffer = null
        decoder.prepare()
    }

    private fun releaseDecoder() {
        decoder.release()
    }

    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    override fun run() {
        reset()
        // One-element arrays serve as out-parameters that the native decode fills in.
        val width = IntArray(1)
        val height = IntArray(1)
        val nbFrames = IntArray(1)
        try {
            val status =
                decoder.decode(inputPath, width, height, nbFrames, this.width, this.height)
            if (dumpFrames) {
                decoder.dumpFrames(Environment.getExternalStorageDirectory().toString())
            }
            // 0 is success, -2 and -1 map to their own states, and any other code is a decode
            // error.
            when (status) {
                -2 -> {
                    state = missingFileState()
                }
                -1 -> {
                    state = invalidDataState()
                }
                0 -> {
                    Log.e(tag, "width: ${width[0]}")
                    Log.e(tag, "height: ${height[0]}")
                    Log.e(tag, "nbFrames: ${nbFrames[0]}")
                    setFrameCount(nbFrames[0])

                    if (pixelBuffer == null) {
                        //确保只分配一次，其实这块可以直接剥离出来，优先分配的时候就是处理好的正确大小的
                        pixelBuffer = ByteArray(width[0] * height[0] * 4)
                    }

                    val bitmap = Bitmap.createBitmap(
                        width[0],
                        height[0],
                        Bitmap.Config.ARGB_8888
                    )

                    repeat(frameCount) {

                        decoder.getFrame(it, pixelBuffer!!)
                        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixelBuffer!!))

                        // A size of 0 falls back to the decoded size on the first frame and then
                        // stays for all later frames.
                        if (this.width == 0) {
                            this.width = width[0]
                        }
                        if (this.height == 0) {
                            this.height = height[0]
                        }

                        // createBitmap throws if the requested size is larger than the decoded
                        // frame, so setSize must stay within it.
                        val origin = Bitmap.createBitmap(bitmap, 0, 0, this.width, this.height)
                        val scaledBitmap = TextureHelper.scaleBitmap(origin, scale)
                        val frameHead = head
                        if (frameHead == null) {
                            // Only the first frame goes through addFrame; later frames are reached
                            // through nextFrame.
                            head = ImageFrame(scaledBitmap, frameDelay)
                            addFrame(head)
                        } else {
                            // Append the new frame to the end of the linked list
                            var curr = frameHead
                            // Walks from head to the tail on every append, so each append costs
                            // one step per frame already in the chain.
                            while (curr?.nextFrame != null) {
                                curr = curr.nextFrame
                            }

                            curr?.nextFrame = ImageFrame(scaledBitmap, frameDelay)
                        }
                    }

                    // The shared decode bitmap is no longer read after the loop.
                    bitmap.recycle()
                }
                else -> {
                    state = decodeErrorState()
                }
            }


            if (!isFailed()) {
                // The callback is invoked only when the state is not failed; on failure only a
                // debug log is written.
                if (frameCount < 0) {
                    state = failedState()
                    callback.parseOk(false, -1)
                } else {
                    if (DebugLog.isEnabled()) {
                        Log.i(WebpDecodeTask::class.simpleName, "Finished..")
                    }
                    state = finishedState()
                    callback.parseOk(true, -1)
                }
            } else {
                if (DebugLog.isEnabled()) {
                    Log.e(WebpDecodeTask::class.simpleName, "Webp decode failed, status=${failureStatus()}")
                }
            }
        } catch (e: IOException) {
            // An IOException skips the callback entirely.
            e.printStackTrace()
        } finally {
            releaseDecoder()
        }
    }

}
