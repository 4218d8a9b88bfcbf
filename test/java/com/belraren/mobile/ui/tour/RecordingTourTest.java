/*
 * Drives the main screen's record tab against the backend replacement: a test starts the program,
 * clicks the record tab, waits for server answers by sleeping and idling the main looper, then
 * taps one of the list's four items and checks the intent it starts or the dialog it shows. Tests
 * that need a user mark interests as chosen and sign in before the tour opens. Tests that edit the
 * backend's store put the removed rows back in a finally block. The last test builds the presenter
 * by hand to see how stored tour entries are merged into the items.
 */
package com.belraren.mobile.ui.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.club.ClubFragment;
import com.belraren.mobile.ui.login.LoginActivity;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.music.SelectMusicActivity;
import com.belraren.mobile.ui.music.SelectMusicFragmentParams;
import com.belraren.mobile.ui.record.RecordActivity;
import com.belraren.mobile.ui.record.RecordActivityParams;
import com.belraren.mobile.ui.tour.item.TourItem;
import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.mobile.widgets.dialog.OptionsDialog;
import com.belraren.shortvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The recording tour, the main screen's record tab: its four ways to start a recording with the
 * server's tour data merged in, and where each one leads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class RecordingTourTest {

    /**
     * Set by openTour and read by tap and the club tests; it stays null until openTour has run.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Readies the backend replacement before every test; tests that need the Backend object
        // call it again to get its return value.
        ShellTestSupport.backend();
    }

    @After
    public void tearDown() {
        // Activities are closed before signing out, so the next test starts with no screens and as
        // a guest.
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    private static void idle() {
        // Runs the main looper's tasks that fall due within one second of virtual time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** From the launcher to the main screen, then a tap on the record tab; returns the tour's list. */
    private RecyclerView openTour() throws Exception {
        // An empty link starts the program with no jump link; the cast holds only because that
        // start lands on MainActivity.
        main = (MainActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        assertTrue(main.findViewById(R.id.record_layout).performClick());
        idle();
        // The record tab's fragment is looked up by its tag "main_tab_3"; the club test later
        // finds the club tab as "main_tab_1".
        Fragment tour = main.getSupportFragmentManager().findFragmentByTag("main_tab_3");
        assertTrue(tour instanceof RecordingTourFragment);
        assertTrue(tour.isVisible());
        // The list is returned only after the tour data has had time to arrive, so the covers and
        // marquee can carry the server's values.
        waitForServer();
        return tour.getView().findViewById(R.id.rv_recording_tour);
    }

    /** Answers from the backend come on io threads, then to the main looper. */
    private static void waitForServer() throws InterruptedException {
        // Fifty rounds of 20 ms of real sleep, each followed by one second of virtual looper time;
        // no condition is checked, so callers assert on what has arrived afterwards.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Waits for the dialog of this type that is showing (with this message, if given); the main screen may show others. */
    private static Dialog shownDialog(Class<? extends Dialog> type, String message) throws Exception {
        // The supplier gives null until a matching dialog is found, and ScreenSupport.await keeps
        // polling it.
        return com.belraren.mobile.testing.ScreenSupport.await(() -> {
            Dialog found = null;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // A null message matches any showing dialog of the type; otherwise the text of the
                // dialog's R.id.msg view must equal it exactly.
                if (type.isInstance(dialog) && dialog.isShowing() && (message == null
                        || message.equals(((TextView) dialog.findViewById(R.id.msg)).getText().toString()))) {
                    // A later match in the shown list replaces an earlier one, so the last
                    // matching dialog is returned.
                    found = dialog;
                }
            }
            return found;
        });
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the covers are decoded
    public void theRecordTabListsTheFourWaysWithTheServersTourData() throws Exception {
        RecyclerView list = openTour();
        // All four items are laid out as children at the 640dp screen height set in the config.
        assertEquals(4, list.getChildCount());
        // The expected order is template, music, plain record, club; the tap tests rely on these
        // positions 0 to 3.
        String[] titles = {main.getString(R.string.recording_tour_title_start_from_template),
                main.getString(R.string.recording_tour_title_start_from_music),
                main.getString(R.string.recording_tour_title_start_whatever),
                main.getString(R.string.recording_tour_title_club)};
        for (int i = 0; i < 4; i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_recording_tour_title);
            assertEquals(titles[i], title.getText().toString());
            // each way wears the server's cover
            com.facebook.drawee.view.SimpleDraweeView cover = list.getChildAt(i).findViewById(R.id.img_recording_tour_cover);
            // Waits until each cover has an image; decoding it needs the NATIVE graphics mode set
            // on this test.
            com.belraren.mobile.testing.ScreenSupport.await(() -> cover.getHierarchy().hasImage());
        }
        View music = list.getChildAt(1);
        // Only the music item (position 1) shows the new-songs marquee, filled with the server's
        // song name.
        assertEquals(View.VISIBLE, music.findViewById(R.id.view_new_songs_marquee).getVisibility());
        assertEquals("Summer Lights", ((TextView) music.findViewById(R.id.tv_recording_tour_new_song_marquee)).getText().toString());
    }

    /** Taps the list's item at this position; returns the activity the tap starts. */
    private Intent tap(RecyclerView list, int position) {
        // Clicks the row itself, then idles so the click's work runs before the started intent is
        // read.
        assertTrue(list.getChildAt(position).performClick());
        idle();
        // Takes the next activity intent started from the main screen, or null when the tap
        // started none.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theTemplateItemOpensTheTemplateGalleryItsGuideAndRecordsTheSameWay() throws Exception {
        ShellTestSupport.interestsChosen("1001");
        ShellTestSupport.signIn("0911000001");
        Intent next = tap(openTour(), 0);
        assertEquals(RecordingTemplateVideoActivity.class.getName(), next.getComponent().getClassName());
        Activity gallery = ProgramRunner.start(RuntimeEnvironment.getApplication(), next);
        // Gives the gallery time to load its template data from the backend.
        waitForServer();
        assertTrue(gallery instanceof RecordingTemplateVideoActivity);
        assertEquals("All templates", ((TextView) gallery.findViewById(R.id.tv_title_video_gallery)).getText().toString());
        // The pager plays the server's template videos, each with its title and record button.
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        // The backend data holds one template, so the pager has a single page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Sunset", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_template_title)).getText().toString());
        // The template panel (GalleryDataRecordingTemplate) is open over it, listing the same templates.
        FragmentActivity host = (FragmentActivity) gallery;
        Fragment panel = host.getSupportFragmentManager().findFragmentByTag("VideoGalleryFragment");
        assertTrue(panel.isVisible());
        assertEquals("All templates", ((TextView) panel.getView().findViewById(R.id.tv_tab_title_video_gallery)).getText().toString());
        RecyclerView cards = panel.getView().findViewById(R.id.rv_video_gallery_page_item);
        assertEquals("travel", ((TextView) cards.getChildAt(0).findViewById(R.id.tv_category_recording_template_gallery_item)).getText().toString());
        // Closing the panel shows the recording-template guide over the bar, once.
        assertTrue(panel.getView().findViewById(R.id.img_video_gallery_dismiss).performClick());
        idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("VideoGalleryFragment"));
        // The guide is the latest popup window known to the application's shadow.
        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(guide);
        assertTrue(guide.isShowing());
        assertEquals(gallery.getString(R.string.guide_recording_template_newbie), ((TextView) guide.getContentView()).getText().toString());
        // The page's button records with the template's song.
        Thread.sleep(600);
        View recordSameWay = pager.getChildAt(0).findViewById(R.id.btn_template_record_same_way);
        long now = android.os.SystemClock.uptimeMillis();
        // A down at (5, 5) inside the button and an up 50 ms later are dispatched, so the button's
        // touch handling runs as for a finger.
        recordSameWay.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        recordSameWay.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        waitForServer();
        next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        // The recorder receives its RecordActivityParams under "extra_record"; the template path
        // sets the extra flow and a background song.
        RecordActivityParams params = (RecordActivityParams) next.getSerializableExtra("extra_record");
        assertTrue(params.hasExtraFlow());
        assertNotNull(params.getBgmInfo());
    }

    @Test
    public void theMusicItemOpensTheMusicPickerFromTheTour() throws Exception {
        Intent next = tap(openTour(), 1);
        assertEquals(SelectMusicActivity.class.getName(), next.getComponent().getClassName());
        // The music picker gets its SelectMusicFragmentParams under "extra_select_music", marked
        // as opened from the record tour.
        SelectMusicFragmentParams params = (SelectMusicFragmentParams) next.getSerializableExtra("extra_select_music");
        assertEquals(UIPage.RECORD_TOUR, params.getFromPage());
        assertTrue(ProgramRunner.start(RuntimeEnvironment.getApplication(), next) instanceof SelectMusicActivity);
    }

    @Test
    public void thePlainRecordItemSendsAGuestToLoginAndAUserToTheRecorder() throws Exception {
        RecyclerView list = openTour();
        // As a guest, the plain record item sends the user to login with "from" set to "record".
        Intent next = tap(list, 2);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("record", next.getStringExtra("from"));

        ShellTestSupport.signIn("0911000001");
        // a user's tap, past the app's 500 ms tap filter once the sign-in's queued work has run
        com.belraren.mobile.testing.ScreenSupport.click(list.getChildAt(2));
        next = com.belraren.mobile.testing.ScreenSupport.awaitStarted(main, RecordActivity.class);
        // For a signed-in user, the plain recorder starts with no "extra_record" params.
        assertNull(next.getSerializableExtra("extra_record"));
    }

    @Test
    public void theClubItemOffersTheUsersClubsAndRecordsForThePickedOne() throws Exception {
        ShellTestSupport.interestsChosen("1001");
        ShellTestSupport.signIn("0911000001");
        RecyclerView list = openTour();
        // The club item asks the server for the user's clubs and shows an OptionsDialog once they
        // arrive.
        assertTrue(list.getChildAt(3).performClick());
        waitForServer();
        Dialog dialog = shownDialog(OptionsDialog.class, null);
        LinearLayout options = dialog.findViewById(R.id.lst_options);
        // User 1001's seeded memberships give two options here; the next test shows the count
        // drops by one when one membership row is removed.
        assertEquals(2, options.getChildCount());
        String picked = ((TextView) options.getChildAt(1)).getText().toString();
        assertTrue(options.getChildAt(1).performClick());
        // Clicking an option closes the dialog and starts the recorder at once, with no idling in
        // between.
        assertFalse(dialog.isShowing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordActivity.class.getName(), next.getComponent().getClassName());
        RecordActivityParams params = (RecordActivityParams) next.getSerializableExtra("extra_record");
        // The params carry the picked club, whose title is the option's text.
        assertEquals(picked, params.getClubInfo().title);
    }

    @Test
    public void theClubItemOffersTheUsersClubsAsTheyAreNowAfterAPickerClosedWithoutAPick() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1001");
        ShellTestSupport.signIn("0911000001");
        RecyclerView list = openTour();
        assertTrue(list.getChildAt(3).performClick());
        waitForServer();
        Dialog dialog = shownDialog(OptionsDialog.class, null);
        assertEquals(2, ((LinearLayout) dialog.findViewById(R.id.lst_options)).getChildCount());
        // The picker is closed without a pick before the store changes.
        dialog.cancel();
        // Removes one of user 1001's membership rows, so a second picker built from fresh data has
        // one option, not the two shown before.
        JSONObject left = backend.store.where("members", "user_id", "1001").get(0);
        backend.store.remove("members", left.getString("id"));
        try {
            com.belraren.mobile.testing.ScreenSupport.click(list.getChildAt(3));
            waitForServer();
            dialog = shownDialog(OptionsDialog.class, null);
            assertEquals(1, ((LinearLayout) dialog.findViewById(R.id.lst_options)).getChildCount());
        } finally {
            // The removed row is put back even when an assertion fails.
            backend.store.put("members", left);
        }
    }

    @Test
    public void theClubItemTellsAUserWithoutClubsToFindOneOnTheClubTab() throws Exception {
        Backend backend = ShellTestSupport.backend();
        // Removes every membership of user 1002, so that user has no club when the tour asks.
        List<JSONObject> memberships = backend.store.where("members", "user_id", "1002");
        for (JSONObject m : memberships) {
            backend.store.remove("members", m.getString("id"));
        }
        try {
            ShellTestSupport.interestsChosen("1002");
            ShellTestSupport.signIn("0911000002");
            RecyclerView list = openTour();
            assertTrue(list.getChildAt(3).performClick());
            waitForServer();
            // Without clubs, a MessageDialog with the no-club text appears instead of the options.
            Dialog dialog = shownDialog(MessageDialog.class, main.getString(R.string.no_club_redirect_desc));
            assertTrue(dialog.findViewById(R.id.confirm).performClick());
            // Confirming starts MainActivity again rather than another screen.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            // The main screen is singleTop: the intent comes back to it as a new intent.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, next);
            idle();
            Fragment club = main.getSupportFragmentManager().findFragmentByTag("main_tab_1");
            assertTrue(club instanceof ClubFragment);
            assertTrue(club.isVisible());
            // The club tab becomes visible and the record tab is hidden.
            assertFalse(main.getSupportFragmentManager().findFragmentByTag("main_tab_3").isVisible());
        } finally {
            for (JSONObject m : memberships) {
                backend.store.put("members", m);
            }
        }
    }

    /**
     * Builds one shoot_tour row with its id, type, image_url (which may be null or empty) and a
     * songs array of objects holding only a name.
     */
    private static JSONObject tourEntry(int id, String type, String imageUrl, String... songs) {
        JSONObject entry = new JSONObject();
        entry.put("id", id);
        entry.put("type", type);
        entry.put("image_url", imageUrl);
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        for (String name : songs) {
            JSONObject song = new JSONObject();
            song.put("name", name);
            list.add(song);
        }
        entry.put("songs", list);
        return entry;
    }

    @Test
    public void serverTourDataDecoratesOnlyTheItemOfItsTypeAndNeverClearsAValue() throws Exception {
        Backend backend = ShellTestSupport.backend();
        // Clears the seeded tour rows, so the presenter sees only the five entries below.
        List<JSONObject> seeded = backend.store.all("shoot_tour");
        for (JSONObject entry : seeded) {
            backend.store.remove("shoot_tour", entry.getString("id"));
        }
        List<JSONObject> entries = java.util.Arrays.asList(
                tourEntry(11, "template", "http://img/a.png"),
                // a later entry of the same type with no image keeps the earlier one
                tourEntry(12, "template", ""),
                // song names are kept on the music item only
                tourEntry(13, "record", null, "Not shown"),
                tourEntry(14, "music", null, "A", "B"),
                // a type the app does not know changes nothing
                tourEntry(15, "song", "http://img/x.png", "X"));
        try {
            for (JSONObject entry : entries) {
                backend.store.put("shoot_tour", entry);
            }
            List<List<TourItem>> shown = new java.util.ArrayList<>();
            // The presenter is given a view that records each list it receives; each list is
            // copied, so later changes to the presenter's own list cannot alter what was recorded.
            RecordingTourPresenter presenter = new RecordingTourPresenter(new TourView() {
                @Override
                public void showTourItems(List<TourItem> items) {
                    shown.add(new java.util.ArrayList<>(items));
                }

                @Override
                public void showClubs(List<com.belraren.mobile.model.club.ClubInfo> clubInfos) {
                }
            }, new TourRepository(RuntimeEnvironment.getApplication().getResources()));
            // Exactly one showTourItems call is expected after loading.
            presenter.loadTourData();
            waitForServer();
            assertEquals(1, shown.size());
            List<TourItem> items = shown.get(0);
            // Items come in the order template, music, plain record, club; the template keeps
            // entry 11's image even though entry 12 of the same type has an empty one.
            assertEquals(TourItem.TYPE_TEMPLATE, items.get(0).getType());
            assertEquals("http://img/a.png", items.get(0).getImageUrl());
            assertNull(items.get(0).getSongsDisplayMessage());
            assertNull(items.get(1).getImageUrl());
            // The music item's song names are joined with four spaces: "A" and "B" give "A    B".
            assertEquals("A    B", items.get(1).getSongsDisplayMessage());
            assertNull(items.get(2).getImageUrl());
            // The record entry's song is ignored, and the club item is left untouched by the
            // unknown "song" entry with its image and song.
            assertFalse(items.get(2).hasSongsMessage());
            assertNull(items.get(3).getImageUrl());
            assertFalse(items.get(3).hasSongsMessage());
        } finally {
            // Test entries are removed before the seeded ones are put back, whether or not the
            // assertions passed.
            for (JSONObject entry : entries) {
                backend.store.remove("shoot_tour", entry.getString("id"));
            }
            for (JSONObject entry : seeded) {
                backend.store.put("shoot_tour", entry);
            }
        }
    }
}
