/*
 * Hosts a vertically paged short-video feed, either as the main page or as a standalone player.
 * VideoPresenter loads data and reports results back through ViewCallback, and VideoActionHandler
 * drives the pager. The shared VideoPlayerManager plays the video and reports playback events to
 * this fragment. Each time a page is bound, the fragment reports watch progress for the video it
 * is leaving, switches videoUrl, recordingId and userId to the new video, and attaches a fresh
 * TextureRenderView to the player. The visibleToUser and paused flags decide canAutoPlay, and the
 * lifecycle and slide callbacks pause or resume both the player and the handler together.
 * Alongside playback it runs an hourly reward countdown, a per-video watch-reward ring, a comment
 * input with an emoji drawer that follows the keyboard height, and an upload progress strip.
 */
package com.belraren.mobile.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.config.AppConfig;
import com.belraren.library.storage.AppPreferences;
import com.belraren.library.util.HandlerUtils;
import com.belraren.library.util.KeyboardUtils;
import app.log.StringUtils;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.common.AnalyticsEvent;
import com.belraren.mobile.common.Analytics;
import com.belraren.mobile.common.ClickFilter;
import com.belraren.mobile.common.InviteManager;
import com.belraren.mobile.common.AwardManager;
import com.belraren.mobile.common.Navigator;
import com.belraren.mobile.common.ScreenConfig;
import app.util.DensityUtils;
import com.belraren.mobile.common.SongParams;
import com.belraren.mobile.emojicon.EmojiconEditText;
import com.belraren.mobile.emojicon.EmojiconsView;
import com.belraren.mobile.model.main.Advertisement;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.reward.HourReward;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.AppSession;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.SlideActivity;
import com.belraren.mobile.ui.comment.CommentDraftStore;
import com.belraren.mobile.ui.login.LoginEvent;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.main.dialog.AwardDialog;
import com.belraren.mobile.ui.personal.event.FocusEvent;
import com.belraren.mobile.ui.record.RecordStatus;
import com.belraren.mobile.ui.record.UploadManager;
import com.belraren.mobile.ui.record.model.RecordInfo;
import com.belraren.mobile.ui.record.model.RecordResult;
import com.belraren.mobile.ui.record.sharevideo.ShareVideoPublisher;
import com.belraren.mobile.ui.video.presenter.VideoPresenter;
import com.belraren.mobile.ui.video.player.TextureRenderView;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.video.view.PullToRefreshLayout;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.mobile.widgets.CircleProgressBar;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.hud.HudHelper;
import com.belraren.mobile.widgets.input.InputAwareLayout;
import com.belraren.mobile.widgets.input.InputPanel;
import com.belraren.mobile.widgets.input.KeyboardAwareLinearLayout;
import com.belraren.mobile.widgets.keyboard.KeyboardDetector;
import com.belraren.mobile.widgets.keyboard.KeyboardListener;
import com.belraren.shortvideo.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each implemented listener is a callback target for one collaborator: the player, the presenter,
 * the upload manager, the keyboard detector, the emoji views or the pager handler. All of them
 * therefore mutate the same fragment fields.
 */
