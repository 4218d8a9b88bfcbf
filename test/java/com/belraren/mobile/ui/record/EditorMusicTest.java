package com.belraren.mobile.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.model.record.BGMInfo;
import com.belraren.mobile.model.record.DraftInfo;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.music.SelectMusicActivity;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.view.SelectMusicView;
import com.belraren.mobile.ui.record.view.SelectRangeView;
import com.belraren.mobile.ui.record.view.VideoCutView;
import com.belraren.shortvideo.R;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The editor's music: a song picked through the music panel and the picker, its volume, and the part of it that is cut. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class, qualifiers = "w360dp-h640dp")
public class EditorMusicTest {

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.signIn("0911000001");
    }

    @After
    public void tearDown() {
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    @Test
    public void pickedMusicAndItsVolumeGoIntoTheDraft() throws Exception {
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder();
        BGMInfo song = pickSong(editor, "Summer Lights");
        assertEquals(30000, song.getDuration());
        TextView label = editor.findViewById(R.id.music_name);
        assertTrue(label.getText().toString().contains("Summer Lights"));

        // the volume slider, moved twice to the right from where it starts (0.6)
        ScreenSupport.click(editor.findViewById(R.id.edit_music));
        EditorScreenTest.settle();
        View volume = editor.findViewById(R.id.music_seek_bar);
        assertEquals(View.VISIBLE, volume.getVisibility());
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        volume.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ScreenSupport.click(editor.findViewById(R.id.edit_music_view).findViewById(R.id.right_btn));
        EditorScreenTest.settle();

        ScreenSupport.click(editor.findViewById(R.id.save_draft));
        EditorScreenTest.settle();
        DraftInfo draft = DraftManager.getInstance().getLatestDraft();
        assertEquals("401", draft.bgmInfo2.getId());
        assertEquals(0.8f, draft.musicVolume, 0.001f);
        assertEquals(0f, draft.videoVolume, 0.001f);
    }

    @Test
    public void theCutPartOfThePickedSongIsWhereTheMusicStarts() throws Exception {
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder();
        pickSong(editor, "Night Drive");

        ScreenSupport.click(editor.findViewById(R.id.edit_music));
        EditorScreenTest.settle();
        SelectRangeView range = editor.findViewById(R.id.music_cut);
        assertEquals(View.VISIBLE, range.getVisibility());
        assertEquals(0, range.getStartTime());
        // the window as long as the video (its length as the device reads it), dragged to the right along the song
        long length = org.robolectric.util.ReflectionHelpers.getField(editor.getSupportFragmentManager().getFragments().get(0), "videoDuration");
        drag(range.findViewById(R.id.cut_view), 30, 2);
        long start = range.getStartTime();
        assertTrue("cut starts at " + start, start > 1000);
        assertEquals(length, range.getEndTime() - start, 50);
        ScreenSupport.click(editor.findViewById(R.id.edit_music_view).findViewById(R.id.right_btn));
        EditorScreenTest.settle();
        // the editor's music plays from the cut's start
        VideoPlayer music = org.robolectric.util.ReflectionHelpers.getField(editor.getSupportFragmentManager().getFragments().get(0), "bgmPlayer");
        assertTrue("music at " + music.getCurrentPosition(), music.getCurrentPosition() >= start);

        ScreenSupport.click(editor.findViewById(R.id.save_draft));
        EditorScreenTest.settle();
        DraftInfo draft = DraftManager.getInstance().getLatestDraft();
        assertEquals("402", draft.bgmInfo2.getId());
        assertEquals(start, draft.bgmInfo2.getSeek());
    }

    @Test
    public void theRecordersPickerCutsTheSongWhereTheSliderStarts() throws Exception {
        // the picker as the recorder's music button opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectMusicActivity.class).putExtra("extra_select_music",
                new com.belraren.mobile.ui.music.SelectMusicFragmentParams.Builder(com.belraren.mobile.defines.UIPage.MUSIC_SELECT).build());
        Activity picker = ProgramRunner.start(RuntimeEnvironment.getApplication(), intent);
        EditorScreenTest.settle();
        View row = ScreenSupport.findText(picker.getWindow().getDecorView(), "Morning Coffee");
        assertNotNull(ScreenSupport.screenText(picker.getWindow().getDecorView()), row);
        ScreenSupport.click(ScreenSupport.rowOf(row));
        // the song downloaded and loaded: the cut bar's slider is free over the song
        ViewGroup cutBar = picker.findViewById(R.id.music_cut_layout);
        android.widget.SeekBar slider = null;
        for (int i = 0; i < cutBar.getChildCount(); i++) {
            if (cutBar.getChildAt(i) instanceof android.widget.SeekBar) slider = (android.widget.SeekBar) cutBar.getChildAt(i);
        }
        android.widget.SeekBar start = slider;
        ScreenSupport.await(start::isEnabled);
        assertEquals(View.VISIBLE, cutBar.getVisibility());

        // the slider moved a quarter along, then "OK": the recorder opens with the song from there
        long now = SystemClock.uptimeMillis();
        float x = start.getPaddingLeft() + (start.getWidth() - start.getPaddingLeft() - start.getPaddingRight()) * 0.25f;
        start.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, start.getHeight() / 2f, 0));
        start.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, start.getHeight() / 2f, 0));
        EditorScreenTest.settle();
        assertEquals(250, start.getProgress(), 10);
        ScreenSupport.click(cutBar.getChildAt(cutBar.getChildCount() - 1));
        Intent record = ScreenSupport.started(picker, RecordActivity.class);
        BGMInfo song = ((RecordActivityParams) record.getSerializableExtra("extra_record")).getBgmInfo();
        assertEquals("403", song.getId());
        assertEquals(35000 * start.getProgress() / 1000, song.getSeek(), 30);
        assertTrue(picker.isFinishing());
    }

    /**
     * The music cut's range (SelectMusicView over a fixed-range VideoCutView): it starts where the song's seek
     * is and spans the given length; dragged, it keeps that length and stays inside the song less its last 400 ms.
     */
    @Test
    public void theMusicCutKeepsItsLengthInsideTheSong() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(host.getCacheDir(), "song.mp3");
        Files.write(file.toPath(), new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(file.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "20400");
        SelectMusicView view = new SelectMusicView(host);
        BGMInfo song = BGMInfo.buildForRecord("9", file.getPath(), "Song", "Singer", "");
        song.setSeek(4000);
        view.setBgm(song, 5000);
        assertEquals(4000, view.getCutStartTime(), 10);
        assertEquals(9000, view.getCutEndTime(), 10);

        VideoCutView cut = view.findViewById(R.id.cut_view);
        // pixel by pixel, far past the song's end, then far past its start
        drag(cut, 1000, 1);
        assertEquals(20000, view.getCutEndTime(), 100);
        assertEquals(5000, view.getCutEndTime() - view.getCutStartTime(), 10);
        drag(cut, 1000, -1);
        assertEquals(0, view.getCutStartTime(), 100);
        assertEquals(5000, view.getCutEndTime(), 100);
    }

    /** The music cut view's track snapshot (decoded as a phone does) loads after the cut was set: the view then draws the cut part. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theMusicCutShowsOnceItsSnapshotLoads() throws Exception {
        com.belraren.mobile.ui.record.view.MusicCutView view = musicCut();
        Shadows.shadowOf(view).clearWasInvalidated();
        ScreenSupport.await(() -> Shadows.shadowOf(view).wasInvalidated());
        assertNotNull(org.robolectric.util.ReflectionHelpers.getField(view, "cutBitmap"));
    }

    /** The cut window moved to the song's end stays inside the track with its width, and keeps that width when moved back. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theMusicCutMovedToTheSongsEndKeepsItsWidth() throws Exception {
        com.belraren.mobile.ui.record.view.MusicCutView view = musicCut();
        android.graphics.Bitmap cut = ScreenSupport.await(() -> org.robolectric.util.ReflectionHelpers.getField(view, "cutBitmap"));
        int width = cut.getWidth();
        view.setMusicDuration(60000);
        view.setPlayPosition(60000);
        assertEquals(0.75f, view.getRelative(), 0.01f);
        view.setPlayPosition(0);
        assertEquals(width, ((android.graphics.Bitmap) org.robolectric.util.ReflectionHelpers.getField(view, "cutBitmap")).getWidth());
    }

    /** A music cut view on a screen, its window set 15 s into a 60 s song. */
    private static com.belraren.mobile.ui.record.view.MusicCutView musicCut() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.belraren.mobile.ui.record.view.MusicCutView view = new com.belraren.mobile.ui.record.view.MusicCutView(host);
        view.setMusicCutParams(15000, 60000);
        return view;
    }

    /** A finger put down inside the cut window and moved in steps of dx pixels. */
    private static void drag(View cut, int steps, float dx) {
        VideoCutView view = (VideoCutView) cut;
        long now = SystemClock.uptimeMillis();
        float x = (float) org.robolectric.util.ReflectionHelpers.callInstanceMethod(view, "timeToPixel",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(long.class, view.getStartTime() + (view.getEndTime() - view.getStartTime()) / 2));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 0; i < steps; i++) {
            x += dx;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + steps, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /**
     * The music panel's "more music" entry opens the picker; a tap on the song downloads it from the backend
     * and the picker hands it back by starting the editor again.
     */
    private static BGMInfo pickSong(VideoEditorActivity editor, String name) throws Exception {
        ScreenSupport.click(editor.findViewById(R.id.edit_music));
        EditorScreenTest.settle();
        RecyclerView popular = editor.findViewById(R.id.music_recycler_view);
        assertTrue(popular.getChildCount() > 0);
        ScreenSupport.click(popular.getChildAt(0));
        Activity picker = ProgramRunner.start(RuntimeEnvironment.getApplication(), ScreenSupport.started(editor, SelectMusicActivity.class));
        EditorScreenTest.settle();
        View row = ScreenSupport.findText(picker.getWindow().getDecorView(), name);
        assertNotNull(ScreenSupport.screenText(picker.getWindow().getDecorView()), row);
        ScreenSupport.click(ScreenSupport.rowOf(row));
        Intent back = ScreenSupport.await(() -> Shadows.shadowOf(picker).peekNextStartedActivity());
        assertEquals(VideoEditorActivity.class.getName(), back.getComponent().getClassName());
        BGMInfo song = ((VideoEditorActivityParams) back.getSerializableExtra("extra_video_editor")).getBGMInfo();
        // the editor is a single task: Android hands the intent to the open one
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                editor.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(editor, back);
        EditorScreenTest.settle();
        return song;
    }
}
