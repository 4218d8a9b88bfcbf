/*
 * Carries the story id for an on-top query, mapped by fastjson from the JSON key story_id.
 */
package com.belraren.mobile.model.club

import com.alibaba.fastjson.annotation.JSONField

import java.io.Serializable

class ClubStoryOnTopQueryInfo : Serializable {

    companion object {
        private const val serialVersionUID = -8175104302291232226L
    }

    @JSONField(name = "story_id")
    var storyId: String? = null
}
