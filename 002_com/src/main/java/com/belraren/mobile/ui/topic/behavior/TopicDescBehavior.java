/*
 * Ties a description view to the AppBarLayout it depends on. The view moves with the app bar's
 * top, fades out over the first 140dp of collapse and becomes invisible once the bar has moved
 * that far. The view with id collapsing_bar inside the app bar is looked up once, in
 * layoutDependsOn, and gets the same fade, so that lookup must run before onDependentViewChanged.
 */
package com.belraren.mobile.ui.topic.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.belraren.shortvideo.R;

public class TopicDescBehavior extends CoordinatorLayout.Behavior {

    private float maxOffset;
    private View collapsingBar;

    public TopicDescBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxOffset = context.getResources().getDisplayMetrics().density * 140;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        boolean result = dependency instanceof AppBarLayout;
        if (result && collapsingBar == null) {
            collapsingBar = dependency.findViewById(R.id.collapsing_bar);
        }
        return result;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            int depTop = dependency.getTop();
            child.setTranslationY(depTop);
            float fraction;
            if (depTop > 0) {
                depTop = 0;
            }
            // depTop is clamped to the range from -maxOffset to 0, then negated and divided: at
            // density 2, maxOffset is 280px, and a top of -140 gives fraction 0.5 and alpha 0.5.
            fraction = -(depTop < -maxOffset? -maxOffset: depTop)/ maxOffset;
            // Reaches exactly 1.0 only when the bar has moved up by at least maxOffset; the view
            // is then hidden rather than drawn at alpha 0.
            if (fraction == 1.0f) {
                child.setVisibility(View.INVISIBLE);
            } else {
                child.setVisibility(View.VISIBLE);
                child.setAlpha(1.0f - fraction);
            }
            collapsingBar.setAlpha(1.0f - fraction);
        }
        return true;
    }
}
