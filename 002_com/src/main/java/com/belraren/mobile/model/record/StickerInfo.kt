/*
 * Builds sticker placement records: build looks up the sticker's type and image by index in the
 * shared StickerFactory, picks the path to load, and fills a plain mutable holder of position,
 * timing, rotation, scale and text settings.
 */
package com.belraren.mobile.model.record

import com.belraren.mobile.ui.record.ThumbnailUtils2
import com.belraren.mobile.ui.record.editor.StickerFactory

class StickerInfo {

    companion object {
        /**
         * Only id, index and the time range are required; the other defaults centre the sticker at
         * 0.5, 0.5 with no rotation and unit scale.
         */
        fun build(
            id: Int,
            index: Int,
            start: Long,
            end: Long,
            scale: Float = 1.0f,
            degree: Float = 0f,
            xPosition: Float = 0.5f,
            yPosition: Float = 0.5f,
            editingFactor: Float = 1.0f,
            text: String = "",
            textSize: Float = 36.0f
        ): StickerInfo {
            val stickerType = StickerFactory.instance.getStickerType(index)
            val sticker = StickerFactory.instance.getSticker(index)
            // type 1 is a dynamic sticker whose content lives in a zip next to the video cache
            val stickerPath = if (stickerType == 1)
                getDynamicStickerPath(sticker.imageName)
            else sticker.imageName
            return StickerInfo().apply {
                this.stickerId = id
                this.stickerType = stickerType
                this.index = index
                this.degree = degree
                this.scale = scale
                this.startTime = start
                this.endTime = end
                this.xPosition = xPosition
                this.yPosition = yPosition
                this.editingFactor = editingFactor
                this.stickerPath = stickerPath
                // drawablePath always keeps the raw image name, even when stickerPath points at
                // the zip.
                this.drawablePath = sticker.imageName
                this.text = text;
                this.textSize = textSize
            }

        }

        /**
         * Replaces the text after the last dot with zip, so star.png becomes <cache dir>/star.zip;
         * a name with no dot is kept unchanged.
         */
        fun getDynamicStickerPath(iconPath: String): String {
            val stringPath = iconPath.replaceAfterLast('.', "zip")
            return "${ThumbnailUtils2.getVideoCacheDir().absolutePath}/$stringPath"
        }


    }


    var stickerId: Int = 0
    var stickerType: Int = 0
    var index: Int = 0
    var degree: Float = 0f
    /**
     * Zero here, but build passes 1.0 unless a scale is given.
     */
    var scale: Float = 0f
    var startTime: Long = 0
    var endTime: Long = 0
    var xPosition: Float = 0f
    var yPosition: Float = 0f
    var editingFactor: Float = 1.0f
    var stickerPath: String = ""
    var drawablePath: String = ""
    var text: String = ""
    var textSize: Float = 36F
}
