/*
 * Opens the main screen as the signed-in seed user and drives it with clicks, touch events through
 * the window, back presses and intents delivered by hand. It then reads the fragment manager, the
 * pagers and the toasts to check what is shown. setUp signs in and records interests before
 * starting the activity, and tearDown closes the screens and signs out, so each test starts on the
 * home tab. Shared helpers find the one visible tab, run the looper, drag the pager and capture
 * what is printed to System.err.
 */
package com.belraren.mobile.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.push.PushMessageBody;
import com.belraren.mobile.push.PushPortalActivity;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.HomeFragment;
import com.belraren.mobile.ui.SchemeActivity;
import com.belraren.mobile.ui.category.CategoryMenuFragment;
import com.belraren.mobile.ui.club.ClubFragment;
import com.belraren.mobile.ui.discovery.DiscoveryFragment;
import com.belraren.mobile.ui.feed.view.FeedFragment;
import com.belraren.mobile.ui.login.api.InterestApi;
import com.belraren.mobile.ui.personal.PersonalInfoFragment;
import com.belraren.mobile.ui.video.VideoPlayerFragment;
import com.belraren.mobile.ui.video.source.CurrentSource;
import com.belraren.mobile.ui.video.view.GestureProxyLayout;
import com.belraren.mobile.ui.video.view.GestureState;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The main screen as the launcher opens it: its bottom tabs, the home pager's three pages, the
 * two-press exit, the links that switch its tabs while it runs, and a push tap that comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class MainScreenTest {

    /**
     * The screen each test works on, started fresh in setUp.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Signs in before the program starts, so the Me tab later shows user 1001 instead of
        // asking for a sign-in.
        ShellTestSupport.signIn("0911000001");
        // A user who has not picked interests yet is asked first (RegisterProfileActivity).
        RetrofitClient.getRetrofit().create(InterestApi.class).updateInterests("902").blockingGet();
        // The cast expects the launcher to end on MainActivity, which the interest update above
        // allows for this user.
        main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
    }

    @After
    public void tearDown() {
        // Closes every screen opened here before the session is cleared.
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    /** The one fragment shown in the tab container. */
    private Fragment shownTab() {
        // Keeps each fragment placed in R.id.container that is visible. A second match fails the
        // assertion, so the result is the single visible tab, or null when none is.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.container && f.isVisible()) {
                assertEquals("one tab shown", null, shown);
                shown = f;
            }
        }
        return shown;
    }

    private HomeFragment home() {
        // Tab fragments are tagged main_tab_ plus an index: 0 is home here, and 2 is the Me tab
        // below.
        return (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_0");
    }

    private static void idle() {
        // Runs queued main-looper work up to one second ahead on the looper's clock, so what a
        // click or intent posted has run before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** What the app prints on the error stream (the exceptions it catches and prints) while the action runs. */
    private static String errorsWhile(Runnable action) {
        // The old stream is kept so the finally block can restore it even when the action throws.
        // Only System.err is captured, not System.out.
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // Autoflush on, so each println lands in the buffer before toString reads it.
        System.setErr(new java.io.PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return printed.toString();
    }

    @Test
    public void tappingEachTabShowsItsFragment() {
        String errors = errorsWhile(this::tapEachTab);
        // The captured text is the failure message, so a failing run shows the printed stack
        // traces.
        assertFalse(errors, errors.contains("Exception"));
    }

    private void tapEachTab() {
        // Home is the tab the screen opens on.
        assertTrue(shownTab() instanceof HomeFragment);
        // The two arrays pair by index, tab id with the fragment class it must show. Home comes
        // last, so the loop ends where it began.
        int[] tabs = {R.id.club_layout, R.id.mine_layout, R.id.discovery_layout, R.id.home_layout};
        Class<?>[] pages = {ClubFragment.class, PersonalInfoFragment.class, DiscoveryFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            View tab = main.findViewById(tabs[i]);
            // performClick returns true only when a click listener ran, so a tab without one fails
            // here.
            assertTrue(tab.performClick());
            idle();
            Fragment shown = shownTab();
            assertNotNull(pages[i].getSimpleName(), shown);
            assertEquals(pages[i], shown.getClass());
            // The tab must also be resumed and report a true user-visible hint, not just be on
            // screen.
            assertTrue(shown.isResumed() && shown.getUserVisibleHint());
            assertTrue(tab.isSelected());
        }
        // The mine tab is the signed-in user's own profile.
        Fragment mine = main.getSupportFragmentManager().findFragmentByTag("main_tab_2");
        // The Me tab is the profile of the signed-in seed user, 1001.
        assertEquals("1001", mine.getArguments().getString("user_id"));
    }

    /** A finger drag across the pager, through the activity's window as a real touch goes. */
    private void swipe(ViewPager pager, boolean towardsRight) {
        // Coordinates come from the pager's place in the window, because the events enter through
        // the activity's dispatch as a real touch does.
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float y = at[1] + pager.getHeight() / 2f;
        // A rightward drag runs from 15% to 85% of the width at mid height. For example, a pager
        // 360 px wide at x 0 goes from 54 to 306.
        float from = at[0] + pager.getWidth() * (towardsRight ? 0.15f : 0.85f);
        float to = at[0] + pager.getWidth() * (towardsRight ? 0.85f : 0.15f);
        long down = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 20 ms apart share one down time; in the 360 px case x grows by 25.2 each step.
        // The lift comes at 220 ms.
        for (int step = 1; step <= 10; step++) {
            float x = from + (to - from) * step / 10f;
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        main.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, to, y, 0));
        // Lets the pager settle onto its new page before the caller checks it.
        idle();
    }

    private void assertPage(ViewPager pager, int page, Class<?> type, int tabId) {
        // The pager's index, the class of the adapter's fragment at that index, and the selected
        // state of the matching home tab button must all agree.
        assertEquals(page, pager.getCurrentItem());
        assertEquals(type, ((com.belraren.mobile.ui.video.VideoPagerAdapter) pager.getAdapter()).getItem(page).getClass());
        assertTrue(home().getView().findViewById(tabId).isSelected());
    }

    @Test
    public void homePagerSwipesBetweenCategoryFollowAndRecommend() {
        ViewPager pager = home().getView().findViewById(R.id.view_pager);
        // Home opens on page 2, recommend. Each rightward drag moves one page toward 0, first
        // follow, then category, and two leftward drags go back 0 → 1 → 2.
        assertPage(pager, 2, VideoPlayerFragment.class, R.id.btn_tab_home_recommend);
        swipe(pager, true);
        assertPage(pager, 1, FeedFragment.class, R.id.btn_tab_home_follow);
        swipe(pager, true);
        assertPage(pager, 0, CategoryMenuFragment.class, R.id.btn_tab_home_category);
        swipe(pager, false);
        swipe(pager, false);
        assertPage(pager, 2, VideoPlayerFragment.class, R.id.btn_tab_home_recommend);
    }

    @Test
    public void theCategoryMenuOpensOneCategoryPageAfterAnother() throws Exception {
        ViewPager pager = home().getView().findViewById(R.id.view_pager);
        // Two rightward drags reach page 0, the category menu.
        swipe(pager, true);
        swipe(pager, true);
        CategoryMenuFragment menu = com.belraren.mobile.ui.video.HomeVideoFeedTest.find(main.getSupportFragmentManager(), CategoryMenuFragment.class);
        for (String category : new String[]{"Food", "Sports"}) {
            // Each category opens a FeedFragment in the menu's child manager, whose back text
            // names the category. Tapping it must empty that manager before the next category, so
            // each round starts from the bare menu.
            ScreenSupport.click(ScreenSupport.awaitText(menu.getView(), category));
            FeedFragment page = ScreenSupport.await(() -> com.belraren.mobile.ui.video.HomeVideoFeedTest.find(menu.getChildFragmentManager(), FeedFragment.class));
            RecyclerView list = page.getView().findViewById(R.id.rv_feed);
            ScreenSupport.await(() -> list.getChildCount() > 0 && list.getHeight() > 0);
            TextView back = page.getView().findViewById(R.id.back_text);
            assertEquals(category, back.getText().toString());
            ScreenSupport.click(back);
            ScreenSupport.await(() -> menu.getChildFragmentManager().getFragments().isEmpty());
        }
    }

    @Test
    public void closingTheMainScreenWithTheCommentPanelOpenPrintsNoError() throws Exception {
        com.belraren.mobile.ui.video.HomeVideoFeedTest.settle(main);
        VideoPlayerFragment player = com.belraren.mobile.ui.video.HomeVideoFeedTest.find(main.getSupportFragmentManager(), VideoPlayerFragment.class);
        ViewPager videos = player.getView().findViewById(R.id.view_pager);
        ((com.belraren.mobile.ui.video.base.VideoPageAdapter) videos.getAdapter()).getCurrentView().findViewById(R.id.comment_layout).performClick();
        com.belraren.mobile.ui.video.HomeVideoFeedTest.settle(main);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("CommentFragment"));
        // Closing every screen while the panel is attached must print nothing containing
        // Exception.
        String errors = errorsWhile(ProgramRunner::closeAll);
        assertFalse(errors, errors.contains("Exception"));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        String prompt = main.getString(R.string.exit_app_prompt);
        // On the author's page beside the video, back first returns to the video.
        GestureProxyLayout gestures = main.findViewById(R.id.gesture_view);
        // Puts the gesture layout on the author's profile, so the first back press is spent
        // returning to the video and shows no toast.
        gestures.switchState(GestureState.PROFILE);
        // Cleared so the null check sees only what this press shows.
        ShadowToast.reset();
        main.onBackPressed();
        assertEquals(GestureState.VIDEO, gestures.getGestureState());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The first press on the video warns with the exit prompt but does not finish.
        main.onBackPressed();
        assertEquals(prompt, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // MainActivity reads the wall clock (System.currentTimeMillis), which the looper's clock does not move.
        Thread.sleep(2100);
        ShadowToast.reset();
        main.onBackPressed();
        // After more than two seconds, the earlier press no longer counts, so this one warns
        // again.
        assertEquals("a press after 2 s only warns again", prompt, ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A press right after the renewed warning finishes the activity and kills the process,
        // which ShadowProcess records for this pid.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    /** The link's way on a phone with the app running: SchemeActivity, then the singleTop main screen. */
    private void openLinkWhileRunning(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link));
        // The link activity is only set up and asked for the intent it would start. That intent
        // goes to main as a new intent, and the MainActivity intent main then starts is delivered
        // too.
        SchemeActivity scheme = Robolectric.buildActivity(SchemeActivity.class, view).setup().get();
        Intent next = shadowOf(scheme).getNextStartedActivity();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        next = shadowOf(main).getNextStartedActivity();
        // The link is the failure message, so a failing assertion names which link broke.
        assertEquals(link, MainActivity.class.getName(), next.getComponent().getClassName());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        idle();
    }

    @Test
    public void mainScreenLinksSwitchTabAndSubPage() {
        // The tab=hot query selects the club tab with its pager on page 1.
        openLinkWhileRunning("moyin://clubMain?tab=hot");
        assertTrue(shownTab() instanceof ClubFragment);
        ViewPager clubPager = shownTab().getView().findViewById(R.id.view_pager);
        assertEquals(1, clubPager.getCurrentItem());
        openLinkWhileRunning("moyin://explore");
        assertTrue(shownTab() instanceof DiscoveryFragment);
        openLinkWhileRunning("moyin://home?tab=follow");
        assertTrue(shownTab() instanceof HomeFragment);
        // The tab=follow query leaves home on page 1, the follow feed.
        assertPage(home().getView().findViewById(R.id.view_pager), 1, FeedFragment.class, R.id.btn_tab_home_follow);
    }

    @Test
    public void aPushTapBringsTheMainScreenBackOnTheHomeFeed() {
        // Leaves home first, so the push has to switch the tab back.
        assertTrue(main.findViewById(R.id.club_layout).performClick());
        idle();
        PushMessageBody body = new PushMessageBody();
        // A type 3 body with a recording id. Setting up the portal with it already stores a
        // current video in CurrentSource, as the next check shows.
        body.type = 3;
        body.recording_id = "2003";
        Intent tap = new Intent(main, PushPortalActivity.class).putExtra(PushPortalActivity.EXTRA_PUSH_MESSAGE_BODY, body);
        PushPortalActivity portal = Robolectric.buildActivity(PushPortalActivity.class, tap).setup().get();
        assertTrue(CurrentSource.getInstance().hasCurrent());
        Intent next = shadowOf(portal).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The intent is marked as a push event and has the single-top flag set.
        assertTrue(next.getBooleanExtra(PushPortalActivity.EXTRA_IS_PUSH_EVENT, false));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // MainActivity is singleTop and on top: the intent reaches it through onNewIntent.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
        idle();
        assertTrue(shownTab() instanceof HomeFragment);
        ViewPager pager = home().getView().findViewById(R.id.view_pager);
        // Page 2 is the recommend page.
        assertEquals(2, pager.getCurrentItem());
        // The recommend page reloaded and took in the pushed video.
        assertFalse(CurrentSource.getInstance().hasCurrent());
    }
}
