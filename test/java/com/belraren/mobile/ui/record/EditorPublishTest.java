/*
 * Drives the app's screens end to end under Robolectric, with ProgramRunner launching activities
 * and ScreenSupport tapping and waiting, and checks results against the fake backend's "videos"
 * store, the notification manager and the screens that follow. The looper is paused, so nothing
 * posted to the main thread runs until settle or a ScreenSupport wait idles it. Each test starts
 * signed in, and tearDown closes every launched screen before signing out. Activities asked for by
 * an intent are not started by Robolectric: each test reads the intent back with
 * ScreenSupport.started and starts it through ProgramRunner itself. GalleryProvider stands in for
 * the media store so the exported video's save succeeds and can be counted.
 */
package com.belraren.mobile.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

/** The editor's publish page, opened by its next button: a video with a topic picked in the topic picker goes through save, watermark and upload to the backend. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class EditorPublishTest {

    @Before
    public void setUp() throws Exception {
        // Every test runs as this one account, so each upload and draft here belongs to the same
        // user.
        ShellTestSupport.signIn("0911000001");
    }

    @After
    public void tearDown() {
        // Runs before signOut, so screens started during the test are closed while the account is
        // still signed in.
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    @Test
    public void publishWithATopicUploadsToTheBackendWithProgressOnTheMainScreen() throws Exception {
        // The handle is taken before any screen starts, so its store can be searched after the
        // upload.
        Backend backend = ShellTestSupport.backend();
        Context app = RuntimeEnvironment.getApplication();
        GalleryProvider gallery = new GalleryProvider();
        // Registers the provider under the media store's authority, so inserts into the media
        // store reach gallery.saved, which is counted at the end.
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, gallery);
        // An empty link starts the app's default screen; the notification check at the end relies
        // on that screen's upload notifier.
        ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        settle();

        // The deep link opens the recorder, and openEditorFromTheRecorder takes it through to the
        // editor.
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder((RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record"));
        // the editor's next exports the edit and opens the publish page over it
        com.belraren.mobile.testing.ScreenSupport.click(editor.findViewById(R.id.next_publish));
        int waits = 0;
        // The do-while settles at least once, then up to three times in all, stopping as soon as
        // the publish page's description field exists; for example, found after the first settle,
        // waits stays 0.
        do settle(); while (editor.findViewById(R.id.publish_description) == null && ++waits < 3);

        // "Add challenge" opens the topic picker; the topic tapped there and done come back to the page
        android.view.View add = com.belraren.mobile.testing.ScreenSupport.findText(editor.getWindow().getDecorView(), "Add challenge");
        while (!add.hasOnClickListeners()) add = (android.view.View) add.getParent();
        com.belraren.mobile.testing.ScreenSupport.click(add);
        Intent pick = com.belraren.mobile.testing.ScreenSupport.started(editor, TopicSelectActivity.class);
        // started returns the intent the editor asked for; the picker exists only once
        // ProgramRunner starts it from that intent.
        TopicSelectActivity picker = (TopicSelectActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), pick);
        settle();
        // Matches by prefix, since a topic row's text can hold more than the bare name.
        android.view.View topic = topicRow(picker.getWindow().getDecorView(), "dancechallenge");
        assertTrue(topic != null);
        com.belraren.mobile.testing.ScreenSupport.click(topic);
        // Done hands the choice back to the publish page, which then shows it as "#
        // dancechallenge".
        com.belraren.mobile.testing.ScreenSupport.click(picker.findViewById(R.id.media_list_done));
        settle();
        assertTrue(com.belraren.mobile.testing.ScreenSupport.screenText(editor.getWindow().getDecorView()).contains("# dancechallenge"));

        EditText description = editor.findViewById(R.id.publish_description);
        description.setText("my first dance");
        com.belraren.mobile.testing.ScreenSupport.click(editor.findViewById(R.id.video_publish));
        // Polls up to five settles, stopping early once a finished upload with this description
        // shows up.
        for (int i = 0; i < 5 && uploaded(backend).isEmpty(); i++) settle();

        List<JSONObject> videos = uploaded(backend);
        assertEquals(1, videos.size());
        // Drops every non-digit, so the check does not depend on how the list is written: "[301]"
        // or "301" both become "301", while two topics would not match.
        assertEquals("301", videos.get(0).getString("topic_ids").replaceAll("[^0-9]", ""));
        // The status value 2 is also what uploaded() filters on, so this assertion holds for any
        // row it returns.
        assertEquals(2, videos.get(0).getIntValue("status"));
        // A single media store insert means the exported video was saved to the gallery once.
        assertEquals(1, gallery.saved.size());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the home screen's upload notifier showed the upload (progress, then done) in its notification slot
        assertTrue(org.robolectric.Shadows.shadowOf(manager).getAllNotifications().stream()
                .anyMatch(n -> "im_upload_video".equals(n.getChannelId())));
        // the share panel that follows is a bottom panel: it goes into the screen's content
        assertTrue(com.belraren.mobile.ui.ActivityTracker.getInstance().getCurrentActivity()
                .findViewById(android.R.id.content).findViewById(R.id.tx_upload_finish) != null);
    }

    /** The upload notice's picture is the draft's cover image. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theUploadNoticeShowsTheCover() throws Exception {
        // A bare Activity gives the notifier a context and a content view, with none of the app's
        // own screens.
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        java.io.File cover = new java.io.File(host.getCacheDir(), "cover.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(cover)) {
            // A real 90 by 160 PNG is written, so the cover path decodes to a bitmap under native
            // graphics.
            android.graphics.Bitmap.createBitmap(90, 160, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.belraren.mobile.ui.record.model.ShareDraft draft = new com.belraren.mobile.ui.record.model.ShareDraft.Builder().setCoverPath(cover.getPath()).build();
        com.belraren.mobile.ui.UploadNotifier notifier = new com.belraren.mobile.ui.UploadNotifier(host, host.findViewById(android.R.id.content));
        // The thumbnail is handed over before the progress update, the order this test depends on
        // for the notice's large icon.
        notifier.onThumbnailReady(draft);
        notifier.onUploadProgress(1, 2, draft);
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        // 2019121616 is the notice id this test expects the notifier to post under; the mention
        // test reads the same id.
        assertTrue(org.robolectric.Shadows.shadowOf(manager).getNotification(2019121616).getLargeIcon() != null);
        // Releases the notifier, since its host activity is never torn down here.
        notifier.release();
    }

    /**
     * A take with a prop, cover text, "@Leo" picked with Mention friends: the upload's result names the new video (the done
     * notification's link), and the video reads back its cover text, prop and mention.
     */
    @Test
    public void aPublishedVideoKeepsItsCoverTextPropAndMentionAndItsLinksNameIt() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1001");
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new GalleryProvider());
        // The main screen is kept so its NotificationManager can be read once the upload is done.
        android.app.Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        com.belraren.mobile.testing.ScreenSupport.tap(recorder.findViewById(R.id.control_prop));
        // Polls the shown dialogs for the prop panel; isShowing skips ones already dismissed.
        android.app.Dialog props = com.belraren.mobile.testing.ScreenSupport.await(() -> org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.prop_cover) != null).findFirst().orElse(null));
        // Picks the first prop cover; the readback at the end expects this prop to be "Cat ears".
        com.belraren.mobile.testing.ScreenSupport.tap(props.findViewById(R.id.prop_cover));
        settle();
        props.dismiss();
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder(recorder);
        // The cover editor view is taken from the editor's layout before it is opened with
        // edit_cover.
        android.view.View cover = editor.findViewById(R.id.edit_cover_view);
        com.belraren.mobile.testing.ScreenSupport.tap(editor.findViewById(R.id.edit_cover));
        settle();
        // Picks the first cover style, then the text typed below becomes the cover's text.
        com.belraren.mobile.testing.ScreenSupport.click(((androidx.recyclerview.widget.RecyclerView) cover.findViewById(R.id.cover_style_recycler_view))
                .getChildAt(0).findViewById(R.id.cover_image_view));
        settle();
        ((EditText) cover.findViewById(R.id.cover_text_input)).setText("Dance night");
        settle();
        // right_btn confirms the cover before next_publish moves on to the publish page.
        com.belraren.mobile.testing.ScreenSupport.tap(cover.findViewById(R.id.right_btn));
        com.belraren.mobile.testing.ScreenSupport.tap(editor.findViewById(R.id.next_publish));
        ((EditText) com.belraren.mobile.testing.ScreenSupport.await(() -> editor.findViewById(R.id.publish_description))).append("with ");
        com.belraren.mobile.testing.ScreenSupport.tap(editor.findViewById(R.id.at_friends));
        // The editor asked for the friend picker by intent; it starts only when ProgramRunner is
        // given that intent.
        android.app.Activity friends = ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(editor, MentionFriendsActivity.class));
        // Picking Leo makes the description "with @1100002", the value the backend row is later
        // searched by.
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.rowOf(
                com.belraren.mobile.testing.ScreenSupport.awaitText(friends.getWindow().getDecorView(), "Leo")));
        Thread.sleep(600);
        editor.findViewById(R.id.video_publish).performClick(); // the home screen shows while the upload runs
        // Starts the home screen the editor asked for, so the upload runs while it shows.
        ProgramRunner.start(RuntimeEnvironment.getApplication(), com.belraren.mobile.testing.ScreenSupport.started(editor,
                com.belraren.mobile.ui.main.MainActivity.class));

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until the notice has a content intent, then reads the jump_link extra of the
        // intent it wraps; it stays null until then, so the wait goes on.
        String link = com.belraren.mobile.testing.ScreenSupport.await(() -> {
            android.app.Notification done = org.robolectric.Shadows.shadowOf(manager).getNotification(2019121616);
            return done == null || done.contentIntent == null ? null : org.robolectric.Shadows.shadowOf(done.contentIntent).getSavedIntent().getStringExtra("jump_link");
        });
        String id = backend.store.where("videos", v -> "with @1100002".equals(v.getString("description"))).get(0).getString("recording_id");
        assertEquals("moyin://videoclip/?videoclipID=" + id, link);

        // Reads the video back through the app's own Retrofit client and video API; blockingFirst
        // waits for the first response.
        com.belraren.mobile.model.video.VideoInfo video = app.net.RetrofitClient.getRetrofit().create(com.belraren.mobile.ui.video.VideoApi.class)
                .fetchVideo(id).blockingFirst().data;
        assertEquals("Dance night", video.getCoverSubtitle().text);
        assertEquals("Cat ears", video.faceuInfo.get(0).name);
        assertEquals("Leo", video.mentions.get(0).nick_name);
    }

    /** Singers Corner's record button, a song picked with the music button, a take: the video is published to that club, with the song. */
    @Test
    public void aClubRecordingWithAPickedSongIsPublishedToTheClub() throws Exception {
        Backend backend = ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1001");
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new GalleryProvider());
        // The deep link opens club 502's page, whose name the publish page is later expected to
        // show as "Singers Corner".
        android.app.Activity club = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://clubHome?clubID=502");
        // The publish button is awaited, since the club page builds it only after loading.
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.await(() -> club.findViewById(R.id.publish)));
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(club, RecordActivity.class));
        settle();
        com.belraren.mobile.testing.ScreenSupport.tap(recorder.findViewById(R.id.control_music_select));
        android.app.Activity picker = ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(recorder, com.belraren.mobile.ui.music.SelectMusicActivity.class));
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.rowOf(
                com.belraren.mobile.testing.ScreenSupport.awaitText(picker.getWindow().getDecorView(), "Summer Lights")));
        // The OK button's text is found first, and the loop climbs from it to the MusicCutLayout
        // that holds it.
        android.view.View ok = com.belraren.mobile.testing.ScreenSupport.awaitText(picker.getWindow().getDecorView(), "OK");
        android.view.View cut = ok;
        while (!(cut instanceof com.belraren.mobile.ui.music.MusicCutLayout)) cut = (android.view.View) cut.getParent();
        com.belraren.mobile.ui.music.MusicCutLayout song = (com.belraren.mobile.ui.music.MusicCutLayout) cut;
        // the song is downloaded
        com.belraren.mobile.testing.ScreenSupport.await(() -> song.getCurMusicData().path != null);
        com.belraren.mobile.testing.ScreenSupport.tap(ok);
        // the recorder is a single task: Android hands the picker's intent to the open one
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(recorder,
                com.belraren.mobile.testing.ScreenSupport.started(picker, RecordActivity.class));
        // The recorder now holds the picked song, which the backend row must name as song 401.
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder(recorder);
        com.belraren.mobile.testing.ScreenSupport.click(editor.findViewById(R.id.next_publish));
        // The publish page shows the club's name, so the upload is tied to that club.
        com.belraren.mobile.testing.ScreenSupport.awaitText(editor.getWindow().getDecorView(), "Singers Corner");
        ((EditText) editor.findViewById(R.id.publish_description)).setText("a club song");
        com.belraren.mobile.testing.ScreenSupport.click(editor.findViewById(R.id.video_publish));
        JSONObject video = com.belraren.mobile.testing.ScreenSupport.await(() -> backend.store.where("videos",
                v -> "a club song".equals(v.getString("description"))).stream().findFirst().orElse(null));
        assertEquals("502", video.getString("club_id"));
        assertEquals("401", video.getString("song_id"));
    }

    /** A story published from Dance Crew's page: back on the page, its wall shows the story once uploaded. */
    @Test
    public void aStoryPublishedFromTheClubPageShowsOnItsWall() throws Exception {
        ShellTestSupport.backend();
        ShellTestSupport.interestsChosen("1001");
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new GalleryProvider());
        // Dance Crew's page is opened as club 501 and kept, so the return to it can be checked by
        // identity.
        android.app.Activity club = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://clubHome?clubID=501");
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.await(() -> club.findViewById(R.id.publish)));
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder((RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(club, RecordActivity.class)));
        com.belraren.mobile.testing.ScreenSupport.click(editor.findViewById(R.id.next_publish));
        ((EditText) com.belraren.mobile.testing.ScreenSupport.await(() -> editor.findViewById(R.id.publish_description))).setText("our new routine");
        com.belraren.mobile.testing.ScreenSupport.click(editor.findViewById(R.id.video_publish));
        // Identity, not equality: the editor's return intent must bring back the same club page
        // instance.
        assertTrue(ProgramRunner.start(RuntimeEnvironment.getApplication(), com.belraren.mobile.testing.ScreenSupport.started(editor,
                com.belraren.mobile.ui.club.main.ClubMainPageActivity.class)) == club);
        // Waits until the club wall lists the story under its description.
        com.belraren.mobile.testing.ScreenSupport.awaitText(club.getWindow().getDecorView(), "our new routine");
    }

    /** After a publish the recorder and editor close: the record tab's "Record for a club" then opens a new, empty recorder for the club picked. */
    @Test
    public void aRecordingAfterAPublishStartsNewWithTheClubPickedForIt() throws Exception {
        ShellTestSupport.interestsChosen("1001");
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(android.provider.MediaStore.AUTHORITY, new GalleryProvider());
        android.app.Activity main = ProgramRunner.start(RuntimeEnvironment.getApplication(), "");
        // The record tab offers choices; "Just record" starts a recorder with no club.
        com.belraren.mobile.testing.ScreenSupport.tap(main.findViewById(R.id.record_layout));
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.rowOf(
                com.belraren.mobile.testing.ScreenSupport.awaitText(main.getWindow().getDecorView(), "Just record")));
        RecordActivity first = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(main, RecordActivity.class));
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder(first);
        com.belraren.mobile.testing.ScreenSupport.click(editor.findViewById(R.id.next_publish));
        ((EditText) com.belraren.mobile.testing.ScreenSupport.await(() -> editor.findViewById(R.id.publish_description))).setText("first");
        com.belraren.mobile.testing.ScreenSupport.click(editor.findViewById(R.id.video_publish));
        // Returning to the home screen must reuse the existing instance, checked by identity.
        assertTrue(ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(editor, com.belraren.mobile.ui.main.MainActivity.class)) == main);
        // Both the recorder and the editor are finishing after a publish, so the next recording
        // cannot reuse them.
        assertTrue(first.isFinishing() && editor.isFinishing());

        com.belraren.mobile.testing.ScreenSupport.tap(main.findViewById(R.id.record_layout));
        ((androidx.recyclerview.widget.RecyclerView) main.findViewById(R.id.rv_recording_tour)).scrollToPosition(3); // a swipe up the list
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.rowOf(
                com.belraren.mobile.testing.ScreenSupport.awaitText(main.getWindow().getDecorView(), "Record for a club")));
        // Waits for the dialog that lists Dance Crew, then taps that name inside it.
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.findText(
                com.belraren.mobile.testing.ScreenSupport.awaitDialog("Dance Crew").getWindow().getDecorView(), "Dance Crew"));
        RecordActivity second = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(main, RecordActivity.class));
        settle();
        // A different instance from the first recorder, so nothing of the first take carries over.
        assertTrue(second != first);
        // "0.0s" means the new recorder starts with no recorded time.
        assertEquals("0.0s", ((android.widget.TextView) second.findViewById(R.id.record_time)).getText().toString());
        RecordActivityParams params = (RecordActivityParams) second.getIntent().getSerializableExtra("extra_record");
        // The club chosen in the dialog travels to the recorder in its "extra_record" parameters.
        assertEquals("Dance Crew", params.getClubInfo().title);
    }

    /** The publish page's Back shows below the status bar; a tap on it returns to the editor, whose top row is below the bar too. */
    @Test
    public void thePublishPagesBackIsBelowTheStatusBar() throws Exception {
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder();
        com.belraren.mobile.testing.ScreenSupport.tap(editor.findViewById(R.id.next_publish));
        // Waits for the publish page's Back, then settles so layout has run before positions are
        // read.
        android.view.View back = com.belraren.mobile.testing.ScreenSupport.await(() -> editor.findViewById(R.id.publish_back));
        settle();
        int[] at = new int[2];
        back.getLocationInWindow(at);
        // A y in window coordinates at or past the status bar height means Back sits below the
        // bar, not under it.
        assertTrue("Back at y " + at[1], at[1] >= app.util.StatusBarUtil.getStatusBarHeight(editor));
        com.belraren.mobile.testing.ScreenSupport.tap(back);
        // The publish page is gone once next_publish is shown again.
        com.belraren.mobile.testing.ScreenSupport.await(() -> editor.findViewById(R.id.next_publish).isShown());
        settle();
        editor.findViewById(R.id.panel_back).getLocationInWindow(at);
        assertTrue("editor's Back at y " + at[1], at[1] >= app.util.StatusBarUtil.getStatusBarHeight(editor));
    }

    /** The phone's media store: takes the saved video's row (Robolectric's own refuses the _data column a phone accepts). */
    static class GalleryProvider extends android.content.ContentProvider {
        /**
         * Each insert's values, kept in call order; its size is the count of saved videos.
         */
        final List<android.content.ContentValues> saved = new java.util.ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Queries return no cursor, so any lookup of a saved row finds nothing.
         */
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            saved.add(values);
            // The new row's id is its position in the list: the first insert gets id 1, the second
            // id 2, so every row gets its own uri.
            return android.content.ContentUris.withAppendedId(uri, saved.size());
        }
    }

    /** The picker's row whose name begins with the topic's name. */
    private static android.view.View topicRow(android.view.View view, String name) {
        // Depth-first search in child order: the first TextView whose text starts with name wins,
        // so a longer topic name that comes earlier in the tree would be matched first.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(name)) {
            // rowOf returns the tappable row that contains the matching text.
            return com.belraren.mobile.testing.ScreenSupport.rowOf(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = topicRow(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        // Null when no view in the tree matches, which the caller asserts against.
        return null;
    }

    /**
     * Empty until a row with this description also has status 2, which makes it both the polling
     * condition and the final result.
     */
    private static List<JSONObject> uploaded(Backend backend) {
        return backend.store.where("videos", v -> "my first dance".equals(v.getString("description")) && v.getIntValue("status") == 2);
    }

    private static void settle() throws Exception {
        // Fifteen rounds, each a 60 ms real sleep for background threads followed by 100 ms of the
        // paused main looper's clock run forward: about 0.9 s of wall time and 1.5 s of looper
        // time per settle.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
