/*
 * Wraps a status and one StoryItem, which is read from the JSON key story_info.
 */
package com.belraren.mobile.model.club

import com.alibaba.fastjson.annotation.JSONField

class SingleStoryInfo {

    var status: Int = 0

    @JSONField(name = "story_info")
    var info: StoryItem? = null
}
