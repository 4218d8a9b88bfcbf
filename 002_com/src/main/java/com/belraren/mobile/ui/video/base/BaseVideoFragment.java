/*
 * Abstract vertical video feed page that ties a VideoLoader playlist, a presenter supplied by the
 * subclass, and the shared VideoPlayerManager together. onCreateView builds the loader, wires
 * pull-to-refresh and load-more to it, and the loader's listener callbacks hand new lists to the
 * presenter or reset the refresh UI on failure. Playback depends on three conditions:
 * isVisibleFlag, isPaused and the user-visible hint. Lifecycle callbacks, page visibility and
 * horizontal scrolling update these flags before they switch or detach this fragment as the
 * player's host and resume or pause the presenter. A player error starts a private-video
 * verification, sent at most once until the next item click; on success it refreshes the current
 * video's URLs and restarts playback through the proxy cache.
 */
package com.belraren.mobile.ui.video.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.belraren.mobile.model.club.PrivateVideoVerifyResult;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.BaseActivity;
import com.belraren.mobile.ui.BaseFragment;
import com.belraren.mobile.ui.LangApplication;
import com.belraren.mobile.ui.SlideActivity;
import com.belraren.mobile.ui.club.repository.ClubRepository;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.video.UpdateVideoSourcePolicy;
import com.belraren.mobile.ui.video.UserInfoCallback;
import com.belraren.mobile.ui.video.VideoActivity;
import com.belraren.mobile.ui.video.player.TextureRenderView;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.source.CurrentSource;
import com.belraren.mobile.ui.video.source2.VideoLoader;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.video.view.PullToRefreshLayout;
import com.belraren.mobile.ui.video.view.ScrollingGesture;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.mobile.ui.video.view.VideoNavigationListener;
import com.belraren.mobile.ui.video.view.VideoPageListener;
import com.belraren.mobile.ui.video.view.VideoScrollShadowView;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.hud.LoadingHud;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.AnimationHelper;
import app.util.DensityUtils;
import app.util.ScreenMetrics;
import app.util.VideoCoverPreloader;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * 视频播放页面抽象类
 */
