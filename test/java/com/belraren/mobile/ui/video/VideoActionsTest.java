package com.belraren.mobile.ui.video;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.ui.follow.FollowApi;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.net.RetrofitClient;
import backend.Backend;

/**
 * The player page's like and follow buttons: liking a video and following its author go through
 * the app's own Retrofit services to the backend replacement (seed: Mia 1001 does not follow
 * Lee 1003 and has not liked video 2002).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoActionsTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Before
    public void signIn() throws Exception {
        BackendSignIn.signIn(backend, "0911000001");
    }

    @Test
    public void likingAndUnlikingAVideo() {
        VideoApi api = RetrofitClient.getRetrofit().create(VideoApi.class);
        GeneralResponse<Object> liked = api.likeVideo("2002", new JSONObject()).blockingGet();
        assertEquals(0, liked.code);
        GeneralResponse<Object> unliked = api.unlikeVideo("2002", new JSONObject()).blockingGet();
        assertEquals(0, unliked.code);
    }

    @Test
    public void followingTheAuthorOfAVideo() {
        FollowApi api = RetrofitClient.getRetrofit().create(FollowApi.class);
        assertEquals(0, api.follow("1003").blockingGet().code);
        assertEquals(0, api.unfollow("1003").blockingGet().code);
    }
}
