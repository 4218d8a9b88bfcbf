/*
 * Drives a New Year red-envelope overlay from video play time. PlaybackProgress reports durations
 * to update(), which adds them to elapsed and, once elapsed reaches targetTime, asks EventService
 * for the remaining time. startWaitAnimation shows a wobbling top envelope whose wobble quickens
 * as elapsed nears targetTime. Timers and Handler-posted Runnables then move the UI through the
 * drop, the falling envelope, the open envelope that fetches a gift when tapped, and a reset ten
 * seconds later. Requests run only when the user is logged in, enabled is set and onUserChange has
 * marked the controller ready; results go to RemainingTimeObserver and RedEnvelopeObserver.
 */
package com.belraren.mobile.ui.video;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.library.image.ImageOptions;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.mobile.ui.main.dialog.EventPromoteDialog;
import com.belraren.mobile.ui.video.playback.PlaybackProgress;
import com.belraren.shortvideo.R;

import common.base.app.util.DeviceInfo;
import common.base.app.util.PromoteConfig;
import common.base.app.util.TimeUtils;
import common.base.core.network.ApiClient;
import common.base.core.network.rx.RxSchedulers;
import common.base.core.util.HandlerUtils;
import app.log.LogUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class NewYearEventController extends SpecialEventBaseController implements Observer {
    private final String TAG = "NewYearEventController";

    /**
     * Timing values in milliseconds. firstDelayMs delays AnimStopTimerTask and resetDelayMs delays
     * ResetTimerTask. rotateDurationMs is the fall time, and rotateStepMs is both the longest
     * wobble pass and the clamp default.
     */
    private final int firstDelayMs = 2000;
    private final int pollIntervalMs = 2000;
    private final int stopDelayMs = 3000;
    private final int resetDelayMs = 10000;
    private final int rotateDurationMs = 1500;
    private final int rotateStepMs = 200;

    /**
     * One of the three conditions checked by canInteract.
     */
    boolean enabled = true;
    /**
     * Sum of DurationEvent durations since the last stopTimer, compared with targetTime in update,
     * hide and startWaitAnimation.
     */
    int elapsed = 0;
    /**
     * -1 until a target time is set. startWaitAnimation does nothing while it is 0 or less.
     */
    int targetTime = -1;
    /**
     * Sent as text to getGift, so an unset id goes out as "-1".
     */
    int giftId = -1;

    private SimpleDraweeView animatedEnvelope;
    SimpleDraweeView topEnvelope;
    private SimpleDraweeView openEnvelope;
    /**
     * java.util.Timer runs its task on its own background thread, not the UI thread, and each
     * schedule method here creates a new Timer.
     */
    private Timer animStopTimer;
    private TimerTask animStopTask;
    private Timer resetTimer;
    private TimerTask resetTimerTask;

    /**
     * Set by onUserChange. Until then canInteract is false, so no request or wait animation
     * starts.
     */
    private boolean ready;
    /**
     * Passed to getRemainingTime and cleared by stopTimer.
     */
    boolean timing;
    /**
     * True between ON_PAUSE and ON_RESUME; update ignores play time while it is set.
     */
    private boolean paused;

    /**
     * Each step of the envelope sequence is a Runnable field, so the same instance can be posted
     * to HandlerUtils by id, as showOpenTask, startWaitTask, refreshTask and resetUiTask are in
     * this class.
     */
    final Runnable floatTask = () -> {
        startEnvelopeFloat();
    };

    final Runnable stopWaitTask = () -> {
        stopWaitAnimation();
    };

    private final Runnable showOpenTask = () -> {
        showOpenEnvelope();
    };

    final Runnable hideWaitTask = () -> {
        hideWaitEnvelope();
    };

    final Runnable startWaitTask = () -> {
        startWaitAnimation();
    };

    final Runnable refreshTask = () -> {
        fetchRemainingTime();
    };

    final Runnable resetUiTask = () -> {
        resetUi();
    };

    // 获取当前剩余时长
    private void fetchRemainingTime() {
        if (!canInteract()) {
            return;
        }

        LogUtils.log(TAG,"getRemainingTime(): " + timing);
        ApiClient.getInstance()
                .create(EventService.class)
                .getRemainingTime(timing)
                .a(RxSchedulers.applySchedulers())
                .doOnSubscribe(result -> {
                    callback.b(result);
                })
                .subscribe(new RemainingTimeObserver(this));
    }

    // 获取红包
    private void fetchGift() {
        if (!canInteract()) {
            return;
        }

        LogUtils.log(TAG, "getGift()");
        // The result goes to RedEnvelopeObserver.
        ApiClient.getInstance()
                .create(EventService.class)
                .getGift(String.valueOf(giftId))
                .a(RxSchedulers.applySchedulers())
                .doOnSubscribe(result -> {
                    callback.b(result);
                })
                .subscribe(new RedEnvelopeObserver(this));
    }

    private Animation createRotateAnimation(int duration, boolean growth) {
        LogUtils.log(TAG, "getRotateAnimation(): " + duration);

        // growth picks the pivot: true rotates about the view centre and false about its top-left
        // corner. Both swing from -5 to 10 degrees forever in REVERSE mode.
        RotateAnimation rotateAnimation = growth ?
                new RotateAnimation(-5, 10, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                : new RotateAnimation(-5, 10);

        rotateAnimation.setRepeatCount(Animation.INFINITE);        // 设置重复次数
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        // The requested duration is clamped to at most 200 ms.
        rotateAnimation.setDuration(clampDuration(rotateStepMs, duration));
        return rotateAnimation;
    }

    private int clampDuration(int def, int dur) {
        // Falls back to def when dur is negative or longer than def. With def 200, a dur of 100
        // stays 100 and 0 stays 0, while 300 and -1 become 200.
        return (dur > def || dur < 0) ? def : dur;
    }

    private Animation createDropAnimation() {
        // Moves the view 300 pixels up over 200 ms; it draws at its own place again afterwards,
        // since no fill-after is set.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,0, -300);
        translateAnimation.setDuration(200);
        return translateAnimation;
    }

    private void resetUi() {
        LogUtils.log(TAG, "resetUi()");
        openEnvelope.setVisibility(View.GONE);
        openEnvelope.clearAnimation();
        // The wobble restart is posted rather than called, so startWaitAnimation runs later on the
        // handler and makes its own canInteract check.
        HandlerUtils.post(0, startWaitTask);
    }

    private void scheduleReset() {
        LogUtils.log(TAG, "initTimerTask()");
        // ResetTimerTask fires 10 s after the open envelope appears.
        resetTimer = new Timer();
        resetTimerTask = new ResetTimerTask(this);

        resetTimer.schedule(resetTimerTask, resetDelayMs);
    }

    private void scheduleAnimStop() {
        LogUtils.log(TAG, "initAnimStopTimer()");
        animStopTimer = new Timer();
        animStopTask = new AnimStopTimerTask(this);

        animStopTimer.schedule(animStopTask, firstDelayMs);
    }

    final boolean isOpenVisible() {
        return openEnvelope.getVisibility() == View.VISIBLE;
    }

    private boolean canInteract() {
        return LoginManager.getInstance().isLoggedIn() && enabled && ready;
    }

    /**
     * Starts a new play-time round: elapsed goes back to 0, timing is turned off, a fresh
     * remaining-time request is posted and the pending reset timer is cancelled. resetTimer must
     * already exist from scheduleReset.
     */
    final void stopTimer() {
        LogUtils.log(TAG, "resetTimer()");
        elapsed = 0;
        timing = false;

        HandlerUtils.post(0, refreshTask);
        resetTimer.cancel();
    }

    private void animateEnvelope() {
        animatedEnvelope.setVisibility(View.VISIBLE);

        // Falls from its layout position to half the screen height over 1500 ms. showOpenTask is
        // posted with the same delay, so the open envelope replaces this one as the fall ends.
        ObjectAnimator positionAnimator = ObjectAnimator.ofFloat(animatedEnvelope,
                "translationY",
                0,
                DeviceInfo.getInstance().getScreenHeight()/2);
        positionAnimator.setDuration(rotateDurationMs);
        HandlerUtils.postDelayed(0, showOpenTask, rotateDurationMs);

        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(animatedEnvelope,
                "rotation",
                -5,
                15);
        rotateAnimator.setDuration(rotateStepMs);
        // Animation.INFINITE and Animation.REVERSE hold the same values (-1 and 2) as
        // ValueAnimator's repeat constants, so the rotation swings from -5 to 15 degrees every 200
        // ms while the set runs.
        rotateAnimator.setRepeatCount(Animation.INFINITE);        // 设置重复次数
        rotateAnimator.setRepeatMode(Animation.REVERSE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(positionAnimator, rotateAnimator);
        set.start();
    }

    private void startEnvelopeFloat() {
        animateEnvelope();
        LogUtils.log(TAG, "let's get gift !!");
    }

    private void stopWaitAnimation() {
        LogUtils.log(TAG, "stopWaitAnimation()");
        Animation animation = createDropAnimation();
        // StopWaitAnimationListener receives the end of the 200 ms upward move.
        animation.setAnimationListener(new StopWaitAnimationListener(this));
        topEnvelope.startAnimation(animation);
    }

    private void showOpenEnvelope() {
        animatedEnvelope.setVisibility(View.GONE);
        animatedEnvelope.clearAnimation();
        // The open envelope stays visible until resetUi hides it.
        openEnvelope.setVisibility(View.VISIBLE);
        scheduleReset();
    }

    private void hideWaitEnvelope() {
        // The timer is null before the first wait animation; cancel also ends that timer's thread.
        if (animStopTimer != null) {
            animStopTimer.cancel();
        }

        topEnvelope.clearAnimation();
        topEnvelope.setVisibility(View.GONE);
    }

    private void startWaitAnimation() {
        // targetTime <= 0 also covers the initial -1.
        if (targetTime <= 0 || !canInteract()) {
            return;
        }

        LogUtils.log(TAG, "startWaitAnimation()");
        hideWaitEnvelope();

        // The wobble speeds up as the elapsed time nears the target time
        int invElapsed = rotateStepMs - (elapsed * rotateStepMs / targetTime);
        // Worked example with rotateStepMs 200 and targetTime 10000: elapsed 5000 gives invElapsed
        // 100, diff 100, rotateDiff 50 and a 150 ms pass. Elapsed 0 gives 200 ms, and elapsed
        // equal to targetTime gives 100 ms.
        int diff = rotateStepMs - invElapsed;
        int rotateDiff = diff/2;
        // Past twice targetTime the value goes negative: elapsed 30000 gives -100, and
        // clampDuration turns it back into 200 ms.
        int duration = clampDuration(rotateStepMs, rotateStepMs - rotateDiff);
        topEnvelope.startAnimation(createRotateAnimation(duration, false));
        topEnvelope.setVisibility(View.VISIBLE);

        // AnimStopTimerTask runs on the timer thread two seconds after the wobble starts.
        scheduleAnimStop();
    }

    /**
     * These annotated callbacks fire only when the controller has been added as an observer to a
     * Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        paused = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        paused = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onPageDestroyed() {
        // Unregisters from the PlaybackProgress singleton, which would otherwise keep calling
        // update on this controller.
        PlaybackProgress.getInstance().deleteObserver(this);
    }

    @Override
    protected void initViews() {
        // inflate with a root and no attach flag attaches the layout to container and returns
        // container itself, so the lookups below search the whole container.
        View rootContainer = LayoutInflater.from(container.getContext())
                .inflate(R.layout.newyear_event_layout, container);

        animatedEnvelope = rootContainer.findViewById(R.id.animate_red_envelope);
        topEnvelope = rootContainer.findViewById(R.id.top_red_envelope);

        View topLayout = rootContainer.findViewById(R.id.touch_parent);
        // Taps anywhere on the touch area are forwarded to the top envelope's click handler.
        topLayout.setOnClickListener(v -> topEnvelope.callOnClick());

        topEnvelope.setOnClickListener(v -> {
            // Ignores a second tap that comes within 1000 ms.
            if (TimeUtils.isClickTooFast(1000)) {
                return;
            }

            new EventPromoteDialog(container.getContext()).show();
            topEnvelope.setVisibility(View.GONE);
        });

        openEnvelope = rootContainer.findViewById(R.id.red_envelop_open);
        ImageOptions options = new ImageOptions();
        options.setAutoPlayAnimations(true);
        // Loaded once, with animated images set to play automatically.
        ImageLoaderHelper.getLoader().displayImage(R.drawable.envelope_open, openEnvelope, options);
        openEnvelope.setOnClickListener(v -> {
            if (TimeUtils.isClickTooFast(1000)) {
                return;
            }

            // rotateStepMs/2 is 100 ms, under the 200 ms clamp, so the open envelope shakes faster
            // about its centre while the gift request runs.
            v.startAnimation(createRotateAnimation(rotateStepMs/2, true));
            fetchGift();
        });
    }

    // ============= interface =======================
    @Override
    public String getPageName() {
        return PromoteConfig.getEventPageName();
    }

    // ============= 接入层 ==========================
    @Override
    void onUserChange(String userId) {
        // Only marks the controller ready; the id itself is neither stored nor compared.
        ready = true;
    }

    @Override
    void hide() {
        // Acts only after the target time was passed while the open envelope is still showing. The
        // UI reset is posted, and stopTimer begins a new round at once.
        if (elapsed > targetTime && isOpenVisible()) {
            LogUtils.log(TAG, "hide() works");
            HandlerUtils.post(0, resetUiTask);
            stopTimer();
        }
    }

    // ============ Observer ==========================
    @Override
    public void update(Observable o, Object arg) {
        // PlaybackProgress is a java.util.Observable, and only DurationEvent arguments count
        // toward elapsed.
        if (arg instanceof PlaybackProgress.DurationEvent) {
            if (paused) {
                return;
            }

            int duration = ((PlaybackProgress.DurationEvent) arg).duration;
            elapsed += duration;
            LogUtils.log(TAG, "duration changed: " + elapsed + ", tarTime: " + targetTime);

            // While targetTime is still -1, every event passes this check, so each duration report
            // asks for the remaining time, subject to canInteract. The open-envelope check stops
            // repeat requests while a gift is waiting.
            if (elapsed >= targetTime && !isOpenVisible()) {
                fetchRemainingTime();
            }
        }
    }

    public NewYearEventController(FrameLayout container, CompositeDisposable pageIterface) {
        super(container, pageIterface);
        initViews();
        // Registers for play durations; onPageDestroyed removes the registration.
        PlaybackProgress.getInstance().addObserver(this);
        // ready is still false here, so canInteract makes this first call return without a
        // request.
        fetchRemainingTime();
    }
}
