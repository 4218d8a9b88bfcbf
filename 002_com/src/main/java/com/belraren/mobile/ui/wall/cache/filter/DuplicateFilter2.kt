/*
 * Keeps the StoryDetail entries of newData whose storyId is not already held by a StoryDetail in
 * existData, in their original order. Other Story types are ignored in existData and dropped from
 * newData, and repeats within newData all survive.
 */
package com.belraren.mobile.ui.wall.cache.filter

import com.belraren.mobile.ui.wall.playback.story.Story
import com.belraren.mobile.ui.wall.playback.story.StoryDetail

class DuplicateFilter2 :
        ItemFilter {

    override fun filter(existData: List<Story>, newData: List<Story>): List<Story> {
        val exist = mutableListOf<String?>()
        existData.filter { it is StoryDetail }.forEach { it ->
            exist.add((it as StoryDetail).storyId)
        }
        val finalExist = exist.toSet()

        val filtered = mutableListOf<Story>()
        newData.filter { it is StoryDetail }
                .forEach { item ->
                    val detail = item as StoryDetail
                    if (!finalExist.contains(detail.storyId)) {
                        filtered.add(detail)
                    }
                }

        return filtered
    }
}
