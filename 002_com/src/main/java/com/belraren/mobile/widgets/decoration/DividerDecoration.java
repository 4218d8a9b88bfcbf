/*
 * Adds even spacing around RecyclerView items, and optionally coloured strips inside that spacing,
 * for linear, grid and staggered layouts. On the first call to either override, createDivider
 * picks a Divider subclass from the layout manager's class and caches it in divider, and later
 * calls are delegated to that one object. Each subclass works out per-item insets in
 * getItemOffsets so edges and inner gaps come out equal, and the grid and linear ones paint a
 * ColorDrawable into those gaps when a non-zero colour was given. Because the choice is cached and
 * each subclass casts to its own manager type, the layout manager must keep its type while the
 * decoration is attached.
 */
package com.belraren.mobile.widgets.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpacing2;//两个竖子之间的间隙
    private int verticalSpacing2;//两个横行之间的间隙
    /**
     * Zero means no colour: Divider then creates no drawable and only spacing is applied.
     */
    private int color;
    /**
     * Created lazily because the layout manager is reachable only through the RecyclerView handed
     * to the callbacks.
     */
    private Divider divider;


    public DividerDecoration(int spacing) {
        this.horizontalSpacing2 = spacing;
        this.verticalSpacing2 = spacing;
    }

    public DividerDecoration(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing2 = horizontalSpacing;
        this.verticalSpacing2 = verticalSpacing;
    }

    public DividerDecoration(int horizontalSpacing, int verticalSpacing, int color) {
        this(horizontalSpacing, verticalSpacing);
        this.color = color;
    }

    private Divider createDivider(RecyclerView.LayoutManager layoutManager) {
        // GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested before the
        // fallback; any other manager gets LinearDivider.
        if (layoutManager instanceof GridLayoutManager) {
            return new GridDivider(horizontalSpacing2, verticalSpacing2, color);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            return new StaggeredDivider(horizontalSpacing2, verticalSpacing2, color);
        } else {
            return new LinearDivider(horizontalSpacing2, verticalSpacing2, color);
        }
    }

    @Override
    public void a(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Either callback may run first, so both create the divider if it is still missing.
        if (divider == null)
            divider = createDivider(parent.getLayoutManager());

        divider.onDraw(c, parent, state);

        super.a(c, parent, state);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null)
            divider = createDivider(parent.getLayoutManager());

        // No super call here, so the insets are exactly what the chosen Divider writes into
        // outRect.
        divider.getItemOffsets(outRect, view, parent, state);

    }

    /**
     * Inner, non-static classes, so a Divider can only be created through an enclosing
     * DividerDecoration; subclasses read the spacing and drawable fields set here.
     */
    public abstract class Divider {
        protected Drawable drawable;
        protected int horizontalSpacing;//两个竖子之间的间隙
        protected int verticalSpacing;//两个横行之间的间隙

        public Divider(int horizontalSpacing, int verticalSpacing, int color) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;

            // Leaving drawable null is what makes the grid and linear onDraw return without
            // painting.
            if (color != 0)
                this.drawable = new ColorDrawable(color);
        }

        abstract void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state);

        abstract void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state);
    }


    public class StaggeredDivider extends Divider {
        public StaggeredDivider(int horizontalSpacing, int verticalSpacing, int color) {
            super(horizontalSpacing, verticalSpacing, color);
        }

        @Override
        void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

        }

        @Override
        void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Both casts rely on createDivider having picked this class for a
            // StaggeredGridLayoutManager.
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int itemPosition = parent.getChildAdapterPosition(view);
            int spanCount = layoutManager.T();
            if (layoutManager.R() == LinearLayoutManager.VERTICAL) {
                // Only the first line gets top spacing, and every item gets bottom spacing. Rows
                // are therefore verticalSpacing apart, with one verticalSpacing at each end. Items
                // up to the first full-span one fill spans 0, 1, ... in order, so an item is on the
                // first line when its span lp.h() equals its position; after a full-span item
                // every span is behind its position.
                if (lp.h() == itemPosition) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
                if (lp.i()) {
                    outRect.left = outRect.right = horizontalSpacing;
                } else {
                    // Left shrinks and right grows as lp.h() rises, while each pair sums to
                    // horizontalSpacing * (spanCount + 1) / spanCount; with 3 spans and spacing
                    // 30, lp.h() of 0, 1, 2 gives (30, 10), (20, 20), (10, 30), so both outer
                    // edges get 30 and each inner gap is 10 + 20 = 30.
                    outRect.left = (int) ((spanCount - lp.h()) / (float) spanCount * horizontalSpacing);
                    outRect.right = (int) (horizontalSpacing * (float) (spanCount + 1) / spanCount - outRect.left);
                }
            } else {
                // Mirror of the vertical branch: left stands in for top, right for bottom, and the
                // side insets become top and bottom using verticalSpacing.
                if (lp.h() == itemPosition)
                    outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
                if (lp.i()) {
                    outRect.top = outRect.bottom = verticalSpacing;
                } else {
                    outRect.top = (int) ((spanCount - lp.h()) / (float) spanCount * verticalSpacing);
                    outRect.bottom = (int) (verticalSpacing * (float) (spanCount + 1) / spanCount - outRect.top);
                }
            }
        }
    }

    public class GridDivider extends Divider {
        public GridDivider(int horizontalSpacing, int verticalSpacing, int color) {
            super(horizontalSpacing, verticalSpacing, color);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Paints the strips that getItemOffsets reserves; it returns early when drawable is
            // null or layoutManager.e() is zero.
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.a0();
            if (drawable == null || layoutManager.e() == 0) return;
            final int spanCount = layoutManager.Z();
            final int childCount = parent.getChildCount();
            if (layoutManager.R() == LinearLayoutManager.VERTICAL) {
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    // left and top are per-child offsets from the child's edges to where its
                    // strips begin, each built from layoutManager values minus the spacing and
                    // then halved.
                    float left = ((float) (layoutManager.o(child) + layoutManager.q(child)) * spanCount / (spanCount + 1) + 1 - horizontalSpacing) / 2f;
                    float top = (layoutManager.g(child) + 1 - verticalSpacing) / 2;
                    int adapterPosition = parent.getChildAdapterPosition(child);
                    int spanSize = spanSizeLookup.b(adapterPosition);
                    int spanIndex = spanSizeLookup.c(adapterPosition, layoutManager.Z());
                    // lastRaw uses the same test that gives an item top spacing in getItemOffsets,
                    // so the strip above a child is drawn only for children failing that test, and
                    // once per row, from the child at spanIndex 0.
                    boolean lastRaw = layoutManager.a0().b(adapterPosition, spanCount) == 0;
                    if (!lastRaw && spanIndex == 0) {
                        int save = layoutManager.o(child);
                        int save2 = parent.getWidth() - layoutManager.o(child);
                        int save3 = (int) (child.getTop() - top - verticalSpacing);
                        // This strip is verticalSpacing tall, ends top pixels above the child, and
                        // runs from layoutManager.o(child) to the same distance from the parent's
                        // right edge.
                        drawable.setBounds(save, save3, save2, save3 + verticalSpacing);
                        drawable.draw(c);
                    }
                    // A child reaching the last span gets no strip to its right: with 3 spans,
                    // spanIndex 1 and spanSize 2 give 1 + 2 == 3.
                    boolean lastCol = spanIndex + spanSize == spanCount;
                    if (!lastCol) {
                        int save = (int) (child.getRight() + left);
                        int save2 = save + horizontalSpacing;
                        int save3 = child.getTop();
                        // Children failing the top-spacing test stretch their side strip up by top
                        // to meet the row strip above; the others start it at their own top.
                        if (!lastRaw) {
                            save3 = (int) (save3 - top);
                        }
                        int save4 = (int) (child.getBottom() + top);
                        drawable.setBounds(save, save3, save2, save4);
                        drawable.draw(c);
                    }
                }
            } else {
                // Horizontal lists swap axes: the row strip becomes an upright strip left of the
                // child at spanIndex 0, and side strips go below children not in the last span.
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);
                    float left = (layoutManager.q(child) + 1 - horizontalSpacing) / 2;
                    float top = ((float) (layoutManager.r(child) + layoutManager.g(child)) * spanCount / (spanCount + 1) - verticalSpacing) / 2f;
                    int adapterPosition = parent.getChildAdapterPosition(child);
                    int spanSize = spanSizeLookup.b(adapterPosition);
                    int spanIndex = spanSizeLookup.c(adapterPosition, layoutManager.Z());
                    boolean lastRaw = layoutManager.a0().b(adapterPosition, spanCount) == 0;
                    if (!lastRaw && spanIndex == 0) {
                        int save = (int) (child.getLeft() - left - horizontalSpacing);
                        int save2 = layoutManager.q(child);
                        int save3 = parent.getHeight() - layoutManager.r(child);
                        drawable.setBounds(save, save2, save + horizontalSpacing, save3);
                        drawable.draw(c);
                    }
                    boolean lastCol = spanIndex + spanSize == spanCount;
                    if (!lastCol) {
                        int save = child.getLeft();
                        if (!lastRaw) {
                            save = (int) (save - left);
                        }
                        int save2 = (int) (child.getRight() + left);
                        int save3 = (int) (child.getBottom() + top);
                        int save4 = save3 + verticalSpacing;
                        drawable.setBounds(save, save3, save2, save4);
                        drawable.draw(c);
                    }
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int itemPosition = parent.getChildAdapterPosition(view);
            int spanCount = layoutManager.Z();
            if (layoutManager.R() == LinearLayoutManager.VERTICAL) {
                // Only items for which a0().b(itemPosition, spanCount) is zero get top spacing,
                // while every item gets bottom spacing, so rows end up verticalSpacing apart.
                if (layoutManager.a0().b(itemPosition, spanCount) == 0) {
                    outRect.top = verticalSpacing;
                }
                outRect.bottom = verticalSpacing;
                // An item with lp.i() equal to spanCount takes the full horizontalSpacing on both
                // sides; others split it by lp.h() with the StaggeredDivider formula, so 3 spans
                // at spacing 30 give (30, 10), (20, 20), (10, 30).
                if (lp.i() == spanCount) {
                    outRect.left = outRect.right = horizontalSpacing;
                } else {
                    outRect.left = (int) ((spanCount - lp.h()) / (float) spanCount * horizontalSpacing);
                    outRect.right = (int) (horizontalSpacing * (float) (spanCount + 1) / spanCount - outRect.left);
                }
            } else {
                // Mirror of the vertical branch with left and right in place of top and bottom.
                if (layoutManager.a0().b(itemPosition, spanCount) == 0)
                    outRect.left = horizontalSpacing;
                outRect.right = horizontalSpacing;
                if (lp.i() == spanCount) {
                    outRect.top = outRect.bottom = verticalSpacing;
                } else {
                    outRect.top = (int) ((spanCount - lp.h()) / (float) spanCount * verticalSpacing);
                    outRect.bottom = (int) (verticalSpacing * (float) (spanCount + 1) / spanCount - outRect.top);
                }
            }
        }
    }

    public class LinearDivider extends Divider {

        public LinearDivider(int horizontalSpacing, int verticalSpacing, int color) {
            super(horizontalSpacing, verticalSpacing, color);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            // Returns without painting when no colour was given or layoutManager.e() is zero.
            if (drawable == null || layoutManager.e() == 0) return;
            int childCount = parent.getChildCount();
            if (layoutManager.R() == LinearLayoutManager.VERTICAL) {
                // Stops one short of childCount, so the last attached child gets no strip after
                // it.
                for (int i = 0; i < childCount - 1; i++) {
                    final View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    float top = (layoutManager.r(child) + 1 - verticalSpacing) / 2;
                    int save = layoutManager.o(child);
                    int save2 = parent.getWidth() - layoutManager.o(child);
                    // The strip is verticalSpacing tall, starts top pixels below the child's
                    // bottom, and runs from layoutManager.o(child) to the same distance from the
                    // parent's right edge.
                    int save3 = (int) (child.getBottom() + top);
                    int save4 = save3 + verticalSpacing;
                    drawable.setBounds(save, save3, save2, save4);
                    drawable.draw(c);
                }
            } else {
                // Horizontal version: an upright strip horizontalSpacing wide, left pixels right
                // of each child except the last attached one.
                for (int i = 0; i < childCount - 1; i++) {
                    final View child = parent.getChildAt(i);
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    float left = (layoutManager.o(child) + 1 - horizontalSpacing) / 2;
                    int save = (int) (child.getRight() + left);
                    int save2 = save + horizontalSpacing;
                    int save3 = layoutManager.r(child);
                    int save4 = parent.getHeight() - layoutManager.r(child);
                    drawable.setBounds(save, save3, save2, save4);
                    drawable.draw(c);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager.R() == LinearLayoutManager.VERTICAL) {
                // Every item gets verticalSpacing above and horizontalSpacing on both sides; only
                // the item at layoutManager.j() - 1 also gets it below, so each gap between rows
                // is a single verticalSpacing.
                if (parent.getChildAdapterPosition(view) == layoutManager.j() - 1) {
                    outRect.bottom = verticalSpacing;
                }
                outRect.top = verticalSpacing;
                outRect.left = outRect.right = horizontalSpacing;
            } else {
                // Horizontal mirror: every item gets left spacing and both vertical insets, and
                // the item at layoutManager.j() - 1 also gets right spacing.
                if (parent.getChildAdapterPosition(view) == layoutManager.j() - 1)
                    outRect.right = horizontalSpacing;
                outRect.top = outRect.bottom = verticalSpacing;
                outRect.left = horizontalSpacing;
            }
        }
    }

}
