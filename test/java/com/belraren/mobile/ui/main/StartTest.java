/*
 * Starts the program from its launcher against a freshly started backend and checks that it ends
 * on MainActivity with the navigation bar visible.
 */
package com.belraren.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import com.belraren.mobile.ProgramRunner;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The program starts as on a phone: the manifest's Application, the launcher (the splash), then the main
 * screen with its tab bar.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void theLauncherOpensTheMainScreenWithItsTabBar() throws Exception {
        // The app's API root is pointed at this backend before the program starts. The finally
        // block stops the backend whether or not an assertion fails.
        backend.Backend server = backend.Backend.start(0);
        try {
            app.net.ServerUrls.setApiUrl(server.baseUrl() + "/");
            // The empty string starts the program the way the launcher would.
            Activity shown = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
            assertNotNull(shown);
            assertEquals(MainActivity.class, shown.getClass());
            assertEquals(View.VISIBLE, shown.findViewById(R.id.navigate_bar).getVisibility());
        } finally {
            backend.Backend.stop();
        }
    }
}
