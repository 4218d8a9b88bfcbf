package com.belraren.shortvideosdk.widget.canvas

/** What the user did to a sticker on the canvas (StickerTouchView), by sticker id. */
interface EventListener {
    fun onDeleteSticker(id: Int)
    fun onChangeBitmap(id: Int)
    fun onTextEditing(id: Int)
    fun onSwitchSticker(id: Int)
}
