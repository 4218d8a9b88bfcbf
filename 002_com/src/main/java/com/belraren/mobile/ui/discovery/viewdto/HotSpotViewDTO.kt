/*
 * Bundles a video's position number, its video info and one topic into a single BaseItem built
 * with the number 3.
 */
package com.belraren.mobile.ui.discovery.viewdto

import com.belraren.mobile.model.topic.TopicItemInfo
import com.belraren.mobile.model.video.BaseVideoInfo
import com.belraren.mobile.ui.club.invite.BaseItem

data class HotSpotViewDTO(
    val videoOrdinal: Int,
    val videoInfo: BaseVideoInfo,
    val topic: TopicItemInfo
) : BaseItem(3) {
    /**
     * Prints all three fields in declaration order; nothing here checks the position's range.
     */
    override fun toString(): String {
        return "HotSpotViewDTO(videoOrdinal=$videoOrdinal, videoInfo=$videoInfo, topic=$topic)"
    }
}
