/*
 * Moves the child view up together with an AppBarLayout and fades both the child and an avatar
 * view inside the app bar as it collapses. layoutDependsOn finds the avatar and sets the fade
 * distance to 80% of the collapsible height. onDependentViewChanged turns the app bar's top offset
 * into a translation for the child and alphas for both views.
 */
package com.belraren.mobile.ui.personal.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.belraren.shortvideo.R;

public class UseInfoBehavior extends CoordinatorLayout.Behavior {

    private static final String TAG = UseInfoBehavior.class.getSimpleName();
    private static final boolean DEBUG = false;
    private float lastTop = Integer.MAX_VALUE;
    private float toolbarHeight;
    private int lastHeight;
    private float slideDistance;
    private View avatarView;


    public UseInfoBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        toolbarHeight = context.getResources().getDimension(R.dimen.personal_navigation_bar_height)
                + context.getResources().getDimension(R.dimen.personal_tab_layout_height);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {

            // Looked up once and kept; onDependentViewChanged sets its alpha without a null check,
            // so the app bar must contain avatar_bg.
            if (null == avatarView) avatarView = dependency.findViewById(R.id.avatar_bg);

            int height = dependency.getHeight();
            if (height != lastHeight) {
                lastHeight = height;
                // Example: a 500px app bar with 100px of bars gives (500 - 100) * 0.8 = 320px.
                slideDistance = (lastHeight - toolbarHeight) * 0.8f;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof AppBarLayout) {

            // Zero until layoutDependsOn has seen a measured app bar; returning here also keeps
            // the percent step from dividing by zero.
            if (slideDistance == 0) return true;

            float top = dependency.getTop();

            if (top == lastTop) {
                return false;
            }

            lastTop = top;

            // The translation uses the raw offset; only the fade below clamps it to the range from
            // -slideDistance to 0.
            child.setTranslationY(top);

            float percent;

            if (top > 0) top = 0;

            if (top < -slideDistance) top = -slideDistance;

            percent = -top / slideDistance;

            if (percent == 1) {
                if (child.getVisibility() != View.INVISIBLE) {
                    child.setVisibility(View.INVISIBLE);
                }
            }

            else {
                if (child.getVisibility() != View.VISIBLE) {
                    child.setVisibility(View.VISIBLE);
                }
                float alpha = 1 - percent;
                if (child.getAlpha() != alpha) {
                    child.setAlpha(alpha);
                }
            }

            // With slideDistance 320 and top -160, percent is 0.5, giving child alpha 0.5 and
            // avatar alpha 0.4. The avatar goes from 0.8 when expanded down to 0, while the child
            // turns invisible once fully slid.
            final float avatarAlpha = (1 - percent) * 0.8f;
            if (avatarView.getAlpha() != avatarAlpha) {
                avatarView.setAlpha(avatarAlpha);
            }
        }

        return true;
    }
}
