/*
 * Wraps an activity's content view in a SliderPanel so the user can swipe the screen away. attach
 * takes the decor view's first child out and builds a new config whose listener passes every event
 * on to the caller's listener. When the slide completes, that listener finishes the activity with
 * no exit animation. The panel, now holding the old content, goes back at index 0 and is returned
 * so the caller can lock or unlock swiping.
 */
package com.belraren.mobile.widgets.slide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.belraren.mobile.widgets.slidr.model.SlidrInterface;
import com.belraren.mobile.widgets.slidr.model.config.SlidrConfig;
import com.belraren.mobile.widgets.slidr.model.config.SlidrConfigBuilder;
import com.belraren.mobile.widgets.slidr.widget.SliderPanel;

/**
 * Swipe-back for a screen: the window's content is put inside a SliderPanel; sliding it fully to
 * the right finishes the activity (after the panel listener hears onSlideFinished).
 */
public class Slidr {

    public static SlidrInterface attach(final Activity activity, final SlidrConfig config) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View oldScreen = decorView.getChildAt(0);
        // The child has to leave the decor view before the panel can add it, since an Android view
        // can have only one parent.
        decorView.removeViewAt(0);
        final SliderPanel.SliderListener hostListener = config.getPanelListener();
        // Only the callback and listener are copied, and the threshold comes from build(), which
        // gives a quarter of the width.
        SlidrConfig finishing = new SlidrConfigBuilder().setCallback(config.getCallback()).setPanelListener(new SliderPanel.SliderListener() {
            @Override
            public boolean onInterceptSlide(android.view.MotionEvent event) {
                // With no host listener this returns false, so the panel may take any touch.
                return hostListener != null && hostListener.onInterceptSlide(event);
            }

            @Override
            public void onSlide(float percent) {
                if (hostListener != null) {
                    hostListener.onSlide(percent);
                }
            }

            @Override
            public void onSlideStateChanged(int state) {
                if (hostListener != null) {
                    hostListener.onSlideStateChanged(state);
                }
            }

            @Override
            public void onSlideFinished() {
                if (hostListener != null) {
                    hostListener.onSlideFinished();
                }
                // The host hears onSlideFinished before the activity finishes; the zero transition
                // drops the exit animation because the content has already slid off screen.
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }).build();
        SliderPanel panel = new SliderPanel(activity, oldScreen, finishing);
        panel.addView(oldScreen);
        // Index 0 puts the panel where the content was, below any other children of the decor
        // view.
        decorView.addView(panel, 0);
        return panel;
    }
}
