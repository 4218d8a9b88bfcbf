/*
 * Binds a video story on top of FeedVideoViewHolder, covering the club header, the on-top label,
 * the action button states and the more-actions sheet. bind first applies ActionButtonStates,
 * then, for a VideoAdItem, records the ids, on-top state and video, and rebuilds the sheet entries
 * through loadCover. The click overrides consult the same states and send a disabled button to
 * actionHandler.onActionClicked instead of the parent's handling. onMoreClick rebuilds the entries
 * before passing them, with the ids, to onMoreAction.
 */
package com.belraren.mobile.ui.wall.view.adapter

import android.view.View
import android.widget.TextView
import app.log.LogUtils
import com.belraren.mobile.model.club.StoryOnTopInfo
import com.belraren.mobile.model.video.VideoInfo
import com.belraren.mobile.model.wall.VideoStoryItemMoreActionInfo
import com.belraren.mobile.ui.wall.callback.ItemCallback
import com.belraren.mobile.ui.wall.playback.story.StoryDetail
import com.belraren.mobile.ui.wall.playback.story.VideoAdItem
import com.belraren.mobile.ui.wall.view.ClubInfoView
import com.belraren.mobile.ui.wall.view.TextureHost
import com.belraren.mobile.widgets.dialog.sheet.SheetItem
import com.belraren.shortvideo.R

