/*
 * Shows one user's profile page: a header with avatar, labels, personal details, counts and follow
 * buttons, over a pager with a works tab and a collection tab. onCreateView runs initViews,
 * setupTabs, loadInitialData and bindListeners in that order, because each step reads views or
 * fields that the step before it set. loadUserInfo fetches the profile for the current userId. It
 * binds the result only if that uid is still the one on show, because userId can change while a
 * request is in flight (see onUserInfoChanged). Bus subscribers and VideoPageListener callbacks
 * patch userInfo and the header in place, or trigger a reload. The outer SwipeRefreshLayout is
 * enabled only while the app bar is fully expanded and no touch is in progress.
 */
package com.belraren.mobile.ui.personal;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.app.AppConfig;
import com.belraren.library.http.ApiClient;
import com.belraren.library.http.ApiConfig;
import com.belraren.library.http.observer.SimpleObserver;
import com.belraren.library.http.transformer.RxSchedulers;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import app.log.LogUtils;
import app.log.StringUtils;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.personal.WalletSummary;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.follow.FollowManager;
import com.belraren.mobile.ui.follow.FollowRequest;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.personal.event.FocusEvent;
import com.belraren.mobile.ui.personal.event.ProfileCountEvent;
import com.belraren.mobile.ui.personal.event.TabChangeListener;
import com.belraren.mobile.ui.personal.event.WorksChangedEvent;
import com.belraren.mobile.ui.profile.HeadPortraitEvent;
import com.belraren.mobile.ui.profile.LangIdChangedEvent;
import com.belraren.mobile.ui.profile.ProfileChangedEvent;
import com.belraren.mobile.ui.share.ShareCallback;
import com.belraren.mobile.ui.share.ShareInfo;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.ui.video.VideoPageListener;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.util.AccountManager;
import com.belraren.mobile.util.Analytics;
import com.belraren.mobile.util.AnalyticsEvent;
import com.belraren.mobile.util.CountFormatter;
import app.util.DensityUtils;
import com.belraren.mobile.util.LinkRouter;
import com.belraren.mobile.util.Navigator;
import com.belraren.mobile.util.ResourceUtils;
import com.belraren.mobile.util.ScreenConfig;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.shortvideo.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks for every header control. It also takes host-pager callbacks (onActivated,
 * onScrollPosition, onUserInfoChanged, setGestureLayout), which let the same instance show a
 * different user, or return to a video page instead of finishing the activity.
 */
