/*
 * Fades a Toolbar's background in as nested content scrolls. onStartNestedScroll accepts every
 * nested scroll, so each onNestedScroll adds its consumed vertical distance to a running total.
 * The total is mapped to a background alpha from 0 to 255 between scrollStart and maxScrollY.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toolbar;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.belraren.shortvideo.R;

public class ToolbarAlphaBehavior extends CoordinatorLayout.Behavior<Toolbar> {
    private static final String TAG = "ToolbarAlphaBehavior";
    private Context context;
    private int totalScrollY = 0;
    private int scrollStart = 0;
    private int maxScrollY = 0;

    public ToolbarAlphaBehavior(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes) {
        return true;
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull Toolbar child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        // Fade the toolbar background in as the content scrolls.
        scrollStart = 0;
        // Recomputed on every scroll step as the title_bar_height dimension minus the toolbar's
        // current height.
        maxScrollY = (context.getResources().getDimensionPixelOffset(R.dimen.title_bar_height) - child.getHeight());
        // This running sum is never reset. Scrolling back with negative dyConsumed brings it down
        // again.
        totalScrollY += dyConsumed;
        if (totalScrollY <= scrollStart) {
            child.getBackground().setAlpha(0);
        } else if (totalScrollY > scrollStart && totalScrollY < maxScrollY) {
            // For example, with maxScrollY 100 and a total of 25, the percentage is 0.25 and the
            // alpha is round(63.75) = 64.
            float percentage = (float) (totalScrollY - scrollStart) / maxScrollY;
            int destAlpha = Math.round(255 * percentage);
            child.getBackground().setAlpha(destAlpha);
        } else if (totalScrollY >= maxScrollY) {
            child.getBackground().setAlpha(255);
        }
    }
}
