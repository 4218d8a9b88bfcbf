package com.belraren.mobile.ui.follow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.StorageConfig;
import app.net.RetrofitClient;
import app.net.ServerUrls;
import app.pref.CommonPrefs;
import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Following and unfollowing a user through FollowApi, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FollowJobTest {

    private Backend backend;

    @Before
    public void signIn() throws Exception {
        // What the Application sets up first.
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // A phone has an ANDROID_ID; the request headers carry a device id made from it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "club0001");
        backend = Backend.start(0);
        ServerUrls.setApiUrl(backend.baseUrl());
        OkHttpClient client = new OkHttpClient();
        post(client, "/mobile/code", new FormBody.Builder().add("mobile", "0911000002").add("type", "1").build());
        JSONObject login = post(client, "/login", new FormBody.Builder().add("type", "4").add("mobile", "0911000002")
                .add("auth_code", backend.smsCode("0911000002")).build()).getJSONObject("data");
        // Where the session keeps the signed-in user for the request headers.
        CommonPrefs.getInstance().putString("User-ID", login.getJSONObject("user").getString("user_id"));
        CommonPrefs.getInstance().putString("User-Token", login.getString("token"));
    }

    @After
    public void stop() throws Exception {
        Backend.stop();
    }

    private JSONObject post(OkHttpClient client, String path, FormBody body) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(backend.baseUrl() + path).post(body).build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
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
