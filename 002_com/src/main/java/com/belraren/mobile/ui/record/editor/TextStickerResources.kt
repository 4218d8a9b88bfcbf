/*
 * Maps the five text sticker ids, 800 through 804, to their icon drawables and image paths under
 * sticker/. StickerFactory wraps each entry in a TextStickerResource with empty text. The ids
 * match the keys in TextPaddingResources.
 */
package com.belraren.mobile.ui.record.editor

import android.util.SparseArray
import com.belraren.shortvideo.R

class TextStickerResources: SparseArray<StickerResource>() {
    init {
        put(800, StickerResource(800, R.drawable.icon_cute,
            "sticker/cute.png"))
        put(801, StickerResource(801, R.drawable.icon_white,
            "sticker/white.png"))
        put(802, StickerResource(802, R.drawable.icon_pink,
            "sticker/pink.png"))
        put(803, StickerResource(803, R.drawable.icon_cloud,
            "sticker/cloud.png"))
        put(804, StickerResource(804, R.drawable.icon_boom,
            "sticker/boom.png"))
    }
}
