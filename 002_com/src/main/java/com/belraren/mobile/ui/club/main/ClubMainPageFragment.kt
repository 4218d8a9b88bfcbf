/*
 * Shows one club's home page. A collapsing header holds the cover, title, description, member
 * avatars and the join, publish and settings controls, and it sits above the club's story feed
 * from WallBaseFragment. Loading goes through ClubStoryPresenter, which calls back into this
 * fragment as ClubDetailView with club info, story lists and the results of quit, apply, delete
 * and pin requests. The arguments decide whether the page opens on the club alone, on a single
 * story id or on a serialized story item, and those values must be read before
 * createWallController builds the presenter. Pull-to-refresh, the app bar offset and a placeholder
 * row for an uploading recording all work on the same adapter, so reloads strip or re-add the
 * placeholder at position 0.
 */
package com.belraren.mobile.ui.club.main

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.appbar.AppBarLayout
import com.belraren.library.image.ImageLoaderHelper
import com.belraren.mobile.defines.SafeClickListener
import com.belraren.mobile.model.club.ClubInfo
import com.belraren.mobile.model.club.StoryItem
import com.belraren.mobile.model.video.VideoInfo
import com.belraren.mobile.model.wall.AnnouncementStoryItemMoreActionInfo
import com.belraren.mobile.model.wall.VideoStoryItemMoreActionInfo
import com.belraren.mobile.model.wall.WallItemMoreActionInfo
import com.belraren.mobile.ui.club.ClubRoleCache
import com.belraren.mobile.ui.club.create.ClubEditActivity
import com.belraren.mobile.ui.club.event.ClubHotRefreshEvent
import com.belraren.mobile.ui.club.event.ClubMineRefreshEvent
import com.belraren.mobile.ui.club.main.menu.PostAnnouncementMenuItem
import com.belraren.mobile.ui.club.main.menu.ApprovalMenuItem
import com.belraren.mobile.ui.club.main.menu.CancelMenuItem
import com.belraren.mobile.ui.club.main.menu.MenuItem
import com.belraren.mobile.ui.club.main.menu.MenuAdapter
import com.belraren.mobile.ui.club.main.menu.EditClubInfoMenuItem
import com.belraren.mobile.ui.club.main.menu.InviteFriendMenuItem
import com.belraren.mobile.ui.club.main.menu.ManageMemberMenuItem
import com.belraren.mobile.ui.club.main.menu.BlackListMenuItem
import com.belraren.mobile.ui.club.main.menu.MenuDialog
import com.belraren.mobile.ui.club.main.menu.QuitClubMenuItem
import com.belraren.mobile.ui.club.main.menu.ResignManagerMenuItem
import com.belraren.mobile.ui.club.detail.ClubDetailView
import com.belraren.mobile.ui.club.detail.ClubStoryPresenter
import com.belraren.mobile.ui.login.UserSession
import com.belraren.mobile.ui.main.view.BubbleView
import com.belraren.mobile.ui.record.RecordActivityParams
import com.belraren.mobile.ui.record.EditorManager
import com.belraren.mobile.ui.record.RecordListener
import com.belraren.mobile.ui.record.model.LabeledItem
import com.belraren.mobile.ui.record.model.ShareDraft
import com.belraren.mobile.ui.video.TabItem
import com.belraren.mobile.ui.video.source.VideoDataSource
import com.belraren.mobile.ui.wall.cache.ViewState
import com.belraren.mobile.ui.wall.cache.ViewStateStore
import com.belraren.mobile.ui.wall.event.IndexHolder
import com.belraren.mobile.ui.wall.playback.story.Story
import com.belraren.mobile.ui.wall.playback.story.StoryDetail
import com.belraren.mobile.ui.wall.playback.story.StoryFactory
import com.belraren.mobile.ui.wall.playback.story.TextWallItem
import com.belraren.mobile.ui.wall.delete.WatchReporter
import com.belraren.mobile.ui.wall.view.WallBaseFragment
import com.belraren.mobile.ui.wall.view.adapter.WallInfoProvider
import com.belraren.mobile.ui.wall.view.adapter.WallItemAdapter
import com.belraren.mobile.widgets.DrawableSpan
import com.belraren.mobile.widgets.ToastUtils
import com.belraren.mobile.widgets.dialog.MessageDialog
import com.belraren.mobile.widgets.dialog.sheet.MoreActionDialog
import com.belraren.mobile.widgets.dialog.sheet.OnMoreActionListener
import com.belraren.mobile.widgets.dialog.sheet.SheetItem
import com.belraren.shortvideo.R
import app.log.LogUtils
import app.log.StringUtils
import app.util.AppAnalytics
import app.util.AnimationHelper
import app.util.DensityUtils
import app.util.NavigationUtils
import app.util.PendingCounter
import app.util.SeeMoreText
import org.greenrobot.eventbus.EventBus
import java.util.ArrayList
import kotlin.math.abs

/**
 * Acts as ClubDetailView for presenter callbacks, as OnMoreActionListener for the story action
 * sheet and as RecordListener for upload callbacks from EditorManager.
 */
