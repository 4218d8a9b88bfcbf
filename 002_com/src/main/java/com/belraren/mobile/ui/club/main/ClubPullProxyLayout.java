/*
 * Turns a downward drag into a pull-to-load gesture whenever the child can no longer scroll up.
 * Finger travel past the touch slop is halved into an offset, capped at maxOffset. That offset is
 * reported through MoveCallback as offset, progress and State; the layout moves no views itself.
 * On release the offset springs back to 0, or, if past refreshOffset, settles there and calls
 * LoadCallback.onLoad. The refreshing flag blocks new drags from then until setRefreshing(false)
 * finishes its return animation, so each load has to end with that call.
 */
package com.belraren.mobile.ui.club.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

public class ClubPullProxyLayout extends FrameLayout {
    /**
     * PULLING is below refreshOffset and CAN_RELEASE is at or past it. LOADING starts with a
     * release past refreshOffset or with setRefreshing(true).
     */
    public enum State {
        PULLING,
        CAN_RELEASE,
        LOADING
    }

    /**
     * Offset is half the finger travel: 200 px past dragStartY gives 100 px.
     */
    private static final float DRAG_RATIO = 0.5f;

    private static final int TRIGGER_DISTANCE_DP = 40; // 触发加载更多的距离

    private static final int MAX_DISTANCE_DP = 80; // 最大下拉距离

    public static final int ANIMATION_DURATION_MS = 200;

    private float touchDownY; // ACTION_DOWN坐标

    private float dragStartY; // 开始拖动时的坐标

    private boolean isDragging = false; // 是否正在拖动

    private int touchSlop; // 滑动阈值

    /**
     * Pixels derived from TRIGGER_DISTANCE_DP; at density 2 this is 80, and maxOffset is 160.
     */
    private int refreshOffset; // 触发刷新的偏移量

    private int maxOffset; // 下拉时的最大偏移量

    /**
     * Last offset set by a drag or release; the spring-back and load animations start from it.
     */
    private int currentOffset; // 当前偏移量

    /**
     * True from a release or setRefreshing(true) until the return animation ends; while true,
     * intercept lets every event pass to the child.
     */
    private boolean refreshing;

    private LoadCallback loadCallback;

    private CanChildScrollUpCallback canChildScrollUpCallback;

    private MoveCallback moveCallback;

    public ClubPullProxyLayout(Context context) {
        super(context);
        init(context);
    }

    public ClubPullProxyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        refreshOffset = (int) (dm.density * TRIGGER_DISTANCE_DP);
        maxOffset = (int) (dm.density * MAX_DISTANCE_DP);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean canChildScrollUp = canChildScrollUp();