public class VideoFragment extends BaseFragment
		implements
		View.OnClickListener,
		EmojiconsView.EmojiStateListener,
		EmojiconsView.EmojiconListener,
		UploadManager.UploadListener,
		VideoActionHandler.ActionListener,
		VideoPresenter.ViewCallback,
		PageHost.PageStateListener,
		VideoPlayerManager.PlayerListener,
		GestureProxyLayout.GestureListener,
		InputPanel.InputPanelListener,
		KeyboardAwareLinearLayout.KeyboardStateListener,
		KeyboardListener {
	
	/**
	 * Preference key that is set to true once the register-award dialog has been shown. From then
	 * on shouldShowRegisterAward returns false for any later login.
	 */
	private final String registeredAwardShowKey = "registered_award_show";
	private VideoPresenter videoPresenter;
	private VideoActionHandler actionHandler;
	private PageListener pageListener;
	private KeyboardDetector keyboardDetector;
	
	// video fields
	private TextureRenderView renderView;
	
	/**
	 * Holds the proxy URL returned by getProxyUrl, not the raw video_url, whenever the raw URL is
	 * non-empty. getVideoUrl hands this value to the player.
	 */
	private String videoUrl = "";
	/**
	 * Empty until the first bindVideo call, so reportWatchProgress returns early before any video
	 * has been bound.
	 */
	private String recordingId = "";
	/**
	 * Author of the bound video. It is compared with isCurrentUser so that the user's own videos
	 * are kept out of watch rewards.
	 */
	private String userId = "";
	private PullToRefreshLayout refreshLayout;
	private View loadingSlider;
	
	/**
	 * Slides the loading bar left by the screen width plus 130dp over 1.5 s and repeats forever.
	 * It is started on bind and on buffering start, and cleared on prepare, buffering end and
	 * pause.
	 */
	private TranslateAnimation loadingAnimation;
	
	private boolean initialized = false;
	/**
	 * Set to false while the fragment is hidden or the slide state is positive. Together with
	 * paused it decides canAutoPlay.
	 */
	private boolean visibleToUser = true;
	/**
	 * True between onPause and onResume, so canAutoPlay stays false while the fragment is paused
	 * even if it is visible.
	 */
	private boolean paused = false;
	private boolean searchVisible = false;
	/**
	 * True until the first onVideosLoaded or onLoadFailed call. refreshFeed does nothing while it
	 * is true.
	 */
	private boolean loading = true;
	
	// input fields
	private InputAwareLayout inputAwareLayout;
	private EmojiconsView emojiconsView;
	private InputPanel inputPanel;
	private EmojiconEditText commentEditor;
	private ImageView sendIcon;
	
	private View rootView;
	private View inputLayout;
	private View placeholderView;
	private View keyboardMask;
	/**
	 * Last adjusted keyboard height in pixels. onKeyboardHeightChanged acts only when a new value
	 * differs from this one.
	 */
	private int keyboardHeight;
	/**
	 * Scroll distance, 15dp converted to pixels, at which onInputScrolled hides the comment bar.
	 * At density 3 this is 45 px.
	 */
	private int keyboardThresholdPx;
	/**
	 * Set by onEmojiToggled. While it is true, restoreInputHint leaves the editor hint untouched.
	 */
	private boolean emojiShown;
	
	private GestureProxyLayout gestureLayout;
	
	/**
	 * Built lazily on the first network warning and reused afterwards. isShowing is checked before
	 * show so the same dialog is not shown twice.
	 */
	private MessageDialog watchNetworkDialog;
	
	// 录制视频上传
	private ProgressBar uploadProgressBar;
	
	private View uploadContainer;
	
	private SimpleDraweeView uploadCoverView;
	
	/**
	 * Non-null while an hourly countdown is running. startRewardCountdown refuses to start a
	 * second one, onFinish clears it and onDestroy cancels it.
	 */
	private CountDownTimer rewardCountDownTimer;
	private TextView rewardCountdownView;
	
	private RelativeLayout timeRewardLayout;
	private CircleProgressBar rewardProgressBar;
	private RelativeLayout watchRewardLayout;
	private TextView remindLoginView;
	private RelativeLayout videoCounterLayout;
	/**
	 * A value of 0 means no amount has arrived yet. updateRewardIcon and onWatchRewardReady both
	 * branch on whether the value is greater than 0.
	 */
	private int watchRewardAmount = 0; // 最近一次观看视频奖励事件的金额
	/**
	 * Limits the guide AwardDialog from bindVideo to one showing per fragment instance.
	 */
	private boolean rewardDialogShown;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with unregister in onDestroy, so player callbacks cover the
		// whole fragment lifetime.
		VideoPlayerManager.getInstance().register(this);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The presenter is built with this flag, and isMainPage() later decides whether the back
		// button, comment input, reward chip and upload listener are used.
		boolean isMain = (getActivity() != null)
				&& (getActivity() instanceof MainActivity);
		videoPresenter = new VideoPresenter(isMain);
		videoPresenter.attachView(this);
		rootView = inflater.inflate(R.layout.fragment_video, container, false);
		View backView = rootView.findViewById(R.id.video_back);
		backView.setVisibility(videoPresenter.isMainPage() ? View.GONE : View.VISIBLE);
		backView.setOnClickListener(this);
		loadingSlider = rootView.findViewById(R.id.loading_slider);
		// Example: a 1080 px screen at density 3 gives 130dp = 390 px, so endX = -1470 and the bar
		// travels from 0 to -1470 px.
		int endX = -(ScreenConfig.getInstance().getScreenWidth()
				+ DensityUtils.dp2px(130, getActivity()));
		loadingAnimation = new TranslateAnimation(0, endX, 0, 0);
		loadingAnimation.setDuration(1500);
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		
		refreshLayout = (PullToRefreshLayout) rootView
				.findViewById(R.id.swipe_refresh);
		// Pull-to-refresh reloads from the start with loadVideos(true). Load-more first stops the
		// refresh spinner so only one indicator is shown, then appends with loadVideos(false).
		refreshLayout.setOnRefreshListener(() -> {
			videoPresenter.loadVideos(true);
		});
		refreshLayout.setOnLoadMoreListener(() -> {
			refreshLayout.setRefreshing(false);
			videoPresenter.loadVideos(false);
		});
		
		// Must run after the presenter is created and rootView is inflated, because initInputViews
		// reads isMainPage() and looks up views in rootView.
		initInputViews();
		actionHandler = new VideoActionHandler(this,
				(VerticalViewPager) rootView.findViewById(R.id.view_pager),
				refreshLayout, gestureLayout);
		actionHandler.setListener(this);
		
		keyboardDetector = new KeyboardDetector(getActivity());
		keyboardDetector.setListener(this);
		// Posted to the view's message queue so the detector starts only after the view is
		// attached.
		rootView.post(() -> keyboardDetector.start());
		// The HUD stays up until onVideosLoaded or onLoadFailed hides it.
		HudHelper.show(rootView);
		
		videoPresenter.loadData();
		videoPresenter.loadAdvertisement();
		
		rootView.findViewById(R.id.search).setOnClickListener(v -> {
			ClickFilter.preventDoubleClick(v);
			Navigator.openSearch(getContext());
			Bundle bundle = new Bundle();
			bundle.putString("from", "video_clip");
			Analytics.logEvent(AnalyticsEvent.SEARCH_CLICK, bundle);
		});
		updateSearchVisibility();
		uploadProgressBar = (ProgressBar) rootView.findViewById(R.id.upload_progress_bar);
		uploadContainer = rootView.findViewById(R.id.upload_container);
		uploadCoverView = (SimpleDraweeView) rootView.findViewById(R.id.img_upload_cover);
		uploadContainer.setVisibility(View.GONE);
		// At creation only the MainActivity instance listens for uploads. onUploadStarted
		// registers whichever instance starts an upload.
		if(getActivity() != null && getActivity() instanceof MainActivity) {
			UploadManager.getInstance().setListener(this);
		}
		rewardCountdownView = (TextView) rootView.findViewById(R.id.reward_countdown);
		videoCounterLayout = (RelativeLayout) rootView.findViewById(R.id.video_counter_layout);
		rewardProgressBar = (CircleProgressBar) rootView.findViewById(R.id.reward_progress_bar);
		rewardProgressBar.setProgressFormatter(null);
		remindLoginView = (TextView) rootView.findViewById(R.id.remind_login);
		watchRewardLayout = (RelativeLayout) rootView.findViewById(R.id.watch_video_reward_layout);
		timeRewardLayout = (RelativeLayout) rootView.findViewById(R.id.time_reward_layout);
		rewardCountdownView.setOnClickListener(this);
		videoCounterLayout.setOnClickListener(this);
		
		return rootView;
	}
	
	/**
	 * Shows the chip only when the hourly reward is enabled on the main page, and otherwise hides
	 * it. The update is posted and dropped if the fragment is no longer resumed and visible. Three
	 * states are chosen: "receive reward" when logged out or a reward is available, "processing"
	 * when remaining seconds are 0 or fewer, and otherwise an mm:ss countdown. Example: 125
	 * seconds left shows "02:05".
	 */
	private void updateRewardCountdown() {
		if (rewardCountdownView != null) {
			if (InviteManager.getInstance().isHourRewardEnabled() && videoPresenter.isMainPage()) {
				rewardCountdownView.post(() -> {
					if (!isResumed() || !isVisible()) {
						return;
					}
					if (rewardCountdownView.getVisibility() != View.VISIBLE) {
						rewardCountdownView.setVisibility(View.VISIBLE);
					}
					if (!isLoggedIn() || HourRewardManager.getInstance().isRewardAvailable()) {
						applyCountdownStyle(getString(R.string.receive_reward),
								R.color.countdown_finish_text_color, R.drawable.bg_countdown,
								R.drawable.count_down_reward);
					} else {
						int leftTime = HourRewardManager.getInstance().getRemainingSeconds();
						if (leftTime <= 0) {
							applyCountdownStyle(getString(R.string.processing),
									R.color.color_white, R.drawable.bg_counting_down,
									R.drawable.count_down_reward_white);
						} else {
							applyCountdownStyle(formatCountdown(leftTime),
									R.color.color_white, R.drawable.bg_counting_down,
									R.drawable.count_down_reward_white);
						}
					}
				});
			} else {
				rewardCountdownView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets the chip's text, text colour, background and left icon. Each countdown state passes its
	 * own set of resources.
	 */
	private void applyCountdownStyle(String text, int textColor, int background, int iconRes) {
		rewardCountdownView.setText(text);
		rewardCountdownView.setTextColor(getResources().getColor(textColor));
		rewardCountdownView.setBackgroundResource(background);
		rewardCountdownView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
	}
	
	/**
	 * Reward ring rules: when the watch reward is off, or when a non-main page shows the user's
	 * own video, the ring and login prompt are hidden. When logged out, the ring shows at 0 with a
	 * login prompt. When logged in and the daily limit is reached, the ring is hidden, and the
	 * limit dialog appears only as it changes from visible to gone, so it pops once per change.
	 * Otherwise the ring shows the stored progress.
	 */
	private void updateRewardViews() {
		if (InviteManager.getInstance().isWatchRewardEnabled()
				&& (videoPresenter.isMainPage() || !LoginManager.getInstance().isCurrentUser(userId))) { // 首页或非自己的视频才显示奖励
			if (isLoggedIn()) {
				remindLoginView.setVisibility(View.GONE);
				if (WatchRewardManager.getInstance().isDailyLimitReached()) { // 达到观看视频奖励上限
					if (videoCounterLayout.getVisibility() == View.VISIBLE) {
						showDailyLimitDialog();
						videoCounterLayout.setVisibility(View.GONE);
					}
				} else {
					videoCounterLayout.setVisibility(View.VISIBLE);
					rewardProgressBar.setProgressFormatter(null);
					int recordTime = WatchRewardManager.getInstance().getProgress();
					rewardProgressBar.setProgress(recordTime);
					
				}
			} else {
				videoCounterLayout.setVisibility(View.VISIBLE);
				remindLoginView.setVisibility(View.VISIBLE);
				rewardProgressBar.setProgress(0);
			}
		} else {
			remindLoginView.setVisibility(View.GONE);
			videoCounterLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Minutes are not capped at 59: 3725 seconds gives 3725/60 = 62 and 3725%60 = 5, so the text
	 * is "62:05".
	 */
	private String formatCountdown(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
	
	/**
	 * Shows a full-width dialog at the top that closes itself after 3 s. Tapping it opens the
	 * limit page. It is skipped when the fragment is detached or not visible.
	 */
	private void showDailyLimitDialog() {
		if (isDetached() || !isVisible()) {
			return;
		}
		Dialog dialog = new Dialog(getContext(), R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow();
		dialog.setContentView(R.layout.top_message_layout);
		final RelativeLayout rootLayout = (RelativeLayout) dialog.findViewById(R.id.root_view);
		TextView msgView = (TextView) dialog.findViewById(R.id.message);
		msgView.setText(getString(R.string.reach_watch_video_daily_limit, WatchRewardManager.getInstance().getDailyLimit()));
		rootLayout.setOnClickListener(v -> {
			Navigator.openWebPage(getActivity(), InviteManager.getInstance().getLimitPageUrl());
			dialog.dismiss();
		});
		// Before the delayed dismiss runs, it checks that the dialog is still showing and that its
		// owning activity is neither finishing nor destroyed.
		Runnable removeTopDialog = () -> {
			if (dialog != null && dialog.isShowing()) {
				// A themed Dialog wraps its context in a ContextWrapper, so getBaseContext is used
				// to reach the Activity that owns the dialog.
				Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
				if (context instanceof Activity) {
					if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
						dialog.dismiss();
					}
				} else {
					dialog.dismiss();
				}
			}
		};
		// Any dismissal, including one from a tap, removes the pending 3 s runnable, so it does
		// not fire later for a dialog that is already closed.
		dialog.setOnDismissListener(dialogInterface -> {
			if (removeTopDialog != null) {
				HandlerUtils.getHandler(0).removeCallbacks(removeTopDialog);
			}
		});
		HandlerUtils.getHandler(0).postDelayed(removeTopDialog, 3000);
		dialog.show();
		// The window is adjusted after show() so that top gravity, full width and zero padding
		// apply to the window that is actually displayed.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.gravity = Gravity.TOP;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		dialogWindow.setAttributes(lp);
	}
	
	@SuppressWarnings({"ConstantConditions", "deprecation"})
	void initInputViews() {
		inputLayout = rootView.findViewById(R.id.video_input_layout);
		if (videoPresenter.isMainPage()) {
			inputLayout.setVisibility(View.GONE);
		} else {
			inputLayout.setVisibility(View.VISIBLE);
		}
		keyboardMask = rootView.findViewById(R.id.keyboard_mask);
		keyboardMask.setOnClickListener(this);
		keyboardThresholdPx = DensityUtils.dp2px(15, getActivity());
		
		rootView.findViewById(R.id.input_edit_pen).setVisibility(View.VISIBLE);
		placeholderView = rootView.findViewById(R.id.placeholder_view);
		inputAwareLayout = (InputAwareLayout) rootView.findViewById(R.id.input_aware);
		emojiconsView = (EmojiconsView) rootView.findViewById(R.id.emjicon_view);
		inputPanel = (InputPanel) rootView.findViewById(R.id.input_panel);
		commentEditor = (EmojiconEditText) rootView.findViewById(R.id.embedded_text_editor);
		commentEditor.setCursorVisible(false);
		sendIcon = (ImageView) rootView.findViewById(R.id.icon_send);
		sendIcon.setOnClickListener(this);
		sendIcon.setEnabled(false);
		inputPanel.setListener(this);
		
		emojiconsView.setEmojiEventListener(inputPanel);
		emojiconsView.setLockListener(this);
		emojiconsView.setEmojiStateListener(this);
		inputPanel.setEmojiDrawer(emojiconsView);
		
		// Gaining focus opens the soft keyboard and shows the placeholder. onKeyboardHeightChanged
		// sizes the placeholder so the bar sits above the keyboard.
		commentEditor.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				inputAwareLayout.showSoftkey(commentEditor);
				placeholderView.setVisibility(View.VISIBLE);
			}
		});
		
		commentEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			
			}
			
			@Override
			public void afterTextChanged(Editable editable) {
				// The check uses trimmed text, so input of only spaces, such as "   ", keeps send
				// disabled and shows the faded icon.
				if (commentEditor.getText().toString().trim().length() > 0) {
					sendIcon.setEnabled(true);
					sendIcon.setImageResource(R.drawable.icon_send);
				} else {
					sendIcon.setEnabled(false);
					sendIcon.setImageResource(R.drawable.icon_send_alpha);
				}
			}
		});
	}
	
	/**
	 * While active, the keyboard mask is visible, and tapping it reaches onClick, which calls
	 * hideInputPanel. Going inactive also hides the keyboard. The handler is told either way.
	 */
	void setInputActive(boolean active) {
		if (active) {
			commentEditor.setCursorVisible(true);
			keyboardMask.setVisibility(View.VISIBLE);
		} else {
			commentEditor.setCursorVisible(false);
			keyboardMask.setVisibility(View.GONE);
			KeyboardUtils.hideKeyboard(commentEditor);
		}
		actionHandler.setInputActive(active);
	}
	
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onKeyboardHeightChanged(int keyboardHeightIn,
			int orientation) {
		if (keyboardHeightIn > 0) {
			if (getActivity() == null) {
				return;
			}
			Point point = new Point();
			getActivity().getWindowManager().getDefaultDisplay()
					.getSize(point);
			int rootViewHeight = rootView.getHeight();
			if (rootViewHeight < point.y) {
				keyboardHeightIn -= point.y - rootViewHeight;
			}
			if (keyboardHeight < 0) {
				keyboardHeightIn -= keyboardHeight;
			}
		}
		int prevKeyboardHeight = keyboardHeight;
		keyboardHeight = keyboardHeightIn;
		// Nothing happens unless the height changed. The handler always receives a value of 0 or
		// more.
		if (keyboardHeight != prevKeyboardHeight) {
			int paddingHeight = keyboardHeight <= 0 ? 0 : keyboardHeight;
			if (!videoPresenter.isMainPage()) {
				if (paddingHeight > 0) {
					placeholderView.getLayoutParams().height = paddingHeight;
					placeholderView.requestLayout();
				} else {
					// When the keyboard closes and the emoji drawer has not taken its place, the
					// editor loses focus and the placeholder collapses. If the drawer is showing,
					// the placeholder keeps its space.
					if (inputAwareLayout.getCurrentInput() != emojiconsView) {
						commentEditor.clearFocus();
						placeholderView.setVisibility(View.GONE);
					}
				}
				// Input stays active while either the emoji drawer or the keyboard is open.
				setInputActive(inputAwareLayout.isInputOpen() || paddingHeight > 0);
			}
			actionHandler.setKeyboardHeight(paddingHeight);
		}
	}
	
	@Override
	public void setRefreshable(boolean refreshable) {
		refreshLayout.setRefreshEnabled(refreshable);
	}
	
	@Override
	public void setLoadMoreEnabled(boolean loadMoreEnabled) {
		refreshLayout.setLoadMoreEnabled(loadMoreEnabled);
	}
	
	/**
	 * Clears the loading flag, the HUD and both refresh indicators. A null list stops only those.
	 * The hourly reward settings come from the first video's award_hour. The countdown then starts
	 * only for logged-in users whose reward is not yet available.
	 */
	@Override
	public void onVideosLoaded(List<VideoInfo> videos, int index,
			boolean fromCache, boolean loadMoreEnabled, boolean refreshEnabled) {
		loading = false;
		HudHelper.hide(rootView);
		refreshLayout.setRefreshing(false);
		refreshLayout.finishLoadMore();
		if (videos != null) {
			actionHandler.setVideos(videos, index, fromCache, loadMoreEnabled,
					refreshEnabled);
			if(InviteManager.getInstance().isHourRewardEnabled() && videos.size() > 0){
				VideoInfo item = videos.get(0);
				if(item != null){
					if(item.award_hour != null){
						HourRewardManager.getInstance().setHourReward(item.award_hour);
					}
				}
			}
			updateRewardCountdown();
			if (InviteManager.getInstance().isHourRewardEnabled() && isLoggedIn()
					&& !HourRewardManager.getInstance().isRewardAvailable()) { //在线观看视频累计时长奖励
				startRewardCountdown(HourRewardManager.getInstance().getRemainingSeconds());
			}
		}
	}
	
	@Override
	public void onAdvertisementLoaded(Advertisement.AdvertiseInfo ad) {
		actionHandler.setAdvertisement(ad);
	}
	
	/**
	 * Performs the same indicator cleanup as a successful load and shows a network toast. The
	 * refresh argument is not used.
	 */
	@Override
	public void onLoadFailed(boolean refresh) {
		loading = false;
		HudHelper.hide(rootView);
		ToastUtils.show(R.string.network_exception_try_later);
		refreshLayout.setRefreshing(false);
		refreshLayout.finishLoadMore();
	}
	
	@Override
	public void onCommentPosted() {
		// Clears the editor and hides the keyboard, then reloads the comment list with
		// refreshComments(true).
		ToastUtils.show(R.string.comment_success);
		commentEditor.setText("");
		KeyboardUtils.hideKeyboard(commentEditor);
		actionHandler.refreshComments(true);
	}
	
	/**
	 * The HUD and toast are handled before the attach check, so they still run if the fragment has
	 * been detached. Only the page removal needs an attached fragment.
	 */
	@Override
	public void onVideoDeleted() {
		HudHelper.hide(rootView);
		ToastUtils.show(R.string.del_success);
		if (!isAdded() || getActivity() == null) {
			return;
		}
		actionHandler.removeCurrentVideo();
	}
	
	@Override
	public void showErrorMessage(String errorMessage) {
		HudHelper.hide(rootView);
		if (!StringUtils.isEmpty(errorMessage)) {
			ToastUtils.showText(errorMessage);
		}
	}
	
	@Override
	public void onDeleteFailed() {
		HudHelper.hide(rootView);
		ToastUtils.show(R.string.del_fail);
	}
	
	@Override
	public TextureRenderView getRenderView() {
		return renderView;
	}
	
	@Override
	public String getVideoUrl() {
		return videoUrl;
	}
	
	/**
	 * Both conditions must hold. For example, a resumed but hidden fragment returns false.
	 */
	@Override
	public boolean canAutoPlay() {
		return visibleToUser && !paused;
	}
	
	/**
	 * The watch timer is restarted here with the player's duration as read once the video is
	 * prepared.
	 */
	@Override
	public void onPlaybackPrepared() {
		if (actionHandler != null) {
			actionHandler.onVideoPrepared();
		}
		loadingSlider.clearAnimation();
		resetWatchTimer();
	}
	
	@Override
	public void onPlaybackStopped() {
		if (actionHandler != null) {
			actionHandler.onVideoStopped();
		}
	}
	
	@Override
	public void onBufferingStart() {
		loadingSlider.clearAnimation();
		loadingSlider.startAnimation(loadingAnimation);
	}
	
	@Override
	public void onBufferingEnd() {
		loadingSlider.clearAnimation();
	}
	
	/**
	 * Reports the full duration as watched. The reward manager hears about the completion only for
	 * logged-in users watching someone else's video.
	 */
	@Override
	public void onPlaybackCompleted() {
		reportWatchProgress(true);
		actionHandler.onVideoCompleted();
		if (isLoggedIn() && !LoginManager.getInstance().isCurrentUser(userId)) {
			// Duration is converted from milliseconds to whole seconds: 15,900 ms becomes 15.
			WatchRewardManager.getInstance().onVideoCompleted(recordingId,
					(int)(VideoPlayerManager.getInstance().getDuration() / 1000));
		}
	}
	
	/**
	 * canMatch stays true while the position is before the end. For example, 5000 of 15000 gives
	 * true, and 15000 of 15000 gives false.
	 */
	@Override
	public void onPlaybackProgress(int currentPosition, int totalDuration) {
		if (actionHandler != null) {
			VideoInfo videoInfo = actionHandler.getCurrentVideo();
			if (videoInfo != null) {
				videoInfo.canMatch = (totalDuration > currentPosition);
			}
		}
	}
	
	/**
	 * The dialog appears only when the activity is alive, playback is allowed and the dialog is
	 * not already showing. "Continue" runs the player's callback, and "cancel" only closes the
	 * dialog.
	 */
	@Override
	public void onNetworkWarning(VideoPlayerManager.NetworkWarningCallback callback) {
		FragmentActivity activity = getActivity();
		if (isActivityAlive()) {
			if(watchNetworkDialog == null) {
				watchNetworkDialog = new MessageDialog(activity)
						.setMessage(R.string.watch_video_network_prompt)
						.setButtons(R.string.cancel, null, R.string.continue_watch, v -> callback.onContinue());
				watchNetworkDialog.setCancelable(false);
				watchNetworkDialog.setCanceledOnTouchOutside(false);
			}
			if (!watchNetworkDialog.isShowing() && canAutoPlay()) {
				watchNetworkDialog.show();
			}
		}
	}
	
	public void setPageListener(PageListener pageListener) {
		this.pageListener = pageListener;
	}
	
	/**
	 * The author notification last posted by bindVideo, kept so that a later bind can remove it
	 * before posting a new one.
	 */
	private Runnable authorNotifier;
	
	/**
	 * Order matters. Progress reporting and onVideoLeft for the previous video run while
	 * recordingId, userId and the player position still describe that video, and only then are the
	 * fields switched to the new one. A new render view is created and given to the player on
	 * every bind.
	 */
	@Override
	public void bindVideo(VideoInfo videoInfo, VideoItemView itemView) {
		if (!videoPresenter.isMainPage() && commentEditor != null) {
			commentEditor.setText("");
		}
		if (itemView == null || videoInfo == null) {
			return;
		}
		FrameLayout videoContainer = (FrameLayout) itemView.findViewById(R.id.video_container);
		if (videoContainer == null) {
			return;
		}
		LangApplication.getInstance().stopPreload();
		// Still refers to the previous video's URL, because videoUrl is overwritten only below.
		LangApplication.getInstance().markPlaying(videoUrl, false);
		// 上报上一个观看的视频
		reportWatchProgress(false);
		if (isLoggedIn() && !LoginManager.getInstance().isCurrentUser(userId)) {
			// The cast applies before the division: a position of 12,345 ms becomes 12 seconds.
			WatchRewardManager.getInstance().onVideoLeft(recordingId,
					(int)VideoPlayerManager.getInstance().getCurrentPosition() / 1000);
		}
		videoUrl = videoInfo.video_url;
		recordingId = videoInfo.recording_id;
		userId = videoInfo.user_id;
		if (!StringUtils.isEmpty(videoUrl)) {
			LangApplication.getInstance().preload(videoUrl);
			// After preloading, the player is given the proxy URL rather than the raw one.
			videoUrl = LangApplication.getInstance().getProxyUrl(videoUrl);
		}
		loadingSlider.clearAnimation();
		loadingSlider.startAnimation(loadingAnimation);
		renderView = new TextureRenderView(getActivity());
		renderView.setAspectRatio(3);
		videoContainer.addView(renderView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		VideoPlayerManager.getInstance().setRenderView(renderView);
		renderView.removeCallbacks(authorNotifier);
		// The author change reaches the page listener 400 ms after binding, through this runnable.
		renderView.postDelayed(authorNotifier = () -> {
			if (pageListener != null) {
				pageListener.onAuthorChanged(videoInfo.recording_author);
			}
		}, 400);
		
		// Shows the guide dialog at most once per instance; see shouldShowGuide.
		if (shouldShowGuide()) {
			rewardDialogShown = true;
			AwardDialog awardDialog = new AwardDialog(getContext(), false);
			awardDialog.setOwnerActivity(getActivity());
			awardDialog.show();
		}
		CommentDraftStore.getInstance().clear();
		
		if (actionHandler != null) {
			actionHandler.onVideoBound();
		}
		
		// A reward still pending from earlier is requested again on every bind.
		if (WatchRewardManager.getInstance().isRewardPending()) {
			WatchRewardManager.getInstance().requestReward();
		}
	}
	
	// 首页未登录时只弹出一次奖励弹窗
	private boolean shouldShowGuide() {
		// Because of rewardDialogShown, the dialog shows at most once per fragment instance. The
		// activity check keeps it from being built without an owner.
		return InviteManager.getInstance().isRegisterAwardEnabled() && !rewardDialogShown
				&& videoPresenter.isMainPage() && !isLoggedIn()
				&& getActivity() != null;
	}
	
	/**
	 * Id most recently sent to reportWatch.
	 */
	private String watchedRecordingId;
	
	/**
	 * Does nothing when no video is bound or when the reward manager says to skip this id.
	 * Otherwise it sends whole seconds watched: the full duration on completion, or else the
	 * current position, so 42,800 ms gives 42. It also logs an analytics event with the watched
	 * seconds and the player's duration value.
	 */
	private void reportWatchProgress(boolean complete) {
		if (StringUtils.isEmpty(recordingId)) {
			return;
		}
		if(WatchRewardManager.getInstance().shouldSkipReport(recordingId,
				(int)VideoPlayerManager.getInstance().getDuration())) {
			return;
		}
		long playerTime = (complete ? VideoPlayerManager.getInstance().getDuration()
				: VideoPlayerManager.getInstance().getCurrentPosition()) / 1000;
		watchedRecordingId = recordingId;
		videoPresenter.reportWatch(watchedRecordingId, playerTime);
		Bundle bundle = new Bundle();
		bundle.putString("watched_s", "" + playerTime);
		bundle.putString("total_s", "" + VideoPlayerManager.getInstance().getDuration());
		Analytics.logEvent(AnalyticsEvent.VIDEO_WATCH, bundle);
	}
	
	@Override
	public void showUserInfo(UserInfo userInfo) {
		videoPresenter.updateUserInfo(userInfo);
	}
	
	@Override
	public void applyFollow(String userId, boolean followed) {
		videoPresenter.follow(userId, followed);
	}
	
	@Override
	public void applyLike(String recordingId, boolean liked) {
		videoPresenter.like(recordingId, liked);
	}
	
	@Override
	public void applyVideoUrl(String recordingId, String videoUrl) {
		videoPresenter.updateVideoUrl(recordingId, videoUrl);
	}
	
	@Override
	public void applyCover(String recordingId, String coverUrl) {
		// The HUD is shown while the cover update is in flight.
		HudHelper.show(rootView);
		videoPresenter.updateCover(recordingId, coverUrl);
	}
	
	@Override
	public void onPageSettled() {
		// Also called when the hourly countdown finishes, so the feed is reloaded at that point as
		// well.
		videoPresenter.reload(false, true);
	}
	
	@Override
	public void onNoMoreVideos() {
		// Only a standalone VideoActivity is closed when the feed runs out. The main page stays
		// open.
		if (isAdded() && getActivity() != null) {
			if (getActivity() instanceof VideoActivity) {
				((VideoActivity) getActivity()).finish();
			}
		}
	}
	
	@Override
	public void setGestureLayout(GestureProxyLayout gestureLayout) {
		this.gestureLayout = gestureLayout;
	}
	
	@Override
	public void onSlideStarted() {
	
	}
	
	@Override
	public void onSlideStateChanged(int newState) {
		// A positive state means a slide is in progress: playback pauses and the slide is locked.
		// State 0 means it has settled: playback resumes and the slide is unlocked. Negative
		// values are ignored. The activity must be a SlideActivity.
		if (!isAdded()) {
			return;
		}
		if (newState > 0) {
			visibleToUser = false;
			VideoPlayerManager.getInstance().pause(this);
			actionHandler.pause();
			((SlideActivity) getActivity()).lockSlide();
		} else if (newState == 0) {
			visibleToUser = true;
			VideoPlayerManager.getInstance().resume(this);
			actionHandler.resume();
			((SlideActivity) getActivity()).unlockSlide();
		}
	}
	
	@Override
	public void onInputScrolled(int scrolledY) {
		if (videoPresenter.isMainPage()) {
			return;
		}
		// Scrolling 15dp or more hides the bar and the keyboard, and scrolling back below that
		// shows it again. The visibility checks avoid repeated hide calls.
		if (scrolledY >= keyboardThresholdPx) {
			if (inputLayout.getVisibility() != View.GONE) { //播放页面隐藏键盘
				inputLayout.setVisibility(View.GONE);
				KeyboardUtils.hideKeyboard(commentEditor);
			}
		} else {
			if (inputLayout.getVisibility() != View.VISIBLE) {
				inputLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// Fast repeated clicks are dropped before any branch runs.
		if (ClickFilter.isFastClick()) {
			return;
		}
		if (view.getId() == R.id.video_back) { //关闭
			getActivity().finish();
		} else if (view.getId() == R.id.icon_send) { // 提交评论
			if (!isLoggedIn()) {
				Navigator.openLogin(getActivity(), "login_from_send_comment");
			} else {
				// Trimmed blank text is ignored. The editor is cleared and the panel closed before
				// posting, and the text is encoded with SongParams.
				String content = commentEditor.getText().toString().trim();
				if (!StringUtils.isEmpty(content)) {
					VideoInfo videoInfo = actionHandler.getCurrentVideo();
					if (videoInfo != null) {
						commentEditor.setText("");
						hideInputPanel();
						videoPresenter.postComment(videoInfo.recording_id,
								SongParams.encodeComment(content)); // 提交评论
					}
				}
			}
		} else if (view.getId() == R.id.keyboard_mask) {
			hideInputPanel();
		} else if (view.getId() == R.id.reward_countdown) {
			ClickFilter.preventDoubleClick(view);
			if (!isLoggedIn()) {
				Navigator.showLogin(getActivity());
			} else if (HourRewardManager.getInstance().isRewardAvailable()) {
				HourRewardManager.getInstance().claimReward(new HourRewardManager.RewardCallback() {
					@Override
					public void onSuccess(HourReward reward) {
						showRewardFloat(timeRewardLayout, R.id.reward_text, HourRewardManager.getInstance().getRewardAmount());
						updateRewardCountdown();
						startRewardCountdown(reward.remaining);
					}
					
					@Override
					public void onFailure() {
					
					}
				});
			} else {
				showRewardNotification();
			}
		} else if (view.getId() == R.id.video_counter_layout) {
			// Opens the reward page and requests a pending reward again if one exists.
			if (!isLoggedIn()) {
				Navigator.showLogin(getActivity());
			} else {
				Navigator.openWebPage(getActivity(), InviteManager.getInstance().getRewardPageUrl());
				if (WatchRewardManager.getInstance().isRewardPending()) {
					WatchRewardManager.getInstance().requestReward();
				}
			}
		}
	}
	
	private void startRewardCountdown(int leftTime) {
		// Only one countdown runs at a time. The field is cleared in onFinish, so a later call can
		// start a new timer. Zero or fewer seconds start nothing.
		if (!InviteManager.getInstance().isHourRewardEnabled() || !isLoggedIn() || !videoPresenter.isMainPage()
				|| rewardCountDownTimer != null || leftTime <= 0) {
			return;
		}
		// Runs for leftTime seconds plus 500 ms, ticking every second. For 60 seconds that is
		// 60,500 ms. Each tick reads the remaining time again through updateRewardCountdown
		// instead of using millisUntilFinished.
		rewardCountDownTimer = new CountDownTimer(leftTime * 1000 + 500, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				updateRewardCountdown();
			}
			
			@Override
			public void onFinish() {
				updateRewardCountdown();
				onPageSettled();
				rewardCountDownTimer = null;
			}
		};
		rewardCountDownTimer.start();
	}
	
	/**
	 * Shows a simple dialog with the hourly reward amount, skipped when the fragment is detached
	 * or not visible.
	 */
	private void showRewardNotification() {
		if (isDetached() || !isVisible()) {
			return;
		}
		Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reward_notification_layout);
		((TextView) dialog.findViewById(R.id.message))
				.setText(getString(R.string.time_reward_message, HourRewardManager.getInstance().getRewardAmount()));
		((TextView) dialog.findViewById(R.id.confirm_btn))
				.setOnClickListener(v -> dialog.dismiss());
		dialog.show();
	}
	
	@Override
	public void onEmojiToggled() {
		// If the emoji drawer is showing, it switches back to the keyboard and keeps the
		// placeholder, so the keyboard height logic can resize it. Otherwise it hides the
		// placeholder, opens the drawer in its place and marks the input active.
		if (inputAwareLayout.getCurrentInput() == emojiconsView) {
			placeholderView.setVisibility(View.VISIBLE);
			emojiShown = true;
			inputAwareLayout.showSoftkey(commentEditor);
		} else {
			placeholderView.setVisibility(View.GONE);
			inputAwareLayout.show(commentEditor, emojiconsView);
			setInputActive(true);
		}
	}
	
	@Override
	public void onEmojiClosed() {
		inputPanel.hideEmojiDrawer();
	}
	
	@Override
	public void onPageShown() {
		// In a non-main activity, the activity's slide gesture is locked while the page is shown
		// and unlocked when it is hidden.
		if (getActivity() != null
				&& !(getActivity() instanceof MainActivity)) {
			((BaseActivity) getActivity()).lockSlide();
		}
	}
	
	@Override
	public void onPageHidden() {
		if (getActivity() != null
				&& !(getActivity() instanceof MainActivity)) {
			((BaseActivity) getActivity()).unlockSlide();
		}
	}
	
	@Override
	public void restoreInputHint() {
		// The hint is reset only for empty text, and only before the emoji drawer has ever been
		// toggled.
		if (!emojiShown) {
			if (commentEditor.getText().length() == 0) {
				commentEditor.setHint(R.string.input_comment_hint);
			}
		}
	}
	
	/**
	 * Returns whether a keyboard or drawer was open. Input is deactivated either way, which hides
	 * the mask, the cursor and the keyboard.
	 */
	public boolean hideInputPanel() {
		boolean hidden;
		if (inputAwareLayout.isInputOpen()) {
			inputAwareLayout.hideCurrentInput(commentEditor);
			hidden = true;
		} else {
			hidden = false;
		}
		setInputActive(false);
		return hidden;
	}
	
	/**
	 * The player is resumed every time, but the pager handler only while the page is visible.
	 * Reward views and the countdown are refreshed, and a countdown starts if none is running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		paused = false;
		VideoPlayerManager.getInstance().resume(this);
		if (visibleToUser) {
			actionHandler.resume();
		}
		updateRewardViews();
		updateRewardCountdown();
		startRewardCountdown(HourRewardManager.getInstance().getRemainingSeconds());
		// The watch timer resumes only for logged-in users with the watch reward turned on; onPause
		// pauses it again.
		if (InviteManager.getInstance().isWatchRewardEnabled() && isLoggedIn()) {
			WatchRewardManager.getInstance().resumeTimer();
		}
		// Added on each resume and removed in onStop, so reward progress callbacks arrive only
		// between resume and stop.
		WatchRewardManager.getInstance().addListener(this);
		VideoStatistics.trackResume();
	}
	
	/**
	 * Stops playback, the pager, the loading animation and, for logged-in users, the watch-reward
	 * timer.
	 */
	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		VideoPlayerManager.getInstance().pause(this);
		actionHandler.pause();
		loadingSlider.clearAnimation();
		if (InviteManager.getInstance().isWatchRewardEnabled() && isLoggedIn()) {
			WatchRewardManager.getInstance().pauseTimer();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		WatchRewardManager.getInstance().removeListener(this);
		// Reports how much of the current video was watched before the fragment stops.
		reportWatchProgress(false);
		actionHandler.stop();
	}
	
	/**
	 * Releases the collaborators created in onCreateView, cancels any running countdown and drops
	 * the comment draft.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		VideoPlayerManager.getInstance().unregister(this);
		if (actionHandler != null) {
			actionHandler.release();
		}
		if (keyboardDetector != null) {
			keyboardDetector.release();
		}
		if (videoPresenter != null) {
			videoPresenter.destroy();
		}
		if (rewardCountDownTimer != null) {
			rewardCountDownTimer.cancel();
		}
		CommentDraftStore.getInstance().clear();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Same pause and resume pairing as onSlideStateChanged, but the slide lock is not touched.
		if (!hidden) {
			visibleToUser = true;
			VideoPlayerManager.getInstance().resume(this);
			actionHandler.resume();
		} else {
			visibleToUser = false;
			VideoPlayerManager.getInstance().pause(this);
			actionHandler.pause();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reports progress when the fragment stops being visible to the user.
		if (!isVisibleToUser) {
			reportWatchProgress(false);
		}
	}
	
	/**
	 * Pauses only the handler. resumePlayback resumes both the handler and the player.
	 */
	public void pausePlayback() {
		actionHandler.pause();
	}
	
	public void resumePlayback() {
		actionHandler.resume();
		VideoPlayerManager.getInstance().resume(this);
	}
	
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFocusChangedEvent(FocusEvent focusEvent) {
		// Events that arrive while the fragment is not attached are ignored.
		if (!isAdded()) {
			return;
		}
		actionHandler.updateFollowState(focusEvent.getUserId(), focusEvent.isFollowed());
	}
	
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVideoCollectEvent(ProfileLikeEvent event) {
		if (!isAdded()) {
			return;
		}
		actionHandler.refreshLikeState();
	}
	
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVideoCollectEvent(VideoCollectEvent event) {
		if (!isAdded()) {
			return;
		}
		actionHandler.updateCollectState(event.recordingId, event.collected);
		if (event.showToast) {
			ToastUtils.show(event.collected ? R.string.music_collected
					: R.string.music_uncollect);
		}
	}
	
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onVideoTitleEditEvent(VideoTitleEditEvent event) {
		// Failed edits and events that arrive while detached are ignored.
		if (!isAdded() || !event.success) {
			return;
		}
		actionHandler.updateTitle(event.recordingId, event.title);
		ToastUtils.show(R.string.video_title_modify_success);
	}
	
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	@Override
	public void onLoginEvent(LoginEvent loginEvent) {
		// The reset runs for every login event, whether or not the login succeeded.
		AwardManager.reset();
		// The register award is shown once across all sessions. After showing, the stored amount
		// is cleared and the preference flag is set so shouldShowRegisterAward stays false.
		if (loginEvent.isSuccess() && shouldShowRegisterAward() ) {
			AwardDialog awardDialog = new AwardDialog(getContext(), true);
			awardDialog.setOwnerActivity(getActivity());
			awardDialog.setAwardAmount(LoginManager.getInstance().getRegisterAward());
			awardDialog.show();
			LoginManager.getInstance().clearRegisterAward();
			AppPreferences.getInstance().putBoolean(registeredAwardShowKey, true);
		}
		if (loginEvent.isSuccess()) { //登录成功
			// After a successful login the watch-reward config and progress are reloaded and the
			// timer restarts for the current video.
			WatchRewardManager.getInstance().reloadConfig();
			WatchRewardManager.getInstance().reloadProgress();
			resetWatchTimer();
		}
	}
	
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onRewardConfigChangedEvent(RewardConfigChangedEvent event) {
		// A config change can switch either reward on or off, so both displays are rebuilt.
		updateRewardCountdown();
		updateRewardViews();
	}
	
	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGotWatchVideoRewardEvent(WatchVideoRewardEvent event) {
		// If the ring is already full at 100, the float is shown now. Otherwise only the amount is
		// stored.
		watchRewardAmount = event.amount;
		if (rewardProgressBar.getProgress() == 100) {
			onWatchRewardReady();
		}
	}
	
	private boolean shouldShowRegisterAward() {
		// The register award string must parse as a number, because Float.parseFloat throws for
		// text that does not. Values such as "0" or "0.00" suppress the dialog.
		return InviteManager.getInstance().isRegisterAwardEnabled() && videoPresenter.isMainPage()
				&& !AppPreferences.getInstance().getBoolean(registeredAwardShowKey, false)
				&& Float.parseFloat(LoginManager.getInstance().getRegisterAward()) != 0 && getActivity() != null;
	}
	
	public void setSearchVisible(boolean visible) {
		// May be called before the view exists. The flag is stored and applied by the
		// updateSearchVisibility call in onCreateView.
		searchVisible = visible;
		updateSearchVisibility();
	}
	
	private void updateSearchVisibility() {
		if (rootView != null && rootView.findViewById(R.id.search) != null)
			rootView.findViewById(R.id.search).setVisibility(searchVisible ? View.VISIBLE : View.GONE);
	}
	
	public void refreshFeed() {
		// Does nothing while the first load is still running or a refresh is already showing.
		// Load-more is finished before the refresh spinner appears.
		if (isAdded() && !loading && refreshLayout != null && !refreshLayout.isRefreshing()) {
			refreshLayout.finishLoadMore();
			refreshLayout.setRefreshing(true);
			videoPresenter.loadVideos(true);
			Analytics.logEvent(AnalyticsEvent.FEED_REFRESH, (Bundle) null);
		}
		
	}
	
	/**
	 * Prepares the upload, takes over as its listener, shows the strip and the cover if a cover
	 * path exists, and only then starts the upload.
	 */
	public void onUploadStarted(RecordInfo uploadInfo) {
		RecordStatus.status = -1;
		UploadManager.getInstance().prepare(getActivity(), AppConfig.getInstance().getUploadUrl(), uploadInfo);
		UploadManager.getInstance().setListener(this);
		uploadContainer.setVisibility(View.VISIBLE);
		if(!StringUtils.isEmpty(uploadInfo.coverPath)) {
			ImageLoaderHelper.getInstance().loadImage(Uri.fromFile(new File(uploadInfo.coverPath)).toString(), uploadCoverView);
		}
		UploadManager.getInstance().start();
	}
	
	@Override
	public void onUploadReset() {
		uploadProgressBar.setProgress(0);
		uploadContainer.setVisibility(View.GONE);
	}
	
	@Override
	public void onUploadSucceeded(RecordResult result) {
		// A successful upload hides and resets the strip, then publishes the result through the
		// current activity.
		uploadProgressBar.setProgress(0);
		uploadContainer.setVisibility(View.GONE);
		new ShareVideoPublisher.Task(AppSession.getInstance().getCurrentActivity())
				.publish(result);
	}

	@Override
	public void onUploadCleared() {
		uploadProgressBar.setProgress(0);
		uploadContainer.setVisibility(View.GONE);
	}

	@Override
	public void onUploadShown() {
		uploadProgressBar.setProgress(0);
		uploadContainer.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onUploadProgress(int progress, RecordInfo uploadInfo) {
		// If the strip is hidden when progress arrives, it is shown again and the cover is loaded
		// before the bar updates.
		if (uploadContainer != null && uploadContainer.getVisibility() == View.GONE) {
			uploadContainer.setVisibility(View.VISIBLE);
			if (uploadInfo != null && !StringUtils.isEmpty(uploadInfo.coverPath)) {
				ImageLoaderHelper.getInstance().loadImage(Uri.fromFile(new File(uploadInfo.coverPath)).toString(), uploadCoverView);
			}
		}
		uploadProgressBar.setProgress(progress);
	}
	
	@Override
	public void onUploadFailed() {
		// The resend action shows the strip again, resets the record status the same way
		// onUploadStarted does and restarts the upload.
		if (isActivityAlive()) {
			new MessageDialog(getContext())
					.setTitleAndMessage(R.string.upload_fail_title, R.string.upload_fail_dialog_message)
					.setButtons(R.string.cancel, v -> {}, R.string.upload_resend, v -> {
						onUploadShown();
						RecordStatus.status = -1;
						UploadManager.getInstance().start();
					})
					.create()
					.show();
		}
	}
	
	@Override
	public void onRewardProgress(int progress) {
		// Progress counts only for logged-in users with the watch reward on, under the daily limit
		// and on someone else's video. A value of 100 means full: the reward is requested, and
		// after 1 s the icon switches if the reward is still pending.
		if (InviteManager.getInstance().isWatchRewardEnabled() && isLoggedIn()
				&& !WatchRewardManager.getInstance().isDailyLimitReached()
				&& !LoginManager.getInstance().isCurrentUser(userId)) {
			if (progress == 100) {
				WatchRewardManager.getInstance().requestReward();
				rootView.postDelayed(() -> {
					if(WatchRewardManager.getInstance().isRewardPending()){
						updateRewardIcon();
					}
				}, 1000);
			}
			// Posted to the progress bar so the change is applied on the UI thread.
			rewardProgressBar.post(() -> rewardProgressBar.setProgress(progress));
		}
	}
	
	private void onWatchRewardReady() {
		// Floats "+amount", swaps the icon and empties the ring. If the limit is now reached, the
		// views are rebuilt after 1800 ms, which is the float's full run: 500 ms fade-in, then a
		// 300 ms offset and a 1000 ms fade-out.
		HandlerUtils.getHandler(0).post(() -> {
				if (watchRewardAmount > 0) {
					showRewardFloat(watchRewardLayout, R.id.video_reward_text, watchRewardAmount);
					updateRewardIcon();
					rewardProgressBar.setProgress(0);
				}
				if (WatchRewardManager.getInstance().isDailyLimitReached()) {
					videoCounterLayout.postDelayed(() -> updateRewardViews(), 1800);
				}
		});
	}
	
	private synchronized void updateRewardIcon() {
		ImageView rewardIcon = (ImageView) rootView.findViewById(R.id.money_icon);
		TextView waitPrompt = (TextView) rootView.findViewById(R.id.wait_prompt);
		// Shows the money icon once an amount is known, and the wait prompt while the amount is
		// still 0.
		if (watchRewardAmount > 0) {
			rewardIcon.setVisibility(View.VISIBLE);
			waitPrompt.setVisibility(View.GONE);
		} else {
			rewardIcon.setVisibility(View.GONE);
			waitPrompt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Fades the layout in over 500 ms with the "+amount" text, then hands it to hideRewardFloat,
	 * which fades it out after a 300 ms delay and sets it to gone.
	 */
	private void showRewardFloat(RelativeLayout rewardLayout, int rewardTextId, int rewardAmount) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
		alphaAnimation.setDuration(500);
		alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				hideRewardFloat(rewardLayout);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		rewardLayout.setVisibility(View.VISIBLE);
		((TextView) rewardLayout.findViewById(rewardTextId)).setText("+" + rewardAmount);
		rewardLayout.startAnimation(alphaAnimation);
	}
	
	private void hideRewardFloat(RelativeLayout rewardLayout) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setStartOffset(300);
		alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rewardLayout.setVisibility(View.GONE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		rewardLayout.startAnimation(alphaAnimation);
	}
	
	private void resetWatchTimer() {
		// Runs only for logged-in users with the watch reward enabled. Other users' videos start
		// the timer with their duration in seconds, and the user's own videos start it with 0.
		if (InviteManager.getInstance().isWatchRewardEnabled() && isLoggedIn()) {
			WatchRewardManager.getInstance().resetTimer();
			if (!LoginManager.getInstance().isCurrentUser(userId)) { //自己的视频不需要启动定时任务了，只需要更新提示信息
				WatchRewardManager.getInstance().startWatchTimer(recordingId,
						VideoPlayerManager.getInstance().getDuration() / 1000);
			} else {
				WatchRewardManager.getInstance().startWatchTimer(recordingId, 0L);
			}
		}
	}
}
