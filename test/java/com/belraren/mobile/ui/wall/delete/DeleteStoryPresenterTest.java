/*
 * Runs DeleteStoryPresenter against the backend replacement as the seed user with mobile
 * 0911000001. An anonymous StoryWallView records the deleted story ids and the error messages, and
 * the test then reads the story back through the same GET helper.
 */
package com.belraren.mobile.ui.wall.delete;

import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;

import com.belraren.mobile.model.wall.DeleteVideoStoryQuery;
import com.belraren.mobile.ui.wall.WallTestSupport;
import com.belraren.mobile.ui.wall.view.StoryWallView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Deleting one's own video story from a club wall removes it on the server and tells the wall. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class DeleteStoryPresenterTest {

    @Test
    public void ownVideoStoryIsDeleted() throws Exception {
        WallTestSupport.startBackend();
        WallTestSupport.login("0911000001");
        List<String> deleted = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        DeleteStoryPresenter presenter = new DeleteStoryPresenter(new StoryWallView() {
            public void onStoryDeleted(String storyId, String result) { deleted.add(storyId); }
            public void showError(String message) { errors.add(String.valueOf(message)); }
        });

        // Builds the query from club 501, story 5101 and recording 2001, all seed values.
        presenter.deleteStory(new DeleteVideoStoryQuery("501", "5101", "2001"));
        // Waiting for either callback makes a failed delete end the wait at once with an error,
        // instead of running into the 10 s timeout.
        WallTestSupport.waitFor(() -> !deleted.isEmpty() || !errors.isEmpty());

        // Comparing the list's string form puts any error messages into the failure text.
        assertEquals("[]", errors.toString());
        assertEquals("5101", deleted.get(0));
        // After the delete, the server reports status 1 for this story of club 501.
        assertEquals(1, WallTestSupport.get("/imapi-node/api/v1/club/story/501/single/5101").getIntValue("status"));
        presenter.dispose();
    }
}
