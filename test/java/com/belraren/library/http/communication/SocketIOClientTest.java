/*
 * Starts an in-process Backend, logs a user in over HTTP with OkHttp to get a real user ID and
 * token, stores them in CommonPrefs, and connects a SocketIOClient whose observer reports the
 * outcome. A CountDownLatch carries the socket's callback back to the waiting test thread. Each
 * test starts its own backend and afterwards disconnects the client and stops the backend.
 */
package com.belraren.library.http.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.config.StorageConfig;
import app.pref.CommonPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The push socket signs in to the backend's message namespace with the stored User-ID and
 * User-Token, as PushSocketManager uses it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SocketIOClientTest {

    private static final String MOBILE = "0911000001";

    private Backend backend;
    private SocketIOClient client;

    @Before
    public void setUp() throws Exception {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Port 0 is passed, and every URL is built from baseUrl, so no fixed port is assumed.
        backend = Backend.start(0);
    }

    @After
    public void tearDown() throws Exception {
        // client is still null when a test fails before connecting.
        if (client != null) {
            client.disconnect();
        }
        Backend.stop();
    }

    private JSONObject post(String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url(backend.baseUrl() + path).post(form).build();
        // try-with-resources closes the response so its connection is released once the body is
        // read and parsed with fastjson.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /**
     * Records one of three outcomes (connect error, authentication failure or success) and opens
     * the latch; the other callbacks do nothing.
     */
    private static class Observer implements ConnectionObserver {
        final CountDownLatch answered = new CountDownLatch(1);
        /**
         * volatile because the socket's callback thread writes it and the test thread reads it
         * after await.
         */
        volatile String result;

        @Override public void onSocketDisconnected() { }
        @Override public void onSocketIdle() { }
        @Override public void onConnected() { }

        @Override public void onSocketConnectError() {
            result = "connect error";
            answered.countDown();
        }

        @Override public void onAuthenticationFailed() {
            result = "failed";
            answered.countDown();
        }

        @Override public void onAuthenticationSucceed() {
            result = "succeeded";
            answered.countDown();
        }
    }

    private String connectWith(String userId, String token) throws Exception {
        // The client takes its credentials from these stored keys, so they are committed
        // synchronously before connect is called.
        CommonPrefs.getInstance().putStringCommit("User-ID", userId);
        CommonPrefs.getInstance().putStringCommit("User-Token", token);
        Observer observer = new Observer();
        client = new SocketIOClient();
        client.setListener(observer);
        // The message namespace is the /msg path on the backend, and /socket.io is the transport
        // path.
        client.connect(backend.baseUrl() + "/msg", "/socket.io");
        // Waits at most 20 seconds for an outcome, so a silent socket fails the test instead of
        // hanging it.
        assertTrue("no answer from the socket", observer.answered.await(20, TimeUnit.SECONDS));
        return observer.result;
    }

    @Test
    public void aSignedInUserIsAuthenticated() throws Exception {
        // Asks for an SMS code first, so backend.smsCode has a code to return for the login form.
        post("/mobile/code", new FormBody.Builder().add("mobile", MOBILE).build());
        JSONObject login = post("/login", new FormBody.Builder().add("type", "4").add("mobile", MOBILE)
                .add("auth_code", backend.smsCode(MOBILE)).build());
        // A code of 0 marks a successful login; data then holds the user object and the token.
        assertEquals(0, login.getIntValue("code"));
        JSONObject data = login.getJSONObject("data");

        assertEquals("succeeded", connectWith(data.getJSONObject("user").getString("user_id"), data.getString("token")));
        // The client's own status agrees with the callback.
        assertEquals(SocketIOStatus.AUTHENTICATION_SUCCEED, client.getStatus());
    }

    @Test
    public void anUnknownTokenIsRefused() throws Exception {
        // A token the backend never issued gets an explicit refusal rather than no answer.
        assertEquals("failed", connectWith("1001", "not-a-token"));
        assertEquals(SocketIOStatus.AUTHENTICATION_ERROR, client.getStatus());
    }
}
