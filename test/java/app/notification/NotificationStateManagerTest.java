/*
 * Checks under Robolectric that NotificationStateManager stores a postponement and a user opt-out,
 * and that a freshly built manager reads the opt-out back.
 */
package app.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.StorageConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NotificationStateManagerTest {

    @Before
    public void setUp() {
        // Gives StorageConfig the Robolectric application as its Context before any manager
        // touches stored state.
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void thePromptIsPostponedForTheDayAndTheBannerStaysClosed() {
        NotificationStateManager state = new NotificationStateManager();
        assertFalse(state.isPostponed());
        state.postponeNotification();
        assertTrue(state.isPostponed());

        assertFalse(state.isDisabledByUser());
        state.disableByUser();
        // A new instance sees the opt-out, so the flag lives in storage rather than only in the
        // first object.
        assertTrue(new NotificationStateManager().isDisabledByUser());
    }
}
