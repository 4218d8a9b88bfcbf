/*
 * Runs on the plain JVM with no Android runner. The backend replacement is started once for the
 * class, and /system/config is fetched over plain OkHttp. The body is then parsed with fastjson
 * into GeneralResponse<SystemConfig>, and the test checks that nested objects, strings, ints and
 * booleans all land in the model's fields.
 */
package com.belraren.mobile.model.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.belraren.library.http.response.GeneralResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import backend.Backend;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The system config as the backend replacement serves it (GET /system/config) reads into SystemConfig.
 */
public class SystemConfigTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Port 0 lets the system pick a free port; baseUrl then reports the chosen one.
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void theServedConfigFillsTheModel() throws Exception {
        Request request = new Request.Builder().url(backend.baseUrl() + "/system/config").build();
        String body;
        // try-with-resources closes the response and its body once the string has been read.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            body = response.body().string();
        }
        GeneralResponse<SystemConfig> parsed = JSON.parseObject(body,
                new TypeReference<GeneralResponse<SystemConfig>>() {});
        assertTrue(parsed.isSuccess());
        SystemConfig.Config config = parsed.data.system_config;
        // The served config names the replacement's own base URL as the message host, so it must
        // match the address the server was started on.
        assertEquals(backend.baseUrl(), config.MSG_TUBE.HOST_URL);
        assertEquals("msg", config.MSG_TUBE.NAMESPACE);
        assertEquals("/socket.io", config.MSG_TUBE.PATH);
        assertEquals(31, config.TASK.REWARD_FLAG);
        assertTrue(config.TASK.ENABLED);
        // the treasure chests' coin stages, as the task page splits them
        assertEquals("10,20,50", config.TASK.TREASURE_CHEST_STAGE);
        assertFalse(config.LAB.HAIR_DISCOLOR);
        assertTrue(config.TASK.TWENTY_EIGHT_SIGNIN_EVENT.ENABLE);
        // ANDROID_OBB_SETTING is expected to stay null, not to become an empty object.
        assertNull(config.ANDROID_OBB_SETTING);
    }
}
