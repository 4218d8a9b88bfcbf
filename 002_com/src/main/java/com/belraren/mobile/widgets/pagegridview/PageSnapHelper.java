package com.belraren.mobile.widgets.pagegridview;

import android.graphics.PointF;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Aligns a child's start (or center) with the list, and on a forward fling moves the target by a
 * fixed pageSize positions.
 */
public class PageSnapHelper extends SnapHelper {
    private int pageSize;
    private boolean centerAligned = false;

    /**
     * 水平滚动的Helper
     */
    @Nullable
    private OrientationHelper horizontalHelper;

    /**
     * 垂直滚动的Helper
     */
    @Nullable
    private OrientationHelper verticalHelper;


    //默认按开始边对齐
    public PageSnapHelper(int pageSize) {
        this(pageSize, false);
    }

    /**
     * @param pageSize        每次翻页时目标位置移动的数量
     * @param centerAligned   Item是否需要居中对齐。true：Item居中对齐，false：Item按开始边对齐。
     */
    public PageSnapHelper(int pageSize, boolean centerAligned) {
        this.pageSize = pageSize;
        this.centerAligned = centerAligned;
    }

    @Nullable
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager,
                                      @NonNull View targetView) {
        // The result is {x, y} in pixels. An axis the layout manager cannot scroll always gets 0.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = centerAligned ? distanceToCenter(layoutManager, targetView, getHorizontalHelper(layoutManager)) :
                    distanceToStart(targetView, getHorizontalHelper(layoutManager));
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = centerAligned ? distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager)) :
                    distanceToStart(targetView, getVerticalHelper(layoutManager));
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * Helper method to calculate the distance to make the target view's start aligned with the container's start
     *
     * @param targetView   The target view that is expected to align its start with the container's start.
     * @param helper       The relevant OrientationHelper for the attached LayoutManager.
     *
     * @return The distance required to make the target align left with the container's left.
     */
    private int distanceToStart(View targetView, OrientationHelper helper) {
        // Positive when the view starts after the padded start edge. For example, a decorated
        // start of 120 with padding 16 gives 104.
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    /**
     * Helper method to calculate the distance to make the target view's center aligned with the container's center
     *
     * @param layoutManager the LayoutManger to which the targetView belongs.
     * @param targetView    The target view that is expected to align its Center with the container's center.
     * @param helper        The relevant OrientationHelper for the attached LayoutManager.
     *
     * @return The distance required to make the target's center align with the container's center.
     */
    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView,
                                        OrientationHelper helper) {
        int childCenter = helper.getDecoratedStart(targetView)
                + (helper.getDecoratedMeasurement(targetView) / 2);
        int containerCenter;
        // Without clip-to-padding the padding is ignored and the center is half the full end. For
        // example, an end of 1080 gives 540.
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }
        return childCenter - containerCenter;
    }

    @NonNull
    private OrientationHelper getHorizontalHelper(
            @NonNull RecyclerView.LayoutManager layoutManager) {
        // Created lazily and cached, so the helper stays bound to the first layout manager passed
        // in.
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    @NonNull
    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // When both axes can scroll, the vertical axis decides.
        if (layoutManager.canScrollVertically()) {
            return centerAligned ? findCenterView(layoutManager, getVerticalHelper(layoutManager)) :
                    findStartView(layoutManager, getVerticalHelper(layoutManager));
        }
        else if (layoutManager.canScrollHorizontally()) {
            return centerAligned ? findCenterView(layoutManager, getHorizontalHelper(layoutManager)) :
                    findStartView(layoutManager, getHorizontalHelper(layoutManager));
        }
        return null;
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        final int itemCount = layoutManager.getItemCount();
        // An empty adapter gives NO_POSITION, which means no snap.
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION;
        }

        View view = null;
        if (layoutManager.canScrollVertically()) {
            view = centerAligned ? findCenterView(layoutManager, getVerticalHelper(layoutManager)) :
                    findStartView(layoutManager, getVerticalHelper(layoutManager));
        } else if (layoutManager.canScrollHorizontally()) {
            view = centerAligned ? findCenterView(layoutManager, getHorizontalHelper(layoutManager)) :
                    findStartView(layoutManager, getHorizontalHelper(layoutManager));
        }
        if (view == null) {
            return RecyclerView.NO_POSITION;
        }
        int targetPos = layoutManager.getPosition(view);
        if (targetPos == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION;
        }

        // Forward means positive velocity on the scrolling axis. A backward or zero-velocity fling
        // keeps the snap view's own position.
        final boolean forwardDirection = layoutManager.canScrollHorizontally() ? velocityX > 0 : velocityY > 0;
        // Check if LayoutManager lays out its items in reverse
        boolean rtl = false;
        // Asks for the direction toward the last item. A negative component means positions grow
        // toward lower coordinates, so a forward fling steps back by pageSize.
        if ((layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)){
            PointF point = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager)
                    .computeScrollVectorForPosition(itemCount - 1);
            if (point != null && (point.x < 0 || point.y < 0)) {
                rtl = true;
            }
        }

        if (rtl) {
            if (forwardDirection) {
                targetPos -= pageSize;
            }
        } else if (forwardDirection) {
            targetPos += pageSize;
        }

        // Not clamped, so the result can fall below 0 or past itemCount - 1.
        return targetPos;
    }

    /**
     * helper method to return the View closest to the start of the layout
     *
     * @param layoutManager the LayoutManger to which the targetView belongs.
     * @param helper        the OrientationHelper which provides the orientation related
     *                      calculations.
     *
     * @return the View closest to the start of the scroll.
     */
    @Nullable
    private View findStartView(RecyclerView.LayoutManager layoutManager,
                                      OrientationHelper helper) {
        // Returns null (no snap) when firstChildPosition is NO_POSITION, or when the position
        // findLastCompletelyVisibleItemPosition() returns is the last adapter item.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstChildPosition = linearLayoutManager.findFirstVisibleItemPosition();
            boolean isLastItem = linearLayoutManager
                    .findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;
            if (firstChildPosition == RecyclerView.NO_POSITION || isLastItem) {
                return null;
            }
            View firstChildView = layoutManager.findViewByPosition(firstChildPosition);
            // Keeps the first child while its decorated end is at least half its size and past 0.
            // For example, a 200 px item ending at 120 stays, while one ending at 80 yields the
            // next position.
            if (helper.getDecoratedEnd(firstChildView) >= helper.getDecoratedMeasurement(firstChildView) / 2
                    && helper.getDecoratedEnd(firstChildView) > 0) {
                return firstChildView;
            } else {
                if (((LinearLayoutManager) layoutManager)
                        .findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstChildPosition + 1);
                }
            }
        }
        return null;
    }

    /**
     * helper method to return the View closest to Center of the layout
     *
     * @param layoutManager The LayoutManger to which the targetView belongs.
     * @param helper         The relevant OrientationHelper for the attached LayoutManager.
     *
     * @return the View closest to the center of the layout in the scrolling direction.
     */
    @Nullable
    private View findCenterView(RecyclerView.LayoutManager layoutManager,
                                       OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }

        View closestView = null;
        int center;
        // Starting at MAX_VALUE means the first child always wins the first comparison.
        int absClosest = Integer.MAX_VALUE;

        if (layoutManager.getClipToPadding()) {
            center = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            center = helper.getEnd() / 2;
        }
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int childCenter = helper.getDecoratedStart(child)
                    + (helper.getDecoratedMeasurement(child) / 2);
            int absDistance = Math.abs(childCenter - center);

            // The comparison is strict, so on a tie the earlier child is kept.
            if (absDistance < absClosest) {
                absClosest = absDistance;
                closestView = child;
            }
        }
        return closestView;
    }


}
