/*
 * Animates the rocket wheel and the views around it with Android property animators, reporting
 * milestones through WheelAnimatorCallback. The spin runs as a chain: scaleInThenSpin starts an
 * endless slow spin kept in rotationAnimator, and cancelSpin cancels it. The slow spin's cancel
 * handler derives the current angle from elapsed time and hands it to accelerateSpin, which then
 * starts an endless fast spin. resetSpeed or onShowResult set stopRequested, which the fast spin
 * checks on each repeat before cancelling and reporting its angle through onAngleChanged.
 * spinToResult takes a start angle and turns the wheel to the segment named by the WheelPair given
 * to setResultProvider, using spinToEnd when there is none. The other methods scale, slide, fade
 * and shrink views to a point.
 */
package com.belraren.mobile.ui.rocket.wheel.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import app.log.LogUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belraren.mobile.ui.rocket.wheel.lottery.WheelPair;

public class WheelAnimator {
    private static final String TAG = "WheelAnimator";

    /********************INTERFACE OF ANIMATION CALLBACK ***************************************/
    public interface WheelAnimatorCallback {
        /**
         * Reported by spinToResult just before it falls back to spinToEnd.
         */
        void onSpinStart();

        /**
         * Receives the fast spin's estimated angle when that spin stops.
         */
        void onAngleChanged(float angle);

        void onSpinStopped();

        void onIdle();

        void onZoomedIn();

        void showComeTomorrow();

        void onResultShown();

        void onCollectDone();

        void onFadedOut();

        void onEntered();

        void onScaledIn();
    }


    /************************CONSTANT*******************************************************/
    private static final long ROTATION_PERIOD = 500L;
    private static final long SLOW_ROTATION_PERIOD = 10000L;
    private static final long ACCELERATE_DURATION = 1000L;
    private static final long DECELERATE_DURATION = 2000L;

    private static final long SCALE_DURATION = 500L;
    private static final long SHOW_DURATION = 500L;
    private static final long SLIDE_DURATION = 500L;
    private static final long FADE_DURATION = 500L;
    private static final long FADE_OUT_DURATION = 250L;
    /**
     * Period of the full-turn step in spinToResult and the speed used by spinToEnd.
     */
    public static final long DEFAULT_DURATION = 500L;
    /**
     * Extra plays of the full-turn step in spinToResult, so that step runs three times in total.
     */
    private static final int REPEAT_COUNT = 2;

    /***********************FIELD***********************************************************/
    //slow animation reference
    private Animator rotationAnimator;
    /**
     * Wall-clock start of the current slow spin, used to estimate its angle when it is cancelled.
     */
    private long slowSpinStart;
    /**
     * Wall-clock start of the current fast spin, used the same way.
     */
    private long fastSpinStart;
    /**
     * Set by resetSpeed and onShowResult and cleared by the fast spin that honours it; it is
     * checked only at a repeat boundary.
     */
    private boolean stopRequested = false;
    /**
     * Outcome source for spinToResult; when it is null, spinToResult runs spinToEnd instead.
     */
    private WheelPair resultProvider;

    private final WheelAnimatorCallback callback;

    /**************************************************CONSTRUCTION******************************/
    public WheelAnimator(final WheelAnimatorCallback callback) {
        this.callback = callback;
    }

    /**
     * Spins the view one full turn every ROTATION_PERIOD, indefinitely. It is not stored in
     * rotationAnimator, so only stopRequested can end it, through the repeat check below.
     */
    private void startFastSpin(final View view) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(ROTATION_PERIOD);  //500ms for a round
        animator.setInterpolator(new LinearInterpolator());

