/*
 * Fades the child view in as an AppBarLayout collapses. The child stays invisible for the first
 * 70% of the app bar's collapsible range, then its alpha rises linearly to 1 over the last 30%.
 * layoutDependsOn recomputes the fade thresholds whenever the app bar height changes, and
 * onDependentViewChanged maps the app bar's scroll offset onto visibility and alpha.
 */
package com.belraren.mobile.ui.personal.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.belraren.shortvideo.R;

public class TitleBehavior extends CoordinatorLayout.Behavior {

    private static final String TAG = TitleBehavior.class.getSimpleName();
    private static final boolean DEBUG = false;
    /**
     * Starts at a value no real offset matches, so the first onDependentViewChanged call is never
     * skipped.
     */
    private float lastTop = Integer.MAX_VALUE;
    private float toolbarHeight;
    private int lastHeight;
    private float fadeStart, fadeEnd;


    public TitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbarHeight = context.getResources().getDimension(R.dimen.personal_navigation_bar_height)
                + context.getResources().getDimension(R.dimen.personal_tab_layout_height);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            int height = dependency.getHeight();
            if (height != lastHeight) {
                lastHeight = height;
                // Example: a 500px app bar with 100px of navigation bar plus tab layout gives
                // fadeEnd 400 and fadeStart 280.
                fadeEnd = lastHeight - toolbarHeight;
                fadeStart = fadeEnd * 0.7f;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        if (dependency instanceof AppBarLayout) {
            // Negated so it counts pixels scrolled: 0 when expanded, growing as the app bar
            // collapses.
            float top = -dependency.getTop();

            if (top == lastTop) {
                // Returning false tells the coordinator the child was not changed.
                return false;
            }

            lastTop = top;

            if (top < fadeStart) {
                if (child.getVisibility() != View.INVISIBLE) {
                    child.setVisibility(View.INVISIBLE);
                }
            }

            else if (top >= fadeEnd) {
                if (child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
                if (child.getAlpha() != 1) {
                    child.setAlpha(1f);
                }
            }

            else {
                if (child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }

                // With the thresholds above, 340px scrolled gives (340 - 280) / 120 = 0.5; the
                // zero check avoids dividing when both thresholds coincide.
                float scale = fadeEnd - fadeStart;

                if (scale != 0) {
                    float alpha = (top - fadeStart) / scale;
                    if (child.getAlpha() != alpha) {
                        child.setAlpha(alpha);
                    }
                }
            }
        }

        return true;
    }
}
