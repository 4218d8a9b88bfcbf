/*
 * Pairs a FeedCommentInfo with an integer position, both read-only.
 */
package com.belraren.mobile.ui.wall.event2

import com.belraren.mobile.model.video.FeedCommentInfo

class CommentPosition(val comment: FeedCommentInfo, val position: Int)
