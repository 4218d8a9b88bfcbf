/*
 * Fades a title view in as the AppBarLayout it depends on scrolls up. The title is hidden below
 * 84dp of scroll (0.7 of 120dp), fully opaque above 120dp, and its alpha rises linearly in
 * between.
 */
package com.belraren.mobile.ui.topic.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class TopicTitleBehavior extends CoordinatorLayout.Behavior {

    private float showThreshold;
    private float hideThreshold;

    public TopicTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        showThreshold = context.getResources().getDisplayMetrics().density * 120;
        hideThreshold = showThreshold * 0.7f;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            // getTop goes negative as the bar scrolls up, so offset grows from 0 while the bar
            // collapses.
            int offset = -dependency.getTop();
            if (offset < hideThreshold) {
                child.setVisibility(View.INVISIBLE);
            } else if (offset > showThreshold) {
                child.setVisibility(View.VISIBLE);
                child.setAlpha(1.0f);
            } else {
                child.setVisibility(View.VISIBLE);
                // At density 1 the thresholds are 84 and 120px, so an offset of 102 gives alpha
                // (102 - 84) / 36 = 0.5.
                child.setAlpha((offset - hideThreshold)/(showThreshold - hideThreshold));
            }
        }
        return true;
    }
}
