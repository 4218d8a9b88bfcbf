/*
 * Declares how filters and stickers are added to and removed from a target; Editor and MediaPlayer
 * both extend it.
 */
package com.belraren.shortvideosdk.presenter

import com.belraren.shortvideosdk.texture.impl.filter.BaseFilter
import com.belraren.shortvideosdk.texture.impl.sticker.BaseSticker
import com.belraren.shortvideosdk.utils.FilterIndex
import com.belraren.shortvideosdk.widget.sticker.model.StickerVideoInfo

/**
 * A filter can be removed by its instance or by the FilterIndex it was added under; a sticker only
 * by its instance.
 */
interface FilterSupport {


    /**
     * 添加一个滤镜
     */
    fun addFilter(index: FilterIndex, filter: BaseFilter)

    /**
     * 删除一个滤镜
     */
    fun removeFilter(filter: BaseFilter)

    /**
     * 删除一个滤镜通过FilterIndex
     */
    fun removeFilter(index: FilterIndex)

    /**
     * 添加一个过纸
     */
    fun addSticker(sticker: BaseSticker)

    /**
     * 添加一个过纸
     */
    fun addSticker(stickerVideoInfo: StickerVideoInfo)

    /**
     * 删除一个贴纸
     */
    fun removeSticker(sticker: BaseSticker)

}
