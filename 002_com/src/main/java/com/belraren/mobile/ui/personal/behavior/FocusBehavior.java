/*
 * Shifts the child view to the right while an AppBarLayout in the same CoordinatorLayout scrolls
 * away, by between zero and 40dp. layoutDependsOn binds the child to the app bar, so the
 * coordinator calls onDependentViewChanged each time the app bar moves.
 */
package com.belraren.mobile.ui.personal.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FocusBehavior extends CoordinatorLayout.Behavior {

    private static final String TAG = FocusBehavior.class.getSimpleName();
    private static final boolean DEBUG = false;
    private float lastTop = Integer.MAX_VALUE;
    private float translationLimit = 0f;
    private float collapseDistance;


    public FocusBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapseDistance = 61.5f * context.getResources().getDisplayMetrics().density;
        // 40dp in pixels serves both as the largest shift and as how far the app bar must scroll
        // before any shift starts.
        translationLimit = 40f * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {

        if (dependency instanceof AppBarLayout) {
            // Example at density 1: app bar top -60 gives -(-60 + 40) = 20px; top -20 gives -20,
            // clamped to 0; top -100 gives 60, clamped to 40.
            float translationX = (dependency.getTop() + translationLimit);

            translationX = -1 * translationX;

            translationX = Math.min(translationX, translationLimit);

            translationX = Math.max(0f, translationX);

            child.setTranslationX(translationX);

        }

        return true;
    }
}
