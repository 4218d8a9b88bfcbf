/*
 * Runs under Robolectric and checks that CommentVisibilityRepository, given a club context that
 * reports an empty club id and role 0, toggles one comment's visibility. A call with true answers
 * code 0, the comment's id and the status "hidden", and a later call with false answers "visible".
 * A sign-in with a fixed mobile number runs before each test.
 */
package com.belraren.mobile.ui.comment.visibility;

import static org.junit.Assert.assertEquals;

import com.belraren.library.http.response.GeneralResponse;
import com.belraren.mobile.model.comment.CommentHiddenInfo;
import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Comment visibility: the video's comment menu hides a comment from others and shows it again,
 * through the app's own request against the backend replacement, signed in as the video's author.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class)
public class CommentVisibilityRepositoryTest {

    private static final String MOBILE = "0911000001";

    /**
     * Runs before each test, so every request goes out with this number signed in.
     */
    @Before
    public void signIn() throws Exception {
        ShellTestSupport.signIn(MOBILE);
    }

    /**
     * Builds a new comment on each call, so the two requests share no object. Only the id and
     * recording id are set, and the id is what the hidden answer must echo back.
     */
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

        // blockingGet waits for the answer, so the asserts see its result and a failed request
        // surfaces here.
        GeneralResponse<CommentHiddenInfo> hidden = service.updateVisibility(seededComment(), true).blockingGet();
        assertEquals(0, hidden.code);
        assertEquals("9001", hidden.data.comment_id);
        assertEquals("hidden", hidden.data.status);

        // The second call starts only after the first has answered, so its status shows the hide
        // being undone.
        GeneralResponse<CommentHiddenInfo> shown = service.updateVisibility(seededComment(), false).blockingGet();
        assertEquals("visible", shown.data.status);
    }
}