public abstract class BaseVideoFragment extends BaseFragment
        implements VideoPageListener, GestureProxyLayout.GestureListener, VideoPlayerManager.PlayerHost,
        VideoLoader.Listener, View.OnClickListener {

    private static final String TAG = BaseVideoFragment.class.getSimpleName();
    protected PullToRefreshLayout refreshLayout;
    protected VerticalViewPager viewPager;
    protected TextureRenderView textureRenderView;
    protected TranslateAnimation loadingAnimation;
    protected VideoScrollShadowView videoScrollShadowView;
    protected View rootView;
    protected GestureProxyLayout gestureLayout;
    protected boolean muteSupported;
    protected boolean loadMoreEnabled;
    protected VideoLoader playlist;
    protected VideoNavigationListener navigationListener;
    /**
     * Holds the proxy URL once playVideoUrl has rewritten it, not the raw source URL. getUrl hands
     * this value to the player, and releaseVideo resets it to empty.
     */
    protected String currentVideoUrl = "";
    protected boolean isInMainActivity;
    protected UserInfoCallback statusListener;
    protected CurrentSource sessionManager = CurrentSource.getInstance();
    protected boolean pendingMuted;
    /**
     * Starts true. It is cleared when the page is hidden through setUserVisibleHint or a
     * horizontal scroll with a positive source, and it feeds isPlayable.
     */
    protected boolean isVisibleFlag = true;
    protected boolean isPaused = false;
    /**
     * Starts true and is cleared by the first load result or failure.
     */
    protected boolean isRefreshing = true;
    protected MessageDialog messageDialog;
    protected View loadingHint;
    protected View loadingView;
    /**
     * Ensures a burst of player errors sends one verify request; onItemClick clears it for the
     * next video.
     */
    private boolean verifyRequested = false;
    private BaseVideoPageFragment presenter;
    /**
     * Keeps the shadow view's scroll offset equal to the pager's laid-out height. For example, a
     * pager from top 0 to bottom 1920 gives an offset of 1920. It is removed in onDestroyView.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            videoScrollShadowView.setScrollOffset(bottom - top);
        }
    };

    public boolean isMainPage() {
        return isInMainActivity;
    }

    // 切换视频的时候调用
    protected void playVideoUrl(String videoUrl) {
        // The cache server is reset and the old URL marked not playing before currentVideoUrl is
        // overwritten, because after the assignment the previous URL is no longer known. A URL
        // that StringUtils reports empty is stored as is and skips prepare and proxy rewriting,
        // yet playback and the loading slider still start.
        LangApplication.getProxyCacheServer().reset();
        LangApplication.getProxyCacheServer().setPlaying(currentVideoUrl, false);
        currentVideoUrl = videoUrl;
        if (!StringUtils.isEmpty(currentVideoUrl)) {
            LangApplication.getProxyCacheServer().prepare(currentVideoUrl);
            currentVideoUrl = LangApplication.getProxyCacheServer().getProxyUrl(currentVideoUrl);
        }
        // Clearing first makes startAnimation restart the slider from its first frame.
        loadingView.clearAnimation();
        loadingView.startAnimation(loadingAnimation);
        VideoPlayerManager.getInstance().startPlayback();
    }

    /**
     * Acts only on the presenter's current video, and only when that video is private. The
     * subscription goes into the fragment's disposables.
     */
    private void verifyPrivateVideo() {
        if (verifyRequested)
            return;

        VideoInfo currentVideo = presenter.getCurrentVideo();
        if (currentVideo == null) {
            return;
        }

        if (!currentVideo.isPrivateVideo()) {
            return;
        }

        // Set before the request goes out, so further errors while it is in flight do not send
        // another.
        verifyRequested = true;
        ClubRepository repository = new ClubRepository();
        repository.verifyPrivateVideo(currentVideo.club.club_id, currentVideo.recording_id)
                .subscribe(new SingleObserver<PrivateVideoVerifyResult>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        disposables.add(disposable);
                    }

                    @Override
                    public void onSuccess(PrivateVideoVerifyResult privateVideoVerifyResult) {
                        // The user may have swiped to another video while the request ran. Results
                        // are applied only if the current video still has the same recording_id;
                        // otherwise they are dropped.
                        VideoInfo newVideo = presenter.getCurrentVideo();
                        if (newVideo != null && newVideo.recording_id.equals(currentVideo.recording_id)) {
                            newVideo.verify = privateVideoVerifyResult.getVerify();
                            newVideo.video_url = privateVideoVerifyResult.getVideo_url();
                            newVideo.long_video_url = privateVideoVerifyResult.getLong_video_url();
                            newVideo.small_static_cover_url = privateVideoVerifyResult.getSmall_static_cover_url();
                            newVideo.small_dynamic_cover_url = privateVideoVerifyResult.getSmall_dynamic_cover_url();
                            newVideo.static_cover_url = privateVideoVerifyResult.getStatic_cover_url();
                            newVideo.dynamic_cover_url = privateVideoVerifyResult.getDynamic_cover_url();
                            newVideo.first_static_cover_url = privateVideoVerifyResult.getFirst_static_cover_url();
                            // Covers are preloaded, and the refreshed video_url is played through
                            // playVideoUrl, so it also goes through the proxy cache.
                            VideoCoverPreloader.Companion.preload(newVideo);
                            playVideoUrl(newVideo.video_url);
                        }
                    }

                    // Failures are ignored and verifyRequested stays true, so this video is not
                    // verified again until an item click clears the flag.
                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * Pull-to-refresh handler; REPLACE asks the loader to swap the list rather than add to it.
     */
    private void reloadFeed() {
        playlist.load(UpdateVideoSourcePolicy.REPLACE);
    }

    @Override
    public void onBufferingStart() {
        loadingView.clearAnimation();
        loadingView.startAnimation(loadingAnimation);
    }

    @Override
    public void onBufferingEnd() {
        loadingView.clearAnimation();
    }

    /**
     * Unlike loadMoreVideos, this leaves the pull-down refresh indicator as it is.
     */
    public void onLoadMoreRequested() {
        playlist.load(UpdateVideoSourcePolicy.APPEND);
    }

    @Override
    public void onStop3() {
        LoadingHud.dismiss();
        LoadingHud.dismiss(rootView);
    }

    /**
     * Dismisses both the global HUD and the one shown on rootView in onCreateView. It then resets
     * the refresh layout so a failed pull or load-more does not leave its indicator showing.
     */
    @Override
    public void onFailed() {
        isRefreshing = false;
        LoadingHud.dismiss();
        LoadingHud.dismiss(rootView);
        ToastUtils.showCustomShortRes(R.string.network_exception_try_later);
        refreshLayout.setRefreshing(false);
        refreshLayout.reset();
    }

    @Override
    public void onRefresh2() {
        // Only a standalone VideoActivity is closed; in any other host activity this does nothing.
        if (isAdded() && getActivity() != null && getActivity() instanceof VideoActivity)
            getActivity().finish();
    }

    @Override
    public void onResume3() {
        videoScrollShadowView.setVideoSwitched();
    }

    @Override
    public void onMoreChanged(boolean hasMore) {
        // The no-more toast text is set only for collection playlists.
        refreshLayout.setHasMoreData(hasMore);
        if (playlist.isCollectionType())
            refreshLayout.setNoMoreToast(R.string.no_more_video);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returns false until createPresenter has run; after that, the presenter decides.
        return presenter != null && presenter.handleTouch(event);
    }

    @Override
    public void setLoading(boolean loading) {
        // One flag both enables pull-to-refresh and records loadMoreEnabled.
        refreshLayout.setRefreshEnabled(loading);
        loadMoreEnabled = loading;
    }

    public VideoLoader getPlaylist() {
        return playlist;
    }

    @Override
    public boolean isPlayable() {
        // All three must hold. For example, a selected, visible page inside a paused activity
        // gives false.
        return isVisibleFlag && !isPaused && getUserVisibleHint();
    }

    @Override
    public void onIndexChanged(int index) {
        presenter.setCurrentIndex(index, true);
    }

    public int getCurrentIndex() {
        // Returns 0 before onCreateView has built the playlist.
        if (playlist == null)
            return 0;
        return playlist.getSourceList().getCurrentIndex();
    }

    protected BaseVideoPageFragment getPresenter() {
        return presenter;
    }

    /**
     * Called once from onCreateView, after the views and loader exist and before setupRootView, so
     * a subclass's setupRootView can use getPresenter.
     */
    protected abstract BaseVideoPageFragment createPresenter();

    /**
     * An override may supply another layout, but it must contain fake_video_scroll_view,
     * view_pager, video_back, loading_slider, swipe_refresh and tv_loading_hint, which
     * onCreateView uses without null checks.
     */
    protected View setupRootViewInflate(LayoutInflater inflator, @Nullable ViewGroup container) {
        return inflator.inflate(R.layout.fragment_basic_video, container, false);
    }

    protected abstract void setupRootView(View rootView);

    protected abstract void onPageHidden();

    protected abstract void onPageShown();

    protected void pausePlayback(String from) {
        // The from argument only names the caller; this base version ignores it.
        presenter.onPaused();
    }

    protected void loadMoreVideos() {
        // Stops the pull-down indicator first, so it does not keep showing while items are
        // appended.
        refreshLayout.setRefreshing(false);
        playlist.load(UpdateVideoSourcePolicy.APPEND);
    }

    protected void resumePlayback(String from) {
        presenter.onResumed();
    }

    protected void openBaseActivity() {
        // Locks the host activity's slide; does nothing when detached or inside MainActivity.
        if (getActivity() == null || getActivity() instanceof MainActivity) {
            return;
        }
        ((BaseActivity)getActivity()).lockSlide();
    }

    @Override
    public void onClick(View v) {
        // Repeated taps on back within the double-click window are dropped, so finish() is not
        // called twice. Only back is checked here: a subclass checks its own taps, and a second
        // check of the same tap a millisecond later would take it for a double click.
        if (v.getId() == R.id.video_back && !AnimationHelper.isDoubleClick()) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound here and unbound in onDestroy, so the host binding spans the fragment's whole
        // lifetime, not just its view.
        VideoPlayerManager.getInstance().bindHost(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isInMainActivity = getActivity() != null && getActivity() instanceof MainActivity;

        // Whether the host is MainActivity picks the loader variant.
        playlist = VideoLoader.createForSource(isInMainActivity);
        playlist.setListener(this);

        rootView = setupRootViewInflate(inflater, container);

        videoScrollShadowView = rootView.findViewById(R.id.fake_video_scroll_view);
        textureRenderView = videoScrollShadowView.getTextureView();
        // The shadow view's texture becomes the shared player's output surface.
        VideoPlayerManager.getInstance().attachSurfaceView(textureRenderView);
        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.addOnLayoutChangeListener(layoutChangeListener);
        viewPager.setScrollListener((scrollX, scrollY) -> videoScrollShadowView.updateScroll(scrollX, scrollY));
        View videoBack = rootView.findViewById(R.id.video_back);
        // The back button is hidden for primary playlists and shown otherwise.
        videoBack.setVisibility(playlist.isPrimaryType() ? View.GONE : View.VISIBLE);
        videoBack.setOnClickListener(this);

        loadingView = rootView.findViewById(R.id.loading_slider);
        // The slider travels left by one screen width plus 130dp in pixels. For example, a 1080px
        // screen with 390px for the 130dp moves 1470px every 1.5 seconds. It repeats until
        // clearAnimation.
        int sliderWidth = ScreenMetrics.getInstance().getScreenWidth() + DensityUtils.dp2px(130.0F, getActivity());
        loadingAnimation = new TranslateAnimation(0, -sliderWidth, 0, 0);
        loadingAnimation.setDuration(1500);
        loadingAnimation.setRepeatCount(Animation.INFINITE);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(this::reloadFeed);
        refreshLayout.setOnLoadMoreListener(this::loadMoreVideos);
        // The lambda reads loadingHint when it runs, so the field only needs to be assigned before
        // the first call.
        refreshLayout.setShowLoadingListener(() -> {
            // show loading UI
            if (loadingHint.getVisibility() != View.VISIBLE) {
                loadingHint.setVisibility(View.VISIBLE);
            }
        });

        loadingHint = rootView.findViewById(R.id.tv_loading_hint);

        // The HUD shown here is dismissed by onFailed or onStop3.
        presenter = createPresenter();
        LoadingHud.show(rootView);

        // These run after the presenter exists, so callbacks they trigger can reach it.
        playlist.applyEndState();
        playlist.restoreSource();
        setupRootView(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null checks cover a fragment destroyed before onCreateView set these fields.
        VideoPlayerManager.getInstance().unbindHost(this);
        if (presenter != null)
            presenter.clearAdapter();
        if (playlist != null)
            playlist.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the listener added in onCreateView.
        viewPager.removeOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    public void onError(int error) {
        // Every error code leads to the same verification attempt; the code itself is not
        // inspected.
        verifyPrivateVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the page the user sees reacts; a hidden page was already paused through
        // setUserVisibleHint.
        if (getUserVisibleHint()) {
            isPaused = true;
            VideoPlayerManager.getInstance().onHostDetached(this);
            pausePlayback("onPause");
            loadingView.clearAnimation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            isPaused = false;
            VideoPlayerManager.getInstance().switchHost(this);
            // Checking isVisibleFlag keeps a page hidden by a horizontal scroll paused when the
            // activity resumes.
            if (isVisibleFlag)
                resumePlayback("onResume");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.hideCover();
    }

    public void pauseFromOutside() {
        pausePlayback("pause");
    }

    public void releaseVideo() {
        // Stops the player and clears the URL, so getUrl returns empty until playVideoUrl runs
        // again. It then shows loading and resets the presenter.
        stopLoadingAnimation();
        VideoPlayerManager.getInstance().stopPlayer();
        currentVideoUrl = "";
        presenter.showLoading();
        getPresenter().reset();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists, super only records the hint; onResume reads it later.
        if (isViewCreated()) {
            if (isVisibleToUser) {
                isVisibleFlag = true;
                VideoPlayerManager.getInstance().switchHost(this);
                resumePlayback("setUserVisibleHint");
                onPageShown();
            } else {
                isVisibleFlag = false;
                VideoPlayerManager.getInstance().onHostDetached(this);
                pausePlayback("setUserVisibleHint");
                onPageHidden();
            }
        }
    }

    public void resumeVideo() {
        // Unlike setUserVisibleHint, this resumes first and switches host afterwards; it does not
        // touch isVisibleFlag.
        resumePlayback("resume");
        VideoPlayerManager.getInstance().switchHost(this);
    }

    protected void stopLoadingAnimation() {
        loadingView.clearAnimation();
    }

    @Override
    public void onRenderStart() {
        // The first rendered frame marks the current video watched and stops the slider.
        if (presenter != null)
            presenter.markCurrentWatched();
        loadingView.clearAnimation();
    }

    protected void openMainActivity() {
        // Unlocks the host activity's slide; does nothing when detached or inside MainActivity.
        if (getActivity() == null || getActivity() instanceof MainActivity) {
            return;
        }
        ((BaseActivity)getActivity()).unlockSlide();
    }

    @Override
    public TextureRenderView getRenderView() {
        return textureRenderView;
    }

    @Override
    public void onPlaybackComplete() {
        // Forwards completion to the presenter's onPlayStarted.
        presenter.onPlayStarted();
    }

    @Override
    public String getUrl() {
        return currentVideoUrl;
    }

    @Override
    public void onHostReplaced() {
        if (presenter != null)
            presenter.showLoading();
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (presenter == null)
            return;
        VideoInfo currentVideo = presenter.getCurrentVideo();
        if (currentVideo == null)
            return;

        // True only for portrait frames. For example, 720x1280 gives true, while 1280x720 and
        // 720x720 give false.
        currentVideo.canMatch = height > width;
    }

    @Override
    public void setMuted(boolean mute) {
        // Ignored unless a subclass sets muteSupported. The value is kept in pendingMuted and
        // passed to onVisibilityChanged, which does nothing here.
        if (!muteSupported)
            return;
        pendingMuted = mute;
        onVisibilityChanged(mute);
    }

    protected void onVisibilityChanged(boolean mute) {
        // no-op
    }

    @Override
    public void onVideosLoaded(List<VideoInfo> videoInfos, int checkpointIndex, UpdateVideoSourcePolicy policy, boolean latter) {
        // The refresh UI is reset even when videoInfos is null, so an empty result still stops the
        // spinner. Only non-null lists reach the presenter.
        isRefreshing = false;
        refreshLayout.setRefreshing(false);
        refreshLayout.reset();
        loadingHint.setVisibility(View.GONE);
        if (videoInfos == null)
            return;
        presenter.setVideoList(videoInfos, checkpointIndex, policy, latter);
    }

    @Override
    public void setCompletionAction(final VideoPlayerManager.CompletionAction action) {
        // The dialog is built once and reused, so its confirm button always runs the action
        // captured at the first call. The dialog cannot be cancelled, so the user must choose a
        // button. It is shown only when not already showing and the page is playable.
        FragmentActivity activity = getActivity();
        if (!isContextAlive()) {
            return;
        }
        boolean init = false;
        if (messageDialog == null) {
            init = true;
            messageDialog = new MessageDialog(activity).setMessage(R.string.watch_video_network_prompt).
                    setCancelAndConfirm(R.string.cancel, null, R.string.continue_watch, v -> action.run());
        }
        if (init) {
            messageDialog.setCancelable(false);
            messageDialog.setCanceledOnTouchOutside(false);
        }
        if (!messageDialog.isShowing() && isPlayable())
            messageDialog.show();
    }

    public void setStatusListener(UserInfoCallback commentStatusCallback) {
        this.statusListener = commentStatusCallback;
    }

    @Override
    public void onItemClick(@NonNull VideoInfo videoInfo, @NonNull VideoItemView videoItemView, int index) {
        // Clearing the flag lets the newly tapped video be verified once if it fails to play.
        verifyRequested = false;
        playVideoUrl(videoInfo.video_url);
    }

    @Override
    public void onVideoSelected(int index, VideoInfo videoInfo) {
        if (presenter != null) {
            presenter.onPageSelected();
        }

        if (navigationListener != null) {
            // Passes along the gesture layout's current state with the selection.
            navigationListener.onVideoNavigate(index, videoInfo, gestureLayout.getGestureState());
        }
    }

    @Override
    public void onGesture(ScrollingGesture gesture) {
    }

    @Override
    public void setGestureLayout(GestureProxyLayout gestureProxyLayout) {
        this.gestureLayout = gestureProxyLayout;
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onHorizontalScroll(int source) {
        if (!isAdded())
            return;

        // A positive source pauses playback and locks the slide, and zero resumes and unlocks it.
        // Negative values change nothing.
        if (source > 0) {
            isVisibleFlag = false;
            VideoPlayerManager.getInstance().onHostDetached(this);
            pausePlayback("onVideoPageHorizontallyScrolling");
            ((SlideActivity)getActivity()).lockSlide();
        } else if (source == 0) {
            isVisibleFlag = true;
            VideoPlayerManager.getInstance().switchHost(this);
            resumePlayback("onVideoPageHorizontallyScrolling");
            openMainActivity();
        }
    }

    public void setNavigationListener(VideoNavigationListener callback) {
        this.navigationListener = callback;
    }
}
