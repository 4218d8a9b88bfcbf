/*
 * Drives the one UserSession instance through a sign-in, a token loss and a sign-out in a single
 * method. After each step it checks what the getters report. The storage config gets the
 * application context before the session is fetched or filled.
 */
package com.belraren.mobile.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.model.personal.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.StorageConfig;

/**
 * Session state: signing in stores the user and token; losing the token keeps the profile but
 * ends the login; signing out clears both.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserSessionTest {

    @Test
    public void signInThenTokenLossThenSignOut() {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        UserSession session = UserSession.getInstance();
        LoginData data = new LoginData();
        data.user = new UserInfo();
        data.user.user_id = "u42";
        data.user.nick_name = "Ann";
        data.token = "t-1";

        // Signing in with data whose user id is u42 and token t-1 makes both readable, and
        // isCurrentUser matches only that id.
        session.setLoginData(data);
        assertTrue(session.isLoggedIn());
        assertEquals("u42", session.getUserId());
        assertEquals("t-1", session.getUserToken());
        assertTrue(session.isCurrentUser("u42"));
        assertFalse(session.isCurrentUser("other"));

        // clearToken keeps the user. isLoggedIn turns false while getUserId still reads u42, and
        // the token reads as the empty string, not null.
        session.clearToken();
        assertFalse(session.isLoggedIn());
        assertEquals("u42", session.getUserId());
        assertEquals("", session.getUserToken());

        // Passing null signs out. The user becomes null, the id reads as empty, and
        // isCurrentUser("") is false, so an empty id never matches the absent user.
        session.setLoginData(null);
        assertFalse(session.isLoggedIn());
        assertNull(session.getUser());
        assertEquals("", session.getUserId());
        assertFalse(session.isCurrentUser(""));
    }
}
