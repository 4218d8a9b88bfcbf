package com.belraren.mobile.ui.guide;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import app.config.StorageConfig;

/**
 * The guides: a new user sees each one once, one at a time; users not marked new see none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class GuideTest {

    @Test
    public void aNewUserSeesEachGuideOnceAndOneAtATime() {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Not marked new: the guides count as already seen.
        assertTrue(GuideManager.isDone(SlideUpSwitchGuide.class));

        GuideManager.markNewUser();
        assertFalse(GuideManager.isDone(DoubleTapPraiseGuide.class));

        GuideManager.withGuide(DoubleTapPraiseGuide.class, guide -> guide.show(activity));
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        assertTrue(GuideManager.isDone(DoubleTapPraiseGuide.class));

        // While it is up no other guide shows, and that one stays to be seen.
        assertTrue(GuideCoordinator.isBlocked());
        GuideManager.withGuide(HomeFollowGuide.class, guide -> guide.show(activity));
        assertSame(popup, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(GuideManager.isDone(HomeFollowGuide.class));

        // Tapped away: the next guide may show; the seen one does not come back.
        popup.dismiss();
        assertFalse(GuideCoordinator.isBlocked());
        GuideManager.withGuide(DoubleTapPraiseGuide.class, guide -> guide.show(activity));
        assertSame(popup, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(GuideCoordinator.isBlocked());

        // The search guide waits too, until a tap on search marks it seen.
        assertFalse(GuideManager.isDone(HomeSearchGuide.class));
        GuideManager.withGuide(HomeSearchGuide.class, Guide::markShown);
        assertTrue(GuideManager.isDone(HomeSearchGuide.class));
    }
}
