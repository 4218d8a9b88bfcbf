/*
 * Drives a vertical paging video feed. It owns a VideoAdapter attached to the given pager and
 * tracks the current and previous page index. It forwards item actions from the adapter to an
 * ActionListener, or opens navigation, sharing and comment screens. setVideoList loads data and
 * picks the starting page. When the pager starts settling on a new page, the handler stops the
 * shared player, swaps the adapter's primary view, releases the old page's texture and calls
 * bindCurrent, which hands the current video and view to the listener and preloads the next URL.
 * setActionListener must be called before any of these paths run, because the listener is called
 * without a null check.
 */
package com.belraren.mobile.ui.video;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belraren.library.app.AppConfig;
import app.log.LogUtils;
import app.log.StringUtils;
import com.belraren.library.http.ApiConfig;
import com.belraren.mobile.util.Analytics;
import com.belraren.mobile.util.AnalyticsEvent;
import com.belraren.mobile.util.Navigator;
import com.belraren.mobile.util.ResourceUtils;
import com.belraren.mobile.model.main.Advertisement;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.comment.CommentFragment;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareInfo;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.ui.video.navigation.VideoNavigation;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.preload.VideoPreloader;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.video.view.PullToRefreshLayout;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.mobile.ui.video.view.disc.DiscAnimation;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

import java.util.List;

