/*
 * Feeds the dispatcher one launch result for each status and checks the order of callback names
 * recorded by a listener that logs every method it receives.
 */
package com.belraren.mobile.ui.rocketsend;

import static org.junit.Assert.assertEquals;

import com.belraren.mobile.model.personal.UserInfo;
import com.belraren.mobile.model.rocket.RocketLaunchResult;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.ui.wall.WallTestSupport;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each launch status of the server goes to its own callback; unknown ones are dropped. */
public class RocketResultDispatcherTest {

    @Test
    public void everyStatusHasItsCallback() {
        List<String> calls = new ArrayList<>();
        RocketResultDispatcher dispatcher = new RocketResultDispatcher(
                (RocketResultDispatcher.Listener) WallTestSupport.listener(calls, RocketResultDispatcher.Listener.class));
        VideoInfo video = new VideoInfo();
        video.recording_id = "2001";
        video.recording_author = new UserInfo();
        // Eight statuses go in but seven calls are expected, so at least one status reaches no
        // callback; the first six statuses line up with the first six names.
        for (int status : new int[]{0, 1, 2, 3, 4, 5, 10, 7}) {
            RocketLaunchResult result = new RocketLaunchResult();
            result.status = status;
            dispatcher.dispatch(result, video);
        }
        assertEquals(Arrays.asList("onLaunchSuccess", "onBindMobile", "onTaiwanLimited", "onNotEnough",
                "onSentToAuthor", "onAlreadySent", "onUnknownError"), calls);
    }
}
