/*
 * Drives the pages of a vertical short-video pager. initHolder looks up each page's views once
 * into a VideoViewHolder, and bindItem fills them from the shared videos list each time a page is
 * bound: author, description, counts, labels, ad widgets and rocket widgets. The page on screen is
 * tracked through currentView, selectedIndex and keptIndex, and most public methods act on that
 * page; the neighbour-update methods also patch the pages one before and one after it, found by
 * their Integer view tag. Taps and gestures on the current page become like, follow, rocket,
 * comment and navigation actions, which update the VideoInfo model, log analytics and call the
 * VideoActionListener. Timed work (the double-tap guide, the follow pulse, the delayed follow
 * request, the ad button colour change and the rocket tip) is posted on handlers or views, and
 * each piece has its own cancel points, noted on its field. While the current video is a splash
 * ad, clicks, taps and long presses are suppressed.
 */
package com.belraren.mobile.ui.video;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.discovery.BannerItem;
import com.belraren.mobile.model.main.Advertisement;
import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.place.CheckInPlaceInfo;
import com.belraren.mobile.model.record.TOPInfo;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.topic.TopicItemInfo;
import com.belraren.mobile.model.video.FaceuInfo;
import com.belraren.mobile.model.video.FolloweeVideoInfo;
import com.belraren.mobile.model.video.MentionInfo;
import com.belraren.mobile.model.video.MutualInfo;
import com.belraren.mobile.model.video.TagInfo;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.follow.FollowCache;
import com.belraren.mobile.ui.follow.FollowManager;
import com.belraren.mobile.ui.follow.StaticFollowCache;
import com.belraren.mobile.ui.guide.DoubleTapPraiseGuide;
import com.belraren.mobile.ui.guide.Guide;
import com.belraren.mobile.ui.guide.GuideManager;
import com.belraren.mobile.ui.guide.HomeFollowGuide;
import com.belraren.mobile.ui.guide.RocketModule;
import com.belraren.mobile.ui.guide.SlideToPersonalGuide;
import com.belraren.mobile.ui.guide.SlideUpSwitchGuide;
import com.belraren.mobile.ui.login.UserSession;
import com.belraren.mobile.ui.rocket.view.ConsumeRocketBubbleTextView;
import com.belraren.mobile.ui.rocketsend.RocketSendView;
import com.belraren.mobile.ui.rocketsend.RocketState;
import com.belraren.mobile.ui.share.ShareManager;
import com.belraren.mobile.ui.task.CommonDialog;
import com.belraren.mobile.ui.video.base.VideoActionParams;
import com.belraren.mobile.ui.video.base.VideoPageAdapter;
import com.belraren.mobile.ui.video.base.VideoViewHolderException;
import com.belraren.mobile.ui.video.player.VideoPlayerManager;
import com.belraren.mobile.ui.video.source.VideoDataSource;
import com.belraren.mobile.ui.video.view.MarqueeText;
import com.belraren.mobile.ui.video.view.RankingDraweeView;
import com.belraren.mobile.ui.video.view.VerticalViewPager;
import com.belraren.mobile.ui.video.view.VideoActionListener;
import com.belraren.mobile.ui.video.view.VideoItemView;
import com.belraren.mobile.widgets.CollectionEntranceView;
import com.belraren.mobile.widgets.PraiseAnimator;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.mobile.widgets.banner.Banner;
import com.belraren.mobile.widgets.banner.BannerAdaper;
import com.belraren.mobile.widgets.dialog.EditTextDialog;
import com.belraren.mobile.widgets.mention.MentionUtils;
import com.belraren.shortvideo.R;

import app.config2.AppConfig;
import app.util.AnalyticsEvents;
import app.util.AnimationDrawableHelper;
import app.util.AnimationHelper;
import app.util.AnimationUtils2;
import app.util.AppAnalytics;
import app.util.ConfigManager;
import app.util.CountFormatter;
import app.util.DensityUtils;
import app.util.NavigationUtils;
import app.util.NotificationPrompt;
import app.util.SplashAdManager;
import app.util.TimeUtils;
import app.util.UriRouter;
import app.util.ViewUtils;
import app.config.StorageConfig;
import app.net.RetrofitClient;
import app.network.download.SchedulerTransformers;
import app.pref.CommonPrefs;
import app.log.ExecutorUtils;
import app.log.LogUtils;
import app.log.NetworkUtils;
import app.log.StringUtils;

import io.reactivex.Observable;


import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

/**
 * Acts as the click listener for every tappable view that bindItem wires up, and as the item
 * gesture listener for taps on the page. It reads and writes the adapter state it inherits, such
 * as videos, currentView, previousView, selectedIndex, keptIndex and autoPlay. Most methods cast
 * currentView's holder to VideoViewHolder without checking its type, so every page must be created
 * through createViewHolder.
 */
public class VideoItemController extends VideoPageAdapter implements View.OnClickListener, VideoItemView.ItemGestureListener {
    /**
     * Used only by scheduleRocketTip, as the fallback delay of 5000 ms when the configured effect
     * time is zero seconds.
     */
    private static final int AUTO_NEXT_DELAY_MS = 5000;
    private static final String TAG15 = VideoItemController.class.getSimpleName();
    /**
     * The last delayed follow request posted by onFollowClick. It is kept so that reset can remove
     * it from mainHandler before it fires. Only the latest request is held, so an earlier one that
     * is still pending is no longer reachable through this field.
     */
    private Runnable followRunnable;
    /**
     * The pending switch of the ad button to its strong colour. startAdAnimation removes the
     * previous one before posting a new one, and reset removes whatever is stored here from the
     * main executor handler.
     */
    private Runnable adRunnable;
    /**
     * Holds the delayed double-tap guide check that showVideoAt posts on currentView. pause,
     * stopPrevious, hideBackground and releaseResources remove it, so the guide never appears over
     * a page that is paused or has been left.
     */
    private Runnable autoNextRunnable;
    // Re-reads currentView when it fires, so the animation lands on whichever page is current then.
    private final Runnable rocketTipRunnable = () -> {
        if (currentView == null) {
            return;
        }
        VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        holder.collectionView.animateToolSwitch();
    };
    /**
     * The result of the last ACTION_DOWN hit test against the ad banner. handleTouch returns it
     * for every later event of the same gesture, until the next down event recomputes it.
     */
    private boolean bannerTouched;
    /**
     * Set to true by toggleLike when a like happens, the rocket system is on and the rocket-guide
     * preference is empty; set to false when that preference has a value. reportRocketGuideClose
     * logs an event only while this is true.
     */
    private boolean rocketGuideNeeded;
    /**
     * The pulsing scale animator started by startFollowHint. A follow click and resetFollowState
     * cancel it. Each new hint replaces the reference.
     */
    private ObjectAnimator followAnimator;
    /**
     * Read only in initHolder, so this offset reaches only the holders created after
     * setStatusBarOffset is called. Pages built earlier keep their fake status bar margin.
     */
    private int statusBarOffset = 0;
    private VideoActionListener actionListener;
    /**
     * Bound to the context's main looper, so the delayed follow request runs on the UI thread
     * whichever thread builds the controller.
     */
    private Handler mainHandler;
    private boolean isAttached;
    /**
     * In the code here, only the follow-hint pulse restarts are posted on this handler. That is
     * what lets resetFollowState and a follow click clear it wholesale with
     * removeCallbacksAndMessages(null).
     */
    private Handler delayHandler;
    private boolean isFeedMode;

    public VideoItemController(VideoActionParams params) {
        super(params);
        actionListener = params.getActionEvent();
        // The rest of the constructor copies settings out of params before any page is bound.
        mainHandler = new Handler(params.getContext().getMainLooper());
        isAttached = true;
        // autoPlay starts false only when the request id equals 12. attachItemView later passes
        // this flag to setAutoPlay2, which hides the overlay content on the attached page.
        autoPlay = params.getRequestId() != 12;
        // The no-argument Handler constructor binds to the looper of the thread that runs the
        // constructor, unlike mainHandler, which names the main looper explicitly.
        delayHandler = new Handler();
        isFeedMode = params.isEnabled();
    }

    /**
     * Shows the follow reminder avatar and pulses the follow button on the current page.
     * onRocketLaunched calls it after a rocket launch. Nothing happens when there is no current
     * page or holder, when the video entry is null, when the author is live, or when the author is
     * already followed.
     */
    private void startFollowHint() {
        if (currentView == null) return;

        VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        if (holder == null) {
            return;
        }

        VideoInfo info = videos.get(holder.position);
        if (info == null) {
            return;
        }

        if (info.isUserLiveOnJalmeVia()) {
            return;
        }

        if (info.recording_author.followed) {
            return;
        }

        holder.followRemindAvatar.setVisibility(View.VISIBLE);
        loadPlaceholderImage(R.drawable.follow_remind_avatar, holder.followRemindAvatar);

        // Each run scales the follow layout from 1 to 1.25 and back to 1 in 500 ms. Together with
        // the 500 ms pause in onAnimationEnd, this gives one pulse per second until the pulse is
        // cancelled.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 1.25f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 1.25f, 1f);
        followAnimator = ObjectAnimator.ofPropertyValuesHolder(holder.followLayout, scaleX, scaleY);
        followAnimator.setDuration(500);
        followAnimator.addListener(new Animator.AnimatorListener() {
            // Animator.cancel calls onAnimationCancel and then onAnimationEnd. Without this flag,
            // cancelling the pulse would still post another start 500 ms later.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                // Cleared on every start, so a restart posted before a cancel still runs as a
                // normal pulse.
                cancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // repeat the pulse after a short pause
                delayHandler.postDelayed(animation::start, 500);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The posted restart, if one is pending, is removed separately through
                // delayHandler by resetFollowState and the follow click.
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });

        followAnimator.start();
    }

