package com.belraren.mobile.ui.video;

import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;

import app.config.StorageConfig;
import app.net.ServerUrls;
import app.pref.CommonPrefs;
import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Signs the app in against the backend replacement with the SMS code, as the login screen does. */
public final class BackendSignIn {
    private BackendSignIn() {
    }

    private static JSONObject post(Backend backend, String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url(backend.baseUrl() + path).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSONObject.parseObject(response.body().string());
        }
    }

    /** Returns the signed-in user's id. */
    public static String signIn(Backend backend, String mobile) throws Exception {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ServerUrls.setApiUrl(backend.baseUrl());
        post(backend, "/mobile/code", new FormBody.Builder().add("mobile", mobile).build());
        JSONObject data = post(backend, "/login", new FormBody.Builder().add("type", "4").add("mobile", mobile)
                .add("auth_code", backend.smsCode(mobile)).build()).getJSONObject("data");
        String userId = data.getJSONObject("user").getString("user_id");
        CommonPrefs.getInstance().putStringCommit("User-ID", userId);
        CommonPrefs.getInstance().putStringCommit("User-Token", data.getString("token"));
        return userId;
    }
}