public class ProfileFragment extends BaseFragment
        implements View.OnClickListener, VideoPageListener, GestureProxyLayout.GestureLayoutListener {

    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Horizontal padding, in dp, for the collapsed title nickname when the profile belongs to the
     * logged-in user.
     */
    private static final int PADDING_DP = 16;
    /**
     * Wider title padding, in dp, used on other users' profiles. loadInitialData and
     * onUserInfoChanged choose between the two paddings.
     */
    private static final int PADDING_WIDE_DP = 80;

    /**
     * Id of the profile on show, read from the "user_id" argument. It may be null, in which case
     * every load is skipped. onUserInfoChanged can replace it later.
     */
    protected String userId;
    /**
     * Uid of the last successful loadUserInfo that matched userId. onActivated compares it with
     * userId to decide whether to reload.
     */
    protected String lastUserId;
    /**
     * Display names taken from the constellation string array. Value c from 1 to 12 is read at
     * index c - 1.
     */
    protected String[] constellationNames;

    /**
     * Last profile bound to the header. It is null before any load and after a failed load, and
     * refreshIfVisible treats null as a reason to fetch again.
     */
    protected UserInfo userInfo;

    /**
     * Image options shared by the label and fan-badge loads. loadInitialData creates it before the
     * first bindUserInfo can run.
     */
    private ImageOptions imageRequestConfig;

    // Views
    protected SwipeRefreshLayout refreshLayout;
    protected CoordinatorView coordinatorView;
    protected AppBarLayout appBarLayout;

    protected View backButton;
    protected TextView titleNickView;
    protected View moreButton;
    protected View collectButton;

    protected View focusButton;
    protected View alreadyFocusButton;

    protected View activityView;

    protected SimpleDraweeView avatarView;
    protected SimpleDraweeView avatarBgView;
    protected SimpleDraweeView adIconView;
    protected SimpleDraweeView avatarLabelView;
    protected SimpleDraweeView nickLabelView;
    protected SimpleDraweeView fanImageView;

    protected TextView nickNameView;
    protected TextView userIdView;
    protected TextView langIdView;
    protected TextView signView;
    protected TextView sexView;
    protected TextView ageView;
    protected TextView constellationView;
    protected TextView regionView;

    protected TextView focusCountView;
    protected TextView fansCountView;
    protected TextView praiseCountView;

    protected TabLayout tabLayout;
    protected CustomViewPager viewPager;

    // Tabs
    private AuthorWorksFragment authorWorksFragment;
    private CollectionFragment collectionFragment;

    /**
     * Optional receiver of offsets passed to notifyScroll. It stays null until setScrollCallback
     * is called.
     */
    private ScrollCallback scrollCallback;

    /**
     * Set by the host through setGestureLayout. When present, the back button switches it to the
     * video page instead of finishing the activity.
     */
    private GestureProxyLayout gestureLayout;

    /**
     * Set by disableTouchScroll. It stops the pager from swiping, and it keeps onResume and
     * onHiddenChanged from calling refreshIfVisible.
     */
    private boolean touchScrollDisabled;
    /**
     * True after the host reports position 0 and false after it reports the profile page index.
     * onActivated then resets the pager to the works tab only when this is true.
     */
    private boolean onFirstPage;
    /**
     * True when the app bar offset is 0 or more, meaning fully expanded. onUserInfoChanged reads
     * it to decide whether to fake a downward swipe.
     */
    private boolean appBarExpanded;
    /**
     * True once the latest touch on the coordinator ended with up, cancel or outside. Any other
     * action sets it back to false.
     */
    private boolean touchEnded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, userId stays null. loadInitialData then skips the network load, and
        // the follow and report paths do nothing.
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString("user_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is the SwipeRefreshLayout, and every later view is found beneath it.
        // setupTabs needs viewPager and tabLayout from initViews. loadInitialData calls
        // updateTabCounts, which needs the tabs that setupTabs created.
        refreshLayout = (SwipeRefreshLayout) inflater
                .inflate(R.layout.fragment_personal, container, false);
        initViews();
        setupTabs();
        loadInitialData();
        bindListeners();
        return refreshLayout;
    }

    protected void initViews() {
        coordinatorView = refreshLayout.findViewById(R.id.container_view);
        appBarLayout = coordinatorView.findViewById(R.id.personal_appbar);
        backButton = coordinatorView.findViewById(R.id.back);
        titleNickView = coordinatorView.findViewById(R.id.title_nick);
        moreButton = coordinatorView.findViewById(R.id.more);
        collectButton = coordinatorView.findViewById(R.id.collect);
        focusButton = coordinatorView.findViewById(R.id.focus);
        alreadyFocusButton = coordinatorView.findViewById(R.id.already_focus);
        activityView = coordinatorView.findViewById(R.id.v_activity);

        avatarView = coordinatorView.findViewById(R.id.avatar);
        avatarBgView = coordinatorView.findViewById(R.id.avatar_bg);
        adIconView = coordinatorView.findViewById(R.id.img_ad_icon);
        avatarLabelView = coordinatorView.findViewById(R.id.avatar_label);
        nickLabelView = coordinatorView.findViewById(R.id.nick_label);
        fanImageView = coordinatorView.findViewById(R.id.img_fan);

        nickNameView = coordinatorView.findViewById(R.id.nick_name);
        userIdView = coordinatorView.findViewById(R.id.user_id);
        langIdView = coordinatorView.findViewById(R.id.lang_id);
        signView = coordinatorView.findViewById(R.id.sign);
        sexView = coordinatorView.findViewById(R.id.sex);
        ageView = coordinatorView.findViewById(R.id.age);
        constellationView = coordinatorView.findViewById(R.id.constellation);
        regionView = coordinatorView.findViewById(R.id.region);

        focusCountView = coordinatorView.findViewById(R.id.focus_count);
        fansCountView = coordinatorView.findViewById(R.id.fans_count);
        praiseCountView = coordinatorView.findViewById(R.id.praise_count);

        tabLayout = coordinatorView.findViewById(R.id.tab_layout);
        viewPager = coordinatorView.findViewById(R.id.view_pager);
        // disableTouchScroll may run before the view exists. In that case only the flag is set,
        // and it takes effect here.
        viewPager.setNeedTouchScroll(!touchScrollDisabled);

        // setZ exists only from API 21. The increasing values stack the back button over the focus
        // container, and the focus container over the title bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            coordinatorView.findViewById(R.id.title_container).setZ(160);
            coordinatorView.findViewById(R.id.focus_container).setZ(170);
            backButton.setZ(200);
        }
        // Starts disabled so that a pull cannot refresh before the app-bar and touch listeners in
        // bindListeners have judged the state.
        refreshLayout.setEnabled(false);
    }

    private void setupTabs() {
        List<BaseFragment> tabs = new ArrayList<>();
        // Both tabs are built for the initial userId. onActivated later re-points them with
        // refreshForUser when the user changes.
        authorWorksFragment = AuthorWorksFragment.newInstance(userId);
        collectionFragment = CollectionFragment.newInstance(userId);
        tabs.add(authorWorksFragment);
        tabs.add(collectionFragment);

        ProfilePageAdapter adapter = new ProfilePageAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // The TabLayout is linked first, so that notifyDataSetChanged on the adapter makes it
        // rebuild its tabs from the two pages set just after.
        tabLayout.setupWithViewPager(viewPager);
        adapter.setFragments(tabs);
        adapter.notifyDataSetChanged();

        // The first child of a TabLayout is the strip that holds the tab views. Dividers are shown
        // between tabs only, inset 10dp from top and bottom.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerPadding(DensityUtils.dp2px(10, getAppContext()));
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(getAppContext(), R.drawable.tab_divider_shape));

    }

    protected void loadInitialData() {
        imageRequestConfig = new ImageOptions();
        constellationNames = getResources().getStringArray(R.array.constellation);
        // 如果是主播自己，不能显示举报
        if (LoginManager.getInstance().isCurrentUser(userId)) {
            moreButton.setVisibility(View.VISIBLE); // 设置按钮
            collectButton.setVisibility(View.VISIBLE); // 收藏按钮
        } else {
            moreButton.setVisibility(View.VISIBLE); // 分享+举报
            collectButton.setVisibility(View.INVISIBLE); // 隐藏 收藏
        }

        // The request runs only when there is an id. Its result later overwrites the cached
        // binding done just below.
        if (!StringUtils.isEmpty(userId)) {
            loadUserInfo();
        }
        // On the user's own profile, the cached login profile is bound at once, so the header is
        // filled while the request is in flight. updateCount true shows that profile's counts as
        // well.
        if (LoginManager.getInstance().isCurrentUser(userId)) {
            userInfo = LoginManager.getInstance().getUserInfo();
            if (userInfo != null) {
                bindUserInfo(userInfo, true);
            }
            int padding = DensityUtils.dp2px(PADDING_DP, getActivity());
            titleNickView.setPadding(padding, 0, padding, 0);
        } else {
            int padding = DensityUtils.dp2px(PADDING_WIDE_DP, getActivity());
            titleNickView.setPadding(padding, 0, padding, 0);
        }

        // The wallet panel stays hidden until showWallet gets a summary. The title container
        // starts hidden here.
        activityView.setVisibility(View.GONE);
        coordinatorView.findViewById(R.id.title_container).setVisibility(View.GONE);
    }

    @Override
    public void onLoginEvent(LoginEvent event) {
        super.onLoginEvent(event);
        if (event.isLogin() && !StringUtils.isEmpty(userId) && LoginManager.getInstance().isCurrentUser(userId)) {
            focusButton.setVisibility(View.INVISIBLE);
            alreadyFocusButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void bindListeners() {
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        focusButton.setOnClickListener(this);
        alreadyFocusButton.setOnClickListener(this);
        focusCountView.setOnClickListener(this);
        fansCountView.setOnClickListener(this);
        adIconView.setOnClickListener(this);
        userIdView.setOnClickListener(this);
        langIdView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // Region, sex and constellation open the profile editor, so they are made clickable only
        // on the user's own profile. onClick routes them to that editor.
        if (LoginManager.getInstance().isCurrentUser(userId)) {
            regionView.setOnClickListener(this);
            sexView.setOnClickListener(this);
            constellationView.setOnClickListener(this);
        }

        // Offset 0 means fully expanded, and collapsing gives a negative offset. Refresh is
        // switched on only if the finger is already up, so a drag that is still collapsing or
        // expanding the bar is not taken as a pull-to-refresh.
        appBarLayout.addOnOffsetChangedListener((appBarLayout, verticalOffset) -> {
            appBarExpanded = verticalOffset >= 0;
            if (appBarExpanded) {
                if (touchEnded && !refreshLayout.isEnabled()) {
                    refreshLayout.setEnabled(true);
                }
            } else if (refreshLayout.isEnabled()) {
                refreshLayout.setEnabled(false);
            }
        });

        // This listener covers the other order of events: the bar reaches full expansion first,
        // and the finger lifts afterwards. Between them, the two listeners enable refresh
        // whichever of the two conditions is met last.
        coordinatorView.setOnDispatchTouchEventListener(ev -> {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_OUTSIDE) {
                touchEnded = true;
                if (appBarExpanded && !refreshLayout.isEnabled()) {
                    refreshLayout.setEnabled(true);
                }
            } else {
                touchEnded = false;
            }
        });

        // Stopping the spinner is left to loadUserInfo's callbacks, which call
        // setRefreshing(false) on success or failure.
        refreshLayout.setOnRefreshListener(() -> {
            if (!StringUtils.isEmpty(userId)) {
                loadUserInfo();
            }
        });
    }

    @Override
    public void onResume() {
        // The wallet summary is requested on every resume. loadWalletSummary itself returns at
        // once for other users' profiles.
        super.onResume();
        if (!touchScrollDisabled) {
            refreshIfVisible();
        }
        loadWalletSummary();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !touchScrollDisabled) {
            refreshIfVisible();
            if (viewPager.getCurrentItem() == 1) {
                collectionFragment.loadFirstPage();
            }
        }
    }

    /**
     * Fetches only when the fragment is both resumed and visible, and only when no profile is
     * held. A profile that loaded successfully is not fetched again here.
     */
    private void refreshIfVisible() {
        boolean show = isResumed() && isVisible();
        if (show) {
            if (!StringUtils.isEmpty(userId) && userInfo == null) {
                loadUserInfo();
            }
        }
    }

    protected void setScrollCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }

    /**
     * Forwards the vertical offset y to the callback, if one is set. With no callback, the call
     * does nothing.
     */
    public void notifyScroll(int y) {
        if (scrollCallback != null) {
            scrollCallback.onScroll(y);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                Analytics.logEvent(AnalyticsEvent.PROFILE_BACK, null);
                // With a gesture host, back returns to the video page and the activity stays open.
                // Without one, the hosting activity is finished, if it is still attached.
                if (gestureLayout != null) {
                    gestureLayout.switchTo(GestureProxyLayout.Index.VIDEO);
                } else {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
                break;
            case R.id.collect:  // 收藏
                Navigator.openCollection(getActivity());
                break;
            // 广告入口跳转
            case R.id.img_ad_icon:
                // The ad link opens only when the loaded profile carries an advertising entry with
                // a non-null url.
                if (userInfo != null && userInfo.advertising != null && userInfo.advertising.url != null) {
                    LinkRouter.open(getContext(), userInfo.advertising.url);
                }
                break;
            case R.id.user_id:
            case R.id.lang_id:
                if (getContext() != null) {
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null && userInfo != null) {
                        // The id view copies getMoyinId() and the lang-id view copies lang_id.
                        // Nothing is copied until a profile has been loaded.
                        cmb.setPrimaryClip(ClipData.newPlainText(null, v.getId() == R.id.user_id ? userInfo.getMoyinId() : userInfo.lang_id));
                        ToastUtils.show(R.string.copied_to_clipboard);
                    }
                }
                break;
            case R.id.focus:
                // The "follow" analytics flag is "1" for follow here and "0" for unfollow below. A
                // logged-out user is sent to login with a source tag instead.
                if (isLoggedIn()) {
                    Bundle args = new Bundle();
                    args.putString("follow", "1");
                    Analytics.logEvent(AnalyticsEvent.FOLLOW, args);
                    followUser();
                } else {
                    Navigator.openLogin(getContext(), "login_from_focus");
                }
                break;
            case R.id.already_focus:
                if (isLoggedIn()) {
                    Bundle args = new Bundle();
                    args.putString("follow", "0");
                    Analytics.logEvent(AnalyticsEvent.FOLLOW, args);
                    cancelFollowUser();
                } else {
                    Navigator.openLogin(getContext(), "login_from_cancel_focus");
                }
                break;
            case R.id.more:
                // 分享还是举报
                if (getContext() != null) {
                    // Three options: share at index 0, then settings (own profile) or report
                    // (others) at index 1, then cancel at index 2.
                    String[] items = new String[]{
                            ResourceUtils.getString(R.string.share_personal_page),
                            ResourceUtils.getString(LoginManager.getInstance().isCurrentUser(userId) ? R.string.setting : R.string.report),
                            ResourceUtils.getString(R.string.cancel)
                    };
                    new OptionsDialog(getContext())
                            .setItems(items).setOnSelectListener((dialog, which) -> {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                sharePage();
                                break;
                            case 1:
                                if (LoginManager.getInstance().isCurrentUser(userId)) {
                                    openSettings();
                                } else {
                                    reportUser();
                                }
                                break;
                            default:
                                break;
                        }
                    }).show();
                }
                break;
            case R.id.region:
            case R.id.constellation:
            case R.id.sex:
                Analytics.logEvent(AnalyticsEvent.EDIT_PROFILE, null);
                Navigator.openEditProfile(getActivity());
                break;
            case R.id.fans_count:
                if (!StringUtils.isEmpty(userId)) {
                    Navigator.openFansList(getContext(), userId);
                }
                break;
            case R.id.focus_count:
                if (!StringUtils.isEmpty(userId)) {
                    Navigator.openFollowList(getContext(), userId);
                }
                break;
            case R.id.avatar:
                // 自己
                if (LoginManager.getInstance().isCurrentUser(userId)) {
                    Analytics.logEvent(AnalyticsEvent.EDIT_PROFILE, null);
                    Navigator.openEditProfile(getActivity());
                    // 他人
                } else {
                    if (userInfo != null && !StringUtils.isEmpty(userInfo.avatar)) {
                        Navigator.openImagePreview(getActivity(), userInfo.avatar);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void openSettings() {
        Analytics.logEvent(AnalyticsEvent.OPEN_SETTINGS, null);
        Navigator.openSettings(getActivity());
    }

    /**
     * Sends a report for userId. The success toast is shown only while the fragment is attached
     * and its activity is not finishing.
     */
    private void reportUser() {
        if (userId != null) {
            ApiClient.getInstance().create(ReportRequest.class).report(userId)
                    .a(RxSchedulers.ioToMain()).e(new SimpleObserver<Object>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(Object o) {
                    if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                        ToastUtils.show(R.string.report_success);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // A thrown error is routed to the same network-error toast as a failure reply.
                    onFailure("");
                }

                @Override
                public void onFailure(String s) {
                    ToastUtils.show(R.string.network_exception_try_later);
                }
            });
        }
    }

    /**
     * Builds the share payload from the loaded profile and does nothing until userInfo exists. The
     * three share callbacks are left empty, so the result is not acted on.
     */
    private void sharePage() {
        if (userInfo != null) {
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.title = String.format(ResourceUtils.getString(R.string.share_personal_page_title),
                    userInfo.nick_name);
            shareInfo.description = ResourceUtils.getString(R.string.share_personal_page_desc);
            shareInfo.imageUrl = userInfo.avatar;
            // For userId "42", the link is SHARE_PAGE_URL followed by "?user_id=42".
            shareInfo.url = String.format("%s?user_id=%s", ApiConfig.SHARE_PAGE_URL, userId);
            ShareManager.getInstance().share(getActivity(), shareInfo, new ShareCallback() {
                @Override
                public void onShareSuccess() {
                }

                @Override
                public void onShareFail() {
                }

                @Override
                public void onShareCancel() {
                }
            }, null);
            ShareManager.getInstance().show();
        }
    }

    /**
     * Sends a follow request for the user on show. The outcome is applied to FollowManager in
     * every case, and to the buttons only if the fragment is still showing that user.
     */
    private void followUser() {
        if (userId != null) {
            // Disabled to block repeat taps while the request runs. onFollowFailed, or the
            // attached success path, enables it again.
            focusButton.setEnabled(false);
            // Captures the id so the callbacks act on the user that was followed, even if
            // onUserInfoChanged switches userId in the meantime.
            final String uid = userId;
            ApiClient.getInstance().create(FollowRequest.class).follow(uid).a(RxSchedulers.ioToMain()).e(new SimpleObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(Object o) {
                    onFollowSuccess((String) o);
                }

                @Override
                public void onFailure(String errMsg) {
                    onFollowFailed();
                    LogUtils.error(TAG, "focus : " + errMsg);
                }

                @Override
                public void onError(Throwable throwable) {
                    onFollowFailed();
                    if (throwable != null) {
                        LogUtils.error(TAG, "focus onFailure : " + throwable.getMessage());
                    }
                }

                private void onFollowSuccess(String message) {
                    // The shared follow cache and the FocusEvent are updated before the attachment
                    // check, so they change even if the fragment has already gone.
                    FollowManager.setFollowed(uid, true);
                    EventBus.a().d(new FocusEvent(uid, true));
                    if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    focusButton.setEnabled(true);
                    if (userInfo != null && StringUtils.isEqual(uid, userInfo.user_id)) {
                        userInfo.followed = true;
                    }
                    // The buttons are swapped only if the fragment still shows the followed user.
                    // Otherwise they belong to another profile and are left alone.
                    if (StringUtils.isEqual(uid, userId)) {
                        focusButton.setVisibility(View.INVISIBLE);
                        alreadyFocusButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Shared by the failure and error paths of followUser. It re-enables the follow button and
     * shows a failure toast.
     */
    private void onFollowFailed() {
        focusButton.setEnabled(true);
        ToastUtils.show(R.string.focus_fail);
    }

    /**
     * Mirror of followUser for unfollowing. It disables the already-followed button, clears the
     * follow flag in FollowManager and userInfo, and swaps the buttons back only for the same uid.
     */
    private void cancelFollowUser() {
        if (userId != null) {
            alreadyFocusButton.setEnabled(false);
            final String uid = userId;
            ApiClient.getInstance().create(FollowRequest.class).unfollow(uid)
                    .a(RxSchedulers.ioToMain()).e(new SimpleObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(Object o) {
                    onCancelFollowSuccess((String) o);
                }

                @Override
                public void onFailure(String errMsg) {
                    onCancelFollowFailed();
                    LogUtils.error(TAG, "cancelFocus : " + errMsg);
                }

                @Override
                public void onError(Throwable throwable) {
                    onCancelFollowFailed();
                    if (throwable != null) {
                        LogUtils.error(TAG, "cancelFocus onFailure : " + throwable.getMessage());
                    }
                }

                private void onCancelFollowSuccess(String message) {
                    FollowManager.setFollowed(uid, false);
                    EventBus.a().d(new FocusEvent(uid, false));
                    if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    alreadyFocusButton.setEnabled(true);
                    if (userInfo != null && StringUtils.isEqual(uid, userInfo.user_id)) {
                        userInfo.followed = false;
                    }
                    if (StringUtils.isEqual(uid, userId)) {
                        focusButton.setVisibility(View.VISIBLE);
                        alreadyFocusButton.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Shared by the failure and error paths of cancelFollowUser. It re-enables the unfollow button
     * and shows a failure toast.
     */
    private void onCancelFollowFailed() {
        alreadyFocusButton.setEnabled(true);
        ToastUtils.show(R.string.cancel_focus_fail);
    }

    /**
     * Fetches the profile for userId. Success binds it, caches it in LoginManager when it is the
     * logged-in user, and refreshes the follow cache. Failure clears userInfo, so a later
     * refreshIfVisible retries.
     */
    private void loadUserInfo() {
        // Tab counts are zeroed before the request. They show the real numbers only after a
        // successful response for the current user.
        updateTabCounts(0, 0);
        if (!StringUtils.isEmpty(userId)) {
            final String uid = userId;
            ApiClient.getInstance().create(WorksService.class).getUserInfo(uid)
                    .a(RxSchedulers.ioToMain()).e(new SimpleObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(Object o) {
                    handleUserInfo((UserInfo) o);
                }

                @Override
                public void onFailure(String errMsg) {
                    // Clearing the profile marks it as not loaded, and refreshIfVisible uses that
                    // mark to fetch again. The spinner is stopped either way.
                    userInfo = null;
                    refreshLayout.setRefreshing(false);
                    LogUtils.error(TAG, "requestPersonalInfo : " + errMsg);
                }

                @Override
                public void onError(Throwable throwable) {
                    userInfo = null;
                    refreshLayout.setRefreshing(false);
                    if (throwable != null) {
                        LogUtils.error(TAG, "requestPersonalInfo onFailure : " + throwable.getMessage());
                    }
                }

                private void handleUserInfo(UserInfo userInfo) {
                    if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    refreshLayout.setRefreshing(false);
                    if (userInfo != null) {
                        // If userId changed while the request was in flight, the stale result is
                        // neither bound nor stored in userInfo. It can still update LoginManager
                        // and FollowManager below.
                        if (StringUtils.isEqual(uid, ProfileFragment.this.userId)) {
                            updateTabCounts(userInfo.user_recording_count, userInfo.user_collection_count);
                            ProfileFragment.this.userInfo = userInfo;
                            // Records the loaded uid, so onActivated skips reloading as long as
                            // userId stays the same.
                            lastUserId = uid;
                            bindUserInfo(userInfo, true);
                        }
                        if (StringUtils.isEqual(uid, LoginManager.getInstance().getUserId())) {
                            LoginManager.getInstance().setUserInfo(userInfo);
                        }
                        // The follow flag from the server refreshes FollowManager only when it
                        // already holds state for this uid. No new entry is created here.
                        if (FollowManager.hasFollowState(uid)) {
                            FollowManager.setFollowed(uid, userInfo.followed);
                        }

                    } else {
                        LogUtils.error(TAG, "userInfo == null");
                    }
                }
            });
        }
    }

    /**
     * Runs only on the user's own profile. A successful summary goes to showWallet if the fragment
     * is still attached.
     */
    protected void loadWalletSummary() {
        if (LoginManager.getInstance().isCurrentUser(userId)) {
            ApiClient.getInstance().create(WalletSummaryRequest.class)
                    .getWalletSummary().a(RxSchedulers.ioToMain()).e(new SimpleObserver() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(Object o) {
                    handleSummary((WalletSummary) o);
                }

                @Override
                public void onFailure(String errMsg) {

                }

                @Override
                public void onError(Throwable throwable) {
                    // Errors and failure replies are both ignored, so the wallet panel keeps
                    // whatever visibility it had.
                    onFailure("");
                }

                private void handleSummary(final WalletSummary walletSummary) {
                    if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    showWallet(walletSummary);
                }
            });
        }
    }

    /**
     * Binds the profile without the cover flag. Callers choose updateCount: true shows this
     * profile's follow, fan and like counts, false leaves those views as they are.
     */
    private void bindUserInfo(UserInfo userInfo, boolean updateCount) {
        applyUserInfo(userInfo, updateCount, false);
    }

    /**
     * Fills every header view from the profile and returns early if the fragment is detached.
     * Optional parts (labels, fan badge, ad icon) are shown, hidden or resized from the profile's
     * fields.
     */
    private void applyUserInfo(UserInfo userInfo, boolean updateCount, boolean updateCover) {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        titleNickView.setText(userInfo.getNick());
        nickNameView.setText(userInfo.getNick());

        // Fallback when no avatar label image applies. It hides the label, makes its size square
        // (width = height), and centres it on a point 52dp from the left edge.
        Runnable adjustAvatarLabel = () -> {
            avatarLabelView.setVisibility(View.INVISIBLE);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) avatarLabelView.getLayoutParams();
            params.width = params.height;
            // If the height is 40px and dp2px(52) gives 104, the width becomes 40 and leftMargin
            // becomes 104 - 20 = 84.
            params.leftMargin = DensityUtils.dp2px(52, getContext()) - (int) (params.width / 2f);
            avatarLabelView.setLayoutParams(params);
        };

        nickLabelView.setVisibility(View.GONE);
        if (userInfo.new_type != null && !TextUtils.isEmpty(userInfo.new_type.image)
                && userInfo.new_type.location != null) {
            // location is checked by substring. "1" selects the avatar label and "2" the nickname
            // label, so a value such as "1,2" or "12" shows both.
            if (userInfo.new_type.location.contains("1")) {
                avatarLabelView.setVisibility(View.VISIBLE);
                ImageLoaderHelper.getInstance().loadImageWithListener(userInfo.new_type.image, avatarLabelView, imageRequestConfig,
                        new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                                if (imageInfo == null || imageInfo.getHeight() == 0 || avatarLabelView == null) {
                                    return;
                                }
                                // The width follows the loaded image's aspect ratio at a fixed
                                // height. For example, a 120x40 image gives a scale of 3, and a
                                // 20px height becomes a 60px width. A zero height returns early to
                                // avoid division by zero.
                                float scale = imageInfo.getWidth() / (float) imageInfo.getHeight();
                                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) avatarLabelView.getLayoutParams();
                                params.width = (int) (params.height * scale);
                                params.leftMargin = DensityUtils.dp2px(52, getContext()) - (int) (params.width / 2f);
                                avatarLabelView.setLayoutParams(params);
                            }
                        });
            } else {
                adjustAvatarLabel.run();
            }

            // The nickname label was set to GONE above, so it reappears only when location
            // contains "2".
            if (userInfo.new_type.location.contains("2")) {
                nickLabelView.setVisibility(View.VISIBLE);
                ImageLoaderHelper.getInstance().loadImageWithListener(userInfo.new_type.image, nickLabelView, imageRequestConfig,
                        new BaseControllerListener<ImageInfo>() {
                            @Override
                            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                                if (imageInfo == null || imageInfo.getHeight() == 0 || nickLabelView == null) {
                                    return;
                                }
                                float scale = imageInfo.getWidth() / (float) imageInfo.getHeight();
                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) nickLabelView.getLayoutParams();
                                params.width = (int) (params.height * scale);
                                nickLabelView.setLayoutParams(params);
                            }
                        });
            }
        } else {
            adjustAvatarLabel.run();
        }

        // is_fan is loaded as an image address. When it is non-empty, the badge is shown and sized
        // by aspect ratio like the labels.
        if (!StringUtils.isEmpty(userInfo.is_fan)) {
            fanImageView.setVisibility(View.VISIBLE);
            ImageLoaderHelper.getInstance().loadImageWithListener(userInfo.is_fan, fanImageView, imageRequestConfig,
                    new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                            if (imageInfo == null || imageInfo.getHeight() == 0 || fanImageView == null) {
                                return;
                            }
                            float scale = imageInfo.getWidth() / (float) imageInfo.getHeight();
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fanImageView.getLayoutParams();
                            params.width = (int) (params.height * scale);
                            fanImageView.setLayoutParams(params);
                        }
                    });
        } else {
            fanImageView.setVisibility(View.GONE);
        }

        // updateCover is passed on; loadAvatarImage swaps an empty avatar for the bundled default.
        loadAvatarImage(userInfo.getAvatar(), updateCover);

        userIdView.setText(getResources().getString(R.string.moyin_no, userInfo.getMoyinId()));
        showLangId(userInfo.lang_id);
        signView.setText(userInfo.getSignature());
        // Gender 1 and 2 get fixed texts. Any other value shows the unknown text, and only on the
        // user's own profile, so the owner can tap it to edit.
        switch (userInfo.gender) {
            case 1:
                sexView.setVisibility(View.VISIBLE);
                sexView.setText(R.string.sex_boy);
                break;
            case 2:
                sexView.setVisibility(View.VISIBLE);
                sexView.setText(R.string.sex_girl);
                break;
            default:
                if (LoginManager.getInstance().isCurrentUser(userInfo.user_id)) {
                    sexView.setVisibility(View.VISIBLE);
                } else {
                    sexView.setVisibility(View.GONE);
                }
                sexView.setText(R.string.sex_unknown);
                break;
        }
        // Values outside 1 to 12 are treated as unset and follow the same owner-only rule as
        // gender. Valid values are looked up through constellationText.
        if (userInfo.constellation < 1 || userInfo.constellation > 12) {
            if (LoginManager.getInstance().isCurrentUser(userInfo.user_id)) {
                constellationView.setVisibility(View.VISIBLE);
            } else {
                constellationView.setVisibility(View.GONE);
            }
            constellationView.setText(R.string.constellation_unknown);
        } else {
            constellationView.setText(constellationText(userInfo));
            constellationView.setVisibility(View.VISIBLE);
        }
        
        // An empty region follows the same rule: a placeholder is shown only to the owner, and
        // other users' profiles hide the view.
        if (TextUtils.isEmpty(userInfo.region)) {
            if (LoginManager.getInstance().isCurrentUser(userInfo.user_id)) {
                regionView.setVisibility(View.VISIBLE);
            } else {
                regionView.setVisibility(View.GONE);
            }
            regionView.setText(R.string.region_unknown);
        } else {
            regionView.setVisibility(View.VISIBLE);
            regionView.setText(userInfo.region);
        }
        
        // Counts go through CountFormatter.formatCompact. The same-user path in onUserInfoChanged
        // skips them, so its locally adjusted fan count is kept.
        if (updateCount) {
            focusCountView.setText(getResources().getString(R.string.focus_count,
                    CountFormatter.formatCompact(userInfo.followee_count)));
            fansCountView.setText(getResources().getString(R.string.fans_count,
                    CountFormatter.formatCompact(userInfo.follower_count)));
            praiseCountView.setText(getResources().getString(R.string.praise_count,
                    CountFormatter.formatCompact(userInfo.total_recording_like_count)));
        }


        updateFollowButtons(userInfo.followed);

        // When the profile has no advertising entry, the ad icon keeps its previous visibility.
        // When the entry has no image, the icon is hidden.
        if (userInfo.advertising != null) {
            if (!TextUtils.isEmpty(userInfo.advertising.image)) {
                ImageLoaderHelper.getInstance().loadImageWithPlaceholder(userInfo.advertising.image, adIconView, 0);
                adIconView.setVisibility(View.VISIBLE);
            } else {
                adIconView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used by onHeadPortraitEvent to swap in a new avatar without rebinding the rest of the
     * header.
     */
    private void loadAvatar(String avatar) {
        loadAvatarImage(avatar, false);
    }

    private void loadAvatarImage(String avatar, boolean updateCover) {
        String avatarUrl = avatar;
        if (StringUtils.isEmpty(avatar)) {
            avatarUrl = "res:///" + R.drawable.icon_personal_def_avatar;
        }
        ImageLoaderHelper.getInstance().loadImage(avatarUrl, avatarView);
        // The blur loader gets the raw avatar, which may be empty, not the default drawable chosen
        // above.
        ImageLoaderHelper.getInstance().loadBlurImage(avatar, avatarBgView, 6, 10);
    }

    /**
     * Same 1 to 12 check as applyUserInfo. For example, constellation 3 reads
     * constellationNames[2]. A null profile or a value outside the range gives the unknown text.
     */
    private String constellationText(UserInfo userInfo) {
        return userInfo != null && userInfo.constellation >= 1 && userInfo.constellation <= 12
                ? constellationNames[userInfo.constellation - 1]
                : getResources().getString(R.string.constellation_unknown);
    }

    /**
     * On the user's own profile, both buttons are hidden whatever followed says. Otherwise exactly
     * one of the two is visible.
     */
    private void updateFollowButtons(boolean followed) {
        if (LoginManager.getInstance().isCurrentUser(userId)) {
            focusButton.setVisibility(View.INVISIBLE);
            alreadyFocusButton.setVisibility(View.INVISIBLE);
        } else {
            focusButton.setVisibility(followed ? View.INVISIBLE : View.VISIBLE);
            alreadyFocusButton.setVisibility(followed ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * The text is set only for a non-empty id. An empty id makes the view INVISIBLE rather than
     * GONE, so its space in the layout is kept.
     */
    private void showLangId(String lang_id) {
        if (langIdView != null) {
            if (!StringUtils.isEmpty(lang_id)) {
                langIdView.setText(String.format("ExampleAppID：%s", lang_id));
            }
            langIdView.setVisibility(StringUtils.isEmpty(lang_id) ? View.INVISIBLE : View.VISIBLE);
        }

    }

    /**
     * The panel is shown only when a summary arrived and the account has the wallet enabled.
     * Otherwise it is hidden.
     */
    private void showWallet(WalletSummary summary) {
        if (summary != null && AccountManager.getInstance().isWalletEnabled()) {
            activityView.setVisibility(View.VISIBLE);
            TextView actionView = (TextView) activityView.findViewById(R.id.btn_action);
            actionView.setText(summary.description);

            TextView coinView = (TextView) activityView.findViewById(R.id.txt_coin_value);
            // Whole-number grouping in the default locale, so 1234567 is shown as 1,234,567 where
            // the comma is the grouping separator.
            coinView.setText(new DecimalFormat(",###").format(summary.balance_gold));

            TextView cashView = (TextView) activityView.findViewById(R.id.txt_cash_value);
            // The literal prefix is followed by grouped digits with at most two decimals. For
            // example, 1234.567 becomes the prefix plus 1,234.57.
            cashView.setText(new DecimalFormat("NT$ ,###.##").format(summary.balance_cash));

            // Tapping the panel opens the wallet page. The action button opens a separate action
            // page. Both listeners are set again on every call.
            activityView.setOnClickListener(v -> {
                Navigator.openWebPage(getActivity(), AccountManager.getInstance().getWalletUrl());
            });

            View actionBtnView = activityView.findViewById(R.id.btn_action);
            actionBtnView.setOnClickListener(v -> {
                Navigator.openWebPage(getActivity(), AccountManager.getInstance().getWalletActionUrl());
            });

        } else {
            activityView.setVisibility(View.GONE);
        }
    }
    // Event Bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileChangedEvent(ProfileChangedEvent event) {
        // When the profile is edited, it is reloaded, but only while this fragment shows the
        // logged-in user.
        if (!StringUtils.isEmpty(userId) && LoginManager.getInstance().isCurrentUser(userId)) {
            loadUserInfo();
        }
    }

    /**
     * Applies a new avatar at once on the user's own profile. It also patches the cached profile,
     * so a later rebind from userInfo keeps the new image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeadPortraitEvent(HeadPortraitEvent event) {
        if (event != null && !StringUtils.isEmpty((CharSequence) event.avatarUrl)
                && LoginManager.getInstance().isCurrentUser(userId)) {
            loadAvatar(event.avatarUrl);
            if (userInfo != null) {
                userInfo.avatar = event.avatarUrl;
            }
        }
    }

    /**
     * Retitles a tab from an event's count. Position 0 gets the works label (own or other), and
     * any other in-range position gets the collection label and logs an analytics event. Strings
     * come from the app-wide context held by AppConfig.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChanged(ProfileCountEvent event) {
        if (event.position < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(event.position);
            if (tab != null) {
                if (event.position == 0) {
                    int workTextRes = LoginManager.getInstance().isCurrentUser(userId) ?
                            R.string.my_works : R.string.other_works;
                    tab.setText(AppConfig.getInstance().getContext().getResources().getString(workTextRes, event.getCount()));
                } else {
                    Analytics.logEvent(AnalyticsEvent.COLLECTION_TAB, null);
                    tab.setText(AppConfig.getInstance().getContext().getResources().getString(R.string.my_collect, event.getCount()));
                }
            }
        }
    }

    /**
     * Adds the works count to the value returned by collectionFragment.setupRecyclerView(). The
     * coordinator may scroll only when the sum is above zero; for example, 0 + 3 keeps it
     * scrollable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScrollStateChanged(WorksChangedEvent event) {
        int itemCount = 0;
        if (authorWorksFragment != null) {
            itemCount += authorWorksFragment.getWorksCount();
        }
        if (collectionFragment != null) {
            itemCount += collectionFragment.setupRecyclerView();
        }
        if (coordinatorView != null) {
            coordinatorView.setScrollable(itemCount > 0);
        }
    }

    /**
     * The new id is read from LoginManager rather than from the event. Nothing happens until a
     * profile is held.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLangIdChanged(LangIdChangedEvent event) {
        if (userInfo == null) {
            return;
        }
        userInfo.lang_id = LoginManager.getInstance().getLangId();
        showLangId(userInfo.lang_id);
    }

    /**
     * Writes the counts into both tab titles. The works title uses the own-profile string when
     * userId is the logged-in user, and the other-user string otherwise.
     */
    public void updateTabCounts(int workCount, int collectCount) {
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        int workTextRes = LoginManager.getInstance().isCurrentUser(userId) ?
                R.string.my_works : R.string.other_works;
        if (tab != null) {
            tab.setText(getResources().getString(workTextRes, workCount));
        }

        TabLayout.Tab tab2 = tabLayout.getTabAt(1);
        if (tab2 != null) {
            tab2.setText(getResources().getString(R.string.my_collect, collectCount));
        }
    }

    /**
     * Keeps the buttons and fan count in step with follow changes made anywhere in the app.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusChanged(FocusEvent event) {
        //为了同步关注按钮状态
        if (StringUtils.isEqual(event.getUserId(), userId)) {
            if (userInfo != null && StringUtils.isEqual(userId, userInfo.user_id)) {
                userInfo.followed = event.isFollowed();
            }
            // For events about the user on show, the button swap happens even before userInfo is
            // loaded.
            focusButton.setVisibility(event.isFollowed() ? View.INVISIBLE : View.VISIBLE);
            alreadyFocusButton.setVisibility(event.isFollowed() ? View.VISIBLE : View.INVISIBLE);
            if (userInfo != null) {
                if (event.isFollowed()) {
                    userInfo.follower_count++;
                } else {
                    // The fan count is kept at zero or above. An unfollow at count 0 would give
                    // -1, which is reset to 0 before it is shown.
                    userInfo.follower_count--;
                    if (userInfo.follower_count < 0) {
                        userInfo.follower_count = 0;
                    }
                }
                fansCountView.setText(getResources().getString(R.string.fans_count,
                        CountFormatter.formatCompact(userInfo.follower_count)));
            }
        } else if (LoginManager.getInstance().isCurrentUser(userId)) {
            // An event about another user, received while the owner's own profile is on show,
            // changes the owner's followee count, so the profile is reloaded when the fragment is
            // attached.
            if (!isAdded() || getActivity() == null || getActivity().isFinishing() || StringUtils.isEmpty(userId)) {
                return;
            }
            loadUserInfo();
        }
    }

    /**
     * Rebinds to a profile pushed in by the host, then adopts its user_id as userId, or clears
     * both fields when that id is empty. Counts are updated only when the user differs, which
     * keeps locally adjusted counts for the same user.
     */
    @Override
    public void onUserInfoChanged(UserInfo userInfo) {
        if (!isAdded() || userInfo == null) {
            return;
        }
        if (StringUtils.isEmpty(userInfo.user_id) || !StringUtils.isEqual(userId, userInfo.user_id)) {
            applyUserInfo(userInfo, true, true);
        } else {
            applyUserInfo(userInfo, false, true);
        }
        if (StringUtils.isEmpty(userInfo.user_id)) {
            userId = null;
            this.userInfo = null;
        } else {
            this.userInfo = userInfo;
            userId = userInfo.user_id;
            updateFollowButtons(userInfo.followed);
        }

        if (LoginManager.getInstance().isCurrentUser(userId)) {
            int padding = DensityUtils.dp2px(PADDING_DP, getActivity());
            titleNickView.setPadding(padding, 0, padding, 0);
        } else {
            int padding = DensityUtils.dp2px(PADDING_WIDE_DP, getActivity());
            titleNickView.setPadding(padding, 0, padding, 0);
        }
        // A collapsed bar is opened by injecting a down, move and up sequence. For a height of
        // 800, the finger goes down at y 200, moves to 400 and lifts at 600, at mid-width.
        if (!appBarExpanded) {
            LogUtils.debug(TAG, "scroll to top");
            // Simulated downward swipe to expand the collapsed app bar
            long downTime = SystemClock.uptimeMillis();
            long eventTime = SystemClock.uptimeMillis() + 5;
            int x = coordinatorView.getWidth() / 2;
            coordinatorView.dispatchTouchEvent(MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_DOWN, x, coordinatorView.getHeight() / 4, 0));
            coordinatorView.dispatchTouchEvent(MotionEvent.obtain(downTime + 10, eventTime + 10, MotionEvent.ACTION_MOVE, x, coordinatorView.getHeight() / 2, 0));
            coordinatorView.dispatchTouchEvent(MotionEvent.obtain(downTime + 20, eventTime + 20, MotionEvent.ACTION_UP, x, coordinatorView.getHeight() / 4 * 3, 0));
        }
    }
    
    @Override
    public void setGestureLayout(GestureProxyLayout gestureLayout) {
        this.gestureLayout = gestureLayout;
    }

    @Override
    public void onPageStateChanged(int newState) {

    }

    /**
     * Reloads only when userId differs from the last loaded uid. Both tabs are always re-pointed
     * to userId, and the works tab is selected if the host last reported position 0.
     */
    @Override
    public void onActivated() {
        if (!(StringUtils.isEqual(userId, lastUserId))) {
            loadUserInfo();
        }
        authorWorksFragment.refreshForUser(new TabChangeListener(userId));
        collectionFragment.refreshForUser(new TabChangeListener(userId));
        if (onFirstPage) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Position 0 sets the flag and the profile page index clears it. Any other position leaves it
     * unchanged.
     */
    @Override
    public void onScrollPosition(int position) {
        if (position == 0) {
            onFirstPage = true;
        } else if (position == ScreenConfig.getInstance().getProfilePageIndex()) {
            onFirstPage = false;
        }
    }

    /**
     * Safe to call before the view exists: the flag is kept, and initViews applies it to the pager
     * once it is created.
     */
    public void disableTouchScroll() {
        touchScrollDisabled = true;
        if (viewPager != null) {
            viewPager.setNeedTouchScroll(false);
        }
    }

    /**
     * Receives the vertical offsets passed to notifyScroll.
     */
    public interface ScrollCallback {
        void onScroll(int y);
    }

}
