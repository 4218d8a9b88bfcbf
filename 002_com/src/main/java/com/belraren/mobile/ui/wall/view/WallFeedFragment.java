/*
 * Drives a vertically scrolling feed of video items and plays the video of the selected item,
 * leaving the data source, adapter, layout and page details to subclasses through the abstract
 * hooks. onCreate builds the objects that outlive the view: the player, the playback-progress
 * store and the action presenter. onCreateView then builds the report controller and calls
 * bindViews, which wires the RecyclerView, its LinearLayoutManager, the CenterItemSelector and the
 * load-more listener, and the event handlers and callbacks expect both steps to have run.
 * onItemSelected attaches the one shared player to the chosen holder's texture view and resumes
 * from stored progress, while onItemStateChanged pauses and records progress for the holder being
 * left. Main-thread EventBus handlers patch rocket, like and favorite state in the adapter and
 * update only the holder laid out at the changed position, and comment dialogs live in the
 * fragment manager of the outermost parent fragment.
 */
package com.belraren.mobile.ui.wall.view;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.club.PrivateVideoVerifyResult;
import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.wall.WallItemMoreActionInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.club.repository.ClubRepository;
import com.belraren.mobile.ui.comment.CommentFragment;
import com.belraren.mobile.ui.feed.view.EndlessScrollListener;
import com.belraren.mobile.ui.follow.FollowCache;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.property.PropertyDialog;
import com.belraren.mobile.ui.record.sharevideo.DownloadVideoShare;
import com.belraren.mobile.ui.rocketsend.RocketResultDispatcher;
import com.belraren.mobile.ui.rocketsend.RocketState;
import com.belraren.mobile.ui.rocket.dialog.BindPhoneDialog;
import com.belraren.mobile.ui.rocket.dialog.GuideDialog;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareData;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.ui.video.OptionItem;
import com.belraren.mobile.ui.video.TabItem;
import com.belraren.mobile.ui.video.player.FeedTextureRenderView;
import com.belraren.mobile.ui.video.player.TextureRenderView;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.prefetch.VideoPreloader;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.ui.wall.WallRecyclerView;
import com.belraren.mobile.ui.wall.cache.TypedEntry;
import com.belraren.mobile.ui.wall.cache.ViewState;
import com.belraren.mobile.ui.wall.callback.CenterItemSelector;
import com.belraren.mobile.ui.wall.callback.FeedPresenter;
import com.belraren.mobile.ui.wall.callback.ItemSelectionListener;
import com.belraren.mobile.ui.wall.callback.VideoStateListener;
import com.belraren.mobile.ui.wall.callback.WallItemActionListener;
import com.belraren.mobile.ui.wall.delete.WatchReporter;
import com.belraren.mobile.ui.wall.event.ItemInfo;
import com.belraren.mobile.ui.wall.event.Label;
import com.belraren.mobile.ui.wall.event.Placeholder;
import com.belraren.mobile.ui.wall.playback.MemoryRecordStore;
import com.belraren.mobile.ui.wall.playback.WallVideoPlayer;
import com.belraren.mobile.ui.wall.event2.CommentCallback;
import com.belraren.mobile.ui.wall.event2.CommentPosition;
import com.belraren.mobile.ui.wall.event2.IdCallback;
import com.belraren.mobile.ui.wall.event2.IntPair;
import com.belraren.mobile.ui.wall.event2.LongIntHolder;
import com.belraren.mobile.ui.wall.event2.LongIntPair;
import com.belraren.mobile.ui.wall.playback.story.RecordingStory;
import com.belraren.mobile.ui.wall.playback.story.Story;
import com.belraren.mobile.ui.wall.view.adapter.FeedVideoViewHolder;
import com.belraren.mobile.ui.wall.view.adapter.StoryWallActionButton;
import com.belraren.mobile.ui.wall.view.adapter.WallItemAdapter;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.loading.LoadingDialog;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.BackPressHelper;
import app.util.CommonUtils;
import app.util.ConfigManager;
import app.util.AnimatedImageListener;
import app.util.NavigationUtils;
import app.util.PendingCounter;
import app.config.StorageConfig;
import app.log.StringUtils;
import app.log.LogUtils;
import app.log.NetworkUtils;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Integrated presenter-view for RecyclerView feed list.
 */
