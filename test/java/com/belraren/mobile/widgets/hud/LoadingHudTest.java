/*
 * Checks the loading HUD on a plain activity whose content is one empty FrameLayout: show puts
 * exactly one child into the container, a repeated show adds none, and dismiss makes isShowing
 * false.
 */
package com.belraren.mobile.widgets.hud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * A screen shows the loading HUD over its content while it loads and takes it away after.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoadingHudTest {

    @Test
    public void theHudCoversTheContainerUntilDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);

        // Each call is followed by idling the main looper, so any work it queued there has run
        // before the state is checked.
        LoadingHud.show(container);
        ShadowLooper.idleMainLooper();
        assertTrue(LoadingHud.isShowing(container));
        // The container starts empty, so a count of one means the HUD is its only child.
        assertEquals(1, container.getChildCount());

        // A second show while loading adds no second HUD.
        LoadingHud.show(container);
        ShadowLooper.idleMainLooper();
        assertEquals(1, container.getChildCount());

        LoadingHud.dismiss(container);
        ShadowLooper.idleMainLooper();
        assertFalse(LoadingHud.isShowing(container));
    }
}
