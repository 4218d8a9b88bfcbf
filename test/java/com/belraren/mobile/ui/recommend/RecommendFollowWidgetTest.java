package com.belraren.mobile.ui.recommend;

import static com.belraren.mobile.testing.ScreenSupport.await;
import static com.belraren.mobile.testing.ScreenSupport.awaitText;
import static com.belraren.mobile.testing.ScreenSupport.findText;
import static com.belraren.mobile.testing.ScreenSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestApplication;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.feed.view.FeedFragment;
import com.belraren.mobile.ui.video.HomeVideoFeedTest;
import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The recommended users to follow: on the home page's Following tab a signed-in user gets the backend's
 * suggestions, the users she does not follow yet (seed: Mia 1001 follows Leo and the team account: Ava is
 * suggested); following one there turns its button to the followed state once the backend has it; a card
 * shows its user's name and avatar, and its close takes it away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class RecommendFollowWidgetTest {

    @Test
    public void theFollowingTabListsTheSuggestionsAndFollowsOne() throws Exception {
        ShellTestSupport.signIn("0911000001");
        Activity main = HomeVideoFeedTest.startMain("");
        main.findViewById(R.id.btn_tab_home_follow).performClick();
        HomeVideoFeedTest.settle(main);
        FeedFragment feed = HomeVideoFeedTest.find(((FragmentActivity) main).getSupportFragmentManager(), FeedFragment.class);
        assertNotNull(feed);
        assertTrue(feed.isVisible());
        RecyclerView suggestions = suggestionsRow(main);
        assertEquals(1, suggestions.getAdapter().getItemCount());
        tap(suggestions.getChildAt(0).findViewById(R.id.btn_follow));
        await(() -> ShellTestSupport.backend().store.has("follows", "1001", "1003"));
        awaitText(suggestions, "已追蹤");
        await(() -> findText(suggestions, "追蹤") == null);
    }

    @Test
    public void aSuggestionShowsItsUserAndCloses() throws Exception {
        ShellTestSupport.signIn("0911000002");   // Leo follows Mia only
        ShellTestSupport.interestsChosen("1002");
        Activity main = HomeVideoFeedTest.startMain("");
        tap(main.findViewById(R.id.btn_tab_home_follow));
        HomeVideoFeedTest.settle(main);
        RecyclerView suggestions = suggestionsRow(main);
        View card = ScreenSupport.rowOf(awaitText(suggestions, "Ava"));
        View avatar = card.findViewById(R.id.img_avatar);
        assertTrue(avatar.isShown() && avatar.getWidth() > 1 && avatar.getHeight() > 1);
        int shown = suggestions.getAdapter().getItemCount();
        tap(card.findViewById(R.id.btn_close));
        await(() -> findText(suggestions, "Ava") == null);
        assertEquals(shown - 1, suggestions.getAdapter().getItemCount());
    }

    /** The feed's suggestion row follows its first video: the user scrolls down to it. */
    private static RecyclerView suggestionsRow(Activity main) throws Exception {
        RecyclerView feed = main.findViewById(R.id.rv_feed);
        feed.scrollToPosition(1);
        HomeVideoFeedTest.settle(main);
        View row = await(() -> feed.findViewHolderForAdapterPosition(1)).itemView;
        RecyclerView suggestions = row.findViewById(R.id.recommend_follow_list);
        assertTrue(suggestions.isShown());
        return suggestions;
    }
}
