/*
 * Hosts the club screen, with a header of four text tabs above a ViewPager whose pages are managed
 * by ClubPagerController. onCreateView wires the search button and tab views first. It then builds
 * the controller and gives it a callback that runs selectTab with the tab the controller reports.
 * The chosen tab is marked selected at 18sp, and the others drop back to 16sp. switchTab can be
 * called before the view exists, in which case the request waits in pendingTabIndex until
 * selectInitialTab applies it.
 */
package com.belraren.mobile.ui.club;

import static com.belraren.mobile.ui.club.ClubTabType.TAB_CATEGORY;
import static com.belraren.mobile.ui.club.ClubTabType.TAB_HOT;
import static com.belraren.mobile.ui.club.ClubTabType.TAB_MINE;
import static com.belraren.mobile.ui.club.ClubTabType.TAB_WALL;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.ClubPagerController;
import com.belraren.mobile.ui.main.event.ToggleState;
import com.belraren.mobile.ui.guide.GuideManager;
import com.belraren.mobile.ui.guide.Guide;
import com.belraren.mobile.ui.guide.HomeSearchGuide;
import com.belraren.mobile.ui.main.event.IntHolder;
import com.belraren.mobile.ui.message.UnreadManager;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.notch.NotchHelper;
import app.repository.UserClubRepository;
import app.util.AnimationHelper;
import app.util.AppAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ClubFragment extends BaseFragment implements View.OnClickListener {

    private ClubPagerController pagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_club, container, false);

        setupSearchButton(view);
        initTabs(view);
        // Tab preparation.
        ViewPager pager = view.findViewById(R.id.view_pager);
        // Must run after initTabs, because the callback calls selectTab, which styles the tab
        // views. It must also run before selectInitialTab, which uses pagerAdapter.
        pagerAdapter = new ClubPagerController(getChildFragmentManager(), pager, currentTab -> selectTab(currentTab));
        selectInitialTab();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // pagerAdapter is only assigned in onCreateView, so a hint that arrives before the view
        // exists goes to the superclass and is otherwise ignored.
        if (!isViewCreated()) {
            return;
        }
        // Unread club items force the wall tab, with the true flag passed on to the controller,
        // then clear the refresh flag and reset the unread count to 0, so the next hint takes the
        // else branch. Hiding, or showing with no unread items, only forwards the visibility to
        // the current page.
        if (isVisibleToUser && UnreadManager.getInstance().getClubUnreadCount() > 0) {
            pagerAdapter.selectTab(TAB_WALL, true);
            UnreadManager.getInstance().setNeedRefresh(false);
            UnreadManager.updateClubUnreadCount(0);
        } else {
            pagerAdapter.setCurrentFragmentVisible(isVisibleToUser);
        }
    }

    // Cache the top action bar.
    private View actionBarView;
    // Top tab items.
    private TextView wallTab;
    private TextView hotTab;
    private TextView categoryTab;
    private TextView mineTab;
    // Cache all top tabs for reset state.
    private List<TextView> tabViews;

    // Tab requested through switchTab() before the pager controller exists; -1 when none.
    private int pendingTabIndex = -1;


    private void setupSearchButton(View view) {
        View searchButton = view.findViewById(R.id.btn_club_search);
        // Each tap enables ToggleState, plays the elastic animation on the button, posts
        // IntHolder(4) on the default EventBus and marks HomeSearchGuide as shown.
        searchButton.setOnClickListener(v -> {
            ToggleState.getInstance().setEnabled(true);
            AnimationHelper.playElasticAnimation(v);
            EventBus.getDefault().post(new IntHolder(4));
            GuideManager.withGuide(HomeSearchGuide.class, Guide::markShown);
        });
    }

    private void initTabs(View view) {
        // Initialize top tab items.
        actionBarView = view.findViewById(R.id.action_bar);
        wallTab = actionBarView.findViewById(R.id.btn_tab_club_wall);
        hotTab = actionBarView.findViewById(R.id.btn_tab_club_hot);
        categoryTab = actionBarView.findViewById(R.id.btn_tab_club_category);
        mineTab = actionBarView.findViewById(R.id.btn_tab_club_mine);

        // Tab items and controls initialized.
        tabViews = new ArrayList<>();
        // The list order wall, hot, category, mine matches TAB_WALL 0 to TAB_MINE 3, though
        // selectTab picks views by field rather than by index.
        tabViews.add(wallTab);
        tabViews.add(hotTab);
        tabViews.add(categoryTab);
        tabViews.add(mineTab);

        // All four tabs share this fragment's onClick, which tells them apart by view id.
        wallTab.setOnClickListener(this);
        hotTab.setOnClickListener(this);
        categoryTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);

        // Needs actionBarView, so it must stay after the lookup above.
        adjustTopMargin();
    }


    /**
     * Reset tab styles for {@link #selectTab(int)}
     */
    private void resetTabStyles() {
        // Puts every tab back to unselected at 16sp, and highlightTab then raises one tab to 18sp.
        if (!StringUtils.isEmpty(tabViews)) {
            for (TextView tab : tabViews) {
                tab.setSelected(false);
                tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
        }
    }

    private void selectInitialTab() {
        // Until clubs are loaded, the mine tab is forced and any pendingTabIndex is kept rather
        // than cleared. In the default wall case only the header is highlighted, and the
        // controller is not asked to change page.
        boolean clubsLoaded = UserClubRepository.isClubsLoaded();
        if (!clubsLoaded) {
            selectTab(TAB_MINE);
            pagerAdapter.selectTabSilently(TAB_MINE);
        } else if (pendingTabIndex != -1) {
            // Pending tab selected.
            selectTab(pendingTabIndex);
            // Cleared after use so that a later call falls back to the wall tab.
            pagerAdapter.selectTabSilently(pendingTabIndex);
            pendingTabIndex = -1;
        } else {
            // Wall tab by default
            selectTab(TAB_WALL);
        }
    }

    /**
     * Judge if the device has a notch and adjust the top of action bar.
     */
    private void adjustTopMargin() {
        if (NotchHelper.hasNotch(getActivity())) {
            Rect rect = NotchHelper.getCutoutRect(getActivity());
            // The cast assumes the action bar's parent supplies margin layout params. For example,
            // a cutout whose rect top is 80px pushes the bar down 80px, and requestLayout applies
            // the new margin.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) actionBarView.getLayoutParams();
            layoutParams.topMargin = rect.top;
            actionBarView.requestLayout();
        }
    }

    /**
     * Base logic of selecting fragments.
     *
     * @param tab the target fragment index.
     */
    private void selectTab(@ClubTabType int tab) {
        // Starts at wallTab, so a value outside the four tabs, such as TAB_NONE (-1), highlights
        // the wall tab.
        TextView target = wallTab;
        if (tab == TAB_WALL) {
            target = wallTab;
        } else if (tab == TAB_HOT) {
            target = hotTab;
        } else if (tab == TAB_CATEGORY) {
            target = categoryTab;
        } else if (tab == TAB_MINE) {
            target = mineTab;
        }

        resetTabStyles();
        highlightTab(target);
    }

    private void highlightTab(TextView tab) {
        tab.setSelected(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    /**
     * Switch ClubFragment to a specific type.
     *
     * @param tab Club tab type.
     *            {@link ClubTabType#TAB_WALL}
     *            {@link ClubTabType#TAB_HOT}
     *            {@link ClubTabType#TAB_CATEGORY}
     *            {@link ClubTabType#TAB_MINE}
     */
    public void switchTab(@ClubTabType int tab) {
        // Before onCreateView the controller is null, so the tab is stored for selectInitialTab
        // and the last call wins. After that only the controller is told, and the header is not
        // restyled here.
        if (pagerAdapter != null) {
            pagerAdapter.selectTabSilently(tab);
        } else {
            pendingTabIndex = tab;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps flagged by AnimationHelper.isDoubleClick are dropped before any tab change or
        // analytics event.
        boolean doubleClick = AnimationHelper.isDoubleClick();
        if (doubleClick) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_tab_club_wall:
                pagerAdapter.selectTabSilently(TAB_WALL);
                break;
            case R.id.btn_tab_club_hot:
                // Only the hot and mine tabs log an analytics event, and neither sends parameters.
                AppAnalytics.logEvent("club_hot_click", (Bundle) null);
                pagerAdapter.selectTabSilently(TAB_HOT);
                break;
            case R.id.btn_tab_club_category:
                pagerAdapter.selectTabSilently(TAB_CATEGORY);
                break;
            case R.id.btn_tab_club_mine:
                AppAnalytics.logEvent("club_my_click", (Bundle) null);
                pagerAdapter.selectTabSilently(TAB_MINE);
                break;
        }
    }
}
