/*
 * Pairs a text sticker's resource with its caption; both are mutable.
 */
package com.belraren.mobile.ui.record.editor

data class TextStickerResource(
    var sticker: StickerResource,
    var text: String
)
