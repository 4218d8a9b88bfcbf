/*
 * Drives swipe-back on a real activity. attach wraps the window in a slider panel. swipe feeds
 * that panel a hand-built touch sequence from the left edge, then steps the clock until the
 * release animation ends. Each test then checks whether the activity is finishing, and the tests
 * differ only in swipe length and lock state.
 */
package com.belraren.mobile.widgets.slide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belraren.mobile.widgets.slidr.model.SlidrInterface;
import com.belraren.mobile.widgets.slidr.model.config.SlidrConfigBuilder;
import com.belraren.mobile.widgets.slidr.widget.SliderPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Swipe-back: dragging a screen from its left edge past the threshold closes it; a short drag or a
 * locked panel leaves it open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SlidrTest {

    private Activity activity;
    private SliderPanel panel;

    private SlidrInterface attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        SlidrInterface slidr = Slidr.attach(activity, new SlidrConfigBuilder().build());
        // The panel is taken as the decor view's first child once attach has run; the cast fails
        // if attach left something else there.
        panel = (SliderPanel) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
        // An exact 480 by 800 layout gives the panel a real width, so the 60 and 400 pixel drags
        // below are 1/8 and 5/6 of it.
        panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 480, 800);
        return slidr;
    }

    /** A finger from the left edge to toX, then lifted; the panel then settles. */
    private void swipe(int toX) {
        long down = SystemClock.uptimeMillis();
        long t = down;
        panel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, 2, 400, 0));
        // Moves go in 20 px steps 16 ms apart up to toX: swipe(400) sends 20 moves, swipe(60) only
        // 3.
        for (int x = 20; x <= toX; x += 20) {
            t += 16;
            panel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x, 400, 0));
        }
        t += 400;
        panel.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_UP, toX, 400, 0));
        // No frames are drawn here, so computeScroll is called by hand after each 16 ms clock step
        // to advance the settling; 100 steps give it 1.6 s.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
    }

    @Test
    public void aLongSwipeFromTheEdgeClosesTheScreen() {
        attach();
        swipe(400);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aShortSwipeSlidesBack() {
        attach();
        swipe(60);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aLockedScreenDoesNotSlide() {
        attach().lock();
        swipe(400);
        assertFalse(activity.isFinishing());
    }
}
