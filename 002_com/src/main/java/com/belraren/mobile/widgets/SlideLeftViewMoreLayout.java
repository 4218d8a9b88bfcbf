/*
 * Lets a child be dragged left and then springs it back, firing a "view more" callback once the
 * drag reaches a set distance. A ViewDragHelper built in the constructor does the drag work. Its
 * callback captures a child only when the child cannot scroll further right; a RecyclerView with a
 * LinearLayoutManager must also show its last item completely. While a child is captured,
 * dispatchTouchEvent keeps the parent from taking the gesture. On release the child slides back to
 * left 0, driven one frame at a time through computeScroll. Every position change reports the
 * distance to the slide listener and may fire the view-more listener.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.customview.widget.ViewDragHelper;

/**
 * 左滑查看更多控件布局。
 */

public class SlideLeftViewMoreLayout extends FrameLayout {
    /**
     * This value is both the farthest the child can be dragged and the distance that triggers
     * onViewMore. With the default 0, the clamp holds the child at left 0.
     */
    private int slideLeftThreshold = 0;
    private int parallaxMultiplier = 1;
    /**
     * Set once in the constructor. computeScroll and the touch methods dereference it without a
     * null check.
     */
    private ViewDragHelper dragHelper;
    private OnViewMoreListener viewMoreListener;
    private OnSlideLeftListener slideLeftListener;

    /**
     * 左滑查看更多监听器。
     */
    public interface OnViewMoreListener {

        /**
         * 左滑距离达到阈值时的回调。
         */
        void onViewMore();
    }

    /**
     * 左滑距离监听器。
     */
    public interface OnSlideLeftListener {

        /**
         * 左滑距离变化回调。
         *
         * @param distance          左移距离。
         * @param slideLeftThreshold 阈值。
         */
        public void onSlideLeft(int distance, int slideLeftThreshold);
    }

    /**
     * Non-null only between onViewCaptured and onViewReleased. dispatchTouchEvent uses it to
     * decide whether to block the parent.
     */
    private View capturedView;
    /**
     * Reset on each capture, so onViewMore fires at most once per drag, including while the child
     * slides back.
     */
    private boolean viewMoreNotified;

    public SlideLeftViewMoreLayout(@NonNull Context context) {
        this(context, null);
    }

    public SlideLeftViewMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLeftViewMoreLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This must run in the constructor, because computeScroll can be called as soon as the
        // view draws.
        initDragHelper();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();

        // Keeps redrawing for as long as dragHelper.continueSettling(true) returns true.
        if (dragHelper.continueSettling(true)) {
            // invalidate schedules another frame, whose draw calls computeScroll again, until the
            // settle after release finishes.
            invalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (null != capturedView) {
            // This is asked again on every event while a child is captured, so a scrolling
            // ancestor cannot intercept the horizontal drag midway. It relies on the view having a
            // parent.
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    public int getParallaxMultiplier() {
        return parallaxMultiplier;
    }

    public int getSlideLeftThreshold() {
        return slideLeftThreshold;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper starts intercepting once it captures a child and the move passes the touch
        // slop. Taps and other touches still reach the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the helper first; it calls the callback methods defined in
        // initDragHelper.
        dragHelper.processTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                performClick();
                // At the end of the gesture the parent may intercept again. Capture was cleared in
                // onViewReleased, so dispatchTouchEvent no longer re-blocks it.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // Returning true for every action keeps the rest of the gesture coming to this view once
        // it is touched.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setOnSlideLeftListener(OnSlideLeftListener listener) {
        this.slideLeftListener = listener;
    }

    public void setOnViewMoreListener(OnViewMoreListener listener) {
        this.viewMoreListener = listener;
    }

    public void setParallaxMultiplier(int parallaxMultiplier) {
        this.parallaxMultiplier = parallaxMultiplier;
    }

    public void setSlideLeftThreshold(int slideLeftThreshold) {
        this.slideLeftThreshold = slideLeftThreshold;
    }

    private void initDragHelper() {
        // A sensitivity of 1f keeps the system's normal touch slop before a drag starts.
        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // 列表还没有到最后一项时不处理左滑
                if (child instanceof RecyclerView) {
                    final RecyclerView recyclerView = (RecyclerView) child;
                    if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // This check applies only to a RecyclerView with a LinearLayoutManager and
                        // an adapter. Capture is refused while findLastCompletelyVisibleItemPosition()
                        // is below the last index, itemCount - 1. Other children go straight to the
                        // scroll check.
                        if (null != layoutManager && null != recyclerView.getAdapter() && layoutManager.findLastCompletelyVisibleItemPosition() < recyclerView.getAdapter().getItemCount() - 1) {
                            return false;
                        }
                    }
                }

                // Capture only if the child says it cannot scroll any further in the positive
                // horizontal direction.
                return !child.canScrollHorizontally(1);
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                viewMoreNotified = false;
                // This is what makes dispatchTouchEvent begin blocking the parent.
                capturedView = capturedChild;
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // Cleared before the slide-back, so the parent may intercept again while the child
                // settles.
                capturedView = null;
                // This starts a settle back to (0, 0). The invalidate below triggers the
                // computeScroll loop that advances it.
                dragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                invalidate();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // 只能向左拖动，最多拖到阈值
                return Math.min(Math.max(left, -slideLeftThreshold), 0);
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // Vertical movement is always pinned at 0.
                return 0;
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // A non-zero horizontal range lets the helper capture on horizontal drags. The
                // vertical range of 0 below keeps it from capturing on vertical drags.
                return getWidth();
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                return 0;
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                if (null != slideLeftListener) {
                    // The left edge is never positive, so this distance runs from 0 up to the
                    // threshold.
                    slideLeftListener.onSlideLeft(Math.abs(changedView.getLeft()), slideLeftThreshold);
                }

                // For example, with threshold 200 this fires the first time left reaches -200.
                // Later moves in the same drag, and the slide back, do not fire it again until the
                // next capture.
                if (null != viewMoreListener && !viewMoreNotified && Math.abs(left) >= slideLeftThreshold) {
                    viewMoreNotified = true;
                    viewMoreListener.onViewMore();
                }
            }
        });
    }
}
