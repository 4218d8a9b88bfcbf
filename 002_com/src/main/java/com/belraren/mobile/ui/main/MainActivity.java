/*
 * Hosts the main tabbed screen. onCreate inflates the layout, wires the views to a
 * MainTabController, then starts one-shot fetches for config, categories, clubs, rocket status,
 * push settings and splash ads, each adding its Disposable to the inherited disposables set.
 * Methods annotated @Subscribe react on the main thread to login, unread-count, tab-switch and
 * toggle events, and the login handler reruns the fetches that need a session. A repeating timer
 * shows a login bubble while no login time is saved. A self-rescheduling runnable, restarted from
 * onResume, animates the mine tab icon. onDestroy undoes the receiver, keyboard detector and badge
 * registrations.
 */
package com.belraren.mobile.ui.main;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.main.Advertisement;
import com.belraren.mobile.model.personal.PushSettingInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.api.AdvertisingApi;
import com.belraren.mobile.ui.main.event.IntHolder;
import com.belraren.mobile.ui.main.event.ToggleState;
import com.belraren.mobile.ui.main.view.BubbleView;
import com.belraren.mobile.ui.message.MessageCounters;
import com.belraren.mobile.ui.message.UnreadManager;
import com.belraren.mobile.ui.personal.ProfileBadgeHelper;
import com.belraren.mobile.ui.update.UpdateChecker;
import com.belraren.mobile.ui.update.UpdateManager;
import com.belraren.mobile.ui.update.UpdateRequestType;
import com.belraren.mobile.ui.video.ConnectionChangeReceiver;
import com.belraren.mobile.ui.video.AdFrequencyController;
import com.belraren.mobile.ui.video.VideoUiHelper;
import com.belraren.mobile.ui.video.prefetch.VideoPreloader;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.rocketsend.DailySignInManager;
import com.belraren.mobile.ui.rocket.wheel.signin.RocketWheelManager;
import com.belraren.mobile.widgets.keyboard.KeyboardDetector;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.net.RetrofitClient;
import app.net.observer.GeneralDataObserver;
import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;
import app.log.DeviceUtils;
import app.log.ExecutorUtils;
import app.log.StringUtils;
import app.notification.NotificationProviders;
import app.notification.PushSettingManager;
import app.repository.CategoryRepository;
import app.repository.RocketRepository;
import app.repository.SystemConfigRepository;
import app.repository.UserClubRepository;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;
import app.util.AppSettings;
import app.util.BackPressHelper;
import app.util.ConfigManager;
import app.util.DensityUtils;
import app.util.InviteAdManager;
import app.util.NavigationUtils;
import app.util.ScreenMetrics;
import app.util.StatusBarUtil;
import app.util.TaskScheduler;
import app.util.UriRouter;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Intent extra with the tab to select; -1 or absent means none. onCreate falls back to tab 0,
     * and onNewIntent leaves the current tab.
     */
    public static final String SWITCH_TAB_INDEX_KEY = "switch_tab_index";
    /**
     * Read only in onNewIntent, and applied only when SWITCH_TAB_INDEX_KEY is also present.
     */
    public static final String SWITCH_SUB_TAB_INDEX_KEY = "switch_sub_tab_index";
    public static final String HOT_TOPIC_KEY = "hot_topic";
    /**
     * Link passed to UriRouter on first creation (not on restore) and on every new intent that
     * carries it.
     */
    public static final String JUMP_LINK_KEY = "jump_link";
    private static final String TAG = MainActivity.class.getSimpleName();
    private static final int LOAD_TIMEOUT_MS = 30_000;
    private MainTabController tabController;
    private ConnectionChangeReceiver connectionReceiver;
    private int tabIndex = 0;
    /**
     * Time of the last back press that showed the exit prompt; a second press within 2000 ms
     * exits.
     */
    private long lastBackPressTime;
    /**
     * Null whenever no guide-bubble timer runs; scheduleAdTimer creates it, and login or onStop
     * shuts it down and nulls it.
     */
    private TaskScheduler timer = null;

    /**
     * Drawable currently set on mineImage, so animateMineIcon swaps the image once per animation
     * instead of on every frame.
     */
    private int mineIconRes = 0;
    private ImageView mineImage;
    
    private ConstraintLayout discoveryLayout;

    /**
     * Posted to the decor view in onCreate and removed in onDestroy; records the first start, then
     * asks for an update check 100 ms later on the main handler.
     */
    private Runnable checkUpdateTask = () -> {
        UpdateChecker.getInstance().recordFirstStart();

        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).postDelayed(() -> {
            UpdateChecker.getInstance().checkUpdate(UpdateRequestType.Check, this);
        }, 100);
    };

    private void ensureDeviceId() {
        if (StringUtils.isEmpty(DeviceUtils.getDeviceId())) {
            DeviceUtils.initDeviceId();
        }
    }

    /**
     * Pulls push settings from the server and passes push_setting to the manager's syncFromServer
     * when both levels are non-null; failures and error messages are ignored.
     */
    private void uploadPushSetting() {
        final PushSettingManager manager = NotificationProviders.getPushSettingManager();

        manager.fetchPushSettings()
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<PushSettingInfo>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void handleValue(PushSettingInfo pushSettingInfo) {
                        if (pushSettingInfo != null && pushSettingInfo.push_setting != null) {
                            manager.syncFromServer(pushSettingInfo.push_setting);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {

                    }

                    @Override
                    public void notifyError(String error) {
                        // Do nothing
                    }
                });
    }

    private GestureProxyLayout gestureLayout;

    private View discoveryMoreBg;

    private TextView mineNumberNotice;
    private View mineDotNotice;
    private View discoveryPromoteNotify;
    private ProfileBadgeHelper mineNoticeHelper;

    private ConstraintLayout moreVideoLayout;
    private KeyboardDetector keyboardDetector;

    /**
     * Must run after setContentView, since every lookup here reads the inflated activity_main
     * layout.
     */
    private void initViews() {
        gestureLayout = findViewById(R.id.gesture_view);
        mineDotNotice = findViewById(R.id.mine_dot_notice);
        mineNumberNotice = findViewById(R.id.mine_number_notice);

        // The helper is registered here and unregistered in onDestroy; fetchUnread and
        // updateVisibility give the badge its first state.
        mineNoticeHelper = new ProfileBadgeHelper(mineNumberNotice, mineDotNotice);
        mineNoticeHelper.register();
        mineNoticeHelper.fetchUnread();
        mineNoticeHelper.updateVisibility();

        clubPromoteHelper = new ClubNoticeBadge(
                (TextView) findViewById(R.id.v_club_layout_promote_notify)
        );

        initLayoutParams();

        moreVideoLayout = (ConstraintLayout) findViewById(R.id.include_discovery_more);
        discoveryMoreBg = findViewById(R.id.disocovery_more_bg);
        // Both the notice and its backdrop start hidden until a VideoUiHelper event shows them.
        discoveryMoreBg.setVisibility(View.GONE);
        moreVideoLayout.setVisibility(View.GONE);
        discoveryPromoteNotify = findViewById(R.id.v_discovery_layout_promote_notify);

        // The callback is posted to the main handler, so the visibility change runs on the UI
        // thread whichever thread calls the listener.
        AdFrequencyController.getInstance().setListener(showResult -> {
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
                if (discoveryPromoteNotify == null) return;
                discoveryPromoteNotify.setVisibility(showResult ? View.VISIBLE : View.GONE);
            });
        });

        // Both bubbles are assigned here, so onCreate's click listener and scheduleAdTimer rely on
        // initViews having run first.
        this.guideLoginBubble = findViewById(R.id.bv_guide_login);
        this.cashAwardBubble = findViewById(R.id.bv_cash_award);
    }

    /**
     * Requests categories for the session's gender; both consumers are empty, so the result and
     * any error are dropped here.
     */
    private void fetchUserData() {
        Disposable d = new CategoryRepository()
                .fetchCategory(UserSession.getInstance().getGender())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        disposables.add(d);
    }

    /**
     * Fetches the system config on the transformer's schedulers and ignores the result and errors;
     * it runs at startup and again after login.
     */
    private void fetchLoginData() {
        Disposable d = new SystemConfigRepository()
                .fetchSystemConfig()
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());

        disposables.add(d);
    }

    /**
     * Safe to call repeatedly: the field is nulled after close, so a second call does nothing.
     */
    private void releaseKeyboardDetector() {
        if (this.keyboardDetector != null) {
            this.keyboardDetector.close();
            this.keyboardDetector = null;
        }
    }

    /**
     * Asks for rocket status only when the rocket system is enabled in config and a user is logged
     * in.
     */
    private void fetchAwardInfo() {
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        Disposable d = new RocketRepository()
                .fetchRocketStatus(UserSession.getInstance().getUserId(), null)
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        disposables.add(d);
    }

    /**
     * Runs only when AppSettings reports a legacy version; otherwise nothing is shown.
     */
    private void showDiscoveryPopup() {
        if (AppSettings.isLegacyVersion()) {
            // -2 is WRAP_CONTENT for both sides, so the popup sizes itself to its measured
            // content.
            DiscoveryNoticePopup popUpWindow = new DiscoveryNoticePopup(this, -2, -2);
            // Measure with WRAP_CONTENT to obtain the popup height
            popUpWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int popUpWindowHeight = popUpWindow.getContentView().getMeasuredHeight();
            // Posted so discoveryLayout has been laid out and its screen location and measured
            // width are valid.
            discoveryLayout.post(()-> {
                int[] location = new int[2]; // location[0]: x coordinate, location[1]: y coordinate
                discoveryLayout.getLocationOnScreen(location); // Get parent view location
                // x: negative of parent x plus half the parent width, minus 6 dp
                int xValue = - location[0] + (discoveryLayout.getMeasuredWidth() / 2 - DensityUtils.dp2px(6.0f, this.getHostActivity()));
                // y: negative of 45 dp minus popup height
                int yValue = - DensityUtils.dp2px(45.0f, this.getHostActivity()) - popUpWindowHeight;
                popUpWindow.showAsDropDown(discoveryLayout, xValue, yValue);
            });
        }

    }

    private BubbleView guideLoginBubble;
    private BubbleView cashAwardBubble;

    /**
     * Fades the login bubble in on the next frame and out 5 s later, and records a bubble-show
     * analytics event each time.
     */
    private void showGuideBubble() {
        guideLoginBubble.post(() -> guideLoginBubble.setEnableWithAnim(true));
        guideLoginBubble.postDelayed(() -> guideLoginBubble.setEnableWithAnim(false), 5_000L);

        new AppAnalytics.EventParamsBuilder().send(AnalyticsEvents.bubbleShow);
    }

    /**
     * Removes both pending runnables before posting, so repeated onResume calls restart one icon
     * loop instead of stacking several.
     */
    private void resetMineAnimation() {
        mineImage.removeCallbacks(mineAnimTask);
        mineImage.removeCallbacks(resetMineIconTask);
        mineImage.post(mineAnimTask);
    }

    /**
     * Each run sets the selector, then flips the icon toward mine_money. It flips it back after 5
     * s and repeats after getMainTabEffectSecond() seconds, for example 20 giving 20000 ms.
     */
    private final Runnable mineAnimTask = new Runnable() {
        @Override
        public void run() {
            // mineIconRes is set first so that animateMineIcon sees a different resource and swaps
            // to mine_money at mid-animation.
            mineIconRes = R.drawable.mine_selector;
            mineImage.setImageResource(R.drawable.mine_selector);
            animateMineIcon(R.drawable.mine_money);

            mineImage.postDelayed(resetMineIconTask, 5_000);
            mineImage.postDelayed(mineAnimTask, ConfigManager.getInstance().getMainTabEffectSecond() * 1_000);
        }
    };

    private final Runnable resetMineIconTask = () -> animateMineIcon(R.drawable.mine_selector);

    /**
     * Acts only while no login time is saved. A logged-in user just gets the time saved. A
     * logged-out user gets one timer that runs every 30 s after a 30 s delay.
     */
    private void scheduleAdTimer() {
        if (!UserSession.getInstance().isLoginTimeMissing()) {
            return;
        }

        if (UserSession.getInstance().isLoggedIn() && UserSession.getInstance().isLoginTimeMissing()) {
            UserSession.getInstance().saveLoginTime();
            return;
        }

        if (timer == null) {
            timer = new TaskScheduler();
            timer.scheduleRepeatingWithUnit(() -> {
                // The bubble shows only while the login time is still missing and the current tab
                // index is below 2.
                if (UserSession.getInstance().isLoginTimeMissing() && tabController.getCurrentTab() < 2) {
                    showGuideBubble();
                }
            }, 30_000, 30_000, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Forwards each keyboard height change, plus the bottom inset, to every attached fragment that
     * is a BaseFragment.
     */
    private void initKeyboardDetector() {
        this.keyboardDetector = new KeyboardDetector(this);
        this.keyboardDetector.setHeightListener((keyboardHeight, needMoveDistance) -> {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onKeyboardHeightChanged(keyboardHeight +
                            ScreenMetrics.getInstance().getBottomInset(), needMoveDistance);
                }
            }
        });

        // showPopup is deferred until the content view has been laid out; the null check covers a
        // detector already closed by onDestroy.
        findViewById(android.R.id.content).post(() -> {
            if (this.keyboardDetector != null) {
                this.keyboardDetector.showPopup();
            }
        });
    }

    /**
     * Loads the user's clubs only for a logged-in session; results and errors are discarded here.
     */
    private void fetchNoticeData() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        Disposable disposable = new UserClubRepository()
                .fetchUserClubs()
                .compose(SchedulerTransformers.observableSchedulers())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
        disposables.add(disposable);
    }

    /**
     * Selecting tab index 2 hides the cash-award bubble if it is showing.
     */
    private MainTabController.OnTabSelectedListener tabListener = i -> {
        if (i == 2) {
            if (cashAwardBubble != null) {
                cashAwardBubble.setEnableWithAnim(false);
            }
        }
    };

    private ClubNoticeBadge clubPromoteHelper;

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setTransparentStatusBar(this);
    }

    /**
     * Makes the main view one screen wide and moves right_view one screen width to the right
     * inside a gesture view two screens wide. Example: at 1080 px, right_view spans 1080 to 2160
     * and the gesture view is 2160 wide.
     */
    void initLayoutParams() {
        int screenWidth = ScreenMetrics.getInstance().getScreenWidth();
        FrameLayout.LayoutParams rightLayoutParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        rightLayoutParams.leftMargin = screenWidth;
        rightLayoutParams.rightMargin = -screenWidth;
        findViewById(R.id.right_view).setLayoutParams(rightLayoutParams);

        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);

        final ConstraintLayout mainView = findViewById(R.id.main_view);
        mainView.setLayoutParams(mainLayoutParams);

        FrameLayout.LayoutParams gestureParams = new FrameLayout.LayoutParams(screenWidth * 2, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.gesture_view).setLayoutParams(gestureParams);

        // set mainView default container ratio
        applyLayoutSize(mainView, 0, 0);

        // Reapplies the container ratio only when the height changes; a change in width alone
        // keeps the old ratio.
        mainView.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int oldHeight = oldBottom - oldTop;
            int newHeight = bottom - top;
            int newWidth = right - left;
            if (newHeight != oldHeight) {// when height changed
                applyLayoutSize(mainView, newWidth, newHeight);
            }
        });
    }

    /**
     * Fetches advertisements with argument 2. It stores the type-2 entries as JSON for later use
     * and preloads their videos that the proxy cache does not hold yet.
     */
    public void loadSplashAdvertisement() {
        RetrofitClient.getRetrofit().create(AdvertisingApi.class)
                .fetchAdvertisement(2)
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Advertisement>() {
                    @Override
                    public void onDisposable(Disposable d) {
                        disposables.add(d);
                    }

                    @SuppressLint("CheckResult")
                    @Override
                    public void handleValue(Advertisement response) {
                        // A null response, null list or empty list overwrites the stored splash
                        // list with an empty string.
                        if (response == null
                                || response.advertising == null
                                || response.advertising.size() == 0) {
                            CommonPrefs.getInstance().putString2("splash_advertisement_list", "");
                        } else {
                            // save advertisement
                            Observable.fromIterable(response.advertising)
                                    .subscribeOn(Schedulers.computation())
                                    .filter((Predicate<Advertisement.AdvertiseInfo>) t -> t.type == 2)
                                    .toList()
                                    .observeOn(Schedulers.io())
                                    .subscribe((Consumer<List<Advertisement.AdvertiseInfo>>) infos -> CommonPrefs.getInstance().putString2("splash_advertisement_list", JSON.toJSONString(infos)));

                            // preload video
                            Observable.fromIterable(response.advertising)
                                    .subscribeOn(Schedulers.computation())
                                    .filter((Predicate<Advertisement.AdvertiseInfo>) t -> t.type == 2 && !StringUtils.isNullOrEmptyTrimmed(t.video_url))
                                    .toList()
                                    .observeOn(Schedulers.io())
                                    .subscribe((Consumer<List<Advertisement.AdvertiseInfo>>) infos -> {
                                        // Collects only URLs the proxy cache server does not
                                        // report as cached, so cached videos are not downloaded
                                        // again.
                                        List<String> needPreUrls = new ArrayList<>();
                                        for (Advertisement.AdvertiseInfo info : infos) {
                                            boolean isCached = LangApplication.getProxyCacheServer()
                                                    .isCached(info.video_url);
                                            if (!isCached) {
                                                needPreUrls.add(info.video_url);
                                            }
                                        }
                                        VideoPreloader preloader = new VideoPreloader(true);
                                        preloader.preload(needPreUrls.toArray(new String[needPreUrls.size()]));
                                    });
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) { }

                    @Override
                    public void notifyError(String error) { }
                });
    }

    public GestureProxyLayout getGestureLayout() {
        return gestureLayout;
    }

    /**
     * Reuses the existing receiver instance; a registration failure is printed and not rethrown.
     */
    void registerConnectionReceiver() {
        if (connectionReceiver == null) {
            connectionReceiver = new ConnectionChangeReceiver();
        }

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(connectionReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which the
     * catch absorbs.
     */
    void unregisterConnectionReceiver() {
        try {
            if (connectionReceiver != null) {
                unregisterReceiver(connectionReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses go first to the activity helper, then the comment helper, then the gesture
     * layout's scroll back to the video. The exit logic runs only when all three decline.
     */
    @Override
    public void onBackPressed() {
        if (BackPressHelper.handleActivityBackPress(this)) {
            return;
        }

        if (BackPressHelper.handleCommentBackPress(getSupportFragmentManager())) {
            return;
        }

        if (!gestureLayout.scrollToVideo()) {
            // Example: a first press long after any other gives a gap over 2000 ms and shows the
            // prompt; a press 1500 ms later releases the image loader, finishes and kills the
            // process.
            long time = System.currentTimeMillis() - lastBackPressTime;
            if (time > 2000) {
                ToastUtils.show(R.string.exit_app_prompt);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                ImageLoaderHelper.releaseLoader();
                finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turned on here and off in onDestroy, so logging follows this activity's lifetime.
        StorageConfig.getInstance().logEnabled = true;

        Intent startIntent = getIntent();
        // savedInstanceState == null keeps a recreated activity from opening the same jump link
        // again.
        if (startIntent != null && savedInstanceState == null) {
            String jumpLink = startIntent.getStringExtra(JUMP_LINK_KEY);
            if (!TextUtils.isEmpty(jumpLink)) {
                UriRouter.open(this, jumpLink);
            }
            startIntent.getBooleanExtra("IS_PUSH_EVENT", false);
        }

        setContentView(R.layout.activity_main);

        discoveryLayout = findViewById(R.id.discovery_layout);

        initViews();

        // -1 marks a missing extra; selectTab then falls back to tab 0.
        tabIndex = getIntent().getIntExtra(SWITCH_TAB_INDEX_KEY, -1);
        tabController = new MainTabController(this);
        tabController.setOnTabSelectedListener(tabListener);
        tabController.selectTab(tabIndex != -1 ? tabIndex : 0, true);

        guideLoginBubble.setOnClickListener(v -> {
            new AppAnalytics.EventParamsBuilder().send(AnalyticsEvents.bubbleClick);
            NavigationUtils.navigateToLoginFrom(this.getHostActivity(), "my_info_tab");
        });

        // Assigned here, before onResume starts the icon loop that uses it.
        mineImage = findViewById(R.id.mine_image);
        AppAnalytics.setAppsFlyerStartApp(this);
        if (UserSession.getInstance().isLoggedIn()) {
            AppAnalytics.setAppsFlyerCustomerId(UserSession.getInstance().getUserId());
        }

        registerConnectionReceiver();

        // Posting to the decor view delays the update check until the window has been laid out.
        getWindow().getDecorView().post(checkUpdateTask);

        ScreenMetrics.getInstance().updateStatusBarHeight(this);

        // load splash advertisement
        loadSplashAdvertisement();

        ensureDeviceId();

        InviteAdManager.loadAdvertisement();

        // fetch award info
        fetchAwardInfo();

        // fetch notice data
        fetchNoticeData();

        // discovery tab tips
        showDiscoveryPopup();

        scheduleAdTimer();

        fetchUserData();
        fetchLoginData();

        // Unread counts and push settings are only requested for a logged-in session; onLoginEvent
        // requests push settings after a later login.
        if (UserSession.getInstance().isLoggedIn()) {
            UnreadManager.getInstance().refresh();
            uploadPushSetting(); // Load from server
        }

        initKeyboardDetector();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        StorageConfig.getInstance().logEnabled = false;

        if (this.keyboardDetector != null) {
            this.keyboardDetector.close();
            this.keyboardDetector = null;
        }

        unregisterConnectionReceiver();

        // Drops checkUpdateTask if it is still queued.
        getWindow().getDecorView().removeCallbacks(checkUpdateTask);

        AdFrequencyController.getInstance().reset();

        mineNoticeHelper.unregister();

        releaseKeyboardDetector();
    }

    /**
     * After a login it reruns the fetches that need a session, checks the agreement, signs in
     * daily and stops the guide-bubble timer. A first login also shows the cash-award bubble.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        if (event.isLoggedIn()) {
            fetchLoginData();
            fetchNoticeData();
            fetchAwardInfo();
            uploadPushSetting();
            UpdateManager.getInstance().checkAgreement(this, disposables, () -> {
               RocketWheelManager.getInstance().consume(Integer.valueOf(4));
            });
            DailySignInManager.getInstance().signIn();
            // The guide bubble only prompts logged-out users, so its timer is stopped and cleared
            // once login succeeds.
            if (timer != null) {
                timer.shutdown();
                timer = null;
            }

            if (UserSession.getInstance().isFirstLogin()) {
                final String message = UserSession.getInstance().getFirstLoginMessage();
                showCashAwardBubble(message);
            }

            mineNoticeHelper.fetchUnread();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("IS_PUSH_EVENT", false)) {
            // A push-originated intent selects tab index 100 first; the tab extras below may
            // select again afterwards.
            this.tabController.selectTab(100, true);
        }

        int showTabIndex = intent.getIntExtra(SWITCH_TAB_INDEX_KEY, -1);
        int showSubTabIndex = intent.getIntExtra(SWITCH_SUB_TAB_INDEX_KEY, -1);
        // The sub-page is applied only when both indexes are present; with only the tab index,
        // just the tab is selected.
        if (showTabIndex != -1 && showSubTabIndex != -1) {
            this.tabController.selectTabAndSubPage(showTabIndex, showSubTabIndex, false);
        } else if (showTabIndex != -1) {
            this.tabController.selectTab(showTabIndex, false);
        }

        String jumpLink = intent.getStringExtra(JUMP_LINK_KEY);
        if (!StringUtils.isEmpty(jumpLink)) {
            UriRouter.open(this, jumpLink);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
        // Restarts the mine icon loop each time the activity returns to the foreground.
        resetMineAnimation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMainComponentEvent(ToggleState state) {
        // The navigation bar, its background and the divider are always shown or hidden together.
        if (state.getEnabled()) {
            findViewById(R.id.navigate_bar).setVisibility(View.VISIBLE);
            findViewById(R.id.navigate_bg).setVisibility(View.VISIBLE);
            findViewById(R.id.dividing_line).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.navigate_bar).setVisibility(View.GONE);
            findViewById(R.id.navigate_bg).setVisibility(View.GONE);
            findViewById(R.id.dividing_line).setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMoreVideoNoticeEvent(VideoUiHelper event) {
        // Either tapping the notice or tapping its backdrop hides both views.
        discoveryMoreBg.setVisibility(View.VISIBLE);
        moreVideoLayout.setVisibility(View.VISIBLE);

        moreVideoLayout.setOnClickListener(v -> {
            discoveryMoreBg.setVisibility(View.GONE);
            moreVideoLayout.setVisibility(View.GONE);
        });

        discoveryMoreBg.setOnClickListener(v -> {
            discoveryMoreBg.setVisibility(View.GONE);
            moreVideoLayout.setVisibility(View.GONE);
        });

        // Posted so that discoveryLayout has its final position and the notice can be measured
        // before it is placed.
        moreVideoLayout.post(() -> {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            moreVideoLayout.measure(w, h);
            FrameLayout.LayoutParams params =  (FrameLayout.LayoutParams) moreVideoLayout.getLayoutParams();
            // Centers the notice under the discovery tab. Example: left 400, width 200 and notice
            // width 300 give a start margin of 400 + 100 - 150 = 350.
            params.setMarginStart(discoveryLayout.getLeft() +  discoveryLayout.getWidth() / 2 - moreVideoLayout.getWidth() / 2);
            moreVideoLayout.setLayoutParams(params);
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (timer != null) {
            timer.shutdown();
            timer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitchFragmentEvent(IntHolder intEvent) {
        // Uses the same tab selection as onNewIntent, with false as the second argument.
        tabController.selectTab(intEvent.getValue(), false);
    }

    public void onRefresh() {
    }

    // Handle message unread count changed event
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnreadCountChanged(MessageCounters counters) {
        // The profile badge refreshes only when tasks are enabled in config; the club badge
        // refreshes on every count change.
        if (ConfigManager.getInstance().isTaskEnabled()) {
            mineNoticeHelper.updateVisibility();
        }

        clubPromoteHelper.updateBadge(getHostActivity(), counters.hasUnread, counters.systemCount);
    }

    /**
     * Over 1000 ms, X scale goes 1 to 0 to 1 and Y scale goes 1 to 0.85 to 1. The image is swapped
     * on the first frame at or past 500 ms, when the icon is edge-on, so the change looks like a
     * flip.
     */
    private void animateMineIcon(int resId) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0f, 1f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.85f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mineImage, pvhX, pvhY);
        animator.addUpdateListener(animation -> {
            if (animation.getCurrentPlayTime() >= animation.getDuration() / 2) {
                // Stops the swap from repeating on each later frame once the new resource is set.
                if (mineIconRes != resId) {
                    mineIconRes = resId;
                    mineImage.setImageResource(resId);
                }
            }
        });
        animator.setDuration(1_000L);
        animator.start();
    }

    /**
     * Does nothing without a bubble view; otherwise it shows the message on the next frame and
     * hides it 10 s later.
     */
    private void showCashAwardBubble(String message) {
        if (cashAwardBubble == null) {
            return;
        }

        cashAwardBubble.setText(message);
        cashAwardBubble.post(() -> cashAwardBubble.setEnableWithAnim(true));
        cashAwardBubble.postDelayed(() -> cashAwardBubble.setEnableWithAnim(false), 10_000L);
    }

    public void setGestureListener(GestureProxyLayout.GestureListener listener) {
        gestureLayout.addListener(listener);
    }

    /**
     * A zero width or height falls back to the screen width or the available height. Example: 1080
     * and 2200 set the container ratio to "1080:2200".
     */
    private void applyLayoutSize(final ConstraintLayout parent, int width, int height) {
        // apply the width:height ratio to the container
        final int finalWidth = width == 0 ? ScreenMetrics.getInstance().getScreenWidth() : width;
        final int finalHeight = height == 0 ? ScreenMetrics.getInstance().getAvailableHeight() : height;
        final ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(parent);
        constraintSet.setDimensionRatio(R.id.container, finalWidth + ":" + finalHeight);
        constraintSet.applyTo(parent);
    }
}
