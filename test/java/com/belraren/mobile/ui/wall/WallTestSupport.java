package com.belraren.mobile.ui.wall;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.model.video.VideoInfo;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.login.UserSession;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.util.ConfigManager;
import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the wall part's tests: the backend replacement and a signed-in seed user (both
 * through ShellTestSupport), the system config it serves, and small helpers.
 */
public final class WallTestSupport {

    private WallTestSupport() {
    }

    /** What LangApplication sets up first: the storage context and the image loader (for tests without it). */
    public static void app() {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        app.config.StorageConfig.getInstance().setContext(application);
        com.belraren.library.image.ImageLoaderHelper.init(application, com.belraren.library.image.ImageLoaderHelper.Strategy.Fresco);
    }

    /** The backend replacement (ShellTestSupport) and the system config it serves, stored as the app stores it. */
    public static Backend startBackend() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ConfigManager.getInstance().saveConfig(get("/system/config").toJSONString());
        return backend;
    }

    /** Signs in a seed user (mobiles 0911000001-3) through ShellTestSupport. */
    public static void login(String mobile) throws Exception {
        ShellTestSupport.signIn(mobile);
    }

    /** The data part of a GET answer of the backend. */
    public static JSONObject get(String path) throws Exception {
        OkHttpClient client = new OkHttpClient();
        Request.Builder request = new Request.Builder().url(Backend.get().baseUrl() + path);
        if (UserSession.getInstance().isLoggedIn()) {
            request.header("User-ID", UserSession.getInstance().getUserId());
            request.header("User-Token", app.pref.CommonPrefs.getInstance().getStringOrEmpty("User-Token"));
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return JSON.parseObject(response.body().string()).getJSONObject("data");
        }
    }

    public static VideoInfo video(String recordingId) throws Exception {
        return JSON.parseObject(get("/recording/" + recordingId).toJSONString(), VideoInfo.class);
    }

    /**
     * An implementation of the given listener interfaces that answers every call with the default
     * value and records the names of the calls in {@code calls}.
     */
    public static Object listener(java.util.List<String> calls, Class<?>... types) {
        return java.lang.reflect.Proxy.newProxyInstance(WallTestSupport.class.getClassLoader(), types, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    default: return "listener";
                }
            }
            calls.add(method.getName());
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        });
    }

    /** Runs the main looper until the condition holds; the app's requests answer on io threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            // Advances the main looper's clock too, so the screens' number animations finish.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }
}
