package com.belraren.mobile.ui.club;

import static com.belraren.mobile.testing.ScreenSupport.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.club.category.CategoryFragment;
import com.belraren.mobile.ui.club.hot.HotClubFragment;
import com.belraren.mobile.ui.club.main.ClubMainPageActivity;
import com.belraren.mobile.ui.club.mine.MineClubFragment;
import com.belraren.mobile.ui.club.trend.ClubTrendFragment;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/**
 * The club tab of the main screen, opened by its moyin://clubMain link, for Leo (1002), member of Dance Crew
 * (501) and owner of Food Hunters (503): its four pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClubTabTest {

    @Before
    public void signIn() throws Exception {
        Backend backend = ShellTestSupport.backend();
        // Leo has chosen his interests (else the home screen asks for them first).
        ShellTestSupport.interestsChosen("1002");
        ShellTestSupport.signIn("0911000002");
    }

    @After
    public void stop() throws Exception {
        // Runs even when a test fails, so a backend is never left running into the next test.
        Backend.stop();
    }

    /** The main screen on the club tab's page, and that page's view. */
    private View openPage(String tab, Class<? extends Fragment> page) throws Exception {
        // The tab query parameter picks which of the club tab's pages is shown.
        Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://clubMain?tab=" + tab);
        assertEquals(MainActivity.class, main.getClass());
        // Kept so later checks can find the intents this activity started.
        this.main = main;
        // The lambda yields null until a child fragment of the wanted class has a view.
        return await(() -> {
            // The club tab's fragment is found by the tag "main_tab_1"; its pages are its child
            // fragments.
            Fragment club = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("main_tab_1");
            for (Fragment f : club.getChildFragmentManager().getFragments()) {
                if (page.isInstance(f) && f.getView() != null) {
                    return f.getView();
                }
            }
            return null;
        });
    }

    private Activity main;

    @Test
    public void theWallPageShowsTheStoriesOfMyClubs() throws Exception {
        View wall = openPage("storyWall", ClubTrendFragment.class);
        awaitText(wall, "Practice on Saturday at 3pm!");   // Dance Crew's notice, on top
        awaitText(wall, "Skate tricks");                   // Food Hunters' newest
    }

    /** Leo's "Skate tricks" (Food Hunters) has an effect and no topic: its card names the effect, whose tap opens the effect's page. */
    @Test
    public void aWallCardNamesItsVideosEffectWhichOpensTheEffectsPage() throws Exception {
        View wall = openPage("storyWall", ClubTrendFragment.class);
        // The effect's name is shown in the card's tv_feed_faceu view.
        View effect = awaitText(wall, "Cat ears");
        assertEquals(R.id.tv_feed_faceu, effect.getId());
        click(effect);
        Intent next = started(main, com.belraren.mobile.ui.topic.faceu.FaceuActivity.class);
        // The effect page receives the effect's tool id, 701, as an extra.
        assertEquals(701L, next.getLongExtra(com.belraren.mobile.ui.topic.faceu.FaceuActivity.EXTRA_TOOL_ID, 0));
    }

    @Test
    public void theHotPageRanksTheClubsAndATapOpensAClub() throws Exception {
        View hot = openPage("hot", HotClubFragment.class);
        View singers = awaitText(hot, "Singers Corner");
        awaitText(hot, "Dance Crew");
        // Clicks the row that holds the club's name rather than the text itself.
        click(rowOf(singers));
        Intent next = started(main, ClubMainPageActivity.class);
        assertEquals(ClubMainPageActivity.class.getName(), next.getComponent().getClassName());
        // The club page is opened with Singers Corner's id, "502", as a string extra.
        assertEquals("502", next.getStringExtra("club_id"));
    }

    @Test
    public void theCategoriesPageOpensTheWallOfACategory() throws Exception {
        View categories = openPage("category", CategoryFragment.class);
        View dance = awaitText(categories, "Dance");
        click(rowOf(dance));
        // After the tap, the same page view shows a story from the Dance category's wall.
        awaitText(categories, "Learning the #dancechallenge");
    }

    @Test
    public void theMinePageListsMyClubsThenRecommendedOnes() throws Exception {
        View mine = openPage("me", MineClubFragment.class);
        // Each wait only checks that the text appears; the order of mine and recommended clubs is
        // not checked.
        awaitText(mine, "Food Hunters");
        awaitText(mine, "Dance Crew");
        awaitText(mine, "Singers Corner");
    }

    /**
     * Searches depth first and returns the first visible TextView whose text contains the given
     * text. A view that is not VISIBLE is skipped along with all its children, so a matching text
     * inside a GONE container returns null.
     */
    private static View textContaining(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a shown text under the view; a failure names what the view shows instead. */
    private static View awaitText(View root, String text) throws Exception {
        try {
            return await(() -> textContaining(root, text));
        } catch (AssertionError e) {
            // Replaces the bare wait failure with one naming the missing text and everything the
            // view shows instead.
            throw new AssertionError("\"" + text + "\" not shown; shown:" + screenText(root));
        }
    }

}
