package com.belraren.mobile.ui.wall.callback;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.follow.FollowCache;
import com.belraren.mobile.ui.rocketsend.RocketResultDispatcher;
import com.belraren.mobile.ui.wall.WallTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed's actions on a video card reach the server: a favour is accepted and cached for the
 * card, and a rocket launch comes back through the rocket-result listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class FeedPresenterTest {

    @Test
    public void favourIsStoredAndRocketLaunchIsReported() throws Exception {
        WallTestSupport.startBackend();
        WallTestSupport.login("0911000002");
        VideoInfo video = WallTestSupport.video("2001");
        List<String> calls = new ArrayList<>();
        FeedPresenter presenter = new FeedPresenter(
                (RocketResultDispatcher.Listener) WallTestSupport.listener(calls, RocketResultDispatcher.Listener.class));

        presenter.onVideoFavor(video.recording_id, true);
        WallTestSupport.waitFor(() -> FollowCache.getInstance().hasState(video.recording_id));
        // The success branch caches true; a failed request would cache false.
        assertTrue(FollowCache.getInstance().isFollowed(video.recording_id));

        presenter.onVideoPlay(video);
        WallTestSupport.waitFor(() -> !calls.isEmpty());
        assertEquals("onLaunchSuccess", calls.get(0));
        presenter.destroy();
    }
}
