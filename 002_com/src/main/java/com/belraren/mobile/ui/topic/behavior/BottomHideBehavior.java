/*
 * A CoordinatorLayout behavior that pushes its child down while nested content scrolls up and
 * pulls it back while content scrolls down, keeping the translation between 0 and 80dp. It accepts
 * every nested scroll, and onNestedPreScroll computes the clamped translation without consuming
 * any scroll distance. translateView then turns that translation into matching scale and alpha.
 */
package com.belraren.mobile.ui.topic.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class BottomHideBehavior extends CoordinatorLayout.Behavior {

    private float maxOffset;

    public BottomHideBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 80dp in pixels, for example 240px at density 3.
        maxOffset = context.getResources().getDisplayMetrics().density * 80;
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
        return true;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        float translateY = child.getTranslationY();
        if (dy > 0 && translateY < maxOffset) {
            // At translation 230px with dy 30 and a 240px limit, the view stops at 240 instead of
            // 260; the branch below clamps at 0 the same way.
            if ((translateY + dy) > maxOffset) {
                translateView(child, maxOffset);
            } else {
                translateView(child, translateY + dy);
            }
        } else if (dy <= 0 && translateY > 0) {
            if (translateY + dy < 0) {
                translateView(child, 0);
            } else {
                translateView(child, translateY + dy);
            }
        }
    }

    // Shrinks and fades the view the further it is pushed down
    private void translateView(View child, float translation) {
        child.setTranslationY(translation);
        // fraction falls from 1 at rest to 0 at maxOffset and is floored at 0.1; halfway, 120 of
        // 240px, gives scale 0.5 and alpha 0.25.
        float fraction = (maxOffset - translation)/maxOffset;
        if (fraction < 0.1f) {
            fraction = 0.1f;
        }
        child.setScaleX(fraction);
        child.setScaleY(fraction);
        child.setAlpha(fraction *  fraction);
    }
}
