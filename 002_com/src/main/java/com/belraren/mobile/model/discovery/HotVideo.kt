/*
 * Describes one recommended video in a MainBoard, and is Serializable because MainBoard holds a
 * list of them.
 */
package com.belraren.mobile.model.discovery

import java.io.Serializable

/**
 * 推荐视频
 */
class HotVideo : Serializable {

    /**
     * The id is a Long here, while NewestVideo keeps its id as a String.
     */
    var recording_id: Long = 0L

    var static_cover: String? = null
    var dynamic_cover: String? = null

    var rank: Int = 0
    var tag_image: String? = null
    var avatar: String? = null
    var subtitle_info: String? = null
}
