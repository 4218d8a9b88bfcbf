/*
 * Declares the callbacks a club detail screen gets, on top of WallView: loaded club info and
 * stories, success flags with messages for apply, quit and delete, and stories added or removed by
 * position.
 */
package com.belraren.mobile.ui.club.detail

import com.belraren.mobile.model.club.ClubInfo
import com.belraren.mobile.model.club.StoryItem
import com.belraren.mobile.ui.wall.view.WallView

interface ClubDetailView : WallView {
    fun onClubInfoLoaded(clubInfo: ClubInfo?)
    fun onStoryLoaded(position: Int, story: StoryItem?)

    fun onApplyResult(success: Boolean, message: String?)
    fun onQuitResult(success: Boolean, message: String?)
    fun onDeleteResult(success: Boolean, message: String?)

    fun onStoryRemoved(position: Int)
    fun onStoryAdded(position: Int)
}
