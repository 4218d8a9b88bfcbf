/*
 * Gathers the static, dynamic and text sticker tables and the text padding table behind one shared
 * instance, and answers lookups by sticker id. The list for each kind is built once, on first
 * request, from its table in ascending id order, and the same list is returned on later calls.
 * getSticker picks the table by id range, so any id outside 200..207 and 600..608 is looked up in
 * the text table.
 */
package com.belraren.mobile.ui.record.editor

import android.util.SparseArray

class StickerFactory {

    companion object {
        const val TYPE_NONE = 0x00
        const val TYPE_TEXT = 0x01
        const val TYPE_STATIC = 0x02
        const val TYPE_DYNAMIC = 0x04

        const val STATIC_EXCLAMATION_MARK = 200
        const val STATIC_LIGHT = 201
        const val STATIC_RAINBOW = 202
        const val STATIC_LIP_PRINT = 203
        const val STATIC_ICE_CREAM = 204
        const val STATIC_POPSICLE = 205
        const val STATIC_QUESTION_MARK = 206
        const val STATIC_SUN = 207

        const val DYNAMIC_CAKE = 600
        const val DYNAMIC_FIREWORK = 602
        const val DYNAMIC_SHINE = 603
        const val DYNAMIC_LOVE = 604
        const val DYNAMIC_RED_HEART = 605
        const val DYNAMIC_DRINK = 606
        const val DYNAMIC_GLASS = 607
        const val DYNAMIC_RAYS = 608

        const val TEXT_CUTE = 800
        const val TEXT_WHITE = 801
        const val TEXT_PINK = 802
        const val TEXT_CLOUD = 803
        const val TEXT_BOOM = 804

        /**
         * Created on first access; Kotlin's default lazy is synchronized, so concurrent first
         * calls still share one instance.
         */
        val instance by lazy {
            StickerFactory()
        }
    }

    private val staticResources = StaticStickerResources()
    private val dynamicResources = DynamicStickerResources()

    private val textResources = TextStickerResources()
    private val textPadding = TextPaddingResources()

    private val staticStickersLazy = lazy {
        valuesToList(staticResources)
    }

    private val dynamicStickersLazy = lazy {
        valuesToList(dynamicResources)
    }

    private val textStickersLazy = lazy {
        val textStickers = valuesToList(textResources)
        // Text stickers start with empty text, so the adapter hides their label until a caption is
        // set through updateItem.
        textStickers.map {
            TextStickerResource(it, "")
        }
    }

    fun getStaticStickers(): List<StickerResource> = staticStickersLazy.value

    fun getDynamicStickers(): List<StickerResource> = dynamicStickersLazy.value

    fun getTextStickers(): List<TextStickerResource> = textStickersLazy.value

    fun getTextPadding(index: Int): Padding{
        return textPadding[index]
    }

    fun getSticker(index: Int): StickerResource {
        return when(index) {
            in 200..207 -> staticResources[index]
            in 600..608 -> dynamicResources[index]
            else -> textResources[index]
        }
    }

    fun getStickerType(index: Int): Int{
        return when(index) {
            in 200..207 -> TYPE_STATIC
            in 600..608 -> TYPE_TEXT
            else -> TYPE_DYNAMIC
        }
    }

    private fun valuesToList(array: SparseArray<StickerResource>): List<StickerResource>{
        val list = mutableListOf<StickerResource>()
        // SparseArray keeps its keys sorted, so valueAt walks entries in ascending id order. For
        // an empty array the range 0..-1 is empty and the returned list stays empty.
        for(i in 0..array.size() - 1){
            list.add(array.valueAt(i))
        }
        return list
    }
}
