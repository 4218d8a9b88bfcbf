/*
 * Drives a vertical pager of videos on BaseVideoPageFragment, with a VideoItemController as the
 * adapter. Item actions become fragment transactions, dialogs, navigation or calls on the
 * VideoInteractionListener kept in listener2. A page change plays the new video and keeps the
 * right navigation list in step, and a drag turns off the gesture layout's interception until the
 * scroll is idle. The comment panel, an inner player and the gallery are added to
 * fragment_container under tags that closeCommentPanel, closeGallery, setCommentCount and onReset
 * look up again. Page states pushed by setPageState are popped by getPageState and by each gallery
 * open or close to decide whether the adapter becomes active.
 */
package com.belraren.mobile.ui.video;

import com.belraren.mobile.ui.video.base.VideoViewHolderException;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.video.MentionInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.comment.CommentFragment;
import com.belraren.mobile.ui.guide.Guide;
import com.belraren.mobile.ui.guide.GuideManager;
import com.belraren.mobile.ui.guide.SlideUpSwitchGuide;
import com.belraren.mobile.ui.internal.VideoRewardManager;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.event.ToggleState;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareData;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.ui.video.base.BaseVideoPageFragment;
import com.belraren.mobile.ui.video.base.VideoActionParams;
import com.belraren.mobile.ui.video.base.VideoPageAdapter;
import com.belraren.mobile.ui.video.gallery.GalleryVisibilityListener;
import com.belraren.mobile.ui.video.gallery.VideoGalleryFragment;
import com.belraren.mobile.ui.video.gallery.model.GalleryCallback;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.video.view.GestureState;
import com.belraren.mobile.ui.video.view.PullToRefreshLayout;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.mobile.ui.video.view.VideoActionListener;
import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.mobile.ui.video.view.disc.PraiseEffect;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.log.LogUtils;
import app.log.NetworkUtils;
import app.log.StringUtils;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.NavigationUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoPlayerFragment2 extends BaseVideoPageFragment
        implements VideoActionListener, ViewPager.OnPageChangeListener, VerticalViewPager.PagerListener, GalleryCallback {
    /**
     * A stack of page state values. setPageState pushes one, while getPageState and each gallery
     * open or close pops one, so pushes and pops have to pair up.
     */
    IntStack stateTracker;

    private GestureProxyLayout gestureLayout;
    /**
     * Each use in this class and in LongPressMenuListener checks it for null first, so actions are
     * dropped while it is unset.
     */
    VideoInteractionListener listener2;
    private VideoPageCallback detailListener;
    /**
     * The forwarding target for onPositionChanged, onDataLoaded and onChildAttached, which call it
     * without a null check, so setGalleryListener must run before any of them.
     */
    private GalleryCallback galleryListener;
    private GalleryData galleryData;

    public VideoPlayerFragment2(VideoPlayerFragment host, VerticalViewPager viewPager,
            PullToRefreshLayout pullLayout, GestureProxyLayout gestureListener, CompositeDisposable lifecycle) {
        super(host, viewPager, pullLayout, lifecycle);

        this.gestureLayout = gestureListener;
        stateTracker = new IntStack();
    }

    /**
     * Logs the slide event only when the right navigation is showing at the moment dragging
     * starts.
     */
    private void reportRightNavSlide() {
        final GestureState state = gestureLayout.getGestureState();
        if (state == GestureState.RIGHT_NAV_ON) {
            AppAnalytics.logEvent("player_slide_with_right_nav", null);
        }
    }

    /**
     * Reading the state removes it, so a second call returns the value pushed before it.
     */
    public int getPageState() {
        return stateTracker.pop();
    }

    /**
     * An empty adapter gives false even though currentIndex is 0.
     */
    public boolean isFirstVideo() {
        final int count = getAdapter().getCount();
        return count != 0 && currentIndex == 0;
    }

    /**
     * With 5 videos, only currentIndex 4 gives true, and an empty adapter gives false.
     */
    public boolean isLastVideo() {
        final int count = getAdapter().getCount();
        return count != 0 && currentIndex == count - 1;
    }

    public void pausePlayer() {
        // A pause failure is printed and swallowed, so callers never see it.
        try {
            getAdapter().pause();
        } catch (VideoViewHolderException e) {
            e.printStackTrace();
        }
    }

    public void refreshPlayer() {
        VideoItemController adapter = getAdapter();
        adapter.refreshRocketBubble();
    }

    public void resumePlayer() {
        getAdapter().resume();
    }

    /**
     * Does nothing when no fragment with the gallery tag exists; otherwise it is removed with the
     * slide-out animation.
     */
    public void closeGallery() {
        Fragment galleryFragment = fragmentManager.findFragmentByTag("VideoGalleryFragment");
        if (null != galleryFragment) {
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out).remove(galleryFragment).commit();
        }
    }

    @Override
    public void clearAdapter() {
        // Clearing the adapter also pops an open comment panel so it does not outlive the list.
        super.clearAdapter();
        closeCommentPanel();
    }

    @Override
    protected void onScrollDragging() {
        // Interception is off while the pager drags and is turned back on in onScrollIdle, so the
        // gesture layout does not take the touch stream mid-scroll.
        gestureLayout.setInterceptEnabled(false);
        reportRightNavSlide();
    }

    @Override
    protected void onScrollIdle() {
        gestureLayout.setInterceptEnabled(true);
    }

    @Override
    protected void onPageChanged() {
        super.onPageChanged();
        // The adapter is told the current video before playCurrent, so the new page is the one
        // that plays.
        getAdapter().setCurrentVideo(getCurrentVideo());
        getAdapter().playCurrent();
        // The right navigation list follows the pager only while it is showing and the host
        // provides one.
        if (gestureLayout.getGestureState() == GestureState.RIGHT_NAV_ON) {
            RightNavView navView = getHost().getVideoPageController();
            if (navView != null) {
                navView.scrollToPosition(currentIndex);
            }
        }
    }

    @Override
    public void onRetry() {
        // A retry becomes a reward guide request, and nothing happens while listener2 is unset.
        if (listener2 != null) {
            listener2.onRewardGuideRequested();
        }
    }

    /**
     * Returns false without touching the manager when the back stack is empty. Once the screen's
     * state is saved (it is closing), its back stack goes with it and nothing is popped.
     */
    public boolean closeCommentPanel() {
        if (fragmentManager.getBackStackEntryCount() <= 0) {
            return false;
        }
        if (fragmentManager.isStateSaved()) {
            return true;
        }

        try {
            // 1 pops the "CommentFragment" entry itself as well
            fragmentManager.popBackStack("CommentFragment", 1);
        } catch (IllegalStateException e) {
            // If the manager refuses the pop, the error is printed and the method still returns
            // true.
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected VideoPageAdapter createAdapter(VerticalViewPager viewPager, CompositeDisposable lifecycle) {
        // The adapter takes the data source's type and key as they are when it is created, along
        // with this fragment as its action listener.
        VideoActionParams params = new VideoActionParams(viewPager.getContext(),
                VideoDataSource.instance.getSourceType(),
                VideoDataSource.instance.getSourceKey(),
                lifecycle, this, getHost().isNormalPlaybackPage());

        return new VideoItemController(params);
    }

    public void setGalleryListener(GalleryCallback listener) {
        this.galleryListener = listener;
    }

    /**
     * Called from the comment panel's select listener; it updates the adapter and posts the
     * recording id on the default EventBus wrapped in a TextHolder.
     */
    public void onFavoriteChanged(String recordingId, boolean isFavorite) {
        getAdapter().updateCommentCount(isFavorite);
        TextHolder holder = new TextHolder(recordingId);
        EventBus.getDefault().post(holder);
    }

    public void onVideoStateChanged(String videoId, boolean paused) {
        // The adapter is updated for any video, but the share manager only when videoId matches
        // the current video; videoId must not be null because equals is called on it.
        getAdapter().updateFavored(videoId, paused);

        final VideoInfo info = getCurrentVideo();
        if (info != null && videoId.equals(info.recording_id)) {
            ShareManager.getInstance().updateState(paused);
        }
    }

    @Override
    public void onCollectVideo(VideoInfo videoInfo) {
        if (listener2 != null) {
            listener2.onVideoRemoved(videoInfo);
        }
    }

    public void addMention(String pendingKey, String clubId, List<MentionInfo> mentionList) {
        getAdapter().updateDescription(viewPager, pendingKey, clubId, mentionList);
    }

    @Override
    protected VideoItemController getAdapter() {
        return (VideoItemController) super.getAdapter();
    }

    @Override
    protected VideoPlayerFragment getHost() {
        return (VideoPlayerFragment) super.getHost();
    }

    @Override
    public void onPageSelected(int position) {
        // Runs super first, then compares previousIndex with currentIndex to log a previous or
        // next watch event; equal indexes log nothing.
        super.onPageSelected(position);
        if (previousIndex > currentIndex) {
            AppAnalytics.logEvent(AnalyticsEvents.watchPreviousVideo, null);
        } else if (previousIndex < currentIndex) {
            AppAnalytics.logEvent(AnalyticsEvents.watchNextVideo, null);
        }

        // Reaching any page past the first marks the slide-up switch guide as shown.
        if (position > 0) {
            GuideManager.withGuide(SlideUpSwitchGuide.class, Guide::markShown);
        }

        // An added gallery follows the pager by selecting the tab at the same position.
        Fragment fragment = fragmentManager.findFragmentByTag("VideoGalleryFragment");
        if (fragment instanceof VideoGalleryFragment && fragment.isAdded()) {
            ((VideoGalleryFragment) fragment).selectTab(position);
        }
    }

    public void onVideoItemUpdated(VideoInfo info, int position) {
        getAdapter().refreshItem(info, position);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // While refreshing, both vertical paging and another pull-to-refresh are disabled, and
        // both come back when refreshing ends.
        getAdapter().setRefreshing(isRefreshing);
        viewPager.setVerticalScrollEnable(!isRefreshing);
        refreshLayout.setRefreshEnabled(!isRefreshing);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Loading and setCommentsEnabled both map straight to the adapter's active flag.
        getAdapter().setActive(isLoading);
    }

    public void setSplashVideoAdvertisement(boolean isSplashVideoAdvertisement) {
        getAdapter().setSplashVideoAdvertisement(isSplashVideoAdvertisement);
    }

    public void setPlaybackEnabled(boolean enabled) {
        getAdapter().setPlaybackEnabled(enabled);
    }

    public void setCommentsEnabled(boolean enabled) {
        getAdapter().setActive(enabled);
    }

    @Override
    public void onViewDragged(View v, float downX, float downY) {
        if (v instanceof VideoItemView) {
            // The praise effect plays at the touch point, with the coordinates truncated to whole
            // pixels, and only on video item views.
            PraiseEffect.create((VideoItemView) v, (int) downX, (int) downY).play();
        }
    }

    @Override
    public void onVideoChanged(int position, VideoInfo item) {
        // A long press that arrives after the host or its context is gone shows no menu and logs
        // nothing.
        if (getHost() == null || getHost().getContext() == null) {
            return;
        }

        // The tail options need the session to allow tailing topic recordings and the item to have
        // topic_info. The page type is 0 on the main page and 1 elsewhere. The listener keeps this
        // item and position for every later action.
        new VideoLongPressMenu(getHost().getContext())
                .setInternalEnabled(VideoRewardManager.getInstance().isEnabled())
                .setFavored(item.aside.favored)
                .setSourceType(VideoDataSource.instance.getSourceType())
                .setTailState(UserSession.getInstance().isTopicRecordingTail() && item.topic_info != null, item.isTail())
                .setPageType(getHost().isMainPage() ? 0 : 1)
                .setMenuListener(new LongPressMenuListener(this, item, position)).show();

        Bundle bundle = new Bundle();
        bundle.putString("movieid", item.recording_id);
        AppAnalytics.logEvent("home_player_press", bundle);
    }

    @Override
    public void onVideoItemChanged(VideoInfo info, int type) {
        if (listener2 != null) {
            listener2.onVideoAction(info, type);
        }
    }

    @Override
    public boolean onInterceptTouch(MotionEvent event) {
        // With no adapter the touch is not intercepted; otherwise the adapter decides.
        return getAdapter() != null && getAdapter().handleTouch(event);
    }

    @Override
    public void onLoadMore() {
        // While the navigation panel shows, a load-more request only hides it, and loading waits
        // for the next request.
        if (gestureLayout.isNavShowing()) {
            gestureLayout.hideNav();
        } else {
            listener.onLoadMoreRequested();
        }
    }

    @Override
    public void onListStateChanged(VideoListState state) {
    }

    public void setCommentCount(int count) {
        Fragment fragment = fragmentManager.findFragmentByTag("CommentFragment");
        // Only an added comment panel receives the count, passed as the second argument of
        // onKeyboardHeightChanged with 0 as the first.
        if (fragment != null && fragment.isAdded()) {
            CommentFragment commentFragment = (CommentFragment) fragment;
            commentFragment.onKeyboardHeightChanged(0, count);
        }
    }

    public void setListener(VideoInteractionListener listener) {
        this.listener2 = listener;
    }

    public void setPageState(int value) {
        stateTracker.push(value);
    }

    @Override
    public void onDeleteItem(long id) {
        NavigationUtils.navigateToFaceu(getHost().getActivity(), id);
    }

    @Override
    public void onSetTop(long topicId, TOPInfo recordingId) {
        NavigationUtils.navigateToMusicTopicWithInfo(getHost().getActivity(), topicId, recordingId);
    }

    @Override
    public void onBlockUser(long topicId) {
        NavigationUtils.navigateToTopic(getHost().getActivity(), topicId);
    }

    @Override
    public void onVideoShare(@NonNull VideoInfo videoInfo, String pendingId) {
        // Opens the comment panel under the tag and back stack name that closeCommentPanel pops
        // and setCommentCount looks up. Its close listener is closeCommentPanel and its select
        // listener feeds onFavoriteChanged.
        CommentFragment fragment = new CommentFragment();
        fragment.setCloseListener(this::closeCommentPanel);
        fragment.setSelectListener(
                (flag, commentItem) -> onFavoriteChanged(String.valueOf(videoInfo.recording_id), flag));
        fragment.setVideoInfo(videoInfo);
        fragment.setRecordingId(videoInfo.recording_id);
        fragment.setPendingKey(pendingId);
        fragment.setPageSource(videoInfo.small_static_cover_url);
        fragment.setSourceId(videoInfo.user_id);
        fragment.setRocketCount(videoInfo.rocket);
        // A video without a club passes a null club id.
        String clubId = (videoInfo.club == null) ? null : videoInfo.club.club_id;
        fragment.setClubId(clubId);
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,
                R.anim.slide_bottom_in, R.anim.slide_bottom_out)
                .addToBackStack("CommentFragment").add(R.id.fragment_container, fragment,
                        "CommentFragment")
                .commit();
    }

    public void onCommentLikeChanged(String comment_id, boolean isLike) {
        getAdapter().updateNeighborFollowState(viewPager, comment_id, isLike);
    }

    @Override
    public void onDownloadVideo(VideoInfo info) {
        if (listener2 != null) {
            listener2.onCommentRemoved(info);
        }
    }

    @Override
    public void onReport(String recordingId) {
        if (listener2 != null) {
            listener2.showRocketGuide(recordingId);
        }
    }

    @Override
    public void onUnfollowUser(long topicId) {
        NavigationUtils.navigateToMusicTopic(getHost().getActivity(), topicId);
    }

    /** The viewer is not interested in this author: his other videos leave the list, then the one on screen. */
    public void onUnfollowUser(String userId) {
        List<VideoInfo> videos = getAdapter().getVideos();
        // Walking backwards keeps the indexes not yet visited valid after each removal, and every
        // removal before currentIndex shifts it down by one. For example, with current 3 and
        // matches at 1 and 5: 5 goes and current stays 3, then 1 goes and current becomes 2, and
        // removeCurrentVideo then removes index 2.
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (i != currentIndex && userId.equals(videos.get(i).user_id)) {
                videos.remove(i);
                if (i < currentIndex) currentIndex--;
            }
        }
        removeCurrentVideo();
    }

    @Override
    public void onCommentLiked(String recordingId, boolean isLiked) {
        if (listener2 != null) {
            listener2.onFlagChanged(recordingId, isLiked);
        }
    }

    public void removeVideo(String recordingId) {
        getAdapter().removeVideo(recordingId);
    }

    @Override
    public void onVideoLike(VideoInfo info, int type) {
        // listener2 hears the recording and type before the list changes.
        if (listener2 != null) {
            listener2.onTagAction(info.recording_id, type);
        }

        // 2 hides the author, any other value hides only this video
        if (type == 2) {
            onUnfollowUser(info.user_id);
            ToastUtils.showCustomShortRes(R.string.dislike_author_toast);
        } else {
            removeCurrentVideo();
            ToastUtils.showCustomShortRes(R.string.dislike_video_toast);
        }
    }

    @Override
    public void onDismiss() {
        // Shows the share sheet for the current video; without a video or an author it only logs
        // and returns.
        final VideoInfo videoInfo = getCurrentVideo();
        if (videoInfo == null || videoInfo.recording_author == null) {
            LogUtils.logVerbose("share", "videoInfo == null || videoInfo.recording_author == null");
            return;
        }

        String userId = UserSession.getInstance().getUserId();
        // A video counts as the viewer's own only when a user id exists and equals the author's
        // id, and only then is the delete option added.
        boolean isOwn = !StringUtils.isEmpty(userId)
                && userId.equals(videoInfo.recording_author.user_id);

        ShareData shareData = new ShareData();
        shareData.title = String.format(StorageConfig.getInstance().getContext().getString(R.string.share_title),
                videoInfo.recording_author.nick_name);
        shareData.description = StorageConfig.getInstance().getContext().getString(R.string.share_def_des);
        shareData.imageUrl = videoInfo.static_cover_url;
        shareData.linkUrl = ShareManager.buildShareUrl(videoInfo.recording_id);
        shareData.shareId = videoInfo.recording_id;
        // The share result callbacks are empty, so success, failure and cancel are not acted on.
        ShareManager.getInstance().showShareDialog(getHost().getActivity(), shareData, new ShareCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onCancel() {

            }
        }, videoInfo);

        // The shooting-together option appears only for videos whose canMatch is set.
        if (videoInfo.canMatch) {
            ShareManager.getInstance().addShootingTogetherOption(getHost().getActivity(), videoInfo);
        }

        if (isOwn) {
            ShareManager.getInstance().addDeleteOption();
        }

        ShareManager.getInstance().setDeleteListener(v -> {
            // Each share-sheet action first checks that the host activity is still alive, because
            // it may run after the screen has closed.
            if (!CommonUtils.isActivityAlive(getHost().getActivity())) {
                return;
            }

            MessageDialog dialog = new MessageDialog(getHost().getActivity())
                    .setTitleAndMessageRes(R.string.notice, R.string.delete_works_warning);

            dialog.setCancelAndConfirm(R.string.cancel, null, R.string.delete, v1 -> {
                // A missing author sends an empty author id with the delete confirmation.
                String authorId = (videoInfo.recording_author != null) ? videoInfo.recording_author.user_id
                        : "";
                if (listener2 != null) {
                    listener2.onDeleteConfirmed(videoInfo.recording_id, authorId);
                }

            }).show();
        });

        // The sheet starts its collect option from the video's favored flag, and false when aside
        // is missing.
        boolean isCollected = videoInfo.aside != null && videoInfo.aside.favored;
        ShareManager.getInstance().setCollectListener(v -> {
            if (!CommonUtils.isActivityAlive(getHost().getActivity())) {
                return;
            }

            if (!UserSession.getInstance().isLoggedIn()) {
                NavigationUtils.navigateToLogin(getHost().getActivity());
                return;
            }

            if (!NetworkUtils.isNetworkConnected(getHost().getActivity())) {
                ToastUtils.showCustomShortRes(R.string.network_exception);
                return;
            }

            // The toggle applies only if the video on screen is still the one the sheet was opened
            // for, and it flips that video's current favored flag.
            VideoInfo current = getCurrentVideo();
            if (current != null && current.aside != null && !StringUtils.isEmpty(current.recording_id)
                    && current.recording_id.equals(videoInfo.recording_id)) {
                onFollowStateChanged(videoInfo.recording_id, !current.aside.favored);
            }

        }, isCollected);
    }

    @Override
    public void onReset() {
        // A back or reset first closes the right navigation, then an opened gallery, and only
        // otherwise falls through to the base reset.
        if (gestureLayout.isNavEnabled() && gestureLayout.getGestureState() == GestureState.RIGHT_NAV_ON) {
            gestureLayout.switchState(GestureState.VIDEO);
        } else {
            Fragment galleryFragment = fragmentManager.findFragmentByTag("VideoGalleryFragment");
            if (galleryFragment instanceof VideoGalleryFragment && galleryFragment.isAdded()) {
                VideoGalleryFragment fragment = (VideoGalleryFragment) galleryFragment;
                if (fragment.isOpened()) {
                    fragment.dismissGallery();
                    return;
                }
            }

            super.onReset();
        }
    }

    @Override
    public void onFollowUser(UserInfo author) {
        if (listener2 != null) {
            listener2.onFollowUser(author);
        }
    }

    @Override
    public void onFollowStateChanged(String recordId, boolean isFollowing) {
        if (listener2 != null) {
            // a favourite is added through onFlagRemoved(true) and removed through onFlagRemoved(false)
            if (isFollowing) {
                listener2.onFlagRemoved(recordId, true);
            } else {
                listener2.onFlagRemoved(recordId, false);
            }
        }
    }

    @Override
    public void onPublishComment(String replyTo, String clubId, List<MentionInfo> mentionInfos) {
        if (listener2 != null) {
            listener2.onPostWithMentions(replyTo, clubId, mentionInfos);
        }
    }

    @Override
    public void onSearchKeyword(String url) {
        // The host is marked not visible while the inner player shows the URL, and the player's
        // release callback marks it visible again.
        getHost().setUserVisibleHint(false);
        com.belraren.mobile.ui.video.base.VideoPlayerFragment palyer = new com.belraren.mobile.ui.video.base.VideoPlayerFragment();
        palyer.setReleaseCallback(() -> getHost().setUserVisibleHint(true));
        palyer.setVideoUrl(url);
        // The player is added under the back stack name "player", so back navigation removes it.
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out,
                R.anim.slide_bottom_in, R.anim.slide_bottom_out)
                .addToBackStack("player").add(R.id.fragment_container, palyer, "player").commit();
    }

    public void showGallery(GalleryData data) {
        // The gallery is added, and the adapter is set inactive at once, before the open callback
        // runs.
        VideoGalleryFragment galleryFragment = VideoGalleryFragment.newInstance(this, data);
        galleryFragment.setVisibilityListener(new GalleryVisibilityListener() {
            @Override
            public void onOpened() {
                if (detailListener != null) {
                    detailListener.onLeavePage();
                }

                // Opening pops one page state. State 2 skips the deactivation here, though the
                // adapter was already set inactive when the gallery was added.
                final int state = stateTracker.pop();
                if (state != 2) {
                    getAdapter().setActive(false);
                }

                EventBus.getDefault().post(new ToggleState(false));
            }

            @Override
            public void onClosed() {
                // Closing removes the gallery fragment itself, with the slide-out animation.
                Fragment fragment = fragmentManager
                        .findFragmentByTag("VideoGalleryFragment");
                if (null != fragment) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out)
                            .remove(fragment).commit();
                }

                if (detailListener != null) {
                    detailListener.onEnterPage();
                }

                // Closing pops another state. A 1 on top leaves the adapter inactive, and any
                // other value reactivates it.
                final int state = stateTracker.pop();
                if (state != 1) {
                    getAdapter().setActive(true);
                }

                EventBus.getDefault().post(new ToggleState(true));
            }
        });
        fragmentManager.beginTransaction().add(R.id.fragment_container, galleryFragment, "VideoGalleryFragment").commit();
        getAdapter().setActive(false);
    }

    /** Keeps the gallery data that openGallery shows. */
    public void setGalleryData(GalleryData data) {
        this.galleryData = data;
    }

    /**
     * Shows whatever setGalleryData stored last.
     */
    public void openGallery() {
        showGallery(galleryData);
    }

    public void setDetailListener(VideoPageCallback listener) {
        this.detailListener = listener;
    }

    @Override
    public void onListenerAttached(GalleryCallback listener) {
    }

    @Override
    public void onPositionChanged(int oldPosition, int position, int totalCount) {
        // The position change is passed on to galleryListener unchanged.
        galleryListener.onPositionChanged(oldPosition, position, totalCount);
    }

    public void onRocketLaunched(RocketLaunchResult result) {
        getAdapter().onRocketLaunched(result);
    }

    @Override
    public void onDataLoaded(GalleryData data, int internalPosition, boolean hasMoreBefore, boolean hasMoreAfter) {
        galleryListener.onDataLoaded(data, internalPosition, hasMoreBefore, hasMoreAfter);
    }

    @Override
    public void onChildAttached(int position, int totalCount, GalleryCallback listener) {
        galleryListener.onChildAttached(position, totalCount, listener);
    }

    void setTopOffset(Rect rect) {
        // Only a positive top inset changes the adapter's status bar offset; a null rect or top 0
        // leaves it as it was.
        if (rect != null && rect.top > 0) {
            getAdapter().setStatusBarOffset(rect.top);
        }
    }
}
