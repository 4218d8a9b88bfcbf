package com.belraren.mobile.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.testing.ShellTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.RetrofitClient;
import backend.Backend;

/** Following and unfollowing a user through FollowApi, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class FollowJobTest {

    private Backend backend;

    @Before
    public void signIn() throws Exception {
        backend = ShellTestSupport.backend();
        ShellTestSupport.signIn("0911000002");
    }

    @After
    public void stop() throws Exception {
        Backend.stop();
    }

    @Test
    public void aUserIsFollowedAndUnfollowed() {
        FollowApi api = RetrofitClient.getRetrofit().create(FollowApi.class);
        assertFalse(backend.store.has("follows", "1002", "1003"));

        GeneralResponse<String> followed = api.follow("1003").blockingGet();
        assertEquals(0, followed.code);
        assertTrue(backend.store.has("follows", "1002", "1003"));

        GeneralResponse<String> unfollowed = api.unfollow("1003").blockingGet();
        assertEquals(0, unfollowed.code);
        assertFalse(backend.store.has("follows", "1002", "1003"));
    }
}
