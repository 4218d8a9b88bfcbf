/*
 * Home screen with three tabs above a HomeViewPager run by HomePagerController: category is page
 * 0, follow is page 1, recommend is page 2. Tab clicks go to the controller, and every page change
 * it reports comes back into selectTab, which restyles the tabs. The gesture layout's right-nav
 * callbacks fade or hide the tab bar and lock pager scrolling while that panel is open. EventBus
 * events toggle the tab bar, refresh the unread badge and show the follow-tab guide. A repeating
 * timer flashes a guide bubble while the fragment is resumed and visible. onAttach2 and
 * setFeedController must run before onCreateView, because the controller receives gestureLayout
 * and feedController as they stand at that point.
 */
package com.belraren.mobile.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.log.StringUtils;
import app.notch.NotchHelper;
import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AnimationUtils2;
import app.util.AppAnalytics;
import app.util.NavigationUtils;
import app.util.TaskScheduler;

import com.belraren.mobile.ui.main.event.ToggleState;
import com.belraren.mobile.ui.guide.GuideManager;
import com.belraren.mobile.ui.guide.Guide;
import com.belraren.mobile.ui.guide.HomeSearchGuide;
import com.belraren.mobile.ui.guide.TapFolloweeGuide;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.event.IntHolder;
import com.belraren.mobile.ui.main.view.BubbleView;
import com.belraren.mobile.ui.message.MessageCounters;
import com.belraren.mobile.ui.personal.ProfileBadgeHelper;
import com.belraren.mobile.ui.personal.data.TextFlag;
import com.belraren.mobile.ui.video.UserInfoCallback;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.video.view.GestureState;
import com.belraren.mobile.ui.video.view.RightNavState;
import com.belraren.mobile.ui.video.view.ScrollingGesture;
import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements GestureProxyLayout.GestureListener {

    /**
     * 3 × 60 × 1000 = 180000 ms, which is three minutes. It is used as both the first delay and
     * the period of the guide timer.
     */
    private static final int REFRESH_INTERVAL_MS = 3 * 60 * 1000;

    private View tabsContainer;
    private View messageBoxView;
    private View dividerView;
    private BubbleView guideBubble;

    private TextView categoryTab;
    private TextView followTab;
    private TextView recommendTab;
    private List<TextView> tabViews;
    /**
     * Set true in onRightNavStateChanged2 when the panel leaves CLOSE, and set false in
     * onRightNavRequested on CLOSE. The pager's scroll delegate reads it.
     */
    private boolean isScrollLocked;

    private UploadNotifier snackBarHelper;
    private GestureProxyLayout gestureLayout;

    private TaskScheduler refreshTimer;
    private HomePagerController pagerController;
    private ProfileBadgeHelper messageBadge;
    private UserInfoCallback feedController;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // initTabs must run before initMessageBox, because initMessageBox looks up the guide
        // bubble inside tabsContainer.
        initSearch(view);
        initTabs(view);
        initMessageBox(view);

        HomeViewPager viewPager = view.findViewById(R.id.view_pager);
        // The pager asks this lambda on each check, so scrolling follows the current value of
        // isScrollLocked rather than a copy.
        viewPager.setScrollDelegate(()->!isScrollLocked);
        // this::selectTab is the page listener, so each selected page restyles the tab bar,
        // including the starting page 2.
        pagerController = new HomePagerController(getFragmentManager(), gestureLayout, feedController, viewPager, this::selectTab);

        snackBarHelper = new UploadNotifier(getContext(), view.findViewById(R.id.snack_bar_container));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // messageBadge was registered in initMessageBox during onCreateView, so this balances that
        // call.
        messageBadge.unregister();

        if (snackBarHelper != null) {
            snackBarHelper.release();
            snackBarHelper = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer runs only between onResume and onPause. setUserVisibleHint also starts and
        // stops it as the fragment's visibility changes.
        startGuideTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopGuideTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMainComponentEvent(ToggleState state) {
        // When disabled, alpha is set to 0 together with GONE, so the bar is hidden at once. When
        // enabled, the bar fades in through AnimationUtils2.
        if (!state.getEnabled()) {
            tabsContainer.setAlpha(0F);
            tabsContainer.setVisibility(View.GONE);
        } else {
            AnimationUtils2.fadeIn(tabsContainer);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountChanged(MessageCounters dto) {
        // A badge that is not shown is not refreshed, which matches initMessageBox fetching only
        // when the box is visible.
        if (messageBoxView != null && messageBoxView.getVisibility() == View.VISIBLE) {
            // update the message box badge with the new unread count
            messageBadge.updateVisibility();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusEvent(TextFlag message) {
        if (message.getEnabled()) {
            showCurrentTabItem();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated, pagerController may not be usable, so only the superclass stores
        // the hint. Once the view exists, becoming visible turns ToggleState off and starts the
        // timer; becoming hidden stops it.
        if (isViewCreated()) {
            pagerController.setCurrentFragmentVisible(isVisibleToUser);
            if (isVisibleToUser) {
                ToggleState.getInstance().setEnabled(false);
                startGuideTimer();
            } else {
                stopGuideTimer();
            }
        }
    }

    private void showCurrentTabItem() {

        // Checked inside the callback, so a fragment hidden by then does not show the guide.
        // Otherwise the guide is anchored to the follow tab.
        GuideManager.withGuide(TapFolloweeGuide.class, g -> {
            if (isHidden()) {
                return;
            }
            g.setAnchor(followTab).show(getActivity());
        });
    }

    private void initMessageBox(View view) {
        messageBoxView = view.findViewById(R.id.img_message_box);

        View dotNotice = view.findViewById(R.id.v_message_box_dot_notice);
        TextView numberNotice = view.findViewById(R.id.tv_message_box_number_notice);
        // The bubble is a child of the tab bar, so it is hidden and faded along with the tabs.
        guideBubble = tabsContainer.findViewById(R.id.bv_guide_chat_message);

        messageBoxView.setOnClickListener(v -> onMessageBoxClick());

        messageBadge = new ProfileBadgeHelper(numberNotice, dotNotice);
        // Registered whether or not the box is visible, because onDestroyView always calls
        // unregister.
        messageBadge.register();

        if (messageBoxView.getVisibility() == View.VISIBLE) {
            messageBadge.fetchUnread();
            messageBadge.updateVisibility();
        }

    }

    private void initSearch(View view) {
        view.findViewById(R.id.btn_home_search).setOnClickListener(v -> {
            // A search tap enables ToggleState, plays the tap animation, posts IntHolder(4), marks
            // the search guide as shown and logs the event with from=video_clip.
            ToggleState.getInstance().setEnabled(true);
            AnimationHelper.playElasticAnimation(v);
            EventBus.getDefault().post(new IntHolder(4));
            GuideManager.withGuide(HomeSearchGuide.class, Guide::markShown);

            // Report tap search event
            Bundle params = new Bundle();
            params.putString("from", "video_clip");
            AppAnalytics.logEvent(AnalyticsEvents.tapSearch, params);
        });
    }

    private void onMessageBoxClick() {

        // A user who is not logged in goes to login tagged with message_box. In that case no click
        // event is sent.
        if (!isLoggedIn()) {
            NavigationUtils.navigateToLoginFrom(getActivity(), "message_box");
            return;
        }

        NavigationUtils.navigateToMessageCenter(getActivity());
        new AppAnalytics.EventParamsBuilder()
                .send(AnalyticsEvents.homeMsgButtonClick);
    }

    // reset to uncheck
    private void resetTabStyles() {
        if (StringUtils.isEmpty(tabViews)) {
            return;
        }

        // Every tab returns to the unselected 16sp style. highlightTab then sets the chosen one to
        // selected and 18sp.
        for (TextView item : tabViews) {
            item.setSelected(false);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }

    private void startGuideTimer() {

        // The null check keeps a second scheduler from starting on repeated resumes. Nothing
        // starts while the message box is hidden.
        if (refreshTimer == null && messageBoxView.getVisibility() == View.VISIBLE) {
            refreshTimer = new TaskScheduler();

            refreshTimer.scheduleRepeatingWithUnit(() -> {

                // Both steps are posted to the bubble so that they run on its UI thread. Every
                // three minutes the bubble turns on, then turns off 4000 ms later.
                guideBubble.post(() -> guideBubble.setEnableWithAnim(true));
                guideBubble.postDelayed(() -> guideBubble.setEnableWithAnim(false), 4000L);
            }, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    private void stopGuideTimer() {
        if (refreshTimer != null) {
            // Shutting the scheduler down and clearing the field lets the next startGuideTimer
            // create a fresh one.
            refreshTimer.shutdown();
            refreshTimer = null;
        }
    }

    private void selectTab(int position) {
        // Recommend is the default, so position 2 and any unknown index highlight it. The divider
        // shows for 0 and 1, is hidden for 2, and is left unchanged for any other index.
        TextView selectedTab = recommendTab;

        switch (position) {

            case 0:
                selectedTab = categoryTab;
                dividerView.setVisibility(View.VISIBLE);
                break;

            case 1:
                selectedTab = followTab;
                dividerView.setVisibility(View.VISIBLE);
                break;

            case 2:
                dividerView.setVisibility(View.GONE);
                break;
        }

        resetTabStyles();
        highlightTab(selectedTab);
    }

    /**
     * Restyles the tabs at once and then selects the page with the hook. If the page changes, the
     * controller's listener calls selectTab again.
     */
    public void switchTab(int position) {
        selectTab(position);
        pagerController.selectTab(position, true);
    }

    public void scrollToTab(int position) {
        // Moves the pager without the onPageSelected hook, unless the page is already current, in
        // which case HomePagerController still calls the hook.
        pagerController.selectTabSilently(position);
    }

    public void onTabReselected(int position) {
        int currentPos = pagerController.getCurrentPosition();

        // -1 from the adapter means there is no current page, so nothing happens.
        if (currentPos == -1) {
            return;
        }

        // Only reselecting page 2 while it is current does anything: switchTab(2) re-runs its
        // onPageSelected hook. Reselecting pages 0 or 1 is ignored.
        if (position == currentPos && currentPos == 2) {
            switchTab(2);
        }
    }

    private void highlightTab(TextView tab) {
        tab.setSelected(true);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    protected void initTabs(View view) {
        tabsContainer = view.findViewById(R.id.cl_home_tabs);
        categoryTab = tabsContainer.findViewById(R.id.btn_tab_home_category);
        followTab = tabsContainer.findViewById(R.id.btn_tab_home_follow);
        recommendTab = tabsContainer.findViewById(R.id.btn_tab_home_recommend);
        dividerView = tabsContainer.findViewById(R.id.view_divider);

        tabViews = new ArrayList<>();
        tabViews.add(categoryTab);
        tabViews.add(followTab);
        tabViews.add(recommendTab);

        categoryTab.setOnClickListener(v -> {
            // Fast repeated taps are dropped before any selection or analytics.
            if (AnimationHelper.isDoubleClick()) {
                return;
            }

            pagerController.selectTab(0, true);
            AppAnalytics.logEvent("tap_category_tab", null);
        });

        followTab.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }

            // The follow tab needs a session. Without one, the tap opens login and the page does
            // not change.
            if (!UserSession.getInstance().isLoggedIn()) {
                NavigationUtils.navigateToLogin(getActivity());
                return;
            }

            pagerController.selectTab(1, true);
        });

        recommendTab.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }

            // The recommend tab selects silently, so it skips the hook unless page 2 is already
            // current.
            pagerController.selectTabSilently(2);
        });

        applyStatusBarInset();
    }

    private void applyStatusBarInset() {
        if (NotchHelper.hasNotch(getActivity())) {
            Rect rect = NotchHelper.getCutoutRect(getActivity());
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabsContainer.getLayoutParams();
            // The tab bar's top margin becomes the cutout's top edge, for example 80 px for a
            // cutout rect starting at y=80. Without a notch, the margin from the layout is kept.
            lp.topMargin = rect.top;
            tabsContainer.requestLayout();
        }
    }

    public void bindGestureLayout(GestureProxyLayout layout) {
        layout.addListener(this);
    }

    @Override
    public void onScrollChanged(int state) {

    }

    @Override
    public void onGesture(ScrollingGesture gesture) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returns false, so this listener never consumes touch events.
        return false;
    }

    @Override
    public void onScrollEnd() {

    }

    @Override
    public void onRightNavRequested(RightNavState state) {
        // Right-nav callbacks are ignored while the fragment is detached or not visible, so a
        // hidden home page keeps its state.
        if (!isAdded() || !isVisible()) {
            return;
        }

        // unlock pager scrolling once the right nav is closed
        if (state == RightNavState.CLOSE) {
            // Only closing clears the lock. Setting it happens in onRightNavStateChanged2.
            isScrollLocked = false;
        }
    }

    @Override
    public void onRightNavStateChanged2(RightNavState state) {
        if (!isAdded() || !isVisible()) {
            return;
        }

        if (state == RightNavState.CLOSE) {
            tabsContainer.setVisibility(View.VISIBLE);
        } else {
            // Any state other than CLOSE locks pager scrolling and hides the tab bar.
            isScrollLocked = true;
            tabsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRightNavOffset(float offset, int direction) {
        if (!isAdded() || !isVisible()) {
            return;
        }

        // In the VIDEO gesture state the bar fades out as the panel opens: offset 0.25 gives alpha
        // 0.75. In any other state alpha equals the offset. gestureLayout must already be set
        // through onAttach2.
        float finalAlpha = gestureLayout.getGestureState() == GestureState.VIDEO ? 1 - offset : offset;
        tabsContainer.setAlpha(finalAlpha);
    }

    @Override
    public void onAttach2(GestureProxyLayout layout) {
        gestureLayout = layout;
    }

    public void setFeedController(UserInfoCallback proxy) {
        this.feedController = proxy;
    }
}
