package com.belraren.mobile.testing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.login.LoginData;
import com.belraren.mobile.ui.login.CountryCode;
import com.belraren.mobile.ui.login.UserSession;

import java.io.IOException;

import app.net.RetrofitClient;
import app.net.ServerUrls;
import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * For the tests of the start, push, settings, update and web parts: the backend replacement on a
 * free port, the app pointed at it through its own setting, and a signed-in user.
 */
public final class ShellTestSupport {

    private ShellTestSupport() {
    }

    /** Starts the backend replacement once and points the app's REST client at it. */
    public static Backend backend() throws Exception {
        Backend backend = Backend.get() != null ? Backend.get() : Backend.start(0);
        ServerUrls.setApiUrl(backend.baseUrl());
        RetrofitClient.initRetrofit();
        return backend;
    }

    /**
     * Signs the user with this phone (as typed on the sign-in screen, e.g. a seed user's 0911000001) in
     * through the backend's SMS login, with the number in the form the app sends, and stores the session.
     */
    public static LoginData signIn(String phone) throws Exception {
        return signIn(CountryCode.TAIWAN, phone);
    }

    /** The same with a number of another country, as its dial code sends it. */
    public static LoginData signIn(CountryCode country, String phone) throws Exception {
        String mobile = country.getDialCode() + country.stripLeadingZero(phone);
        Backend backend = backend();
        OkHttpClient client = new OkHttpClient();
        post(client, backend.baseUrl() + "/mobile/code", new FormBody.Builder().add("mobile", mobile).build());
        JSONObject answer = post(client, backend.baseUrl() + "/login", new FormBody.Builder()
                .add("type", "4").add("mobile", mobile).add("auth_code", backend.smsCode(mobile)).build());
        LoginData data = JSON.parseObject(answer.getJSONObject("data").toJSONString(), LoginData.class);
        UserSession.getInstance().setLoginData(data);
        return data;
    }

    /** These seed users have chosen their interests (else the home screen asks for them first). */
    public static void interestsChosen(String... userIds) throws Exception {
        for (String user : userIds) {
            backend().store.get("users", user).put("interest_ids", new com.alibaba.fastjson.JSONArray(java.util.Arrays.asList((Object) 901)));
        }
    }

    /** Chats from one user to another that the other has not read, kept as the backend keeps a said message. */
    public static void unreadChats(String from, String to, String... texts) throws Exception {
        for (String text : texts) {
            backend().store.put("messages", new JSONObject().fluentPut("from", from).fluentPut("to", to).fluentPut("type", "msg")
                    .fluentPut("content", new JSONObject().fluentPut("type", 1).fluentPut("text", text))
                    .fluentPut("ts", System.currentTimeMillis()).fluentPut("read", false).fluentPut("deleted_by", new com.alibaba.fastjson.JSONArray()));
        }
    }

    public static void signOut() {
        UserSession.getInstance().setLoginData(null);
    }

    private static JSONObject post(OkHttpClient client, String url, FormBody body) throws IOException {
        try (Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }
}
