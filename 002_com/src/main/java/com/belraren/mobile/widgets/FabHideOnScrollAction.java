package com.belraren.mobile.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A Behavior that hides the {@link FloatingActionButton} while the content scrolls down and
 * shows it again when the content scrolls up.
 */
public class FabHideOnScrollAction extends FloatingActionButton.Behavior {

    /** Leaves a hidden button INVISIBLE instead of GONE; see onNestedScroll. */
    private static final FloatingActionButton.OnVisibilityChangedListener HIDE_TO_INVISIBLE =
            new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    fab.setVisibility(View.INVISIBLE);
                }
            };

    public FabHideOnScrollAction() {
        super();
    }

    public FabHideOnScrollAction(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
            @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int axes,
            int type) {
        // Accepting vertical scrolls is what makes onNestedScroll get called.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL || super
                .onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type);
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout,
            @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        // Positive dyConsumed means the content scrolled down. The hidden button is left INVISIBLE
        // rather than GONE, because nested scrolls are not dispatched to GONE children; INVISIBLE
        // is the state the show branch checks.
        if ((child.getVisibility() == View.VISIBLE) && (dyConsumed > 0)) {
            child.hide(HIDE_TO_INVISIBLE);
        } else if ((child.getVisibility() == View.INVISIBLE) && (dyConsumed < 0)) {
            child.show();
        }
    }
}
