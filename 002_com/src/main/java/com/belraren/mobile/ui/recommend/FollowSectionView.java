/*
 * Controls a collapsible section of recommended users. The expanded state is not stored in a
 * field; it is read back from the layout by checking whether praiseItem's top is constrained to
 * the list container or to langIdView. setExpanded swaps that constraint inside a bounds
 * transition. It also switches the header between wrap-content and a height captured from signView
 * while collapsed, and rotates the open button. A guide bubble can appear five seconds after
 * scheduleGuide. Dismissing a visible bubble with the open button clears a preference so the guide
 * is not scheduled again.
 */
package com.belraren.mobile.ui.recommend;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.recommend.RecommendFollowInfo;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.view.BubbleView;
import com.belraren.mobile.ui.personal.data.TextFlag;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.pref.CommonPrefs;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class FollowSectionView extends RecommendFollowWidget {

    public static final int STATE_COLLAPSED = 0;
    public static final int STATE_EXPANDED = 1;

    private BubbleView bubbleView;
    private Disposable guideTimer;

    private View openButton;
    private View langIdView;
    private View praiseItem;
    private View signView;
    private View headerLayout;
    private Animation rotateOpenAnim;
    private Animation rotateCloseAnim;

    private boolean touchInside;
    /**
     * Collapsed header height. It starts at Integer.MAX_VALUE and is replaced by signView's bottom
     * on the first layout pass where that bottom is positive while collapsed.
     */
    private int headerHeight = Integer.MAX_VALUE;

    private static final String GUIDE_SHOWN_KEY = "show_guide_recommend_follow";

    public FollowSectionView(ViewGroup rootView) {
        super(rootView);
    }

    /**
     * For each cached user whose user_id equals the flag text, copies the flag's enabled value
     * into followed, then refreshes. A null flag or an empty cache does nothing.
     */
    public void applyTextFlag(TextFlag flag) {
        if (flag != null) {
            if (users != null) {
                for (RecommendFollowInfo.User user : users) {
                    if (TextUtils.equals(user.user_id, flag.getText())) {
                        user.followed = flag.getEnabled();
                    }
                }
                refreshViews();
            }
        }
    }

    public void setUserId(String userId) {
        sourcePage = userId;
    }

    @Override
    protected void initViews() {
        super.initViews();
        openButton = rootView.findViewById(R.id.btn_open);
        langIdView = rootView.findViewById(R.id.lang_id);
        praiseItem = rootView.findViewById(R.id.praise_item);
        signView = rootView.findViewById(R.id.sign);
        headerLayout = rootView.findViewById(R.id.header_layout);
        bubbleView = rootView.findViewById(R.id.recommend_follow_bubble);
    }

    @Override
    protected void onListEmpty() {
        setExpanded(false, 0);
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        openButton.setOnClickListener(this);
        // Runs on every global layout pass. The !isExpanded check keeps the expanded wrap-content
        // layout from overwriting the collapsed height, and the inequality check skips layout
        // requests when nothing changed. For example, a signView bottom of 480 px pins the header
        // to 480 px.
        signView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int height = signView.getBottom();
            if (!isExpanded() && height > 0 && headerHeight != height) {
                headerHeight = height;
                ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
                params.height = headerHeight;
                headerLayout.setLayoutParams(params);
            }
        });
    }

    /**
     * Cancels a pending guide timer so the bubble cannot appear later, and hides the bubble if it
     * is showing; the stored preference is left unchanged.
     */
    public void openMore() {
        if (guideTimer != null && !guideTimer.isDisposed()) {
            guideTimer.dispose();
            guideTimer = null;
        }
        if (bubbleView.getVisibility() == View.VISIBLE) {
            bubbleView.setVisibility(View.GONE);
        }
    }

    public boolean isExpanded() {
        // setExpanded writes this same constraint, so the check always agrees with the last
        // toggle.
        return ((ConstraintLayout.LayoutParams) praiseItem.getLayoutParams()).topToBottom == listContainer.getId();
    }

    public void scheduleGuide() {
        // A missing key reads as true, so the guide keeps being scheduled until the open button
        // dismisses a visible bubble and stores false.
        if (CommonPrefs.getInstance().getBoolean(GUIDE_SHOWN_KEY, true)) {
            // Single.timer emits on a background scheduler by default, so observeOn moves the
            // visibility change to the main thread. Errors go to the empty consumer.
            guideTimer = io.reactivex.Single.timer(5L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((Consumer<Long>) delay -> {
                        bubbleView.setVisibility(View.VISIBLE);
                    }, io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }

    public void refreshOpenButton() {
        if (UserSession.getInstance().isCurrentUser(sourcePage)) {
            openButton.setVisibility(View.GONE);
        } else {
            openButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btn_open) {
            AppAnalytics.logEvent(AnalyticsEvents.otherInfoFollowMore, (Bundle) null);

            setExpanded(!isExpanded(), 0);

            // A visible bubble means the guide was seen, so it is marked as shown. Otherwise
            // openMore only cancels a pending timer.
            if (bubbleView.getVisibility() == View.VISIBLE) {
                CommonPrefs.getInstance().putBoolean(GUIDE_SHOWN_KEY, false);
                bubbleView.setVisibility(View.GONE);
            } else {
                openMore();
            }
        }
    }

    public boolean handleTouch(MotionEvent event) {
        // Returns false whenever the section is collapsed or the adapter has no items.
        if (isExpanded() && adapter != null && adapter.getItemCount() > 0) {
            // The decision is made on ACTION_DOWN and kept in touchInside, so every later event of
            // the gesture gets the same answer.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Both bounds are exclusive and the list must start at the screen's left edge. For
                // a list at y=300 with height 200, a down at rawY 350 is claimed, but not one at
                // 300 or 500.
                float rawY = event.getRawY();
                int[] listPos = new int[2];
                recyclerView.getLocationOnScreen(listPos);
                float x = listPos[0];
                float y = listPos[1];
                int listHeight = recyclerView.getHeight();
                // Claim the gesture only when it starts within the list's vertical bounds.
                touchInside = (x == 0f && rawY > y && rawY < y + listHeight);
            }
            return touchInside;
        }
        return false;
    }

    public void onUserInfoChanged(UserInfo userInfo) {
        // Acts only when the shown user id actually changes: the old suggestions are dropped from
        // both the cache and the adapter, and the section collapses.
        if (userInfo != null && !TextUtils.equals(sourcePage, userInfo.user_id)) {
            sourcePage = userInfo.user_id;
            users = null;
            if (adapter != null) {
                adapter.setUsers(null);
            }
            setExpanded(false, 0);
        }
    }

    public void setExpanded(boolean expand, int auto) {
        // Returning early when the state already matches avoids a redundant transition, animation
        // and analytics event.
        if (expand == isExpanded()) {
            return;
        }

        // Must come before the layout-param changes so ChangeBounds animates from the old bounds
        // to the new ones.
        TransitionManager.beginDelayedTransition(rootView, new ChangeBounds());
        if (expand) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) praiseItem.getLayoutParams();
            layoutParams.topToBottom = listContainer.getId();
            praiseItem.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
            params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            headerLayout.setLayoutParams(params);

            listContainer.setBackground(null);
            if (rotateOpenAnim == null) {
                rotateOpenAnim = AnimationUtils.loadAnimation(openButton.getContext(), R.anim.anim_rotate_angle180);
            }
            openButton.startAnimation(rotateOpenAnim);
            loadIfEmpty();

            Bundle bundle = new Bundle();
            // The auto argument is only recorded here, as a string; for example, 0 becomes "0".
            bundle.putString("auto", String.valueOf(auto));
            AppAnalytics.logEvent(AnalyticsEvents.otherInfoRecommendFollowShow, bundle);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) praiseItem.getLayoutParams();
            layoutParams.topToBottom = langIdView.getId();
            praiseItem.setLayoutParams(layoutParams);

            ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
            params.height = headerHeight;
            headerLayout.setLayoutParams(params);

            listContainer.setBackgroundColor(0xFF151515);
            if (rotateCloseAnim == null) {
                rotateCloseAnim = AnimationUtils.loadAnimation(openButton.getContext(), R.anim.anim_rotate_angle0);
            }
            openButton.startAnimation(rotateCloseAnim);
        }
    }

    public void onLoginStateChanged(LoginEvent event) {
        // Only hides the button, after a login that makes the shown page the user's own; nothing
        // here shows it again.
        if (event.isLoggedIn()) {
            if (!StringUtils.isEmpty(sourcePage) && UserSession.getInstance().isCurrentUser(sourcePage)) {
                openButton.setVisibility(View.GONE);
            }
        }
    }
}
