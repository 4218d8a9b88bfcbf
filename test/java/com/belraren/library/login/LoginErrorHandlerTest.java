/*
 * Checks which validation failures make LoginErrorHandler post an AuthErrorEvent on the default
 * EventBus. The test class itself subscribes and collects events in a list. Each failure comes
 * from calling validate on a GeneralResponse with a chosen code. Registering before and
 * unregistering after each test keeps one test's events out of the next.
 */
package com.belraren.library.login;

import static org.junit.Assert.assertEquals;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.library.login.event.AuthErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginErrorHandlerTest {

    private final List<AuthErrorEvent> events = new ArrayList<>();

    @Subscribe
    public void onAuthError(AuthErrorEvent event) {
        events.add(event);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns the LoginException that validate throws for this code; any other exception, or none
     * at all, fails the test.
     */
    private static LoginException failure(int code) {
        GeneralResponse<Object> response = new GeneralResponse<>();
        response.code = code;
        response.message = "m" + code;
        try {
            response.validate();
        } catch (LoginException e) {
            return e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("validate accepted code " + code);
    }

    @Test
    public void anInvalidTokenPostsOneAuthError() {
        // Code 100007 produces exactly one event carrying the response's code and message.
        LoginErrorHandler.handle(failure(100007));
        assertEquals(1, events.size());
        assertEquals(100007, events.get(0).code);
        assertEquals("m100007", events.get(0).message);
    }

    @Test
    public void otherBusinessFailuresDoNotSignOut() {
        LoginErrorHandler.handle(failure(100004));
        LoginErrorHandler.handle(failure(404));
        // A null argument is accepted without throwing or posting.
        LoginErrorHandler.handle(null);
        assertEquals(0, events.size());
    }
}
