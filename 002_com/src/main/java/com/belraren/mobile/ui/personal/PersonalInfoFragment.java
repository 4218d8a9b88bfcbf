/*
 * Shows a user's profile page: a header with avatar, nickname, ids, labels, stats and the follow
 * and chat buttons, above a tabbed pager of works and likes pages. The user id comes from the
 * "user_id" argument, or from onUserInfoLoaded when the page is reused for another author.
 * loadPersonalInfo fetches the profile and bindUserInfo writes it into the views, while the own
 * profile animates its stats through updateStats instead. Follow state moves through follow and
 * cancelFollow, the shared StaticFollowCache and TextFlag events, and other EventBus events
 * trigger reloads, tab count updates and app bar resets. onCreateView has to run its setup steps
 * in order, because later steps use the views, tabs and adapter that earlier steps build.
 */
package com.belraren.mobile.ui.personal;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.model.personal.AnimationPersonalData;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.follow.FollowApi;
import com.belraren.mobile.ui.follow.StaticFollowCache;
import com.belraren.mobile.ui.guide.BubbleGuide;
import com.belraren.mobile.ui.guide.GuideManager;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.view.BubbleView;
import com.belraren.mobile.ui.message.MessageCounters;
import com.belraren.mobile.ui.personal.data.EmptyMarker;
import com.belraren.mobile.ui.wall.event2.IntPair;
import com.belraren.mobile.ui.personal.data.MutableText;
import com.belraren.mobile.ui.personal.data.TextFlag;
import com.belraren.mobile.ui.video.TextHolder;
import com.belraren.mobile.ui.profile.LangUnboundEvent;
import com.belraren.mobile.ui.profile.ProfileChangedEvent;
import com.belraren.mobile.ui.recommend.FollowSectionView;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareData;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.ui.video.UserInfoCallback;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.video.view.RightNavState;
import com.belraren.mobile.ui.video.view.ScrollingGesture;
import com.belraren.mobile.ui.video.view.VideoTipController;
import com.belraren.mobile.widgets.ShapeIndicatorView;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.log.StringUtils;
import app.net.RetrofitClient;
import app.net.ServerUrls;
import app.net.observer.GeneralDataObserver;
import app.net.observer.SingleGeneralObserver;
import app.network.download.SchedulerTransformers;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.CommonUtils;
import app.util.ConfigManager;
import app.util.CountFormatter;
import app.util.DensityUtils;
import app.util.DeviceUtils;
import app.util.NavigationUtils;
import app.util.NotificationPrompt;
import app.util.ScreenMetrics;
import app.util.UriRouter;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener, GestureProxyLayout.GestureListener,
        UserInfoCallback, TabChangeListener {
    private static final String TAG = PersonalInfoFragment.class.getSimpleName();
    /**
     * Horizontal title padding in dp used when the page belongs to someone other than the
     * signed-in user; the own page uses 16dp instead.
     */
    private static final int unloggedPaddingDp = 80;
    /**
     * Text size in sp of the selected tab; unselected tabs use 14.
     */
    private static final int selectedTextSize = 16;
    /**
     * Tab positions in the TabLayout for works, likes and messages. The message position is only
     * reached when a third tab exists, which is why methods compare the tab count with it before
     * using it.
     */
    protected final int tabWorks = 0, tabCollect = 1, tabMessage = 2;
    protected SwipeRefreshLayout refreshLayout;
    protected UserInfo userInfo;
    protected String userId;
    /**
     * Id of the user whose profile was last loaded and bound. onScrollEnd compares it with userId
     * and reloads when they differ, and onUserInfoLoaded sets it to null to force that reload.
     */
    protected String previousUserId;
    protected CoordinatorView coordinatorView;
    protected AppBarLayout appBarLayout;
    protected View backButton;
    protected TextView titleNick;
    protected View moreButton;
    protected View collectButton;
    protected View shareButton;
    protected View addFriendButton;
    protected View settingsButton;
    protected TextView focusButton;
    protected View messageButton;
    protected View messageDot;
    protected TextView messageBoxNumber;
    protected SimpleDraweeView avatarView, adIconView;
    protected SimpleDraweeView avatarLabelView, nickLabelView, fanIconView;
    protected ImageView chatIcon;
    protected TextView nickNameView;
    protected TextView userIdView, langIdView;
    protected View bubbleBody, bubbleTail, bubbleArrow;
    protected View bubbleBody2, bubbleTail2, bubbleArrow2;
    protected VideoTipController bubbleHintLeft;
    protected VideoTipController bubbleHintRight;
    protected SnsLinkView snsLinkView;
    protected TextView signView;
    protected TextView sexView;
    protected TextView constellationView;
    protected TextView regionView;
    protected TextView praiseCountView;
    protected TextView fansCountView;
    protected TextView rocketCountView;
    protected TextView starCountView;
    protected TextView followeeCountView;
    protected RelativeLayout fansItem;
    protected RelativeLayout starItem;
    protected RelativeLayout rocketItem;
    protected RelativeLayout followItem;
    protected TabLayout tabLayout;
    protected CustomViewPager viewPager;
    protected TextView praiseAddView;
    protected TextView fansAddView;
    protected TextView followAddView;
    protected TextView starAddView;
    protected TextView rocketAddView;
    protected ShapeIndicatorView indicatorView;
    protected String[] constellationNames;
    protected TextView guideText;
    protected ImageView guideTriangle;
    protected View guideBackground;
    protected TextView guideContinueText;
    protected View chatContainer;
    protected BubbleView guideBubble;
    protected TextView chatMessageText;
    private GestureProxyLayout gestureProxy;
    /**
     * Set by lockPageScroll. While it is true the pager can't be swiped by touch, onResume and
     * onHiddenChanged do nothing, and the chat guide is not offered.
     */
    private boolean scrollLocked;
    /**
     * Set when onTabChanged2 reports position 0, so that onScrollEnd moves the pager back to the
     * works page.
     */
    private boolean tabZeroSelected;
    /**
     * True while the AppBarLayout offset is at or above 0, that is, fully expanded;
     * pull-to-refresh is only enabled in that state.
     */
    private boolean appBarExpanded;
    /**
     * True once an up, cancel or outside event has reached the coordinator, so refresh is never
     * switched on in the middle of a drag.
     */
    private boolean touchReleased;
    private ProfilePageAdapter pagerAdapter;
    /**
     * Pages given to the pager adapter; updateLikeTabVisibility adds or removes the likes page in
     * this list.
     */
    private List<BaseFragment> fragments;
    private WorksFragment workFragment;
    private CollectWorksFragment likeFragment;
    /**
     * Image options passed to loadImageWithRatio; updateViewVisibility creates a new one each time
     * it runs.
     */
    private ImageOptions imageLoadCallback;
    private FollowSectionView actionController;
    private ProfileBadgeHelper unreadBadgeController;
    private PageListener pageListener;
    /**
     * Format strings for the id and lang id labels, filled by loadTextResources.
     */
    private String moyinIdFormat;
    private String langIdFormat;
    /**
     * Last works and likes counts shown in the tabs. They are kept so that tabs rebuilt by
     * updateLikeTabVisibility can show the counts again.
     */
    private int worksCount;
    private int collectCountValue;

    /**
     * Replaces each tab's view with a custom one so that size, color and padding are set here: the
     * selected tab gets 16sp, the rest 14sp, and all get 15dp side padding. The loop stops if the
     * fragment has lost its context. It has to run again whenever the tab set changes, because the
     * tabs rebuilt from the adapter come without these custom views.
     */
    private void buildTabViews() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (getContext() == null) {
                break;
            }
            int textSize = i == tabLayout.getSelectedTabPosition() ? selectedTextSize : 14;
            int paddingHorizontal = DensityUtils.dpToPx(15, getContext());
            // The message tab gets a RelativeLayout so that an unread dot can sit beside the text;
            // getTabTextView finds the text through android.R.id.text1.
            if (i == tabMessage) {
                RelativeLayout layout = new RelativeLayout(getContext());
                TextView textView = new TextView(getContext());
                textView.setId(android.R.id.text1);
                textView.setMaxLines(1);
                textView.setTextSize(textSize);
                textView.setTextColor(getResources().getColor(R.color.color_white));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                textView.setLayoutParams(textParams);
                layout.addView(textView);
                View dot = new View(getContext());
                dot.setId(R.id.unread_count);
                dot.setBackgroundResource(R.drawable.bg_circle_yellow);
                int dotSize = DensityUtils.dpToPx(6, getContext());
                RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dotSize, dotSize);
                // The dot is placed right of and above the text, then pulled 3dp down and left by
                // the 15dp padding. This puts it at the top-right corner of the visible label
                // instead of past the padding.
                dotParams.addRule(RelativeLayout.RIGHT_OF, android.R.id.text1);
                dotParams.addRule(RelativeLayout.ABOVE, android.R.id.text1);
                dotParams.bottomMargin = -DensityUtils.dpToPx(3, getContext());
                dotParams.leftMargin = -paddingHorizontal;
                dot.setLayoutParams(dotParams);
                layout.addView(dot);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                if (tab != null) {
                    tab.setCustomView(layout);
                }
                continue;
            }
            TextView textView = new TextView(getContext());
            textView.setMaxLines(1);
            textView.setTextSize(textSize);
            textView.setTextColor(getResources().getColor(R.color.color_white));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(textView);
            }
        }
    }

    /**
     * Keeps tab text size in step with selection and logs each selection; reselecting a tab does
     * nothing.
     */
    private void addTabSelectionListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                reportTabClick(tab.getPosition());
                updateTabTextSize(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabTextSize(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            // A tab whose custom view is neither a TextView nor a RelativeLayout gives null from
            // getTabTextView and is left as it is.
            private void updateTabTextSize(TabLayout.Tab tab, boolean selected) {
                TextView textView = getTabTextView(tab);
                if (textView != null) {
                    textView.setTextSize(selected ? selectedTextSize : 14);
                }
            }
        });
    }

    private void openSettings() {
        AppAnalytics.logEvent(AnalyticsEvents.tapSetting, (Bundle) null);
        NavigationUtils.navigateToSettings(getActivity());
    }

    /**
     * Builds the share content from the loaded profile, so nothing happens until userInfo has
     * arrived. The link is the share base URL with user_id added as a query parameter, for example
     * shareUserUrl?user_id=42 for id 42. The analytics event differs between the own page and
     * other pages, and the dimmed layer is shown right after the dialog opens.
     */
    private void sharePersonalPage() {
        if (userInfo == null) {
            return;
        }
        final boolean isCurrentUser = isOwnProfile();
        AppAnalytics.logEvent(isCurrentUser ? AnalyticsEvents.myInfoShareButton : AnalyticsEvents.otherInfoShare, (Bundle) null);
        ShareData shareData = new ShareData();
        shareData.title = String.format(CommonUtils.getString2(R.string.share_personal_page_title), userInfo.nick_name);
        shareData.description = CommonUtils.getString2(R.string.share_personal_page_desc);
        shareData.imageUrl = userInfo.avatar;
        shareData.linkUrl = String.format("%s?user_id=%s", ServerUrls.shareUserUrl, userId);
        ShareManager.getInstance().showShareDialog(getActivity(), shareData, new ShareCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure() {

            }
        }, null);
        ShareManager.getInstance().showDimmedLayout();
    }

    /**
     * Offers the chat bubble guide only on other users' pages, and only when the bubble view
     * exists in the layout.
     */
    private void showChatGuide() {
        if (isOwnProfile()) {
            return;
        }
        GuideManager.withGuide(BubbleGuide.class, guide -> {
            if (guideBubble != null) {
                guide.setBubble(guideBubble).show(getActivity());
            }
        });
    }

    /**
     * The own profile always shows the likes tab, also when it became the own one after a sign-in.
     * Other users' pages show it when hide_like is 0 and remove it for any other value.
     */
    private void updateLikeTabVisibility() {
        if (userInfo == null) {
            return;
        }
        // Tracks whether the page list actually changed, so the pager and tabs are rebuilt only
        // then and not on every bind.
        boolean visibilityChanged = false;
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        if (UserSession.getInstance().isCurrentUser(userId) || userInfo.hide_like == 0) {
            if (!fragments.contains(likeFragment)) {
                fragments.add(likeFragment);
                visibilityChanged = true;
            }
        } else {
            if (fragments.contains(likeFragment)) {
                fragments.remove(likeFragment);
                visibilityChanged = true;
            }
        }
        // When the page set changes, the indicator is reset, the adapter is refilled and the
        // custom tab views are rebuilt. The stored counts are then written back, because the new
        // tabs would otherwise show no counts.
        if (visibilityChanged) {
            indicatorView.reset();
            pagerAdapter.setFragments(fragments);
            buildTabViews();
            updateCounts(worksCount, collectCountValue);
        }
    }

    /**
     * The unread count and dot belong to the signed-in user, so they are only refreshed on the own
     * page.
     */
    private void refreshUnreadBadge() {
        if (UserSession.getInstance().isCurrentUser(userId)) {
            unreadBadgeController.refreshCount();
            unreadBadgeController.refreshDot();
        }
    }

    /**
     * Maps constellation values 1 to 12 onto the string array by subtracting one, so 3 reads
     * constellationNames[2]. Null info or a value outside that range gives the unknown label.
     */
    private String getConstellationName(UserInfo userInfo) {
        int constellation;
        if (userInfo == null || userInfo.constellation < 1 || userInfo.constellation > 12) {
            return getResources().getString(R.string.constellation_unknown);
        } else {
            constellation = userInfo.constellation;
        }
        return constellationNames[constellation - 1];
    }

    /**
     * When system animations are on and power saving is off, the follow and chat buttons change
     * width over 300ms. Otherwise both are set at once, and the chat container's visibility is
     * refreshed as well.
     */
    private void refreshFollowState(boolean isFollowed) {
        // 关注动画
        if (shouldShowFollowButton(getContext())) {
            animateFollowButton(isFollowed, true);
            updateChatButton(isFollowed, true);
        } else {
            updateFollowButton(isFollowed);
            updateFollowButtonState(isFollowed);
        }
    }

    /**
     * Hides the chat entry on the own page. On another user's page it shows the entry sized for
     * the follow state and, unless scrolling is locked, offers the chat guide.
     */
    private void updateFollowButtonState(boolean followed) {
        if (isOwnProfile()) {
            chatContainer.setVisibility(View.GONE);
        } else {
            chatContainer.setVisibility(View.VISIBLE);
            updateChatButton(followed, false);
            if (!scrollLocked) {
                showChatGuide();
            }
        }
    }

    /**
     * An empty lang id keeps the old text but makes the view INVISIBLE, so its space in the layout
     * stays reserved.
     */
    private void updateLangId(String langId) {
        if (langIdView == null) {
            return;
        }
        if (!StringUtils.isEmpty(langId)) {
            String formatLang = String.format(langIdFormat, langId);
            langIdView.setText(formatLang);
        }
        langIdView.setVisibility(StringUtils.isEmpty(langId) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * On the own page this logs myInfoTab with type my, like or msg for positions 0, 1 and 2, and
     * my for any other position. Other pages log only positions 0 and 1, each with its own event.
     */
    private void reportTabClick(int tabPosition) {
        if (isOwnProfile()) {
            String category = "my";
            switch (tabPosition) {
                case 0:
                    category = "my";
                    break;
                case 1:
                    category = "like";
                    break;
                case 2:
                    category = "msg";
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putString("type", category);
            AppAnalytics.logEvent(AnalyticsEvents.myInfoTab, bundle);
        } else {
            if (tabPosition == 0) {
                AppAnalytics.logEvent(AnalyticsEvents.otherInfoMovie, (Bundle) null);
            } else if (tabPosition == 1) {
                AppAnalytics.logEvent(AnalyticsEvents.otherInfoLike, (Bundle) null);
            }
        }
    }

    /**
     * Sends the unfollow request and keeps the follow button disabled until the request ends,
     * whether it succeeds or fails. On success a TextFlag carrying this id and false is posted so
     * other screens see the change. The shared follow cache is then updated even if the page is
     * gone, but the views change only while the fragment is attached and its activity is alive.
     */
    private void cancelFollow() {
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        focusButton.setEnabled(false);
        RetrofitClient.getRetrofit().create(FollowApi.class).unfollow(userId).compose(SchedulerTransformers.observableSchedulers())
                .doOnSuccess((Consumer<GeneralResponse>) response -> EventBus.getDefault().post(new TextFlag(userId, false)))
                .doFinally(() -> focusButton.setEnabled(true))
                .subscribe(new SingleGeneralObserver<String>() {
                    @Override
                    public void handleValue(String s) {
                        StaticFollowCache.put(userId, false);
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            // userId may have moved to another author during the request, so the
                            // cached info is only changed when it still belongs to the user that
                            // was unfollowed.
                            if (userInfo != null && StringUtils.equals(userId, userInfo.user_id)) {
                                userInfo.followed = false;
                            }
                            refreshFollowState(false);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.error(TAG, "cancelFocus : " + throwable.getMessage());
                        ToastUtils.show(R.string.cancel_focus_fail);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Added to the fragment's disposables together with its other
                        // subscriptions.
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Works like cancelFollow but sets the new state to true. After the views update, it also lets
     * NotificationPrompt check whether to show its prompt.
     */
    private void follow() {
        if (userId == null) {
            return;
        }
        focusButton.setEnabled(false);
        RetrofitClient.getRetrofit().create(FollowApi.class).follow(userId).compose(SchedulerTransformers.observableSchedulers())
                .doOnSuccess((Consumer<GeneralResponse>) response -> EventBus.getDefault().post(new TextFlag(userId, true)))
                .doFinally(() -> focusButton.setEnabled(true))
                .subscribe(new SingleGeneralObserver<String>() {
                    @Override
                    public void handleValue(String s) {
                        StaticFollowCache.put(userId, true);
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            if (userInfo != null && StringUtils.equals(userId, userInfo.user_id)) {
                                userInfo.followed = true;
                            }

                            refreshFollowState(true);
                            NotificationPrompt.getInstance().checkAndShow(getActivity());
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        LogUtils.error(TAG, "focus : " + throwable.getMessage());
                        ToastUtils.show(R.string.focus_fail);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Signed-out users are sent to login with the source "follow". Otherwise the current followed
     * flag decides between unfollow and follow. followtype is logged as 0 when userInfo.followed
     * is true at that point and as 1 otherwise.
     */
    private void onFollowClick() {
        if (!isLoggedIn()) {
            NavigationUtils.navigateToLoginFrom(getContext(), "follow");
            return;
        }
        if (userInfo == null) {
            return;
        }
        if (userInfo.followed) {
            cancelFollow();
        } else {
            follow();
        }
        String analysis = userInfo.followed ? "0" : "1";
        Bundle bundle = new Bundle();
        bundle.putString("followtype", analysis);
        AppAnalytics.logEvent(AnalyticsEvents.otherInfoFollow, bundle);
    }

    /**
     * Hides the +n increment labels so that a leftover from an earlier animation doesn't show
     * while a reload runs.
     */
    private void hideStatsViews() {
        praiseAddView.setVisibility(View.GONE);
        fansAddView.setVisibility(View.GONE);
        rocketAddView.setVisibility(View.GONE);
        starAddView.setVisibility(View.GONE);
        followAddView.setVisibility(View.GONE);
    }

    /**
     * The works page is always added; the likes page is added at first only for the own profile,
     * and updateLikeTabVisibility may add or remove it once the profile is known. The offscreen
     * limit equals the page count at this point, so those pages stay alive. The adapter is filled
     * after setupWithViewPager, and then the custom tab views and the selection listener are
     * installed on the resulting tabs.
     */
    private void setupTabs() {
        fragments = new ArrayList<>();
        workFragment = WorksFragment.newInstance(userId);
        likeFragment = CollectWorksFragment.newInstance(userId);
        fragments.add(workFragment);
        if (UserSession.getInstance().isCurrentUser(userId)) {
            fragments.add(likeFragment);
        }
        pagerAdapter = new ProfilePageAdapter(getChildFragmentManager());
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        pagerAdapter.setFragments(fragments);
        indicatorView.setupWithTabLayout(tabLayout);
        indicatorView.setupWithViewPager(viewPager);
        buildTabViews();
        addTabSelectionListener();
    }

    /**
     * Runs first in onCreateView, because bindUserInfo, reached through updateViewVisibility,
     * formats the ids and reads constellation names from these values.
     */
    private void loadTextResources() {
        moyinIdFormat = getString(R.string.moyin_no);
        langIdFormat = getString(R.string.jalmevia_no);
        constellationNames = getResources().getStringArray(R.array.constellation);
    }

    /**
     * True only while the fragment is resumed and visible and has a user id.
     */
    private boolean isActiveForUser() {
        return isResumed() && isVisible() && !StringUtils.isEmpty(userId);
    }

    /**
     * Reports the user. onFailure routes to notifyError, so a network failure and a server error
     * show the same toast; success shows a toast only while the fragment is attached.
     */
    private void reportUser() {
        if (userId == null) {
            return;
        }
        RetrofitClient.getRetrofit().create(ReportApi.class).report(userId).compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void handleValue(Object object) {
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            ToastUtils.show(R.string.report_success);
                        }
                    }

                    @Override
                    public void notifyError(String message) {
                        ToastUtils.show(R.string.network_exception_try_later);
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        notifyError("");
                    }

                    @Override
                    public void onDisposable(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Joins the two guide strings into guideText, with the second one colored over its full
     * length.
     */
    private void showNewFeatureGuide() {
        if (getContext() == null) {
            return;
        }
        String text1 = getString(R.string.str_guide_personal_page_new_feature_1);
        String text2 = getString(R.string.str_guide_personal_page_new_feature_2);
        SpannableString spString2;
        spString2 = new SpannableString(text2);
        spString2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_long_press_guide)), 0, text2.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guideText.setText(TextUtils.concat(text1, spString2));
    }

    /**
     * All touch handling for this fragment is handed to the follow-section controller.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return actionController.handleTouch(ev);
    }

    /**
     * Animates the own stats from old values to new ones. The old values come from the cached
     * animation data if the session holds it, otherwise from the session user, which
     * loadPersonalInfo overwrites only after this call. The rocket stat is only animated when the
     * rocket system is on. The cache is cleared once used, so a later load compares against the
     * session user.
     */
    protected void updateStats(UserInfo userInfo) {
        AnimationPersonalData animationPersonalData = UserSession.getInstance().getCachedPersonalData();
        UserInfo user = UserSession.getInstance().getUser();
        int oldLike = animationPersonalData == null ? user.total_recording_like_count : animationPersonalData.like;
        int oldFans = animationPersonalData == null ? user.follower_count : animationPersonalData.fans;
        int oldStar = animationPersonalData == null ? user.total_star_count : animationPersonalData.star;
        int oldFollow = animationPersonalData == null ? user.followee_count : animationPersonalData.followee;

        animateCount(oldLike, userInfo.total_recording_like_count, praiseAddView, praiseCountView);
        animateCount(oldFans, userInfo.follower_count, fansAddView, fansCountView);
        animateCount(oldStar, userInfo.total_star_count, starAddView, starCountView);
        animateCount(oldFollow, userInfo.followee_count, followAddView, followeeCountView);

        if (ConfigManager.getInstance().isRocketSystemEnabled()) {
            int oldRocket = animationPersonalData == null ? user.total_rocket_count : animationPersonalData.rocket;
            animateCount(oldRocket, userInfo.total_rocket_count, rocketAddView, rocketCountView);
        }

        if (animationPersonalData != null) {
            UserSession.getInstance().clearAnimationCache();
        }
    }

    /**
     * Wires up clicks and the pull-to-refresh rules. Refresh is enabled only when the app bar is
     * fully expanded and no finger is down. Collapsing the bar disables it at once. It comes back
     * when the bar reaches offset 0 after the touch has ended, or when the touch ends while the
     * bar is already expanded.
     */
    protected void bindClickListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        focusButton.setOnClickListener(v -> onFollowClick());
        messageButton.setOnClickListener(this);
        followeeCountView.setOnClickListener(this);
        fansCountView.setOnClickListener(this);
        followItem.setOnClickListener(this);
        fansItem.setOnClickListener(this);
        starCountView.setOnClickListener(this);
        starItem.setOnClickListener(this);
        // The rocket item only gets a listener when the rocket system is on, matching the
        // visibility that findViews gives it.
        if (ConfigManager.getInstance().isRocketSystemEnabled()) {
            rocketItem.setOnClickListener(this);
        }
        adIconView.setOnClickListener(this);
        userIdView.setOnClickListener(this);
        langIdView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        sexView.setOnClickListener(this);
        constellationView.setOnClickListener(this);
        regionView.setOnClickListener(this);
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            appBarExpanded = offset >= 0;
            if (appBarExpanded) {
                if (touchReleased && !refreshLayout.isEnabled()) {
                    refreshLayout.setEnabled(true);
                }
            } else {
                if (refreshLayout.isEnabled()) {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        coordinatorView.setOnDispatchTouchEventListener(ev -> {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                touchReleased = true;
                if (appBarExpanded && !refreshLayout.isEnabled()) {
                    refreshLayout.setEnabled(true);
                }
            } else {
                touchReleased = false;
            }
        });
        // A swipe refresh reloads the profile when a user id is set; the result handlers in
        // loadPersonalInfo stop the spinner.
        refreshLayout.setOnRefreshListener(() -> {
            if (!StringUtils.isEmpty(userId)) {
                loadPersonalInfo();
            }
        });
    }

    /**
     * Looks up the header, stat, tab and guide views under the coordinator and builds their
     * helpers. Each stat item reuses the same child ids count, add_count and unit, so those
     * lookups are scoped to that item and the unit label is set here. It also registers the unread
     * badge helper, which onDestroyView unregisters, and passes the argument user id to the
     * follow-section controller.
     */
    protected void findViews() {
        coordinatorView = refreshLayout.findViewById(R.id.container_view);
        appBarLayout = coordinatorView.findViewById(R.id.personal_appbar);
        backButton = coordinatorView.findViewById(R.id.back);
        titleNick = coordinatorView.findViewById(R.id.title_nick);
        moreButton = coordinatorView.findViewById(R.id.more);
        collectButton = coordinatorView.findViewById(R.id.btn_collect);
        chatContainer = coordinatorView.findViewById(R.id.ll_chat_container);
        chatIcon = coordinatorView.findViewById(R.id.iv_chat_message);
        guideBubble = coordinatorView.findViewById(R.id.bv_guide_chat_message);
        chatMessageText = coordinatorView.findViewById(R.id.tv_chat_message);
        shareButton = coordinatorView.findViewById(R.id.btn_share);
        addFriendButton = coordinatorView.findViewById(R.id.btn_add_friend);
        settingsButton = coordinatorView.findViewById(R.id.settings);
        focusButton = coordinatorView.findViewById(R.id.btn_focus);
        messageButton = coordinatorView.findViewById(R.id.btn_message);
        messageDot = coordinatorView.findViewById(R.id.v_message_dot_notice);
        messageBoxNumber = coordinatorView.findViewById(R.id.tv_message_box_number_notice);
        avatarView = coordinatorView.findViewById(R.id.avatar);
        adIconView = coordinatorView.findViewById(R.id.img_ad_icon);
        avatarLabelView = coordinatorView.findViewById(R.id.avatar_label);
        nickLabelView = coordinatorView.findViewById(R.id.nick_label);
        fanIconView = coordinatorView.findViewById(R.id.img_fan);
        nickNameView = coordinatorView.findViewById(R.id.nick_name);
        userIdView = coordinatorView.findViewById(R.id.user_id);
        langIdView = coordinatorView.findViewById(R.id.lang_id);
        snsLinkView = coordinatorView.findViewById(R.id.sns_ink);
        signView = coordinatorView.findViewById(R.id.sign);
        sexView = coordinatorView.findViewById(R.id.sex);
        constellationView = coordinatorView.findViewById(R.id.constellation);
        regionView = coordinatorView.findViewById(R.id.region);
        bubbleBody = coordinatorView.findViewById(R.id.bubble_body);
        bubbleTail = coordinatorView.findViewById(R.id.bubble_tail);
        bubbleArrow = coordinatorView.findViewById(R.id.bubble_arrow);
        bubbleBody2 = coordinatorView.findViewById(R.id.bubble_body2);
        bubbleTail2 = coordinatorView.findViewById(R.id.bubble_tail2);
        bubbleArrow2 = coordinatorView.findViewById(R.id.bubble_arrow2);
        RelativeLayout praiseItem = coordinatorView.findViewById(R.id.praise_item);
        praiseCountView = praiseItem.findViewById(R.id.count);
        praiseAddView = praiseItem.findViewById(R.id.add_count);
        TextView praiseUnit = praiseItem.findViewById(R.id.unit);
        praiseUnit.setText(R.string.praise_unit);
        fansItem = coordinatorView.findViewById(R.id.fans_item);
        fansCountView = fansItem.findViewById(R.id.count);
        fansAddView = fansItem.findViewById(R.id.add_count);
        TextView fansUnit = fansItem.findViewById(R.id.unit);
        fansUnit.setText(R.string.fans);
        rocketItem = coordinatorView.findViewById(R.id.rocket_item);
        rocketCountView = rocketItem.findViewById(R.id.count);
        rocketAddView = rocketItem.findViewById(R.id.add_count);
        // When the rocket system is off, the whole rocket stat is hidden.
        rocketItem.setVisibility(ConfigManager.getInstance().isRocketSystemEnabled() ? View.VISIBLE : View.GONE);
        TextView rocketUnit = rocketItem.findViewById(R.id.unit);
        rocketUnit.setText(R.string.rocket_unit);
        starItem = coordinatorView.findViewById(R.id.star_item);
        starCountView = starItem.findViewById(R.id.count);
        starAddView = starItem.findViewById(R.id.add_count);
        TextView starUnit = starItem.findViewById(R.id.unit);
        starUnit.setText(R.string.star_unit);
        followItem = coordinatorView.findViewById(R.id.follow_item);
        followeeCountView = followItem.findViewById(R.id.count);
        followAddView = followItem.findViewById(R.id.add_count);
        TextView followeeUnit = followItem.findViewById(R.id.unit);
        followeeUnit.setText(R.string.focus_unit);
        tabLayout = coordinatorView.findViewById(R.id.tab_layout);
        viewPager = coordinatorView.findViewById(R.id.view_pager);
        indicatorView = coordinatorView.findViewById(R.id.indicator);
        guideBackground = coordinatorView.findViewById(R.id.guide_background_2);
        guideTriangle = coordinatorView.findViewById(R.id.ic_long_press_triangle_2);
        guideText = coordinatorView.findViewById(R.id.guide_personal_page_new_feature);
        guideContinueText = coordinatorView.findViewById(R.id.click_every_where_continue_2);
        // Tapping the guide overlay hides it and opens the works page's more menu.
        guideBackground.setOnClickListener(v -> {
            setGuideVisibility(View.GONE);
            workFragment.showMoreMenu();
        });
        setGuideVisibility(View.GONE);
        // The left hint is anchored to the nick label and the right hint to the avatar label;
        // bindUserInfo chooses which one shows from new_type.location.
        bubbleHintLeft = new VideoTipController((TextView) bubbleBody, bubbleTail, bubbleArrow, nickLabelView);
        bubbleHintRight = new VideoTipController((TextView) bubbleBody2, bubbleTail2, bubbleArrow2, avatarLabelView);
        actionController = new FollowSectionView(coordinatorView);
        actionController.setUserId(userId);
        unreadBadgeController = new ProfileBadgeHelper(messageBoxNumber, messageDot);
        unreadBadgeController.register();
        // Reads scrollLocked, so a lockPageScroll call made before the view exists still takes
        // effect here.
        viewPager.setNeedTouchScroll(!scrollLocked);
        // On API 21 and above this raises the title bar, and the back button higher still, above
        // the scrolling content, so the back button stays on top.
        if (Build.VERSION.SDK_INT >= 21) {
            coordinatorView.findViewById(R.id.title_container).setZ(160);
            backButton.setZ(200);
        }
        // Refresh starts out disabled; the offset and touch listeners in bindClickListeners turn
        // it on.
        refreshLayout.setEnabled(false);
        coordinatorView.setScrollable(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                PersonalInfoFragment.this.onPageScrolled(position);
            }
        });
        // Opening chat logs the follow state and passes the nick, id, follow flag and avatar, then
        // turns off the guide bubble with its animation. Nothing happens before the profile has
        // loaded.
        chatContainer.setOnClickListener(v -> {
            if (userInfo == null) {
                return;
            }
            new AppAnalytics.EventParamsBuilder().withFollow(userInfo.followed).send("other_info_chat_click");
            NavigationUtils.navigateToChatMessageFollow(getActivity(), userInfo.nick_name, userInfo.user_id, userInfo.followed, userInfo.avatar);
            guideBubble.setEnableWithAnim(false);
        });
        showNewFeatureGuide();
    }

    protected boolean isOwnProfile() {
        return UserSession.getInstance().isCurrentUser(userId);
    }

    /**
     * An empty avatar URL falls back to a bundled resource URI.
     */
    protected void loadAvatar(String avatar) {
        if (StringUtils.isEmpty(avatar)) {
            avatar = "res:///2131232485"; // 默认头像
        }
        ImageLoaderHelper.getLoader().displayImage(avatar, avatarView);
    }

    /**
     * Fetches the profile for userId. The own page is not fetched while it is hidden, and an empty
     * id fetches nothing. The id is captured as requestId, so a response that arrives after the
     * page has moved to another author does not replace userInfo or rebind the views.
     */
    protected void loadPersonalInfo() {
        if (!isVisible() && isOwnProfile()){
            return;
        }
        if (StringUtils.isEmpty(userId)) {
            return;
        }
        hideStatsViews();

        String requestId = userId;
        RetrofitClient.getRetrofit().create(PersonalApi.class).getUserInfo(requestId)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<UserInfo>() {
                    @Override
                    public void handleValue(UserInfo newUserInfo) {
                        if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                            refreshLayout.setRefreshing(false);
                            if (newUserInfo == null) {
                                LogUtils.error(TAG, "userInfo == null");
                                return;
                            }
                            updateCounts(newUserInfo.user_recording_count, newUserInfo.user_collection_count);
                            // Binding here also records previousUserId, which stops onScrollEnd
                            // from loading the same user again.
                            if (StringUtils.equals(requestId, userId)) {
                                userInfo = newUserInfo;
                                previousUserId = userId;
                                bindUserInfo(newUserInfo, true);
                            }
                            // Own stats are animated from their previous values instead of being
                            // written by bindUserInfo, which skips stats on the own page.
                            if (isOwnProfile()) {
                                updateStats(newUserInfo);
                            }
                            // Runs after updateStats, so the animation has already read the old
                            // session user before it is replaced.
                            if (StringUtils.equals(requestId, UserSession.getInstance().getUserId())) {
                                UserSession.getInstance().updateUser(newUserInfo);
                            }
                            // The shared follow cache is refreshed only for users it already
                            // tracks.
                            if (StaticFollowCache.hasState(requestId)) {
                                StaticFollowCache.put(requestId, newUserInfo.followed);
                            }
                        }
                    }

                    @Override
                    public void notifyError(String message) {
                        // With userInfo cleared, share, follow and the chat entry do nothing until
                        // a later load succeeds.
                        userInfo = null;
                        refreshLayout.setRefreshing(false);
                        LogUtils.error(TAG, "requestPersonalInfo : " + message);
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        userInfo = null;
                        refreshLayout.setRefreshing(false);
                        if (exception != null) {
                            LogUtils.error(TAG, "requestPersonalInfo onFailure : " + exception.getMessage());
                        }
                    }

                    @Override
                    public void onDisposable(Disposable disposable) {
                        disposables.add(disposable);
                    }
                });
    }

    /**
     * Writes the works count into tab 0 in compact form through the my_works string; nothing
     * happens before the tabs exist.
     */
    public void updateWorksCount(int worksCount) {
        if (tabLayout.getTabCount() <= 0) {
            return;
        }
        TabLayout.Tab workTab = tabLayout.getTabAt(tabWorks);
        if (workTab == null) {
            return;
        }
        setTabText(workTab, getResources().getString(R.string.my_works, CountFormatter.formatCompact(worksCount)));
    }

    /**
     * Resets the header for whichever user userId now names. Own pages show settings, message,
     * collect, share and add friend; other pages show more and follow. The hint bubbles are
     * cleared, tab counts are zeroed and the title padding is set to 16dp or 80dp on each side.
     * For the own page, the session's cached user is bound at once, so the header fills in before
     * the network load returns.
     */
    protected void updateViewVisibility() {
        imageLoadCallback = new ImageOptions();

        if (UserSession.getInstance().isCurrentUser(userId)) { // 自己的主页
            moreButton.setVisibility(View.GONE);
            focusButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.VISIBLE);
            messageButton.setVisibility(View.VISIBLE);
            collectButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
            addFriendButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
            focusButton.setVisibility(View.VISIBLE);
            addFriendButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            messageButton.setVisibility(View.GONE);
            collectButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        bubbleHintLeft.show(null, null);
        bubbleHintRight.show(null, null);
        snsLinkView.setUserId(userId);
        updateCounts(0, 0);

        if (UserSession.getInstance().isCurrentUser(userId)) {
            userInfo = UserSession.getInstance().getUser();
            if (userInfo != null) {
                bindUserInfo(userInfo, true);
            }
            int padding = DensityUtils.dpToPx(16, getActivity());
            titleNick.setPadding(padding, 0, padding, 0);
        } else {
            int padding = DensityUtils.dpToPx(unloggedPaddingDp, getActivity());
            titleNick.setPadding(padding, 0, padding, 0);
        }
        coordinatorView.findViewById(R.id.title_container).setVisibility(View.GONE);
        refreshUnreadBadge();
    }

    /**
     * Routes header clicks by view id; several targets need loaded userInfo and do nothing without
     * it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                if (userInfo == null || StringUtils.isEmpty(userInfo.avatar)) {
                    break;
                }
                AppAnalytics.logEvent(AnalyticsEvents.otherInfoAvatar, (Bundle) null);
                NavigationUtils.navigateToAvatar(getActivity(), userInfo.avatar);
                break;
            case R.id.user_id:
                if (getContext() != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null && userInfo != null) {
                        // Copies the raw value from getMoyinId, not the formatted text shown in
                        // the view.
                        ClipData clipData = ClipData.newPlainText(null, userInfo.getMoyinId());
                        clipboardManager.setPrimaryClip(clipData);
                        ToastUtils.show(R.string.copied_to_clipboard);
                    }
                }
                break;
            case R.id.lang_id:
                if (getContext() != null) {
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboardManager != null && userInfo != null) {
                        ClipData clipData = ClipData.newPlainText(null, userInfo.lang_id);
                        clipboardManager.setPrimaryClip(clipData);
                        ToastUtils.show(R.string.copied_to_clipboard);
                    }
                }
                break;
            // Sex, constellation and region all open the profile editor.
            case R.id.sex:
            case R.id.constellation:
            case R.id.region:
                AppAnalytics.logEvent(AnalyticsEvents.editMyInfo, (Bundle) null);
                NavigationUtils.navigateToEditUserInfo(getActivity());
                break;

            case R.id.btn_collect:
                AppAnalytics.logEvent(AnalyticsEvents.myInfoFavoriteButton, (Bundle) null);
                NavigationUtils.navigateToCollect(getActivity());
                break;
            case R.id.btn_share:
                sharePersonalPage();
                break;
            case R.id.settings:
                openSettings();
                break;
            // Inside the swipe container, the back button moves to the video page; without one, it
            // finishes the activity.
            case R.id.back: {
                AppAnalytics.logEvent(AnalyticsEvents.tapBack, (Bundle) null);
                if (gestureProxy != null) {
                    gestureProxy.showPage(GestureProxyLayout.ScrollablePage.VIDEO);
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
            break;
            case R.id.more:
                if (getContext() == null) {
                    break;
                }
                String[] items = new String[]{
                        CommonUtils.getString2(R.string.share_personal_page),
                        CommonUtils.getString2(R.string.report),
                        CommonUtils.getString2(R.string.cancel)
                };
                OptionsDialog dialog = new OptionsDialog(getContext());
                dialog.setLabels(items);
                // Position 0 shares and position 1 reports; the cancel entry only dismisses the
                // dialog.
                dialog.setOnOptionClickListener((dialog1, itemPos) -> {
                    dialog1.dismiss();
                    switch (itemPos) {
                        case 0:
                            sharePersonalPage();
                            break;
                        case 1:
                            reportUser();
                            break;
                    }
                });
                dialog.show();
                break;
            case R.id.follow_item:
                if (!StringUtils.isEmpty(userId)) {
                    AppAnalytics.logEvent(isOwnProfile() ? AnalyticsEvents.myInfoFollowing : AnalyticsEvents.otherInfoFollowing, (Bundle) null);
                    NavigationUtils.navigateToFollowList(getContext(), userId);
                }
                break;
            case R.id.fans_item:
                if (!StringUtils.isEmpty(userId)) {
                    AppAnalytics.logEvent(isOwnProfile() ? AnalyticsEvents.myInfoFollower : AnalyticsEvents.otherInfoFollower, (Bundle) null);
                    NavigationUtils.navigateToFansList(getContext(), userId);
                }
                break;
            // The star and rocket items open URIs taken from remote config.
            case R.id.star_item:
                UriRouter.open(getActivity(), ConfigManager.getInstance().getStarlightIncome());
                AppAnalytics.logEvent("my_info_star_num_click", (Bundle) null);
                break;
            case R.id.rocket_item:
                UriRouter.open(getActivity(), ConfigManager.getInstance().getStarlightIncomeSupporter());
                AppAnalytics.logEvent("my_info_rocket_num_click", (Bundle) null);
                break;
            case R.id.btn_message:
                NavigationUtils.navigateToMessageCenterPage(getActivity(), 1);
                AppAnalytics.logEvent("my_info_msgbutton", (Bundle) null);
                break;
            // Opens the ad link only when the profile carries advertising that has a URL.
            case R.id.img_ad_icon:
                if (userInfo != null) {
                    UserInfo.Advertising advertising = userInfo.advertising;
                    if (advertising != null && advertising.url != null) {
                        UriRouter.open(getContext(), userInfo.advertising.url);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The user id comes from the user_id argument. Without arguments it stays null until
     * onUserInfoLoaded supplies one.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("user_id");
        }
    }

    /**
     * The setup order matters. Text formats come before any binding, views before tabs, and tabs
     * and adapter before updateViewVisibility, whose binding may call updateCounts and
     * updateLikeTabVisibility. Listeners are attached last.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.refreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_personal, container, false);
        loadTextResources();
        findViews();
        setupTabs();
        updateViewVisibility();
        bindClickListeners();
        return refreshLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the register call made in findViews.
        unreadBadgeController.unregister();
    }

    /**
     * Handles follow changes posted as TextFlag, whose text is a user id and whose enabled flag is
     * the new follow state. For this page's user, the state is applied without animation only when
     * it differs from the cached one, and a new follow calls setExpanded(true, 1) on the
     * controller. Every event is also passed to the controller, whichever user it names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusChanged(TextFlag focusModel) {
        if (StringUtils.equals(focusModel.getText(), userId)) {
            if (userInfo != null && userInfo.followed != focusModel.getEnabled()) {
                userInfo.followed = focusModel.getEnabled();
                updateFollowButton(focusModel.getEnabled());
                updateFollowButtonState(focusModel.getEnabled());
            }
            if (focusModel.getEnabled() && actionController != null) {
                actionController.setExpanded(true, 1);
            }
        }
        if (actionController != null) {
            actionController.applyTextFlag(focusModel);
        }
    }

    /**
     * When the page is shown again and scrolling is not locked, tells the likes page it is visible
     * if it is the current page. For the own profile, it also reloads the works page while the
     * page is active.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden || scrollLocked) {
            return;
        }
        if (viewPager.getCurrentItem() == 1) {
            if (likeFragment != null) {
                likeFragment.onPageShown();
            }
        }
        if (isOwnProfile() && isActiveForUser()) {
            if (workFragment != null) {
                workFragment.reload();
            }
        }
    }

    /**
     * A saved profile edit (EditUserInfoFragment, AccountRepository) reloads the own page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangedEvent(ProfileChangedEvent event) {
        if (!StringUtils.isEmpty(userId) && UserSession.getInstance().isCurrentUser(userId)) {
            loadPersonalInfo();
        }
    }

    /**
     * Reads the lang id from the session again after it was unbound, and updates both the id label
     * and the social link row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLangIdChanged(LangUnboundEvent event) {
        if (userInfo == null) {
            return;
        }
        userInfo.lang_id = UserSession.getInstance().getLangId();
        updateLangId(userInfo.lang_id);
        snsLinkView.setLangProfile(userInfo.lang_id);
    }

    @Override
    public void onLoginEvent(LoginEvent loginEvent) {
        super.onLoginEvent(loginEvent);
        // The page's author may be the user who just signed in, so the own/other views are set again.
        updateViewVisibility();
        // Only a successful sign-in as this page's user reaches the follow-section controller.
        if (loginEvent.isLoginSuccess() && !StringUtils.isEmpty(userId) && UserSession.getInstance().isCurrentUser(userId)) {
            actionController.onLoginStateChanged(loginEvent);
        }
    }

    /**
     * TextHolder carries a user id. Only events for the signed-in user trigger a reload, and only
     * while the fragment is attached and has a user id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPraiseChanged(TextHolder event) {
        if (!UserSession.getInstance().isCurrentUser(event.getText())) {
            return;
        }
        if(isAdded() && getActivity() != null && !getActivity().isFinishing() && !StringUtils.isEmpty(userId)) {
            loadPersonalInfo();
        }
    }

    /**
     * Reloads on every resume unless scrolling is locked or no user is known yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (scrollLocked || StringUtils.isEmpty(userId)) {
            return;
        }
        loadPersonalInfo();
    }

    /**
     * Snaps the app bar fully open by setting its behavior offset to 0. This only happens when the
     * layout uses AppBarLayout.Behavior and the offset is not already 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollToTopEvent(EmptyMarker event) {

        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        if (behavior instanceof AppBarLayout.Behavior) {
            AppBarLayout.Behavior appBarLayoutBehavior = (AppBarLayout.Behavior) behavior;
            int topAndBottomOffset = appBarLayoutBehavior.getTopAndBottomOffset();
            if (topAndBottomOffset != 0) {
                appBarLayoutBehavior.setTopAndBottomOffset(0);
            }
        }
    }

    /**
     * IntPair carries a count first and a tab index second. Index 0 updates the works tab; index 1
     * logs the collection tap and updates the likes tab. Each count is stored so rebuilt tabs can
     * use it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChanged(IntPair event) {
        if (event.getSecond() == 0) {
            updateWorksCount(worksCount = event.getFirst());
        } else if (event.getSecond() == 1) {
            AppAnalytics.logEvent(AnalyticsEvents.tapUserCollection, (Bundle) null);
            updateCollectCount(collectCountValue = event.getFirst());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountChanged(MessageCounters unreadCount) {
        refreshUnreadBadge();
    }

    /**
     * Forwards a page position to the listener set through setPageListener, if there is one.
     */
    public void notifyPageScroll(int position) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position);
        }
    }

    /**
     * Turns off touch swiping right away if the pager exists; otherwise findViews applies the lock
     * when it builds the views.
     */
    public void lockPageScroll() {
        scrollLocked = true;
        if (viewPager != null) {
            viewPager.setNeedTouchScroll(false);
        }
    }

    /**
     * Sets the follow button for a given state without animation.
     */
    private void updateFollowButton(boolean followed) {
        animateFollowButton(followed, false);
    }

    @Override
    public void onUserInfoLoaded(UserInfo userInfo) {
        if (!isAdded()) {
            return;
        }
        if (userInfo == null) {
            return;
        }
        // A missing or different user_id means this is a new profile. Stats are written from the
        // new info and tab counts are zeroed, so the next onScrollEnd loads them again. For the
        // same user, the stat views keep their current values.
        if (StringUtils.isEmpty(userInfo.user_id) || !StringUtils.equals(userId, userInfo.user_id)) {
            bindUserInfo(userInfo, true);
            updateCounts(0, 0);
            previousUserId = null;
            // The own/other views are set for the new author now: a load before the swipe (onResume)
            // marks him loaded, and onScrollEnd then sets nothing.
            userId = userInfo.user_id;
            updateViewVisibility();
        } else {
            bindUserInfo(userInfo, false);
        }
        // Info without a user_id clears the page's user, so later loads and follow actions do
        // nothing. Otherwise the follow and chat buttons are set without animation.
        if (StringUtils.isEmpty(userInfo.user_id)) {
            userId = null;
            this.userInfo = null;
        } else {
            this.userInfo = userInfo;
            userId = userInfo.user_id;
            updateFollowButton(userInfo.followed);
            updateFollowButtonState(userInfo.followed);
        }
        // The title padding follows the final userId: 16dp on each side for the own page, 80dp for
        // other pages.
        if (UserSession.getInstance().isCurrentUser(userId)) {
            int padding = DensityUtils.dpToPx(16, getActivity());
            titleNick.setPadding(padding, 0, padding, 0);
        } else {
            int paddingPx = DensityUtils.dpToPx(unloggedPaddingDp, getActivity());
            titleNick.setPadding(paddingPx, 0, paddingPx, 0);
        }

        if (!appBarExpanded) {
            // 模拟一次下滑手势，让 AppBar 回到展开状态
            LogUtils.debug(TAG, "scroll to top");
            // The three events drag down the center line from a quarter to three quarters of the
            // height, 10ms apart. On a view 2000px tall, the y values are 500, 1000 and 1500.
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 5L;
            MotionEvent down = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, coordinatorView.getWidth() / 2,
                    coordinatorView.getHeight() / 4, 0);
            MotionEvent move = MotionEvent.obtain(downTime + 10, eventTime + 10, MotionEvent.ACTION_MOVE, coordinatorView.getWidth() / 2,
                    coordinatorView.getHeight() / 2, 0);
            MotionEvent up = MotionEvent.obtain(downTime + 20, eventTime + 20, MotionEvent.ACTION_UP, coordinatorView.getWidth() / 2,
                    coordinatorView.getHeight() / 4 * 3, 0);
            coordinatorView.dispatchTouchEvent(down);
            coordinatorView.dispatchTouchEvent(move);
            coordinatorView.dispatchTouchEvent(up);
        }

        // The controller receives the incoming info, including info that has no user_id.
        actionController.onUserInfoChanged(userInfo);
    }

    /**
     * Gives all four parts of the overlay the same visibility, so they always show or hide
     * together.
     */
    protected void setGuideVisibility(int visibility) {
        guideBackground.setVisibility(visibility);
        guideTriangle.setVisibility(visibility);
        guideText.setVisibility(visibility);
        guideContinueText.setVisibility(visibility);
    }

    /**
     * Followed shows a square icon button, with width equal to height. Not followed shows a text
     * button three times as wide as it is high, so a 32px height gives 96px. With fromServer the
     * width change is animated over 300ms; otherwise it is set at once. The follow section's open
     * button is refreshed afterwards.
     */
    private void animateFollowButton(boolean selected, boolean fromServer) {
        if (selected) {
            ViewGroup.LayoutParams layoutParams = focusButton.getLayoutParams();
            if (fromServer) {
                animateViewWidth(focusButton, layoutParams.width, layoutParams.height);
            } else {
                layoutParams.width = layoutParams.height;
                focusButton.setLayoutParams(layoutParams);
            }
            focusButton.setText("");
            focusButton.setBackground(ContextCompat.getDrawable(focusButton.getContext(), R.drawable.ic_followed));
        } else {
            ViewGroup.LayoutParams layoutParams = focusButton.getLayoutParams();
            if (fromServer) {
                animateViewWidth(focusButton, layoutParams.width, layoutParams.height * 3);
            } else {
                layoutParams.width = layoutParams.height * 3;
                focusButton.setLayoutParams(layoutParams);
            }
            focusButton.setBackground(ContextCompat.getDrawable(focusButton.getContext(), R.drawable.shape_unfocus_normal));
            focusButton.setText(R.string.profile_other_unfocus);
            focusButton.setTextColor(ContextCompat.getColor(getAppContext(), R.color.color_login_next_step));
        }
        actionController.refreshOpenButton();
    }

    /**
     * The likes tab exists only when there are at least two tabs; with only the works tab the
     * count is dropped.
     */
    public void updateCollectCount(int collectCount) {
        if (1 >= tabLayout.getTabCount()) {
            return;
        }
        TabLayout.Tab collectTab = tabLayout.getTabAt(tabCollect);
        if (collectTab == null) {
            return;
        }
        setTabText(collectTab, getResources().getString(R.string.my_collect, CountFormatter.formatCompact(collectCount)));
    }

    /**
     * Stores both counts and writes them into the tabs.
     */
    public void updateCounts(int worksCount, int collectCount) {
        this.worksCount = worksCount;
        this.collectCountValue = collectCount;
        updateWorksCount(worksCount);
        updateCollectCount(collectCount);
    }

    /**
     * Shows the message tab's dot only when there are unread messages and the message tab is
     * selected. It needs at least three tabs and a RelativeLayout custom view.
     */
    private void updateUnreadBadge(boolean visible) {
        if (tabLayout == null || getContext() == null || tabLayout.getTabCount() <= 2) {
            return;
        }
        TabLayout.Tab tab = tabLayout.getTabAt(tabMessage);
        if (tab == null) {
            return;
        }
        View textView = tab.getCustomView();
        if (textView instanceof RelativeLayout) {
            visible &= tabLayout.getSelectedTabPosition() == tabMessage;
            RelativeLayout container = (RelativeLayout) textView;
            container.findViewById(R.id.unread_count).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    /**
     * Receives page positions forwarded by notifyPageScroll.
     */
    public interface PageListener {
        void onPageScrolled(int position);
    }

    /**
     * Runs when the swipe settles on this page. If userId differs from the last loaded id, the
     * header is reset and the profile loaded. The current id is then pushed into the works and
     * likes pages, and if onTabChanged2 last reported position 0, the pager returns to the works
     * page.
     */
    @Override
    public void onScrollEnd() {
        if (!StringUtils.equals(userId, previousUserId)) {
            updateViewVisibility();
            loadPersonalInfo();
        }
        workFragment.updateUser(new MutableText(userId));
        likeFragment.setCallback(new MutableText(userId));
        if (tabZeroSelected) {
            viewPager.setCurrentItem(tabWorks);
        }
    }

    /**
     * With no increase, the new value is written directly. Otherwise, for old 10 and new 15, the
     * count starts at 10 and "+5" appears. After 100ms both animate over 3000ms: the label counts
     * 5 down to 0 and then hides, and the count rises from 10 to 15. Each count update starts a
     * 100ms scale pulse up to 1.2 and back.
     */
    private void animateCount(int oldCount, int newCount, final TextView addView, final TextView countView) {

        int diff = newCount - oldCount;
        if (diff <= 0) {
            countView.setText(CountFormatter.formatCompact(newCount));
            return;
        }
        countView.setText(CountFormatter.formatCompact(oldCount));
        addView.setVisibility(View.VISIBLE);
        addView.setText("+" + diff);
        ValueAnimator addValueAnimator = ValueAnimator.ofInt(diff, 0);
        addValueAnimator.setDuration(3000);
        addValueAnimator.setStartDelay(100);
        addValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String val = "+" + animation.getAnimatedValue().toString();
                addView.setText(val);
            }
        });
        addValueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addView.setVisibility(View.GONE);
            }
        });
        ValueAnimator countValueAnimator = ValueAnimator.ofInt(oldCount, newCount);
        countValueAnimator.setDuration(3000);
        countValueAnimator.setStartDelay(100);
        countValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X,
                        1.0f, 1.2f, 1.0f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y,
                        1.0f, 1.2f, 1.0f);
                ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(countView, pvhX, pvhY);
                anim.setDuration(100);
                anim.start();

                String value = animation.getAnimatedValue().toString();
                countView.setText(CountFormatter.formatCompact(Integer.parseInt(value)));
            }
        });
        addValueAnimator.start();
        countValueAnimator.start();
    }

    /**
     * Writes a profile into the header, and is skipped when the fragment is detached or its
     * activity is finishing. The updateStats flag decides whether the stat counts are written, and
     * they are never written on the own page, whose stats come from updateStats.
     */
    private void bindUserInfo(UserInfo userInfo, boolean updateStats) {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        titleNick.setText(userInfo.getNick());
        nickNameView.setText(userInfo.getNick());

        // Labels and hint bubbles from an earlier profile are cleared first, so only the ones
        // named by this profile show.
        avatarLabelView.setVisibility(View.GONE);
        nickLabelView.setVisibility(View.GONE);
        bubbleHintRight.show(null, null);
        bubbleHintLeft.show(null, null);

        // new_type.location is matched by substring. A value containing 1 shows the avatar label
        // with the right hint, a value containing 2 shows the nick label with the left hint, and a
        // value holding both shows both.
        if (userInfo.new_type != null && !TextUtils.isEmpty(userInfo.new_type.image) && userInfo.new_type.location != null) {
            if (userInfo.new_type.location.contains("1")) {
                loadImageWithRatio(userInfo.new_type.image, avatarLabelView);
                bubbleHintRight.show(userInfo.new_type.memo, userInfo.new_type.url);
            }
            if (userInfo.new_type.location.contains("2")) {
                loadImageWithRatio(userInfo.new_type.image, nickLabelView);
                bubbleHintLeft.show(userInfo.new_type.memo, userInfo.new_type.url);
            }
        }

        if (!StringUtils.isEmpty(userInfo.is_fan)) {
            loadImageWithRatio(userInfo.is_fan, fanIconView);
        } else {
            fanIconView.setVisibility(View.GONE);
        }

        loadAvatar(userInfo.getAvatar());
        userIdView.setText(String.format(moyinIdFormat, userInfo.getMoyinId()));

        updateLangId(userInfo.lang_id);

        signView.setText(userInfo.getSignature());

        // Gender 1 and 2 each pick an icon; any other value hides the view.
        switch (userInfo.gender) {
            case 1:
                sexView.setVisibility(View.VISIBLE);
                sexView.setBackgroundResource(R.drawable.icon_male);
                break;
            case 2:
                sexView.setVisibility(View.VISIBLE);
                sexView.setBackgroundResource(R.drawable.icon_female);
                break;
            default:
                sexView.setVisibility(View.GONE);
                break;
        }
        // An unset constellation or region shows the unknown text only on the own page, where a
        // tap opens the editor; other pages hide it.
        if (userInfo.constellation >= 1 && userInfo.constellation <= 12) {
            constellationView.setText(getConstellationName(userInfo));
            constellationView.setVisibility(View.VISIBLE);
        } else {
            constellationView.setVisibility(UserSession.getInstance().isCurrentUser(userInfo.user_id) ? View.VISIBLE : View.GONE);
            constellationView.setText(R.string.constellation_unknown);
        }
        if (TextUtils.isEmpty(userInfo.region)) {
            regionView.setVisibility(UserSession.getInstance().isCurrentUser(userInfo.user_id) ? View.VISIBLE : View.GONE);
            regionView.setText(R.string.region_unknown);
        } else {
            regionView.setVisibility(View.VISIBLE);
            regionView.setText(userInfo.region);
        }

        if (updateStats && !isOwnProfile()) {
            followeeCountView.setText(CountFormatter.formatCompact(userInfo.followee_count));
            fansCountView.setText(CountFormatter.formatCompact(userInfo.follower_count));
            praiseCountView.setText(CountFormatter.formatCompact(userInfo.total_recording_like_count));
            starCountView.setText(CountFormatter.formatCompact(userInfo.total_star_count));

            if (ConfigManager.getInstance().isRocketSystemEnabled()) {
                rocketCountView.setText(CountFormatter.formatCompact(userInfo.total_rocket_count));
            }
        }

        updateFollowButton(userInfo.followed);
        updateFollowButtonState(userInfo.followed);

        // Without an advertising object, the ad icon keeps whatever visibility it had before.
        if (userInfo.advertising != null) {
            if (!TextUtils.isEmpty(userInfo.advertising.image)) {
                ImageLoaderHelper.getLoader().displayImage(userInfo.advertising.image, adIconView, 0);
                adIconView.setVisibility(View.VISIBLE);
            } else {
                adIconView.setVisibility(View.GONE);
            }
        }

        snsLinkView.setIgProfile(userInfo.ig_url);
        snsLinkView.setFbProfile(userInfo.fb_url);
        snsLinkView.setYtProfile(userInfo.yt_url);
        snsLinkView.setLangProfile(userInfo.lang_id);

        // Runs last, so the likes tab follows this profile's hide_like flag.
        updateLikeTabVisibility();
    }

    /**
     * Shows the view and, once the image is decoded, keeps its height and sets the width from the
     * image's aspect ratio. For example, a 120x40 image in a view 20px high becomes 60px wide.
     * Missing image info or a zero height leaves the size unchanged. The cast requires the view to
     * sit in a ConstraintLayout.
     */
    private void loadImageWithRatio(String imageUrl, final SimpleDraweeView view) {
        view.setVisibility(View.VISIBLE);
        ImageLoaderHelper.getLoader().displayImage(imageUrl, view, imageLoadCallback,
                new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable com.facebook.imagepipeline.image.ImageInfo imageInfo, @Nullable Animatable animatable) {
                if (imageInfo == null) {
                    return;
                }
                if (imageInfo.getHeight() == 0) {
                    return;
                }
                if (view == null || getContext() == null) {
                    return;
                }
                float radio = (float) imageInfo.getWidth() / (float) imageInfo.getHeight();
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) view.getLayoutParams();
                layoutParams.width = (int) (layoutParams.height * radio);
                view.setLayoutParams(layoutParams);
            }

        });
    }

    // 关注动画
    private void updateChatButton(boolean followed, boolean fromServer) {
        // Works the other way round from the follow button. Followed widens the chat entry to
        // three times its height, with title text and a yellow background; not followed shrinks it
        // to a square gray icon. With fromServer the width change is animated.
        if (followed) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) chatContainer.getLayoutParams();
            if (fromServer) {
                animateViewWidth(chatContainer, layoutParams.width, 3 * layoutParams.height);
            } else {
                layoutParams.width = 3 * layoutParams.height;
                chatContainer.setLayoutParams(layoutParams);
            }
            chatMessageText.setText(getString(R.string.chat_message_title_text));
            chatContainer.setBackgroundResource(R.drawable.shape_yellow_circle);
            chatIcon.setImageResource(R.drawable.ic_chat_message_black);
        } else {
            ViewGroup.LayoutParams layoutParams = chatContainer.getLayoutParams();
            if (fromServer) {
                animateViewWidth(chatContainer, layoutParams.width, layoutParams.height);
            } else {
                layoutParams.width = layoutParams.height;
                chatContainer.setLayoutParams(layoutParams);
            }
            chatMessageText.setText("");
            chatContainer.setBackgroundResource(R.drawable.shape_gray_circle);
            chatIcon.setImageResource(R.drawable.ic_chat_message_white);
        }
    }

    /**
     * Animates only the layout width, linearly over 300ms, and lays the view out again on each
     * frame.
     */
    private void animateViewWidth(final View view, int fromWidth, int toWidth) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(fromWidth, toWidth);
        valueAnimator.addUpdateListener(animation -> {
            int size = (int) animation.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = size;
            view.setLayoutParams(layoutParams);
        });
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    /**
     * True when system animations are enabled and power saving is off; decides whether follow
     * changes are animated.
     */
    private boolean shouldShowFollowButton(Context context) {
        return DeviceUtils.isAnimationEnabled(context) && !DeviceUtils.isPowerSaveMode(context);
    }

    /**
     * Writes a compact message count into tab 2 and updates its dot; needs more than two tabs.
     */
    private void updateMessageTab(long messageCount) {
        if (tabLayout == null) {
            return;
        }
        if (tabLayout.getTabCount() <= tabMessage) {
            return;
        }
        TabLayout.Tab messageTab = tabLayout.getTabAt(tabMessage);
        if (messageTab == null) {
            return;
        }
        String sCount = CountFormatter.formatCompact(messageCount);
        setTabText(messageTab, CommonUtils.getFormattedString(R.string.my_message, sCount));
        updateUnreadBadge(messageCount > 0);
    }

    private void setTabText(TabLayout.Tab tab, String text) {
        TextView textView = getTabTextView(tab);
        if (textView != null) {
            textView.setText(text);
        }
    }

    /**
     * Plain tabs use a TextView as their custom view and the message tab uses a RelativeLayout
     * holding text1. Any other view, or no view at all, gives null.
     */
    private TextView getTabTextView(TabLayout.Tab tab) {
        TextView textView = null;
        View tabView = tab.getCustomView();
        if (tabView != null) {
            if (tabView instanceof TextView) {
                textView = (TextView) tabView;
            } else if (tabView instanceof RelativeLayout) {
                textView = tabView.findViewById(android.R.id.text1);
            }
        }
        return textView;
    }

    /**
     * Keeps the gesture container for the back button.
     */
    @Override
    public void onAttach2(GestureProxyLayout gestureProxy) {
        this.gestureProxy = gestureProxy;
    }

    @Override
    public void onGesture(ScrollingGesture gesture) {
    }

    @Override
    public void onPageScrolled(int position) {

    }

    @Override
    public void onRightNavOffset(float offset, int screenSwipeWidth) {
    }

    @Override
    public void onRightNavRequested(RightNavState state) {
    }

    @Override
    public void onRightNavStateChanged2(RightNavState state) {
    }

    /**
     * Position 0 marks the works page for onScrollEnd and opens the follow section's more view. A
     * position equal to the screen width in pixels clears that mark, schedules the controller's
     * guide and offers the chat guide.
     */
    @Override
    public void onTabChanged2(int position) {
        if (position == tabWorks) {
            tabZeroSelected = true;
            actionController.openMore();
        } else if (position == ScreenMetrics.getInstance().getScreenWidth()) {
            tabZeroSelected = false;
            actionController.scheduleGuide();
            showChatGuide();
        }
    }

}
