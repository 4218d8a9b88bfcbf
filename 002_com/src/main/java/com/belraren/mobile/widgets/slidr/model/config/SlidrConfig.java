package com.belraren.mobile.widgets.slidr.model.config;

import com.belraren.mobile.widgets.slidr.model.SlideCallback;
import com.belraren.mobile.widgets.slidr.widget.SliderPanel;

/**
 * What Slidr.attach needs: who hears the slide, and the share of the width past which a released
 * swipe closes the screen.
 */
public class SlidrConfig {

    final SliderPanel.SliderListener panelListener;
    final SlideCallback callback;
    final float distanceThreshold;

    SlidrConfig(SliderPanel.SliderListener panelListener, SlideCallback callback, float distanceThreshold) {
        this.panelListener = panelListener;
        this.callback = callback;
        this.distanceThreshold = distanceThreshold;
    }

    public SliderPanel.SliderListener getPanelListener() {
        return panelListener;
    }

    public SlideCallback getCallback() {
        return callback;
    }

    public float getDistanceThreshold() {
        return distanceThreshold;
    }
}
