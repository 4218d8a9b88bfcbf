package com.belraren.mobile.ui.rocketsend;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belraren.mobile.ui.wall.WallTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The daily rocket sign-in (run when the app comes to the foreground) fills the rocket state from
 * the server and counts the signed days.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class DailySignInManagerTest {

    @Test
    public void signInFillsRocketState() throws Exception {
        WallTestSupport.startBackend();
        WallTestSupport.login("0911000003");
        RocketState.getInstance().reset();
        DailySignInManager.getInstance().reset();

        DailySignInManager.getInstance().signIn();
        WallTestSupport.waitFor(() -> DailySignInManager.getInstance().getSignedDays() > 0);

        assertEquals(5, RocketState.getInstance().getUpperBound());
        assertTrue(RocketState.getInstance().getCount() > 0);
        assertTrue(RocketState.getInstance().canSend());
        RocketState.getInstance().reset();
    }
}