public abstract class WallFeedFragment extends BaseFragment implements WallListAccess,
        ItemSelectionListener, TextureHost, WallRecyclerView.LongPressListener, WallItemActionListener {

    /**
     * Delay before the selector acts after a programmatic jump, so RecyclerView gets a layout pass
     * to apply scrollToPosition first; used by scrollToTop and scrollToPendingPosition.
     */
    private static final long SCROLL_DELAY_MS = 200L;

    /**
     * Load-more listener created in bindViews with hasMore set to true; reloadFeed rebinds it to
     * the page state returned by createFeedData.
     */
    protected EndlessScrollListener loadMoreListener;

    protected WallRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    protected WallItemAdapter adapter;

    /**
     * Controller from createWallController, built in onCreateView before the views; it receives
     * watch reports and page and filter changes, and it is refreshed in onDestroyView.
     */
    protected WatchReporter wallController;

    /**
     * Shared player for the whole list, created in onCreate with the callback from
     * createPlayerListener; attachPlayerView points it at one holder's texture view and URL at a
     * time.
     */
    protected WallVideoPlayer playerController;

    protected SwipeRefreshLayout refreshLayout;

    /**
     * Holder last passed to onItemSelected; the player callbacks, verifyPrivateVideo and the
     * fragment's onPause act on it.
     */
    private FeedVideoViewHolder currentHolder;

    private SimpleDraweeView rocketLaunchView;

    /**
     * Set when the user taps the rocket animation view, so onLastFrame does not hide it a second
     * time; cleared when a new animation starts.
     */
    private boolean rocketClicked;
    /**
     * Limits verifyPrivateVideo to one check per selected item: set when a check starts and
     * cleared only when onItemSelected picks an item.
     */
    private boolean privateVerifying = false;

    protected LoadingDialog loadingDialog;
    private GuideDialog taiwanDialog;
    private BindPhoneDialog rocketDialog;

    /**
     * Playback progress keyed by recording id. onItemSelected stores flag 0 with timestamp -1 on a
     * first attach, onItemStateChanged stores flag 1 with the player position when an item is
     * left, and refreshFeed clears it.
     */
    private MemoryRecordStore playCache;

    private View rootView;

    /**
     * Index found by locateVideo for a synced video; it keeps its previous value when no item
     * matches, and reloadFeed and the delayed selection in scrollToPendingPosition both use it.
     */
    private int currentVideoPosition;
    /**
     * Set by handleVideoPositionSync and consumed once by scrollToPendingPosition on the next
     * visible onResume.
     */
    private boolean pendingScrollToVideo;
    private int feedType;

    /**
     * Presenter built in onCreate around the rocket result listener; play, like and favor actions
     * are forwarded to it, and it is destroyed in onDestroyView.
     */
    private VideoStateListener actionHandler;

    /**
     * Created in bindViews and registered as a scroll listener; refreshFeed resets it, and
     * programmatic jumps ask it to select an item.
     */
    private CenterItemSelector scrollHelper;

    /**
     * Linear search of the adapter items for the first RecordingStory whose recording has the
     * given id; other story types and null recordings are skipped. For items [header, video a,
     * video b] and id b it sets currentVideoPosition to 2, and with no match the field keeps its
     * previous value.
     */
    private void locateVideo(String videoId) {
        List<Story> stories = adapter.getItems();
        for (int i = 0; i < stories.size(); i++) {
            Story story = stories.get(i);
            if (story instanceof RecordingStory) {
                VideoInfo videoInfo = ((RecordingStory) story).getRecording();
                if (videoInfo != null && videoId.equals(videoInfo.recording_id)) {
                    currentVideoPosition = i;
                    return;
                }
            }
        }
    }

    /**
     * Shows at most one region-limit dialog at a time: while one is open, further calls return.
     * The dismiss listener clears the field so the next call can build a new dialog. The argument
     * goes to setAvatarUrl as given.
     */
    private void showTaiwanDialog(String url) {
        if (taiwanDialog != null) {
            return;
        }
        taiwanDialog = new GuideDialog.GuideBuilder()
                .setTitle(getString(R.string.dialog_rocket_only_taiwan_title))
                .setContent(getString(R.string.dialog_rocket_only_taiwan_content))
                .setAvatarUrl(url)
                .build();
        taiwanDialog.setDismissListener(new GuideDialog.GuideDismissListener() {
            @Override
            public void onDismiss() {
                taiwanDialog = null;
            }
        });
        taiwanDialog.show(getChildFragmentManager(), GuideDialog.TAG);
    }

    /**
     * Maps each rocket send outcome to UI. Success records the send and the remaining count from
     * the result in the RocketState singleton, then plays the launch animation. Bind-mobile and
     * region-limited outcomes log an analytics event and open their dialogs. Not-enough only logs,
     * and the remaining outcomes show a short toast.
     */
    @NonNull
    private RocketResultDispatcher.Listener createRocketListener() {
        return new RocketResultDispatcher.Listener() {
            @Override
            public void onLaunchSuccess(RocketLaunchResult result, String videoId) {
                RocketState.getInstance().recordSend(videoId, result.remain);
                showRocketAnimation();
            }

            @Override
            public void onSentToAuthor() {
                ToastUtils.showCustomShortRes(R.string.rocket_sent_author_tip);
            }

            @Override
            public void onNotEnough() {
                AppAnalytics.logEvent("rocket_not_enough", (Bundle) null);
            }

            @Override
            public void onAlreadySent() {
                ToastUtils.showCustomShortRes(R.string.rocket_sent_tip);
            }

            @Override
            public void onBindMobile(String videoId, VideoInfo videoInfo) {
                AppAnalytics.logEvent("rocket_bind_mobile", (Bundle) null);
                showRocketDialog(videoId, videoInfo);
            }

            @Override
            public void onTaiwanLimited(String videoId) {
                AppAnalytics.logEvent("rocket_taiwan_limited", (Bundle) null);
                showTaiwanDialog(videoId);
            }

            @Override
            public void onUnknownError() {
                ToastUtils.showCustomShortRes(R.string.unknown_error);
            }
        };
    }

    /**
     * Follows the same single-instance rule as showTaiwanDialog. After a successful bind it
     * replays the play action for the captured video, but only while the fragment is added and
     * visible, so a bind that finishes after the user has left the page triggers nothing.
     */
    private void showRocketDialog(String videoId, final VideoInfo videoInfo) {
        if (rocketDialog != null) {
            return;
        }

        rocketDialog = new BindPhoneDialog.BindPhoneBuilder().setAvatarUrl(videoId).build();

        rocketDialog.setDismissListener(new BindPhoneDialog.BindPhoneListener() {
            @Override
            public void onBindSuccess() {
                if (isAdded() && isVisible()) {
                    actionHandler.onVideoPlay(videoInfo);
                }
            }

            @Override
            public void onDismiss() {
                rocketDialog = null;
            }
        });
        rocketDialog.show(getChildFragmentManager(), BindPhoneDialog.class.getSimpleName());
    }

    /**
     * The callbacks drive the buffering indicator on currentHolder: onReset turns it on, and
     * onStart and onComplete turn it off. onPause reports a watch with the moment flag true,
     * unlike the fragment's own onPause, which passes false. Every branch does nothing while no
     * item has been selected.
     */
    @NonNull
    private WallVideoPlayer.Callback createPlayerListener() {
        return new WallVideoPlayer.Callback() {
            @Override
            public void onReset() {//准备播放
                if (currentHolder != null) {
                    currentHolder.setBuffering(true);
                }
            }

            @Override
            public void onStart() {
                if (currentHolder != null) {
                    currentHolder.setBuffering(false);
                }
            }

            @Override
            public void onPause() {
                if (currentHolder != null) {
                    WallFeedFragment.this.reportVideoWatch(currentHolder.getRecordingId(), true);
                }
            }

            @Override
            public void onComplete() {//播放结束
                if (currentHolder != null) {
                    currentHolder.setBuffering(false);
                }
            }

            @Override
            public void onFailure(int errorCode) {//播放失败
                // A playback failure with a selected item triggers the private-video check.
                // verifyPrivateVideo returns early for other videos or while a check is already running.
                if (currentHolder != null) {
                    verifyPrivateVideo();//俱乐部视频失败尝试重新加载
                }
            }
        };
    }

    /**
     * Supplies the page state that reloadFeed hands to the controller filter and the load-more
     * listener; a null result skips that rebinding, and the list is only redrawn and scrolled.
     */
    protected abstract ViewState createFeedData();

    protected abstract WatchReporter createWallController();

    protected abstract WallItemAdapter createAdapter();

    /**
     * The inflated layout must contain R.id.rv_feed, because bindViews looks it up and uses it
     * without a null check; the refresh layout and rocket view ids are optional.
     */
    protected abstract View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container);

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The controller is created before the views, so subclasses may use wallController inside
        // createContentView, bindViews and createAdapter.
        wallController = createWallController();

        rootView = createContentView(inflater, container);

        bindViews(rootView);

        return rootView;
    }

    protected abstract void showMoreMenu(WallItemMoreActionInfo item);

    /**
     * Releases the player, destroys the presenter and refreshes the controller once the view is
     * gone; the null checks let this run even if creation stopped early.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (playerController != null) {
            playerController.release();
        }
        if (actionHandler != null) {
            actionHandler.destroy();
        }
        if (wallController != null) {
            wallController.refresh();
        }
    }

    /**
     * Get a valid FragmentManager.
     *
     * @return FragmentManager
     */
    private FragmentManager obtainFragmentManager() {
        // Without a parent it uses this fragment's own manager; otherwise it climbs to the
        // outermost ancestor and returns the manager that hosts it. Comment dialogs are added,
        // popped and looked up through this manager, so all of those calls must keep using it to
        // find the "CommentFragment" entry.
        if (getParentFragment() == null) {
            return getFragmentManager();
        }
        Fragment fragment = this;
        while (fragment.getParentFragment() != null) {
            fragment = fragment.getParentFragment();
        }

        return fragment.getFragmentManager();
    }

    /**
     * Re-fetches playback data for a private club video after a play failure. It snapshots the
     * selected video, and on success it copies the verify flag and every URL field into the
     * holder's current video, but only if that video still has the snapshot's recording id. It
     * then reattaches the player to the holder's texture view and restarts playback; a result for
     * an item the user has left is not applied.
     */
    private void verifyPrivateVideo() {
        if (privateVerifying) {
            return;
        }
        final VideoInfo current = currentHolder.getVideoInfo();
        if (current != null && current.isPrivateVideo()) {
            // The flag is set before subscribing, so a second failure while the request is running
            // returns at the top.
            privateVerifying = true;
            new ClubRepository().verifyPrivateVideo(current.club.club_id, current.recording_id)
                    .subscribe(new SingleObserver<PrivateVideoVerifyResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription goes into the inherited disposables collection.
                            disposables.add(d);
                        }

                        @Override
                        public void onSuccess(PrivateVideoVerifyResult result) {
                            final VideoInfo videoInfo = currentHolder.getVideoInfo();
                            // Compares against the holder's current video rather than the
                            // snapshot, because currentHolder may have been reassigned or rebound
                            // while the request ran.
                            if (videoInfo.recording_id.equals(current.recording_id)) {
                                videoInfo.verify = result.getVerify();
                                videoInfo.video_url = result.getVideo_url();
                                videoInfo.long_video_url = result.getLong_video_url();
                                videoInfo.small_static_cover_url = result.getSmall_static_cover_url();
                                videoInfo.small_dynamic_cover_url = result.getSmall_dynamic_cover_url();
                                videoInfo.static_cover_url = result.getStatic_cover_url();
                                videoInfo.dynamic_cover_url = result.getDynamic_cover_url();
                                videoInfo.first_static_cover_url = result.getFirst_static_cover_url();
                                attachPlayerView(currentHolder, currentHolder.findTextureRenderView());
                                VideoPlayerManager.getInstance().startPlayback();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    /**
     * Plays the rocket animation once on the optional launch view. The listener hides the view on
     * the last frame unless a tap has already hidden it. onStart clears the tap flag, so a tap
     * during an earlier animation does not stop this one from hiding itself.
     */
    private void showRocketAnimation() {
        if (rocketLaunchView == null) {
            return;
        }
        rocketLaunchView.setVisibility(View.VISIBLE);
        ImageLoaderHelper.getLoader().displayImage(R.drawable.rocket_fly_animation, rocketLaunchView, 0, new AnimatedImageListener(new AnimatedImageListener.AnimationCallback() {
            @Override
            public void onLastFrame() {
                if (rocketLaunchView.getVisibility() == View.VISIBLE && !rocketClicked) {
                    rocketLaunchView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onStart() {
                rocketClicked = false;
            }
        }));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read first so that getInitialFeedType can rely on them; the progress
        // store, the player (marked visible) and the presenter follow.
        readArguments(getArguments());

        feedType = getInitialFeedType();

        playCache = new MemoryRecordStore();

        playerController = new WallVideoPlayer(createPlayerListener());
        playerController.setVisible(true);

        actionHandler = new FeedPresenter(createRocketListener());
    }

    protected abstract void readArguments(Bundle args);

    @Override
    public void onActionClicked(@NonNull StoryWallActionButton button) {

    }

    /**
     * The event text is the video id. A null result from addRocket stops here; otherwise the
     * pair's second value is the item position and its first is the count passed to onItemCount.
     * Only a holder currently laid out at that position is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedIncreaseVideoRocketsEvent(Label event) {
        if (!isAdded()) {
            return;
        }
        String videoId = event.getText();
        if (StringUtils.isEmpty(videoId)) {
            return;
        }
        IntPair addResult = adapter.addRocket(videoId);
        if (addResult == null) {
            return;
        }

        RecyclerView.ViewHolder holder = findViewHolder(addResult.getSecond());
        if (holder instanceof FeedVideoViewHolder) {
            ((FeedVideoViewHolder) holder).onItemCount(videoId, addResult.getFirst());
        }
    }

    /**
     * The like direction comes from FollowCache: a followed id adds 1 to the adapter count,
     * otherwise 1 is subtracted. The result gives the position to refresh and the value passed to
     * onItemTimestamp.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedLikeStateEvent(ItemInfo event) {
        if (!isAdded()) {
            return;
        }
        String videoId = event.getTitle();
        if (StringUtils.isEmpty(videoId)) {
            return;
        }
        boolean liked = FollowCache.getInstance().isFollowed(videoId);
        LongIntHolder diffResult = adapter.addLikeCount(videoId, liked ? 1L : -1L);
        if (diffResult == null) {
            return;
        }
        RecyclerView.ViewHolder holder = findViewHolder(diffResult.getIndex());
        if (holder instanceof FeedVideoViewHolder) {
            ((FeedVideoViewHolder) holder).onItemTimestamp(videoId, diffResult.getTime());
        }
    }

    /**
     * Asks each laid-out video holder in the visible range to post its rocket display update. With
     * an empty list both bounds are RecyclerView.NO_POSITION (-1), so the loop visits -1 once and
     * findViewHolder returns null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedUpdateUserRocketsEvent(Placeholder event) {
        if (!isAdded()) {
            return;
        }
        int begin = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        for (int i = begin; i <= end; i++) {
            RecyclerView.ViewHolder holder = findViewHolder(i);
            if (holder instanceof FeedVideoViewHolder) {
                ((FeedVideoViewHolder) holder).postRocketUpdate();
            }
        }
    }

    /**
     * Marks the player invisible and reports the selected item's watch with the moment flag false.
     */
    @Override
    public void onPause() {
        super.onPause();
        playerController.setVisible(false);
        if (currentHolder != null) {
            WallFeedFragment.this.reportVideoWatch(currentHolder.getRecordingId(), false);
        }

    }

    /**
     * Visibility is restored every time, but playback is reactivated and a pending jump applied
     * only when the fragment is visible and its user-visible hint is set, so a resumed background
     * tab stays inactive.
     */
    @Override
    public void onResume() {
        super.onResume();
        playerController.setVisible(true);
        if (isVisible() && getUserVisibleHint()) {
            scrollToPendingPosition();
            playerController.setActive(true);
        }
    }

    /**
     * The pending flag is cleared before posting, so a later resume does not repeat the jump.
     * After SCROLL_DELAY_MS the selector selects currentVideoPosition with true as its flag.
     */
    private void scrollToPendingPosition() {
        if (pendingScrollToVideo) {
            pendingScrollToVideo = false;
            recyclerView.postDelayed(() -> {
                if (scrollHelper != null) {
                    scrollHelper.selectItem(currentVideoPosition, true);
                }
            }, SCROLL_DELAY_MS);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncVideoItemPositionEvent(TabItem event) {
        handleVideoPositionSync(event);
    }

    /**
     * Updates the favored state in the adapter for any event that has a video id; the toast
     * appears only when the event is enabled, and its text depends on checked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCollectEvent(OptionItem event) {
        if (!isAdded()) {
            return;
        }
        String videoId = event.text;
        if (StringUtils.isEmpty(videoId)) {
            return;
        }
        adapter.setFavored(videoId, event.checked);

        if (event.enabled) {
            if (event.checked) {
                ToastUtils.showCustomLongRes(R.string.collect_success);
            } else {
                ToastUtils.showCustomLongRes(R.string.uncollect_success);
            }
        }
    }

    /**
     * Releases the texture view of every holder attached to the RecyclerView, which can include
     * partly off-screen items; afterwards each reselected holder goes down the fresh-attach path
     * in onItemSelected.
     */
    private void refreshVisibleHolders() {
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof FeedVideoViewHolder) {
                ((FeedVideoViewHolder) holder).releaseTextureView();
            }
        }
    }

    protected void scrollToTop() {
        recyclerView.scrollToPosition(0);
        recyclerView.postDelayed(() -> {
            if (scrollHelper != null) {
                scrollHelper.selectCenterItem();
            }
        }, SCROLL_DELAY_MS);
    }

    /**
     * Toggles playback only once the view exists. Before that the hint is just stored by the
     * superclass, and onResume reads it later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isViewCreated()) {
            if (isVisibleToUser) {
                playerController.setActive(true);
            } else {
                playerController.setActive(false);
            }
        }
    }

    /**
     * Sends the watch report with this page's source. The moment flag is true from the player's
     * onPause callback and false from the fragment's onPause and from item deselection.
     */
    private void reportVideoWatch(String videoId, boolean moment) {
        wallController.reportWatch(videoId, getPageSource(), moment);
    }

    /**
     * The returned listener does nothing once the fragment is detached; otherwise it updates the
     * count first and then the comment list, converting the chosen item with toFeedCommentInfo.
     */
    private CommentFragment.CommentSelectListener createCommentSelectListener(WallItemCommentActionInfo info) {
        return (add, item) -> {
            if (!isAdded()) {
                return;
            }
            updateCommentCount(info, add);
            updateFeedComment(info, add, item.toFeedCommentInfo());
        };
    }

    /**
     * Returns a holder only for positions currently laid out; other positions give null, which
     * every caller here treats as nothing to update.
     */
    @Override
    public RecyclerView.ViewHolder findViewHolder(int index) {
        View itemView = layoutManager.findViewByPosition(index);
        if (itemView != null) {
            return recyclerView.getChildViewHolder(itemView);
        }
        return null;
    }

    /**
     * The drawing rect is shifted down by the list's top margin. Example: a rect of 0..1600 with a
     * 120 px top margin becomes 120..1720. The cast assumes the RecyclerView's layout params are
     * MarginLayoutParams.
     */
    @Override
    public Rect getVisibleRect() {
        Rect rect = new Rect();
        recyclerView.getDrawingRect(rect);
        int topMargin = ((ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams()).topMargin;
        rect.top += topMargin;
        rect.bottom += topMargin;
        return rect;
    }

    @Override
    public int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    @Override
    public TextureView getTextureView() {
        return playerController.getRenderView();
    }

    /**
     * Opens the full video page at the tapped item, and a fast second tap is ignored. The whole
     * list, the controller page offset and the start index go into a builder for this list type,
     * which is applied before navigating, and the page source is stored in PendingCounter.
     */
    @Override
    public void onVideoRemoved(VideoInfo videoInfo) {
        if (AnimationHelper.isDoubleClick()) {
            return;
        }

        List<VideoInfo> data = adapter.getVideoInfos();
        int index = indexOfVideo(videoInfo, data);

        VideoDataSource.VideoDataSourceBuilder builder = VideoDataSource.VideoDataSourceBuilder.create(getListType());

        configureVideoSource(builder, data, index);

        builder.apply();

        PendingCounter.getInstance().setValue(getPageSource());

        NavigationUtils.navigateToVideo(getActivity());
    }

    protected abstract int getListType();

    protected abstract int getPageSource();

    /**
     * Delegates to the comment back-press helper with the outermost fragment manager, which is
     * where comment dialogs are added.
     */
    @Override
    public boolean onBackPressed() {
        return BackPressHelper.handleCommentBackPress(obtainFragmentManager());
    }

    /**
     * Pull to refresh calls refreshFeed(2). Tapping the rocket view hides it and marks it clicked
     * so the animation's last frame leaves it alone.
     */
    protected void bindViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.pull_to_refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(() -> refreshFeed(2));
        }
        rocketLaunchView = rootView.findViewById(R.id.v_rocket_launch);
        if (rocketLaunchView != null) {
            rocketLaunchView.setOnClickListener(v -> {
                //点击后取消动画播放
                rocketClicked = true;
                rocketLaunchView.setVisibility(View.GONE);
            });
        }

        recyclerView = rootView.findViewById(R.id.rv_feed);
        recyclerView.setLongPressListener(this);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        scrollHelper = new CenterItemSelector(this, this);
        recyclerView.addOnScrollListener(scrollHelper);

        // The load-more trigger calls setPageSize(0) on the controller; hasMore starts as true.
        loadMoreListener = new EndlessScrollListener(() -> wallController.setPageSize(0));
        loadMoreListener.setHasMore(true);
        recyclerView.addOnScrollListener(loadMoreListener);

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    protected abstract int getInitialFeedType();

    /**
     * Steps run in this order: reset the selector, drop the texture views so no holder keeps an
     * old render view, and clear stored progress so no item resumes from before the refresh. Only
     * then is the controller asked for the new page with the given type.
     */
    protected void refreshFeed(int refreshType) {
        scrollHelper.reset();
        refreshVisibleHolders();
        playCache.clear();
        wallController.setPage(refreshType);
    }

    /**
     * Called for the holder that loses playback. For a holder with a recording id it pauses the
     * shared player, stores flag 1 with the current position, and reports a watch only when
     * playing is true; a holder without an id only has its UI state changed.
     */
    @Override
    public void onItemStateChanged(FeedVideoViewHolder holder, boolean playing) {
        if (holder != null) {
            holder.onResume();
            holder.setPlaying(false);
            String videoId = holder.getRecordingId();
            if (!StringUtils.isEmpty(videoId)) {
                VideoPlayerManager.getInstance().pausePlayback();
                // The position is read after pausing, so the stored value is where playback
                // stopped.
                playCache.put(videoId, 1, VideoPlayerManager.getInstance().getCurrentPosition());
                if (!StringUtils.isEmpty(videoId) && playing) {
                    WallFeedFragment.this.reportVideoWatch(videoId, false);
                }
            }
        }
    }

    /**
     * Makes the holder current. A holder with no texture view gets a fresh store entry and a new
     * full-size FeedTextureRenderView. A holder with one resumes only if the store has its id,
     * reattaching and seeking to the stored timestamp, or 0 if the entry is missing. Example: an
     * item left at position 4500 and reselected leads to prepareAndSeek(4500). privateVerifying is
     * cleared so a failure may start a new check, and the next video is preloaded.
     */
    @Override
    public void onItemSelected(@NonNull FeedVideoViewHolder holder) {
        if (!isContextAlive()) {
            return;
        }
        if (holder != null) {
            holder.onPause();
            holder.setPlaying(true);
            privateVerifying = false;
            if (holder.findTextureRenderView() == null) {
                String videoId = holder.getRecordingId();
                if (!StringUtils.isEmpty(videoId)) {
                    playCache.put(videoId, 0, -1L);

                    TextureRenderView renderView = new FeedTextureRenderView(getActivity());
                    renderView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
                    attachPlayerView(holder, renderView);

                    holder.setVisible(true);
                }
            } else {
                String videoId = holder.getRecordingId();
                if (!StringUtils.isEmpty(videoId) && playCache.contains(videoId)) {
                    attachPlayerView(holder, holder.findTextureRenderView());

                    TypedEntry entry = playCache.get(videoId);
                    long progress = entry != null ? entry.timestamp : 0L;
                    VideoPlayerManager.getInstance().prepareAndSeek(progress);
                }
            }
            currentHolder = holder;
            preloadNextVideo(holder.getVideoInfo());
        }
    }

    /**
     * Resets the proxy cache server, then for a non-empty URL prepares it and swaps in the proxy
     * URL; an empty URL is passed on unchanged. The holder shows buffering until the player's
     * onStart or onComplete callback clears it.
     */
    private void attachPlayerView(FeedVideoViewHolder holder, TextureRenderView renderView) {
        LangApplication.getProxyCacheServer().reset();
        holder.getVideoInfo();
        String videoUrl = holder.getVideoInfo().video_url;
        if (!StringUtils.isEmpty(videoUrl)) {
            LangApplication.getProxyCacheServer().prepare(videoUrl);
            videoUrl = LangApplication.getProxyCacheServer().getProxyUrl(videoUrl);
        }
        playerController.setVideoId(videoUrl);
        playerController.setRenderView(renderView);
        holder.setBuffering(true);
    }

    /**
     * Matches by recording_id and skips null entries. It returns 0 when nothing matches, so an
     * unknown video maps to the first item. Example: for ids [a, b, c], c gives 2 and x gives 0.
     */
    private int indexOfVideo(VideoInfo videoInfo, List<VideoInfo> data) {
        int index = 0;
        for (int i = 0; i < data.size(); i++) {
            VideoInfo info = data.get(i);
            if (info != null && info.recording_id.equals(videoInfo.recording_id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Protected so subclasses can extend the builder. The base version passes the controller page
     * size as the offset, the full list and the start index.
     */
    protected void configureVideoSource(VideoDataSource.VideoDataSourceBuilder builder, List<VideoInfo> referInfo, int index) {
        builder.setPageOffset(wallController.getPageSize()).addVideos(referInfo).setPosition(index);
    }

    /**
     * Does nothing without a video URL. The download timeout is the configured hint seconds times
     * 1000, so a setting of 5 gives 5000 ms.
     */
    protected void shareVideoRecord(VideoInfo videoInfo) {
        if (videoInfo == null || StringUtils.isEmpty(videoInfo.video_url)) {
            return;
        }
        DownloadVideoShare.Builder builder = new DownloadVideoShare.Builder();
        DownloadVideoShare videoShare = builder.setTimeoutMillis(ConfigManager.getInstance().getTopHintDisplaySec() * 1000)
                .build(getActivity(), videoInfo);

        videoShare.startDownload();
    }

    /**
     * Logged-out users are sent to login. Videos that are not yet reviewed or were rejected get a
     * toast, and only the others open the property dialog.
     */
    protected void showPropertyDialog(VideoInfo videoInfo) {
        if (UserSession.getInstance().isLoggedIn()) {
            if (videoInfo.isVideoNotReviewedYet()) {
                ToastUtils.showCustomLongRes(R.string.toast_property_not_review_video);
            } else if (videoInfo.isVideoRejected()) {
                ToastUtils.showCustomLongRes(R.string.toast_property_reject_video);
            } else {
                new PropertyDialog(getActivity(), videoInfo.recording_id)
                        .setFromShare(false)
                        .show();
            }
        } else {
            NavigationUtils.navigateToLoginFrom(getActivity(), "my_info_tab");
        }
    }

    /**
     * Shows or hides the loading HUD over the root view from onCreateView, so it must be called
     * after the view exists.
     */
    protected void setLoadingVisible(boolean visible) {
        if (visible) {
            LoadingHud.show(rootView);
        } else {
            LoadingHud.hide(rootView);
        }
    }

    protected void setCommentState(String videoId, boolean collect) {
        actionHandler.onVideoLike(videoId, collect);
    }

    /**
     * A null result means nothing to redraw. Otherwise the holder at the position from getCount
     * receives getTimestamp through onId, if it implements IdCallback.
     */
    private void updateCommentCount(WallItemCommentActionInfo info, boolean add) {
        LongIntPair diffResult = adapter.updateCommentCount(info, add);
        if (diffResult == null) {
            return;
        }
        RecyclerView.ViewHolder holder = findViewHolder(diffResult.getCount());
        if (holder instanceof IdCallback) {
            ((IdCallback) holder).onId(diffResult.getTimestamp());
        }
    }

    /**
     * The adapter applies the comment change; a laid-out holder that implements CommentCallback
     * also receives the comment and the reply flag directly.
     */
    private void updateFeedComment(WallItemCommentActionInfo info, boolean replyMode,
                                   FeedCommentInfo comment) {
        CommentPosition position = adapter.updateCommentList(info, replyMode, comment);
        if (position == null) {
            return;
        }
        RecyclerView.ViewHolder holder = findViewHolder(position.getPosition());
        if (holder instanceof CommentCallback) {
            ((CommentCallback) holder).onCommentResult(comment, replyMode);
        }
    }

    /**
     * Only the listed event indices act, and only while the user-visible hint is set. The video is
     * located, the list is reloaded and scrolled, and the animated selection waits for the next
     * onResume through pendingScrollToVideo; other indices are ignored.
     */
    protected void handleVideoPositionSync(TabItem event) {
        switch (event.getIndex()) {
            case 11:
            case 17:
            case 18:
            case 19:
            case 20:
                if (getUserVisibleHint()) {
                    pendingScrollToVideo = true;
                    locateVideo(event.getTitle());
                    reloadFeed(currentVideoPosition);
                }
                break;
        }
    }

    /**
     * Rebinds the controller filter and the load-more state when createFeedData returns data, then
     * redraws the whole list and jumps to the position without animation.
     */
    private void reloadFeed(int position) {
        ViewState feedData = createFeedData();

        if (feedData != null) {
            wallController.setFilter(feedData);
            loadMoreListener.bindPageState(feedData);
        }
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onCommentLike(WallItemCommentActionInfo info) {
        showCommentDialog(info);
    }

    @Override
    public void onCommentDelete(WallItemCommentActionInfo info) {
        showCommentDialog(info);
    }

    @Override
    public void onCommentReply(WallItemCommentActionInfo info) {
        showCommentDialog(info);
    }

    @Override
    public void onCommentRemoved(String userId) {
        NavigationUtils.navigateToPersonal(getActivity(), userId);
    }

    @Override
    public void onVideoComment(VideoInfo videoInfo) {
        // Forwards to the presenter only when ConfigManager reports the rocket system enabled and
        // the video is non-null.
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        if (videoInfo != null) {
            actionHandler.onVideoPlay(videoInfo);
        }
    }

    @Override
    public void onMoreAction(WallItemMoreActionInfo item) {
        showMoreMenu(item);
    }

    @Override
    public void onVideoFollowChanged(String videoId, boolean give, int offsetSeconds) {
        // Forwards the id and flag to the presenter's onVideoFavor.
        actionHandler.onVideoFavor(videoId, give);
    }

    @Override
    public void onVideoPaused(VideoInfo videoInfo) {
        // Opens the music topic for the video's song when it has a non-empty song id, which is
        // parsed as a long; the first topic is passed along when the list is non-empty and that
        // entry is non-null.
        if (videoInfo != null && videoInfo.song_info != null && !StringUtils.isEmpty(videoInfo.song_info.id)) {
            long songId = Long.valueOf(videoInfo.song_info.id);
            if (!StringUtils.isEmpty(videoInfo.topics) && videoInfo.topics.get(0) != null) {
                TOPInfo top = TOPInfo.build(videoInfo.topics.get(0));
                NavigationUtils.navigateToMusicTopicWithInfo(getActivity(), songId, top);
            } else {
                NavigationUtils.navigateToMusicTopic(getActivity(), songId);
            }
        }
    }

    @Override
    public void onVideoSelected(VideoInfo videoInfo) {
        // Opens the effect page for the first faceuInfo entry; nothing happens when StringUtils
        // reports the list empty.
        if (videoInfo != null && !StringUtils.isEmpty(videoInfo.faceuInfo)) {
            NavigationUtils.navigateToFaceu(getActivity(), videoInfo.faceuInfo.get(0).id);
        }
    }

    @Override
    public void onItemFlagChanged(int position, boolean animate) {
        // Selects the position only if it lies in the visible range. Example: with 3..5 visible,
        // position 4 is selected and position 7 does nothing.
        int begin = layoutManager.findFirstVisibleItemPosition();
        int end = layoutManager.findLastVisibleItemPosition();
        for (int i = begin; i <= end; i++) {
            if (position == i) {
                scrollHelper.selectItem(i, animate);
                break;
            }
        }
    }

    @Override
    public void onUserBlock(String userId) {
        if (!StringUtils.isEmpty(userId)) {
            NavigationUtils.navigateToPersonal(getActivity(), userId);
        }
    }

    @Override
    public void onVideoHidden(VideoInfo videoInfo) {
        // Opens the topic page for the video's first topic; an empty topic list or a null first
        // entry does nothing.
        if (videoInfo == null || StringUtils.isEmpty(videoInfo.topics)) {
            return;
        }
        TopicItemInfo itemInfo = videoInfo.topics.get(0);
        if (itemInfo != null) {
            long topicId = itemInfo.id;
            NavigationUtils.navigateToTopic(getActivity(), topicId);
        }
    }

    @Override
    public void onUserReport(String userId) {
        if (!StringUtils.isEmpty(userId)) {
            NavigationUtils.navigateToPersonal(getActivity(), userId);
        }
    }

    @Override
    public void onCommentReport(WallItemCommentActionInfo info) {
        showCommentDialog(info);
    }

    /**
     * CommentFragment在每个Tab里由外层持有
     *
     * @param info WallItemCommentActionInfo
     */
    void showCommentDialog(WallItemCommentActionInfo info) {
        // The factory may return null, in which case nothing is shown. Otherwise the fragment is
        // added to R.id.fragment_container of the outermost manager under the tag
        // "CommentFragment" and pushed onto the back stack under that name, so popFragmentByTag
        // and onKeyboardHeightChanged can find it. commitAllowingStateLoss lets the commit go
        // through even after state has been saved.
        CommentFragment commentFragment = WallCommentFactory.createCommentFragment(
                info,
                () -> popFragmentByTag("CommentFragment"),
                createCommentSelectListener(info));
        if (commentFragment != null) {
            obtainFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.slide_bottom_in, R.anim.slide_bottom_out, R.anim.slide_bottom_in, R.anim.slide_bottom_out)
                    .addToBackStack("CommentFragment")
                    .add(R.id.fragment_container, commentFragment, "CommentFragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Builds share data from the author nickname, the static cover and the recording id, then
     * opens the share dialog with empty callbacks. The option for shooting together is added only
     * for videos with canMatch set.
     */
    @Override
    public void onVideoShare(VideoInfo item) {
        if (item == null || item.recording_author == null) {
            return;
        }
        ShareData shareData = new ShareData();
        String title = StorageConfig.getInstance().getContext().getString(R.string.share_title);
        shareData.title = String.format(title, item.recording_author.nick_name);
        shareData.description = StorageConfig.getInstance().getContext().getString(R.string.share_def_des);
        shareData.imageUrl = item.static_cover_url;
        shareData.shareId = item.recording_id;
        shareData.linkUrl = ShareManager.buildShareUrl(shareData.shareId);

        ShareManager.getInstance().showShareDialog(getActivity(), shareData, new ShareCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onCancel() {

            }
        }, item);
        if (item.canMatch) {
            ShareManager.getInstance().addShootingTogetherOption(getActivity(), item);
        }
        boolean selected = item.aside != null && item.aside.favored;
        // Before toggling, the collect option checks that the activity is alive, that the user is
        // logged in and that the network is connected.
        ShareManager.getInstance().setCollectListener(view -> {
            if (!CommonUtils.isActivityAlive(getActivity())) {
                return;
            }

            if (!UserSession.getInstance().isLoggedIn()) {
                NavigationUtils.navigateToLogin(getActivity());
                return;
            }

            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                ToastUtils.showCustomShortRes(R.string.network_exception);
                return;
            }

            // Toggles against the favored state captured when the dialog opened, so repeated taps
            // in the same dialog send the same value.
            actionHandler.onVideoLike(item.recording_id, !selected);
        }, selected);
    }

    /**
     * Preloads the URL of the item after the given one. On the last item get(next) throws
     * IndexOutOfBoundsException, which the catch logs. An unknown video maps to index 0, so the
     * item at index 1 is preloaded.
     */
    private void preloadNextVideo(VideoInfo videoInfo) {
        int next = indexOfVideo(videoInfo, adapter.getVideoInfos()) + 1;
        try {
            VideoInfo info = adapter.getVideoInfos().get(next);
            VideoPreloader.getInstance().preload(info.video_url);
        } catch (Exception e) {
            LogUtils.logWtf(WallFeedFragment.this.getClass().getSimpleName(), "Exception e = " + e.getMessage());
        }
    }

    /**
     * Returns false when the back stack is empty. Otherwise it pops back to the named entry with
     * flag 1, FragmentManager.POP_BACK_STACK_INCLUSIVE, which removes that entry too. An
     * IllegalStateException, which FragmentManager can throw for example after state is saved, is
     * printed, and the method still returns true.
     */
    public boolean popFragmentByTag(String tag) {
        if (obtainFragmentManager().getBackStackEntryCount() <= 0) {
            return false;
        }
        try {
            obtainFragmentManager().popBackStack(tag, 1);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onKeyboardHeightChanged(int height, int ownedSoftInputMode) {
        super.onKeyboardHeightChanged(height, ownedSoftInputMode);
        // Forwards the keyboard height to a comment fragment shown under the "CommentFragment"
        // tag; the cast assumes that tag is used only for CommentFragment in this manager.
        final Fragment fragment = obtainFragmentManager().findFragmentByTag("CommentFragment");
        if (fragment == null) {
            return;
        }

        ((CommentFragment) fragment).onKeyboardHeightChanged(height, ownedSoftInputMode);
    }
}
