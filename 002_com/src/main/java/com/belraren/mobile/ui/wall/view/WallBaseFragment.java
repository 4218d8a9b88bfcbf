/*
 * A shared base for wall screens that lists stories and wires the list, dialogs and timer around
 * the inherited wallController. Results come back through the WallView callbacks. onRefreshState
 * shows a spinner, onItemsLoaded fills the adapter and records paging in ViewStateStore,
 * onLoadFinished swaps the list for a retry view, and onNewDataAvailable merges items into
 * MemoryItemCache and may reveal the new-data banner. The banner and the empty view both route to
 * onPageSelected. A RefreshTimer follows onResume and onPause and calls refreshItems every three
 * minutes. Deletions pass through a confirm dialog to DeleteStoryPresenter, and the row is then
 * removed locally.
 */
package com.belraren.mobile.ui.wall.view;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.log.StringUtils;
import app.util.CommonUtils;
import app.util.AppAnalytics;
import app.util.NavigationUtils;

import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.wall.AnnouncementStoryItemMoreActionInfo;
import com.belraren.mobile.model.wall.DeleteAnnouncementStoryQuery;
import com.belraren.mobile.model.wall.DeleteStoryQuery;
import com.belraren.mobile.model.wall.DeleteVideoStoryQuery;
import com.belraren.mobile.model.wall.VideoStoryItemMoreActionInfo;
import com.belraren.mobile.model.wall.WallItemMoreActionInfo;
import com.belraren.mobile.ui.feed.view.CategoryEmptyView;
import com.belraren.mobile.ui.wall.cache.MemoryItemCache;
import com.belraren.mobile.ui.wall.cache.ViewStateStore;
import com.belraren.mobile.ui.wall.callback.ItemCallback;
import com.belraren.mobile.ui.wall.callback.ListCallback;
import com.belraren.mobile.ui.wall.delete.DeleteStoryPresenter;
import com.belraren.mobile.ui.wall.delete.WatchTracker;
import com.belraren.mobile.ui.wall.playback.story.Story;
import com.belraren.mobile.ui.wall.playback.story.StoryDetail;
import com.belraren.mobile.ui.wall.view.adapter.StoryWallActionButton;
import com.belraren.mobile.ui.wall.view.adapter.WallItemAdapter;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.dialog.sheet.MoreActionDialog;
import com.belraren.mobile.widgets.dialog.sheet.OnMoreActionListener;
import com.belraren.shortvideo.R;

import java.util.List;
import java.util.ListIterator;

