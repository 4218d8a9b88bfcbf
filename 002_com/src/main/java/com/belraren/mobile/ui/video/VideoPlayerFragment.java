/*
 * Drives the full-screen short-video player page. createPresenter builds the VideoPlayerFragment2
 * presenter, which shares the pager, refresh layout, gesture layout and disposables and calls back
 * here for page, detail, interaction and gallery events. Each switch arrives in onItemClick: it
 * first reports watch progress for the outgoing video and feeds that video's id to the reward and
 * twenty-eight task managers, then replaces currentVideoInfo2 and rebinds author text, comment
 * barrage, marquee and counters. Which of the two reward displays is shown, the watch-video reward
 * ring or the twenty-eight task panel, follows isTaskActive and is chosen again on resume and on
 * task events. setupRootView must run first because it finds the views; when a splash ad is
 * pending it locks gestures and delays initVideoPage until the skip countdown or a
 * SplashAdFinishedEvent calls finishSplashAndPlay.
 */
package com.belraren.mobile.ui.video;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleObserver;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.database.VideoDatabase;
import com.belraren.mobile.database.Watchlog;
import com.belraren.mobile.emojicon.EmojiconEditText;
import com.belraren.mobile.emojicon.EmojiconsView;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.friends.Follower;
import com.belraren.mobile.model.personal.MyInterest;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.task.TwentyEightTaskInfo;
import com.belraren.mobile.model.video.MentionInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.model.video.VideoListState;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.comment.CommentDraftStore;
import com.belraren.mobile.ui.comment.MentionCache;
import com.belraren.mobile.ui.guide.GalleryNewbieGuide;
import com.belraren.mobile.ui.guide.GuideManager;
import com.belraren.mobile.ui.guide.ProfileSourceGuide;
import com.belraren.mobile.ui.guide.SlideToPersonalGuide;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.main.event.ToggleState;
import com.belraren.mobile.ui.personal.data.TextFlag;
import com.belraren.mobile.ui.rocket.wheel.WheelStartListener;
import com.belraren.mobile.ui.rocket.wheel.game.RocketWheelGameDialog;
import com.belraren.mobile.ui.rocket.wheel.guide.RocketWheelGuideDialog;
import com.belraren.mobile.ui.rocket.wheel.signin.DailySignInReward;
import com.belraren.mobile.ui.rocket.wheel.signin.RocketWheelManager;
import com.belraren.mobile.ui.rocketsend.DailySignInManager;
import com.belraren.mobile.ui.rocketsend.RocketResultDispatcher;
import com.belraren.mobile.ui.rocketsend.RocketSendManager;
import com.belraren.mobile.ui.rocketsend.RocketSentCache;
import com.belraren.mobile.ui.rocketsend.RocketState;
import com.belraren.mobile.ui.rocket.dialog.BindPhoneDialog;
import com.belraren.mobile.ui.rocket.dialog.GuideDialog;
import com.belraren.mobile.ui.setting.event.DomainUpdateEvent;
import com.belraren.mobile.ui.task.TwentyEightTaskManager;
import com.belraren.mobile.ui.task.dialog.TwentyEightTaskDialog;
import com.belraren.mobile.ui.task.event.TwentyEightTaskEvent;
import com.belraren.mobile.ui.update.UpdateManager;
import com.belraren.mobile.ui.video.base.BaseVideoFragment;
import com.belraren.mobile.ui.video.base.BaseVideoPageFragment;
import com.belraren.mobile.ui.video.dialog.RequestNotificationDialog;
import com.belraren.mobile.ui.video.gallery.VideoGalleryFragment;
import com.belraren.mobile.ui.video.gallery.model.GalleryCallback;
import com.belraren.mobile.ui.video.gallery.model.GalleryData;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataBoard;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataHashtag;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataUser;
import com.belraren.mobile.ui.video.gallery.model.GalleryDataVideoList;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.ui.video.source2.GalleryLoader;
import com.belraren.mobile.ui.video.source2.HomeVideoSource;
import com.belraren.mobile.ui.video.source2.UserVideoSource;
import com.belraren.mobile.ui.video.source2.VideoLoader;
import com.belraren.mobile.ui.video.view.AdapterCallback;
import com.belraren.mobile.ui.video.view.CommentBarrageView;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.video.view.GestureState;
import com.belraren.mobile.ui.video.view.RightNavState;
import com.belraren.mobile.ui.video.view.ScrollingGesture;
import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.mobile.ui.video.view.VideoPageListener;
import com.belraren.mobile.ui.video.watchreward.WatchProgressTracker;
import com.belraren.mobile.ui.video.watchreward.WatchRewardEvent;
import com.belraren.mobile.ui.video.watchreward.WatchVideoRewardManager;
import com.belraren.mobile.widgets.CircleProgressBar;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.VerticalMarqueeView;
import com.belraren.mobile.widgets.ads.PopupAdsManager;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.mobile.widgets.input.InputAwareLayout;
import com.belraren.mobile.widgets.input.InputPanel;
import com.belraren.mobile.widgets.input.KeyboardAwareLinearLayout;
import com.belraren.mobile.widgets.keyboard.OnKeyboardHeightListener;
import com.belraren.mobile.widgets.mention.MentionEditText;
import com.belraren.mobile.widgets.mention.MentionFormatter;
import com.belraren.mobile.widgets.mention.MentionSpan;
import com.belraren.shortvideo.R;

