/*
 * Maps the eight static sticker ids, 200 through 207, to each sticker's icon drawable and its
 * image path under sticker/. Each entry is put under the same id it carries as its index, so a
 * lookup by key and the stored index agree. StickerFactory uses this table for getSticker and
 * getStaticStickers.
 */
package com.belraren.mobile.ui.record.editor

import android.util.SparseArray
import com.belraren.shortvideo.R

class StaticStickerResources: SparseArray<StickerResource>() {
    init {
        put(200, StickerResource(200, R.drawable.icon_exclamation_mark,
            "sticker/exclamation_mark.png"))
        put(201, StickerResource(201, R.drawable.icon_light,
            "sticker/light.png"))
        put(202, StickerResource(202, R.drawable.icon_rainbow,
            "sticker/rainbow.png"))
        put(203, StickerResource(203, R.drawable.icon_lip_print,
            "sticker/lip_print.png"))
        put(204, StickerResource(204, R.drawable.icon_ice_cream,
            "sticker/ice_cream.png"))
        put(205, StickerResource(205, R.drawable.icon_popsicle,
            "sticker/popsicle.png"))
        put(206, StickerResource(206, R.drawable.icon_question_mark,
            "sticker/question_mark.png"))
        put(207, StickerResource(207, R.drawable.icon_sun,
            "sticker/sun.png"))
    }
}