class VideoStoryViewHolder(
    itemView: View,
    provider: TextureHost,
    private val actionHandler: ItemCallback,
    private val wallInfoProvider: WallInfoProvider
) : FeedVideoViewHolder(itemView, provider,actionHandler) {

    /**
     * Set in bindViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var clubInfoView: ClubInfoView

    private lateinit var onTopLabelView: TextView

    /**
     * The last video bound; onMoreClick does nothing while it is null.
     */
    private var boundVideoInfo: VideoInfo? = null

    private var clubId: String? = null

    private var storyId: String? = null

    /**
     * A non-zero value shows the on-top label and makes loadCover offer SheetItem(8) instead of
     * SheetItem(7).
     */
    private var onTop: Int = 0

    private var onTopInfo: StoryOnTopInfo? = null

    /**
     * There is one instance per holder, so its flags carry over from one bind to the next.
     */
    private val actionButtonStates: ActionButtonStates = ActionButtonStates()


    override fun initListeners() {
        super.initListeners()
        // initListeners reads clubInfoView, so bindViews must already have run; the click sends
        // clubId to actionHandler.onItemSelected.
        clubInfoView.setOnClickListener(PositionClickListener { view, position ->
            updateLikeIcon(clubId)
        })
    }

    override fun onMoreClick() {
        val videoInfo = boundVideoInfo ?: return
        loadCover(videoInfo) // the video's collect state may have changed since bind
        val info = VideoStoryItemMoreActionInfo(clubId,storyId,videoInfo,actions)
        actionHandler.onMoreAction(info)

    }


    override fun bindViews(itemView: View) {
        super.bindViews(itemView)
        clubInfoView = itemView.findViewById(R.id.view_story_club_info)!!
        clubInfoView.visibility = View.VISIBLE
        onTopLabelView = itemView.findViewById(R.id.tv_on_top_label)!!
    }

    override fun bind(storyDetail: StoryDetail?, position: Int) {
        super.bind(storyDetail, position)
        // Runs for every story, including null and non-VideoAdItem ones, before the type check
        // below.
        bindActionButtons(storyDetail)
        if (storyDetail !is VideoAdItem) {
            return
        }
        // Missing ids fall back to empty strings, which is what clubId and storyId then hold.
        val storyId = storyDetail.storyId ?: ""
        val clubId = storyDetail.club?.club_id ?: ""
        val author = storyDetail.user?.user_id ?: ""
        // onTop is stored before loadCover runs, because loadCover reads it to choose between
        // SheetItem(7) and SheetItem(8).
        this.onTop = storyDetail.onTop
        this.onTopInfo = storyDetail.onTopDetail
        val videoInfo = storyDetail.recording
        if (videoInfo != null) {
            boundVideoInfo = videoInfo
            loadCover(videoInfo)
            imgFeedMore.visibility = if (actions.isNotEmpty()) View.VISIBLE else View.GONE
        }

        clubInfoView.setClubInfo(storyDetail.club,wallInfoProvider.getWallType())
        if (onTop != 0) {
            onTopLabelView.text = onTopLabelView.context.getString(
                R.string.club_video_story_on_top_label,
                onTopInfo?.operator_nick_name
            )
            onTopLabelView.visibility = View.VISIBLE
        } else {
            onTopLabelView.visibility = View.GONE
        }
        this.clubId = clubId
        this.storyId = storyId
        LogUtils.logVerbose(TAG, "VideoStoryViewHolder videoId=$author clubId=$clubId storyId=$storyId")
    }

    override fun onRocketClick(view: View) {
        // A disabled rocket only notifies actionHandler, and the parent's rocket handling is
        // skipped.
        if (!actionButtonStates.isEnabled(StoryWallActionButton.ROCKET)) {
            actionHandler.onActionClicked(StoryWallActionButton.ROCKET)
            return
        }
        super.onRocketClick(view)
    }

    override fun onCommentClick(v: View?, isNewPublish: Boolean) {
        // isNewPublish is true for the share icon and false for the comment icon.
        val button = if (isNewPublish) StoryWallActionButton.SHARE else StoryWallActionButton.COMMENT
        // A disabled comment or share button is reported, and super is not called.
        if (!actionButtonStates.isEnabled(button)) {
            actionHandler.onActionClicked(button)
            return
        }
        super.onCommentClick(v, isNewPublish)
    }

    private fun bindActionButtons(storyDetail: StoryDetail?) {
        val clubInfo = storyDetail?.club
        // Without a club, the flags from this holder's previous bind stay in effect.
        if (clubInfo != null) {
            actionButtonStates.applyState(clubInfo.type, wallInfoProvider.isAllowed())
        }
        // isEnabled cannot throw here, because all four buttons are map keys from construction on.
        storyRocketItem.setAlpha(alphaFor(actionButtonStates.isEnabled(StoryWallActionButton.ROCKET)))
        storyLikeItem.setAlpha(alphaFor(actionButtonStates.isEnabled(StoryWallActionButton.LIKE)))
        storyCommentItem.setAlpha(alphaFor(actionButtonStates.isEnabled(StoryWallActionButton.COMMENT)))
        storyShareItem.setAlpha(alphaFor(actionButtonStates.isEnabled(StoryWallActionButton.SHARE)))
    }

    private fun alphaFor(enabled: Boolean): Float {
        return if (enabled) 1f else 0.5f
    }

    private fun updateLikeIcon(clubId: String?) {
        actionHandler.onItemSelected(clubId)
    }

    // Rebuilds the entries of the more-actions sheet for this video
    private fun loadCover(videoInfo: VideoInfo) {
        // For example, wall type 4 with manage rights, onTop 0 and a public, unfavoured video by
        // the current user yields 7, 1, 2, 3, 5. Wall type 0 with a private, favoured video by
        // someone else yields 2, 4.
        actions.clear()
        val wallType = wallInfoProvider.getWallType()
        if (wallType == 4 && wallInfoProvider.canManageStory()) {
            if (onTop == 0) {
                actions.add(SheetItem(7))
            } else {
                actions.add(SheetItem(8))
            }
        }

        val isPrivateVideo = videoInfo.isPrivateVideo
        if (!isPrivateVideo) {
            actions.add(SheetItem(1))
        }
        actions.add(SheetItem(2))
        val aside = videoInfo.aside
        val isFavored = aside != null && aside.favored
        if (!isFavored) {
            actions.add(SheetItem(3))
        } else {
            actions.add(SheetItem(4))
        }

        val authorId = videoInfo.recording_author?.user_id
        // A null or empty author id never adds SheetItem(5).
        if (!authorId.isNullOrEmpty() && wallInfoProvider.isCurrentUser(authorId)) {
            actions.add(SheetItem(5))
        }
    }

    companion object {
        val TAG: String? = VideoStoryViewHolder::class.simpleName
    }
}