    /**
     * Shows RightNavGuideDialog once, as long as RightNavGuideState reports it not yet shown.
     * Showing a dialog on a finishing or destroyed activity fails, so those states are checked
     * first. context is cast to FragmentActivity, so the controller must be built with an activity
     * context.
     */
    private void showRightNavGuide() {
        if (!RightNavGuideState.getInstance().isGuideShown()) {
            Activity activity = (FragmentActivity) context;
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Dialog dialog = new RightNavGuideDialog(activity);
                dialog.setOwnerActivity(activity);
                dialog.show();
            }
        }
    }

    /**
     * Rebinds only the tag views of the current page (top, video and hot labels, the followee line
     * and the label group), not the whole page. currentView must be set before this is called.
     */
    private void refreshCurrentItem() {
        final VideoViewHolder viewHolder = (VideoViewHolder) currentView.getViewHolder();
        bindTagViews(viewHolder, videos.get(viewHolder.position));
    }

    /**
     * Hides the hot label, then shows the image of the first tag with location 6. It returns
     * whether such a tag exists.
     */
    private boolean bindTopLabel(final VideoViewHolder holder, VideoInfo info) {
        // An AtomicBoolean is used because a lambda can only capture an effectively final local,
        // and it serves only as a mutable holder here.
        final AtomicBoolean shown = new AtomicBoolean(false);
        final SimpleDraweeView view = holder.hotLabelView;
        view.setVisibility(View.GONE);
        if (info.tags == null || info.tags.size() <= 0) {
            return shown.get();
        }

        // No scheduler is applied, so fromIterable runs the whole chain synchronously on the
        // calling thread, and shown already holds its final value when it is read below.
        Observable.fromIterable(info.tags)
                .filter(t -> {
                    return t.location == 6;
                })
                .firstElement().doOnSuccess(item -> {
                    // shown becomes true as soon as a matching tag is found, even if bindTagImage
                    // then hides the view because the tag image is empty.
                    shown.set(true);
                    bindTagImage(view, item);
                })
                .subscribe();

        return shown.get();
    }

    /**
     * The send button and rocket amount are visible unless the video is rejected or private.
     * bindItem calls this after updateRocketVisibility, so this rule decides these two views
     * whenever the rocket system is on.
     */
    private void bindRocketViews(VideoViewHolder holder, VideoInfo info) {
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        if (!info.isVideoRejected() && !info.isPrivateVideo()) {
            holder.sendRocketView.setVisibility(View.VISIBLE);
            holder.rocketAmountText.setVisibility(View.VISIBLE);
        } else {
            holder.sendRocketView.setVisibility(View.GONE);
            holder.rocketAmountText.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the rocket container and builds a new RocketSendView from the page's rocket views and
     * the given video. The new view is stored on the holder, where getCurrentRocketBubble finds
     * it. Private videos and a disabled rocket system leave the container as it is.
     */
    private void bindRocketBubble(VideoViewHolder holder, VideoInfo info) {
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        if (info.isPrivateVideo()) {
            return;
        }

        holder.rocketContainer.removeAllViews();
        holder.rocketSendView = new RocketSendView(holder.rocketContainer, holder.sendRocketView,
                holder.commentRocketView, holder.rocketAddOneView,
                holder.rocketRemainText, holder.rocketAmountText, holder.commentView, info,
                context.getString(R.string.str_follow_remind));
    }

    /**
     * False when there is no current video. onClick, onItemTap, onItemLongPress and onItemClick
     * all check it first.
     */
    private boolean isSplashAd() {
        VideoInfo videoInfo = getCurrentVideoInfo();
        return videoInfo != null ? videoInfo.isSplashVideoAdvertisement : false;
    }

    /**
     * Returns null when there is no current page, no holder or no list, or when the holder's
     * position is outside the list. For example, position 5 with five videos returns null.
     */
    private VideoInfo getCurrentVideoInfo() {
        if (currentView != null) {
            BaseViewHolder viewHolder = currentView.getViewHolder();
            VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
            if (null != videoViewHolder && videos != null &&
                    videoViewHolder.position >= 0 && videoViewHolder.position < videos.size()) {
                return videos.get(videoViewHolder.position);
            }
        }
        return null;
    }

    /**
     * Returns the RocketSendView last built by bindRocketBubble for the current page, or null when
     * there is no current page or no bubble has been built for that holder.
     */
    private RocketSendView getCurrentRocketBubble() {
        if (currentView != null) {
            BaseViewHolder viewHolder = currentView.getViewHolder();
            VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
            return videoViewHolder.rocketSendView;
        }
        return null;
    }

    /**
     * Called with a page index. An index of 1 hides the page background and restarts the music
     * marquee; any other index stops the marquee and cancels the pending double-tap guide check.
     * Under the RIGHT_NAV policy the index alone decides. Under any other policy the holder's
     * state must also equal 1 for the background to be hidden.
     */
    @Override
    public void hideBackground(int index) {
        if (currentView == null) {
            return ;
        }
        VideoViewHolder viewHolder = (VideoViewHolder) currentView.getViewHolder();
        if (sourcePolicy == UpdateVideoSourcePolicy.RIGHT_NAV) {
            if (index == 1) {
                viewHolder.backgroundView.setVisibility(View.GONE);
                viewHolder.musicText.startMarquee();
            } else {
                viewHolder.musicText.stopMarquee();
                currentView.removeCallbacks(autoNextRunnable);
            }
        } else {
            if (index != 1 || viewHolder.state != 1) {
                viewHolder.musicText.stopMarquee();
                currentView.removeCallbacks(autoNextRunnable);
            } else {
                viewHolder.backgroundView.setVisibility(View.GONE);
                viewHolder.musicText.startMarquee();
            }
        }
    }

    @Override
    public void showVideoAt(int index) throws VideoViewHolderException {
        // The base class switches the page first, so currentView and selectedIndex below already
        // refer to the new page.
        super.showVideoAt(index);
        if (currentView == null || currentView.getViewHolder() == null) {
            return;
        }

        VideoViewHolder viewHolder = (VideoViewHolder) currentView.getViewHolder();
        viewHolder.musicText.startMarquee();

        // The guide is scheduled only for pages after the first (selectedIndex above 0), and only
        // while DoubleTapPraiseGuide is not done.
        if (selectedIndex <= 0 || GuideManager.isDone(DoubleTapPraiseGuide.class)) {
            return;
        }

        long duration = VideoPlayerManager.getInstance().getDuration();
        // A duration of 0 or less means the player has no length yet, so no delay can be computed
        // and the guide is skipped.
        if (duration <= 0) {
            return;
        }

        // Removing the previous check first keeps at most one pending check on this view. The
        // lambda is stored back into autoNextRunnable so other methods can cancel it.
        currentView.removeCallbacks(autoNextRunnable);
        currentView.postDelayed(autoNextRunnable = () -> {
            if (currentView == null || currentView.getViewHolder() == null) {
                return;
            }

            VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
            // The user has moved to another page since the check was posted, so the guide must not
            // show here.
            if (holder.position != selectedIndex) {
                return;
            }

            if (VideoDataSource.instance.getSourceType() == 12) {
                return;
            }

            // No guide is shown while a visible CommentFragment is on top.
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("CommentFragment");
            if (fragment != null && !fragment.isHidden()) {
                return;
            }

            GuideManager.withGuide(DoubleTapPraiseGuide.class, guide -> guide.show(currentView.getContext()));
        }, duration / 2);
    }

    @Override
    public void reset() {
        super.reset();
        // Removes the delayed follow request and the pending ad colour switch, so neither fires
        // after the adapter has been reset.
        if (null != mainHandler) {
            mainHandler.removeCallbacks(followRunnable);
        }
        if (adRunnable != null) {
            ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).removeCallbacks(adRunnable);
        }
    }

    @Override
    public void incrementPlayCount() {
        // After the base count update, one of two guides may be shown, depending on whether the
        // current page is the selected first page or a later one.
        super.incrementPlayCount();
        if (currentView == null || currentView.getViewHolder() == null) {
            return;
        }

        final VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        // On a selected page after the first, HomeFollowGuide is anchored to the follow button,
        // unless the author is already followed, the source type is 12 or a CommentFragment is
        // visible.
        if (holder.position > 0 && holder.position == selectedIndex) {
            try {
                VideoInfo vi = videos.get(holder.position);
                if (vi.recording_author.followed) {
                    return;
                }

                GuideManager.withGuide(HomeFollowGuide.class, guide -> {
                    if (VideoDataSource.instance.getSourceType() == 12) {
                        return;
                    }

                    FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                    Fragment fragment = fm.findFragmentByTag("CommentFragment");
                    if (fragment != null && !fragment.isHidden()) {
                        return;
                    }
                    guide.setAnchor(holder.followLayout).show(context);
                });
            } catch (Exception igore) {
            }
        } else if (holder.position == 0 && holder.position == selectedIndex) {
            if (AppConfig.isTestMode) {
                return;
            }
            // Once SlideUpSwitchGuide is done, the right navigation guide is offered directly.
            // Otherwise it follows as the slide-up guide's dismiss listener.
            if (GuideManager.isDone(SlideUpSwitchGuide.class)) {
                showRightNavGuide();
            } else GuideManager.withGuide(SlideUpSwitchGuide.class, guide -> {
                // The slide-up guide needs at least two videos to slide to. It is also skipped for
                // source type 12 and while the share panel is showing.
                if (videos == null || videos.size() <= 1 ||
                        VideoDataSource.instance.getSourceType() == 12
                        || ShareManager.getInstance().isShowing()) {
                    return;
                }

                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag("CommentFragment");
                if (fragment != null && !fragment.isHidden()) {
                    return;
                }

                VerticalViewPager viewPager = ((Activity) context).findViewById(R.id.view_pager);
                // A pager that is missing or mid-scroll (scrollY not 0) would misplace the guide,
                // so nothing is shown.
                if (viewPager == null || viewPager.getScrollY() != 0) {
                    return;
                }

                guide.setPager(viewPager).setDismissListener(() -> {
                    showRightNavGuide();
                }).show(context);
            });
        }
    }

    /**
     * Cancels the pending double-tap guide check and logs a long-video show event for the current
     * page's video.
     */
    @Override
    public void releaseResources() {
        if (currentView == null) {
            return;
        }

        currentView.removeCallbacks(autoNextRunnable);
        if (currentView.getViewHolder() != null) {
            VideoViewHolder viewHolder = (VideoViewHolder) currentView.getViewHolder();
            if (viewHolder != null) {
                VideoInfo current = videos.get(viewHolder.position);
                trackLongVideoShow(current);
            }
        }
    }

    @Override
    public void pause() throws VideoViewHolderException {
        super.pause();
        // The instanceof test also rejects a null holder, so a page without a holder is skipped.
        if (currentView != null && currentView.getViewHolder() instanceof VideoViewHolder) {
            ((VideoViewHolder) currentView.getViewHolder()).musicText.stopMarquee();
            if (currentView != null) {
                currentView.removeCallbacks(autoNextRunnable);
            }
        }
    }

    @Override
    public void stopPrevious() throws VideoViewHolderException {
        // Needs previousView to be non-null; its holder is cast and used without a check.
        super.stopPrevious();
        VideoViewHolder viewHolder = (VideoViewHolder) previousView.getViewHolder();
        viewHolder.musicText.stopMarquee();
        // The position is checked against the list, so a stale holder whose position is now out of
        // range is skipped. Otherwise the recording id of the page being left goes to
        // VideoPlayRecorder.
        if (viewHolder.position >= 0 && viewHolder.position < videos.size()) {
            VideoInfo info = videos.get(viewHolder.position);
            VideoPlayRecorder.getInstance().record(info.recording_id);
        }
        // The guide check belongs to currentView, so it is removed there and not on the page being
        // stopped.
        if (currentView != null) {
            currentView.removeCallbacks(autoNextRunnable);
        }
    }

    /**
     * Returns the adapter's own list, not a copy. Changes made through it show up the next time a
     * page is bound.
     */
    public List<VideoInfo> getVideoInfos() {
        return videos;
    }

    /**
     * Logs the rocket guide close (as not launched, and only while rocketGuideNeeded), stops the
     * current bubble from observing, hides the follow reminder avatar and stops the follow pulse.
     * currentView must be non-null, since its holder is read without a check.
     */
    public void resetFollowState() {
        reportRocketGuideClose(false);
        if (getCurrentRocketBubble() != null) {
            getCurrentRocketBubble().stopObserving();
        }
        VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        if (holder == null) {
            return;
        }
        holder.followRemindAvatar.setVisibility(View.GONE);
        // Drops a pulse restart that may be waiting in the 500 ms gap between runs; cancelling the
        // animator alone would not remove it.
        delayHandler.removeCallbacksAndMessages(null);
        if (followAnimator != null) {
            followAnimator.cancel();
        }
    }

    /**
     * Rebuilds the rocket bubble of the current page for keptIndex, the position setPrimaryItem
     * last recorded. A keptIndex of -1 means no page has been made primary yet.
     */
    public void refreshRocketBubble() {
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        if (currentView == null || keptIndex == -1) {
            return;
        }
        VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        bindRocketBubble(holder, videos.get(keptIndex));
    }

    /**
     * Asks the current page's collection entrance to refresh its display. There is no check for a
     * null holder.
     */
    public void refreshCollectionEntrance() {
        if (currentView == null) {
            return;
        }
        VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        CollectionEntranceView collectionEntranceView = holder.collectionView;
        collectionEntranceView.setView();
    }

    /**
     * Passes the current page's position to the rocket prompt view, which is given the chance to
     * show its bubble for that position.
     */
    public void refreshRocketPrompt() {
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        if (currentView == null || currentView.getViewHolder() == null) {
            return;
        }
        VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        if (holder.rocketBubbleView != null) {
            holder.rocketBubbleView.showBubble(holder.position);
        }
    }

    /**
     * Schedules the collection entrance tool-switch animation after the configured effect time.
     * The time is the config value in seconds times 1000, or 5000 ms when that value is 0. For
     * example, a value of 3 gives 3000 ms, and the video must last at least 3500 ms or nothing is
     * scheduled.
     */
    public void scheduleRocketTip() {
        if (currentView == null) {
            return;
        }

        long time = ConfigManager.getInstance().getTopicFaceuInfoEffectSecond() * 1000L;
        if (time == 0) {
            time = AUTO_NEXT_DELAY_MS;
        }
        long duration = VideoPlayerManager.getInstance().getDuration();
        if (duration < time + 500) {
            return;
        }
        VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        // Removing first keeps a single pending tip. rocketTipRunnable looks up currentView again
        // when it fires.
        holder.collectionView.removeCallbacks(rocketTipRunnable);
        holder.collectionView.postDelayed(rocketTipRunnable, time);
    }

    /**
     * Shows the reward image of the first non-null tag with location 4 and hides the image when no
     * such tag exists or its image is empty. A popup dialog is attached only when that tag has a
     * popup image.
     */
    public void bindTagBanner(final VideoViewHolder holder, VideoInfo info) {
        String url = null;
        String popupImage = null;
        String propopupUrl = null;
        if (info.tags != null && info.tags.size() > 0) {
            for (TagInfo tagInfo : info.tags) {
                if (tagInfo != null && tagInfo.location == 4) {
                    url = tagInfo.image;
                    popupImage = tagInfo.popup_image;
                    propopupUrl = tagInfo.popup_url;
                    break;
                }
            }
        }

        if (!StringUtils.isEmpty(url)) {
            holder.rewardImage.setVisibility(View.VISIBLE);
            ImageLoaderHelper.getLoader().displayImage(url, holder.rewardImage,
                    imageOptions, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                            // A height of 0 would make the aspect ratio below infinite, so that
                            // image is left at its current size.
                            if (imageInfo == null || imageInfo.getHeight() == 0) {
                                return;
                            }
                            // The width follows the image's aspect ratio at the fixed layout
                            // height. For example, a 300 by 100 image in a 24 px high view becomes
                            // 72 px wide.
                            float xy = (float) imageInfo.getWidth() / (float) (imageInfo.getHeight());
                            ViewGroup.LayoutParams params = holder.rewardImage.getLayoutParams();
                            params.width = (int) (params.height * xy);
                            holder.rewardImage.setLayoutParams(params);
                        }
                    });

            // Copies into final locals so the click lambda can capture them; the loop variables
            // are reassigned and cannot be captured.
            final String finalPopupImage = popupImage;
            final String finalPropopupUrl = propopupUrl;
            if (!TextUtils.isEmpty(popupImage)) {
                holder.rewardImage.setOnClickListener(view -> new CommonDialog(context)
                        .setImageUrl(finalPopupImage)
                        .setTargetUrl(finalPropopupUrl)
                        .show());
            }
        } else {
            holder.rewardImage.setVisibility(View.GONE);
        }
    }

    /**
     * Reapplies the cached like state to the current page and to the pages at position minus 1 and
     * plus 1, if they exist. Those pages are looked up under wrappedView by a view tag equal to
     * the Integer position, and any that are not found are skipped.
     */
    public void updateNeighborLikeState(View wrappedView) {
        if (currentView == null) {
            return;
        }

        final VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        final int index = holder.position;
        bindLikeState(holder);
        // left
        int left = index - 1;
        if (left >= 0) {
            VideoItemView view = wrappedView.findViewWithTag(left);
            if (view != null) {
                VideoViewHolder leftHolder = (VideoViewHolder) view.getViewHolder();
                bindLikeState(leftHolder);
            }
        }

        // right
        int right = index + 1;
        if (right < videos.size()) {
            VideoItemView view = wrappedView.findViewWithTag(right);
            if (view != null) {
                VideoViewHolder rightHolder = (VideoViewHolder) view.getViewHolder();
                bindLikeState(rightHolder);
            }
        }
    }

    public void setStatusBarOffset(int statusBarOffset) {
        this.statusBarOffset = statusBarOffset;
    }

    /**
     * Binds the top label, the video label and the followee line, then shows or hides their group.
     * Both labels start hidden, so a video without a matching tag never shows an image left from
     * another video.
     */
    private void bindTagViews(final VideoViewHolder holder, VideoInfo info) {
        holder.topLabelView.setVisibility(View.GONE);
        holder.videoLabelView.setVisibility(View.GONE);
        if (info.tags != null && info.tags.size() > 0) {
            Observable.fromIterable(info.tags)
                    .filter(t -> {
                        return t.location == 5;
                    })
                    .sorted(TagInfo::compare)
                    .firstElement().doOnSuccess(item -> {
                        bindTagImage(holder.topLabelView, item);
                        ((RankingDraweeView) holder.topLabelView)
                                .setText(item.rank > 3 ? "NO." + item.rank : null);
                    })
                    .subscribe();

            Observable.fromIterable(info.tags)
                    .filter(t -> {
                        return t.location == 1;
                    })
                    .firstElement().doOnSuccess(item -> {
                        bindTagImage(holder.videoLabelView, item);
                    })
                    .subscribe();
        }

        if (info.followee_tag != null) {
            holder.followeeText.setVisibility(View.VISIBLE);
            FolloweeVideoInfo followee_tag = info.followee_tag;
            String type = followee_tag.type;
            String name = followee_tag.nick_name;
            // The text and click listener are set only when both the type and the name are
            // non-empty; otherwise the view is shown with whatever text it already had.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(name)) {
                String text = buildFolloweeText(holder.followeeText.getContext(), type, name);
                holder.followeeText.setText(text);
                holder.followeeText.setOnClickListener(this);
            }
        } else {
            holder.followeeText.setVisibility(View.GONE);
        }

        // Evaluated last, so every label view updated above that sits in labelGroup is counted
        // with its new visibility. The group is hidden when none of its children is visible.
        boolean hideLabelGroup = true;
        for (int i = 0; i < holder.labelGroup.getChildCount(); i++) {
            if (holder.labelGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                hideLabelGroup = false;
                break;
            }
        }
        holder.labelGroup.setVisibility(hideLabelGroup ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies a follow change for userId to the current page and its two neighbours, found by
     * Integer view tag. updateFollowState itself skips any page whose author is someone else.
     */
    public void updateNeighborFollowState(View wrappedView, String userId, boolean followed) {
        if (currentView == null) {
            return;
        }

        final VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        final int index = holder.position;
        updateFollowState(holder, userId, followed);
        // left
        int left = index - 1;
        if (left >= 0) {
            VideoItemView view = wrappedView.findViewWithTag(left);
            if (view != null) {
                VideoViewHolder leftHolder = (VideoViewHolder) view.getViewHolder();
                updateFollowState(leftHolder, userId, followed);
            }
        }

        // right
        int right = index + 1;
        if (right < videos.size()) {
            VideoItemView view = wrappedView.findViewWithTag(right);
            if (view != null) {
                VideoViewHolder rightHolder = (VideoViewHolder) view.getViewHolder();
                updateFollowState(rightHolder, userId, followed);
            }
        }
    }

    /**
     * Changes the current video's comment count by one and refreshes only the current page's
     * label. Neighbours pick up the new count from the model on their next bind.
     */
    public void updateCommentCount(boolean increase) {
        if (currentView == null) {
            return;
        }

        final VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        final int index = holder.position;
        if (index < 0 || index >= videos.size()) {
            return;
        }

        if (videos.get(index).aside == null) return;

        if (increase) {
            videos.get(index).aside.comment_count += 1;
        } else {
            // A decrement stops at zero; for example, a count of 0 stays 0.
            if (videos.get(index).aside.comment_count > 0) {
                videos.get(index).aside.comment_count -= 1;
            }
        }

        holder.commentCountText.setText(CountFormatter.formatCompact(videos.get(index).aside.comment_count));
    }

    private void bindClubLabel(VideoViewHolder holder, VideoInfo info) {
        // A club whose id is null, empty or only whitespace counts as no club; for example, "  "
        // hides the label.
        if (info.club == null || android.text.TextUtils.isEmpty(info.club.club_id == null ? null : info.club.club_id.trim())) {
            holder.clubLabelView.setVisibility(View.GONE);
            return;
        }

        holder.clubLabelView.setText(info.club.title);

        int leftDrawable = R.drawable.ic_small_club;
        int rightDrawable = R.drawable.icon_public_club;
        // The right-hand icon shows whether the video is private or public.
        if (info.isPrivateVideo()) {
            rightDrawable = (R.drawable.icon_private_club);
        }
        holder.clubLabelView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, leftDrawable),
                null, ContextCompat.getDrawable(context, rightDrawable), null);

        // The title colour comes from config as a colour string when one is set; otherwise the
        // default yellow is used.
        if (ConfigManager.getInstance().getClubTitleColor() != null) {
            holder.clubLabelView.setTextColor(Color.parseColor(ConfigManager.getInstance().getClubTitleColor()));
        } else {
            holder.clubLabelView.setTextColor(ContextCompat.getColor(context, R.color.color_text_yellow));
        }

        holder.clubLabelView.setVisibility(View.VISIBLE);
        holder.clubLabelView.setOnClickListener(v -> {
            // A second tap within AnimationHelper's double-click window is ignored, so one tap
            // opens the club page once.
            if (AnimationHelper.isDoubleClick()) return;
            NavigationUtils.navigateToClubMainPage(context, info.club.club_id);
            AppAnalytics.logEvent("tap_club_name", (Bundle) null);
        });
    }

    /**
     * Passing true hides the overlay content and false shows it. Nothing changes while isAttached
     * is true and autoPlay is false.
     */
    public void setTopBannerVisible(boolean visible) {
        if (isAttached && !autoPlay) {
            return;
        }

        if (currentView == null) {
            return;
        }
        VideoViewHolder viewHolder = (VideoViewHolder) currentView.getViewHolder();
        viewHolder.contentView.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Rebuilds the ad banner from info.advertising. The banner is hidden and hasAdBanner cleared
     * first, so an earlier video's banner never stays visible. Ad videos (those with
     * recording_adver_info) never get the banner.
     */
    private void bindAdBanner(final VideoViewHolder holder, final VideoInfo info) {
        holder.adBanner.setVisibility(View.GONE);
        holder.hasAdBanner = false;
        if (isAdVideo(info)) {
            return;
        }

        if (!StringUtils.isEmpty(info.advertising)) {
            // One BannerItem is made for each advertisement, so items and info.advertising have
            // the same size and order.
            final List<BannerItem> items = new ArrayList<>();
            List<Advertisement.AdvertiseInfo> adList = info.advertising;
            for (Advertisement.AdvertiseInfo ad : adList) {
                BannerItem item = new BannerItem();
                item.image = ad.image;
                item.url = ad.url;
                item.description = ad.description;
                items.add(item);
            }

            if (items.size() > 0) {
                holder.adBanner.setVisibility(View.VISIBLE);
                holder.hasAdBanner = true;
                holder.adBanner
                        .setBannerItems(items)
                        .setAdapterListener(new BannerAdaper.ItemViewFactory() {
                            @Override
                            public View createView(Context context) {
                                return LayoutInflater.from(context)
                                        .inflate(R.layout.item_video_ad_icon, null);
                            }

                            @Override
                            public void bindView(View view, int position) {
                                BannerItem bi = items.get(position);
                                // The same position indexes both lists; this relies on their
                                // one-to-one construction above.
                                Advertisement.AdvertiseInfo ai = info.advertising.get(position);
                                ImageLoaderHelper.getLoader().displayImage(bi.image, (ImageView) view.findViewById(R.id.img_icon), 0);
                                TextView titleView = view.findViewById(R.id.txt_title);
                                TextView descriptionView = view.findViewById(R.id.txt_message);
                                // The text is cleared first, so a view bound earlier does not keep
                                // the rank or ticket of another item.
                                titleView.setText("");
                                descriptionView.setText("");
                                if (!TextUtils.isEmpty(ai.rank)) {
                                    titleView.setText(ai.rank);
                                    // The hex fields are stored without the leading '#'; for
                                    // example, "FF0000" is parsed as "#FF0000".
                                    titleView.setTextColor(Color.parseColor("#" + ai.rank_hex));
                                }
                                if (!TextUtils.isEmpty(ai.ticket)) {
                                    descriptionView.setText(ai.ticket);
                                    descriptionView.setTextColor(Color.parseColor("#" + ai.ticket_hex));
                                }
                                view.setOnClickListener(selectView -> {
                                    if (!TextUtils.isEmpty(bi.url)) {
                                        UriRouter.open(view.getContext(), bi.url);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("name", bi.description);
                                    AppAnalytics.logEvent(AnalyticsEvents.adBannerClick, bundle);
                                });
                            }
                        })
                        .refresh();
            }
        }
    }

    /**
     * Re-enables the follow button, which onFollowClick disables, for any holder whose position is
     * valid. Only a holder whose author id equals userId gets its visibility and model flag
     * changed.
     */
    public void updateFollowState(VideoViewHolder holder, String userId, boolean followed) {
        if (holder == null) {
            return;
        }
        final int index = holder.position;
        if (index >= 0 && index < videos.size()) {
            holder.followLayout.setEnabled(true);
            UserInfo author = videos.get(index).recording_author;
            if (author != null && !StringUtils.isEmpty(author.user_id)
                    && author.user_id.equals(userId)) {
                // INVISIBLE rather than GONE keeps the button's space, so the avatar column does
                // not shift when someone is followed.
                holder.followLayout.setVisibility(followed ? View.INVISIBLE : View.VISIBLE);
                author.followed = followed;
                // On unfollow the follow animation is rewound to its first frame, so the next
                // follow click plays it from the start.
                if (!followed && holder.followLayout.getBackground() != null) {
                    AnimationDrawableHelper.setFrame((AnimationDrawable) holder.followLayout.getBackground(), 0);
                }
            }
        }
    }

    @Override
    protected VideoItemView createVideoView() {
        return (VideoItemView) LayoutInflater.from(context).inflate(R.layout.item_video, null);
    }

    /**
     * Makes itemView the current page, reapplies autoPlay to its overlay and rebinds its tag
     * views. A null view is ignored.
     */
    @Override
    public void attachItemView(VideoItemView itemView) {
        if (itemView == null) {
            return;
        }
        this.currentView = itemView;
        setAutoPlay2(autoPlay);
        refreshCurrentItem();
    }

    /**
     * Shows the name of the first geo location and hides the view when there is no location or
     * that name is empty.
     */
    private void bindCheckInPlace(VideoViewHolder holder, VideoInfo info) {
        if (info != null && !StringUtils.isEmpty(info.geo_location)) {
            CheckInPlaceInfo place = info.geo_location.get(0);
            if (!StringUtils.isEmpty(place.name)) {
                holder.checkInText.setText(place.name);
                holder.checkInText.setVisibility(View.VISIBLE);
                holder.checkInText.setOnClickListener(view -> {
                    // The click is logged with the user, recording, place and current time before
                    // the place page opens; a second tap within the double-click window does
                    // nothing.
                    if (!AnimationHelper.isDoubleClick()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_id", UserSession.getInstance().getUserId());
                        bundle.putString("recording_id", info.recording_id);
                        bundle.putString("place_id", place.place_id);
                        bundle.putString("timestamp", String.valueOf(System.currentTimeMillis()));
                        AppAnalytics.logEvent(AnalyticsEvents.checkInPlaceClick, bundle);
                        NavigationUtils.navigateToPlace(view.getContext(), place.place_id);
                    }
                });
            } else {
                holder.checkInText.setVisibility(View.GONE);
            }
        } else {
            holder.checkInText.setVisibility(View.GONE);
        }
    }

    /**
     * The pager can call this repeatedly for the same position. Comparing with keptIndex makes the
     * current page and its rocket bubble change only once per page switch.
     */
    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        if (this.keptIndex != position) {
            this.keptIndex = position;
            currentView = (VideoItemView) object;
            refreshRocketBubble();
        }
    }

    /**
     * Sets autoPlay to the opposite of the flag even when there is no current video. The video's
     * splash flag and the overlay are updated only when a current video exists.
     */
    public void setSplashVideoAdvertisement(boolean isSplashVideoAdvertisement) {
        autoPlay = !isSplashVideoAdvertisement;
        VideoInfo info = getCurrentVideoInfo();
        if (info != null) {
            info.isSplashVideoAdvertisement = isSplashVideoAdvertisement;
            setAutoPlay2(!isSplashVideoAdvertisement);
        }
    }

    /**
     * Applies the like state that FollowCache holds for the video's recording id. With no cache
     * entry, only the praise button is re-enabled and the shown state stays as bound.
     */
    public void bindLikeState(VideoViewHolder holder) {
        if (holder == null) {
            return;
        }
        final int index = holder.position;
        if (index < 0 || index >= videos.size()) {
            return;
        }

        String recordId = videos.get(index).recording_id;
        holder.praiseView.setEnabled(true);
        if (FollowCache.getInstance().hasState(recordId)) {
            setLikedState(holder, FollowCache.getInstance().isFollowed(recordId));
        }
    }

    /**
     * Nothing happens while isAttached is false. With animation true, the content alpha and
     * visibility are set at once, as bindItem needs; with false, setAutoPlay2 has already started
     * a fade, so only the banner is touched.
     */
    private void updateOverlayVisibility(final VideoViewHolder holder, boolean show, boolean animation) {
        if (!isAttached) {
            return;
        }

        if (animation) {
            holder.contentView.setAlpha(show ? 1f : 0f);
            holder.contentView.setVisibility(show ? View.VISIBLE : View.GONE);
        }

        // The banner comes back only if bindAdBanner found items for this page (hasAdBanner);
        // hiding the overlay always hides it.
        if (show) {
            if (holder.hasAdBanner) {
                holder.adBanner.setVisibility(View.VISIBLE);
            } else {
                holder.adBanner.setVisibility(View.GONE);
            }
        } else {
            holder.adBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the ad call-to-action only for videos with recording_adver_info, with its text and its
     * weak background colour. A null video or a video without that info hides the button.
     */
    private void bindAdButton(View button, final VideoInfo info) {
        if (info == null) {
            button.setVisibility(View.GONE);
            return;
        }
        if (info.recording_adver_info != null) {
            button.setVisibility(View.VISIBLE);
            ((TextView) button).setText(info.recording_adver_info.button_text);
            button.setOnClickListener(v -> {
                // A missing link makes the click do nothing, and no click report is sent.
                if (null == info.recording_adver_info.button_link) return;
                // The link type picks the route: 1 opens the ad web view, 3 goes through UriRouter
                // with its extra flag, and any other value opens the app store.
                switch (info.recording_adver_info.button_link_type) {
                    case 1:
                        NavigationUtils.navigateToAdWebView(context,
                                info.recording_adver_info.button_link.Android);
                        break;
                    case 3:
                        UriRouter.open(context, info.recording_adver_info.button_link.Android, true);
                        break;
                    default:
                        NavigationUtils.openInAppStore(context, info.recording_adver_info.button_link.Android);
                }
                // After routing, the click is reported with the ad id, the test-account flag and
                // the recording id; AdClickObserver receives the response.
                RetrofitClient.getRetrofit().create(VideoApi.class).reportAdClick(info.recording_adver_info.id, info.is_recording_adver_test_acc, info.recording_id).compose(SchedulerTransformers.singleSchedulers()).subscribe(new AdClickObserver(this));
            });
            // The weak colour is the starting state; startAdAnimation and showAdFocusState switch
            // to the strong colour after button_trans_second.
            ViewUtils.setRoundedBackground(context, button,
                    app.util.StringUtils.parseColorWithAlpha(info.recording_adver_info.weak_button_color, info.recording_adver_info.weak_button_opacity_hex));
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Scans from the end and updates only the first match found, so an earlier duplicate of the
     * same recording keeps its old favoured flag. A match whose aside is null is left unchanged,
     * and the scan stops there.
     */
    public void updateFavored(String recordingId, boolean favored) {
        if (videos == null) return;
        for (int i = videos.size() - 1; i >= 0; i--) {
            VideoInfo videoInfo = videos.get(i);
            if (videoInfo != null && StringUtils.isEqual(recordingId, videoInfo.recording_id)) {
                MutualInfo mutualInfo = videoInfo.aside;
                if (null != mutualInfo) {
                    mutualInfo.favored = favored;
                }
                break;
            }
        }
    }

    /**
     * A video counts as an ad exactly when it carries recording_adver_info.
     */
    private boolean isAdVideo(VideoInfo info) {
        return info != null && info.recording_adver_info != null;
    }

    /**
     * Reads recording_adver_info without a check, so callers must pass an ad video.
     */
    private void bindAdStrongButton(View button, final VideoInfo info) {
        ViewUtils.setRoundedBackground(context, button,
                app.util.StringUtils.parseColorOrDefault(info.recording_adver_info.strong_button_color));
    }

    @Override
    protected VideoViewHolder createViewHolder() {
        return new VideoViewHolder();
    }

    /**
     * Logs rocket_guide_close with "1" when closed by a launch and "0" otherwise. It does nothing
     * when the rocket system is off or no guide was flagged by toggleLike.
     */
    private void reportRocketGuideClose(boolean isLaunch) {
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        if (!rocketGuideNeeded) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("islaunch", isLaunch ? "1" : "0");
        AppAnalytics.logEvent("rocket_guide_close", bundle);
    }

    /**
     * Stores the new description on the last video with this recording id, then rebinds its text
     * if that video is on the current page or a neighbour.
     */
    public void updateDescription(View wrappedView, String recordingId,
                                  String description, List<MentionInfo> mentions) {

        if (videos == null) {
            return;
        }

        for (int i = videos.size() - 1; i >= 0; i--) {
            VideoInfo videoInfo = videos.get(i);
            if (videoInfo != null && StringUtils.isEqual(recordingId, videoInfo.recording_id)) {
                videoInfo.description = description;
                updateMentionsAt(wrappedView, description, i, mentions);
                break;
            }
        }
    }

    /**
     * Compares the changed index with the current position. The current page and the pages one
     * before and one after are rebound; for example, with position 4, index 3, 4 or 5 is redrawn
     * and index 7 only keeps its model change.
     */
    private void updateMentionsAt(View wrappedView, String description, int index, List<MentionInfo> mentions) {
        if (currentView == null) {
            return;
        }

        final VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        int left = holder.position;
        int right = holder.position + 1;
        if (index == left) {
            bindDescription(holder.descriptionView, description, mentions);
        } else if (index == left - 1) {
            if (left - 1 >= 0) {
                VideoItemView view = wrappedView.findViewWithTag(left - 1);
                if (view != null) {
                    VideoViewHolder leftHolder = (VideoViewHolder) view.getViewHolder();
                    bindDescription(leftHolder.descriptionView, description, mentions);
                }
            }
        } else if (index == right) {
            if (right < videos.size()) {
                VideoItemView view = wrappedView.findViewWithTag(right);
                if (view != null) {
                    VideoViewHolder rightHolder = (VideoViewHolder) view.getViewHolder();
                    bindDescription(rightHolder.descriptionView, description, mentions);
                }
            }
        }
    }

    /**
     * Paints the ad button in its weak colour now and schedules the strong colour after
     * button_trans_second seconds; for example, 3 gives 3000 ms. bindItem calls it only while no
     * page is current yet.
     */
    public void showAdFocusState(View view, VideoInfo info) {
        if (view == null || info.recording_adver_info == null) {
            return;
        }
        LogUtils.logAny("postVideoAdsFocusState ");
        // video ads state
        final View button = view;
        ViewUtils.setRoundedBackground(context, button,
                app.util.StringUtils.parseColorWithAlpha(info.recording_adver_info.weak_button_color, info.recording_adver_info.weak_button_opacity_hex));
        adRunnable = () -> {
            bindAdStrongButton(button, info);
        };
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN)
                .postDelayed(adRunnable, info.recording_adver_info.button_trans_second * 1000L);
    }

    @Override
    public void onItemClick() {
        // ad click
        if (isSplashAd()) {
            if (StringUtils.isEmpty(SplashAdManager.getCurrentAdUrl())) return;
            UriRouter.open(context, SplashAdManager.getCurrentAdUrl());
            Bundle bundle = new Bundle();
            bundle.putString("adid", String.valueOf(SplashAdManager.getCurrentAdId()));
            AppAnalytics.logEvent(AnalyticsEvents.openVideoAdClick, bundle);
            EventBus.getDefault().post(new VideoPlaceholder());
            return;
        }

        super.onItemClick();
        // After normal click handling, the current bubble hides its thanks view.
        if (getCurrentRocketBubble() != null) {
            getCurrentRocketBubble().hideThanks();
        }
    }

    /**
     * Updates the reward subtitle on the current page or a neighbor.
     */
    public void updateRewardSubtitleAt(View wrappedView, int index, String rewardMessage) {
        // The same neighbour rule as updateMentionsAt applies: index equal to the current
        // position, one less or one more is redrawn, and other indexes are ignored.
        if (currentView == null || currentView.getViewHolder() == null) {
            return;
        }

        final VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        int left = holder.position;
        int right = holder.position + 1;
        if (index == left) {
            bindSubtitle(holder, rewardMessage);
        } else if (index == left - 1) {
            if (left - 1 >= 0) {
                VideoItemView view = wrappedView.findViewWithTag(left - 1);
                if (view != null) {
                    bindSubtitle((VideoViewHolder) view.getViewHolder(), rewardMessage);
                }
            }
        } else if (index == right) {
            if (right < videos.size()) {
                VideoItemView view = wrappedView.findViewWithTag(right);
                if (view != null) {
                    bindSubtitle((VideoViewHolder) view.getViewHolder(), rewardMessage);
                }
            }
        }
    }

    /**
     * An empty message hides the reward label, so a page bound with no reward never shows an
     * earlier message.
     */
    private void bindSubtitle(VideoViewHolder holder, String message) {
        if (!StringUtils.isEmpty(message)) {
            holder.rewardLabel.setVisibility(View.VISIBLE);
            holder.rewardLabel.setText(message);
        } else {
            holder.rewardLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the flag, fades the current page's content in or out and updates its ad banner. The
     * content's visibility is left to the fade, since animation is passed as false.
     */
    @Override
    public void setAutoPlay2(boolean autoPlay) {
        this.autoPlay = autoPlay;
        if (currentView != null) {
            VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
            holder.setContentVisible(autoPlay);
            updateOverlayVisibility(holder, autoPlay, false);
        }
    }

    private boolean isGuideShown(String adUrl) {
        return RocketState.getInstance().isSent(adUrl);
    }

    /**
     * Replaces the list entry and returns true only when the current page now shows a video with
     * the same non-empty recording id. For example, replacing index 3 while the current position
     * is 3 returns true. With the current position 5 holding another id, it returns false.
     */
    private boolean replaceVideoInfo(VideoInfo newInfo, int index) {
        if (index < 0 || index >= videos.size() || newInfo == null) {
            return false;
        }

        videos.set(index, newInfo);
        VideoViewHolder viewHolder = (VideoViewHolder) currentView.getViewHolder();
        VideoInfo current = videos.get(viewHolder.position);
        if (current != null
                && !newInfo.recording_id.isEmpty()
                && newInfo.recording_id.equals(current.recording_id)) {
            return true;
        }
        return false;
    }

    /**
     * Logs player_long_movie_show with the recording id when the video has a non-blank long video
     * URL; otherwise it does nothing.
     */
    private void trackLongVideoShow(VideoInfo videoInfo) {
        if (videoInfo != null && !android.text.TextUtils.isEmpty(videoInfo.long_video_url == null ? null : videoInfo.long_video_url.trim())) {
            Bundle bundle = new Bundle();
            bundle.putString("movieid", videoInfo.recording_id);
            AppAnalytics.logEvent("player_long_movie_show", bundle);
        }
    }

    /**
     * Shows the tag image with its width following the image's aspect ratio, or hides the view
     * when the image is empty. A popup URL makes a click open the popup dialog. Without one,
     * click_event 2 or 3 opens the club page with the tag id.
     */
    private void bindTagImage(ImageView view, TagInfo info) {
        if (TextUtils.isEmpty(info.image)) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            ImageLoaderHelper.getLoader().displayImage(info.image, view, imageOptions, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    if (imageInfo == null || imageInfo.getHeight() == 0) {
                        return;
                    }
                    float xy = (float) imageInfo.getWidth() / (float) (imageInfo.getHeight());
                    ViewGroup.LayoutParams params = view.getLayoutParams();
                    params.width = (int) (params.height * xy);
                    view.setLayoutParams(params);
                }
            });

            if (!TextUtils.isEmpty(info.popup_url)) {
                view.setOnClickListener(v -> new CommonDialog(context)
                        .setImageUrl(info.popup_image)
                        .setTargetUrl(info.popup_url)
                        .show());
            } else if (info.click_event == 2 || info.click_event == 3) {
                view.setOnClickListener(v -> NavigationUtils.navigateToClubMainPage(context, String.valueOf(info.id)));
            }
        }
    }

    @Override
    protected void bindItem(BaseViewHolder vh, final VideoInfo info, int position) {
        final VideoViewHolder holder = (VideoViewHolder) vh;
        // The rightNavIndex check runs before anything else reads the background view.
        resetRocketBubbleState(position, holder);
        String myUserId = UserSession.getInstance().getUserId();
        bindCheckInPlace(holder, info);
        // Ad videos hide the music row; bindItem's username margin below reads this visibility.
        if (isAdVideo(info)) {
            holder.musicTitleLayout.setVisibility(View.GONE);
        } else {
            holder.musicTitleLayout.setVisibility(View.VISIBLE);
        }

        if (info != null) {
            // The description visibility must be set before the username margin below, which
            // depends on it.
            if (!TextUtils.isEmpty(info.description)) {
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionView.setVisibility(View.GONE);
            }
            bindDescription(holder.descriptionView, info.description, info.mentions);

            ImageLoaderHelper.getLoader().displayImage(info.getVideoPlayerCover(), holder.coverImage, imageOptions, new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    if (imageInfo == null) {
                        return;
                    }
                    GenericDraweeHierarchy hierarchy = holder.coverImage.getHierarchy();
                    if (hierarchy == null) {
                        return;
                    }
                    int h = imageInfo.getHeight();
                    int w = imageInfo.getWidth();
                    // Portrait covers fill the page by cropping and others are fitted whole; for
                    // example, 720 by 1280 is cropped and 1280 by 720 is fitted.
                    if (w < h) {
                        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                    } else {
                        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    }
                }
            });

            if (!TextUtils.isEmpty(info.long_video_url)) {
                holder.longVideoDescView.setVisibility(View.VISIBLE);
                // long_total_time is in seconds and is turned into milliseconds for
                // TimeUtils.formatDuration.
                long lessTimeMillisecond = info.long_total_time * 1000L;
                String longDescription = context.getResources().getString(R.string.long_video_desc, TimeUtils.formatDuration(lessTimeMillisecond));
                holder.longVideoDescView.setText(longDescription);
            } else {
                holder.longVideoDescView.setVisibility(View.GONE);
            }
        }

        if (info != null && info.recording_author != null) {
            holder.userNameView.setText(String.format("@%s", info.recording_author.nick_name));

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) holder.userNameView.getLayoutParams();
            // params.bottomMargin is 30dp when both the description and the music row are hidden, and 10dp
            // otherwise.
            if (holder.descriptionView.getVisibility() == View.GONE &&
                    holder.musicTitleLayout.getVisibility() == View.GONE) {
                params.bottomMargin = DensityUtils.dpToPx(30f, context);
            } else {
                params.bottomMargin = DensityUtils.dpToPx(10f, context);
            }
            holder.userNameView.setLayoutParams(params);

            // The avatar is decoded at 30 dp square, which keeps the decoded bitmap small.
            int size = DensityUtils.dp2px(30f, context);
            if (StringUtils.isEmpty(info.recording_author.avatar)) {
                holder.avatarView.setActualImageResource(R.drawable.icon_default_avatar);
            } else {
                ImageLoaderHelper.getLoader().displayImage(info.recording_author.avatar, holder.avatarView, new ResizeOptions(size, size));
            }

            // A follow change recorded in StaticFollowCache overrides the author flag that came
            // with the video.
            if (StaticFollowCache.hasState(info.recording_author.user_id)) {
                info.recording_author.followed = StaticFollowCache.isFollowed(info.recording_author.user_id);
            }

            holder.followLayout.setVisibility(info.recording_author.followed ? View.INVISIBLE : View.VISIBLE);
            // The signed-in user's own videos never show a follow button.
            if (!StringUtils.isEmpty(myUserId) && myUserId.equals(info.recording_author.user_id)) {
                holder.followLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.followLayout.setVisibility(View.INVISIBLE);
            holder.avatarView.setActualImageResource(R.drawable.icon_default_avatar);
        }

        holder.followLayout.setEnabled(true);
        // The follow animation is set as background once and rewound to frame 0 on every bind, so
        // a page reused from a followed author does not show the finished animation.
        if (holder.followLayout.getBackground() == null) {
            holder.followLayout.setBackgroundResource(R.drawable.ic_do_follow_anim);
        }

        if (holder.followLayout.getBackground() != null) {
            AnimationDrawableHelper.setFrame((AnimationDrawable) holder.followLayout.getBackground(), 0);
        }

        // The music line is "song - singer" when both are known and the song name alone without a
        // singer. Without a song it uses the creative_music string with the author's nickname.
        if (info != null && info.song_info != null) {
            if (info.singer_info != null) {
                holder.musicText.setText(String.format("%s - %s", info.song_info.name, info.singer_info.name));
            } else {
                holder.musicText.setText(info.song_info.name);
            }
        } else if (info != null && info.recording_author != null) {
            holder.musicText.setText(context.getResources().getString(R.string.creative_music, info.recording_author.nick_name));
        }

        holder.hotCount = 0;
        if (info != null && info.aside != null) {
            holder.hotCount = info.aside.hot_count;
            // A cached like state that differs from the server's moves the count by one; for
            // example, liked false with count 10 and a cached like becomes liked true with count
            // 11. The count is clamped at 0 on the way down.
            if (FollowCache.getInstance().hasState(info.recording_id)) {
                boolean liked = FollowCache.getInstance().isFollowed(info.recording_id);
                if (info.aside.liked != liked) {
                    info.aside.liked = liked;
                    if (liked) {
                        info.aside.like_count += 1;
                    } else {
                        info.aside.like_count -= 1;
                    }
                    if (info.aside.like_count < 0) {
                        info.aside.like_count = 0;
                    }
                }
            }

            holder.praiseView.setEnabled(true);
            holder.praiseView.setSelected(info.aside.liked);
            holder.commentView.setBackgroundResource(info.aside.god_comment_count > 0 ? R.drawable.ico_god_comment :
                    R.drawable.icon_comment);
            // The praise animation sits on its last frame for liked videos and its first
            // otherwise, so no animation plays on bind.
            holder.praiseAnimator.setCurrentFrame(info.aside.liked ? holder.praiseAnimator.getFrameCount() - 1 : 0);
            holder.praiseCountText.setText(CountFormatter.formatCompact(info.aside.like_count));
            holder.commentCountText.setText(CountFormatter.formatCompact(info.aside.comment_count));

            if (ConfigManager.getInstance().isRocketSystemEnabled()) {
                holder.rocketContainer.removeAllViews();
                holder.rocketAmountText.setText(CountFormatter.formatCompact((long) info.rocket));
                holder.rocketBubbleView.showIfMatched(holder.position);
            }
        }
        bindAdBanner(holder, info);

        // The user label shows only when there is no hot label, the author's new_type has an
        // image, and its location string contains "2".
        if (bindTopLabel(holder, info)) {
            holder.userLabelView.setVisibility(View.GONE);
        } else {
            holder.userLabelView.setVisibility(View.GONE);
            if (info != null && info.recording_author != null && info.recording_author.new_type != null && !TextUtils.isEmpty(info.recording_author.new_type.image)) {
                if (info.recording_author.new_type.location != null && info.recording_author.new_type.location.contains("2")) {
                    holder.userLabelView.setVisibility(View.VISIBLE);
                    ImageLoaderHelper.getLoader().displayImage(info.recording_author.new_type.image, holder.userLabelView, imageOptions, new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                            if (imageInfo == null || imageInfo.getHeight() == 0) {
                                return;
                            }
                            float xy = (float) imageInfo.getWidth() / (float) (imageInfo.getHeight());
                            ViewGroup.LayoutParams params = holder.userLabelView.getLayoutParams();
                            params.width = (int) (params.height * xy);
                            holder.userLabelView.setLayoutParams(params);
                        }
                    });
                }
            }
        }

        bindClubLabel(holder, info);

        // When the data source's autoPlay flag is set for the video matching cacheKey, the flag
        // and tag are cleared before onVideoShare is called, so a later rebind does not call it
        // again.
        if (info != null && StringUtils.isEqual(cacheKey, info.recording_id)) {
            VideoDataSource dataSource = VideoDataSource.instance;
            if (dataSource.autoPlay) {
                dataSource.autoPlay = false;
                String tag = dataSource.tag;
                dataSource.tag = null;
                actionListener.onVideoShare(info, tag);
            }
        }

        // Sets share and rocket visibility by the private flag. bindRocketViews below then
        // overrides the send button and amount with its own rule.
        updateRocketVisibility(info.isPrivateVideo(), holder);

        // Only the first faceu entry and the first topic are passed to the collection entrance.
        FaceuInfo faceuInfos = info != null && !StringUtils.isEmpty(info.faceuInfo) ? info.faceuInfo.get(0) :
                null;
        TopicItemInfo topicItemInfo = !StringUtils.isEmpty(info.topics) && info.topics.size() > 0 ? info.topics.get(0) : null;
        bindCollectionEntrance(topicItemInfo, faceuInfos, holder.collectionView);

        if (ConfigManager.getInstance().isRocketSystemEnabled()) {
            bindRocketViews(holder, info);
            bindRocketBubble(holder, info);
            holder.sendRocketView.setOnClickListener(this);
        }

        bindTagViews(holder, info);
        bindTagBanner(holder, info);
        bindSubtitle(holder, info.reward_message);
        bindAdButton(holder.adNavText, info);
        // The focus-state timer starts only while no page is current yet, that is, for pages bound
        // before attachItemView or setPrimaryItem set currentView.
        if (currentView == null) {
            showAdFocusState(holder.adNavText, info);
        }

        if (StringUtils.isEmpty(info.warning_message)) {
            holder.dangerDesc.setVisibility(View.GONE);
        } else {
            holder.dangerDesc.setVisibility(View.VISIBLE);
            holder.dangerDesc.setText(info.warning_message);
        }

        // Every tappable view routes to this controller's onClick, which tells them apart by view
        // id.
        holder.followLayout.setOnClickListener(this);
        holder.collectionView.setOnClickListener(this);
        holder.praiseView.setOnClickListener(this);
        holder.avatarView.setOnClickListener(this);
        holder.userNameView.setOnClickListener(this);
        holder.musicText.setOnClickListener(this);
        holder.commentLayout.setOnClickListener(this);
        holder.shareLayout.setOnClickListener(this);
        holder.adBanner.setOnClickListener(this);
        holder.longVideoDescView.setOnClickListener(this);
        // The live tag show is logged on every bind of a live author's page.
        if (info.isUserLiveOnJalmeVia()) {
            new AppAnalytics.EventParamsBuilder()
                    .withImid(info.user_id)
                    .send(AnalyticsEvents.liveTagShow);
            holder.setLiveAvatar(true);
        } else {
            holder.setLiveAvatar(false);
        }

        // The overlay alpha and visibility are set at once to match autoPlay, without a fade.
        updateOverlayVisibility(holder, autoPlay, true);

        // A splash ad turns autoPlay off for the controller and hides this page's content and
        // banner, overriding the overlay state set just above.
        if (info.isSplashVideoAdvertisement) {
            setAutoPlay2(false);
            holder.contentView.setVisibility(View.GONE);
            holder.adBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Private videos always hide the share layout. The three rocket views follow the same rule
     * only while the rocket system is on.
     */
    private void updateRocketVisibility(boolean isPrivate, VideoViewHolder viewHolder) {
        int visibility = isPrivate ? View.GONE : View.VISIBLE;
        viewHolder.shareLayout.setVisibility(visibility);
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        viewHolder.rocketRemainText.setVisibility(visibility);
        viewHolder.rocketAmountText.setVisibility(visibility);
        viewHolder.sendRocketView.setVisibility(visibility);
    }

    private void resetRocketBubbleState(int position, VideoViewHolder holder) {
        // Hides the background of the page at rightNavIndex the first time that position is bound,
        // then resets the index to -1 so later binds leave the background alone.
        if (rightNavIndex != -1 && rightNavIndex == position) {
            holder.backgroundView.setVisibility(View.GONE);
            rightNavIndex = -1;
        }
    }

    /**
     * Restarts the weak-to-strong colour change of the current page's ad button. It cancels a
     * pending switch first, so only one is ever queued from here. Non-ad videos and pages without
     * the button are ignored.
     */
    public void startAdAnimation(VideoInfo info) {
        if (currentView == null) {
            return;
        }

        final VideoViewHolder viewHolder = (VideoViewHolder) currentView.getViewHolder();
        if (viewHolder.adNavText == null || info.recording_adver_info == null) {
            return;
        }

        final TextView button = viewHolder.adNavText;
        ViewUtils.setRoundedBackground(context, button,
                app.util.StringUtils.parseColorWithAlpha(info.recording_adver_info.weak_button_color, info.recording_adver_info.weak_button_opacity_hex));
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).removeCallbacks(adRunnable);
        adRunnable = () -> {
            bindAdStrongButton(viewHolder.adNavText, info);
        };
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN)
                .postDelayed(adRunnable, info.recording_adver_info.button_trans_second * 1000L);
    }

    @NonNull
    private String buildFolloweeText(Context context, String type, String name) {
        StringBuilder builder = new StringBuilder();
        switch (type) {
            case "like":
                builder.append(name);
                builder.append(context.getString(R.string.followee_video_type_like_suffix));
                break;
            case "comment":
                builder.append(name);
                builder.append(context.getString(R.string.followee_video_type_comment_suffix));
                break;
            case "share":
                builder.append(name);
                builder.append(context.getString(R.string.followee_video_type_share_suffix));
                break;
            default:
                builder.append(context.getString(R.string.followee_video_type_upload));
        }
        return builder.toString();
    }

    @Override
    protected void initHolder(VideoItemView itemView, BaseViewHolder holder) {
        final VideoViewHolder viewHolder = (VideoViewHolder) holder;
        View backgroundView = itemView.findViewById(R.id.video_background);
        View contentView = itemView.findViewById(R.id.video_content);
        View followLayout = itemView.findViewById(R.id.follow_layout);
        SimpleDraweeView coverView = itemView.findViewById(R.id.video_image);
        SimpleDraweeView avatarView = itemView.findViewById(R.id.user_avatar);
        MarqueeText musicText = itemView.findViewById(R.id.video_music);
        CollectionEntranceView collectionEntranceView = itemView.findViewById(R.id.collection_entrance_view);
        TextView userNameView = itemView.findViewById(R.id.video_user);
        SimpleDraweeView topLabelView = itemView.findViewById(R.id.top_label);
        SimpleDraweeView hotLabelView = itemView.findViewById(R.id.hot_label);
        TextView clubLabelView = itemView.findViewById(R.id.club_label);
        SimpleDraweeView videoLabelView = itemView.findViewById(R.id.video_label);
        SimpleDraweeView userLabelView = itemView.findViewById(R.id.user_label);
        TextView descriptionView = itemView.findViewById(R.id.video_description);
        TextView longVideoDescView = itemView.findViewById(R.id.long_video_description);
        View pauseView = itemView.findViewById(R.id.video_pause);
        View praiseView = itemView.findViewById(R.id.praise_video);
        View commentView = itemView.findViewById(R.id.comment_video);
        View shareView = itemView.findViewById(R.id.share_video);
        TextView praiseCountText = itemView.findViewById(R.id.praise_count);
        TextView commentCountText = itemView.findViewById(R.id.comment_count);
        View commendLayout = itemView.findViewById(R.id.comment_layout);
        View shreLayout = itemView.findViewById(R.id.share_layout);
        Banner adBanner = itemView.findViewById(R.id.img_ad_icon);
        TextView followeeText = itemView.findViewById(R.id.tv_followee_tag);
        TextView rewardLabel = itemView.findViewById(R.id.reward_label);
        TextView adNavText = itemView.findViewById(R.id.video_ad_nav_tv);
        SimpleDraweeView rewardImage = itemView.findViewById(R.id.img_reward_label);
        TextView dangerDesc = itemView.findViewById(R.id.danger_desc);
        LinearLayout musicTitleLayout = itemView.findViewById(R.id.v_music_title);
        LinearLayout labelGroup = itemView.findViewById(R.id.label_group);
        TextView checkInText = itemView.findViewById(R.id.tv_check_in_place);
        // Rocket views are looked up whatever the flag: the system config that turns the rocket
        // system on can come after the holder is made (it is fetched after sign-in).
        {
            FrameLayout rocketContainer = itemView.findViewById(R.id.rocketContainer);
            ImageView commentRocketView = itemView.findViewById(R.id.comment_rocket);
            ImageView rocketAddOneView = itemView.findViewById(R.id.rocket_add_one);
            SimpleDraweeView sendRocketView = itemView.findViewById(R.id.send_rocket);
            TextView rocketRemainText = itemView.findViewById(R.id.rocket_remain);
            TextView rocketAmountText = itemView.findViewById(R.id.rocket_amount);
            ConsumeRocketBubbleTextView rocketBubbleView = itemView.findViewById(R.id.tv_prompt_consume_rocket);
            // The send button is made visible only when the rocket system is already on; bindItem
            // sets the final visibility later.
            if (ConfigManager.getInstance().isRocketSystemEnabled()) {
                sendRocketView.setVisibility(View.VISIBLE);
            }

            viewHolder.rocketContainer = rocketContainer;
            viewHolder.commentRocketView = commentRocketView;
            viewHolder.rocketAddOneView = rocketAddOneView;
            viewHolder.sendRocketView = sendRocketView;
            viewHolder.rocketRemainText = rocketRemainText;
            viewHolder.rocketAmountText = rocketAmountText;
            viewHolder.rocketBubbleView = rocketBubbleView;
        }
        TextView sentTipText = itemView.findViewById(R.id.sent_tip);

        SimpleDraweeView liveAvatar = itemView.findViewById(R.id.user_avatar_live_effect);
        final RelativeLayout avatarLayout = itemView.findViewById(R.id.user_avatar_container);

        // Thirty-five praise frames in play order. bindItem shows the last frame for liked videos
        // through getFrameCount minus 1.
        final int[] praiseAnimationDrawables = new int[]{R.drawable.ic_praise, R.drawable.ic_praise1, R.drawable.ic_praise2,
                R.drawable.ic_praise3, R.drawable.ic_praise4, R.drawable.ic_praise5, R.drawable.ic_praise6, R.drawable.ic_praise7, R.drawable.ic_praise8, R.drawable.ic_praise9,
                R.drawable.ic_praise10, R.drawable.ic_praise11, R.drawable.ic_praise12, R.drawable.ic_praise13, R.drawable.ic_praise14, R.drawable.ic_praise15, R.drawable.ic_praise16, R.drawable.ic_praise17,
                R.drawable.ic_praise18, R.drawable.ic_praise19, R.drawable.ic_praise20, R.drawable.ic_praise21, R.drawable.ic_praise22,
                R.drawable.ic_praise23, R.drawable.ic_praise24, R.drawable.ic_praise25, R.drawable.ic_praise26, R.drawable.ic_praise27,
                R.drawable.ic_praise28, R.drawable.ic_praise29, R.drawable.ic_praise30, R.drawable.ic_praise31, R.drawable.ic_praise32,
                R.drawable.ic_praise33, R.drawable.ic_praise34};
        PraiseAnimator praiseAnimator = new PraiseAnimator(praiseView, praiseAnimationDrawables, 28, false);
        viewHolder.followLayout = followLayout;
        viewHolder.contentView = contentView;
        viewHolder.pauseView = pauseView;
        viewHolder.backgroundView = backgroundView;
        viewHolder.praiseView = praiseView;
        viewHolder.musicText = musicText;
        viewHolder.praiseCountText = praiseCountText;
        viewHolder.commentCountText = commentCountText;
        viewHolder.descriptionView = descriptionView;
        viewHolder.longVideoDescView = longVideoDescView;
        viewHolder.commentView = commentView;
        viewHolder.commentLayout = commendLayout;
        viewHolder.shareLayout = shreLayout;
        viewHolder.coverImage = coverView;
        viewHolder.avatarView = avatarView;
        viewHolder.collectionView = collectionEntranceView;
        viewHolder.userNameView = userNameView;
        viewHolder.topLabelView = topLabelView;
        viewHolder.hotLabelView = hotLabelView;
        viewHolder.clubLabelView = clubLabelView;
        viewHolder.videoLabelView = videoLabelView;
        viewHolder.userLabelView = userLabelView;
        viewHolder.shareView = shareView;
        viewHolder.adBanner = adBanner;
        viewHolder.praiseAnimator = praiseAnimator;
        viewHolder.followeeText = followeeText;
        viewHolder.rewardLabel = rewardLabel;
        viewHolder.rewardImage = rewardImage;
        viewHolder.dangerDesc = dangerDesc;
        viewHolder.adNavText = adNavText;
        viewHolder.musicTitleLayout = musicTitleLayout;
        viewHolder.labelGroup = labelGroup;
        viewHolder.checkInText = checkInText;
        viewHolder.sentTipText = sentTipText;
        viewHolder.avatarContainer = avatarLayout;
        viewHolder.liveEffectView = liveAvatar;
        liveAvatar.setVisibility(View.GONE);
        // The fake status bar is pushed down only when a positive offset was set before this
        // holder was created.
        if (statusBarOffset > 0) {
            View fakeStatusBar = itemView.findViewById(R.id.v_fake_status_bar);
            ((ViewGroup.MarginLayoutParams) fakeStatusBar.getLayoutParams()).topMargin = statusBarOffset;
            fakeStatusBar.requestLayout();
        }
        // The live effect animation is loaded once here, while setLiveAvatar only toggles its
        // visibility.
        ImageLoaderHelper.getLoader().displayImage(R.drawable.webp_recording_video_user_live, liveAvatar, 0);

        SimpleDraweeView followRemindAvatar = itemView.findViewById(R.id.follow_remind_avatar);
        viewHolder.followRemindAvatar = followRemindAvatar;
    }

    /**
     * Renders the description with mention spans and keeps links clickable. On the user's
     * own-works page, an edit icon is added at the end and a tap opens the edit dialog.
     */
    private void bindDescription(TextView descriptionView, String description,
                                 List<MentionInfo> mentionList) {
        // The own-works case is page type 1 with cacheKey being the signed-in user; only then is
        // the text editable.
        if (pageType == 1 &&
                UserSession.getInstance().isCurrentUser(cacheKey)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setOnClickListener(this);
            // A trailing "_" is added as a placeholder for the edit icon; a null description
            // becomes "_" alone, so the icon is still shown.
            if (description == null) {
                description = "_";
            } else {
                description = description + "_";
            }
            SpannableString spannableString = new SpannableString(description);
            spannableString = MentionUtils.applyMentionSpans(
                    spannableString, description, mentionList, context, context.getResources().
                            getColor(R.color.color_white));
            // The span indexes come from MentionUtils' last processed text, whose final character
            // is the placeholder added above.
            String text = MentionUtils.getLastProcessedText();
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_edit_title);

            // The edit icon is drawn at 45.9 dp by 17 dp.
            drawable.setBounds(0, 0, DensityUtils.dpToPx(
                    45.9f, context), DensityUtils.dpToPx(17f, context));
            // the trailing placeholder character is replaced by the edit icon
            spannableString.setSpan(new ImageSpan(drawable), text.length() - 1, text.length(), 0);
            descriptionView.setText(spannableString);

        } else {
            // An empty description is set as is, without building spans.
            if (StringUtils.isEmpty(description)) {
                descriptionView.setText(description);
            } else {
                SpannableString spannableString = new SpannableString(description);
                spannableString = MentionUtils.applyMentionSpans(
                        spannableString, description, mentionList, context, context.getResources().
                                getColor(R.color.color_white));
                descriptionView.setText(spannableString);
            }
        }
        // LinkMovementMethod lets clickable spans in the text, if any, react to taps.
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onItemTap(View view, float openDistance, float openBackgroundDistance) {
        if (isSplashAd()) {
            return;
        }
        GuideManager.withGuide(DoubleTapPraiseGuide.class, Guide::markShown);
        super.onItemTap(view, openDistance, openBackgroundDistance);

        if (!UserSession.getInstance().isLoggedIn()) {
            NavigationUtils.navigateToLoginFrom(context, "like");
            return;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showCustomShortRes(R.string.network_exception);
            return;
        }

        if (currentView != null) {
            VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
            // syncStateOnly is true, so a tap on an already liked video never unlikes it.
            toggleLike(holder, true, true);
        }
    }

    @Override
    public void onItemLongPress() {
        if (isSplashAd()) {
            return;
        }

        super.onItemLongPress();
    }

    @Override
    public void onClick(View v) {
        // A click is dropped when there is no current page, when the current video is a splash ad,
        // or when it follows the last one within the double-click window.
        if (currentView == null) {
            return;
        }

        if (isSplashAd()) {
            return;
        }

        if (AnimationHelper.isDoubleClick()) {
            return;
        }

        final VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        final int index = holder.position;
        switch (v.getId()) {
            // A follow click first stops the reminder pulse and its pending restart, then runs the
            // follow flow.
            case R.id.follow_layout:
                delayHandler.removeCallbacksAndMessages(null);
                if (followAnimator != null) {
                    followAnimator.cancel();
                }
                onFollowClick(holder, index);
                break;
            case R.id.praise_video:
                AnimationHelper.playElasticAnimation(v);
                if (!UserSession.getInstance().isLoggedIn()) {
                    NavigationUtils.navigateToLoginFrom(context, "like");
                    return;
                }

                if (!NetworkUtils.isNetworkConnected(context)) {
                    ToastUtils.showCustomShortRes(R.string.network_exception);
                    return;
                }

                // Unlike a tap on the page, the button toggles both ways. The elastic animation
                // was already played on v, so toggleLike does not play it again.
                toggleLike(holder, false, false);
                break;
            case R.id.send_rocket:
                if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
                    return;
                }
                // A launch click counts as closing the rocket guide with launch "1" before the
                // sign-in check.
                reportRocketGuideClose(true);
                AppAnalytics.logEvent("rocket_launch_button_click", (Bundle) null);
                if (!UserSession.getInstance().isLoggedIn()) {
                    NavigationUtils.navigateToLoginFrom(context, "rocket");
                    return;
                }
                // An index outside the list shows a generic error instead of calling the listener.
                if (videos == null || videos.size() <= 0 || videos.size() <= index) {
                    ToastUtils.showCustomShortRes(R.string.unknown_error);
                    return;
                }

                LogUtils.logAny("SendRocketClick : position = " + index);
                actionListener.onVideoItemChanged(videos.get(index), index);
                break;
            case R.id.share_layout:
                actionListener.onDismiss();
                Bundle bundle = new Bundle();
                bundle.putString("movieid", videos.get(index).recording_id);
                AppAnalytics.logEvent("home_player_share_click", bundle);
                break;
            case R.id.user_avatar:
                VideoInfo vi = videos.get(index);
                if (vi != null && vi.isUserLiveOnJalmeVia()) {
                    new AppAnalytics.EventParamsBuilder()
                            .withImid(vi.user_id)
                            .send(AnalyticsEvents.liveTagClick);
                    // A live author's avatar opens the live data instead of the usual avatar
                    // action and skips the SlideToPersonalGuide marking.
                    NavigationUtils.openLangPushData(context, vi.jalmeVia.getLangPushData());
                    return;
                }

                GuideManager.withGuide(SlideToPersonalGuide.class, guide -> guide.setShown(true));
                actionListener.onLoadMore();
                AppAnalytics.logEvent(AnalyticsEvents.tapAvatar, (Bundle) null);
                break;
            case R.id.comment_layout:
                VideoInfo info = videos.get(index);
                if (info == null) {
                    return;
                }
                actionListener.onVideoShare(info, null);
                Bundle commentBundle = new Bundle();
                commentBundle.putString("movieid", info.recording_id);
                AppAnalytics.logEvent(AnalyticsEvents.homePlayerCommentsClick, commentBundle);
                break;
            case R.id.video_music:
                if (videos.get(index).song_info != null) {
                    String musicId = videos.get(index).song_info.id;
                    // With a first topic, the music id and that topic go to onSetTop; otherwise
                    // only the music id goes to onUnfollowUser. The id is parsed with
                    // Long.valueOf.
                    if (!StringUtils.isEmpty(videos.get(index).topics) &&
                            videos.get(index).topics.get(0) != null) {
                        TOPInfo topInfo = TOPInfo.build(videos.get(index).topics.get(0));
                        actionListener.onSetTop(Long.valueOf(musicId), topInfo);
                    } else {
                        actionListener.onUnfollowUser(Long.valueOf(musicId));
                    }

                    Bundle musicBundle = new Bundle();
                    musicBundle.putString("movieid", videos.get(index).recording_id);
                    musicBundle.putString("musicid", musicId);
                    AppAnalytics.logEvent(AnalyticsEvents.tapMusicCover, musicBundle);
                }
                break;
            case R.id.video_user:
                actionListener.onLoadMore();
                AppAnalytics.logEvent(AnalyticsEvents.tapAuthorName, (Bundle) null);
                break;
            case R.id.video_description:
                VideoInfo videoInfo = videos.get(index);
                showEditDialog(videoInfo.recording_id, videoInfo.description, videoInfo.mentions);
                break;
            case R.id.collection_entrance_view:
                if (videos != null && index >= 0 && index < videos.size()) {
                    // The id passed depends on what the entrance currently shows: the first
                    // topic's id when it shows a topic, otherwise the first faceu entry's id.
                    if (holder.collectionView.isShowingTopic()) {
                        if (videos.get(index).topics != null) {
                            long topicId = videos.get(index).topics.get(0).id;
                            actionListener.onBlockUser(topicId);
                        }
                    } else {
                        if (videos.get(index).faceuInfo != null && videos.get(index).faceuInfo.get(0) != null) {
                            AppAnalytics.logEvent("player_property_collection_click", (Bundle) null);
                            long faceuId = videos.get(index).faceuInfo.get(0).id;
                            actionListener.onDeleteItem(faceuId);
                        }
                    }
                }
                // tapTopic is logged for every collection entrance click, including those where no
                // id was passed on.
                AppAnalytics.logEvent(AnalyticsEvents.tapTopic, (Bundle) null);
                break;
            case R.id.tv_followee_tag:
                FolloweeVideoInfo followeeVideoInfo = videos.get(index).followee_tag;
                if (followeeVideoInfo != null && followeeVideoInfo.user_id != null) {
                    NavigationUtils.navigateToPersonal(v.getContext(),
                            followeeVideoInfo.user_id);
                }
                break;
            case R.id.long_video_description:
                // The long video URL itself is passed to onSearchKeyword.
                actionListener.onSearchKeyword(videos.get(index).long_video_url);
                Bundle longVideoDescBundle = new Bundle();
                longVideoDescBundle.putString("movieid", videos.get(index).recording_id);
                AppAnalytics.logEvent("player_long_movie_tag_click", longVideoDescBundle);
                break;
            default:
                break;
        }
    }

    /**
     * Hides the entrance when there is neither a topic nor a faceu entry. reset runs before the
     * new data is set, so nothing from the previous video remains.
     */
    private void bindCollectionEntrance(TopicItemInfo topicItemInfo,
                                        FaceuInfo faceuInfo, CollectionEntranceView collectionEntranceView) {
        if (faceuInfo == null && topicItemInfo == null) {
            collectionEntranceView.setVisibility(View.GONE);
            return;
        }
        collectionEntranceView.reset();
        if (topicItemInfo != null) {
            collectionEntranceView.setTopicInfo(topicItemInfo);
        }
        if (faceuInfo != null) {
            collectionEntranceView.setFaceuInfo(faceuInfo);
        }
        collectionEntranceView.setView();
        collectionEntranceView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the reminder avatar and marks the follow guide as shown before the sign-in and network
     * checks, so both happen even if the follow cannot proceed.
     */
    private void onFollowClick(final VideoViewHolder holder, final int index) {
        holder.followRemindAvatar.setVisibility(View.GONE);
        GuideManager.withGuide(HomeFollowGuide.class, Guide::markShown);

        if (!UserSession.getInstance().isLoggedIn()) {
            NavigationUtils.navigateToLoginFrom(context, "follow");
            return;
        }

        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtils.showCustomShortRes(R.string.network_exception);
            return;
        }

        // A video without an author makes the click do nothing after the checks.
        if (videos.get(index).recording_author != null) {
            // The button stays disabled to block repeated follows until updateFollowState or the
            // next bindItem re-enables it.
            holder.followLayout.setEnabled(false);
            if (holder.followLayout.getBackground() != null) {
                ((AnimationDrawable) holder.followLayout.getBackground()).start();
            }

            // The follow request waits 1000 ms after the animation starts. The list is checked
            // again inside the runnable because it may have changed in the meantime.
            mainHandler.postDelayed((followRunnable = () -> {
                if (StringUtils.isEmpty(videos) || index >= videos.size()) {
                    return;
                }

                AppAnalytics.logEvent("request_notify_with_follow", (Bundle) null);
                actionListener.onFollowUser(videos.get(index).recording_author);
                NotificationPrompt.getInstance().checkAndShow(context);
            }), 1000);
        }
    }

    /**
     * Flips or sets the like state of the page's video and updates the count, button and
     * animation. With syncStateOnly true, an already liked video is left unchanged. A video with
     * no aside does nothing and logs nothing.
     */
    private void toggleLike(final VideoViewHolder holder, boolean syncStateOnly, boolean animation) {
        final int index = holder.position;
        VideoInfo info = videos.get(index);
        MutualInfo mutualInfo = info.aside;
        holder.praiseView.setVisibility(View.VISIBLE);
        if (mutualInfo != null) {
            if (mutualInfo.liked) {
                if (syncStateOnly) {
                    return;
                }

                mutualInfo.liked = false;
                // The count never goes below zero, and the label is updated only when it actually
                // changes.
                if (mutualInfo.like_count > 0) {
                    mutualInfo.like_count -= 1;
                    holder.praiseCountText.setText(CountFormatter.formatCompact(mutualInfo.like_count));
                }
                holder.praiseView.setSelected(false);
                holder.praiseAnimator.setCurrentFrame(0);
                // On unlike, the send button returns to its static icon unless a rocket was
                // already sent for this recording.
                setRocketIcon(holder, info.recording_id, R.drawable.ic_rocket_can_send);
            } else {

                if (animation) {
                    AnimationHelper.playElasticAnimation(holder.praiseView);
                }
                mutualInfo.liked = true;
                mutualInfo.like_count += 1;
                holder.praiseCountText.setText(CountFormatter.formatCompact(mutualInfo.like_count));
                holder.praiseView.setSelected(true);
                holder.praiseAnimator.play();
                // A like on a video with a geo location also calls onRetry through
                // reportGeoLocation.
                reportGeoLocation(info, holder.praiseCountText.getContext());

                if (ConfigManager.getInstance().isRocketSystemEnabled()) {
                    setRocketIcon(holder, info.recording_id, R.drawable.ic_rocket_can_send_anim);

                    // An empty preference flags the rocket guide and passes the author's avatar to
                    // onReport. A stored value clears the flag.
                    if (StringUtils.isEmpty(CommonPrefs.getInstance().
                            getStringOrEmpty("should_show_rocket_guide_1.4.5"))) {
                        rocketGuideNeeded = true;
                        actionListener.onReport(videos.get(index).recording_author.avatar);
                    } else {
                        rocketGuideNeeded = false;
                    }
                }
            }

            // onCommentLiked fires only while FollowManager has no entry for this recording. The
            // entry is set to true right away, so later toggles of the same video skip this call
            // until the request's answer clears it.
            if (!FollowManager.getInstance().isFollowed(info.recording_id)) {
                FollowManager.getInstance().setFollowed(info.recording_id, true);
                actionListener.onCommentLiked(info.recording_id, mutualInfo.liked);
            }

            // Every toggle that reaches here logs tapLikeVideo with the new state, even when
            // onCommentLiked was skipped above.
            Bundle bundle = new Bundle();
            bundle.putString("like", mutualInfo.liked ? "1" : "0");
            bundle.putString("recording_id", info.recording_id);
            AppAnalytics.logEvent(AnalyticsEvents.tapLikeVideo, bundle);
        }
    }

    /**
     * Changes the send button's image only when the rocket system is on, no rocket has been sent
     * for this recording, and the button is visible.
     */
    private void setRocketIcon(VideoViewHolder holder, String recordingId, int resId) {
        if (!ConfigManager.getInstance().isRocketSystemEnabled()) {
            return;
        }
        if (RocketState.getInstance().isSent(recordingId)) {
            return;
        }
        if (holder.sendRocketView.getVisibility() != View.VISIBLE) {
            return;
        }
        ImageLoaderHelper.getLoader().displayImage(resId, holder.sendRocketView, 0);
    }

    /**
     * Calls onRetry only when the video has a non-null first geo location.
     */
    private void reportGeoLocation(VideoInfo info, Context context) {
        if (info != null
                && !StringUtils.isEmpty(info.geo_location)
                && info.geo_location.get(0) != null) {
            actionListener.onRetry();
        }
    }

    /**
     * Brings the page in line with a known like state, moving the count by one only when the state
     * actually changes. Unlike toggleLike, it never sends anything to the listener.
     */
    private void setLikedState(VideoViewHolder holder, boolean liked) {
        int index = holder.position;

        MutualInfo mutualInfo = videos.get(index).aside;
        if (mutualInfo != null) {
            if (liked) {

                // With the rocket system on and the guide preference set, a liked state shows
                // RocketModule before the early return, so it also runs for videos that were
                // already liked.
                if (ConfigManager.getInstance().isRocketSystemEnabled() &&
                        !StringUtils.isEmpty(CommonPrefs.getInstance().
                                getStringOrEmpty("should_show_rocket_guide_1.4.5"))) {
                    GuideManager.withGuide(RocketModule.class, guide -> {
                        guide.show(context);
                    });
                }

                if (mutualInfo.liked) {
                    return;
                }
                mutualInfo.liked = true;
                mutualInfo.like_count += 1;
                holder.praiseCountText.setText(CountFormatter.formatCompact(mutualInfo.like_count));
                holder.praiseView.setSelected(true);
                holder.praiseAnimator.play();
            } else {
                if (!mutualInfo.liked) {
                    return;
                }

                mutualInfo.liked = false;
                // As in toggleLike, the count stops at zero and the label changes only on an
                // actual decrement.
                if (mutualInfo.like_count > 0) {
                    mutualInfo.like_count -= 1;
                    holder.praiseCountText.setText(CountFormatter.formatCompact(mutualInfo.like_count));
                }
                holder.praiseView.setSelected(false);
                holder.praiseAnimator.setCurrentFrame(0);
            }
        }
    }

    private void showEditDialog(String recordingId, String oldDescription,
                                List<MentionInfo> mentionList) {

        // With both a description and mentions, the text is shown with mention spans; text longer
        // than 55 characters shows a toast and no dialog opens. Without mentions, the plain text
        // opens with no length check.
        if (!StringUtils.isEmpty(oldDescription) && !StringUtils.isEmpty(mentionList)) {
            SpannableString spannableString = new SpannableString(oldDescription);
            spannableString = MentionUtils.applyMentionSpans(spannableString,
                    oldDescription, mentionList, context, context
                            .getResources().
                                    getColor(R.color.mention_forground_color));
            if (spannableString.length() > 55) {
                ToastUtils.showMessageLonger(
                        StorageConfig.getInstance().getContext().getString(R.string.str_max_length));
                return;
            }
            new EditTextDialog(context)
                    .setText(spannableString)
                    .setCancelAndConfirm(R.string.cancel, null,
                            R.string.publish, v -> {
                                // The edited text comes from the confirm view's tag and is turned
                                // into a string before it is compared with the old description.
                                submitDescription(recordingId, oldDescription,
                                        String.valueOf(v.getTag()), mentionList);
                            }).show();
        } else {
            new EditTextDialog(context)
                    .setText(oldDescription)
                    .setCancelAndConfirm(R.string.cancel, null,
                            R.string.publish, v -> {
                                submitDescription(recordingId, oldDescription, String.valueOf(v.getTag()),
                                        mentionList);
                            }).show();
        }
    }

    private void submitDescription(String recordingId, String oldDescription,
                                   String newDescription, List<MentionInfo> mentionList) {
        // An unchanged description is not published.
        if (StringUtils.isEqual(oldDescription, newDescription)) {
            return;
        }
        actionListener.onPublishComment(recordingId, newDescription, mentionList);
    }

    public void refreshItem(VideoInfo newVideoInfo, int position) {
        // Only the current page's tag views are redrawn; other parts of the page keep their bound
        // values until the next bindItem.
        boolean updated = replaceVideoInfo(newVideoInfo, position);
        if (updated) {
            refreshCurrentItem();
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        if (currentView == null || currentView.getViewHolder() == null) {
            return false;
        }
        final VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        if (holder.adBanner == null || holder.adBanner.getVisibility() != View.VISIBLE) {
            return false;
        }
        // the touch-down result is kept for the rest of the gesture
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getRawX();
            float y = event.getRawY();
            int[] location = new int[2];
            holder.adBanner.getLocationOnScreen(location);
            float left = location[0];
            float top = location[1];
            int width = holder.adBanner.getWidth();
            int height = holder.adBanner.getHeight();
            // Screen coordinates are used because raw event positions are screen based. Edges are
            // excluded; for example, a banner at 100,800 sized 200 by 60 accepts a down at 150,830
            // and rejects one at 100,830.
            bannerTouched = x > left && x < left + width && y > top && y < top + height;
        }
        return bannerTouched;
    }

    public void onRocketLaunched(RocketLaunchResult result) {
        // The bubble handles the launch result first, then the follow reminder starts.
        if (getCurrentRocketBubble() != null) {
            getCurrentRocketBubble().onRocketLaunched(result);
        }
        startFollowHint();
    }

    public void showRocketTip(String rocketTip) {
        // Slides the tip in from the right edge, holds it for 2300 ms and slides it back out. A
        // tip that is already visible blocks a new one.
        if (currentView == null)
            return;

        VideoViewHolder holder = (VideoViewHolder) currentView.getViewHolder();
        if (holder.sentTipText.getVisibility() == View.VISIBLE) {
            return;
        }

        // An empty tip keeps the text the view already has.
        if (!StringUtils.isEmpty(rocketTip)) {
            holder.sentTipText.setText(rocketTip);
        }

        float startTranslationX = currentView.getWidth();
        // The tip stops at one 24th of the page width minus 20 px; for example, a 1080 px page
        // stops it at 25 px.
        float finalTranslationX = startTranslationX / 24f - 20;
        holder.sentTipText.setTranslationX(startTranslationX);
        holder.sentTipText.setVisibility(View.VISIBLE);
        holder.sentTipText
                .animate()
                .translationX(finalTranslationX)
                .setDuration(500)
                .setInterpolator(new DecelerateInterpolator())
                .withEndAction(() -> {
                    holder.sentTipText.postDelayed(() -> {
                        // dismiss tip
                        holder.sentTipText.setTranslationX(finalTranslationX);
                        holder.sentTipText
                                .animate()
                                .translationX(startTranslationX)
                                .setDuration(500)
                                .setInterpolator(new DecelerateInterpolator())
                                .withEndAction(() -> {
                                    // The view ends INVISIBLE rather than VISIBLE, which lets the
                                    // visibility check at the top accept the next tip.
                                    holder.sentTipText.setVisibility(View.INVISIBLE);
                                }).start();
                    }, 2300);
                }).start();
    }

    private void loadPlaceholderImage(int resource, SimpleDraweeView draweeView) {
        ImageLoaderHelper.getLoader().displayImage(resource, draweeView, 0);
    }

    /**
     * Caches every view of one page so binding never looks them up again. It also keeps two
     * per-page values, hotCount and hasAdBanner, that bindItem sets and other methods read back.
     */
    static class VideoViewHolder extends BaseViewHolder {
        private TextView dangerDesc;
        private Banner adBanner;
        private PraiseAnimator praiseAnimator;
        private TextView followeeText;
        private TextView rewardLabel;
        private TextView adNavText;
        private SimpleDraweeView rewardImage;
        private LinearLayout musicTitleLayout;
        private LinearLayout labelGroup;
        private TextView checkInText;
        private FrameLayout rocketContainer;
        private ImageView commentRocketView;
        private ImageView rocketAddOneView;
        private SimpleDraweeView sendRocketView;
        private TextView rocketAmountText;
        private TextView rocketRemainText;
        /**
         * Rebuilt on each bindRocketBubble for a non-private video; getCurrentRocketBubble returns
         * it.
         */
        private RocketSendView rocketSendView;
        private ConsumeRocketBubbleTextView rocketBubbleView;
        private TextView sentTipText;
        private RelativeLayout avatarContainer;
        private SimpleDraweeView liveEffectView;
        private SimpleDraweeView followRemindAvatar;
        private View followLayout;
        private View contentView;
        private View praiseView;
        private View commentView;
        private MarqueeText musicText;
        private TextView praiseCountText;
        private TextView commentCountText;
        private TextView descriptionView;
        private TextView longVideoDescView;
        /**
         * Copied from the video's aside by bindItem, and reset to 0 when the video has none.
         */
        private long hotCount;
        private SimpleDraweeView avatarView;
        private CollectionEntranceView collectionView;
        private TextView userNameView;
        private SimpleDraweeView topLabelView;
        private SimpleDraweeView hotLabelView;
        private TextView clubLabelView;
        private SimpleDraweeView videoLabelView;
        private SimpleDraweeView userLabelView;
        private View shareView;
        private View shareLayout;
        private View commentLayout;
        /**
         * Set by bindAdBanner when the banner has items. updateOverlayVisibility reads it to
         * decide whether showing the overlay should bring the banner back.
         */
        private boolean hasAdBanner = false;

        /**
         * Fades the overlay content through AnimationUtils2 instead of switching its visibility at
         * once.
         */
        public void setContentVisible(boolean visible) {
            if (visible) {
                AnimationUtils2.fadeIn(contentView);
            } else {
                AnimationUtils2.fadeOut(contentView);
            }
        }

        public void setContentAlpha(float alpha) {
            contentView.setAlpha(alpha);
        }

        /**
         * A live author gets the live overlay image and the live effect view. Otherwise a
         * transparent overlay replaces it, so a reused page drops the live ring.
         */
        public void setLiveAvatar(boolean isLive) {
            if (isLive) {
                avatarView
                        .getHierarchy()
                        .setOverlayImage(liveEffectView.getResources().getDrawable(R.drawable.ic_recording_video_user_live));
                liveEffectView.setVisibility(View.VISIBLE);
            } else {
                avatarView.getHierarchy().setOverlayImage(avatarView.getResources().getDrawable(R.drawable.transparent));
                liveEffectView.setVisibility(View.GONE);
            }
        }
    }
}