public abstract class WallBaseFragment extends WallFeedFragment
        implements WallView, ItemCallback, ListCallback, StoryWallView, OnMoreActionListener {

    /**
     * Kept so confirmDelete can refuse to open a second dialog while one is showing, and so the
     * cancel handler can dismiss it.
     */
    private MessageDialog deleteDialog;
    /**
     * Built in onCreate. Its action casts wallController to WatchTracker at each tick, so the
     * controller must be of that type whenever the timer fires.
     */
    protected RefreshTimer refreshTimer;
    protected WallPermissionChecker permissionChecker;
    /**
     * Set in bindViews through initFeedView. onLoadFinished, onItemsLoaded and the empty-state
     * listener use it, so they must run after the view is bound.
     */
    protected CategoryEmptyView feedView;

    private DeleteStoryPresenter deleteController;
    private NewDataRefreshView newDataView;

    /**
     * true shows the empty view and hides the list; false does the reverse. The lambda reads
     * feedView and recyclerView when it is called, not when this field is initialized.
     */
    protected WallItemAdapter.EmptyStateListener actionListener = obtainFragmentManager();

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // The banner tap and the empty view's listener both end in onPageSelected, so each manual
        // reload restarts from the top of the list.
        newDataView = (NewDataRefreshView) view.findViewById(R.id.incoming_refresh_view);
        newDataView.setRefreshCallback(this::onPageSelected);
        initFeedView(view);
    }

    @Override
    protected void showMoreMenu(WallItemMoreActionInfo moreActionInfo) {
        // Other action types are ignored. While a sheet is already showing, no new one opens, so a
        // double tap produces only one.
        if (moreActionInfo instanceof VideoStoryItemMoreActionInfo ||
                moreActionInfo instanceof AnnouncementStoryItemMoreActionInfo) {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new MoreActionDialog(getActivity(), this);
                loadingDialog.setOptionItems(moreActionInfo.getOptionItems());
                loadingDialog.setMoreActionInfo(moreActionInfo);
                loadingDialog.show();
            }
        }
    }

    protected void initFeedView(View view) {
        feedView = new CategoryEmptyView(view, getInitialFeedType());
        feedView.setListener(this::onPageSelected);
    }

    @Override
    public void onRefreshState(int state) {
        // State 1 is a full-screen load that hides the list. State 2 shows the pull-to-refresh
        // spinner when that layout exists. Any other value changes nothing.
        switch (state) {
            case 1:
                setLoadingVisible(true);
                recyclerView.setVisibility(View.GONE);
                break;
            case 2:
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(@Nullable String clubId) {
        NavigationUtils.navigateToClubMainPage(getActivity(), clubId);
        AppAnalytics.logEvent("tap_club_name", null);
    }

    @Override
    public void onPageSelected() {
        // Scrolling first means the reloaded items appear from the top of the list.
        scrollToFirstItem();
        wallController.setPage(2);
    }

    @Override
    public void showError(@Nullable String message) {
        // A null or empty message falls back to the generic unknown-error string.
        if (StringUtils.isEmpty(message)) {
            ToastUtils.showCustomShortRes(R.string.unknown_error);
        } else {
            ToastUtils.showCustomShortMessage(message);
        }
    }

    @Override
    public void onLoadFinished() {
        // Ends both loading indicators and replaces the list with the retry view; onItemsLoaded
        // undoes each of these steps.
        setLoadingVisible(false);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        feedView.showRetry(true);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void refreshFeed(int feedType) {
        super.refreshFeed(feedType);
        // An explicit feed refresh makes a pending new-data banner stale, so it is hidden.
        newDataView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer, permission checker and delete presenter are created once per fragment
        // instance, not per view.
        refreshTimer = new RefreshTimer(verifyPrivateVideo());
        permissionChecker = new WallPermissionChecker();
        deleteController = new DeleteStoryPresenter(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing disposes any pending tick, so no refresh fires after the view is gone. The
        // delete presenter is disposed at the same point.
        refreshTimer.clear();
        deleteController.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause keeps the deadline, so onResume either refreshes at once when it has passed or
        // waits only the remaining time. On the first resume no deadline exists yet, so a refresh
        // runs immediately.
        refreshTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTimer.resume();
    }

    protected void scrollToFirstItem() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void onStoryDeleted(@Nullable String storyId, String message) {
        // The message is shown even without an id; a null or empty id leaves the list untouched.
        ToastUtils.showCustomShortMessage(message);
        if (StringUtils.isEmpty(storyId)) {
            return;
        }
        locateVideo(storyId);
    }

    @Override
    public void onItemsLoaded(List<Story> items, boolean loadMore, boolean forceReload) {
        // Clears both loading indicators and the retry view before handing the items to the
        // adapter. forceReload also jumps to the top. loadMore ends the load-more listener's
        // loading state, tells it whether another page exists, and is stored in ViewStateStore
        // with the feed type and page size.
        setLoadingVisible(false);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
        feedView.showRetry(false);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(items, forceReload, !loadMore);

        if (forceReload) {
            scrollToTop();
        }
        loadMoreListener.setLoading(false);
        loadMoreListener.setHasMore(loadMore);
        ViewStateStore.getInstance().updateState(getInitialFeedType(), wallController.getPageSize(), loadMore);
    }

    @Override
    public void onCommentReport(WallItemCommentActionInfo storyId) {
        showCommentDialog(storyId);
    }

    private int getDeleteMessageRes(DeleteStoryQuery query) {
        // Only announcement deletes get their own wording; every other query uses the video-story
        // message.
        if (query instanceof DeleteAnnouncementStoryQuery) {
            return R.string.confirm_delete_announcement_story;
        }
        return R.string.confirm_delete_video_story;
    }

    @Override
    public void onNewDataAvailable(List<Story> items) {
        // The banner appears only when the cache merge returns true; otherwise the new items are
        // not advertised.
        if (MemoryItemCache.getInstance().mergeItems(getInitialFeedType(), items)) {
            newDataView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMoreAction(int optionId, @androidx.annotation.NonNull WallItemMoreActionInfo moreActionInfo) {
        // Dispatches on the info's type. Both branches dismiss loadingDialog afterwards, even for
        // unknown option ids, while any other info type leaves it open.
        if (moreActionInfo instanceof VideoStoryItemMoreActionInfo) {

            VideoStoryItemMoreActionInfo videoMoreActionInfo = (VideoStoryItemMoreActionInfo) moreActionInfo;
            VideoInfo item = videoMoreActionInfo.getVideoInfo();

            // Video options (SheetItem types): 3 and 4 collect and uncollect, 1 shows properties,
            // 2 downloads to share, 5 asks to delete.
            switch (optionId) {
                case 3:
                    setCommentState(item.recording_id, true);
                    break;
                case 4:
                    setCommentState(item.recording_id, false);
                    break;
                case 1:
                    showPropertyDialog(item);
                    break;
                case 2:
                    shareVideoRecord(item);
                    break;
                case 5:
                    // Video deletes carry the club id, story id and recording id; announcement
                    // deletes below carry only the club and story id.
                    DeleteVideoStoryQuery query =
                            new DeleteVideoStoryQuery(
                                    videoMoreActionInfo.getClubId(),
                                    videoMoreActionInfo.getStoryId(),
                                    item.recording_id);
                    confirmDelete(query);
                    break;
                default:
                    break;
            }
            loadingDialog.dismiss();

        } else if (moreActionInfo instanceof AnnouncementStoryItemMoreActionInfo) {

            // Option 6 opens the announcement editor with the current announcement, and 5 asks to
            // delete. Other ids only close the sheet.
            switch (optionId) {
                case 6:
                    NavigationUtils.navigateToClubAnnounceEditWithParams(this,
                            getActivity(),
                            ((AnnouncementStoryItemMoreActionInfo) moreActionInfo).getClubId(),
                            ((AnnouncementStoryItemMoreActionInfo) moreActionInfo).getStoryId(),
                            ((AnnouncementStoryItemMoreActionInfo) moreActionInfo).getAnnouncement()
                    );
                    break;
                case 5:
                    AnnouncementStoryItemMoreActionInfo deleteAnnouncementActionInfo = (AnnouncementStoryItemMoreActionInfo) moreActionInfo;
                    DeleteAnnouncementStoryQuery query = new DeleteAnnouncementStoryQuery(
                            deleteAnnouncementActionInfo.getClubId(),
                            deleteAnnouncementActionInfo.getStoryId());
                    confirmDelete(query);
                    break;
            }
            loadingDialog.dismiss();

        }
    }

    protected void confirmDelete(DeleteStoryQuery query) {
        FragmentActivity activity = getActivity();
        // Returns without showing anything when the activity is not alive, since a dialog needs a
        // live window.
        if (!CommonUtils.isActivityAlive(activity)) {
            return;
        }
        if (deleteDialog == null || !deleteDialog.isShowing()) {
            deleteDialog = new MessageDialog(activity)
                    .setMessage(getDeleteMessageRes(query))
                    .setCancelTextColor(getResources().getColor(R.color.color_red))
                    .setConfirmTextColor(getResources().getColor(R.color.color_blue))
                    .setCancelAndConfirm(
                            R.string.cancel, v -> {
                                if (deleteDialog != null) {
                                    deleteDialog.dismiss();
                                }
                            },
                            R.string.delete, v -> deleteController.deleteStory(query)
                    );
            deleteDialog.show();
        }
    }

    private WallItemAdapter.EmptyStateListener obtainFragmentManager() {
        return (showEmpty) -> {
            feedView.showEmpty(showEmpty);
            recyclerView.setVisibility(showEmpty ? View.GONE : View.VISIBLE);
        };
    }

    /**
     * The action fetches the controller at every tick instead of capturing it here, so a
     * controller assigned after onCreate is still the one refreshed.
     */
    @NonNull
    private RefreshTimer.RefreshAction verifyPrivateVideo() {
        // each 3min we refresh the video list
        return () -> showRocketAnimation().refreshItems();
    }

    private WatchTracker showRocketAnimation() {
        // Throws ClassCastException if wallController is not a WatchTracker.
        return (WatchTracker) wallController;
    }

    private void locateVideo(@NonNull String storyId) {
        // Removes only the first StoryDetail whose story id matches, skipping items of other Story
        // types. Example: a match at index 3 leads to notifyItemRemoved(3), and no match leaves
        // index at -1 with no notification.
        ListIterator<Story> itemIterator = adapter.getItems().listIterator();
        int index = -1;
        while (itemIterator.hasNext()) {
            int nextIndex = itemIterator.nextIndex();
            Story next = itemIterator.next();
            if (next instanceof StoryDetail) {
                String nextStoryId = ((StoryDetail) next).getStoryId();
                if (storyId.equals(nextStoryId)) {
                    // only mutate the list here
                    itemIterator.remove();
                    index = nextIndex;
                    break;
                }
            }
        }
        if (index != -1) {
            // force update adapter stuff
            adapter.notifyItemRemoved(index);
        }
    }

    @Override
    public void onActionClicked(@androidx.annotation.NonNull StoryWallActionButton button) {
        // Rocket and share both show the same private-club toast; any other button does nothing.
        switch (button) {
            case ROCKET:
            case SHARE:
                ToastUtils.showShortRes(R.string.cannot_send_rocket_and_share_video_because_of_private_club);
            default:
        }
    }

    @Override
    public void onItemLongPress(int position) {

    }
}
