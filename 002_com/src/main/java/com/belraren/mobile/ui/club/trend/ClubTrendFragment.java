/*
 * Shows the club trend feed, a wall of stories of feed type 3, inside a parent ClubFragment. The
 * wall base class gets its parts from the factory overrides here: a WallItemAdapter for rows, a
 * StoryPresenter as the wall controller that pages stories from the network, and the cached
 * ViewState for type 3 as its starting data. Once the view exists, the first page is requested and
 * a default refresh timer is scheduled. A main-thread IndexHolder event with index 3 restarts
 * paging from the first page. Opening the view also sets the club unread count to zero and clears
 * the unread refresh flag.
 */
package com.belraren.mobile.ui.club.trend;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util.AppAnalytics;

import com.belraren.mobile.ui.club.ClubFragment;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.message.UnreadManager;
import com.belraren.mobile.ui.wall.cache.ViewState;
import com.belraren.mobile.ui.wall.cache.ViewStateStore;
import com.belraren.mobile.ui.wall.delete.WatchReporter;
import com.belraren.mobile.ui.wall.event.IndexHolder;
import com.belraren.mobile.ui.wall.view.WallBaseFragment;
import com.belraren.mobile.ui.wall.view.adapter.WallInfoProvider;
import com.belraren.mobile.ui.wall.view.adapter.WallItemAdapter;
import com.belraren.shortvideo.R;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class ClubTrendFragment extends WallBaseFragment implements WallInfoProvider {

    @Override
    public boolean canManageStory() {
        return false;
    }

    @Override
    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fragment_personal_wall, container, false);
        return contentView;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
    }

    @Override
    public boolean isCurrentUser(@NonNull String userId) {
        return UserSession.getInstance().isCurrentUser(userId);
    }

    @Override
    public boolean isAllowed() {
        return true;
    }

    @Override
    public int getWallType() {
        return getInitialFeedType();
    }

    @Override
    protected void initFeedView(View view) {
        super.initFeedView(view);
        // Tapping the empty-feed view moves the parent to tab 1 when the parent is a ClubFragment;
        // the analytics event is logged in either case.
        feedView.setListener(() -> {
            Fragment fragment = getParentFragment();
            if(fragment instanceof ClubFragment){
                ((ClubFragment)fragment).switchTab(1);
            }
            AppAnalytics.logEvent("club_trend_empty_click", (Bundle) null);
        });
    }

    @Override protected WallItemAdapter createAdapter() {
        // The feed type 3 passed here matches createFeedData and getWallType, so the adapter, the
        // cached state and the reported wall type all refer to the same feed.
        WallItemAdapter adapter = new WallItemAdapter(getInitialFeedType(), this, this);
        adapter.setItemListener(this);
        adapter.setStateListener(actionListener);
        return adapter;
    }

    @Override protected WatchReporter createWallController() {
        return new StoryPresenter(this);
    }

    @Override protected ViewState createFeedData() {
        return ViewStateStore.getInstance().getState(getInitialFeedType());
    }

    @Override protected int getListType() {
        return 18;
    }

    @Override
    protected int getPageSource() {
        return 18;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission checks are configured with the signed-in user's id when the fragment is
        // created, before its view exists.
        permissionChecker.configure(UserSession.getInstance().getUserId(), 3);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshWallEvent(IndexHolder event) {
        // Only index 3, this fragment's feed type, reacts. setPage drops any page load in flight,
        // resets to page 1 and reloads with refresh state 2 and the refresh flag set.
        if (event.getIndex() == 3) {
            wallController.setPage(2);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setPageSize(1) is the first page request: StoryPresenter forwards 1 to the view as the
        // refresh state, loads the page held in its pageIndex and passes refresh as false.
        wallController.setPageSize(1);
        refreshTimer.scheduleDefault();
        UnreadManager.getInstance().setNeedRefresh(false);
        UnreadManager.updateClubUnreadCount(0L);
    }

    @Override
    protected int getInitialFeedType() {
        return 3;
    }
}