public class VideoActionHandler implements ViewPager.OnPageChangeListener,
        VideoAdapter.VideoActionListener{
    private final static String TAG = VideoActionHandler.class.getSimpleName();
    /**
     * Host callbacks. The handler calls these from adapter actions, paging, deletion confirmation
     * and profile fallback, passing arguments straight through. For example, applyCover receives
     * the video's recording_id and the author's user id.
     */
    public static interface ActionListener {
        void bindVideo(VideoInfo info, VideoItemView view);

        void applyFollow(String videoId, boolean followed);

        void applyLike(String videoId, boolean liked);

        void showUserInfo(UserInfo userInfo);

        void applyCover(String coverId, String videoId);

        void applyVideoUrl(String videoId, String url);

        void onPageSettled();

        void onNoMoreVideos();
    }

    /**
     * Marks that no page is pending; pager positions start at 0, so -1 never matches a real page.
     */
    private static final int NO_POSITION = -1;

    private VideoAdapter adapter;
    private VerticalViewPager viewPager;
    /**
     * currentIndex is the page treated as active. previousIndex is the page whose texture is
     * released on the next switch, and it is set equal to currentIndex after every switch.
     */
    private int currentIndex, previousIndex;
    private PullToRefreshLayout refreshLayout;
    private GestureProxyLayout gestureLayout;
    private VideoFragment videoFragment;
    private FragmentManager fragmentManager;
    private ActionListener actionListener;
    // 评论视图
    private CommentFragment commentFragment;
    /**
     * Page that, once selected, triggers onPageSettled a single time.
     */
    private int pendingIndex = NO_POSITION;

    /**
     * The fragment manager is read from the fragment at construction and reused for every comment
     * transaction. The handler registers itself as both the adapter's action listener and the
     * pager's page listener.
     */
    public VideoActionHandler(VideoFragment videoFragment, VerticalViewPager viewPager, PullToRefreshLayout refreshLayout
            , GestureProxyLayout layout) {
        this.fragmentManager = videoFragment.getFragmentManager();
        this.videoFragment = videoFragment;
        this.viewPager = viewPager;
        adapter = new VideoAdapter(viewPager.getContext(), VideoNavigation.INSTANCE.getSource(), VideoNavigation.INSTANCE.getExtra());
        adapter.setVideoActionListener(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);

        this.refreshLayout = refreshLayout;
        this.refreshLayout.setVerticalViewPager(viewPager);
        this.gestureLayout = layout;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * An empty list changes nothing. With needPend, pendingIndex becomes count minus half the
     * batch: a count of 30 after the update with a batch of 10 gives 25. When isDetail is set, the
     * data is updated but no page is moved or bound.
     */
    public void setVideoList(List<VideoInfo> list, int index, boolean isFeed, boolean isDetail, boolean needPend) {
        boolean smoothScroll = false;
        if (list.size() > 0) {
            int size = list.size();
            adapter.updateData(list, isFeed, isDetail);
            if (needPend) {
                pendingIndex = adapter.getCount() - size / 2;
            }
            if (!isDetail) {
                // Only a positive index is taken as is, so index 0 falls through to the defaults.
                // A feed starts at 0. Otherwise it starts at the first page of the batch, counted
                // from the end: 30 - 10 = 20, reached with a smooth scroll.
                if (index > 0) {
                    currentIndex = index;
                } else {
                    if (isFeed) {
                        currentIndex = 0;
                    } else {
                        currentIndex = adapter.getCount() - size;
                        smoothScroll = true;
                    }
                }
                // Keeping previousIndex equal to currentIndex means the first later switch
                // releases this starting page.
                previousIndex = currentIndex;

                viewPager.setCurrentItem(currentIndex, smoothScroll);
                // Update the initial state of views.
                viewPager.post(this::bindCurrent);
            }
        }
    }

    public void addAdvertisement(Advertisement.AdvertiseInfo item) {
        if (adapter != null) {
            adapter.setAdvertiseInfo(item);
        }
    }

    public void playCurrent() {
        // All follow-up runs only when the adapter reports a removal.
        if (adapter.removeVideo(currentIndex)) {
            // Adjust if the deletion is at the tail of the list.
            if (currentIndex > adapter.getCount() - 1) {
                // For example, removing page 4 of 5 leaves 4 pages, so the index is clamped to 3.
                // If no pages remain, the clamp yields -1.
                currentIndex = adapter.getCount() - 1;
            }
            if (currentIndex < 0) {
                actionListener.onNoMoreVideos();
                return;
            }
            // Syncing previousIndex stops the next switch from releasing the page now shown.
            previousIndex = currentIndex;
            viewPager.setCurrentItem(currentIndex, true);
            viewPager.post(this::bindCurrent);
        }
    }

    public void releaseCurrent() {
        adapter.activatePage(currentIndex);
    }

    public void enterLoadingState() {
        adapter.setPlayerVisible(false);
        adapter.updatePrimaryState(1);
    }

    public void enterEndState() {
        adapter.updatePrimaryState(2);
    }

    public void clearVideos() {
        adapter.showBackground();
    }

    public void pauseAll() {
        if (adapter != null) {
            adapter.resetPrimaryView();
        }
    }

    public void resumeAll() {
        if (adapter != null) {
            adapter.cancelHintTimer();
        }
    }

    public void setPullEnabled(boolean enabled) {
        adapter.setContentVisible(enabled);
    }

    public void updateCommentCount(int notifyEvent) {
        // The comment fragment gets the value only while it exists and is added.
        if (commentFragment != null && commentFragment.isAdded()) {
            commentFragment.onKeyboardHeightChanged(notifyEvent);
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        adapter.updateCommentCount(enabled);
    }

    public void updateFollowState(String userId, boolean followed) {
        adapter.updateFollowState(viewPager, userId, followed);
    }

    public void refreshVideos() {
        adapter.refreshLikeStates(viewPager);
    }

    public void updateLikeState(String videoId, boolean liked) {
        adapter.updateFavorState(viewPager, videoId, liked);
    }

    public void updateVideoUrl(String videoId, String videoUrl) {
        adapter.updateDescription(viewPager, videoId, videoUrl);
    }

    public void notifyDataChanged() {
        adapter.incrementHintCount();
    }

    public VideoInfo getCurrentVideo() {
        return adapter.getVideoInfo(currentIndex);
    }

    public void resetPlayback() {
        adapter.reset();
        closeComments();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The pending page fires onPageSettled only once and is then cleared. Moves to a higher
     * position are logged as VIDEO_NEXT when the pager starts settling.
     */
    @Override
    public void onPageSelected(int position) {
        // Nothing else runs on selection; the page switch itself is done when the scroll state
        // reaches settling.
        if (pendingIndex == position) {
            pendingIndex = NO_POSITION;
            actionListener.onPageSettled();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Touch on the gesture layout is turned off while dragging and back on at idle, so taps
        // are ignored mid-drag.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            gestureLayout.setTouchEnabled(false);
        } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
            // While settling, getCurrentItem already reports the target page.
            int newIndex = viewPager.getCurrentItem();
            // A settle back onto the same page, such as a drag released short, changes nothing.
            if (currentIndex != newIndex) {
                if (newIndex > currentIndex) {
                    Analytics.logEvent(AnalyticsEvent.VIDEO_NEXT, (Bundle) null);
                }
                currentIndex = newIndex;

                adapter.resetPausedView();

                VideoPlayerManager.getInstance().stop();

                // Page views are looked up by an Integer tag equal to their position. If no view
                // carries that tag, null is passed on.
                VideoItemView currentItemView = (VideoItemView) viewPager.findViewWithTag(currentIndex);
                adapter.setPrimaryView(currentItemView);

                VideoItemView previousItemView = (VideoItemView) viewPager.findViewWithTag(previousIndex);
                adapter.releaseTexture(previousItemView);

                // The new page becomes the one to release on the following switch.
                this.previousIndex = currentIndex;

                bindCurrent();
            }
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            gestureLayout.setTouchEnabled(true);
        }
    }

    public void bindCurrent() {
        // Both the view and the video may be null if the adapter has no entry at currentIndex;
        // they are passed to the listener unchecked.
        VideoItemView itemView = (VideoItemView) viewPager.findViewWithTag(currentIndex);
        actionListener.bindVideo(adapter.getVideoInfo(currentIndex), itemView);
        preloadNext(currentIndex);
    }

    /**
     * The parameter shadows the field. Preloading targets the page after it and is skipped when
     * there is no next video or its URL is empty, as on the last page.
     */
    public void preloadNext(int currentIndex) {
        final VideoInfo videoInfo = adapter.getVideoInfo(currentIndex + 1);
        if (videoInfo == null || StringUtils.isEmpty(videoInfo.video_url)) {
            return;
        }
        VideoPreloader.getInstance().preload(videoInfo.video_url);
    }

    @Override
    public void openProfile() {
        // When the personal page is unavailable, the same onNoMoreVideos callback used for an
        // empty list is fired.
        if (gestureLayout.isPersonalPageAvailable()) {
            gestureLayout.showPage(GestureProxyLayout.Index.PERSONAL);
        } else {
            actionListener.onNoMoreVideos();
        }
    }

    @Override
    public void openTopic(long topicId) {
        Navigator.openTopic(videoFragment.getActivity(), topicId);
    }

    @Override
    public void openMusic(long musicId) {
        Navigator.openMusic(videoFragment.getActivity(), musicId);
    }

    @Override
    public void openComments(long videoId, String cover) {
        // A new fragment is created on every call and replaces the field. Its close callback pops
        // it, and its comment callback is routed through setSwipeEnabled to
        // adapter.updateCommentCount.
        commentFragment = new CommentFragment();
        commentFragment.setCloseListener(this::closeComments);
        commentFragment.setCommentListener(this::setSwipeEnabled);
        commentFragment.reloadForVideo(videoId);
        commentFragment.setCoverUrl(cover);
        String tag = CommentFragment.class.getSimpleName();
        // The transaction is added to the back stack under the class's simple name, which
        // closeComments pops by. commitAllowingStateLoss lets it commit even after the activity's
        // state is saved.
        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out, R.anim.slide_bottom_in, R.anim.slide_bottom_out)
                .addToBackStack(tag)
                .add(R.id.fragment_container, commentFragment, tag)
                .commitAllowingStateLoss();
    }

    public boolean closeComments() {
        // Any back stack entry counts, not only the comment one. The pop is inclusive up to the
        // most recent entry with the comment tag.
        boolean handled = fragmentManager.getBackStackEntryCount() > 0;

        if (handled) {
            String tag = CommentFragment.class.getSimpleName();
            try {
                // If the pop throws IllegalStateException, the stack trace is printed and the
                // method still returns true.
                fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return handled;
    }

    @Override
    public void showOptions(boolean self) {
        VideoInfo videoInfo = getCurrentVideo();
        // Without a current video or its author nothing is shown, because the title needs the
        // author's nickname.
        if (videoInfo == null || videoInfo.recording_author == null) {
            LogUtils.log("share", "videoInfo == null || videoInfo.recording_author == null");
        } else {
            ShareInfo info = new ShareInfo();
            String key = AppConfig.getInstance().getContext().getString(R.string.share_title);
            info.title = String.format(key, videoInfo.recording_author.nick_name);
            info.description = AppConfig.getInstance().getContext().getString(R.string.share_def_des);
            info.imageUrl = videoInfo.static_cover_url;
            // The share link carries user_id only when logged in; recording_id is always included.
            if (LoginManager.getInstance().isLoggedIn()) {
                info.url = ApiConfig.SHARE_URL + "?user_id=" + LoginManager.getInstance().getUserId() + "&recording_id=" + videoInfo.recording_id;
            } else {
                info.url = ApiConfig.SHARE_URL + "?recording_id=" + videoInfo.recording_id;
            }
            info.videoId = videoInfo.recording_id;
            FragmentActivity fragmentActivity = videoFragment.getActivity();
            // All three share callbacks do nothing.
            ShareCallback callback = new ShareCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onFailure() {

                }
            };
            ShareManager.getInstance().show(fragmentActivity, info, callback, videoInfo);
            if (videoInfo.canMatch) {
                ShareManager.getInstance().showMatchOption(fragmentActivity, videoInfo);
            }
            if (self) {
                ShareManager.getInstance().showDeleteOption();
            }
            // The delete listener is registered on every call, whether or not the delete option
            // was shown.
            ShareManager.getInstance().setDeleteListener(view -> {
                // The dialog needs both a live fragment activity and a valid captured activity.
                if (videoFragment.getActivity() != null) {
                    if (ResourceUtils.isActivityValid(fragmentActivity)) {
                        MessageDialog messageDialog = new MessageDialog(videoFragment.getActivity());
                        messageDialog.setMessage(R.string.del_video_prompt)
                                .setButtons(R.string.cancel, null,
                                        R.string.delete, view1 -> {
                                            // Falls back to an empty user id if the author is null
                                            // when Delete is tapped.
                                            String userId = videoInfo.recording_author != null ? videoInfo.recording_author.user_id : "";
                                            actionListener.applyCover(videoInfo.recording_id, userId);
                                        })
                                .show();
                    }
                }
            });
        }
    }

    @Override
    public void followUser(UserInfo item) {
        actionListener.showUserInfo(item);
    }

    @Override
    public void updateLike(String videoId, boolean added) {
        actionListener.applyFollow(videoId, added);
    }

    @Override
    public void updateFavor(String videoId, boolean favored) {
        actionListener.applyLike(videoId, favored);
    }

    @Override
    public void saveDescription(String videoId, String description) {
        actionListener.applyVideoUrl(videoId, description);
    }

    @Override
    public void onSwipeUp() {
        // Toggles playback. A playing video is paused, moved to end state and keeps the player
        // visible. Otherwise playback resumes and the loading state hides the player.
        boolean paused = false;

        if (VideoPlayerManager.getInstance().isPlaying()) {
            paused = true;
            VideoPlayerManager.getInstance().pause();
        } else {
            VideoPlayerManager.getInstance().resume();
        }

        if (paused) {
            enterEndState();
            adapter.setPlayerVisible(paused);
        } else {
            enterLoadingState();
        }
    }

    @Override
    public void onSwipeDown() {

    }

    @Override
    public void onGestureTap(View view, float x, float y) {
        // The disc animation starts at the tap coordinates, and only on video item views.
        if (view instanceof VideoItemView) {
            DiscAnimation.create((VideoItemView) view, (int) x, (int) y).start();
        }
    }
}
