package com.belraren.mobile.ui.main;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.HomeFragment;
import com.belraren.mobile.ui.club.ClubFragment;
import com.belraren.mobile.ui.discovery.DiscoveryFragment;
import com.belraren.mobile.ui.login.EventSourceKeys;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.personal.PersonalInfoFragment;
import com.belraren.mobile.ui.tour.RecordingTourFragment;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.shortvideo.R;

import app.util.NavigationUtils;

/**
 * The bottom tabs of MainActivity: 0 home (video feed), 1 club, 2 mine (own profile), 3 record, 4
 * discovery. Each tab's fragment is created on first selection in R.id.container and then shown
 * or hidden. The right-swipe page (R.id.right_view) holds the profile of the video's author, fed
 * by the home feed. 100 (a push tap, MainActivity.onNewIntent) shows the home tab's recommend
 * page and reloads it, so the feed takes in the pushed video waiting in CurrentSource. Other
 * indexes keep the current tab.
 */
public class MainTabController {

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    public static final int TAB_HOME = 0;
    public static final int TAB_CLUB = 1;
    public static final int TAB_MINE = 2;
    public static final int TAB_RECORD = 3;
    public static final int TAB_DISCOVERY = 4;
    public static final int TAB_PUSH = 100;

    private final MainActivity activity;
    private final FragmentManager fragmentManager;
    private final SparseArray<View> tabViews = new SparseArray<>();
    private final SparseArray<BaseFragment> fragments = new SparseArray<>();
    private final PersonalInfoFragment authorFragment;
    private OnTabSelectedListener listener;
    private int currentTab = -1;

    public MainTabController(MainActivity activity) {
        this.activity = activity;
        this.fragmentManager = activity.getSupportFragmentManager();

        tabViews.put(TAB_HOME, activity.findViewById(R.id.home_layout));
        tabViews.put(TAB_CLUB, activity.findViewById(R.id.club_layout));
        tabViews.put(TAB_MINE, activity.findViewById(R.id.mine_layout));
        tabViews.put(TAB_RECORD, activity.findViewById(R.id.record_layout));
        tabViews.put(TAB_DISCOVERY, activity.findViewById(R.id.discovery_layout));
        for (int i = 0; i < tabViews.size(); i++) {
            final int index = tabViews.keyAt(i);
            View tab = tabViews.valueAt(i);
            if (tab != null) {
                tab.setOnClickListener(v -> selectTab(index, true));
            }
        }

        authorFragment = new PersonalInfoFragment();
        fragmentManager.beginTransaction()
                .replace(R.id.right_view, authorFragment)
                .commitNowAllowingStateLoss();
        activity.setGestureListener(authorFragment);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Selecting the current tab again (smooth, i.e. a tap) lets the home tab refresh its
     * recommend page; selecting another tab swaps the fragments and tells the listener.
     */
    public void selectTab(int index, boolean smooth) {
        if (index == TAB_PUSH) {
            selectTabAndSubPage(TAB_HOME, 2, false);
            return;
        }
        if (tabViews.indexOfKey(index) < 0) {
            return;
        }
        // The mine tab is the signed-in user's own page: a guest is sent to login and the current
        // tab stays.
        if (index == TAB_MINE && !UserSession.getInstance().isLoggedIn()) {
            NavigationUtils.navigateToLoginFrom(activity, EventSourceKeys.MY_INFO_TAB);
            return;
        }
        if (index == currentTab) {
            if (smooth && index == TAB_HOME) {
                ((HomeFragment) fragments.get(TAB_HOME)).onTabReselected(2);
            }
            return;
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        BaseFragment previous = fragments.get(currentTab);
        if (previous != null) {
            transaction.hide(previous);
            previous.setUserVisibleHint(false);
        }
        BaseFragment next = fragments.get(index);
        if (next == null) {
            next = createFragment(index);
            fragments.put(index, next);
            transaction.add(R.id.container, next, "main_tab_" + index);
        } else {
            transaction.show(next);
        }
        transaction.commitNowAllowingStateLoss();
        next.setUserVisibleHint(true);

        for (int i = 0; i < tabViews.size(); i++) {
            View tab = tabViews.valueAt(i);
            if (tab != null) {
                tab.setSelected(tabViews.keyAt(i) == index);
            }
        }
        currentTab = index;
        if (listener != null) {
            listener.onTabSelected(index);
        }
    }

    /**
     * Selects the tab, then the page inside it: the home pager (0 category, 1 follow, 2
     * recommend) or the club tabs. A negative sub page only selects the tab.
     */
    public void selectTabAndSubPage(int index, int subPage, boolean smooth) {
        selectTab(index, smooth);
        if (subPage < 0 || currentTab != index) {
            return;
        }
        BaseFragment fragment = fragments.get(index);
        Runnable switchPage = () -> {
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).switchTab(subPage);
            } else if (fragment instanceof ClubFragment) {
                ((ClubFragment) fragment).switchTab(subPage);
            }
        };
        if (fragment.isViewCreated()) {
            switchPage.run();
        } else {
            activity.findViewById(R.id.container).post(() -> {
                if (fragment.isViewCreated()) {
                    switchPage.run();
                }
            });
        }
    }

    private BaseFragment createFragment(int index) {
        switch (index) {
            case TAB_HOME:
                HomeFragment home = new HomeFragment();
                // Both must be set before the fragment's view is created.
                home.onAttach2(activity.getGestureLayout());
                home.setFeedController(authorFragment);
                home.bindGestureLayout(activity.getGestureLayout());
                return home;
            case TAB_CLUB:
                return new ClubFragment();
            case TAB_MINE:
                PersonalInfoFragment mine = new PersonalInfoFragment();
                Bundle args = new Bundle();
                args.putString("user_id", UserSession.getInstance().getUserId());
                mine.setArguments(args);
                // its back shows the main page's video page, which lies under this tab: the home tab
                mine.onAttach2(new GestureProxyLayout(activity) {
                    @Override
                    public void showPage(ScrollablePage page) {
                        selectTab(TAB_HOME, true);
                    }
                });
                return mine;
            case TAB_RECORD:
                return new RecordingTourFragment();
            default:
                return new DiscoveryFragment();
        }
    }
}
