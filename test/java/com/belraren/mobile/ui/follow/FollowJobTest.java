/*
 * Drives a follow and then an unfollow from a user page under Robolectric with a paused main
 * looper, and checks each step against the backend's store rather than the screen. Setup keeps the
 * backend's handle before signing in as 0911000002. Teardown closes what ProgramRunner started and
 * then stops the backend. The test waits for the store's follows entry for the pair 1002, 1003 to
 * appear and then disappear.
 */
package com.belraren.mobile.ui.follow;

import static com.belraren.mobile.testing.ScreenSupport.await;
import static com.belraren.mobile.testing.ScreenSupport.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.personal.PersonalActivity;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import backend.Backend;

/**
 * Following and unfollowing Ava (1003) from her page, as Leo (1002) opens it through a moyin://user link.
 * (Following from the feed's follow button is HomeVideoFeedTest's.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FollowJobTest {

    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000002");
    }

    @After
    public void stop() throws Exception {
        ProgramRunner.closeAll();
        Backend.stop();
    }

    @Test
    public void theFollowButtonOfHerPageFollowsAndUnfollows() throws Exception {
        // Guards the start state, since otherwise the later wait for the follow could pass on an
        // entry left over from earlier.
        assertFalse(backend.store.has("follows", "1002", "1003"));
        Activity page = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://user?userID=1003");
        assertEquals(PersonalActivity.class, page.getClass());
        // the button shows before her answer comes, and a tap counts once her page shows her
        com.belraren.mobile.testing.ScreenSupport.awaitText(page.getWindow().getDecorView(), "Ava");
        // Polls until the button is shown and returns it; returning null while it is hidden keeps
        // the wait going.
        View follow = await(() -> page.findViewById(R.id.btn_focus).isShown() ? page.findViewById(R.id.btn_focus) : null);
        tap(follow);
        await(() -> backend.store.has("follows", "1002", "1003"));
        // Waits for the button to be enabled again before the second tap, so that tap is not
        // dropped while the first one's effect is still pending.
        await(follow::isEnabled);
        tap(follow);
        await(() -> !backend.store.has("follows", "1002", "1003"));
    }
}
