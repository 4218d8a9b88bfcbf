package com.belraren.mobile.ui.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.music.MusicListData;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.shortvideo.R;

import app.net.RetrofitClient;
import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The music picker as the editor's music panel opens it: its tabs, search, the device's songs and collect. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class MusicPickerTest {

    /** The phone's media store with one song on it. */
    public static class DeviceMediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                switch (column) {
                    case MediaStore.Audio.Media._ID: row.add(7L); break;
                    case MediaStore.Audio.Media.IS_MUSIC: row.add(1); break;
                    case MediaStore.Audio.Media.TITLE: row.add("Home Tape"); break;
                    case MediaStore.Audio.Media.ARTIST: row.add("Me"); break;
                    case MediaStore.Audio.Media.ALBUM_ID: row.add(3L); break;
                    case MediaStore.Audio.Media.DATA: row.add("/sdcard/Music/home_tape.mp3"); break;
                    case MediaStore.Audio.Media.DURATION: row.add(65000L); break;
                    case MediaStore.Audio.Media.SIZE: row.add(1000L); break;
                    default: row.add("x");
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.signIn("0911000001");
    }

    @After
    public void tearDown() {
        ShellTestSupport.signOut();
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Taps the row showing this text, as a finger would (taps come more than a double-click apart). */
    private static void tap(View root, String text) throws Exception {
        View view = ScreenSupport.findText(root, text);
        assertNotNull("no row shows " + text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        Thread.sleep(550);
        view.performClick();
        settle();
    }

    private static FragmentActivity open(Intent intent) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(SelectMusicActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** The picker as the record screen opens it (UIPage.MUSIC_SELECT). */
    private static FragmentActivity openPicker() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class);
        intent.putExtra("extra_select_music", new SelectMusicFragmentParams.Builder(UIPage.MUSIC_SELECT).build());
        return open(intent);
    }

    @Test
    public void pickMusicThroughTabsSearchLocalSongsAndCollect() throws Exception {
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class);
        intent.putExtra("extra_select_music", new SelectMusicFragmentParams.Builder(UIPage.VIDEO_CUT).setVideoLength(15000).build());
        FragmentActivity picker = open(intent);
        View root = picker.getWindow().getDecorView();
        assertNotNull(ScreenSupport.findText(root, "Pop"));
        assertNotNull(ScreenSupport.findText(root, "Summer Lights"));

        // collect the first song: the backend keeps it, and the Favorites tab lists it
        View row = ScreenSupport.findText(root, "Summer Lights");
        while (row.findViewById(R.id.music_collect) == null) row = (View) row.getParent();
        Thread.sleep(550);
        row.findViewById(R.id.music_collect).performClick();
        settle();
        MusicListData favorites = RetrofitClient.getRetrofit().create(MusicApi.class).fetchSongLists(1).blockingFirst().data;
        assertEquals("401", favorites.songs.get(0).id);

        // the device's own songs
        tap(root, "Local");
        assertNotNull(ScreenSupport.findText(root, "Home Tape"));

        tap(root, "Favorites");
        assertNotNull(ScreenSupport.findText(root, "Summer Lights"));
        assertTrue(ScreenSupport.findText(root, "Night Drive") == null);

        // search opens the search page with the songs found
        EditText search = picker.findViewById(R.id.search_bar);
        search.setText("Night");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(SelectMusicActivity.class.getName(), next.getComponent().getClassName());
        View results = open(next).getWindow().getDecorView();
        assertNotNull(ScreenSupport.findText(results, "Night Drive"));
        assertTrue(ScreenSupport.findText(results, "Summer Lights") == null);
    }

    /** "Done" on the keyboard in the search field sends no key event: the picker stays. */
    @Test
    public void doneOnTheKeyboardInTheSearchField() throws Exception {
        FragmentActivity picker = openPicker();
        EditText search = picker.findViewById(R.id.search_bar);
        search.setText("Night");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        assertTrue(!picker.isFinishing());
    }

    /** The first song found can be collected, and its collect button then works again. */
    @Test
    public void collectTheFirstSongFound() throws Exception {
        FragmentActivity picker = openPicker();
        EditText search = picker.findViewById(R.id.search_bar);
        search.setText("Night");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = open(Shadows.shadowOf(picker).getNextStartedActivity()).getWindow().getDecorView();
        View row = ScreenSupport.findText(results, "Night Drive");
        while (row.findViewById(R.id.music_collect) == null) row = (View) row.getParent();
        Thread.sleep(550);
        row.findViewById(R.id.music_collect).performClick();
        settle();
        MusicListData favorites = RetrofitClient.getRetrofit().create(MusicApi.class).fetchSongLists(1).blockingFirst().data;
        assertTrue(favorites.songs.stream().anyMatch(s -> "Night Drive".equals(s.name)));
        row = ScreenSupport.findText(results, "Night Drive");
        while (row.findViewById(R.id.music_collect) == null) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.music_collect).isEnabled());
    }

    /** The Hot tab lists the top songs, and a category page ("Chill", whose new-songs badge a tap clears) its songs; a tapped song of each plays. */
    @Test
    public void hotSongsAndACategoryPagesSongsPlay() throws Exception {
        FragmentActivity picker = openPicker();
        View root = picker.getWindow().getDecorView();
        tap(root, "Hot");
        tap(root, "Night Drive");
        assertTrue(playing(picker));

        // Chill has new songs: its badge shows until it is tapped
        assertEquals(View.VISIBLE, ((View) ScreenSupport.findText(root, "Chill").getParent().getParent()).findViewById(R.id.view_new_song_notice).getVisibility());
        tap(root, "Chill");
        assertEquals(View.GONE, ((View) ScreenSupport.findText(root, "Chill").getParent().getParent()).findViewById(R.id.view_new_song_notice).getVisibility());
        Intent next = Shadows.shadowOf(picker).getNextStartedActivity();
        assertEquals(MusicCategoryActivity.class.getName(), next.getComponent().getClassName());
        FragmentActivity category = Robolectric.buildActivity(MusicCategoryActivity.class, next).setup().get();
        settle();
        View page = category.getWindow().getDecorView();
        assertTrue(category.findViewById(R.id.music_refresh_layout).getHeight() > 0);
        assertTrue(ScreenSupport.findText(page, "Summer Lights") == null);
        tap(page, "Morning Coffee");
        assertTrue(playing(category));
    }

    /** Offline (no active network, the server out of reach) the songs fetched before come from the app's HTTP cache. */
    @Test
    public void songsFetchedOnlineStillListOffline() throws Exception {
        MusicApi api = RetrofitClient.getRetrofit().create(MusicApi.class);
        MusicListData online = api.fetchAllSongs(1).blockingFirst().data;
        assertTrue(online.songs.size() > 0);
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Backend.stop();
        MusicListData offline = api.fetchAllSongs(1).blockingFirst().data;
        assertEquals(online.songs.size(), offline.songs.size());
        assertEquals(online.songs.get(0).id, offline.songs.get(0).id);
    }

    private static boolean playing(FragmentActivity activity) throws Exception {
        for (int i = 0; i < 5 && !isPlaying(activity); i++) settle();
        return isPlaying(activity);
    }

    private static boolean isPlaying(FragmentActivity activity) {
        Object fragment = activity.getSupportFragmentManager().getFragments().get(0);
        Object adapter = org.robolectric.util.ReflectionHelpers.getField(fragment, "adapter");
        IjkMusicPlayer player = org.robolectric.util.ReflectionHelpers.getField(adapter, "mPlayer");
        return player.isPlaying();
    }
}
