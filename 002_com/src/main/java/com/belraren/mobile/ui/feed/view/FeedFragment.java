/*
 * Video feed screen for either the follow feed (type 1) or a category feed, chosen by the FeedInfo
 * given to newInstance. readArguments reads that FeedInfo. createWallController then builds a
 * RecordingListLoader over a FollowFeedSource or a UserFeedSource and passes this fragment to it
 * as its FeedView, which receives showFeedItems, updateLoadState and onLoadComplete. A
 * FollowEmptyView replaces the list when the adapter reports no items, when the user is logged
 * out, or when retry is shown, and FeedPageTracker times how long the page is visible. Most item
 * callbacks run the parent behaviour and then log an analytics event tagged with the feed source.
 */
package com.belraren.mobile.ui.feed.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.wall.FeedItemMoreActionInfo;
import com.belraren.mobile.model.wall.WallItemMoreActionInfo;
import com.belraren.mobile.ui.feed.model.CategoryFeedInfo;
import com.belraren.mobile.ui.feed.model.FeedInfo;
import com.belraren.mobile.ui.feed.model.FeedSource;
import com.belraren.mobile.ui.feed.model.FollowFeedSource;
import com.belraren.mobile.ui.feed.model.UserFeedSource;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.event.IntHolder;
import com.belraren.mobile.ui.profile.recordings.RecordingListLoader;
import com.belraren.mobile.ui.wall.cache.ViewState;
import com.belraren.mobile.ui.wall.cache.ViewStateStore;
import com.belraren.mobile.ui.wall.callback.WallItemActionListener;
import com.belraren.mobile.ui.wall.delete.WatchReporter;
import com.belraren.mobile.ui.wall.playback.story.RecordingStory;
import com.belraren.mobile.ui.wall.view.WallFeedFragment;
import com.belraren.mobile.ui.wall.view.adapter.FeedVideoViewHolder;
import com.belraren.mobile.ui.wall.view.adapter.WallItemAdapter;
import com.belraren.mobile.widgets.dialog.sheet.MoreActionSheet;
import com.belraren.mobile.widgets.dialog.sheet.OnMoreActionListener;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FeedFragment extends WallFeedFragment implements FeedView, WallItemActionListener, OnMoreActionListener {
    private static final String KEY_FEED_INFO = "feed_info";
    /**
     * The adapter calls this with its empty state. The last hasMore from showFeedItems becomes
     * FollowEmptyView's hasUpdate, which picks the logged-in prompt. emptyView is read at call
     * time, so initEmptyView must have run first.
     */
    private WallItemAdapter.EmptyStateListener adapterListener = empty -> {
        this.emptyView.setEmptyState(empty, this.hasMore);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    };
    private FeedInfo feedInfo;
    private FollowEmptyView emptyView;
    /**
     * Holds the last hasMore given to showFeedItems; it is used only for the empty-state prompt.
     */
    private boolean hasMore;

    /**
     * The FeedInfo is stored as a Parcelable argument, so it comes back with the fragment's
     * arguments, and readArguments reads it from there.
     */
    public static FeedFragment newInstance(FeedInfo feedInfo) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_FEED_INFO, feedInfo);
        FeedFragment f = new FeedFragment();
        f.setArguments(args);
        return f;
    }

    private void initEmptyView(View view) {
        emptyView = new FollowEmptyView(view, getInitialFeedType());
        // Logged-out users see the empty view at once, without waiting for a load; onLoginEvent
        // hides it again after login.
        if (!UserSession.getInstance().isLoggedIn()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.showEmpty(true);
        }
        emptyView.setListener(new FollowEmptyView.FollowEmptyListener() {
            @Override
            public void onFindVideoClick(boolean hasUpdate) {
                // Posts IntHolder(4) on the default EventBus. The event name records whether the
                // followed users had updates.
                EventBus.getDefault().post(new IntHolder(4));
                AppAnalytics.logEvent(hasUpdate ? "feed_findvideo_click" : "feed_findpeople_click",
                        obtainFragmentManager());
            }

            @Override
            public void onFindPeopleClick() {
                NavigationUtils.navigateToLogin(getActivity());
            }
        });
        // Retry goes through wallController.setPage(2), not through refreshFeed.
        emptyView.setRetryListener(() -> {
            wallController.setPage(2);
            AppAnalytics.logEvent("feed_retry_click", obtainFragmentManager());
        });
    }

    /**
     * Builds the analytics parameters shared by every event here. from is "follow" for type 1 and
     * "category" for any other type, including -1 when no FeedInfo was read.
     */
    private Bundle obtainFragmentManager() {
        Bundle bundle = new Bundle();
        bundle.putString("from", getInitialFeedType() == 1 ? "follow" : "category");
        return bundle;
    }

    /**
     * The parent behaviour runs first, then the event is logged.
     */
    @Override
    public void onVideoShare(VideoInfo videoInfo) {
        super.onVideoShare(videoInfo);
        AppAnalytics.logEvent("feed_share_click", obtainFragmentManager());
    }

    @Override
    public void onVideoSelected(VideoInfo videoInfo) {
    }

    /**
     * Every page selection reloads with refreshFeed(1); onLoginEvent also goes through here.
     */
    @Override
    public void onPageSelected() {
        refreshFeed(1);
    }

    @Override
    public void onVideoComment(VideoInfo videoInfo) {
        super.onVideoComment(videoInfo);
        AppAnalytics.logEvent("feed_rocket_click", obtainFragmentManager());
    }

    @Override
    protected WatchReporter createWallController() {
        // If feedInfo is still null here, the follow source is used with feed type -1.
        FeedSource feedModel = createFeedModel(feedInfo);
        return new RecordingListLoader(this,
                feedModel, getInitialFeedType());
    }

    @Override
    protected ViewState createFeedData() {
        // State comes from the shared ViewStateStore keyed by feed type, so feeds of different
        // types keep separate state.
        return ViewStateStore.getInstance().getState(getInitialFeedType());
    }

    @Override
    public void onLoadComplete() {
        // Clears both loading indicators, then swaps the list for the retry view.
        setLoadingVisible(false);
        refreshLayout.setRefreshing(false);
        emptyView.showRetry(true);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected int getListType() {
        // The follow feed and all other feeds report different list types and page sources to the
        // parent.
        return getInitialFeedType() == 1
                ? 11
                : 17;
    }

    @Override
    protected int getPageSource() {
        return getInitialFeedType() == 1
                ? 12
                : 16;
    }

    @Override
    protected int getInitialFeedType() {
        // Returns -1 when no FeedInfo has been read.
        return feedInfo == null ? -1 : feedInfo.getType();
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }


    private FeedPageTracker pageTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate from the feed type. onPause, onResume and setUserVisibleHint
        // all dereference it.
        pageTracker = new FeedPageTracker(getInitialFeedType());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onLoginEvent(LoginEvent event) {
        // Logout events are ignored. A login reloads the feed and hides the logged-out empty view.
        if (event.isLoggedIn()) {
            onPageSelected();
            emptyView.showEmpty(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a fragment that is both shown and marked user-visible is timed, so pages held
        // off-screen in a pager are not counted.
        if (isVisible() && getUserVisibleHint()) {
            pageTracker.onHide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible() && getUserVisibleHint()) {
            pageTracker.onShow();
        }
    }

    @Override
    public void onItemFlagChanged(int position, boolean isFlagged) {
        super.onItemFlagChanged(position, isFlagged);
        // The event name records whether the item became flagged or unflagged.
        AppAnalytics.logEvent(isFlagged ? "feed_player_play" : "feed_player_pause", obtainFragmentManager());
    }

    @Override
    public void onItemLongPress(int position) {

    }

    @Override
    protected void readArguments(Bundle args) {
        // Reads getArguments() rather than the args parameter; with no arguments, feedInfo stays
        // null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            feedInfo = arguments.getParcelable(KEY_FEED_INFO);
        }
    }

    @Override
    public FeedWallAdapter createAdapter() {
        // Only the follow feed gets suggestion rows mixed into the list.
        if (getInitialFeedType() == 1) {
            return new SuggestFeedAdapter(getInitialFeedType(), this, adapterListener, this);
        } else {
            return new FeedWallAdapter(getInitialFeedType(), this, adapterListener, this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (UserSession.getInstance().isLoggedIn()) {
            wallController.setPageSize(1);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists, pageTracker is left alone. Afterwards a tab switch starts or
        // stops the timer, alongside onResume and onPause.
        if (isViewCreated()) {
            if (isVisibleToUser) {
                pageTracker.onShow();
            } else {
                pageTracker.onHide();
            }
        }
    }

    public FeedWallAdapter getFeedAdapter() {
        return (FeedWallAdapter) adapter;
    }

    @Override
    public void onVideoHidden(VideoInfo videoInfo) {
        super.onVideoHidden(videoInfo);
        AppAnalytics.logEvent("feed_topic_click", obtainFragmentManager());
    }

    @Override
    public void onVideoRemoved(VideoInfo videoInfo) {
        super.onVideoRemoved(videoInfo);
        AppAnalytics.logEvent("feed_player_click", obtainFragmentManager());
    }

    /**
     * A CategoryFeedInfo yields a UserFeedSource for its category id. Anything else, including
     * null, yields a FollowFeedSource.
     */
    private FeedSource createFeedModel(FeedInfo feedInfo) {
        if (feedInfo instanceof CategoryFeedInfo) {
            return new UserFeedSource(((CategoryFeedInfo) feedInfo).getCategoryId());
        }
        return new FollowFeedSource();
    }

    @Override
    public void onVideoPaused(VideoInfo videoInfo) {
        super.onVideoPaused(videoInfo);
        AppAnalytics.logEvent("feed_music_click", obtainFragmentManager());
    }


    @Override
    public void onCommentLike(WallItemCommentActionInfo commentInfo) {
        super.onCommentLike(commentInfo);
        AppAnalytics.logEvent("feed_comment_all_click", obtainFragmentManager());
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Category feeds make the list fill its parent with no bottom margin and show a back label
        // titled with the category; tapping the label pops the back stack.
        if (feedInfo instanceof CategoryFeedInfo) {
            String title = ((CategoryFeedInfo) feedInfo).getTitle();
            ViewGroup.MarginLayoutParams p = new ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT);
            p.bottomMargin = 0;
            recyclerView.setLayoutParams(p);
            TextView textView = view.findViewById(R.id.back_text);
            textView.setVisibility(View.VISIBLE);
            // An empty title keeps the layout's own text.
            if (!StringUtils.isEmpty(title)) {
                textView.setText(title);
            }
            textView.setOnClickListener(v -> {
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }
            });
        }
        // Runs after super.bindViews. initEmptyView may hide recyclerView, and it builds the empty
        // view from this root.
        initEmptyView(view);
    }

    @Override
    public void onCommentDelete(WallItemCommentActionInfo commentInfo) {
        super.onCommentDelete(commentInfo);
        AppAnalytics.logEvent("feed_comment_click", obtainFragmentManager());
    }


    @Override
    public void updateLoadState(int state) {
        // State 1 shows the full loading indicator and hides the list, and state 2 shows the
        // pull-to-refresh spinner; 0 and all other values change nothing.
        if (state != 0) {
            if (state == 1) {
                setLoadingVisible(true);
                recyclerView.setVisibility(View.GONE);
            } else if (state == 2) {
                refreshLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public void onCommentRemoved(String userId) {
        super.onCommentRemoved(userId);
        AppAnalytics.logEvent("feed_nickname_click", obtainFragmentManager());
    }

    @Override
    public void onItemSelected(@NonNull FeedVideoViewHolder holder) {
        super.onItemSelected(holder);
        AppAnalytics.logEvent("feed_player_show", obtainFragmentManager());
    }

    @Override
    public void onCommentReply(WallItemCommentActionInfo commentInfo) {
        super.onCommentReply(commentInfo);
        AppAnalytics.logEvent("feed_comment_reply_click", obtainFragmentManager());
    }

    @Override
    public void onVideoFollowChanged(String userId, boolean followed, int itemIndex) {
        super.onVideoFollowChanged(userId, followed, itemIndex);
        AppAnalytics.logEvent("feed_like_click", obtainFragmentManager());

    }

    @Override
    public void onMoreAction(WallItemMoreActionInfo actionInfo) {
        super.onMoreAction(actionInfo);
        AppAnalytics.logEvent("feed_more_click", obtainFragmentManager());
    }

    @Override
    public void onCommentReport(WallItemCommentActionInfo commentInfo) {
        super.onCommentReport(commentInfo);
        AppAnalytics.logEvent("feed_comment_content_click", obtainFragmentManager());
    }

    @Override
    public void showFeedItems(List<RecordingStory> items, boolean needAppend, boolean gotoTop, boolean hasMore) {
        // Records hasMore for the next empty-state callback, then hides every loading and retry
        // view before showing the list.
        this.hasMore = hasMore;
        setLoadingVisible(false);
        refreshLayout.setRefreshing(false);
        emptyView.showRetry(false);
        recyclerView.setVisibility(View.VISIBLE);
        FeedWallAdapter adapter = getFeedAdapter();
        adapter.setItems(items, gotoTop, !needAppend);
        if (gotoTop) {
            scrollToTop();
        }
        // Clearing loading lets the scroll listener request another page; its hasMore here follows
        // needAppend.
        loadMoreListener.setLoading(false);
        loadMoreListener.setHasMore(needAppend);
    }

    @Override
    public void onUserBlock(String userId) {
        super.onUserBlock(userId);
        AppAnalytics.logEvent("feed_comment_nickname_click", obtainFragmentManager());
    }

    @Override
    protected void showMoreMenu(WallItemMoreActionInfo actionInfo) {
        // Only feed items open a menu. The sheet is created once and then reused, with its options
        // and action info reset before each show.
        if (actionInfo instanceof FeedItemMoreActionInfo) {
            if (loadingDialog == null) {
                loadingDialog = new MoreActionSheet(getActivity(), this);
            }
            loadingDialog.setOptionItems(actionInfo.getOptionItems());
            loadingDialog.setActionInfo(actionInfo);
            loadingDialog.show();
        }
    }

    @Override
    public void onUserReport(String userId) {
        super.onUserReport(userId);
        AppAnalytics.logEvent("feed_avatar_click", obtainFragmentManager());
    }

    @Override
    public void onMoreAction(int actionId, @androidx.annotation.NonNull WallItemMoreActionInfo infoObj) {
        // Action ids 1 to 4 open the property dialog, share the video, or turn the comment state
        // on or off by recording id. Any other id only dismisses the sheet, and info that is not
        // feed info leaves the sheet open.
        if (infoObj instanceof FeedItemMoreActionInfo) {
            FeedItemMoreActionInfo actionInfo = (FeedItemMoreActionInfo) infoObj;
            VideoInfo vi = actionInfo.getVideoInfo();
            switch (actionId) {
                case 1:
                    showPropertyDialog(vi);
                    break;
                case 2:
                    shareVideoRecord(vi);
                    break;
                case 3:
                    setCommentState(vi.recording_id, true);
                    break;
                case 4:
                    setCommentState(vi.recording_id, false);
                    break;
            }
            loadingDialog.dismiss();
        }
    }
}
