package com.belraren.mobile.ui.comment.visibility;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentHiddenInfo;
import com.belraren.mobile.model.comment.CommentItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.config.StorageConfig;
import app.net.ServerUrls;
import app.pref.CommonPrefs;
import backend.Backend;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Comment visibility: the video's comment menu hides a comment from others and shows it again,
 * through the app's own request against the backend replacement, signed in as the video's author.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommentVisibilityRepositoryTest {

    private static final String MOBILE = "0911000001";
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Backend.stop();
    }

    private JSONObject post(String path, FormBody form) throws Exception {
        Request request = new Request.Builder().url(backend.baseUrl() + path).post(form).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSONObject.parseObject(response.body().string());
        }
    }

    @Before
    public void signIn() throws Exception {
        StorageConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        // a device has an ANDROID_ID; the request headers carry the id made from it
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
        ServerUrls.setApiUrl(backend.baseUrl());
        post("/mobile/code", new FormBody.Builder().add("mobile", MOBILE).build());
        JSONObject data = post("/login", new FormBody.Builder().add("type", "4").add("mobile", MOBILE)
                .add("auth_code", backend.smsCode(MOBILE)).build()).getJSONObject("data");
        CommonPrefs.getInstance().putStringCommit("User-ID", data.getJSONObject("user").getString("user_id"));
        CommonPrefs.getInstance().putStringCommit("User-Token", data.getString("token"));
    }

    private static CommentItem seededComment() {
        CommentItem comment = new CommentItem();
        comment.id = "9001";
        comment.recording_id = "2001";
        return comment;
    }

    private static final ClubContext NO_CLUB = new ClubContext() {
        @Override
        public String getClubId() {
            return "";
        }

        @Override
        public int getClubRole() {
            return 0;
        }
    };

    @Test
    public void aCommentIsHiddenAndShownAgain() {
        CommentVisibilityService service = new CommentVisibilityRepository(NO_CLUB);

        GeneralResponse<CommentHiddenInfo> hidden = service.updateVisibility(seededComment(), true).blockingGet();
        assertEquals(0, hidden.code);
        assertEquals("9001", hidden.data.comment_id);
        assertEquals("hidden", hidden.data.status);

        GeneralResponse<CommentHiddenInfo> shown = service.updateVisibility(seededComment(), false).blockingGet();
        assertEquals("visible", shown.data.status);
    }
}
