package com.belraren.mobile.ui.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentInfo;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.ui.comment.api.CommentApi;
import com.belraren.mobile.ui.video.BackendSignIn;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Map;

import app.net.RetrofitClient;
import backend.Backend;

/**
 * The comment panel of a video: post a comment, reply to it, like it, list the video's comments
 * and open the comment's detail, with the request bodies the panel builds
 * (CommentRequestBuilder) against the backend replacement (video 2001 of the seed).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommentJobsTest {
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
    public void postReplyLikeAndOpenTheDetail() {
        CommentApi api = RetrofitClient.getRetrofit().create(CommentApi.class);

        Map<String, String> body = CommentRequestBuilder.buildCommentParams("Great video", new ArrayList<>(), null);
        CommentItem posted = api.postComment("2001", body).blockingFirst().data;
        assertNotNull(posted.id);
        assertEquals("Great video", posted.comment);

        Map<String, String> replyBody = CommentRequestBuilder.buildCommentParams("Thanks!", new ArrayList<>(), posted.id);
        CommentItem reply = api.postComment("2001", replyBody).blockingFirst().data;
        assertEquals(Long.parseLong(posted.id), reply.parent_comment_id);

        assertEquals(0, api.likeComment("2001", posted.id, 1).blockingFirst().code);

        CommentInfo list = api.getComments("2001", 0, 0).blockingFirst().data;
        boolean found = false;
        for (CommentItem item : list.data) {
            found |= posted.id.equals(item.id);
        }
        assertTrue(found);

        GeneralResponse<CommentInfo> detail = api.getComment("2001", posted.id, 0).blockingFirst();
        assertEquals(0, detail.code);
        assertNotNull(detail.data);
    }
}
