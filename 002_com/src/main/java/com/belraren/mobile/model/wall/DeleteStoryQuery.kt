package com.belraren.mobile.model.wall

/**
 * A request to delete one story; the subtype says which kind.
 */
open class DeleteStoryQuery(val storyId: String?)

class DeleteVideoStoryQuery(val clubId: String?, storyId: String?, val videoId: String?) : DeleteStoryQuery(storyId)

class DeleteAnnouncementStoryQuery(val clubId: String?, storyId: String?) : DeleteStoryQuery(storyId)