import app.config2.AppConfig;
import app.notch.NotchHelper;
import app.repository.InterestRepository;
import app.repository.RocketRepository;
import app.util.AnalyticsEvents;
import app.util.AnimationHelper;
import app.util.AppAnalytics;
import app.util.AppSettings;
import app.util.CommentWarnings;
import app.util.ConfigManager;
import app.util.CountFormatter;
import app.util.DensityUtils;
import app.util.InviteAdManager;
import app.util.KeyRegistry;
import app.util.NavigationUtils;
import app.util.PendingCounter;
import app.util.PlayReportApi;
import app.util.PushBonusHolder;
import app.util.ScreenMetrics;
import app.util.SplashAdManager;
import app.util.TaskExecutor;
import app.util.TaskScheduler;
import app.log.DeviceUtils;
import app.log.ExecutorUtils;
import app.log.KeyboardUtils;
import app.log.LogUtils;
import app.log.StringUtils;
import app.network.download.SchedulerTransformers;
import app.net.observer.GeneralDataObserver;
import app.net.observer.SingleGeneralObserver;
import app.pref.CommonPrefs;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPlayerFragment extends BaseVideoFragment implements VideoPageListener, VideoInteractionListener, GalleryCallback,
        GestureProxyLayout.GestureListener,
        VideoPlayerManager.PlayerHost, VideoLoader.Listener, OnKeyboardHeightListener, View.OnClickListener, InputPanel.Listener,
        KeyboardAwareLinearLayout.Listener, EmojiconsView.LockListener, EmojiconsView.EmojiStateListener,
        WatchProgressTracker.ProgressListener, LifecycleObserver, VideoDetailListener, TwentyEightTaskManager.TaskListener,
        TwentyEightTaskDialog.ResultListener, AdapterCallback {

    private final String LOG_TAG = VideoPlayerFragment.class.getSimpleName();

    /**
     * Only videos whose duration is above 15 000 ms get the repeating progress-bar updater in
     * updateVideoProgressBar; for shorter ones no updater is started.
     */
    private static final long LONG_VIDEO_THRESHOLD_MS = 15 * 1000;
    /**
     * Scale of the video progress bar, 0 to 10 000. updateVideoProgressBar maps position/duration
     * onto it, which gives a resolution of one hundredth of a percent.
     */
    private static final int MAX_PROGRESS = 100 * 100;
    /**
     * 500, which is 5% of MAX_PROGRESS. In updateVideoProgressBar, values below it are always
     * accepted so a restart resets the bar. Once the bar is within this distance of the end, a
     * lower reading snaps it to full instead of moving it backwards.
     */
    private static final int PROGRESS_TOLERANCE = MAX_PROGRESS / 20;
    /**
     * Broadcast action and extra keys sent by the platform on volume changes. volumeChangeReceiver
     * reads the stream type and new level from them.
     */
    private static final String VOLUME_CHANGED_ACTION_KEY = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE_KEY = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private static final String EXTRA_VOLUME_STREAM_VALUE_KEY = "android.media.EXTRA_VOLUME_STREAM_VALUE";
    /**
     * Preference flag written by showTaskDialogIfNeeded, so the demo task dialog is attempted only
     * once per install.
     */
    private static final String DIALOG_SHOWN_PREF_KEY = "common_28_day_dialog_show";

    /**
     * Recording id of the video last reported in reportWatchProgress. The asynchronous success
     * callback reads this field, not currentVideoInfo2.
     */
    private String currentRecordingId;
    /**
     * Play source passed to KeyRegistry.consume when reporting. It is 1 when updatePlaySourceType
     * gets true; otherwise it holds the value taken from PendingCounter.
     */
    private int playSourceType;
    /**
     * Amount from the latest WatchRewardEvent. A value above zero switches the wait prompt to the
     * money icon and triggers the reward popup.
     */
    private int watchRewardCount = 0;

    private RelativeLayout videoCounterLayout;
    private RelativeLayout watchRewardLayout;
    private LinearLayout downerLayout;
    private LinearLayout upperLayout;

    private VideoRepository videoRepository;
    private ProgressBar videoProgressBar;
    private ProgressBar volumeProgressBar;
    private TextView remindLoginText;
    private TextView authorNameText;
    private TextView authorMessageText;
    private View commentPlaceholderView;
    private TextView commentCountText;
    private InputAwareLayout inputAwareLayout;
    private EmojiconsView emojiconsView;
    private InputPanel inputPanel;
    private EmojiconEditText commentEditText;
    private ImageView sendIconView;
    private RightNavView videoPageController;
    private View videoInputLayout;

    private ConstraintLayout taskContainer;
    private CircleProgressBar rewardProgressBar;
    private TextView taskTimeText;

    /**
     * Video currently on screen. onItemClick assigns it only after reporting for the previous one,
     * and releaseVideo clears it, so most readers check for null first.
     */
    private VideoInfo currentVideoInfo2;

    /**
     * Seconds left on the splash-ad skip button. It starts at 5 and skipCountdownRunnable lowers
     * it once per second.
     */
    private int skipCountdownSeconds = 5;

    private View videoGalleryView;
    private TextView galleryTitleText;
    private SimpleDraweeView authorAvatarView;
    private TextView adTimerText;
    private GalleryNewbieGuide rightNavGuide;
    /**
     * True while a splash ad plays, from setupRootView until finishSplashAndPlay. While set,
     * counters, the progress updater and the volume bar are suppressed.
     */
    private boolean isSplashPlaying;
    /**
     * Gate for openMainActivity. It is set by onEnterPage and by right-nav close, and cleared by
     * onLeavePage and by right-nav open.
     */
    private boolean isPageVisible;
    /**
     * Cached result of isTwentyEightTaskActive or the task manager's ongoing check.
     * updateRewardLayouts uses it to show either the task panel or the reward counter.
     */
    private boolean isTaskActive;
    /**
     * Set by onRightNavStateChanged2. While true, load-more requests are ignored and isMainPage
     * reports false.
     */
    private boolean isRightNavOpen = false;
    /**
     * galleryInflated becomes true once initVideoGallery inflates the stub; galleryVisible is set
     * afterwards by updateGalleryVisibility. Both feed isGalleryVisible and isGalleryHidden.
     */
    private boolean galleryInflated;
    private boolean galleryVisible;

    private RocketResultDispatcher rocketLauncher;
    private CommentBarrageView commentBarrageView;
    private AppEventsLogger facebookLogger;
    private TextView debugInfoText;
    /**
     * Created by showTaskDialogIfNeeded for its delayed dialog. onPause removes all of its pending
     * callbacks.
     */
    private Handler uiHandler;
    private TwentyEightTaskDialog taskRewardDialog;
    private TwentyEightTaskDialog taskPromptDialog;

    /**
     * Drawable currently set on the task icon. animateIconSwap compares against it, so each swap
     * changes the image only once.
     */
    private int currentTaskIconRes = 0;

    /**
     * Re-finds both views on each call and shows exactly one of them: the money icon when
     * watchRewardCount is positive, the wait prompt otherwise.
     */
    private synchronized void updateWaitPromptIcon() {
        ImageView iconMoney = rootView.findViewById(R.id.money_icon);
        TextView waitPrompt = rootView.findViewById(R.id.wait_prompt);

        if (watchRewardCount > 0){
            iconMoney.setVisibility(View.VISIBLE);
            waitPrompt.setVisibility(View.GONE);
        }
        else{
            iconMoney.setVisibility(View.GONE);
            waitPrompt.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false when no video is current, so the first selection after start or releaseVideo
     * triggers no progress report. For example, current "a" and new "b" gives true, while "a"
     * again gives false.
     */
    private boolean isDifferentVideo(@NonNull String recordingId) {
        boolean isDifferent = false;
        if (currentVideoInfo2 != null) {
            isDifferent = !recordingId.equals(currentVideoInfo2.recording_id);
        }
        return isDifferent;
    }

    /**
     * Renders the skip label with the remaining seconds, clamped at 0. A tap cancels the pending
     * countdown so finishSplashAndPlay is not run a second time by the runnable, and then removes
     * the ad video from the list.
     */
    private void showSkipCountdown() {
        if (adTimerText != null) {
            adTimerText.setText(String.format(getString(R.string.btn_skip), String.valueOf(Math.max(0, skipCountdownSeconds))));
            adTimerText.setVisibility(View.VISIBLE);
            adTimerText.setOnClickListener(view -> {
                AppAnalytics.logEvent(AnalyticsEvents.openVideoAdSkip, (Bundle) null);
                ExecutorUtils.removeCallbacks(ExecutorUtils.TYPE_MAIN, skipCountdownRunnable);
                finishSplashAndPlay();

                getPresenter().removeCurrentVideo();
            });
        }
    }

    /**
     * Finds the author panels and hooks comment clicks. The height-based positioning is posted
     * because views report height 0 until laid out; updateRightNavPanels later slides the panels
     * using translation.
     */
    private void initAuthorViews() {
        upperLayout = rootView.findViewById(R.id.upper_layout);
        downerLayout = rootView.findViewById(R.id.downer_layout);
        authorNameText = rootView.findViewById(R.id.author_name);
        authorMessageText = rootView.findViewById(R.id.author_message);

        upperLayout.post(() -> upperLayout.setY(-upperLayout.getHeight()));
        downerLayout.post(() -> downerLayout.setY(-downerLayout.getHeight()));
        commentCountText = rootView.findViewById(R.id.comment_count);
        // Both the comment count and any marquee item lead to exitRightNavAndPlay, which acts only
        // while the right nav is on.
        commentCountText.setOnClickListener(v -> exitRightNavAndPlay());

        commentMarquee = rootView.findViewById(R.id.marquee_comment);
        commentMarquee.setAdapter(new CommentMarqueeAdapter().setOnItemClickListener(position -> exitRightNavAndPlay()));
    }

    /**
     * Switches back to video state and, 100 ms later, asks the presenter to share the current
     * video. The delay makes the call run after the switch rather than inside it. Nothing happens
     * in other gesture states.
     */
    private void exitRightNavAndPlay() {
        if (gestureLayout.getGestureState() == GestureState.RIGHT_NAV_ON) {
            gestureLayout.switchState(GestureState.VIDEO);
            gestureLayout.postDelayed(() -> {
                getPresenter().onVideoShare(currentVideoInfo2, null);
            }, 100);
        }
    }

    /**
     * Vertical marquee showing comments of the current video; its adapter is set in
     * initAuthorViews.
     */
    private VerticalMarqueeView commentMarquee;

    /**
     * Clears the marquee and starts it, then loads comments for currentVideoInfo2 asynchronously;
     * currentVideoInfo2 must be set, as in onItemClick. The callback checks adapter and marquee
     * again before filling and restarting.
     */
    private void loadCommentMarquee() {
        ((CommentMarqueeAdapter) commentMarquee.getAdapter()).setComments(null);
        commentMarquee.start();
        CommentCache.getInstance().loadComments(currentVideoInfo2.recording_id, comments -> {
            CommentMarqueeAdapter adapter = (CommentMarqueeAdapter) commentMarquee.getAdapter();
            if (adapter != null) {
                adapter.setComments(comments);
            }
            if (commentMarquee != null) {
                commentMarquee.start();
            }
        });
    }

    /**
     * The login reminder shows only for a logged-out user in plain mode or with a visible gallery.
     * In that case the reward ring is zeroed, since progress is not tracked.
     */
    private void updateRemindLoginVisibility() {
        if (!isLoggedIn() && (isPlainVideoMode() || isGalleryVisible())) {
            remindLoginText.setVisibility(View.VISIBLE);
            rewardProgressBar.setProgress(0);
        } else {
            remindLoginText.setVisibility(View.GONE);
        }
    }

    /**
     * 15 dp in pixels, set in initInputViews. onScrollChanged hides the input bar once the
     * horizontal scroll reaches it.
     */
    private int keyboardThresholdPx;
    private ImageView mentionIconView;
    private View keyboardMaskView;
    private boolean isEditingComment;
    /**
     * Last adjusted keyboard height. onKeyboardHeightChanged compares against it to drop repeated
     * reports, and subtracts it when negative.
     */
    private int lastKeyboardHeight;

    /**
     * Acts only while the task is ongoing and its info is loaded. It then hides the time text when
     * today's money is received or today's task is finished, and shows it otherwise; in every
     * other case visibility is left as it was.
     */
    private void updateTaskTimeVisibility() {
        TwentyEightTaskInfo taskInfo = TwentyEightTaskManager.getInstance().getTaskInfo();

        if (TwentyEightTaskManager.getInstance().isTaskOngoing()) {
            if (taskInfo != null) {
                taskTimeText.setVisibility(
                        (taskInfo.isTodayMoneyReceived() || taskInfo.isTodayTaskFinished())
                                ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Non-null while the progress-bar updater runs. The null check in updateVideoProgressBar
     * prevents a second scheduler, and onStop and onItemClick shut it down and null it.
     */
    private TaskScheduler progressTimer;
    /**
     * Last state passed to updateVideoStatus: 1 means play, 2 means pause.
     */
    private int playbackState = -1;

    /**
     * Kept so onItemClick can remove the author-card callback that has not yet run before posting
     * a new one.
     */
    private Runnable pendingAuthorCardTask;
    /**
     * Traced from setupRootView: "5" is shown, then runs at 1 s to 4 s show 4, 3, 2 and 1. The
     * fifth run drops the count to 0, which is below 1, and ends the splash about five seconds in.
     */
    private Runnable skipCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            skipCountdownSeconds--;
            if (skipCountdownSeconds < 1) {
                finishSplashAndPlay();
            } else {
                showSkipCountdown();
                ExecutorUtils.postDelayed(ExecutorUtils.TYPE_MAIN, this, 1000);
            }
        }
    };

    /**
     * Created in initVideoPage. Until then, onRewardGuideRequested does nothing.
     */
    private LocationPermissionHelper rewardGuide;

    /**
     * Maximum music-stream volume read in setupRootView; updateVolumeBar uses it as the divisor
     * for a percentage.
     */
    private int maxVolume = 0;
    /**
     * Registered in onCreate and unregistered in onDestroy. Only music-stream changes are
     * forwarded; the level defaults to -1 when the extra is absent.
     */
    private BroadcastReceiver volumeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            int streamType = intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE_KEY, -1);
            if (streamType != AudioManager.STREAM_MUSIC) {
                return;
            }

            Integer val = Integer.valueOf(intent.getIntExtra(EXTRA_VOLUME_STREAM_VALUE_KEY, -1));
            updateVolumeBar(val);
        }
    };

    /**
     * Requests rocket status for the logged-in user and ignores both result and error through
     * empty consumers. The subscription is tracked in disposables with the fragment's other
     * requests.
     */
    private void fetchTaskStatus() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        RocketRepository repository = new RocketRepository();
        Disposable disposable = repository.fetchRocketStatus(UserSession.getInstance().getUserId(), null)
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());

        disposables.add(disposable);
    }

    /**
     * Shows the task time text only when logged in, then recomputes isTaskActive. Active means a
     * possible demo dialog plus the task panel; otherwise the reward counter is re-evaluated. It
     * runs on resume, item switch, splash end, task events and from the ad notifier.
     */
    private void refreshTaskCounterView() {
        if (taskTimeText != null) {
            taskTimeText.setVisibility(UserSession.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
        }

        LogUtils.logVerbose(LOG_TAG, "setCounterView : isShow28TaskCounterView : " + isTwentyEightTaskActive());
        isTaskActive = isTwentyEightTaskActive();
        if (isTaskActive) {
            showTaskDialogIfNeeded();
            updateTaskPanelVisibility();
        } else {
            updateRewardCounterVisibility();
        }
    }

    /**
     * Only for the primary playlist with the rocket system enabled. After the lottery arrives, a 1
     * s delay on the main thread precedes the game dialog. disposables is null-checked because the
     * callback runs later and asynchronously.
     */
    private void scheduleRocketLotteryPopup() {
        if (ConfigManager.getInstance().isRocketSystemEnabled() && playlist.isPrimaryType()) {
            RocketWheelManager.getInstance().fetchLottery(reward -> {
                Disposable disposable = io.reactivex.Completable.complete().delay(1000, TimeUnit.MILLISECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            showRocketWheelGame(reward);
                            AppAnalytics.logEvent("rocket_lottery_show", (Bundle) null);
                        });

                if (disposables != null) {
                    disposables.add(disposable);
                }
            });
        }
    }

    private ImageView taskIconView;
    /**
     * One cycle: pulse now, swap to frame 2 starting at 1.5 s, pulse at 3 s, swap back to frame 1
     * at 4.5 s, then repeat every 30 s. The loop ends itself once today's award is ready.
     */
    private final Runnable taskIconAnimationLoop = new Runnable() {
        @Override
        public void run() {
            if (TwentyEightTaskManager.getInstance().isTodayAwardReady()) {
                cancelTaskIconAnimation();
                return;
            }

            // task icon animation
            animateTaskIcon(taskIconView);

            taskIconView.postDelayed(taskIconFirstFrame, 1500);
            taskIconView.postDelayed(taskIconSecondFrame, 3000);
            taskIconView.postDelayed(taskIconThirdFrame, 4500);
            taskIconView.postDelayed(this, 30000);
        }
    };

    /**
     * Forces frame 1 before the swap animation, so the flip always goes from frame 1 to frame 2
     * even if the icon showed something else.
     */
    private final Runnable taskIconFirstFrame = new Runnable() {
        @Override
        public void run() {
            currentTaskIconRes = R.drawable.ic_28_days_new_user_1;
            taskIconView.setImageResource(currentTaskIconRes);

            animateIconSwap(R.drawable.ic_28_days_new_user_2, taskIconView);
        }
    };

    private final Runnable taskIconSecondFrame = () -> animateTaskIcon(taskIconView);
    private final Runnable taskIconThirdFrame = () -> animateIconSwap(R.drawable.ic_28_days_new_user_1, taskIconView);

    /**
     * Hides the panel, then re-shows it by priority. Ads and own videos get no panel; a visible
     * gallery shows it; plain mode shows it while the task is ongoing; any recording source falls
     * to updateRewardLayouts. The reward counter is hidden up front whenever the task is ongoing.
     */
    private void updateTaskPanelVisibility() {
        if (taskContainer == null) {
            return;
        }

        taskContainer.setVisibility(View.GONE);

        if (TwentyEightTaskManager.getInstance().isTaskOngoing()) {
            videoCounterLayout.setVisibility(View.GONE);
        }
        updateTaskTimeVisibility();

        if (isRecordingAd() || isOwnVideo()) {
            // no task panel for ads and own videos
        } else if (isGalleryVisible()) {
            taskContainer.setVisibility(View.VISIBLE);
        } else if (isPlainVideoMode() && TwentyEightTaskManager.getInstance().isTaskOngoing()) {
            taskContainer.setVisibility(View.VISIBLE);
        } else if (isRecordingSourceLoaded()) {
            updateRewardLayouts();
            updateTaskTimeVisibility();
        }
    }

    /**
     * Makes exactly one of the two panels visible, decided by isTaskActive.
     */
    private void updateRewardLayouts() {
        taskContainer.setVisibility(isTaskActive ? View.VISIBLE : View.GONE);
        videoCounterLayout.setVisibility(isTaskActive ? View.GONE: View.VISIBLE);
    }

    /**
     * On the main page with rockets enabled, attaches a callback through which RocketSendManager
     * asks the presenter to refresh the player.
     */
    private void refreshRocketFeature() {
        if (ConfigManager.getInstance().isRocketSystemEnabled() && isMainPage()) {
            RocketSendManager.getInstance().attach(() -> {
                getPresenter().refreshPlayer();
            });
        }
    }

    private BindPhoneDialog rocketBindDialog;
    private GuideDialog taiwanRocketDialog;
    private GuideDialog rocketGuideDialog;
    private RocketWheelGuideDialog rocketWheelGuideDialog;

    /**
     * Skips a gone activity, zero signed-in days or a dialog already showing, so at most one wheel
     * guide is shown. Its start click opens a GuideDialog only if the fragment is still visible
     * and added.
     */
    private void showRocketWheelDialog() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        int signInDays = DailySignInManager.getInstance().getSignedDays();
        if (signInDays == 0) { // not signed yet
            return;
        }

        if (rocketWheelGuideDialog != null && rocketWheelGuideDialog.isShowing()) {
            return;
        }

        rocketWheelGuideDialog = new RocketWheelGuideDialog(activity, 1, signInDays);
        rocketWheelGuideDialog.setClickListener((WheelStartListener) () -> {
            if (!isVisible() || !isAdded()) {
                return;
            }

            GuideDialog dialog = new GuideDialog.GuideBuilder().setAvatarUrl(UserSession.getInstance().getAvatar()).build();
            dialog.show(getChildFragmentManager(), GuideDialog.TAG);
        });
        rocketWheelGuideDialog.show();
    }

    /**
     * Runs the agreement check only while the activity is alive, and triggers the rocket wheel
     * once it completes.
     */
    private void checkRocketWheelUpdate() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            UpdateManager.getInstance().checkAgreement(activity, disposables,
                    () -> RocketWheelManager.getInstance().trigger(Integer.valueOf(4)));
        }
    }

    /**
     * Start-up work for playback. setupRootView runs it directly, or finishSplashAndPlay runs it
     * after a splash ad; both lead here only once per view.
     */
    private void initVideoPage() {
        checkRocketWheelUpdate();
        rewardGuide = new LocationPermissionHelper();
        scheduleRocketLotteryPopup();
        setRocketWheelVisible(true);
        initRocketLauncher();
        refreshRocketFeature();
        updateGalleryVisibility();
        checkGenderInterestPrompt();
    }

    /**
     * Removes the loop and all three frame runnables, so a restart cannot leave an old cycle's
     * frames queued alongside the new one.
     */
    private void cancelTaskIconAnimation() {
        taskIconView.removeCallbacks(taskIconAnimationLoop);
        taskIconView.removeCallbacks(taskIconFirstFrame);
        taskIconView.removeCallbacks(taskIconSecondFrame);
        taskIconView.removeCallbacks(taskIconThirdFrame);
    }

    /**
     * Pull-to-refresh handler. It returns if not added or if a refresh is already running, judged
     * by either the flag or the layout. Otherwise it refreshes task status, stops the load-more
     * indicator, shows the spinner and replaces the list.
     */
    @Override
    public void onPageSelected() {
        if (!isAdded()) {
            return;
        }

        if (isRefreshing) {
            return;
        }

        SwipeRefreshLayout layout = refreshLayout;
        if (layout == null || layout.isRefreshing()) {
            return;
        }

        fetchTaskStatus();

        refreshLayout.finishLoadMore();
        refreshLayout.setRefreshing(true);
        playlist.load(UpdateVideoSourcePolicy.REPLACE);

        AppAnalytics.logEvent(AnalyticsEvents.refreshVideoClip, (Bundle) null);
    }

    /**
     * Posted to the main thread because reward events may arrive elsewhere. The 1800 ms delay
     * equals the popup's 500 ms fade-in plus 300 ms offset plus 1000 ms fade-out, so the counter
     * is re-evaluated after the popup is gone.
     */
    private void showWatchRewardFeedback() {
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).post(() -> {
            if (watchRewardCount > 0) {
                showRewardPopup(watchRewardLayout, R.id.video_reward_text, watchRewardCount);
                updateWaitPromptIcon();
                rewardProgressBar.setProgress(0);
            }

            if (WatchVideoRewardManager.getInstance().isRewardComplete()) {
                videoCounterLayout.postDelayed(() -> updateRewardCounterVisibility(), 1800);
            }
        });
    }

    /**
     * Clears isSplashPlaying first, because setRefreshing receives it and the counter refresh
     * inside setPlayerControlsVisible skips while it is set. It then unlocks gestures and
     * announces the visible state before running initVideoPage.
     */
    private void finishSplashAndPlay() {
        isSplashPlaying = false;

        SplashAdManager.setCurrentAdId(-1);

        gestureLayout.unlockGestures();
        getPresenter().setRefreshing(isSplashPlaying);
        EventBus.getDefault().post(new ToggleState(true));
        setPlayerControlsVisible(true);
        initVideoPage();
    }

    /**
     * Ad timer and logo always take the opposite visibility of the player controls. When showing,
     * the reward panels are recomputed rather than forced visible; when hiding, both are hidden.
     */
    private void setPlayerControlsVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        int gone = visible ? View.GONE : View.VISIBLE;

        rootView.findViewById(R.id.bottom_mask).setVisibility(vis);
        rootView.findViewById(R.id.loading_slider).setVisibility(vis);
        rootView.findViewById(R.id.video_progress_bar).setVisibility(vis);
        rootView.findViewById(R.id.volume_bar).setVisibility(vis);

        rootView.findViewById(R.id.video_ad_timer).setVisibility(gone);
        rootView.findViewById(R.id.video_ad_logo).setVisibility(gone);

        if (visible) {
            refreshTaskCounterView();
        } else {
            rootView.findViewById(R.id.video_counter_layout).setVisibility(vis);
            rootView.findViewById(R.id.twenty_eight_task_layout).setVisibility(vis);
        }
    }

    /**
     * PendingCounter's value is taken on every call, so it is consumed even when the flag is true
     * and 1 is used instead. setupRootView passes isMainPage().
     */
    private void updatePlaySourceType(boolean isNavOpen) {
        int consumedType = PendingCounter.getInstance().takeValue();
        if (isNavOpen) {
            playSourceType = 1;
        } else {
            playSourceType = consumedType;
        }
    }

    /**
     * Sends the play report for currentVideoInfo2 and logs analytics; a missing video or empty
     * recording id stops it. Any pending push bonus is shown first: the stub is inflated, and if
     * inflate throws, the catch makes the stub visible instead.
     */
    private void reportWatchProgress(boolean total) {
        if (currentVideoInfo2 == null || TextUtils.isEmpty(currentVideoInfo2.recording_id)) {
            return;
        }

        PushBonusHolder.getInstance().applyPendingBonus(bonus -> {
            ViewStub viewStub = rootView.findViewById(R.id.view_stub_notification_reward);
            try {
                viewStub.inflate();
            } catch (Exception e) {
                viewStub.setVisibility(View.VISIBLE);
            }
            View rewardLayout = rootView.findViewById(R.id.cl_notification_reward);
            showCountPopup(rewardLayout, R.id.tv_notification_reward, bonus.amount);
        });
        // Whole seconds: the full duration when total is true, otherwise the current position. For
        // example, 12 345 ms becomes 12.
        final long progress = (total ? VideoPlayerManager.getInstance().getDuration() : VideoPlayerManager.getInstance()
                .getCurrentPosition()) / 1000;
        final int finalProgress = (int) progress;

        currentRecordingId = currentVideoInfo2.recording_id;
        // Turns playSourceType into the value actually reported for this recording through
        // KeyRegistry.
        int playSource = KeyRegistry.getInstance().consume(playSourceType, currentVideoInfo2.recording_id);
        String tid = currentVideoInfo2.tid;
        boolean isAd = currentVideoInfo2.recording_adver_info != null;
        boolean isTest = currentVideoInfo2.is_recording_adver_test_acc;
        String adId = (currentVideoInfo2.recording_adver_info != null) ?
                currentVideoInfo2.recording_adver_info.id : null;
        String pushId = (currentVideoInfo2.pushEvent != null) ? currentVideoInfo2.pushEvent.getPushId() : null;
        // The request is tracked in disposables. Success records the view with its seconds in
        // WatchedVideoTracker; failures and error messages are dropped.
        PlayReportApi.reportAdPlay(currentRecordingId, progress, playSource, tid, pushId, isAd, isTest, adId)
                .doOnSubscribe((Consumer<Disposable>) disposable -> disposables.add(disposable))
                .compose(SchedulerTransformers.singleSchedulers())
                .subscribe(new GeneralDataObserver<Object>() {
                    @Override
                    public void handleValue(Object resp) {
                        WatchedVideoTracker.getInstance().recordView(currentRecordingId, finalProgress);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }

                    @Override
                    public void notifyError(String message) {

                    }
                });

        Bundle bundle = new Bundle();
        // watched_s may be below total_s when reporting from onStop or a switch; total_s is always
        // the full duration in seconds.
        bundle.putString("watched_s", String.valueOf(progress));
        bundle.putString("total_s", String.valueOf(VideoPlayerManager.getInstance().getDuration() / 1000));
        bundle.putString("recording_id", currentVideoInfo2.recording_id);
        bundle.putString("device_id", DeviceUtils.getDeviceId());
        AppAnalytics.logEvent(AnalyticsEvents.watchTime, bundle);

        //Facebook Android SDK 事件上報
        Bundle fbBundle = new Bundle();
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, isAd ? "ad_video" : "video");
        fbBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, currentVideoInfo2.recording_id);
        // The app events logger is created on first report and reused afterwards.
        if(null == facebookLogger) facebookLogger = AppEventsLogger.newLogger(getContext());
        facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, fbBundle);
    }

    /**
     * Counterpart of onVideoRemoved: marks the video as not at the tail in the repository.
     */
    @Override
    public void onCommentRemoved(VideoInfo videoInfo) {
        videoRepository.markNotTail(videoInfo);
    }

    /**
     * Besides hiding the panel, stops the comment field from raising the soft keyboard when it
     * gains focus.
     */
    @Override
    public void hideInputPanel() {
        inputPanel.hide();
        disableSoftInputOnFocus(commentEditText);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        // Any visibility change re-evaluates which reward panel applies.
        refreshCounterPanels();
    }

    /**
     * A running twenty-eight task takes the task panel path; otherwise the watch reward counter is
     * used.
     */
    private void refreshCounterPanels() {
        if (isTwentyEightTaskRunning()) {
            updateTaskPanelVisibility();
        } else {
            updateRewardCounterVisibility();
        }
    }

    /**
     * The counter is eligible only with no ongoing task, the reward flag on, a normal playback
     * page, a non-ad video, incomplete rewards and no hidden gallery. The ring is filled only
     * while the task is not active, and updateRewardLayouts then sets the final visibility of both
     * panels from isTaskActive.
     */
    private void updateRewardCounterVisibility() {
        if (videoCounterLayout == null) {
            return;
        }

        boolean isEnabled = !TwentyEightTaskManager.getInstance().isTaskOngoing()
                && ConfigManager.getInstance().isRewardBit8Enabled() && isNormalPlaybackPage()
                && !isRecordingAd() && !WatchVideoRewardManager.getInstance().isRewardComplete()
                && !isGalleryHidden();
        if (isEnabled) {
            updateRemindLoginVisibility();
            if (isGalleryVisible() || isPlainVideoMode()) {
                videoCounterLayout.setVisibility(View.VISIBLE);
            }
            if(!isTaskActive) {
                rewardProgressBar.setProgress(WatchVideoRewardManager.getInstance().getProgress());
            }
            updateRewardLayouts();
        } else {
            remindLoginText.setVisibility(View.GONE);
            videoCounterLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The notifier is created lazily with refreshTaskCounterView as its callback and fed whether
     * the current video is an ad. currentVideoInfo2 must be set, which onItemClick guarantees.
     */
    private void updateRecordingAdTimer() {
        if (recordingAdTimer == null) {
            recordingAdTimer = new ChangeNotifier(() -> {
                refreshTaskCounterView();
            });
        }

        boolean isRecordingAd = currentVideoInfo2.recording_adver_info != null;
        recordingAdTimer.setValue(isRecordingAd);
    }

    private ChangeNotifier recordingAdTimer;

    /**
     * Cancels first so repeated resumes or task events do not stack cycles. No animation runs once
     * today's award is ready, and the first cycle starts after 2 s.
     */
    private void startTaskIconAnimation() {
        cancelTaskIconAnimation();

        if (TwentyEightTaskManager.getInstance().isTodayAwardReady()) {
            return;
        }

        taskIconView.postDelayed(taskIconAnimationLoop, 2000);
    }

    /**
     * One-second pulse that shrinks the view to 70% and back on both axes.
     */
    private void animateTaskIcon(View target) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.7f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.7f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, scaleX, scaleY);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Flattens the icon horizontally to zero and back over 1 s. At the halfway point, 500 ms, the
     * image is replaced while it is edge-on. The currentTaskIconRes check keeps later frames from
     * setting the same resource again.
     */
    private void animateIconSwap(int newRes, ImageView imageView) {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.0f, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.85f, 1.0f);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView, scaleX, scaleY);
        animator.addUpdateListener(animation -> {
            if (animation.getCurrentPlayTime() >= animation.getDuration() / 2 &&
                    currentTaskIconRes != newRes) {
                currentTaskIconRes = newRes;
                imageView.setImageResource(newRes);
            }
        });

        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Requires the sign-in feature flag, an ongoing task and a playlist type counted by
     * isRecordingSourceLoaded.
     */
    private boolean isTwentyEightTaskRunning() {
        return ConfigManager.getInstance().isTwentyEightSignInEnabled()
                && TwentyEightTaskManager.getInstance().isTaskOngoing() && isRecordingSourceLoaded();
    }

    private boolean isOwnVideo() {
        return currentVideoInfo2 != null && UserSession.getInstance().isCurrentUser(currentVideoInfo2.user_id);
    }

    /**
     * Both this check and isGalleryHidden are false while the gallery stub is not inflated.
     */
    private boolean isGalleryVisible() {
        return galleryInflated && galleryVisible;
    }

    private boolean isGalleryHidden() {
        return galleryInflated && !galleryVisible;
    }

    /**
     * canTrackTaskTime uses the broader isRecordingSourceLoaded, while canReportWatchTime uses
     * isNormalPlaybackPage. Both exclude logged-out users, no video and the user's own videos.
     */
    private boolean canTrackTaskTime() {
        return isLoggedIn() && currentVideoInfo2 != null && !isOwnVideo()
                && isRecordingSourceLoaded();
    }

    private boolean canReportWatchTime() {
        return isLoggedIn() && currentVideoInfo2 != null && !isOwnVideo()
                && isNormalPlaybackPage();
    }

    /**
     * Logged out and on a playlist without a gallery.
     */
    private boolean isPlainVideoMode() {
        return !isLoggedIn() && !galleryInflated;
    }

    /**
     * With the feature on, a logged-in user follows the task manager's ongoing state, and a
     * logged-out user follows isLoginTimeMissing.
     */
    private boolean isTwentyEightTaskActive() {
        if (!ConfigManager.getInstance().isTwentyEightSignInEnabled()) {
            return false;
        }

        return UserSession.getInstance().isLoggedIn()
                ? TwentyEightTaskManager.getInstance().isTaskOngoing()
                : UserSession.getInstance().isLoginTimeMissing();
    }

    private boolean isRecordingAd() {
        return currentVideoInfo2 != null && currentVideoInfo2.recording_adver_info != null;
    }

    /**
     * Persists the barrage switch. A missing LiveData returns early, and a null value is stored as
     * false.
     */
    private void saveBarrageSwitchState() {
        LogUtils.logVerbose(LOG_TAG, "keepCommentBarrageSwitchState()");

        if (barrageSwitchState == null) {
            return;
        }

        Boolean state = barrageSwitchState.getValue();
        AppSettings.setCommentBarrageEnabled(state != null && state);
    }

    /**
     * Created in onCreate. setupRootView hands it to the barrage view, and onResume and onPause
     * refresh it from settings.
     */
    private androidx.lifecycle.MutableLiveData<Boolean> barrageSwitchState;

    /**
     * Logged-in users only. The first account check on UserSession, together with no stored gender
     * choice, opens the profile page with mode 1. Otherwise, for the second account check,
     * interests are fetched and mode 2 opens only when the result list is null or empty; errors
     * are ignored.
     */
    private void checkGenderInterestPrompt() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        boolean hasChosen = CommonPrefs.getInstance().getBoolean("pref_choose_gender", false);
        if (UserSession.getInstance().isCreatedOn20190621Female() && !hasChosen) {
            NavigationUtils.navigateToRegisterProfile(getContext(), 1);
        } else if (UserSession.getInstance().isCreatedOn20190718()) {
            new InterestRepository().fetchMyInterest().subscribe(new SingleObserver<MyInterest>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onSuccess(MyInterest interest) {
                    if (interest == null) {
                        return;
                    }

                    List<MyInterest.Content> result = interest.result;
                    if (result != null && result.size() != 0) {
                        return;
                    }

                    NavigationUtils.navigateToRegisterProfile(getContext(), 2);
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }

    /**
     * True on the primary playlist when the session has no award yet.
     */
    private boolean shouldShowNewUserGuide() {
        return playlist.isPrimaryType() && UserSession.getInstance().getAward() == null;
    }

    /**
     * Nothing happens once today's task is done. For a logged-in user watching someone else's
     * video, the watch starts with the full duration in milliseconds and then the countdown
     * begins.
     */
    private void startTaskTimer() {
        if (TwentyEightTaskManager.getInstance().isTodayTaskDone()) {
            return;
        }

        if (isLoggedIn() && currentVideoInfo2 != null && !isOwnVideo()) {
            TwentyEightTaskManager.getInstance().startWatch(currentVideoInfo2.recording_id, VideoPlayerManager.getInstance().getDuration());
            TwentyEightTaskManager.getInstance().startCountdown();
        }
    }

    private void dismissNotifyPrompt() {
        if (RecordGuideController.getInstance().isShowing()) {
            RecordGuideController.getInstance().dismiss();
        }
    }

    /**
     * Exactly one tracker is updated per rendered video: the task timer when the task runs,
     * otherwise the watch reward progress.
     */
    private void updateWatchRecord() {
        if (isTwentyEightTaskRunning()) {
            startTaskTimer();
        } else {
            reportWatchTime();
        }
    }

    /**
     * Resets the reward manager and starts tracking the current video with its duration in
     * seconds. Own videos are tracked with 0 seconds so they add no progress.
     */
    private void reportWatchTime() {
        if (ConfigManager.getInstance().isRewardBit8Enabled()) {
            if (isLoggedIn() && currentVideoInfo2 != null) {
                WatchVideoRewardManager.getInstance().reset();
                if (!isOwnVideo()) {
                    WatchVideoRewardManager.getInstance().updateWatchProgress(currentVideoInfo2.recording_id,
                            VideoPlayerManager.getInstance().getDuration() / 1000L);
                } else {
                    WatchVideoRewardManager.getInstance().updateWatchProgress(currentVideoInfo2.recording_id, 0L);
                }
            }
        }
    }

    @Override
    public void onTaskFinished() {
        LogUtils.logWarn(LOG_TAG, "onTaskFinished...");
        fetchTwentyEightTaskStatus(true);
    }

    /**
     * showDialog false, used after login, hides both panels until the result arrives. On success
     * the task info is stored and isTaskActive recomputed. An active task either opens the task
     * page or the reward dialog, or refreshes the panel and timer and posts an event. An inactive
     * task clears task tracking and falls back to watch rewards.
     */
    private void fetchTwentyEightTaskStatus(boolean showDialog) {
        if (!showDialog) {
            taskContainer.setVisibility(View.GONE);
            videoCounterLayout.setVisibility(View.GONE);
        }
        videoRepository.fetchTaskInfo().subscribe(new GeneralDataObserver<TwentyEightTaskInfo>() {
            @Override
            public void handleValue(TwentyEightTaskInfo taskInfo) {
                LogUtils.logWarn(LOG_TAG, "execute28DayTaskStatus : onSuccess");
                TwentyEightTaskManager.getInstance().setTaskInfo(taskInfo);
                isTaskActive = TwentyEightTaskManager.getInstance().isTaskOngoing();
                if(isTaskActive) {
                    if (showDialog) {
                        if (taskInfo.isTodayMoneyReceived()) {
                            NavigationUtils.navigateToTask(getContext());
                        } else {
                            showTaskRewardDialog();
                        }
                    } else {
                        updateTaskPanelVisibility();
                        startTaskTimer();
                        // onTwentyEightTaskEvent, in this fragment and in any other subscriber,
                        // re-registers listeners and restarts the icon animation.
                        EventBus.getDefault().post(new TwentyEightTaskEvent());
                    }
                } else {
                    taskContainer.setVisibility(View.GONE);
                    WatchVideoRewardManager.getInstance().stop();
                    WatchVideoRewardManager.getInstance().reset();
                    WatchedVideoTracker.getInstance().clearRecords();

                    reportWatchTime();
                    updateRewardCounterVisibility();
                }
            }

            @Override
            public void onFailure(Throwable e) {
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                disposables.add(disposable);
            }

            @Override
            public void notifyError(String message) {

            }
        });
    }

    /**
     * Only for a logged-out user on the primary playlist, once. The preference is written before
     * the delayed check, so if the task panel is not visible at 700 ms the demo is never retried.
     * AppConfig.taskDialogShowing stays true until the dialog is dismissed.
     */
    private void showTaskDialogIfNeeded() {
        boolean hasShown = CommonPrefs.getInstance().getBoolean(DIALOG_SHOWN_PREF_KEY, false);
        VideoLoader loader = playlist;
        if (loader != null && loader.isPrimaryType() && !hasShown && !UserSession.getInstance().isLoggedIn()) {
            CommonPrefs.getInstance().putBoolean(DIALOG_SHOWN_PREF_KEY, true);
            uiHandler = new Handler();
            uiHandler.postDelayed(() -> {
                if (taskContainer.getVisibility() == View.VISIBLE) {
                    taskRewardDialog = new TwentyEightTaskDialog.Builder().setDemo(true).build(getContext());
                    taskRewardDialog.show();
                    taskRewardDialog.setOnDismissListener(dialog -> AppConfig.taskDialogShowing = false);
                    AppConfig.taskDialogShowing = true;
                }
            }, 700);
        }
    }

    /**
     * At most one instance; the dismiss listener clears the field so a later call can build a new
     * one.
     */
    private void showTaskRewardDialog() {
        if (taskPromptDialog == null) {
            taskPromptDialog = new TwentyEightTaskDialog.Builder().setDemo(false).build(getContext());
            taskPromptDialog.setResultListener(this);
            taskPromptDialog.setOnDismissListener(dialog -> taskPromptDialog = null);
            taskPromptDialog.show();
        }
    }

    /**
     * Failure shows a toast; success refreshes the time text, which hides it once today's money is
     * received.
     */
    @Override
    public void onResult(boolean isSuccess) {
        if (!isSuccess) {
            ToastUtils.showCustomShortRes(R.string.str_28_days_money_arrived_title_2);
        } else {
            updateTaskTimeVisibility();
        }
    }

    /**
     * Logs which list the right nav was opened from; other loader types log nothing.
     */
    private void reportRightNavSource() {
        if (playlist instanceof HomeVideoSource || playlist instanceof GalleryLoader || playlist instanceof UserVideoSource) {
            Bundle bundle = new Bundle();
            String from = null;
            if (playlist instanceof HomeVideoSource) {
                from = "home";
            } else if (playlist instanceof GalleryLoader) {
                from = "discovery";
            } else if (playlist instanceof UserVideoSource) {
                from = "userinfo";
            }
            if (!StringUtils.isEmpty(from)) {
                bundle.putString("from", from);
                AppAnalytics.logEvent("player_open_right_nav", bundle);
            }
        }
    }

    /**
     * Saves the tracker, then on a background thread adds the recording to the watch log unless it
     * is already present or is a test-account ad. The video is captured first so a later switch
     * cannot change which one is stored. From 2000 entries on, the oldest are trimmed.
     */
    private void recordWatchHistory() {
        WatchedVideoTracker.getInstance().saveRecords();
        final VideoInfo videoInfo = currentVideoInfo2;
        TaskExecutor.execute(() -> {
            if (VideoDatabase.getInstance().watchlogDao().find(videoInfo.recording_id) != null) {
                return;
            }

            if (videoInfo.is_recording_adver_test_acc) {
                return;
            }

            Watchlog log = new Watchlog();
            log.setRecordingId(videoInfo.recording_id);
            VideoDatabase.getInstance().watchlogDao().insert(log);

            if (VideoDatabase.getInstance().watchlogDao().count() >= 2000) {
                VideoDatabase.getInstance().watchlogDao().trimOldest();
            }
        });
    }

    /**
     * Reloads the whole list only when the playlist reports it needs a fallback, showing the
     * spinner if there is a refresh layout.
     */
    private void refreshVideoList() {
        if (playlist == null) {
            return;
        }

        if (playlist.needsFallback()) {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
            playlist.load(UpdateVideoSourcePolicy.REPLACE);
        }
    }

    /**
     * Primary, event or gallery lists count as normal playback; this decides the comment bar,
     * watch rewards and reward feedback.
     */
    public boolean isNormalPlaybackPage() {
        return playlist != null &&
                (playlist.isPrimaryType() || playlist.isEventType() || playlist.hasGallery());
    }

    /**
     * With the emoji panel open, switches to the soft keyboard and marks editing. Otherwise opens
     * the emoji panel and activates the input mask.
     */
    @Override
    public void toggleCommentInput() {
        if (inputAwareLayout.getCurrentInput() == emojiconsView) {
            commentPlaceholderView.setVisibility(View.VISIBLE);
            isEditingComment = true;
            inputAwareLayout.showSoftkey(commentEditText);
        } else {
            commentPlaceholderView.setVisibility(View.GONE);
            inputAwareLayout.show(commentEditText, emojiconsView);
            setCommentInputActive(true);
        }
    }

    /**
     * Play start maps to state 1, which resumes the barrage.
     */
    @Override
    public void onStarted() {
        updateVideoStatus(1);
    }

    /**
     * Marks the page visible and lets the host slide. The first visit shows the right-nav guide
     * dialog if the activity is alive; after that, the gallery newbie guide may show.
     */
    @Override
    public void onEnterPage() {
        isPageVisible = true;
        openMainActivity();
        if (RightNavGuideState.getInstance().isGuideShown()) {
            if (rightNavGuide != null) {
                rightNavGuide.showIfNeeded(getContext(), videoGalleryView);
            }
        } else if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            Dialog dialog = new RightNavGuideDialog(getActivity());
            dialog.setOwnerActivity(getActivity());
            dialog.show();
        }
    }

    /**
     * Appends the next page unless the right nav is open.
     */
    @Override
    public void onLoadMoreRequested() {
        if (!isRightNavOpen) {
            playlist.load(UpdateVideoSourcePolicy.APPEND);
        }
    }

    /**
     * Releases the rocket wheel; on the main page, marks rocket sending ready on a background
     * thread.
     */
    @Override
    public void onStop3() {
        super.onStop3();
        RocketWheelManager.getInstance().release();
        if (isMainPage()) {
            TaskExecutor.execute(() -> RocketSendManager.getInstance().markReady());
        }
    }

    /**
     * Marks the page hidden, hands sliding back to the base activity and closes the newbie guide.
     */
    @Override
    public void onLeavePage() {
        isPageVisible = false;
        openBaseActivity();

        if (rightNavGuide != null) {
            rightNavGuide.dismiss();
        }
    }

    public void resetCommentBarrage() {
        LogUtils.logVerbose(LOG_TAG, "resetCommentBarrageView()");

        if (commentBarrageView == null) {
            return;
        }
        commentBarrageView.reset();
    }

    public void openProfileGesture() {
        if (!gestureLayout.isProfileState()) {
            gestureLayout.switchState(GestureState.PROFILE);
        }
    }

    /**
     * Requests more barrage comments for the current video without restarting the display.
     */
    @Override
    public void fetchCommentBarrageData() {
        LogUtils.logVerbose(LOG_TAG, "fetchCommentBarrageData()");

        if (currentVideoInfo2 == null) {
            return;
        }
        fetchCommentBarrage(currentVideoInfo2.recording_id, false);
    }

    /**
     * When the barrage runs out of queued comments it is refilled from the same video.
     */
    @Override
    public void onQueueEmpty() {
        fetchCommentBarrageData();
    }

    /**
     * Loads through CommentCache. Comments are added only if the barrage view still exists, and
     * display starts only once the view is initialized.
     */
    private void fetchCommentBarrage(String recordingId, boolean shouldStartShowing) {
        CommentCache.getInstance().loadComments(recordingId, comments -> {
            if (commentBarrageView == null) {
                return;
            }

            commentBarrageView.addComments(comments);
            if (commentBarrageView.isInitialized()) {
                commentBarrageView.startShowingMessages(shouldStartShowing);
            }
        });
    }

    /**
     * The presenter shares the pager, refresh layout, gesture layout and disposables with this
     * fragment and reports back through four listener roles implemented here.
     */
    @Override
    protected BaseVideoPageFragment createPresenter() {
        VideoPlayerFragment2 p = new VideoPlayerFragment2(this, viewPager, refreshLayout, gestureLayout, disposables);
        p.setPageListener((VideoPageListener) this);
        p.setDetailListener((VideoDetailListener) this);
        p.setListener((VideoInteractionListener) this);
        p.setGalleryListener(this);
        return p;
    }

    /**
     * The right nav being open makes this page count as not the main page, which blocks rocket
     * attach and video insertion.
     */
    @Override
    public boolean isMainPage() {
        return super.isMainPage() && !isRightNavOpen;
    }

    /**
     * With the right nav open, the load-more indicator is only finished and no page is requested.
     */
    @Override
    protected void loadMoreVideos() {
        if (!isRightNavOpen) {
            refreshLayout.setRefreshing(false);
            playlist.load(UpdateVideoSourcePolicy.APPEND);
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * resultCode 2 means a user was picked. requestCode 1, used by the mention icon, selects the
     * follower mode with an "@" prefix. If the emoji panel is closed, the keyboard is reopened
     * after 100 ms.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        if (resultCode == 2) {
            if (requestCode == 1) {
                handleMentionSelect(data, true);
            } else {
                handleMentionSelect(data, false);
            }

            if (!emojiconsView.isShowing()) {
                commentEditText.postDelayed(() -> {
                    commentPlaceholderView.setVisibility(View.VISIBLE);
                    isEditingComment = true;
                    KeyboardUtils.showKeyboard(commentEditText);
                }, 100);
            }
        }
    }

    /**
     * Requires nick name, user id and moyin_id to be non-empty. Each existing span's moyinId is
     * compared with the selection's user_id, and a match stops with a toast.
     */
    private void handleMentionSelect(Intent data, boolean isFollowers) {
        if (data.getSerializableExtra("extra_data_select") == null) {
            return;
        }

        Follower followerSelectResult = (Follower) data.getSerializableExtra("extra_data_select");
        if (!StringUtils.isEmpty(followerSelectResult.nick_name) &&
                !StringUtils.isEmpty(followerSelectResult.user_id) &&
                !StringUtils.isEmpty(followerSelectResult.moyin_id)) {
            // 不允許@重複的人
            for (MentionSpan span : commentEditText.getMentionList()) {
                if (span.moyinId.equals(followerSelectResult.user_id)) {
                    ToastUtils.showMessageLonger(getString(R.string.already_notice_friends));
                    return;
                }
            }

            String text = isFollowers ? "@" : "";
            commentEditText.addMention(followerSelectResult.user_id,
                    followerSelectResult.moyin_id, text + followerSelectResult.nick_name, isFollowers);
        }
    }

    /**
     * Returns true only when an input panel was open. The input is deactivated in either case,
     * which also hides the keyboard.
     */
    @Override
    public boolean onBackPressed() {
        boolean consumed = false;
        if (inputAwareLayout.isInputOpen()) {
            inputAwareLayout.hideCurrentInput(commentEditText);
            consumed = true;
        }
        setCommentInputActive(false);
        return consumed;
    }

    /**
     * The double-click guard applies to all buttons. Sending needs login, non-empty trimmed text
     * and a current video. The field is cleared and closed before the request, and the text has
     * double newlines collapsed before mentions are replaced.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (AnimationHelper.isDoubleClick()) {
            return;
        }
        if (view.getId() == R.id.icon_send) {
            if (!isLoggedIn()) {
                NavigationUtils.navigateToLoginFrom(getActivity(), "comment");

                return;
            }

            final String comment = commentEditText.getText().toString().trim();
            if (StringUtils.isEmpty(comment)) {
                return;
            }

            VideoInfo videoInfo = getPresenter().getCurrentVideo();
            if (videoInfo == null) {
                return;
            }

            // 清空輸入框，收起鍵盤
            commentEditText.setText("");
            onBackPressed();

            videoRepository.sendComment(videoInfo.recording_id, MentionFormatter.replaceMentionsWithText(app.util.StringUtils.collapseDoubleNewlines(comment), commentEditText.getMentionList()), commentEditText.getMentionList())
                    .doOnSubscribe((Consumer<Disposable>) disposable -> {
                        disposables.add(disposable);
                    })
                    .subscribe(new GeneralDataObserver<CommentItem>() {
                        // A null item counts as failure. A warning is shown instead of the success
                        // path; otherwise the presenter is told the video's comment state changed.
                        @Override
                        public void handleValue(CommentItem comment2) {
                            if (comment2 == null) {
                                ToastUtils.showCustomShortRes(R.string.comment_fail);
                                return;
                            }

                            if (!StringUtils.isEmpty(comment2.warning)) {
                                CommentWarnings.showWarning(getActivity(), comment2);
                            } else {
                                ToastUtils.showCustomShortRes(R.string.comment_success);
                                commentEditText.setText("");
                                KeyboardUtils.hideKeyboard(commentEditText);
                                getPresenter().onVideoStateChanged(videoInfo.recording_id, true);
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            ToastUtils.showCustomShortRes(R.string.comment_fail);
                        }

                        @Override
                        public void notifyError(String message) {
                            ToastUtils.showCustomShortRes(R.string.comment_fail);
                        }
                    });
        } else if (view.getId() == R.id.keyboard_mask) {
            onBackPressed();
        } else if (view.getId() == R.id.video_counter_layout) {
            if (!isLoggedIn()) {
                NavigationUtils.navigateToLoginFrom(getActivity(), "reward_icon");
                return;
            }

            NavigationUtils.navigateToWebView(getActivity(), ConfigManager.getInstance().getDetailUrl());
            if (WatchVideoRewardManager.getInstance().isProgressFull()) {
                WatchVideoRewardManager.getInstance().submitWatchedRecords();
            }
        } else if (view.getId() == R.id.twenty_eight_task_layout) {
            if (!UserSession.getInstance().isLoggedIn()) {
                new TwentyEightTaskDialog.Builder().setDemo(true).build(getContext()).show();
                return;
            }

            Bundle bundle = null;
            if (playlist.isPrimaryType()) {
                bundle = new Bundle();
                bundle.putString("from", "home");
            } else if (playlist.isWorkType()) {
                bundle = new Bundle();
                bundle.putString("from", "userinfo");
            } else if (playlist.isGalleryType()) {
                bundle = new Bundle();
                bundle.putString("from", "hot_people");
            }
            if (bundle != null) {
                AppAnalytics.logEvent("player_mission28_icon_click", bundle);
            }
            fetchTwentyEightTaskStatus(true);
        }
    }

    /**
     * Starts reward and task tracking where applicable and loads watch records. The volume
     * receiver is registered here, and the LiveData is created here because setupRootView,
     * onResume and onPause all read it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (ConfigManager.getInstance().isRewardBit8Enabled() && isLoggedIn()) {
            WatchVideoRewardManager.getInstance().startProgressTimer();
        }

        if (ConfigManager.getInstance().isTwentyEightSignInEnabled() && TwentyEightTaskManager.getInstance().isTaskOngoing()
                && isLoggedIn()) {
            TwentyEightTaskManager.getInstance().start();
        }

        WatchedVideoTracker.getInstance().loadRecords();

        IntentFilter filter = new IntentFilter(VOLUME_CHANGED_ACTION_KEY);
        getActivity().registerReceiver(volumeChangeReceiver, filter);

        barrageSwitchState = new androidx.lifecycle.MutableLiveData<>();
    }

    /**
     * Clears comment drafts and mentions, unregisters the volume receiver, closes the guide and
     * destroys the barrage.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        UpdateManager.getInstance().cancel();

        // Clear data saved temporarily
        CommentDraftStore.getInstance().clearDraft();
        MentionCache.getInstance().clearMentions();

        if (getActivity() != null) {
            getActivity().unregisterReceiver(volumeChangeReceiver);
        }

        if (rightNavGuide != null) {
            rightNavGuide.dismiss();
        }

        if (commentBarrageView != null) {
            commentBarrageView.destroy();
        }
    }

    /**
     * The countdown is cancelled first so the runnable cannot finish the splash a second time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishSplashVideoAd(SplashAdFinishedEvent event) {
        ExecutorUtils.removeCallbacks(ExecutorUtils.TYPE_MAIN, skipCountdownRunnable);

        finishSplashAndPlay();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFocusChangedEvent(TextFlag event) {
        if (!isAdded()) {
            return;
        }

        // Forwards a text/enabled flag change to the presenter when the fragment is attached.
        getPresenter().onCommentLikeChanged(event.getText(), event.getEnabled());
    }

    /**
     * Stores the amount. Feedback shows only when the ring already reads 100 on a normal playback
     * page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGotWatchVideoRewardEvent(WatchRewardEvent event) {
        watchRewardCount = event.amount;
        if (rewardProgressBar.getProgress() == 100 && isNormalPlaybackPage()) {
            showWatchRewardFeedback();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInsertVideo(InsertVideoEvent event) {
        // Inserts only on the main page. If the fragment is not resumed or is hidden, the list
        // also advances so the inserted video comes next.
        if (isMainPage() && event.video != null && getPresenter() != null) {
            LogUtils.logVerbose(LOG_TAG, "onInsertStarVideo");
            getPresenter().insertVideo(event.video);
            if (!isResumed() || isHidden()) {
                getPresenter().scrollToNext();
                LogUtils.logVerbose(LOG_TAG, "onInsertStarVideo scrollToNext");
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(LoginEvent event) {
        InviteAdManager.loadAdvertisement();
        // After login: ads for new users, task status without a dialog, player pause, pages
        // rebound and rockets re-attached. The main page also reloads while keeping watched items.
        if (event.isLogin() && shouldShowNewUserGuide()) {
            PopupAdsManager manager = new PopupAdsManager(getActivity());
            manager.loadAds(11);
        }

        if (event.isLogin()) {
            fetchTwentyEightTaskStatus(false);
            getPresenter().pausePlayer();
            getPresenter().bindPagesAgain();
            refreshRocketFeature();
        }

        if (event.isLogin() && isMainPage()) {
            playlist.load(UpdateVideoSourcePolicy.KEEP_WATCHED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The barrage switch follows the stored setting on each resume, and counters are skipped
        // while a splash ad plays.
        barrageSwitchState.setValue(Boolean.valueOf(AppSettings.isCommentBarrageEnabled()));

        if (!isSplashPlaying) {
            refreshTaskCounterView();
        }

        // Registers with either the task manager or the reward manager, never both. onStop removes
        // both.
        if (isTwentyEightTaskActive()) {
            TwentyEightTaskManager.getInstance().refresh();
            TwentyEightTaskManager.getInstance().addListener(this);

            startTaskIconAnimation();
        } else {
            WatchVideoRewardManager.getInstance().addProgressListener(this);
        }
        // The progress updater starts again here, since onStop shuts it down.
        GprsWarning.warnOnMobileData();
        updateVideoProgressBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves reward records, pauses the task, saves watch records, drops delayed dialog
        // callbacks and closes the demo dialog, then persists the barrage switch.
        barrageSwitchState.setValue(Boolean.valueOf(AppSettings.isCommentBarrageEnabled()));

        if (ConfigManager.getInstance().isRewardBit8Enabled() && isLoggedIn()) {
            WatchVideoRewardManager.getInstance().saveWatchedRecords();
        }
        if (ConfigManager.getInstance().isTwentyEightSignInEnabled() && TwentyEightTaskManager.getInstance().isTaskOngoing()
                && isLoggedIn()) {
            TwentyEightTaskManager.getInstance().pause();
        }

        WatchedVideoTracker.getInstance().saveRecords();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (taskRewardDialog != null) {
            taskRewardDialog.dismiss();
        }

        saveBarrageSwitchState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardConfigChangedEvent(RewardConfigChangedEvent event) {
        // Config changes only affect the watch reward counter.
        updateRewardCounterVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSettingUpdateDomainEvent(DomainUpdateEvent event) {
        if (!isAdded()) {
            return;
        }

        // Releases the current video and requests more items from the new domain.
        releaseVideo();
        onLoadMoreRequested();
    }

    /**
     * Removes both listeners, whichever was added, and reports partial progress. The updater is
     * shut down and nulled so the next updateVideoProgressBar can start a new one.
     */
    @Override
    public void onStop() {
        super.onStop();

        TwentyEightTaskManager.getInstance().removeListener(this);
        WatchVideoRewardManager.getInstance().removeProgressListener(this);
        reportWatchProgress(false);

        if (progressTimer != null) {
            progressTimer.shutdown();
            progressTimer = null;
        }
    }

    /**
     * Same registration as onResume, plus starting the task manager when it applies.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTwentyEightTaskEvent(TwentyEightTaskEvent event) {
        LogUtils.logWarn(LOG_TAG, "onTwentyEightTaskEvent...");
        if (!isSplashPlaying) {
            refreshTaskCounterView();
        }

        if (ConfigManager.getInstance().isTwentyEightSignInEnabled() && TwentyEightTaskManager.getInstance().isTaskOngoing()
                && isLoggedIn()) {
            TwentyEightTaskManager.getInstance().start();
        }

        if (isTwentyEightTaskActive()) {
            TwentyEightTaskManager.getInstance().refresh();
            TwentyEightTaskManager.getInstance().addListener(this);

            startTaskIconAnimation();
        } else {
            WatchVideoRewardManager.getInstance().addProgressListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateVideoInfoEvent(VideoInfoUpdateEvent event) {
        // Ignores events without a recording id.
        if (event != null && event.recordingId != null) {
            getPresenter().onVideoStateChanged(event.recordingId, event.state);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCollectEvent(VideoCollectEvent event) {
        if (!isAdded()){
            return;
        }

        getPresenter().getAdapter().refreshCollectionEntrance();
    }

    /**
     * Pause maps to state 2, which pauses the barrage.
     */
    @Override
    public void onVideoPause() {
        updateVideoStatus(2);
    }

    /**
     * Stores the state even without a barrage view. Only 1 and 2 act; other values are logged as
     * "else" and change nothing.
     */
    private void updateVideoStatus(int videoState) {
        if (commentBarrageView == null) {
            return;
        }

        LogUtils.logVerbose(LOG_TAG, "onVideoStatusChange(state=%s)",
                new Object[]{videoState == 1 ? "play" : (videoState == 2 ? "pause" : "else")});

        switch (playbackState = videoState) {
            case 1:
                commentBarrageView.resume2(false);
                break;
            case 2:
                commentBarrageView.pause2(false, true);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoTitleEditEvent(VideoTitleEditEvent event) {
        if (!isAdded()) {
            return;
        }

        if (event.success) {
            getPresenter().addMention(event.videoId, event.title, event.mentionList);
            ToastUtils.showCustomShortRes(R.string.video_title_modify_success);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoCollectEvent(MusicCollectEvent event) {
        if (!isAdded()) {
            return;
        }

        // Updates the music's collected flag; a toast is shown only when the event asks for one.
        getPresenter().updateMusicCollected(event.musicId, event.collected);
        if (event.showToast) {
            ToastUtils.showCustomShortRes(event.collected ? R.string.music_collected : R.string.music_uncollect);
        }
    }

    /**
     * Counterpart of onCommentRemoved.
     */
    @Override
    public void onVideoRemoved(VideoInfo videoInfo) {
        videoRepository.markTail(videoInfo);
    }

    @Override
    protected void onPageHidden() {
        // Stops the task timer whenever the page hides; onPageShown restarts it only while the
        // task is running.
        TwentyEightTaskManager.getInstance().stopTimer();
    }

    @Override
    protected void onPageShown() {
        if (isTwentyEightTaskRunning()) {
            startTaskTimer();
        }
    }

    /**
     * Clears the current video so isDifferentVideo and the report checks treat the next one as
     * fresh. Returns to video state with the progress bar hidden and the right nav disabled until
     * onItemClick enables it again.
     */
    @Override
    public void releaseVideo() {
        super.releaseVideo();
        currentVideoInfo2 = null;
        gestureLayout.switchState(GestureState.VIDEO);
        videoProgressBar.setVisibility(View.GONE);
        gestureLayout.setEnableRightNav(false);
    }

    /**
     * Acts only after the view exists. Becoming visible reloads the list if needed, shows the
     * wheel and refreshes the time text; becoming hidden reports partial progress and hides the
     * wheel.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isViewCreated()) {
            if (isVisibleToUser) {
                refreshVideoList();
                setRocketWheelVisible(true);

                if (taskTimeText != null) {
                    taskTimeText.post(() -> taskTimeText.setText(TwentyEightTaskManager.getInstance().getRemainingTimeText()));
                }
            } else {
                reportWatchProgress(false);
                setRocketWheelVisible(false);
            }
        }
    }

    /**
     * Example: duration 20 000 ms and position 5 000 give 2500, accepted as larger. A restart
     * reading below 500 is accepted. A reading of 9600 while the bar shows 9700 is rejected, and
     * since 9700 + 500 exceeds 10 000 the bar snaps to full. The duration is captured once per
     * updater.
     */
    private void updateVideoProgressBar() {
        final Long maxLen = VideoPlayerManager.getInstance().getDuration();
        if (maxLen > LONG_VIDEO_THRESHOLD_MS && !isSplashPlaying && progressTimer == null) {
            videoProgressBar.setProgress(0);
            videoProgressBar.setVisibility(View.VISIBLE);
            progressTimer = new TaskScheduler();
            progressTimer.scheduleRepeatingWithUnit(() -> {
                int progress = (int) (Long.valueOf(VideoPlayerManager.getInstance().getCurrentPosition()).floatValue() / maxLen.floatValue() * MAX_PROGRESS);

                if (progress < PROGRESS_TOLERANCE || progress > videoProgressBar.getProgress()) {
                    videoProgressBar.setProgress(progress);
                } else {
                    if (MAX_PROGRESS < videoProgressBar.getProgress() + PROGRESS_TOLERANCE) {
                        videoProgressBar.setProgress(MAX_PROGRESS);
                    }
                }
            }, 0, 120, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Outside MainActivity, the host's slide is unlocked only while this page is visible.
     */
    @Override
    public void openMainActivity() {
        if (getActivity() != null && !(getActivity() instanceof MainActivity)) {
            if (!isPageVisible) {
                return;
            }

            ((BaseActivity) getActivity()).unlockSlide();
        }
    }

    /**
     * Returns to the video gesture state.
     */
    public void verifyPrivateVideo() {
        gestureLayout.switchState(GestureState.VIDEO);
    }

    public RightNavView getVideoPageController() {
        return videoPageController;
    }

    /**
     * The comment bar shows only on normal playback pages. The send icon starts disabled and is
     * enabled by the text watcher once trimmed text is non-empty. Both focus and click open the
     * soft keyboard with the placeholder visible.
     */
    void initInputViews() {
        videoInputLayout = rootView.findViewById(R.id.video_input_layout);
        if (isNormalPlaybackPage()) {
            videoInputLayout.setVisibility(View.VISIBLE);
        } else {
            videoInputLayout.setVisibility(View.GONE);
        }
        keyboardMaskView = rootView.findViewById(R.id.keyboard_mask);
        keyboardMaskView.setOnClickListener(this);
        keyboardThresholdPx = DensityUtils.dp2px(15.0F, getActivity());
        View iconInputMethod = rootView.findViewById(R.id.input_edit_pen);
        iconInputMethod.setVisibility(View.VISIBLE);
        commentPlaceholderView = rootView.findViewById(R.id.placeholder_view);

        inputAwareLayout = rootView.findViewById(R.id.input_aware);
        emojiconsView = rootView.findViewById(R.id.emjicon_view);
        inputPanel = rootView.findViewById(R.id.input_panel);
        commentEditText = rootView.findViewById(R.id.embedded_text_editor);
        commentEditText.setCursorVisible(false);
        commentEditText.setCurrentActivity(getActivity());
        commentEditText.setCurrentFragment(this);
        sendIconView = rootView.findViewById(R.id.icon_send);
        sendIconView.setVisibility(View.VISIBLE);
        sendIconView.setOnClickListener(this);
        sendIconView.setEnabled(false);
        mentionIconView = rootView.findViewById(R.id.mention_friends_img);

        inputPanel.setListener(this);
        emojiconsView.setEmojiEventListener(inputPanel);
        emojiconsView.setLockListener(this);
        emojiconsView.setEmojiStateListener(this);
        inputPanel.setEmojiDrawer(emojiconsView);
        commentEditText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                inputAwareLayout.showSoftkey(commentEditText);
                commentPlaceholderView.setVisibility(View.VISIBLE);
            }
        });
        commentEditText.setOnClickListener(v -> {
            commentPlaceholderView.setVisibility(View.VISIBLE);
            isEditingComment = true;
            inputAwareLayout.showSoftkey(commentEditText);
        });
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (commentEditText.getText().toString().trim().length() > 0) {
                    sendIconView.setEnabled(true);
                    sendIconView.setImageResource(R.drawable.icon_send);
                } else {
                    sendIconView.setEnabled(false);
                    sendIconView.setImageResource(R.drawable.icon_send_alpha);
                }
            }
        });

        // Logged-in users may add mentions while fewer than three exist; request code 1 routes the
        // result to follower mode in onActivityResult.
        mentionIconView.setOnClickListener(v -> {
            if (isLoggedIn()) {
                MentionEditText editText = commentEditText;
                if (editText != null && editText.getMentionList().size() < 3) {
                    // 只有@3以內的人
                    NavigationUtils.navigateToMentionFriendsForResult(this, getActivity(), 1);
                } else {
                    ToastUtils.showMessageLonger(getString(R.string.less_then_three_friends));
                }
            } else {
                NavigationUtils.navigateToLogin(getActivity());
            }
        });

    }

    /**
     * Broader than isNormalPlaybackPage: it adds feed, gallery, collection, work and topic lists.
     */
    public boolean isRecordingSourceLoaded() {
        return playlist != null && (playlist.isPrimaryType() || playlist.isEventType() || playlist.hasGallery()
                || playlist.isFeedType() || playlist.isGalleryType() || playlist.isCollectionType()
                || playlist.isWorkType() || playlist.isTopicType());
    }

    /**
     * Skipped when the fragment is not visible or the activity is gone. The game dialog cannot be
     * cancelled; its click opens the rocket guide.
     */
    private void showRocketWheelGame(DailySignInReward reward) {
        if (!isVisible()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        RocketWheelGameDialog dialog = new RocketWheelGameDialog(getActivity(), reward);
        dialog.setClickListener(() -> {
            GuideDialog guideDialog = new GuideDialog.GuideBuilder().setAvatarUrl(UserSession.getInstance().getAvatar()).build();
            guideDialog.show(getChildFragmentManager(), GuideDialog.TAG);
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * RocketSentCache acts as an in-flight guard: it is set on subscribe and cleared in doFinally,
     * so taps during a pending launch return early. The result goes to the dispatcher, and errors
     * show a network toast.
     */
    private void sendRocket(final VideoInfo videoInfo) {
        String recordingId = videoInfo.recording_id;
        if (RocketSentCache.getInstance().isSent(recordingId)) {
            return;
        }

        videoRepository.launchRocket(videoInfo)
                .doFinally(() -> RocketSentCache.getInstance().setSent(recordingId, false))
                .subscribe(new SingleGeneralObserver<RocketLaunchResult>() {
                    @Override
                    public void handleValue(RocketLaunchResult result) {
                        if (result == null) {
                            return;
                        }

                        LogUtils.logVerbose(LOG_TAG, "sendRocket : rocketLaunchResult.status = " + result.status);
                        if (rocketLauncher != null) {
                            rocketLauncher.dispatch(result, videoInfo);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWtf(LOG_TAG, "Error : sendRocket = " + e.getMessage());
                        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);

                        RocketSentCache.getInstance().setSent(recordingId, true);
                    }
                });
    }

    /**
     * Maps each launch outcome to UI: toasts, presenter updates, bind or limited dialogs, tips,
     * and for "not enough" either the wheel guide or a daily sign-in.
     */
    private void initRocketLauncher() {
        rocketLauncher = new RocketResultDispatcher(new RocketResultDispatcher.Listener() {
            @Override
            public void onUnknownError() {
                ToastUtils.showCustomShortRes(R.string.unknown_error);
            }

            @Override
            public void onLaunchSuccess(RocketLaunchResult result, String recordingId) {
                AppAnalytics.logEvent("rocket_launch_success", (Bundle) null);

                getPresenter().onRocketLaunched(result);

            }

            @Override
            public void onBindMobile(String tel, VideoInfo vInfo) {
                AppAnalytics.logEvent("rocket_bind_mobile", (Bundle) null);

                showRocketBindDialog(tel, vInfo);
            }

            @Override
            public void onTaiwanLimited(String avatarUrl) {
                AppAnalytics.logEvent("rocket_taiwan_limited", (Bundle) null);

                showTaiwanRocketDialog(avatarUrl);
            }

            @Override
            public void onSentToAuthor() {
                getPresenter().getAdapter().showRocketTip(getString(R.string.rocket_sent_author_tip));
            }

            @Override
            public void onNotEnough() {
                AppAnalytics.logEvent("rocket_not_enough", (Bundle) null);

                if (RocketState.getInstance().isInProgress()) {
                    showRocketWheelDialog();
                } else {
                    DailySignInManager.getInstance().signIn();
                }
            }

            @Override
            public void onAlreadySent() {
                getPresenter().getAdapter().showRocketTip(getString(R.string.rocket_sent_tip));
            }
        });
    }

    /**
     * At most one limited-region dialog; the dismiss listener clears the field.
     */
    private void showTaiwanRocketDialog(String avatarUrl) {
        if (taiwanRocketDialog != null) {
            return;
        }

        taiwanRocketDialog = new GuideDialog.GuideBuilder()
                .setTitle(getString(R.string.dialog_rocket_only_taiwan_title))
                .setContent(getString(R.string.dialog_rocket_only_taiwan_content))
                .setAvatarUrl(avatarUrl)
                .build();
        taiwanRocketDialog.setDismissListener(() -> taiwanRocketDialog = null);
        taiwanRocketDialog.show(getChildFragmentManager(), GuideDialog.TAG);
    }

    /**
     * At most one bind dialog. A successful bind retries the launch for the same video if the
     * fragment is still shown.
     */
    private void showRocketBindDialog(String avatarUrl, final VideoInfo vInfo) {
        if (rocketBindDialog != null) {
            return;
        }

        rocketBindDialog = new BindPhoneDialog.BindPhoneBuilder()
                .setAvatarUrl(avatarUrl)
                .build();
        rocketBindDialog.setDismissListener(new BindPhoneDialog.BindPhoneListener() {
            @Override
            public void onBindSuccess() {
                if (!isAdded() || !isVisible()) {
                    return;
                }

                sendRocket(vInfo);
            }

            @Override
            public void onDismiss() {
                rocketBindDialog = null;
            }
        });
        rocketBindDialog.show(getChildFragmentManager(), BindPhoneDialog.class.getSimpleName());
    }

    /**
     * Lists without a gallery ignore gestures. Up and down show a toast at the last or first video
     * while in video state; left closes the gallery fragment if it is open.
     */
    @Override
    public void onGesture(ScrollingGesture scrollingGesture) {
        if (!playlist.hasGallery()) {
            return;
        }

        switch (scrollingGesture) {
            case UP:
                if (gestureLayout.getGestureState() == GestureState.VIDEO) {
                    if (getPresenter().isLastVideo()) {
                        ToastUtils.showMessageLonger(getString(R.string.no_more_short_videos));
                    }
                }
                break;
            case DOWN:
                if (gestureLayout.getGestureState() == GestureState.VIDEO) {
                    if (getPresenter().isFirstVideo()) {
                        ToastUtils.showMessageLonger(getString(R.string.no_more_short_videos));
                    }
                }
                break;
            case LEFT: {
                Fragment f = getFragmentManager().findFragmentByTag("VideoGalleryFragment");
                if (f != null && f.isAdded()) {
                    VideoGalleryFragment fc = (VideoGalleryFragment) f;
                    if (fc.isOpened()) {
                        fc.dismissGallery();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * At scroll 0 the slide guide is shown again when it was marked shown, except for source type
     * 12. At a scroll equal to the screen width it is marked shown. The input bar is then hidden
     * past 15 dp and restored below it.
     */
    @Override
    public void onScrollChanged(int scrollY) {
        super.onScrollChanged(scrollY);

        if (!isAdded()) {
            return;
        }

        if (scrollY == 0) {
            GuideManager.withGuide(SlideToPersonalGuide.class, guide -> {
                if (VideoDataSource.instance.getSourceType() == 12) {
                    return;
                }
                if (guide.isShown()) {
                    guide.setShown(false);
                    guide.show(getContext());
                }
            });
        } else if (scrollY == getResources().getDisplayMetrics().widthPixels) {
            GuideManager.withGuide(
                    SlideToPersonalGuide.class,
                    (guide) -> {
                        if (!guide.isShown()) {
                            guide.markShown();
                        }
                    }
            );
        }

        if (!isNormalPlaybackPage()) {
            return;
        }

        if (scrollY >= keyboardThresholdPx) {
            if (videoInputLayout.getVisibility() == View.GONE) {
                return;
            }

            videoInputLayout.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(commentEditText);
        } else {
            if (videoInputLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            videoInputLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters: the outgoing video's progress is reported and its id passed to the reward and
     * task managers before currentVideoInfo2 is replaced. After that, views, barrage, marquee and
     * the author card bind to the new video, and the progress updater is stopped for onRenderStart
     * to restart.
     */
    @Override
    public void onItemClick(@NonNull final VideoInfo videoInfo, @NonNull VideoItemView itemView, int position) {
        super.onItemClick(videoInfo, itemView, position);

        if (!playlist.isPrimaryType()) {
            if (commentEditText != null) {
                commentEditText.setText("");
            }
        }

        if (!isSplashPlaying) {
            RocketWheelManager.getInstance().trigger(Integer.valueOf(5));
        }

        if (gestureLayout.getGestureState() == GestureState.VIDEO && videoPageController != null) {
            videoPageController.showVideo(videoInfo);
        }
        gestureLayout.setEnableRightNav(true);

        // Records the new position in the source list, noting whether the right nav is open.
        playlist.getSourceList().updatePosition(videoInfo, position, isRightNavOpen);
        if (isDifferentVideo(videoInfo.recording_id)) {
            reportWatchProgress(false);
        }

        if (canReportWatchTime()) {
            WatchVideoRewardManager.getInstance().recordWatchProgress(currentVideoInfo2.recording_id,
                    (int) VideoPlayerManager.getInstance().getCurrentPosition() / 1000);
        }

        if (canTrackTaskTime()) {
            TwentyEightTaskManager.getInstance().onVideoSwitched(currentVideoInfo2.recording_id);
        }

        currentVideoInfo2 = videoInfo;

        refreshTaskCounterView();
        updateRecordingAdTimer();
        bindVideoInfoToViews();

        LogUtils.logVerbose(LOG_TAG, "switchVideo() pos=%s", new Object[]{Integer.valueOf(position)});

        if (commentBarrageView != null) {
            if (!commentBarrageView.isInitialized()) {
                commentBarrageView.initDanmakuWrapper();
            }
            resetCommentBarrage();
            commentBarrageView.invalidateData();
            fetchCommentBarrage(currentVideoInfo2.recording_id, true);

            saveBarrageSwitchState();
        }

        // The author card callback runs 400 ms later, and any earlier pending one is removed so
        // only the latest video's author is delivered.
        rootView.removeCallbacks(pendingAuthorCardTask);
        rootView.postDelayed(
                pendingAuthorCardTask = () -> {
                    if (statusListener != null) {
                        statusListener.onUserInfoLoaded(videoInfo.recording_author);
                    }
                }, 400);

        if (isLoggedIn() && shouldShowNewUserGuide()) {
            showToast(11);
        }

        CommentDraftStore.getInstance().clearDraft();
        MentionCache.getInstance().clearMentions();
        loadCommentMarquee();

        // A full reward ring is submitted on switch as well as on a counter tap.
        if (WatchVideoRewardManager.getInstance().isProgressFull()) {
            WatchVideoRewardManager.getInstance().submitWatchedRecords();
        }

        if (progressTimer != null) {
            progressTimer.shutdown();
            progressTimer = null;
            videoProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Missing author nick or description shows empty text. The comment count is formatted
     * compactly.
     */
    private void bindVideoInfoToViews() {
        if (currentVideoInfo2 == null) {
            return;
        }

        UserInfo authorInfo = currentVideoInfo2.recording_author;
        if (authorInfo != null && !StringUtils.isEmpty(authorInfo.nick_name)) {
            authorNameText.setText(currentVideoInfo2.recording_author.nick_name);
        } else {
            authorNameText.setText("");
        }

        String description = !StringUtils.isEmpty(currentVideoInfo2.description) ? currentVideoInfo2.description : "";
        authorMessageText.setText(description);

        commentCountText.setText(CountFormatter.formatCompact(currentVideoInfo2.aside.comment_count));
    }

    // region Handle keyboard states

    @Override
    public void onKeyboardHeightChanged(int height, int oldHeight) {
        // Example: a screen height of 2000, a root height of 1900 and a raw height of 800 give
        // 700. A previous negative height of -50 then raises it to 750. Repeated values return
        // early, negatives clamp to 0, non-primary lists size the placeholder, and the presenter
        // always receives the height.
        if (height > 0) {
            if (getActivity() == null) {
                return;
            }

            Point point = new Point();
            getActivity().getWindowManager().getDefaultDisplay().getSize(point);
            int viewHeight = rootView.getHeight();
            height -= point.y - viewHeight;

            if (lastKeyboardHeight < 0) {
                height -= lastKeyboardHeight;
            }
        }

        int previousHeight = lastKeyboardHeight;
        lastKeyboardHeight = height;
        int keyboardHeight = lastKeyboardHeight;

        if (keyboardHeight == previousHeight) {
            return;
        }

        if (keyboardHeight <= 0) {
            keyboardHeight = 0;
        }

        if (playlist != null && !playlist.isPrimaryType()) {
            if (keyboardHeight > 0) {
                commentPlaceholderView.getLayoutParams().height = keyboardHeight;
                commentPlaceholderView.requestLayout();
            } else if (inputAwareLayout.getCurrentInput() != emojiconsView) {
                commentPlaceholderView.setVisibility(View.GONE);
            }

            setCommentInputActive(inputAwareLayout.isInputOpen() || keyboardHeight > 0);
        }

        if (getPresenter() != null) {
            getPresenter().setCommentCount(keyboardHeight);
        }
    }

    // endregion

    @Override
    public void onListStateChanged(VideoListState state) {

    }

    /**
     * true adds a like, false adds a favor.
     */
    @Override
    public void onFlagChanged(String recordingId, boolean like) {
        if (like) {
            videoRepository.addLike(recordingId);
        } else {
            videoRepository.addFavor(recordingId);
        }
    }

    /**
     * true removes a like, false removes a favor.
     */
    @Override
    public void onFlagRemoved(String videoId, boolean collect) {
        if (collect) {
            videoRepository.removeLike(videoId);
        } else {
            videoRepository.removeFavor(videoId);
        }
    }

    @Override
    public void onTagAction(String recordingId, int teacherId) {
        videoRepository.rateVideo(recordingId, teacherId);
    }

    /**
     * Rocket sending requires login; the setting type is not used.
     */
    @Override
    public void onVideoAction(VideoInfo videoInfo, int gotoSettingType) {
        if (!UserSession.getInstance().isLoggedIn()) {
            return;
        }

        sendRocket(videoInfo);
    }

    @Override
    public void onFollowUser(UserInfo userInfo) {
        videoRepository.followUser(userInfo);
    }

    /**
     * The scale shrinks the list in proportion to the distance. For example, a 1080 px width with
     * 270 px gives 0.75, pivoting on the left edge at mid-height. The panel offset and fades
     * follow the same gesture.
     */
    @Override
    public void onRightNavOffset(float offset, int distanceScrollLeft) {
        float newScale = (float) (rootView.getWidth() - distanceScrollLeft) / rootView.getWidth();
        LogUtils.logVerbose("GestureProxyLayout", "scale=" + newScale + " progress=" + offset + " distanceScrollLeft=" + distanceScrollLeft);

        refreshLayout.setPivotX(0f);
        refreshLayout.setPivotY(rootView.getHeight() / 2f);
        refreshLayout.setScaleX(newScale);
        refreshLayout.setScaleY(newScale);

        if (videoPageController != null) {
            videoPageController.setPanelOffset(distanceScrollLeft);
            updateRightNavPanels(offset);
        }
    }

    @Override
    public void onPostWithMentions(String recordingId, String title, List<MentionInfo> mentions) {
        videoRepository.editDescription(recordingId, title, mentions);
    }

    /**
     * Only on the primary list and only one at a time; the field is cleared on dismiss.
     */
    @Override
    public void showRocketGuide(String avatarUrl) {
        if (rocketGuideDialog != null) {
            return;
        }

        if (!playlist.isPrimaryType()) {
            return;
        }

        AppAnalytics.logEvent("rocket_guide_show", (Bundle) null);

        rocketGuideDialog = new GuideDialog.GuideBuilder()
                .setAvatarUrl(avatarUrl)
                .build();
        rocketGuideDialog.setDismissListener(() -> rocketGuideDialog = null);
        rocketGuideDialog.show(getChildFragmentManager(), GuideDialog.TAG);
    }

    private void fadeOutRewardView(View rewardView) {
        fadeOutView(rewardView, 300);
    }

    /**
     * Fades to transparent over 1 s after the given offset, then marks the view gone.
     */
    private void fadeOutView(final View rewardView, long offset) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0f);
        fadeOut.setDuration(1000);
        fadeOut.setStartOffset(offset);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rewardView.setVisibility(View.GONE);
            }
        });
        rewardView.startAnimation(fadeOut);
    }

    /**
     * Skipped while the gallery is inflated but hidden. It fades in for 500 ms with "+count", then
     * fades out 300 ms later.
     */
    private void showRewardPopup(final RelativeLayout rewardLayout, int textId, int count) {
        if (galleryInflated && !galleryVisible) {
            return;
        }

        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeOutRewardView(rewardLayout);
            }
        });
        rewardLayout.setVisibility(View.VISIBLE);
        ((TextView) rewardLayout.findViewById(textId)).setText("+" + count);
        rewardLayout.startAnimation(fadeIn);
    }

    /**
     * Like the reward popup without the gallery check or "+" sign; it stays 2000 ms before fading.
     */
    private void showCountPopup(final View popupView, int textId, int count) {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fadeOutView(popupView, 2000);
            }
        });
        popupView.setVisibility(View.VISIBLE);
        ((TextView) popupView.findViewById(textId)).setText("" + count);
        popupView.startAnimation(fadeIn);
    }

    /**
     * The loading HUD wraps the request. Success toasts first, then removes the current video only
     * if the fragment is still attached.
     */
    @Override
    public void onDeleteConfirmed(String recordingId, String reason) {
        Disposable disposable = videoRepository.submitReport(recordingId, reason)
                .doOnSubscribe((Consumer<Disposable>) d -> LoadingHud.show(rootView))
                .doFinally(() -> LoadingHud.hide(rootView))
                .subscribe((Consumer<GeneralResponse<Object>>) response -> {
                    ToastUtils.showCustomShortRes(R.string.del_success);
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }

                    getPresenter().removeCurrentVideo();
                }, (Consumer<Throwable>) e -> ToastUtils.showCustomShortRes(R.string.del_fail));
        disposables.add(disposable);
    }

    @Override
    public void onRangeChanged(String recordingId, int start, int end) {
        videoRepository.addTeacherTag(recordingId, start, end);
    }

    /**
     * An offset of 0 resets the upper panel above the screen and shows both panels. Other offsets
     * fade the reward views and translate both panels.
     */
    private void updateRightNavPanels(float alpha) {
        if (alpha == 0) {
            upperLayout.setTranslationY(-upperLayout.getHeight());
            upperLayout.setVisibility(View.VISIBLE);
            downerLayout.setVisibility(View.VISIBLE);
        } else {
            updateControlAlpha(alpha);

            float upperTop = upperLayout.getHeight();
            float upperY = calcTranslation(upperLayout, alpha, upperTop);
            upperLayout.setTranslationY(-upperY);

            int margin = DensityUtils.dp2px(52.0F, getContext());
            float downerTop = downerLayout.getHeight() + margin;
            float downerY = calcTranslation(downerLayout, alpha, downerTop);
            downerLayout.setTranslationY(downerY);
        }
    }

    /**
     * In video state the alpha is inverted, so offset 0.3 gives 0.7.
     */
    private void updateControlAlpha(float alpha) {
        float realAlpha = alpha;
        if(gestureLayout.getGestureState() == GestureState.VIDEO) {
            realAlpha = 1 - realAlpha;
        }
        remindLoginText.setAlpha(realAlpha);
        videoCounterLayout.setAlpha(realAlpha);
        watchRewardLayout.setAlpha(realAlpha);
    }

    /**
     * Equals top times alpha. In video state it is subtracted from the view height: height 200,
     * top 200, alpha 0.25 gives 50, then 150.
     */
    private float calcTranslation(View view, float alpha, float top) {
        float y = top / 100f * alpha * 100f;
        if (gestureLayout.getGestureState() == GestureState.VIDEO) {
            y = view.getHeight() - y;
        }
        return y;
    }

    /**
     * Closing restores the barrage, visibility, load-more and vertical scrolling. Opening hides
     * and pauses the barrage, disables load-more, marks the guide shown and logs the source.
     */
    @Override
    public void onRightNavRequested(RightNavState rightNavState) {
        LogUtils.logVerbose(LOG_TAG, "onRightNavStateChanged(state=%s)",
                new Object[]{rightNavState == RightNavState.OPEN ? "open" : "close"});

        if (rightNavState == RightNavState.CLOSE) {
            if (commentBarrageView != null) {
                commentBarrageView.setVisibility(View.VISIBLE);
                commentBarrageView.setRightNavMode(false);
                commentBarrageView.resume2(false);
            }

            isPageVisible = true;
            openMainActivity();
            playlist.setNotifyEnabled(true);
            videoPageController.hideLoading();
            refreshLayout.setLoadMoreEnabled(loadMoreEnabled);

            viewPager.setVerticalScrollEnable(true);
        } else {
            if (commentBarrageView != null) {
                commentBarrageView.setRightNavMode(true);
                commentBarrageView.pause2(false, false);
                commentBarrageView.setVisibility(View.INVISIBLE);
            }

            isPageVisible = false;
            openBaseActivity();

            refreshLayout.setLoadMoreEnabled(false);
            RightNavGuideState.getInstance().markGuideShown();
            reportRightNavSource();
        }
    }

    /**
     * Opening disables autoplay and sets page state 1. Closing resumes the player unless the state
     * is 2, which the gallery click sets before opening the gallery.
     */
    @Override
    public void onRightNavStateChanged2(RightNavState state) {
        videoPageController.setNavState(state);
        if (state == RightNavState.OPEN) {
            isRightNavOpen = true;
            videoPageController.dismissRightNav();
            getPresenter().getAdapter().setAutoPlay2(false);
            getPresenter().setPageState(1);
        } else {
            isRightNavOpen = false;

            if (getPresenter().getPageState() != 2) {
                getPresenter().resumePlayer();
            }

            viewPager.setVerticalScrollEnable(false);
        }
    }

    @Override
    protected VideoPlayerFragment2 getPresenter() {
        return (VideoPlayerFragment2) super.getPresenter();
    }

    /**
     * Toggles cursor and mask. Deactivating also hides the keyboard, and the presenter is told
     * either way.
     */
    void setCommentInputActive(boolean active) {
        if (active) {
            commentEditText.setCursorVisible(true);
            keyboardMaskView.setVisibility(View.VISIBLE);
        } else {
            commentEditText.setCursorVisible(false);
            keyboardMaskView.setVisibility(View.GONE);
            KeyboardUtils.hideKeyboard(commentEditText);
        }

        getPresenter().setCommentsEnabled(active);
    }

    @Override
    public void onRewardGuideRequested() {
        // Ignored until initVideoPage creates the guide.
        if (rewardGuide != null) {
            rewardGuide.showIfNeeded(getActivity());
        }
    }

    @Override
    protected View setupRootViewInflate(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    /**
     * The emoji lock panel hands sliding to the base activity while shown.
     */
    @Override
    public void onLockShown() {
        openBaseActivity();
    }

    @Override
    public void onLockHidden() {
        openMainActivity();
    }

    /**
     * Restores the hint only when not editing and the text is empty.
     */
    @Override
    public void onEmojiStateChanged() {
        if (isEditingComment) {
            return;
        }

        if (commentEditText.getText().length() == 0) {
            commentEditText.setHint(R.string.input_comment_hint);
        }
    }

    /**
     * Each rendered video updates the task or reward tracking, logs watch history and starts the
     * progress updater. The debug overlay shows the player info plus URL and song id when enabled.
     */
    @Override
    public void onRenderStart() {
        super.onRenderStart();
        dismissNotifyPrompt();

        updateWatchRecord();
        recordWatchHistory();
        updateVideoProgressBar();

        if (AppConfig.debugInfoEnabled) {
            String debugInfo = VideoPlayerManager.getInstance().getDebugInfo();
            if (debugInfoText != null) {
                VideoInfo videoInfo = getPresenter().getCurrentVideo();
                debugInfo += String.format("url:: %s\nsong_id:: %s\n", videoInfo.video_url, videoInfo.song_id);

                debugInfoText.setVisibility(View.VISIBLE);
                debugInfoText.setText("");
                debugInfoText.setText(debugInfo);
            }
        } else {
            debugInfoText.setVisibility(View.GONE);
        }

        getPresenter().getAdapter().scheduleRocketTip();
    }

    /**
     * Reports full duration and records full progress for rewards. It pauses the running task
     * timer, then may show the notification request dialog once the controller allows it.
     */
    @Override
    public void onPlaybackComplete() {
        super.onPlaybackComplete();
        LogUtils.logVerbose(LOG_TAG, "onPlayCompletion()");
        if (commentBarrageView != null) {
            commentBarrageView.onPlayComplete();
        }
        reportWatchProgress(true);

        if (canReportWatchTime()) {
            WatchVideoRewardManager.getInstance().recordWatchProgress(currentVideoInfo2.recording_id,
                    (int) (VideoPlayerManager.getInstance().getDuration() / 1000));
        }

        if (canTrackTaskTime() && isTwentyEightTaskRunning()) {
            TwentyEightTaskManager.getInstance().pause();
        }
        getPresenter().getAdapter().refreshCollectionEntrance();
        getPresenter().getAdapter().scheduleRocketTip();

        if (RecordGuideController.getInstance().isNotificationDisabled()) {
            if (RecordGuideController.getInstance().shouldRequestNotification()) {
                RecordGuideController.getInstance().markRequested();
                RecordGuideController.getInstance().resetCounter();

                AppAnalytics.logEvent("request_notify_nologin", (Bundle) null);
                RequestNotificationDialog dialog = new RequestNotificationDialog(getContext());
                RecordGuideController.getInstance().setDialog(dialog);
                dialog.show();
            }
        }
    }

    @Override
    public void onHostReplaced() {
        LogUtils.logVerbose(LOG_TAG, "onPlayerReset()");
        super.onHostReplaced();

        // A replaced player host also resets the barrage.
        resetCommentBarrage();
    }

    /**
     * Only the primary list controls the wheel's visibility.
     */
    private void setRocketWheelVisible(boolean isVisible) {
        if (playlist != null && playlist.isPrimaryType()) {
            RocketWheelManager.getInstance().setPageVisible(isVisible);
        }
    }

    /**
     * Runs only with rewards on, logged in and incomplete, and not for own videos. At 100 the
     * records are submitted and the icon re-checked after 1 s. The ring is set through post.
     */
    @Override
    public void onProgressChanged(int progress) {
        if (ConfigManager.getInstance().isRewardBit8Enabled() && isLoggedIn()
                && !WatchVideoRewardManager.getInstance().isRewardComplete()) {
            if (isOwnVideo()) {
                return;
            }

            if (progress == 100) {
                WatchVideoRewardManager.getInstance().submitWatchedRecords();
                rootView.postDelayed(() -> {
                    if (WatchVideoRewardManager.getInstance().isProgressFull()) {
                        updateWaitPromptIcon();
                    }
                }, 1000);
            }
            rewardProgressBar.post(() -> rewardProgressBar.setProgress(progress));
        }
    }

    @Override
    public void onTimerText(String time) {
        LogUtils.logVerbose("onTimerText", "time = " + time);
        // Posted because timer ticks may arrive off the main thread.
        taskTimeText.post(() -> taskTimeText.setText(time));
    }

    /**
     * Example: level 9 of 15 gives 60. The video bar hides while the volume bar shows; after 500
     * ms it fades over 500 ms and stays transparent, and the video bar returns at the end.
     */
    private void updateVolumeBar(Integer value) {
        if (!isVisible() || videoProgressBar == null || volumeProgressBar == null || isSplashPlaying) {
            return;
        }

        int progress = (int) (((float) value / (float) maxVolume) * 100);
        videoProgressBar.setVisibility(View.GONE);
        volumeProgressBar.setVisibility(View.VISIBLE);
        volumeProgressBar.setProgress(progress);

        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0f);
        fadeOut.setDuration(500);
        fadeOut.setStartOffset(500);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoProgressBar.setVisibility(View.VISIBLE);
            }
        });
        volumeProgressBar.startAnimation(fadeOut);
    }

    @Override
    public void onPositionChanged(int position, int innerPos, int count) {
        // Gallery callbacks are forwarded to the playlist.
        playlist.onPositionChanged(position, innerPos, count);
    }

    @Override
    public void onDataLoaded(
            GalleryData data, int id, boolean insert, boolean enableRightNav
    ) {
        playlist.onDataLoaded(data, id, insert, enableRightNav);
    }

    @Override
    public void onChildAttached(int position, int innerPos,
                                GalleryCallback callback) {
        // Also registers this fragment as the playlist's gallery listener.
        playlist.onChildAttached(position, innerPos, callback);
        playlist.onListenerAttached(this);
    }

    @Override
    public void onListenerAttached(GalleryCallback listener) {

    }

    @Override
    public void onGalleryReleased() {

    }

    /**
     * Order matters: the repository exists before the gallery and input setup, and views are found
     * before initAuthorViews and the right-nav panel. With a pending splash ad, controls are
     * hidden and the countdown starts; otherwise initVideoPage runs at once. Loader type 7 locks
     * vertical gestures.
     */
    @Override
    protected void setupRootView(View view) {
        debugInfoText = view.findViewById(R.id.tv_debug_info);
        debugInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClipboardManager) getActivity().getSystemService("clipboard")).setText(debugInfoText.getText());
                ToastUtils.showMessageLonger("Copied!");
            }
        });
        VideoLayoutConfig.getInstance().setHeight(ScreenMetrics.getInstance().getHeight());
        videoProgressBar = view.findViewById(R.id.video_progress_bar);
        volumeProgressBar = view.findViewById(R.id.volume_bar);
        videoRepository = new VideoRepositoryImpl(disposables);
        initVideoGallery();
        adjustForNotch();
        initInputViews();
        videoCounterLayout = view.findViewById(R.id.video_counter_layout);
        taskContainer = view.findViewById(R.id.twenty_eight_task_layout);
        taskTimeText = view.findViewById(R.id.twenty_eight_task_time);
        taskIconView = view.findViewById(R.id.twenty_eight_task_view);
        rewardProgressBar = view.findViewById(R.id.reward_progress_bar);
        rewardProgressBar.setProgressFormatter(null);
        remindLoginText = view.findViewById(R.id.remind_login);
        watchRewardLayout = view.findViewById(R.id.watch_video_reward_layout);
        commentBarrageView = view.findViewById(R.id.view_comment_barrage);
        if (commentBarrageView != null) {
            commentBarrageView.setLifeCycle(getViewLifecycleOwner(), barrageSwitchState);
            commentBarrageView.setAdapterCallback(this);
        }
        videoCounterLayout.setOnClickListener(this);
        taskContainer.setOnClickListener(this);
        initAuthorViews();
        videoPageController = new RightNavPanel(this, view, playlist);
        GuideManager.withGuide(ProfileSourceGuide.class, guide -> {
            if (VideoDataSource.instance.getSourceType() == 12) {
                guide.show(getContext());
            }
        });
        if (playlist.hasGallery()) {
            rightNavGuide = new GalleryNewbieGuide();
        }
        updatePlaySourceType(isMainPage());
        maxVolume = DeviceUtils.getMaxVolume(getContext());
        adTimerText = view.findViewById(R.id.video_ad_timer);
        isSplashPlaying = SplashAdManager.hasPendingSplashAd();
        if (isSplashPlaying) {
            SplashAdManager.consumeSplashAd();
            gestureLayout.lockGestures();
            getPresenter().setRefreshing(isSplashPlaying);
            setPlayerControlsVisible(false);
            showSkipCountdown();
            EventBus.getDefault().post(new ToggleState(false));
            ExecutorUtils.postDelayed(ExecutorUtils.TYPE_MAIN, skipCountdownRunnable, 1000);
        } else {
            RocketWheelManager.getInstance().trigger(Integer.valueOf(5));
            initVideoPage();
        }
        isTaskActive = false;
        if (playlist.getLoaderType() == 7) {
            gestureLayout.lockVertical();
        }
    }

    /**
     * Moves the fake status bar down by the notch top and gives the notch rect to the presenter.
     */
    private void adjustForNotch() {
        if (NotchHelper.hasNotch(getActivity())) {
            Rect rect = NotchHelper.getNotchRect(getActivity());
            View statusBar = rootView.findViewById(R.id.v_fake_status_bar);
            ((ViewGroup.MarginLayoutParams) statusBar.getLayoutParams()).topMargin = rect.top;
            getPresenter().setTopOffset(rect);
            statusBar.requestLayout();
        }
    }

    /**
     * Marks the gallery visible once inflated on a list that has one.
     */
    private void updateGalleryVisibility() {
        if (!galleryInflated) {
            return;
        }

        if (playlist.hasGallery()) {
            galleryVisible = true;
        }
    }

    /**
     * Inflates the gallery entry only for lists with a gallery. A tap while the right nav is on
     * sets page state 2, switches to video and opens the gallery after posting. Type 0 and type 4
     * use their titles, type 1 a fixed title, type 2 the user and type 3 the hashtag.
     */
    private void initVideoGallery() {
        if (!playlist.hasGallery()) {
            return;
        }

        ((ViewStub) rootView.findViewById(R.id.view_stub_video_gallery)).inflate();
        videoGalleryView = rootView.findViewById(R.id.view_video_gallery);
        galleryInflated = true;
        videoGalleryView.setVisibility(View.VISIBLE);
        videoGalleryView.setOnClickListener(v -> {
            if (gestureLayout.getGestureState() == GestureState.RIGHT_NAV_ON) {
                getPresenter().setPageState(2);
                gestureLayout.switchState(GestureState.VIDEO);
                videoGalleryView.post(() -> getPresenter().openGallery());
            } else {
                getPresenter().openGallery();
            }
        });

        GalleryData data = playlist.getGallery();
        getPresenter().setGalleryData(data);
        if (data == null) {
            return;
        }

        authorAvatarView = rootView.findViewById(R.id.img_author_video_gallery_item);
        galleryTitleText = rootView.findViewById(R.id.tv_title_video_gallery);
        switch (data.getType()) {
            case 0: {
                ImageLoaderHelper.getLoader().displayImage(R.drawable.ic_im_white_bg, authorAvatarView);
                String title = ((GalleryDataBoard) data).getTitle();
                if (!StringUtils.isEmpty(title)) {
                    galleryTitleText.setText(title);
                }
                break;
            }
            case 1:
                ImageLoaderHelper.getLoader().displayImage(R.drawable.ic_im_white_bg, authorAvatarView);
                galleryTitleText.setText(getResources().getString(R.string.hot_video_board));
                break;
            case 2: {
                GalleryDataUser user = (GalleryDataUser) data;
                ImageLoaderHelper.getLoader().displayImage(user.getAvatarUrl(), authorAvatarView);
                galleryTitleText.setText(getString(R.string.video_of, user.getNickName()));
                break;
            }
            case 3: {
                GalleryDataHashtag hashtag = (GalleryDataHashtag) data;
                ImageLoaderHelper.getLoader().displayImage(hashtag.getAvatarUrl(), authorAvatarView);
                galleryTitleText.setText(hashtag.getHashTag());
                break;
            }
            case 4: {
                ImageLoaderHelper.getLoader().displayImage(R.drawable.ic_im_white_bg, authorAvatarView);
                String title = ((GalleryDataVideoList) data).getTitle();
                if (!StringUtils.isEmpty(title)) {
                    galleryTitleText.setText(title);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Calls the public setShowSoftInputOnFocus(false) by reflection. Any exception is printed and
     * the field keeps its behavior.
     */
    public void disableSoftInputOnFocus(EditText edittext) {
        try {
            Method method = EditText.class.getMethod(
                    "setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
            method.setAccessible(true);
            method.invoke(edittext, new Object[]{Boolean.valueOf(false)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
