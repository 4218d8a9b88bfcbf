/*
 * Binds an AnnouncementStory into a wall list row and sends taps on its avatar, nickname, comment
 * area, club info and more icon to the ListCallback. bind first hides the rocket, like, share,
 * more and on-top views. For an item with a non-empty storyId, it then fills the comments,
 * rebuilds the actions list from the wall type and rights that WallInfoProvider reports, and
 * stores the club, story and comment values in fields. The click handlers set in initListeners
 * read these stored values, so they act on whatever the last bind left. notifyMoreAction passes
 * the stored ids and the actions list to onMoreAction.
 */
package com.belraren.mobile.ui.wall.view.adapter

import android.view.View
import android.widget.TextView

import com.belraren.mobile.model.club.StoryOnTopInfo
import com.belraren.mobile.model.comment.AnnouncementWallItemCommentPayload
import com.belraren.mobile.model.comment.WallItemCommentActionInfo
import com.belraren.mobile.model.wall.AnnouncementStoryItemMoreActionInfo
import com.belraren.mobile.ui.wall.callback.ListCallback
import com.belraren.mobile.ui.wall.playback.story.AnnouncementStory
import com.belraren.mobile.ui.wall.playback.story.StoryDetail
import com.belraren.mobile.ui.wall.view.ClubInfoView
import com.belraren.mobile.widgets.dialog.sheet.SheetItem
import com.belraren.shortvideo.R

import app.log.LogUtils
import app.util.AnimationHelper

/**
 * Description:公告专用viewholder
*/
class AnnouncementStoryViewHolder : WallItemViewHolder {

    companion object {
        val TAG = AnnouncementStoryViewHolder::class.simpleName
    }


    private lateinit var clubInfoView: ClubInfoView
    /**
     * Copied from the item's onTop in bind, with 0 when missing. Zero means not on top. It decides
     * both whether the label shows and whether the sheet offers set or cancel.
     */
    private var onTopCount: Int = 0
    private var storyId: String? = null
    private var clubId: String? = null
    private lateinit var onTopLabelView: TextView
    private var storyKey: String? = null
    private var commentInfo: WallItemCommentActionInfo? = null
    private var onTopInfo: StoryOnTopInfo? = null
    /**
     * The same object the superclass receives as actionHandler, kept here for the callbacks this
     * class makes itself.
     */
    private val actionCallback: ListCallback
    /**
     * Supplies the wall type, the manage right and the current-user check that decide which more
     * options exist.
     */
    private val wallInfoProvider: WallInfoProvider
    constructor(itemView: View, actionHandler: ListCallback, wallInfoProvider: WallInfoProvider): super(itemView, actionHandler){
        this.actionCallback = actionHandler
        this.wallInfoProvider = wallInfoProvider
    }

    private var item: AnnouncementStory ?= null

    /**
     * Each view gets a PositionClickListener whose position argument is ignored. Only the comment
     * icon passes true, so only it plays the elastic animation.
     */
    override fun initListeners() {
        imgAuthorAvatar.setOnClickListener(PositionClickListener { _, _ ->
            onAuthorClick()
        })
        tvAuthor.setOnClickListener(PositionClickListener { _, _ ->
            onNicknameClick()
        })
        tvCommentCount.setOnClickListener(PositionClickListener { v: View, _: Int ->
            onRocketOrCommentClick(v, false)
        })
        imgIcComment.setOnClickListener(PositionClickListener { v: View, _: Int ->
            onRocketOrCommentClick(v, true)
        })
        commentPreview.setOnClickListener(PositionClickListener { v: View, _: Int ->
            onRocketOrCommentClick(v, false)
        })
        imgFeedMore.setOnClickListener(PositionClickListener { _: View, _: Int ->
            notifyMoreAction()
        })
        clubInfoView.setOnClickListener(PositionClickListener { _, _ ->
            updateLikeIcon(clubId)
        })
    }

    override fun onAuthorClick() {
        val userId = this.item?.user?.user_id
        // A missing user or an empty id ends the tap without any callback.
        if (userId.isNullOrEmpty())return
        actionCallback.onUserReport(userId)
    }

    override fun onNicknameClick() {
        val userId = this.item?.user?.user_id
        if (userId.isNullOrEmpty())return
        actionCallback.onUserReport(userId)
    }

    override fun bindViews(itemView: View) {
        super.bindViews(itemView)
        // The !! makes a layout that lacks these ids fail here, when views are bound, rather than
        // at a later use.
        clubInfoView = itemView.findViewById(R.id.view_story_club_info)!!
        clubInfoView.visibility = View.VISIBLE
        onTopLabelView = itemView.findViewById(R.id.tv_on_top_label)!!
    }

    private fun updateLikeIcon(clubId: String?){
        actionCallback.onItemSelected(clubId)
    }

