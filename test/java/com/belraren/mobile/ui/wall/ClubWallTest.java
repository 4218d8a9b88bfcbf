package com.belraren.mobile.ui.wall;

import static com.belraren.mobile.testing.ScreenSupport.await;
import static com.belraren.mobile.testing.ScreenSupport.awaitDialog;
import static com.belraren.mobile.testing.ScreenSupport.awaitText;
import static com.belraren.mobile.testing.ScreenSupport.click;
import static com.belraren.mobile.testing.ScreenSupport.findText;
import static com.belraren.mobile.testing.ScreenSupport.rowOf;
import static com.belraren.mobile.testing.ScreenSupport.screenText;
import static com.belraren.mobile.testing.ScreenSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.video.HomeVideoFeedTest;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import app.log.DateUtils;
import backend.Backend;

/**
 * A club's story wall and page from a moyin:// link, against the backend replacement: a rocket sent from a
 * wall card plays the wall's rocket animation, which hides when it ends; the page of a club shows the day it
 * was created; the message centre dates the official notices; a Following row's like is booked as a like, and its
 * sheet offers to collect or remove as the video stands.
 * Seed: Dance Crew (501, created 1700000500) of Mia (1001), its story of Mia's video 2001; Leo (1002) a member,
 * who follows Mia (her video 2004 "Sunset at the pier"); the team's notice "Welcome to StreamHub!".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class ClubWallTest {

    @After
    public void closeTheScreens() {
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    /** The screen a link opens for a seed user who has chosen her interests. */
    private static Activity open(String mobile, String link) throws Exception {
        ShellTestSupport.interestsChosen("1001", "1002");
        ShellTestSupport.signIn(mobile);
        Activity shown = ProgramRunner.start(RuntimeEnvironment.getApplication(), link);
        assertNotNull(shown);
        return shown;
    }

    @Test
    public void aRocketFromAWallCardPlaysTheRocketAnimation() throws Exception {
        Activity page = open("0911000002", "moyin://clubHome?clubID=501");
        View launch = page.findViewById(R.id.v_rocket_launch);
        assertEquals(View.GONE, launch.getVisibility());
        View card = rowOf(awaitText(page.getWindow().getDecorView(), "Learning the #dancechallenge"));
        click(card.findViewById(R.id.img_ic_rocket));
        await(() -> !Backend.get().store.where("rocket_launches", l -> "1002".equals(l.getString("user_id"))
                && "2001".equals(l.getString("recording_id"))).isEmpty());
        await(() -> launch.getVisibility() == View.VISIBLE);
        // the display draws frames: the animation plays to its last frame, which hides the view
        HomeVideoFeedTest.settle(page);
        assertEquals(View.GONE, launch.getVisibility());
    }

    @Test
    public void aFollowingRowsLikeIsBookedAsALikeAndTakenBack() throws Exception {
        Activity home = open("0911000002", "moyin://home?tab=follow");
        View like = rowOf(awaitText(home.getWindow().getDecorView(), "Sunset at the pier")).findViewById(R.id.img_ic_like);
        tap(like);
        await(() -> Backend.get().store.has("likes", "1002", "2004"));
        assertFalse(Backend.get().store.has("favors", "1002", "2004"));
        tap(like);
        await(() -> !Backend.get().store.has("likes", "1002", "2004"));
    }

    @Test
    public void aFollowingRowsSheetOffersWhatTheVideosCollectStateAllows() throws Exception {
        Activity home = open("0911000002", "moyin://home?tab=follow");
        View more = rowOf(awaitText(home.getWindow().getDecorView(), "Sunset at the pier")).findViewById(R.id.img_feed_more);
        tap(more);
        tap(findText(awaitDialog("Collect").getWindow().getDecorView(), "Collect"));
        await(() -> ShadowToast.getLatestToast() != null && findText(ShadowToast.getLatestToast().getView(), home.getString(R.string.collect_success)) != null);
        assertTrue(Backend.get().store.has("favors", "1002", "2004"));
        tap(more);
        tap(findText(awaitDialog("Remove from collection").getWindow().getDecorView(), "Remove from collection"));
        await(() -> !Backend.get().store.has("favors", "1002", "2004"));
    }

    @Test
    public void aClubsPageShowsTheDayItWasCreated() throws Exception {
        Activity page = open("0911000002", "moyin://clubHome?clubID=501");
        awaitText(page.getWindow().getDecorView(), "We dance together");
        click(page.findViewById(R.id.tv_club_title));
        awaitText(page.getWindow().getDecorView(), DateUtils.formatDate(1700000500L * 1000));
    }

    @Test
    public void theMessageCentreDatesTheNotices() throws Exception {
        Activity centre = open("0911000001", "moyin://messagebox");
        View notice = rowOf(awaitText(centre.getWindow().getDecorView(), "Welcome to StreamHub!"));
        String texts = screenText(notice);
        assertFalse(texts, texts.contains("1700000000"));
        assertTrue(texts, texts.matches(".*\\| \\d{4}-\\d{2}-\\d{2}.*"));
    }
}