        // Leaves the gesture to the child when disabled, when the child can still scroll up, or
        // during a load or return animation.
        if (!isEnabled() || canChildScrollUp || refreshing) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                touchDownY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                final float y = ev.getY();
                checkStartDrag(y);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                isDragging = false;
                break;
            }
        }

        // Once a drag starts, returning true takes the rest of the gesture from the child.
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean canChildScrollUp = canChildScrollUp();

        if (!isEnabled() || canChildScrollUp) {
            return false;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                isDragging = false;
                break;

            case MotionEvent.ACTION_MOVE: {
                final float y = ev.getY();
                checkStartDrag(y);

                if (isDragging) {
                    // Example: down at 100 with slop 16 gives dragStartY 116, and a move to 316
                    // gives (316 − 116) × 0.5 = 100.
                    float overScrollTop = (y - dragStartY) * DRAG_RATIO;
                    if (overScrollTop > 0) {
                        moveToOffset(Math.min(overScrollTop, maxOffset), false);
                        return true;
                    } else {
                        // Moving back above the drag start gives up the event without changing the
                        // offset.
                        return false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (isDragging) {
                    // Without a MoveCallback a release neither animates nor loads.
                    if (moveCallback != null) {
                        final float y = ev.getY();
                        float overScrollTop = (y - dragStartY) * DRAG_RATIO;
                        // Clamped at 0 but not at maxOffset here, so a far release lengthens the
                        // settle animation below.
                        moveToOffset(Math.max(overScrollTop, 0), true);
                    }
                    isDragging = false;
                }
                return false;

            case MotionEvent.ACTION_CANCEL:
                if (isDragging) {
                    if (moveCallback != null) {
                        // Capping at refreshOffset means a cancel always springs back and never
                        // loads.
                        moveToOffset(Math.min(currentOffset, refreshOffset), true);
                    }
                    isDragging = false;
                }
                return false;
        }

        // Consuming ACTION_DOWN keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 子类是否可以滚动
     *
     * @return true 可以 false 不行
     */
    private boolean canChildScrollUp() {
        if (canChildScrollUpCallback != null) {
            return canChildScrollUpCallback.canChildScrollUp();
        }
        return false;
    }

    public void setCanChildScrollUpCallback(CanChildScrollUpCallback callback) {
        canChildScrollUpCallback = callback;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setLoadCallback(LoadCallback listener) {
        this.loadCallback = listener;
    }

    public void setMoveCallback(MoveCallback moveCallback) {
        this.moveCallback = moveCallback;
    }

    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            // Waits 1000 ms, then eases from refreshOffset to 0 over 200 ms while progress falls
            // from 1 to 0.
            ValueAnimator animator = ValueAnimator.ofInt(refreshOffset, 0);
            animator.setStartDelay(1000);
            animator.addUpdateListener(animation -> {
                int value = (int) animation.getAnimatedValue();
                dispatchOffset(value);
                dispatchProgress(value * 1f / refreshOffset);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    currentOffset = 0;
                    ClubPullProxyLayout.this.refreshing = false;
                }
            });
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(ANIMATION_DURATION_MS);
            animator.start();
            return;
        }
        // Starts a load without a drag: it reports LOADING and eases from the current offset to
        // refreshOffset in 50 ms, without calling LoadCallback.
        this.refreshing = true;
        dispatchState(State.LOADING);
        ValueAnimator animator = ValueAnimator.ofInt(currentOffset, refreshOffset);
        animator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            dispatchOffset(value);
            dispatchProgress(value * 1f / refreshOffset);
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(ANIMATION_DURATION_MS / 4);
        animator.start();
    }

    private void moveToOffset(float offset, boolean toTarget) {
        // Rounds half up, so 99.6 becomes 100.
        currentOffset = (int) (offset + 0.5f);
        if (toTarget) {
            // Set even for a spring-back, so no new drag can start mid-animation.
            refreshing = true;
            // A release at exactly refreshOffset springs back rather than loading.
            if (currentOffset <= refreshOffset) {
                ValueAnimator animator = ValueAnimator.ofInt(currentOffset, 0);
                animator.addUpdateListener(animation -> {
                    int value = (int) animation.getAnimatedValue();
                    dispatchOffset(value);
                    // Progress falls from 1 to 0 relative to the release offset; the guard avoids
                    // dividing by zero.
                    dispatchProgress(currentOffset > 0 ? value * 1f / currentOffset : 0f);
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        currentOffset = 0;
                        ClubPullProxyLayout.this.refreshing = false;
                    }
                });
                animator.setInterpolator(new DecelerateInterpolator());
                animator.setDuration(ANIMATION_DURATION_MS);
                animator.start();
            } else {
                dispatchState(State.LOADING);
                ValueAnimator animator = ValueAnimator.ofInt(currentOffset, refreshOffset);
                animator.addUpdateListener(animation -> {
                    int value = (int) animation.getAnimatedValue();
                    dispatchOffset(value);
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Offset stays at refreshOffset and refreshing stays true until
                        // setRefreshing(false).
                        currentOffset = refreshOffset;
                        if (loadCallback != null) {
                            loadCallback.onLoad();
                        }
                    }
                });
                animator.setInterpolator(new DecelerateInterpolator());
                // Duration scales with the distance past refreshOffset: a release at 100, with
                // offsets 80 and 160, gives 200 × 20 / 80 = 50 ms.
                animator.setDuration((int) (ANIMATION_DURATION_MS * 1f * (currentOffset - refreshOffset) / (maxOffset - refreshOffset)));
                animator.start();
            }
        } else {
            if (currentOffset >= refreshOffset) {
                dispatchState(State.CAN_RELEASE);
            } else {
                // Progress doubles the ratio and caps at 1, so it reaches 1 halfway to
                // refreshOffset; offset 20 of 80 gives 0.5.
                dispatchProgress(Math.min(currentOffset * 2f / refreshOffset, 1f));
                dispatchState(State.PULLING);
            }
            dispatchOffset(currentOffset);
        }
    }

    private void checkStartDrag(float y) {
        // A drag starts only downward and only once past touchSlop. Offsets are measured from the
        // slop boundary, so they begin near 0 instead of jumping by the slop.
        if ((y - touchDownY) > touchSlop && !isDragging) {
            dragStartY = touchDownY + touchSlop;
            isDragging = true;
        }
    }

    private void dispatchOffset(int offset) {
        if (moveCallback != null) {
            // Reported offsets never exceed maxOffset.
            moveCallback.onRefreshOffset(Math.min(offset, maxOffset));
        }
    }

    private void dispatchProgress(float progress) {
        if (moveCallback != null) {
            moveCallback.onMove(progress);
        }
    }

    private void dispatchState(State state) {
        if (moveCallback != null) {
            moveCallback.onStateChange(state);
        }
    }

    public interface LoadCallback {
        void onLoad();
    }

    public interface CanChildScrollUpCallback {
        boolean canChildScrollUp();
    }

    public interface MoveCallback {
        void onMove(float progress);

        void onStateChange(State state);

        void onRefreshOffset(float offset);
    }
}