class ClubMainPageFragment : WallBaseFragment(), ClubDetailView, WallInfoProvider,
    OnMoreActionListener, RecordListener {

    /**
     * The base wallController is cast on every access. This works only while wallController is the
     * ClubStoryPresenter returned by createWallController; otherwise the cast throws
     * ClassCastException.
     */
    private val clubPresenter: ClubStoryPresenter
        get() = wallController as ClubStoryPresenter

    private lateinit var imgClubCover: SimpleDraweeView

    private lateinit var viewClubInfoBoard: View

    /**
     * These hold the base top margin of the info board and the base cover height in pixels, read
     * from dimens in onViewCreated. Pull-to-refresh adds the drag distance to them, and -1 means
     * they have not been read yet.
     */
    private var boardMarginTop = -1f
    private var clubCoverHeight = -1f

    private lateinit var bgToolbar: View

    private lateinit var toolbarDivider: View

    /**
     * Set by readArguments, either from the club id argument (types 0 and 1) or from the parsed
     * story item's club_info (type 2). It stays null when neither supplies one.
     */
    private var clubId: String? = null

    /**
     * singleStoryId is a story to look up once on load and is cleared in onStoryLoaded.
     * updateStoryId is the story the list should scroll to after the next refresh. storyItem is a
     * parsed item handed to the presenter as pending.
     */
    private var singleStoryId: String? = null
    private var updateStoryId: String? = null
    private var storyItem: Story? = null

    override fun getWallType(): Int = getInitialFeedType()

    private lateinit var clubUserListView: ClubUserListView
    private lateinit var clubMemberCountText: TextView
    private lateinit var btnPublish: ImageView

    private lateinit var inviteUserTipBubble: BubbleView

    private lateinit var clubPullStateView: ClubPullStateView

    private var inviteDialog: MessageDialog? = null
    /**
     * Holds the last value from onClubInfoLoaded. It is null until then, so the role checks below
     * answer false before the first load.
     */
    private var clubInfo: ClubInfo? = null

    /**
     * Returns true only when the loaded club marks the viewer as owner or admin.
     */
    override fun canManageStory(): Boolean {
        clubInfo ?: return false
        return clubInfo!!.isUserClubOwner() || clubInfo!!.isUserClubAdmin()
    }

    /**
     * Gates actions on membership: it returns false before club info arrives or while the viewer
     * has not joined.
     */
    override fun isAllowed(): Boolean {
        clubInfo ?: return false
        return clubInfo!!.joined
    }

    private lateinit var btnToolbarJoinClub: TextView
    private lateinit var btnBoardJoinClub: TextView


    /**
     * Joined members get ClubInfoFragment and others get JoinClubFragment. Either one replaces the
     * page container and is pushed on the back stack under its class's simple name, so back
     * returns to the club page. Nothing happens before club info loads or without a fragment
     * manager.
     */
    private fun showDetailFragment() {
        clubInfo ?: return
        val manager = fragmentManager
        manager ?: return

        val tag = if (clubInfo!!.joined) {
            ClubInfoFragment::class.java.simpleName
        } else {
            JoinClubFragment::class.java.simpleName
        }
        val fragment = if (clubInfo!!.joined) {
            ClubInfoFragment.newInstance(clubInfo!!)
        } else {
            JoinClubFragment.newInstance(clubInfo!!)
        }

        manager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_from_right, R.anim.slide_out_from_right,
                R.anim.slide_in_from_right, R.anim.slide_out_from_right
            )
            .addToBackStack(tag)
            .replace(R.id.club_main_page_container, fragment)
            .commit()
    }

    /**
     * Opens JoinClubFragment over the page once info is loaded. The analytics event below is
     * logged either way and carries clubId, which may be null.
     */
    private fun onJoinClubButtonClicked() {
        clubInfo?.let { info ->
            val manager = fragmentManager
            manager?.beginTransaction()
                ?.setCustomAnimations(
                    R.anim.slide_in_from_right, R.anim.slide_out_from_right,
                    R.anim.slide_in_from_right, R.anim.slide_out_from_right
                )
                ?.addToBackStack(JoinClubFragment::class.java.simpleName)
                ?.replace(R.id.club_main_page_container, JoinClubFragment.newInstance(info))
                ?.commit()
        }
        // 上传俱乐部加入点击事件统计
        val data = Bundle()
        data.putString("clubid", clubId)
        AppAnalytics.logEvent("club_home_join_click", data)
    }

    /**
     * A double tap inside the helper's window is ignored before anything else runs. Otherwise the
     * recorder opens with the current clubInfo, possibly null, and the club flag set.
     */
    private fun onPublishButtonClicked() {
        if (AnimationHelper.isDoubleClick()) {
            return
        }
        val params = RecordActivityParams.Builder()
            .setClubInfo(clubInfo)
            .build()
        NavigationUtils.navigateToRecordWithClubFlag(activity, params, true)
        val data = Bundle()
        data.putString("clubid", clubId)
        AppAnalytics.logEvent("club_home_publish_click", data)
    }

    /**
     * Ignores taps while the menu is already showing or the activity is gone. It then asks for a
     * fresh application count so the approval badge can update before the menu shows. If the lazy
     * menu was created as null, nothing appears.
     */
    private fun onSettingButtonClicked() {
        if (menuDialog?.isShowing == true) {
            return
        }
        val activity = activity
        activity ?: return
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        loadApplicationCountIfAdmin()

        menuDialog?.show()
    }

    /**
     * Only owners and admins request the count. The check reads club_id on the info but the
     * request sends the fragment's clubId; onClubInfoLoaded copies clubId into club_id, so both
     * match once info has loaded.
     */
    private fun loadApplicationCountIfAdmin() {
        clubInfo ?: return
        if (clubInfo?.club_id.isNullOrEmpty()) {
            return
        }
        // 判断如果是owner, 或者是admin, 更新申请数量
        if (clubInfo!!.isUserClubOwner() || clubInfo!!.isUserClubAdmin()) {
            clubPresenter.loadApplicationCount(clubId)
        }
    }

    /**
     * A missing owner id or avatar falls back to an empty string. Admins come straight from staff,
     * and show_members avatars keep their list order. Each click handler gets the list view so
     * that navigation uses its context.
     */
    private fun bindMembers() {

        clubUserListView.apply {
            setClubOwner(
                clubInfo?.owner?.user_id ?: "",
                clubInfo?.owner?.avatar ?: "",
                ClubOwnerClickHandler(this)
            )
            setClubAdmin(clubInfo?.staff, ClubAdminClickHandler(this))
            val avatars = ArrayList<String>()
            clubInfo?.show_members?.forEach { member -> avatars.add(member.avatar) }
            setClubMember(avatars)
        }
    }

    private lateinit var appbar: AppBarLayout
    private lateinit var tvToolbarClubTitle: TextView
    private lateinit var tvBoardClubDescription: TextView

    private lateinit var tvClubTitle: TextView
    private lateinit var clubPullProxyLayout: ClubPullProxyLayout
    private lateinit var toolbarClub: View
    private lateinit var btnClubSettings: View

    /**
     * The dialog's confirm button sends the user to main tab 1, sub tab 0. State 0 shows nothing
     * and -1 shows the not-exist message; -2 and any other value show the unknown-error message.
     */
    override fun onStoryRemoved(state: Int) {
        val listener = View.OnClickListener {
            NavigationUtils.navigateToMainTabAndSubTab(context, 1, 0)
        }
        when (state) {
            -2 -> showMessage(R.string.club_status_unknown_error, listener)
            -1 -> showMessage(R.string.club_status_no_exist, listener)
            0 -> {
            }
            else -> showMessage(R.string.club_status_unknown_error, listener)
        }
    }

    /**
     * Returns true for the signed-in user's own id, and also for any id once the loaded club marks
     * the viewer as owner or admin.
     */
    override fun isCurrentUser(userId: String): Boolean {
        return UserSession.getInstance().isCurrentUser(userId)
                || clubInfo != null && (clubInfo!!.isUserClubOwner() || clubInfo!!.isUserClubAdmin())
    }

    /**
     * Stops the pull-to-refresh spinner whenever a load finishes.
     */
    override fun onLoadFinished() {
        super.onLoadFinished()
        LogUtils.logVerbose(TAG, "onLoadDataError")
        clubPullProxyLayout.setRefreshing(false)
    }

    /**
     * Removes the upload placeholder after the base class has taken the new items.
     */
    override fun onNewDataAvailable(items: MutableList<Story>?) {
        super.onNewDataAvailable(items)
        removePendingStory()
    }

    /**
     * Pin and unpin both send the current clubId to the presenter; the sheet calls them from
     * onMoreAction.
     */
    private fun setStoryOnTop(storyId: String) {
        clubPresenter.setStoryOnTop(clubId, storyId)
    }

    private fun cancelStoryOnTop(storyId: String) {
        clubPresenter.cancelStoryOnTop(clubId, storyId)
    }

    /**
     * Only video and announcement story infos open the sheet, and other infos are ignored. A sheet
     * already showing in loadingDialog blocks a second one. The new sheet is stored there so
     * onMoreAction can dismiss it.
     */
    override fun showMoreMenu(moreActionInfo: WallItemMoreActionInfo) {
        if (moreActionInfo is VideoStoryItemMoreActionInfo
            || moreActionInfo is AnnouncementStoryItemMoreActionInfo
        ) {
            if (loadingDialog != null && loadingDialog.isShowing) {
                return
            }
            loadingDialog = MoreActionDialog(activity, this).apply {
                setOptionItems(moreActionInfo.optionItems)
                setInfo(moreActionInfo)
                show()
            }
        }
    }

    /**
     * Shows the message as given, then reloads through onPageSelected on success.
     */
    override fun onDeleteResult(success: Boolean, message: String?) {
        ToastUtils.onDataSource(message)
        if (success) {
            onPageSelected()
        }
    }

    /**
     * On success it closes the activity and posts IndexHolder(3) plus the mine and hot club
     * refresh events. On failure only the message appears.
     */
    override fun onQuitResult(success: Boolean, message: String?) {
        ToastUtils.onDataSource(message)
        if (success) {
            activity?.finish()
            EventBus.getDefault().apply {
                post(IndexHolder(3))
                post(ClubMineRefreshEvent())
                post(ClubHotRefreshEvent())
            }
        }
    }

    override fun createContentView(inflater: LayoutInflater, parent: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_club_main_page, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dimens are read first because the refresh-offset callback below adds the drag distance
        // to boardMarginTop and clubCoverHeight.
        val toolbarMinHeight =
            resources.getDimension(R.dimen.min_height_toolbar_club_page)

        boardMarginTop =
            resources.getDimension(R.dimen.club_main_page_board_top_margin)

        clubCoverHeight =
            resources.getDimension(R.dimen.club_main_page_cover_height)

        view.findViewById<View>(R.id.btn_back).setOnClickListener {
            if (AnimationHelper.isDoubleClick()) {
                return@setOnClickListener
            }
            activity?.finish()
        }
        // Tapping the toolbar scrolls the list to the top and expands the app bar.
        toolbarClub = view.findViewById<View>(R.id.toolbar_club).apply {
            setOnClickListener {
                if (AnimationHelper.isDoubleClick()) {
                    return@setOnClickListener
                }
                scrollToTop()
            }
        }
        // The settings tap also hides the invite tip bubble, whether or not the menu opens.
        btnClubSettings = view.findViewById<View>(R.id.btn_club_setting).apply {
            setOnClickListener {
                if (AnimationHelper.isDoubleClick()) {
                    return@setOnClickListener
                }
                onSettingButtonClicked()
                inviteUserTipBubble.visibility = View.GONE
            }
        }

        btnToolbarJoinClub = view.findViewById<TextView>(R.id.btn_club_toolbar_join).apply {
            setOnClickListener {
                if (AnimationHelper.isDoubleClick()) {
                    return@setOnClickListener
                }
                onJoinClubButtonClicked()
            }
        }

        btnBoardJoinClub = view.findViewById<TextView>(R.id.btn_club_board_join).apply {
            setOnClickListener {
                if (AnimationHelper.isDoubleClick()) {
                    return@setOnClickListener
                }
                onJoinClubButtonClicked()
            }
        }
        // Each app bar move updates the toolbar fades and whether pull-to-refresh is enabled,
        // using the toolbar min height read above.
        appbar = view.findViewById<AppBarLayout>(R.id.appbar).also { layout ->
            layout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
                onAppBarOffsetChanged(toolbarMinHeight, appBarLayout, i)
            })
        }
        // 下拉刷新
        clubPullStateView = view.findViewById(R.id.view_pull_refresh_state)
        clubPullProxyLayout =
            view.findViewById<ClubPullProxyLayout>(R.id.club_pull_proxy_layout).apply {
                // The pull layout treats the content as still scrollable up when the app bar is
                // not fully expanded or the list can scroll up. Because lastAppBarLayoutOffset
                // starts at -1, pulling is blocked until the first offset callback reports 0.
                setCanChildScrollUpCallback {
                    lastAppBarLayoutOffset != 0 || recyclerView.canScrollVertically(-1)
                }
                setLoadCallback {
                    // 2: 下拉刷新的加载方式
                    refreshFeed(2)
                }
                // Forwards the drag alpha and state to the state view so it mirrors the pull
                // gesture.
                setMoveCallback(object : ClubPullProxyLayout.MoveCallback {
                    override fun onMove(alpha: Float) {
                        clubPullStateView.onMove(alpha)
                    }

                    override fun onStateChange(state: ClubPullProxyLayout.State) {
                        clubPullStateView.onStateChange(state)
                    }

                    // Stretches the header with the drag. For example, boardMarginTop 200px and
                    // distance 50 give a 250px top margin, and the cover grows by the same 50px.
                    // The margin changes only when the board uses ConstraintLayout params.
                    override fun onRefreshOffset(distance: Float) {
                        var params = viewClubInfoBoard.layoutParams
                        if (params is ConstraintLayout.LayoutParams) {
                            params.topMargin = boardMarginTop.plus(distance).toInt()
                        }
                        viewClubInfoBoard.layoutParams = params

                        params = imgClubCover.layoutParams
                        params.height = clubCoverHeight.plus(distance).toInt()
                        imgClubCover.layoutParams = params
                    }
                })
            }
        viewClubInfoBoard = view.findViewById(R.id.view_club_info_board)
        inviteUserTipBubble = view.findViewById(R.id.prompt_invite_bubble)

        tvToolbarClubTitle = view.findViewById(R.id.tv_club_toolbar_title)
        tvBoardClubDescription = view.findViewById(R.id.tv_club_board_description)
        // Tapping the title opens the same detail fragment as the description's see-more link.
        tvClubTitle = view.findViewById<TextView>(R.id.tv_club_title).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    showDetailFragment()

                }
            })
        }
        imgClubCover = view.findViewById(R.id.img_club_cover)
        bgToolbar = view.findViewById(R.id.view_club_toolbar_bg)
        toolbarDivider = view.findViewById(R.id.view_toolbar_divider)
        clubUserListView = view.findViewById(R.id.club_user_list_view)
        clubMemberCountText = view.findViewById(R.id.member_count)
        btnPublish = view.findViewById<ImageView>(R.id.publish).apply {
            setOnClickListener(object : SafeClickListener() {
                override fun onSafeClick(v: View) {
                    onPublishButtonClicked()
                }

            })
        }

        // The first load and the periodic refresh start only after all views are bound, because
        // the presenter callbacks write into them.
        clubPresenter.loadClubAndStories(1, false)
        refreshTimer.scheduleDefault()
    }

    /**
     * Expands the app bar without animation after the base class scrolls the list.
     */
    override fun scrollToTop() {
        super.scrollToTop()
        appbar.setExpanded(true, false)
    }

    /**
     * -1 matches no offset the app bar reports, so the first callback always runs.
     */
    private var lastAppBarLayoutOffset = -1
    /**
     * Maps the app bar offset to a toolbar alpha. The fade starts once the header has scrolled
     * past totalScrollRange minus toolbarMinHeight and reaches 1 when fully collapsed. Example: a
     * range of 600 and a min height of 150 give a threshold of 450; offset -525 yields (525 - 450)
     * / 150 = 0.5, and offset -300 yields 0. A repeated offset returns early.
     */
    private fun onAppBarOffsetChanged(toolbarMinHeight: Float, layout: AppBarLayout, offset: Int) {
        if (lastAppBarLayoutOffset == offset) {
            return
        }
        // 仅在完全展开时允许下拉刷新
        clubPullProxyLayout.isEnabled = offset == 0
        val totalScrollRange = layout.totalScrollRange
        val offAbs = abs(offset)

        val thresholdOffAbs = totalScrollRange - toolbarMinHeight
        val newAlpha = if (offAbs.toFloat() >= thresholdOffAbs) {
            ((offAbs - thresholdOffAbs) / toolbarMinHeight)
        } else {
            0f
        }
        updateToolbarAlpha(newAlpha)
        lastAppBarLayoutOffset = offset
    }

    /**
     * The toolbar title, join button, background and divider fade in by newAlpha while the board's
     * description and join button fade out by the complement. At 0.5 both sets sit at half
     * opacity.
     */
    private fun updateToolbarAlpha(newAlpha: Float) {
        tvToolbarClubTitle.alpha = newAlpha
        btnToolbarJoinClub.alpha = newAlpha
        bgToolbar.alpha = newAlpha
        toolbarDivider.alpha = newAlpha

        tvBoardClubDescription.alpha = 1 - newAlpha
        btnBoardJoinClub.alpha = 1 - newAlpha
    }

    /**
     * Type 0 reads only the club id. Type 1 adds a story id and starts updateStoryId from it. Type
     * 2 parses a JSON story item with fastjson, taking the club id from its club_info and the
     * story id for updateStoryId. A missing type reads as -1 and, like any other value, only shows
     * an error toast. A null bundle leaves every field unset.
     */
    override fun readArguments(arguments: Bundle?) {
        if (arguments != null) {
            clubPageType = arguments.getInt(CLUB_PAGE_TYPE_KEY, -1)
            // 0: 俱乐部, 1: 单个故事, 2: 故事条目
            when (clubPageType) {
                0 -> {
                    clubId = arguments.getString(CLUB_ID_KEY)
                }
                1 -> {
                    clubId = arguments.getString(CLUB_ID_KEY)
                    singleStoryId = arguments.getString(STORY_ID_KEY)
                    // 初始值
                    updateStoryId = singleStoryId
                }
                2 -> {
                    // When the story item string is absent, or the parse yields null, storyItem
                    // stays null.
                    arguments.getString(STORY_ITEM_KEY)?.apply {
                        val item = JSON.parseObject(this, StoryItem::class.java)
                        storyItem = if (item == null) {
                            null
                        } else {
                            item.club_info?.let { clubId = it.club_id }
                            // 初始值
                            updateStoryId = item.story_id
                            StoryFactory.create(item)
                        }
                    }
                }
                else -> {
                    if (context != null) {
                        ToastUtils.onDataSource(
                            context!!.getString(R.string.club_page_type_error, clubPageType)
                        )
                    }
                }
            }
        }
        LogUtils.logVerbose(
            TAG,
            "parseFragmentArguments clubId=$clubId, singleStoryId=$singleStoryId, item=$storyItem"
        )
    }

    /**
     * Drops the recorder listener set in onResume. onPause leaves it in place, so upload callbacks
     * still arrive while paused.
     */
    override fun onDestroy() {
        super.onDestroy()
        EditorManager.get().setRecordListener(null)
    }

    /**
     * Removing all handler callbacks also cancels the pending show and hide of the invite tip. A
     * bubble already shown before pausing stays until the settings tap hides it.
     */
    override fun onPause() {
        super.onPause()
        playerController.setActive(false)
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Reloads on return only for a single-story page whose story lookup is already used up and
     * whose list has items. It then reactivates playback and takes recorder callbacks.
     */
    override fun onResume() {
        super.onResume()
        if (StringUtils.isNotEmpty(adapter.items) && singleStoryId.isNullOrEmpty()
            && clubPageType == 1
        ) {
            onPageSelected()
        }
        playerController.setActive(true)
        EditorManager.get().setRecordListener(this)
    }

    override fun getListType(): Int {
        return 19
    }

    override fun getPageSource(): Int {
        return 18
    }

    override fun handleVideoPositionSync(tabItem: TabItem?) {
        super.handleVideoPositionSync(tabItem)
        // 当tab切换时，自动将所有的header折叠起来
        appbar.setExpanded(false, false)
    }

    /**
     * When storyId is null no pin or unpin request is sent, but the sheet is still dismissed.
     */
    override fun onMoreAction(actionId: Int, moreActionInfo: WallItemMoreActionInfo) {
        when (actionId) {
            // Both close the sheet; other ids go to the base class.
            SheetItem.TYPE_SET_ON_TOP -> {
                if (moreActionInfo is VideoStoryItemMoreActionInfo) {
                    moreActionInfo.storyId?.let(::setStoryOnTop)
                } else if (moreActionInfo is AnnouncementStoryItemMoreActionInfo) {
                    moreActionInfo.storyId?.let(::setStoryOnTop)
                }
                loadingDialog.dismiss()
            }
            SheetItem.TYPE_CANCEL_ON_TOP -> {
                if (moreActionInfo is VideoStoryItemMoreActionInfo) {
                    moreActionInfo.storyId?.let(::cancelStoryOnTop)
                } else if (moreActionInfo is AnnouncementStoryItemMoreActionInfo) {
                    moreActionInfo.storyId?.let(::cancelStoryOnTop)
                }
                loadingDialog.dismiss()
            }
            else -> super.onMoreAction(actionId, moreActionInfo)
        }

    }

    /**
     * Falls back to the unknown_error text when no message comes back, and reloads the page on
     * success.
     */
    override fun onApplyResult(success: Boolean, message: String?) {
        ToastUtils.onDataSource(message ?: getString(R.string.unknown_error))
        if (success) {
            onPageSelected()
        }
    }

    /**
     * The adapter uses the same feed type as getInitialFeedType. This fragment receives item
     * events and the base actionListener receives state events.
     */
    override fun createAdapter(): WallItemAdapter {
        return WallItemAdapter(getInitialFeedType(), this, this).apply {
            setItemListener(this@ClubMainPageFragment)
            setStateListener(this@ClubMainPageFragment.actionListener)
        }
    }

    /**
     * Reads clubId, singleStoryId and storyItem as they stand when called, so readArguments must
     * have run first. A story id makes the presenter look up that story, and a parsed item is
     * passed as pending.
     */
    override fun createWallController(): WatchReporter {
        val presenter = ClubStoryPresenter(this, clubId)
        singleStoryId?.let {
            presenter.setStoryId(it)
        }
        storyItem?.let {
            presenter.setPendingStory(it)
        }
        return presenter
    }

    /**
     * Placeholder row for a recording being uploaded. It is kept at adapter position 0 while
     * non-null.
     */
    private var newStory: TextWallItem? = null

    /**
     * Keys the video source to this club's id after the base setup.
     */
    override fun configureVideoSource(
        builder: VideoDataSource.VideoDataSourceBuilder,
        infos: List<VideoInfo>,
        position: Int,
    ) {
        super.configureVideoSource(builder, infos, position)
        builder.setSourceKey(clubId)
    }

    /**
     * Makes the list visible if it was hidden, then inserts a TextWallItem at position 0, built
     * from the draft's cover path or an empty string when there is no draft. removePendingStory
     * relies on the item staying at index 0.
     */
    override fun onThumbnailReady(draft: ShareDraft?) {

        if (recyclerView.visibility != View.VISIBLE) {
            recyclerView.visibility = View.VISIBLE
        }

        this.newStory = TextWallItem(draft?.coverPath ?: "")
        // 这里自己更新
        adapter.items.add(0, newStory)
        // 数据已经更新了，需要更新界面
        adapter.notifyDataSetChanged()
        adapter.notifyItemRangeInserted(0, 1)


    }

    /**
     * Drops the placeholder and reloads only when the draft's clubId equals this club id.
     */
    override fun onUploadSuccess(liveEvent: LabeledItem?, draft: ShareDraft?) {
        // The placeholder is removed for every finished upload, including uploads for another
        // club.
        removePendingStory()
        // 只刷新自己的俱乐部故事
        if (clubId == draft?.clubId) {
            wallController.setPage(2)
        }
    }

    /**
     * Works on the position where onThumbnailReady and onItemsLoaded place the placeholder, index
     * 0. When no placeholder exists it does nothing.
     */
    private fun removePendingStory() {
        if (newStory != null) {
            adapter.items.removeAt(0)
            adapter.notifyItemRemoved(0)
            newStory = null
        }
    }

    /**
     * The placeholder is dropped after the base refresh starts.
     */
    override fun refreshFeed(reloaded: Int) {
        super.refreshFeed(reloaded)

        removePendingStory()


    }

    /**
     * Built on first access and cached. If the activity is null at that moment, null is cached and
     * the menu never appears for this fragment.
     */
    private val menuDialog: MenuDialog? by lazy { createMenuDialog() }

    /**
     * Every click dismisses the menu afterwards, and with no clubId the click does nothing else.
     * Picking approvals zeroes the badge before opening the applications screen. Editing uses
     * REQUEST_EDIT_CLUB so that onActivityResult sees the outcome.
     */
    private fun createMenuDialog(): MenuDialog? {
        val activity = activity ?: return null
        return MenuDialog(activity, object : MenuAdapter.Listener {
            override fun onMenuItemClick(item: MenuItem) {
                if (!clubId.isNullOrEmpty()) {
                    when (item) {
                        is PostAnnouncementMenuItem -> {
                            NavigationUtils.navigateToAnnouncement(this@ClubMainPageFragment, activity, clubId)
                            val data = Bundle()
                            data.putString("clubid", clubId)
                            AppAnalytics.logEvent("club_announcement_show", data)
                        }
                        is ApprovalMenuItem -> {
                            menuDialog?.updateApprovalCount(0)
                            NavigationUtils.navigateToClubApplications(activity, clubId)
                        }
                        is ManageMemberMenuItem -> {
                            NavigationUtils.navigateToClubManage(this@ClubMainPageFragment, activity, clubId)
                        }
                        is EditClubInfoMenuItem -> {
                            val intent = Intent(activity, ClubEditActivity::class.java)
                            intent.putExtra(CLUB_ID_KEY, clubId)
                            startActivityForResult(intent, REQUEST_EDIT_CLUB)
                        }
                        is BlackListMenuItem -> {
                            NavigationUtils.navigateToClubManagementMode1002(activity, clubId)
                        }
                        is InviteFriendMenuItem -> {
                            NavigationUtils.navigateToClubInvite(activity, clubId, clubInfo?.type)
                            val data = Bundle()
                            data.putString("clubid", clubId)
                            AppAnalytics.logEvent("club_invite_show", data)
                        }
                        is QuitClubMenuItem -> showQuitDialog()
                        is ResignManagerMenuItem -> showResignDialog()
                        is CancelMenuItem -> {
                        }
                    }
                }
                menuDialog?.dismiss()
            }
        })
    }

    /**
     * Bound to the looper of the thread that creates the fragment; it runs only the invite tip
     * timers.
     */
    private val handler = Handler()

    /**
     * Restores the cached feed state stored under getInitialFeedType().
     */
    override fun createFeedData(): ViewState? {
        return ViewStateStore.getInstance().getState(getInitialFeedType())
    }

    override fun getInitialFeedType(): Int = 4

    /**
     * An announcement update with a story id stores that id, so the next refreshed list scrolls to
     * it. Without an id the list scrolls to the top and forgets any target. Either way page 2
     * reloads. After club editing, a change reloads the page and a deletion closes the activity.
     * Other codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils.logVerbose(TAG, "requestCode=%s, resultCode=%s", requestCode, resultCode)
        if (requestCode == REQUEST_UPDATE_ANNOUNCEMENT) {
            if (resultCode == RESULT_ANNOUNCEMENT_UPDATED) {
                // 更新界面
                val storyId = data?.getStringExtra(UPDATE_ANNOUNCEMENT_STORY_ID_KEY)
                if (storyId.isNullOrEmpty()) {
                    scrollToTop()
                    updateStoryId = null
                } else {
                    updateStoryId = storyId
                }
                wallController.setPage(2)
            }
        } else if (requestCode == REQUEST_EDIT_CLUB) {
            if (resultCode == RESULT_CLUB_CHANGED) {
                onPageSelected()
            } else if (resultCode == RESULT_CLUB_DELETED) {
                activity?.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configures the permission checker with the signed-in user's id when the fragment is
        // created.
        permissionChecker.configure(UserSession.getInstance().userId, 3)
    }

    /**
     * Stores the info before the null check, so a null result clears clubInfo and the role checks
     * go back to false. Otherwise it fills the header from the info.
     */
    override fun onClubInfoLoaded(info: ClubInfo?) {
        LogUtils.logVerbose(TAG, "onClubInfoLoaded() info=%s", JSON.toJSONString(info))
        clubInfo = info
        // 手动更新
        clubInfo?.club_id  = clubId
        if (info == null) {
            return
        }
        tvToolbarClubTitle.text = info.title
        tvClubTitle.text = buildTitleWithIcon(info.title)
        SeeMoreText.setTextWithSeeMore(
            tvBoardClubDescription,
            info.description,
            getString(R.string.see_more)
        ) { showDetailFragment() }

        // The join buttons show only for non-members, and publish shows only for members.
        btnToolbarJoinClub.visibility = if (!info.joined) View.VISIBLE else View.GONE
        btnBoardJoinClub.visibility = if (!info.joined) View.VISIBLE else View.GONE
        btnPublish.visibility =
            if (info.joined) View.VISIBLE else View.GONE
        // With review_status 0 the join buttons stay as they are but carry the under_examination
        // text.
        if (info.review_status == 0) {
            showUnderExamination()
        }
        ImageLoaderHelper.getLoader().displayImage(info.cover, imgClubCover)
        menuDialog?.setClubInfo(info)
        // Settings shows only for members and only when the menu built for this info has entries.
        // A null menu hides it.
        btnClubSettings.visibility =
            if (info.joined && menuDialog?.hasMenuItems() == true) View.VISIBLE else View.GONE

        bindMembers()
        clubMemberCountText.text = getString(R.string.club_total_member, info.member_count)

        // A club whose only member is the viewing owner schedules the invite tip.
        if (info.member_count == 1 && info.isUserClubOwner()) {
            scheduleInviteTip()
        }

        loadApplicationCountIfAdmin()
        // 更新数据到Cache中
        ClubRoleCache.updateClub(info)
    }

    /**
     * Shows the invite bubble after 2 s and hides it after 10 s, so it stays about 8 s unless
     * settings is tapped or the fragment pauses.
     */
    private fun scheduleInviteTip() {
        handler.postDelayed(::showInviteTipBubbleInternal, 2000)
        handler.postDelayed(::hideInviteTip, 10000)
    }

    fun refresh() {

    }

    /**
     * The pending count updates the approval badge on the menu, if the menu exists.
     */
    override fun onStoryAdded(pendingCount: Int) {
        menuDialog?.updateApprovalCount(pendingCount)
    }

    private fun showQuitDialog() {
        // 退出俱乐部
        showConfirmDialog(R.string.confirm_quit_club) { onQuitConfirmed() }
    }

    private fun showResignDialog() {
        // 退出俱乐部管理者
        showConfirmDialog(R.string.confirm_resign_club_manager) { onResignConfirmed() }
    }

    /**
     * Keeps the dialog in inviteDialog so the cancel action can dismiss it; the confirm action
     * only runs onConfirm. Nothing shows while detached.
     */
    private fun showConfirmDialog(message: Int, onConfirm: () -> Unit) {
        val activity = activity
        activity ?: return
        inviteDialog = MessageDialog(activity)
            .setMessage(message)
            .setCancelTextColor(ContextCompat.getColor(activity, R.color.color_red))
            .setConfirmTextColor(ContextCompat.getColor(activity, R.color.color_blue))
            .setCancelAndConfirm(
                R.string.cancel,
                { inviteDialog?.dismiss() },
                R.string.confirm,
                { onConfirm() })
        inviteDialog?.show()
    }

    private fun showUnderExamination() {
        btnBoardJoinClub.setText(R.string.under_examination)
        btnToolbarJoinClub.setText(R.string.under_examination)
    }

    /**
     * Appends a space and puts a 10dp square drawable span on it, so the icon replaces that last
     * character. For "Run" the span covers index 3 to 4 of "Run ". Returns null when detached.
     */
    private fun buildTitleWithIcon(title: String?): CharSequence? {
        val context = context ?: return null
        val drawable =
            ContextCompat.getDrawable(context, R.drawable.discovery_nav_see_more_ic)
        drawable?.setBounds(
            0,
            0,
            DensityUtils.dp2px(10f, context),
            DensityUtils.dp2px(10f, context)
        )
        val span = DrawableSpan(drawable)
        val sourceString = "$title "
        val spannableString = SpannableString(sourceString)
        spannableString.setSpan(
            span,
            sourceString.length - 1,
            sourceString.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        return spannableString
    }

    /**
     * 退出俱乐部管理者
     */
    private fun onResignConfirmed() {
        // Sends nothing when clubId is null or empty.
        if (clubId.isNullOrEmpty()) {
            return
        }
        clubPresenter.resignAdmin(clubId)
    }

    /**
     * The quit request goes to the presenter only with a non-empty clubId.
     */
    private fun onQuitConfirmed() {
        if (clubId.isNullOrEmpty()) {
            return
        }
        clubPresenter.quitClub(clubId)
    }

    /**
     * Clears the one-shot story id in both the fragment and the presenter so later loads do not
     * look it up again. Page type 1 only shows the empty-story message. Otherwise the first item
     * decides: type 0 opens the video player on its single recording at index 0, type 2 opens the
     * story item page, and anything else, including a null item, shows a type-error toast.
     */
    override fun onStoryLoaded(pageType: Int, firstItem: StoryItem?) {
        this.singleStoryId = null
        // 重置
        clubPresenter.setStoryId(null)

        if (pageType == 1) {
            showMessage(R.string.club_story_empty_message) {
                // 查找结果未使用
                view?.findViewById<View>(R.id.cancel)
            }
            return
        }
        when (firstItem?.type) {
            0 -> {
                PendingCounter.getInstance().setValue(getPageSource())
                // firstItem is non-null here because its type matched 0.
                VideoDataSource.VideoDataSourceBuilder
                    .create(getListType())
                    .addVideo(firstItem!!.recording)
                    // 跳转到第一个Video页面
                    .setIndex(0)
                    .apply()
                NavigationUtils.navigateToVideo(activity)
            }
            2 -> {
                NavigationUtils.navigateToClubStoryItem(context, firstItem)
            }
            else -> {
                ToastUtils.showMessage(R.string.club_story_type_error)
            }
        }
    }

    /**
     * On a refresh the placeholder is kept in front of the new items so it stays at index 0. After
     * a refresh the list scrolls to updateStoryId, if set, and the spinner stops.
     */
    override fun onItemsLoaded(items: MutableList<Story>?, more: Boolean, refresh: Boolean) {
        val list = ArrayList<Story>()
        if (newStory != null && refresh) {
            list.add(newStory!!)
        }
        items?.apply {
            list.addAll(items)
        }
        super.onItemsLoaded(list, more, refresh)
        // 刷新界面
        if (refresh) {
            updateStoryId?.let {
                removeStoryFromList(it)
            }
            clubPullProxyLayout.setRefreshing(false)
        }
    }

    /**
     * Scrolls to the first StoryDetail with this id and clears updateStoryId, leaving the list
     * unchanged. When no row matches, updateStoryId stays set for the next refresh. An empty id is
     * skipped.
     */
    private fun removeStoryFromList(storyId: String) {
        if (storyId.isEmpty()) {
            return
        }

        adapter.items.forEachIndexed { index, any ->
            if (any is StoryDetail) {
                if (any.storyId == storyId) {
                    recyclerView.scrollToPosition(index)
                    updateStoryId = null
                    return
                }
            }
        }
    }

    /**
     * Places the bubble below its top edge by 18dp plus the toolbar title's current height.
     */
    private fun showInviteTipBubbleInternal() {
        val marginDp = DensityUtils.dp2px(18f, context)
            .plus(tvToolbarClubTitle.height)
        val params = inviteUserTipBubble.layoutParams as ConstraintLayout.LayoutParams
        params.setMargins(0, marginDp, 0, 0)
        inviteUserTipBubble.visibility = View.VISIBLE
    }

    private fun hideInviteTip() {
        inviteUserTipBubble.visibility = View.GONE
    }

    /**
     * Shows a one-button dialog whose confirm runs listener; it is skipped when detached.
     */
    private fun showMessage(@StringRes message: Int, listener: View.OnClickListener) {
        val activity = activity
        activity ?: return

        MessageDialog(activity)
            .setMessage(message)
            .setConfirmButton(R.string.confirm, listener)
            .show()
    }

    /**
     * Page 2 is the pull-refresh load, so the spinner is shown for it.
     */
    override fun onRefreshState(page: Int) {
        super.onRefreshState(page)
        // 2: 下拉刷新
        if (page == 2) {
            clubPullProxyLayout.setRefreshing(true)
        }
    }

    /**
     * Every reload from this page asks the presenter for page 2, the value the comments above mark
     * as pull-to-refresh.
     */
    override fun onPageSelected() {
        clubPresenter.setPage(2)
    }

    // 俱乐部页面类型
    private var clubPageType = -1

    /**
     * Holds the argument keys shared with callers and with ClubEditActivity's intent extra, plus
     * the request and result codes matched in onActivityResult.
     */
    companion object {
        private val TAG: String? = ClubMainPageFragment::class.simpleName

        const val CLUB_PAGE_TYPE_KEY: String = "club_page_type"

        const val CLUB_ID_KEY: String = "club_id"

        const val STORY_ID_KEY: String = "story_id"

        const val STORY_ITEM_KEY: String = "story_item"

        /**
         * Only attaches the bundle; readArguments interprets it later.
         */
        fun newInstance(arguments: Bundle?): ClubMainPageFragment {
            return ClubMainPageFragment().apply {
                this.arguments = arguments
            }
        }

        const val UPDATE_ANNOUNCEMENT_STORY_ID_KEY = "update_announcement_story_id"

        const val REQUEST_UPDATE_ANNOUNCEMENT: Int = 100
        const val REQUEST_EDIT_CLUB: Int = 101
        const val RESULT_ANNOUNCEMENT_UPDATED: Int = 200
        const val RESULT_CLUB_CHANGED: Int = 201
        const val RESULT_CLUB_DELETED = 203
    }

    override fun onUploadProgress(progress: Int, total: Int, draft: ShareDraft?) {

    }

}
