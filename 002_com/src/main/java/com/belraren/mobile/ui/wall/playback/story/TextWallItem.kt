/*
 * A StoryDetail with a changeable tag, where every instance shares one storyId, its class's simple
 * name.
 */
package com.belraren.mobile.ui.wall.playback.story

class TextWallItem(tag: String?) : StoryDetail(4) {

    init {
        storyId = TextWallItem::class.java.simpleName
    }

    private var tag: String? = tag

    fun setTag(target: String?) {
        tag = target
    }

    fun getTag(): String? {
        return tag
    }

}
