/*
 * Both startScroll overloads pass the stored duration to Scroller, so a caller's own duration
 * never takes effect; setDuration changes only scrolls started after it.
 */
package com.belraren.mobile.widgets.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 * The banner pager's scroller: every page switch takes the set duration.
 */
public class BannerScroller extends Scroller {
    /**
     * Milliseconds; 800 until setDuration is called.
     */
    private int duration = 800;

    public BannerScroller(Context context) {
        super(context);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
        // The caller's duration is dropped in favour of the field.
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