    override fun onRocketClick(v: View?, p: Int) {

    }

    /**
     * The like view is hidden in bind as well, so this holder takes no like action.
     */
    override fun onLikeClick(v: View?, position: Int) {
    }
    override fun onLinkClick(user: String?) {
        if (!user.isNullOrEmpty()){
            actionCallback.onUserReport(user)
        }
    }

    override fun onCommentClick(info: WallItemCommentActionInfo) {
        actionCallback.onCommentReply(info)
    }

    override fun onReplyClick(info: WallItemCommentActionInfo) {
        actionCallback.onCommentDelete(info)
    }

    override fun onTitleClick(info : WallItemCommentActionInfo) {
        actionCallback.onCommentLike(info)
    }

    override fun bind(item: StoryDetail, position: Int){
        super.bind(item, position)
        storyRocketItem.visibility = View.GONE
        storyLikeItem.visibility = View.GONE
        storyShareItem.visibility = View.GONE
        imgFeedMore.visibility = View.GONE
        onTopLabelView.visibility = View.GONE
        // The cast throws ClassCastException if any other StoryDetail type reaches this holder.
        this.item = item as AnnouncementStory
        clubInfoView.setClubInfo(this.item?.club,wallInfoProvider.getWallType())
        // Missing values become empty strings, so the payload below never holds nulls. For
        // example, an item with no club gives ownerId "".
        val storyId = this.item?.storyId ?: ""
        val storyKey = this.item?.user?.user_id ?: ""
        val ownerId = this.item?.club?.club_id ?: ""
        val ownerKey = this.item?.text ?: ""
        //storyId为空时不处理
        if (storyId.isEmpty())return
        // Must be set before buildMoreOptions runs, because wall type 4 reads onTopCount to choose
        // between set and cancel.
        onTopCount = this.item?.onTop ?: 0
        onTopInfo = this.item?.onTopDetail
        // The payload takes, in order, the story id, the author's user id, the club id and the
        // item text.
        val commentInfo = WallItemCommentActionInfo.newInstance(AnnouncementWallItemCommentPayload(storyId, storyKey, ownerId, ownerKey))
        bindComments(commentInfo, this.item?.comments)
        // Given the author's user id, which wall type 3 compares against the current user.
        buildMoreOptions(storyKey)
        // An empty option list leaves the more icon hidden. This happens, for example, on wall type
        // 3 when the viewer is not the author.
        if (actions.isNotEmpty()){
            imgFeedMore.visibility = View.VISIBLE
        }
        // For example, onTop 2 shows the label and 0 or a missing value hides it.
        onTopLabelView.visibility = if (onTopCount == 0) View.GONE else View.VISIBLE
        this.commentInfo = commentInfo
        this.clubId = ownerId
        this.storyId = storyId
        this.storyKey = ownerKey
        LogUtils.logVerbose(TAG,"AnnouncementStoryViewHolder clubId=$ownerId storyId=$storyId")
    }

    override fun onRocketOrCommentClick(v: View?,animate:Boolean) {
        if (animate){
            AnimationHelper.playElasticAnimation(v)
        }
        // The animation has already played at this point. An empty story id skips only the
        // callback.
        if (this.item?.storyId.isNullOrEmpty())return
        actionCallback.onCommentReport(commentInfo)
    }

    /**
     * Clears and refills the shared actions. Wall type 4 with manage rights gets exactly one
     * on-top toggle, and wall type 3 gets delete plus edit for the author. Any other type leaves
     * the list empty.
     */
    private fun buildMoreOptions(authorId: String) {
        // Rows are reused, so without this clear a second bind would add to the previous item's
        // options.
        actions.clear()
        when(wallInfoProvider.getWallType()){
            4->{
                if (wallInfoProvider.canManageStory()){
                    // An onTopCount of 0 offers set on top; any other value, such as 1, offers
                    // cancel.
                    if (onTopCount == 0){
                        actions.add(SheetItem(SheetItem.TYPE_SET_ON_TOP))
                    }else{
                        actions.add(SheetItem(SheetItem.TYPE_CANCEL_ON_TOP))
                    }
                }
            }
            3 ->{
                if (wallInfoProvider.isCurrentUser(authorId)){
                    actions.add(SheetItem(SheetItem.TYPE_DELETE))
                    actions.add(SheetItem(SheetItem.TYPE_EDIT_ANNOUNCEMENT))
                }
            }
        }
    }

    private fun notifyMoreAction() {
        // Uses the ids stored by the last bind that got past the empty-storyId check, together
        // with the actions list built there.
        val moreCallback = AnnouncementStoryItemMoreActionInfo(clubId,storyId, storyKey,actions)
        actionCallback.onMoreAction(moreCallback)
    }
}
