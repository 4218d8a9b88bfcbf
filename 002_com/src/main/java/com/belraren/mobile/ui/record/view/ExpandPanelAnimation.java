/*
 * Animates two RelativeLayout children together over 500 ms. fromView's bottom margin goes from
 * minus a 260 dp panel height to zero. At the same time, toView shrinks from the full screen width
 * and available height to a box 60 dp from the top, whose height leaves room for that panel. Each
 * frame interpolates these values linearly, writes them into the views' own layout params and
 * requests a layout. Calling setReverse(true) before starting runs the same path from end to
 * start.
 */
package com.belraren.mobile.ui.record.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import app.util.DensityUtils;
import app.util.ScreenMetrics;

public class ExpandPanelAnimation extends Animation {
    private View fromView;
    private View toView;

    private int startWidth;
    private int startHeight;
    private int endWidth;
    private int endHeight;

    private int startTopMargin;
    private int endTopMargin;

    private int startBottomMargin;
    private int endBottomMargin;

    private float ratio;
    private boolean reverse;

    private RelativeLayout.LayoutParams fromParams;
    private RelativeLayout.LayoutParams toParams;

    public ExpandPanelAnimation(View fromView, View toView, float ratio) {
        this.fromView = fromView;
        this.toView = toView;
        this.ratio = ratio;

        int PANEL_HEIGHT = DensityUtils.dpToPx(260.0f, toView.getContext());
        startTopMargin = 0;
        endTopMargin = DensityUtils.dpToPx(60.0f, toView.getContext());
        startWidth = ScreenMetrics.getInstance().getScreenWidth();
        startHeight = ScreenMetrics.getInstance().getAvailableHeight();
        endHeight = ScreenMetrics.getInstance().getAvailableHeight() - PANEL_HEIGHT - endTopMargin;
        // Width follows the shrunken height times ratio, so the target keeps that aspect; ratio
        // 0.5625 with endHeight 800 gives 450.
        endWidth = (int) (endHeight * this.ratio);

        startBottomMargin = -PANEL_HEIGHT;
        endBottomMargin = 0;

        // Both casts throw unless the views' params are RelativeLayout params; these same objects
        // are then edited in place on every frame.
        fromParams = (RelativeLayout.LayoutParams) fromView.getLayoutParams();
        toParams = (RelativeLayout.LayoutParams) toView.getLayoutParams();

        setDuration(500);
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // Reverse mirrors the time, so interpolatedTime 0.25 reversed draws forward frame 0.75;
        // halfway in either direction the bottom margin is -130 dp.
        float time = (reverse) ? (1.0f - interpolatedTime) : interpolatedTime;
        fromParams.bottomMargin = (int)(startBottomMargin + (endBottomMargin - startBottomMargin) * time);
        toParams.topMargin = (int) (startTopMargin + (endTopMargin - startTopMargin) * time);
        toParams.width = (int)(startWidth + (endWidth - startWidth) * time);
        toParams.height = (int)(startHeight + (endHeight - startHeight) * time);
        fromView.requestLayout();
        toView.requestLayout();
    }
}
