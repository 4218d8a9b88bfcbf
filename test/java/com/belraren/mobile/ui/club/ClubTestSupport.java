package com.belraren.mobile.ui.club;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.ui.login.UserSession;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import app.net.ServerUrls;
import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The backend replacement for the club part's job tests, and a signed-in seed user. */
final class ClubTestSupport {
    private ClubTestSupport() {
    }

    /** Starts the backend on a free port and points the app at it through its own setting. */
    static Backend startBackend() throws Exception {
        com.belraren.mobile.ui.wall.WallTestSupport.app();
        Backend backend = Backend.start(0);
        ServerUrls.setApiUrl(backend.baseUrl());
        return backend;
    }

    /** Signs in by SMS code as the seed user with this mobile, as the login screen does. */
    static void signIn(Backend backend, String mobile) throws Exception {
        OkHttpClient client = new OkHttpClient();
        post(client, backend.baseUrl() + "/mobile/code", new FormBody.Builder().add("mobile", mobile).add("type", "1").build());
        JSONObject login = post(client, backend.baseUrl() + "/login", new FormBody.Builder()
                .add("type", "4").add("mobile", mobile).add("auth_code", backend.smsCode(mobile)).build());
        UserSession.getInstance().setLoginData(JSON.parseObject(login.getString("data"), LoginData.class));
    }

    private static JSONObject post(OkHttpClient client, String url, FormBody body) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** Runs the main looper until the condition holds (requests run on their own threads). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
