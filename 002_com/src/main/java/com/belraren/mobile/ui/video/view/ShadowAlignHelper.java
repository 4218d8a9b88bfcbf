/*
 * Keeps the aligned view horizontally placed against the anchor inside their ConstraintLayout. On
 * each global layout where the aligned view's width changed, it pins the view to the parent's left
 * edge or right edge when centring on the anchor would overflow that side; otherwise it centres
 * the view on the anchor. Both views are raised to the maximum Z on API 21 and above.
 */
package com.belraren.mobile.ui.video.view;

import android.os.Build;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

/**
 * 使得 shadowView 跟随 anchorView, 在屏幕内充分展示
 */
public class ShadowAlignHelper {

    private View alignedView;
    private View anchorView;
    /**
     * Starts at 0, so the first nonzero width triggers alignment; after that, layouts with an
     * unchanged width do no work.
     */
    private int lastWidth;

    public ShadowAlignHelper(View alignedView, View anchorView) {
        if (!(alignedView.getParent() instanceof ConstraintLayout)) {
            throw new IllegalArgumentException("Only support ConstraintLayout as container.");
        }
        this.alignedView = alignedView;
        this.anchorView = anchorView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.alignedView.setZ(Integer.MAX_VALUE);
            this.anchorView.setZ(Integer.MAX_VALUE);
        }
        registerLayoutListener();
    }

    private void registerLayoutListener() {
        // Runs alignToAnchor on every global layout pass of the aligned view's tree.
        alignedView.getViewTreeObserver().addOnGlobalLayoutListener(() ->
                ShadowAlignHelper.this.alignToAnchor());
    }

    private void alignToAnchor() {
        if (lastWidth != alignedView.getWidth()) {
            lastWidth = alignedView.getWidth();
            // A zero width is recorded but not aligned; alignment waits for a later nonzero width.
            if (alignedView.getWidth() > 0) {
                // The container width comes from the anchor's parent, which is cast to
                // ConstraintLayout as well.
                ConstraintLayout parent = (ConstraintLayout) anchorView.getParent();
                int containerWidth = parent.getWidth();

                // Centring overflows on the left when half the aligned width exceeds the anchor's
                // centre x; e.g. an anchor at left 20 with width 40 has its centre at 40, and an
                // aligned width of 200 gives 100 > 40, so the view is pinned to the parent's left.
                if (alignedView.getWidth() / 2 > anchorView.getWidth() / 2 +
                        anchorView.getLeft()) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) alignedView.getLayoutParams();
                    lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
                    lp.rightToRight = ConstraintSet.UNSET;
                    alignedView.setLayoutParams(lp);
                } else if (alignedView.getWidth() / 2 > containerWidth - anchorView.getWidth() / 2 - anchorView.getLeft()) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) alignedView.getLayoutParams();
                    lp.leftToLeft = ConstraintSet.UNSET;
                    lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
                    alignedView.setLayoutParams(lp);
                } else {
                    // Constraining both sides to the anchor centres the aligned view over it.
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) alignedView.getLayoutParams();
                    lp.leftToLeft = anchorView.getId();
                    lp.rightToRight = anchorView.getId();
                    alignedView.setLayoutParams(lp);
                }
            }
        }
    }
}
