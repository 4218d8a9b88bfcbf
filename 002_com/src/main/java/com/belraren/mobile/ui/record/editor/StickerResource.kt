/*
 * Describes one sticker: its id, icon drawable resource and image path.
 */
package com.belraren.mobile.ui.record.editor

data class StickerResource (
    val index: Int,
    val iconId: Int,
    val imageName: String
)
