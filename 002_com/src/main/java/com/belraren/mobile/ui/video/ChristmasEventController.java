/*
 * Runs a Christmas gift overlay on a video page. It inflates three gift image slots into the host
 * container, and after a user id change it waits five seconds before asking EventService for that
 * user's task. Once the gift field is set, showGift shows the gift in one randomly chosen slot
 * with a short shake, and tapping any slot claims it. flyToTarget shrinks a view and moves it to a
 * screen point. Network results go to separate observer classes that are handed this controller,
 * and hide() cancels the pending refresh and the current task request.
 */
package com.belraren.mobile.ui.video;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.mobile.model.event.XmasGift;
import com.belraren.mobile.ui.login.LoginManager;
import com.belraren.shortvideo.R;

import common.base.app.util.ClickGuard;
import common.base.app.util.Navigator;
import common.base.app.util.PromoteConfig;
import common.base.core.network.ApiClient;
import common.base.core.network.rx.RxSchedulers;
import common.base.core.prefs.Preferences;
import common.base.core.util.HandlerUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChristmasEventController extends SpecialEventBaseController {
    private static final String EVENT_RULE_KEY = "read_event_rule";
    /**
     * Delay in milliseconds between a user change and the task request, used as the postDelayed
     * delay in onUserChange.
     */
    private static final int DELAY_MS = 5000;

    /**
     * Slot picked by the latest showGift call. claimGift disables it and hide() hides it, so
     * claimGift needs showGift to have run first whenever a gift is present.
     */
    SimpleDraweeView giftImage;
    /**
     * Cached tab coordinates and rule flag. loadTaskTabs fills them from Preferences only while a
     * coordinate is zero or negative.
     */
    int tabX;
    int tabY;
    boolean ruleRead;

    /**
     * Subscription of the latest getTask request, kept so hide() can drop it; the gift list and
     * claim requests are not stored here.
     */
    private Disposable disposable;
    /**
     * User id last passed to onUserChange. It is null until then, which makes claimGift return
     * early.
     */
    private String currentId;

    /**
     * The three gift slots in layout order, filled by initViews; showGift indexes them with
     * nextInt(3), so it relies on exactly three entries.
     */
    private final List<SimpleDraweeView> giftViews = new ArrayList<>();
    /**
     * Posted with a delay by onUserChange and removed by hide(); one shared instance lets
     * removeCallbacks match the same Runnable.
     */
    private final Runnable refreshTask = () -> {
        fetchTask();
    };
    private final CompositeDisposable compositeDisposable;

    /**
     * Shake animation for the current slot; showGift runs it right after starting the image load.
     */
    final Runnable rotateTask = new GiftShakeTask();
    /**
     * Gift to show and claim; claimGift does nothing while it is null.
     */
    XmasGift gift;

    public ChristmasEventController(FrameLayout container, CompositeDisposable compositeDisposable) {
        super(container, compositeDisposable);
        // initViews runs before compositeDisposable is assigned; the base constructor has already
        // stored the same object as callback.
        initViews();
        this.compositeDisposable = compositeDisposable;
    }

    /**
     * Requests the task for currentId and hands the result to TaskObserver. The Disposable is
     * saved on subscribe, so hide() can act on it before the result arrives.
     */
    private void fetchTask() {
        ApiClient.getInstance()
                .create(EventService.class)
                .getTask(currentId)
                .a(RxSchedulers.applySchedulers())
                .doOnSubscribe(result -> {
                    this.disposable = result;
                    compositeDisposable.b(result);
                })
                .subscribe(new TaskObserver(this));
    }

    /**
     * Loads the gift list and passes the result to GiftListObserver. Its Disposable is not kept in
     * disposable, so hide() leaves this request running.
     */
    final void fetchGiftList() {
        ApiClient.getInstance()
                .create(EventService.class)
                .getGiftList()
                .a(RxSchedulers.applySchedulers())
                .doOnSubscribe(result -> {
                    compositeDisposable.b(result);
                })
                .subscribe(new GiftListObserver(this));
    }

    final void showGift() {
        // An empty URL from PromoteConfig leaves every slot as it was, with no shake and no change
        // in visibility.
        String url = PromoteConfig.getImageUrl(gift.item_id);
        // Picks slot 0, 1 or 2 at random on each call, and the choice replaces giftImage even if
        // the URL check below then fails.
        giftImage = giftViews.get(new Random().nextInt(3));
        if (!TextUtils.isEmpty(url) && giftImage != null) {
            ImageLoaderHelper.getLoader().displayImage(url, giftImage);
            rotateTask.run();
            // Re-enables the slot that claimGift disabled.
            giftImage.setEnabled(true);
            giftImage.setVisibility(View.VISIBLE);
        }
    }

    final void loadTaskTabs() {
        // A zero or negative coordinate means the values are not loaded yet. Once both are
        // positive, later calls reuse the cached values, ruleRead included.
        if (tabX <= 0 || tabY <= 0) {
            tabX = Preferences.getInstance().getInt("task_tab_x");
            tabY = Preferences.getInstance().getInt("task_tab_y");
            ruleRead = Preferences.getInstance().getBoolean(EVENT_RULE_KEY, false);
        }
    }

    @Override
    protected void initViews() {
        // Inflated without attaching and then added by hand, so the returned view is the layout's
        // own ConstraintLayout root and the cast holds.
        ConstraintLayout rootContainer = (ConstraintLayout) LayoutInflater.from(container.getContext())
                .inflate(R.layout.christmas_event_layout, container, false);
        container.addView(rootContainer);

        SimpleDraweeView imageView = rootContainer.findViewById(R.id.first_gift_image);
        // All three slots share claimGift, which works on gift and giftImage rather than on the
        // tapped view.
        imageView.setOnClickListener(v -> claimGift());
        giftViews.add(imageView);

        imageView  = rootContainer.findViewById(R.id.second_gift_image);
        imageView.setOnClickListener(v -> claimGift());
        giftViews.add(imageView);

        imageView = rootContainer.findViewById(R.id.third_gift_image);
        imageView.setOnClickListener(v -> claimGift());
        giftViews.add(imageView);
    }

    private void claimGift() {
        // The double-click guard comes first. A missing user id or gift then ends the tap
        // silently, before the login check.
        if (ClickGuard.isFastDoubleClick() || TextUtils.isEmpty(currentId) || gift == null) {
            return;
        }

        if (!LoginManager.getInstance().isLoggedIn()) {
            // Not logged in: the login screen opens and the slot stays enabled.
            Navigator.openLogin(container.getContext());
            return;
        }

        // Disabled before the request so repeat taps cannot send a second claim; showGift enables
        // it again.
        giftImage.setEnabled(false);
        ApiClient.getInstance()
                .create(EventService.class)
                .claimGift(gift.serial_number, currentId)
                .a(RxSchedulers.applySchedulers())
                .doOnSubscribe(result -> {
                    compositeDisposable.b(result);
                })
                .subscribe(new ClaimGiftObserver(this));
    }

    /**
     * Moves target from its on-screen spot to the screen point (x, y) while shrinking and fading
     * it. For example, a target at (100, 200) and a point at (500, 50) give a translation of (400,
     * -150) over 1000 ms.
     */
    final void flyToTarget(View target, int x, int y) {
        int startY;
        int startX;
        {
            int[] win = new int[2];
            // These are screen coordinates, so x and y must be screen coordinates too.
            target.getLocationOnScreen(win);

            startX = win[0];
            startY = win[1];
        }

        // Scales down to 30% about the view's top-left corner, because this constructor sets no
        // pivot.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f);
        scaleAnimation.setDuration(1000);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, x - startX, 0, y - startY);
        translateAnimation.setDuration(1000);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0);
        // The fade starts at 800 ms and lasts 200 ms, so it ends together with the 1000 ms scale
        // and move.
        alphaAnimation.setStartOffset(800);
        alphaAnimation.setDuration(200);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());

        // false lets each child keep its own interpolator, so only the fade accelerates.
        AnimationSet set = new AnimationSet(false);

        set.addAnimation(scaleAnimation);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        set.setFillBefore(false);
        // With no fill on either side, the view draws at its original place again after 1000 ms;
        // FlyAnimationListener receives the animation events.
        set.setFillAfter(false);
        set.setAnimationListener(new FlyAnimationListener(this));
        target.startAnimation(set);
    }

    @Override
    public String getPageName() {
        return PromoteConfig.getEventPageName();
    }

    @Override
    public void onUserChange(String userId) {
        // Same id as before, so no new request is scheduled.
        if (TextUtils.equals(userId, currentId)) {
            return;
        }

        currentId = userId;
        // Handler id 2 matches the removeCallbacks call in hide().
        HandlerUtils.postDelayed(2, refreshTask, DELAY_MS);
    }

    @Override
    public void hide() {
        HandlerUtils.removeCallbacks(2, refreshTask);
        if (giftImage != null) {
            // Posted to the view, so the visibility change runs on the view's UI thread.
            giftImage.post(() -> {
                giftImage.setVisibility(View.GONE);
            });
        }

        if (disposable != null) {
            // disposable is cleared after being passed to compositeDisposable, so a second hide()
            // skips this block.
            compositeDisposable.a(disposable);
            disposable = null;
        }
    }

    class GiftShakeTask implements Runnable {

        @Override
        public void run() {
            // Swings from 0 to 30 degrees about the view centre. Each pass takes 30 ms, and 6
            // repeats in REVERSE mode give 7 passes, about 210 ms, ending at 30 degrees before the
            // view draws upright again.
            RotateAnimation animation = new RotateAnimation(0, 30,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new OvershootInterpolator());
            animation.setDuration(30);
            animation.setRepeatCount(6);
            animation.setRepeatMode(Animation.REVERSE);
            // ShakeAnimationListener is given this task and receives the animation's events.
            animation.setAnimationListener(new ShakeAnimationListener(this));

            // With no slot chosen yet, the animation is built but never started.
            if (giftImage != null) {
                giftImage.startAnimation(animation);
            }
        }
    }
}
