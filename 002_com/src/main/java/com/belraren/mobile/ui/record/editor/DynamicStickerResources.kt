/*
 * Maps each dynamic sticker id (600, then 602 through 608) to its icon drawable and its image path
 * under sticker/. Each entry is stored under the same id it carries as its index. StickerFactory
 * reads this table for lookups by id and for its dynamic sticker list.
 */
package com.belraren.mobile.ui.record.editor

import android.util.SparseArray
import com.belraren.shortvideo.R

class DynamicStickerResources: SparseArray<StickerResource>() {
    init {
        put(600, StickerResource(600, R.drawable.icon_cake,
            "sticker/cake.png"))
        put(602, StickerResource(602, R.drawable.icon_firework,
            "sticker/firework.png"))
        put(603, StickerResource(603, R.drawable.icon_shine,
            "sticker/shine.png"))
        put(604, StickerResource(604, R.drawable.icon_love,
            "sticker/love.png"))
        put(605, StickerResource(605, R.drawable.icon_red_heart,
            "sticker/red_heart.png"))
        put(606, StickerResource(606, R.drawable.icon_drink,
            "sticker/drink.png"))
        put(607, StickerResource(607, R.drawable.icon_glass,
            "sticker/glass.png"))
        put(608, StickerResource(608, R.drawable.icon_rays,
            "sticker/rays.png"))
    }
}