        animator.addListener(new WheelAnimatorListener(new WheelAnimatorListener.Callbacks() {

            @Override
            public void onStarted() {

                fastSpinStart = System.currentTimeMillis();
            }

            @Override
            public void onRepeated() {
                // Stopping only at a repeat keeps each turn whole. Clearing the flag first lets
                // the next fast spin run, rather than stop at its first repeat.
                if (stopRequested && animator.isStarted() && animator.isRunning()) {
                    stopRequested = false;
                    animator.cancel();
                }
            }

            @Override
            public void onCancelled() {
                // The angle is estimated from wall-clock time since start, not read from the view:
                // 1250 ms elapsed gives 1250 % 500 = 250, and 250/500 × 360 = 180°. Since the
                // cancel happens at a repeat, the elapsed time is near a multiple of the period
                // and the angle is near 0°.
                final float angle = ((System.currentTimeMillis() - fastSpinStart) % ROTATION_PERIOD) / (float) ROTATION_PERIOD * 360f;
                if (callback != null) {
                    callback.onAngleChanged(angle);
                }
            }

        }));
        animator.start();
    }

    /**
     * Fades to zero alpha over 500 ms with no start delay.
     */
    public void fadeOut(View view) {
        fadeOutWithDelay(view, 0);
    }

    /**
     * Asks the fast spin to stop at its next repeat; the request stays set until a fast spin
     * consumes it.
     */
    public void resetSpeed() {
        LogUtils.logVerbose(TAG, "resetWheelSpeed");
        stopRequested = true;
    }

    /**
     * Sets the same flag as resetSpeed, so the fast spin stops at its next repeat.
     */
    public void onShowResult() {
        LogUtils.logVerbose(TAG, "showResult");
        stopRequested = true;
    }

    /**
     * Endless 10-second turn starting from 0°. It is stored in rotationAnimator so that cancelSpin
     * can end it, and ending it leads into accelerateSpin.
     */
    public void startSlowSpin(final View shape) {
        final ObjectAnimator animator = ObjectAnimator.ofFloat(shape, View.ROTATION, 0f, 360f);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(SLOW_ROTATION_PERIOD);  //10000ms for a round
        animator.addListener(new WheelAnimatorListener(new WheelAnimatorListener.Callbacks() {
            @Override
            public void onStarted() {
                slowSpinStart = System.currentTimeMillis();
            }

            @Override
            public void onRepeated() {
            }

            @Override
            public void onCancelled() {
                // For 12500 ms elapsed: 12500 % 10000 = 2500, and 2500/10000 × 360 = 90°, so the
                // acceleration begins where the slow spin was.
                float angle = ((System.currentTimeMillis() - slowSpinStart) % SLOW_ROTATION_PERIOD) / (float) SLOW_ROTATION_PERIOD * 360f;
                accelerateSpin(shape, angle);
            }

        }));
        animator.start();
        // Each call replaces the stored reference, so cancelSpin reaches only the latest slow
        // spin.
        this.rotationAnimator = animator;
    }

    public void zoomIn(final View view) {
        view.setVisibility(View.VISIBLE);

        // Holding the scale at 0 for SCALE_DURATION works as a delay: the view stays hidden for
        // 500 ms, then grows to full size over 500 ms, and then onZoomedIn is reported.
        final Animator zeroSize = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 0f));
        zeroSize.setDuration(SCALE_DURATION);

        final Animator zoomIn = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f));
        zoomIn.setDuration(SCALE_DURATION);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(zeroSize, zoomIn);
        animatorSet.addListener(new RunnableAnimatorListener(() -> {
            if (callback != null) {
                callback.onZoomedIn();
            }
        }));
        animatorSet.start();
    }

    /**
     * slide the view from right to left
     */
    public void slideInFromRight(final View recordingLiveView) {
        recordingLiveView.setVisibility(View.VISIBLE);
        // This zero-duration step puts the view one width to the right at zero scale. getWidth is
        // read now, so before layout it is 0 and the view only scales.
        final Animator setUpRightSide = ObjectAnimator.ofPropertyValuesHolder(
                recordingLiveView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, recordingLiveView.getWidth()),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f));
        setUpRightSide.setDuration(0);
        final Animator slideToCenter = ObjectAnimator.ofPropertyValuesHolder(
                recordingLiveView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        slideToCenter.setDuration(0);
        // After the SHOW_DURATION delay the view slides back and grows over SLIDE_DURATION, about
        // 1000 ms in all.
        slideToCenter.setDuration(SLIDE_DURATION);
        slideToCenter.setStartDelay(SHOW_DURATION);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(setUpRightSide, slideToCenter);
        animatorSet.start();
    }

    /**
     * fade in a view with rotation animation
     */
    public void fadeInRotate(final View view) {
        view.setVisibility(View.VISIBLE);
        // Single-value holders start from the current value. With zero duration this snaps the
        // view to invisible zero size before the 500 ms grow, fade-in and full turn.
        final Animator zeroSize = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f));
        zeroSize.setDuration(0);
        final Animator normalSize = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.ROTATION, 0, 360f));
        normalSize.setDuration(FADE_DURATION);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(zeroSize, normalSize);
        animatorSet.start();

    }

    /**
     * creat an animation to be used later
     */
    public Animator createScaleOutAnimator(final View shape) {
        // Only target values are given, so the animation starts from the view's current scale. No
        // duration is set here; the set in playCollectAnimation supplies it.
        return ObjectAnimator.ofPropertyValuesHolder(
                shape,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f));
    }


    /**
     * scale a view in from zero size
     */
    public void scaleIn(final View line1UnderBubble) {
        line1UnderBubble.setVisibility(View.VISIBLE);
        // Grows from zero to full size over SCALE_DURATION, with no callback.
        final Animator normalSize = ObjectAnimator.ofPropertyValuesHolder(
                line1UnderBubble,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f));
        normalSize.setDuration(SCALE_DURATION);
        normalSize.start();
    }

    /**
     * same as zoom in
     * but it also starts spining
     */
    public void scaleInThenSpin(final View shape) {
        shape.setVisibility(View.VISIBLE);
        final Animator normalSize = ObjectAnimator.ofPropertyValuesHolder(
                shape,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f));
        normalSize.setDuration(SCALE_DURATION);
        // Once the view has scaled in, onScaledIn is reported and the endless slow spin begins,
        // which cancelSpin can later turn into the fast spin.
        normalSize.addListener(new RunnableAnimatorListener(() -> {

            if (callback != null) {
                callback.onScaledIn();
            }
            startSlowSpin(shape);
        }));
        normalSize.start();
    }

    public void accelerateSpin(final View shape, final float startFromAngle) {
        // Finishes the current turn from startFromAngle to 360° over one second with rising speed.
        // Since 360° and 0° look the same, the fast spin that follows starts from 0° without a
        // jump.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(shape, View.ROTATION, startFromAngle, 360f);
        animator.setDuration(ACCELERATE_DURATION);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new RunnableAnimatorListener(() -> startFastSpin(shape)));
        animator.start();
    }

    /**
     * creat an animation to be used later
     */
    public Animator createScaleInAnimator(final View shape) {
        // Restores full scale from whatever the current scale is; the duration comes from the
        // enclosing set.
        return ObjectAnimator.ofPropertyValuesHolder(
                shape,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
    }

    public void slideUpIn(final SimpleDraweeView bubbleKitten) {
        bubbleKitten.setVisibility(View.VISIBLE);
        // Same pattern as slideInFromRight but vertical: the view starts one height lower at zero
        // scale and rises after SHOW_DURATION.
        final Animator setUpRightSide = ObjectAnimator.ofPropertyValuesHolder(
                bubbleKitten,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, bubbleKitten.getHeight()),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f));
        setUpRightSide.setDuration(0);
        final Animator slideToCenter = ObjectAnimator.ofPropertyValuesHolder(
                bubbleKitten,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        slideToCenter.setDuration(SLIDE_DURATION);
        slideToCenter.setStartDelay(SHOW_DURATION);
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(setUpRightSide, slideToCenter);
        animatorSet.start();
    }

    /**
     * fade in a view after a delay
     */
    public void fadeIn(final View view) {
        view.setVisibility(View.VISIBLE);

        // Drops to zero alpha at once, then goes from 0 to 1 over 500 ms after a 500 ms delay.
        final ObjectAnimator zeroAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
        zeroAlpha.setDuration(0);

        final ObjectAnimator fullAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
        fullAlpha.setStartDelay(SHOW_DURATION);
        fullAlpha.setDuration(FADE_DURATION);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(zeroAlpha, fullAlpha);
        animatorSet.start();
    }


    /**
     * fade out a view with collapse animation
     */
    public void fadeOutAndCollapse(final View view) {
        // Fades and flattens vertically over FADE_OUT_DURATION, then reports onFadedOut;
        // fadeInAndExpand reverses both values.
        final Animator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f));
        animator.setDuration(FADE_OUT_DURATION);
        animator.addListener(new RunnableAnimatorListener(() -> {
            if (callback != null) {
                callback.onFadedOut();
            }
        }));
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * fade in a view with expand animation
     */
    public void fadeInAndExpand(final View view) {
        final Animator animator = ObjectAnimator.ofPropertyValuesHolder(
                view,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f));
        // Also uses FADE_OUT_DURATION, so expanding takes the same 250 ms as collapsing; no
        // callback follows.
        animator.setDuration(FADE_OUT_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    /**
     * slide from top with a height distance
     */
    public void slideInFromTop(final View view) {
        view.setVisibility(View.VISIBLE);

        // Starts five view heights above its place; a zero height before layout leaves the view
        // where it is.
        final ObjectAnimator setUpRightSide = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -5 * view.getHeight());
        setUpRightSide.setDuration(0);

        final ObjectAnimator slideToCenter = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0);
        slideToCenter.setDuration(SLIDE_DURATION);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(setUpRightSide, slideToCenter);
        animatorSet.start();
    }

    /**
     * creat an animation restoring scale and translation
     */
    public Animator createResetAnimator(final View shape) {
        // Returns scale and translation to identity, undoing the shrink-to-point animators.
        return ObjectAnimator.ofPropertyValuesHolder(
                shape,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f)
                , PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0)
                , PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0)
        );
    }

    public void spinToResult(final View wheelView, float startFromAngle) {
        if (resultProvider == null) {
            if (callback != null) {
                callback.onSpinStart();
            }
            spinToEnd(wheelView, startFromAngle);
            return;
        }
        // Fallback chain: the requested outcome, then outcome 0 of the same wheel, then outcome 0
        // of wheel 1. Only if all three are INVALID_ANGLE does it act as if there were no
        // provider.
        WheelAngleCalculator calculator = new WheelAngleCalculator();
        float end = calculator.calculateAngle(resultProvider.getFirst(), resultProvider.getSecond());
        if (end == WheelAngleCalculator.INVALID_ANGLE) {
            end = calculator.calculateAngle(resultProvider.getFirst(), 0);
        }
        if (end == WheelAngleCalculator.INVALID_ANGLE) {
            end = calculator.calculateAngle(1, 0);
        }
        if (end == WheelAngleCalculator.INVALID_ANGLE) {
            if (callback != null) {
                callback.onSpinStart();
            }
            spinToEnd(wheelView, startFromAngle);
            return;
        }

        // Turns the segment angle into the rotation that carries the segment to 0°: a segment
        // centred at 126° needs 234°. When that is behind startFromAngle, adding 360° keeps the
        // motion forward; for example, a start of 300° gives 594°.
        end = 360f - end;
        if (end < startFromAngle) {
            end += 360f;
        }
        // Because end is now at least startFromAngle, computeDuration does not wrap: 500 × (594 −
        // 300)/360 ≈ 408 ms, the same speed as the fast spin.
        long startDuration = RotationDuration.computeDuration(startFromAngle, end, ROTATION_PERIOD);

        final ObjectAnimator toPoint = ObjectAnimator.ofFloat(wheelView, View.ROTATION, startFromAngle, end);
        toPoint.setDuration(startDuration);
        toPoint.setInterpolator(new LinearInterpolator());

        // Three linear full turns of 500 ms each, one play plus REPEAT_COUNT repeats. Each restart
        // from end matches the last frame, since end and end + 360° look alike.
        final ObjectAnimator oneTo10 = ObjectAnimator.ofFloat(wheelView, View.ROTATION, end, end + 360f);
        oneTo10.setDuration(DEFAULT_DURATION);
        oneTo10.setRepeatCount(REPEAT_COUNT);

        oneTo10.setInterpolator(new LinearInterpolator());

        // A final turn over two seconds, slowing down, that ends at end + 720°. That shows the
        // same segment at 0°, and onSpinStopped follows the whole sequence.
        final ObjectAnimator tenTo0 = ObjectAnimator.ofFloat(wheelView, View.ROTATION, end + 360f, 360f + (end + 360f));
        tenTo0.setDuration(DECELERATE_DURATION);
        tenTo0.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(toPoint, oneTo10, tenTo0);
        animatorSet.addListener(new RunnableAnimatorListener(() -> {
            if (callback != null) {
                callback.onSpinStopped();
            }
        }));
        animatorSet.start();
    }

    public void spinToEnd(final View wheelView, final float startFromAngle) {
        final ObjectAnimator toPoint = ObjectAnimator.ofFloat(wheelView, View.ROTATION, startFromAngle, 360f);
        // Finishes the current turn at fast-spin speed: from 90°, the remaining 270° take 270 ×
        // 500/360 = 375 ms. Then the slow spin restarts from 0° and onResultShown is reported.
        long duration = (long) ((360f - startFromAngle) * DEFAULT_DURATION / 360f);
        toPoint.setDuration(duration);
        toPoint.setInterpolator(new LinearInterpolator());
        toPoint.addListener(new RunnableAnimatorListener(() -> {
            startSlowSpin(wheelView);
            if (callback != null) {
                callback.onResultShown();
            }
        }));
        toPoint.start();
    }

    /**
     * shrink a view to point with x-axis movement
     */
    public Animator createShrinkToPointX(final View shape, final Point point) {
        final int[] coords = new int[2];
        // getLocationInWindow includes the current translation, so the offset moves the view's
        // centre onto point.x. For x 100, width 200 and point.x 500, the translation is 500 − 100
        // − 100 = 300. The view moves down by only half its height.
        shape.getLocationInWindow(coords);
        return ObjectAnimator.ofPropertyValuesHolder(
                shape,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, point.x - coords[0] - (shape.getWidth() / 2)),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, shape.getHeight() / 2f)
        );
    }

    /**
     * shrink a view to point with y-axis movement
     */
    public Animator createShrinkToPointY(final SimpleDraweeView shape, final Point point) {
        final int[] coords = new int[2];
        // Moves only vertically, so the centre reaches point.y while the view shrinks to zero.
        shape.getLocationInWindow(coords);
        return ObjectAnimator.ofPropertyValuesHolder(
                shape,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, point.y - coords[1] - (shape.getHeight() / 2f))
        );
    }

    /**
     * shrink a view to point with x-y axis movement together
     */
    public Animator createShrinkToPoint(final View shape, final Point point) {
        final int[] coords = new int[2];
        shape.getLocationInWindow(coords);
        // This equals point.x − coords[0] − width/2, the same centring as createShrinkToPointX;
        // both offsets use integer halves.
        final long x = (coords[0] - point.x + (shape.getWidth() / 2)) * -1;
        final long y = point.y - coords[1] - (shape.getHeight() / 2);
        return ObjectAnimator.ofPropertyValuesHolder(
                shape,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, x),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y)
        );
    }

    public void playCollectAnimation(final View originView, final View jewelRight
            , final View jewelLeft, final View circleBg, final View trayLine
            , final SimpleDraweeView bubbleKitten, final ImageView line1UnderBubble) {

        int[] coords = new int[2];
        // The target point is the centre of originView in window coordinates, shared by all shrink
        // animators.
        originView.getLocationInWindow(coords);
        final Point point = new Point(
                coords[0] + originView.getWidth() / 2,
                coords[1] + originView.getHeight() / 2
        );

        int[] coords2 = new int[2];
        trayLine.getLocationInWindow(coords2);

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                createScaleOutAnimator(originView),
                createScaleOutAnimator(jewelRight),
                createScaleOutAnimator(jewelLeft),
                createScaleOutAnimator(circleBg),
                createShrinkToPointX(trayLine, point),
                createShrinkToPointY(bubbleKitten, point),
                createShrinkToPoint(line1UnderBubble, point)
        );
        animatorSet.addListener(new RunnableAnimatorListener(() -> {
            if (callback != null) {
                callback.onCollectDone();
            }
        }));
        // The set's duration overrides each child's, so all seven animators run together for 500
        // ms before onCollectDone.
        animatorSet.setDuration(SCALE_DURATION);
        animatorSet.start();

    }


    public Animator createRiseReset(SimpleDraweeView kittenMummy) {
        return ObjectAnimator.ofPropertyValuesHolder(
                kittenMummy,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f)
        );
    }


    /**
     * reset all to the start
     */
    public void playEnterAnimation(final View tranLine, final ImageView kittenSlice1, final View leftUpCircle, final View rightUpCircle
            , final ImageView wheelLayer, final SimpleDraweeView kittenMummy, final ImageView mask) {

        // Reverses the collect animation: the scale-in and reset animators return each view to
        // full size and zero translation within 500 ms.
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                createScaleInAnimator(tranLine),
                createScaleInAnimator(kittenSlice1),
                createScaleInAnimator(leftUpCircle),
                createScaleInAnimator(rightUpCircle),
                createResetAnimator(wheelLayer),
                createRiseReset(kittenMummy),
                createResetAnimator(mask)
        );

        // The listener is on the inner set rather than on entireSequence, whose slowSpin repeats
        // indefinitely.
        animatorSet.addListener(new RunnableAnimatorListener(() -> {
            if (callback != null) {
                callback.onEntered();
            }
        }));
        animatorSet.setDuration(SCALE_DURATION);

        // A separate endless spin of kittenSlice1. It is not stored in rotationAnimator, so
        // cancelSpin does not affect it.
        final ObjectAnimator slowSpin = ObjectAnimator.ofFloat(kittenSlice1, View.ROTATION, 0f, 360f);
        slowSpin.setDuration(SLOW_ROTATION_PERIOD);
        slowSpin.setRepeatCount(ObjectAnimator.INFINITE);
        slowSpin.setInterpolator(new LinearInterpolator());
        final AnimatorSet entireSequence = new AnimatorSet();
        entireSequence.playTogether(animatorSet, slowSpin);
        entireSequence.start();


    }

    public void cancelSpin() {
        // Cancelling the slow spin fires its listener, which starts accelerateSpin; if no slow
        // spin was ever started, nothing happens.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
        }
    }

    public void fadeOutWithDelay(final View view, long delay) {
        final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 0f);
        // A zero delay is skipped, leaving the animator's default start delay.
        if (delay != 0) {
            fadeOut.setStartDelay(delay);
        }
        fadeOut.setDuration(500);
        fadeOut.start();
    }

    public void setResultProvider(WheelPair wheelPair) {
        // Passing null clears the provider, so spinToResult falls back to spinToEnd.
        this.resultProvider = wheelPair;
    }
}
