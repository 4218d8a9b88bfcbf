package com.belraren.mobile.ui.club.repository;

import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.config.StorageConfig;
import app.net.ServerUrls;
import app.pref.CommonPrefs;
import backend.Backend;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The backend replacement for the club repositories' tests: start, sign in a seed user, wait for a result. */
final class ClubBackend {
    private final OkHttpClient client = new OkHttpClient();
    final Backend backend;

    ClubBackend() throws Exception {
        // What the Application and a phone provide: the storage context and an ANDROID_ID for the device header.
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "club0001");
        backend = Backend.start(0);
        ServerUrls.setApiUrl(backend.baseUrl());
    }

    /** Signs in by SMS code and keeps the session where the request headers read it. */
    void signIn(String mobile) throws Exception {
        post("/mobile/code", new FormBody.Builder().add("mobile", mobile).add("type", "1").build());
        JSONObject login = post("/login", new FormBody.Builder().add("type", "4").add("mobile", mobile)
                .add("auth_code", backend.smsCode(mobile)).build()).getJSONObject("data");
        CommonPrefs.getInstance().putString("User-ID", login.getJSONObject("user").getString("user_id"));
        CommonPrefs.getInstance().putString("User-Token", login.getString("token"));
    }

    /** A request as the signed-in user, for what another screen does first (e.g. applying to a club). */
    JSONObject post(String path, RequestBody body) throws Exception {
        Request request = new Request.Builder().url(backend.baseUrl() + path).post(body)
                .header("User-ID", CommonPrefs.getInstance().getStringOrEmpty("User-ID"))
                .header("User-Token", CommonPrefs.getInstance().getStringOrEmpty("User-Token")).build();
        try (Response response = client.newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** The repositories deliver on the main thread: runs its looper until the result is there. */
    static <T> T get(Single<T> single) throws Exception {
        TestObserver<T> observer = single.test();
        long end = System.currentTimeMillis() + 10000;
        while (observer.valueCount() == 0 && observer.errorCount() == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        observer.assertNoErrors();
        observer.assertValueCount(1);
        return observer.values().get(0);
    }

    void stop() throws Exception {
        Backend.stop();
    }
}
