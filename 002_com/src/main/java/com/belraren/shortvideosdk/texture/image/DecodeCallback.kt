package com.belraren.shortvideosdk.texture.image

/** A decoder finished parsing (parseStatus false on failure); frameIndex is -1 for the whole image. */
interface DecodeCallback {
    fun parseOk(parseStatus: Boolean, frameIndex: Int)
}
