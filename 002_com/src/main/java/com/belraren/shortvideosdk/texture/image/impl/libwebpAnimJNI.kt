package com.belraren.shortvideosdk.texture.image.impl

/**
 * JNI over the animated-WebP decoder in libwebpanim: decode() parses the file (frame size and
 * count go to the out-arrays, the output is cropped to outWidth x outHeight when they are set),
 * getFrame() copies one frame's RGBA pixels.
 */
class libwebpAnimJNI {
    external fun prepare()
    external fun decode(path: String, width: IntArray, height: IntArray, nbFrames: IntArray, outWidth: Int, outHeight: Int): Int
    external fun getFrame(index: Int, pixels: ByteArray): Int
    external fun dumpFrames(directory: String)
    external fun release()
}
