package com.belraren.shortvideosdk.texture.image

import com.belraren.shortvideosdk.texture.impl.sticker.motion.AnimationSticker

/** The outcome of decoding an animated sticker's source. */
interface AnimationCallback {
    fun onDecodeSuccess(sticker: AnimationSticker, stickerType: AnimationSticker.StickerType)
    fun onDecodeSuccess(stickerType: AnimationSticker.StickerType)
    fun onDecodeError()
}
