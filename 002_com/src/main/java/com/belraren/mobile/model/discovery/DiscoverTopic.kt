/*
 * Pairs one topic's info with a list of its recordings and an integer total.
 */
package com.belraren.mobile.model.discovery

import com.belraren.mobile.model.topic.TopicItemInfo
import com.belraren.mobile.model.video.BaseVideoInfo

class DiscoverTopic {
    var topic_info: TopicItemInfo? = null
    var recording_info: List<BaseVideoInfo>? = null
    var total: Int = 0
}
