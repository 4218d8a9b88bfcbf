package com.belraren.mobile.widgets.slidr.model.config;

import com.belraren.mobile.widgets.slidr.model.SlideCallback;
import com.belraren.mobile.widgets.slidr.widget.SliderPanel;

/**
 * Builds a SlidrConfig; a released swipe past a quarter of the width closes the screen.
 */
public class SlidrConfigBuilder {

    private SliderPanel.SliderListener panelListener;
    private SlideCallback callback;

    public SlidrConfigBuilder setPanelListener(SliderPanel.SliderListener listener) {
        panelListener = listener;
        return this;
    }

    public SlidrConfigBuilder setCallback(SlideCallback callback) {
        this.callback = callback;
        return this;
    }

    public SlidrConfig build() {
        return new SlidrConfig(panelListener, callback, 0.25f);
    }
}
