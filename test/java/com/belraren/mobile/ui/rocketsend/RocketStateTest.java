/*
 * Exercises the rocket singletons: RocketState's count and upper bound, its list of sent
 * recordings and the events it posts on RocketEventBus, RocketCooldown's timer, and
 * RocketSendView's handling of a launch result fed in by hand. Because RocketState,
 * RocketSendManager and the bus are shared singletons, the teardown resets the first two and
 * removes every bus observer, so one test's values and listeners don't reach the next.
 */
package com.belraren.mobile.ui.rocketsend;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rocket counts: nothing can be sent until the server gave both the count and the bound, the
 * bound itself is out of reach, each send is remembered per recording and broadcast, and a
 * launch is followed by a five-second cooldown; a launch on a video flies its rocket there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class RocketStateTest {

    @After
    public void tearDown() {
        RocketState.getInstance().reset();
        RocketSendManager.getInstance().reset();
        RocketEventBus.getInstance().deleteObservers();
    }

    @Test
    public void countAgainstUpperBound() {
        RocketState state = RocketState.getInstance();
        state.reset();
        assertFalse(state.canSend());
        assertEquals(30, state.getUpperBound());

        state.setUpperBound(5);
        assertFalse(state.canSend());
        // With a bound of 5, a count of 4 allows a send and 5 does not, so the count has to stay
        // strictly below the bound.
        state.setCount(4);
        assertTrue(state.canSend());
        state.setCount(5);
        assertFalse(state.canSend());
        // A negative count is clamped to 0, which is under the bound of 5, so sending is allowed
        // again.
        state.setCount(-3);
        assertEquals(0, state.getCount());
        assertTrue(state.canSend());
    }

    @Test
    public void sendIsRememberedAndBroadcast() {
        RocketState state = RocketState.getInstance();
        state.reset();
        state.setSentRecordingIds(new ArrayList<>());
        // Before the server's count arrives a send is not recorded.
        List<Object> events = new ArrayList<>();
        RocketEventBus.getInstance().forKey("test").addObserver((o, arg) -> events.add(arg));

        state.recordSend("2000", 1);
        assertFalse(state.isSent("2000"));

        // Once the count is known the send is marked, but with only the default bound nothing is
        // posted on the bus yet.
        state.setCount(0);
        state.recordSend("2001", 1);
        assertTrue(state.isSent("2001"));
        assertTrue(events.isEmpty());

        // After the bound is set to 2, sending 2 rockets leaves no room under it, so canSend turns
        // false; this send posts two events, and the first is a RocketSentEvent for 2002.
        state.setUpperBound(2);
        state.recordSend("2002", 2);
        assertTrue(state.isSent("2002"));
        assertFalse(state.canSend());
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof RocketSentEvent);
        assertEquals("2002", ((RocketSentEvent) events.get(0)).recordingId);

        // setSentRecordingIds replaces the whole list instead of adding to it: 2001 is gone and
        // only 2003 counts as sent.
        state.setSentRecordingIds(Arrays.asList("2003"));
        assertFalse(state.isSent("2001"));
        assertTrue(state.isSent("2003"));
    }

    @Test
    public void cooldownLastsFiveSeconds() {
        RocketCooldown cooldown = new RocketCooldown();
        // The value passed to start is what getValue reads back; -1 is what it reads when no
        // cooldown is running, both before start and after reset.
        assertEquals(-1, cooldown.getValue());
        cooldown.start(3);
        assertTrue(cooldown.isActive());
        assertFalse(cooldown.isExpired());
        // The window is checked loosely, above 4000 ms and at most 5000 ms, which allows for the
        // time between start and this read.
        long remaining = cooldown.getRemainingMillis();
        assertTrue(remaining > 4000 && remaining <= 5000);
        assertEquals(3, cooldown.getValue());
        cooldown.reset();
        assertFalse(cooldown.isActive());
        assertEquals(-1, cooldown.getValue());
    }

    @Test
    public void launchOnAVideoFliesItsRocketAndMarksTheVideoSent() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        com.belraren.mobile.model.video.VideoInfo video = new com.belraren.mobile.model.video.VideoInfo();
        video.recording_id = "2005";
        video.aside = new com.belraren.mobile.model.video.MutualInfo();
        android.widget.FrameLayout container = new android.widget.FrameLayout(context);
        RocketSendView rocketView = new RocketSendView(container, new com.facebook.drawee.view.SimpleDraweeView(context),
                new android.widget.ImageView(context), new android.widget.ImageView(context),
                new android.widget.TextView(context), new android.widget.TextView(context),
                new android.view.View(context), video, "Thanks");
        // The count must be known for a launch to record its send, as sendIsRememberedAndBroadcast
        // shows; without it 2005 would not be marked.
        RocketState.getInstance().setCount(0);
        com.belraren.mobile.model.rocket.RocketLaunchResult result = new com.belraren.mobile.model.rocket.RocketLaunchResult();
        result.remain = 1;
        // The result goes straight to the view with no server call; afterwards the rocket drawee
        // found in the container must be visible.
        rocketView.onRocketLaunched(result);

        assertEquals(android.view.View.VISIBLE,
                container.findViewById(com.belraren.shortvideo.R.id.rocket_drawee_view).getVisibility());
        assertTrue(RocketState.getInstance().isSent("2005"));
        rocketView.stopObserving();
    }
}
