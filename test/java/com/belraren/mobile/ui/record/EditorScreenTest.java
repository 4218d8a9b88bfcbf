package com.belraren.mobile.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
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

/** The editor, opened by the recorder's next button with the merged segments. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class EditorScreenTest {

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
    public void recordedSegmentsOpenInTheEditor() throws Exception {
        VideoEditorActivity editor = openEditorFromTheRecorder();
        VideoEditorFragment fragment = (VideoEditorFragment) editor.getSupportFragmentManager().getFragments().get(0);
        // the player took the merged video (its size from the file) and plays it on the editor's surface
        assertTrue((Boolean) org.robolectric.util.ReflectionHelpers.getField(fragment, "playerPrepared"));
        android.view.TextureView surface = org.robolectric.util.ReflectionHelpers.getField(fragment, "textureView");
        assertTrue(surface.isAvailable());
        assertEquals(720, (int) org.robolectric.util.ReflectionHelpers.getField(fragment, "videoWidth"));
        assertTrue(ScreenSupport.screenText(editor.getWindow().getDecorView()).contains("Select cover"));
    }

    /** Each control of the editor shows with a size, no panel over them; each panel button opens its panel, and back closes it. */
    @Test
    public void eachEditorControlShowsAndOpensItsPanel() throws Exception {
        VideoEditorActivity editor = openEditorFromTheRecorder();
        int[] controls = {R.id.edit_effect, R.id.edit_cut, R.id.edit_cover, R.id.edit_music, R.id.edit_sticker, R.id.edit_subtitle,
                R.id.save_draft, R.id.next_publish, R.id.panel_back};
        for (int id : controls) {
            android.view.View control = editor.findViewById(id);
            assertTrue(control.getResources().getResourceEntryName(id), control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        }
        int[][] panels = {{R.id.edit_effect, R.id.edit_filter_view}, {R.id.edit_cut, R.id.edit_cut_view}, {R.id.edit_cover, R.id.edit_cover_view},
                {R.id.edit_music, R.id.edit_music_view}, {R.id.edit_sticker, R.id.edit_sticker_view}, {R.id.edit_subtitle, R.id.edit_subtitle_view}};
        for (int[] panel : panels) {
            // no panel is open over them at the start
            assertTrue(editor.getResources().getResourceEntryName(panel[1]), !editor.findViewById(panel[1]).isShown());
        }
        for (int[] panel : panels) {
            ScreenSupport.tap(editor.findViewById(panel[0]));
            settle();
            String name = editor.getResources().getResourceEntryName(panel[0]);
            assertTrue(name, editor.findViewById(panel[1]).isShown());
            assertTrue(name, !editor.findViewById(R.id.edit_panel).isShown());
            // the back key closes the panel (those with edits ask first: confirmed)
            editor.onBackPressed();
            settle();
            for (android.app.Dialog exit : new java.util.ArrayList<>(org.robolectric.shadows.ShadowDialog.getShownDialogs())) {
                if (exit instanceof com.belraren.mobile.widgets.dialog.MessageDialog && exit.isShowing()) {
                    ScreenSupport.click(exit.findViewById(R.id.confirm));
                    settle();
                }
            }
            assertTrue(name, editor.findViewById(R.id.edit_panel).isShown());
            assertTrue(name, !editor.isFinishing());
        }
    }

    /** The cut panel's left handle dragged right and confirmed: the publish page that next opens gets that range. */
    @Test
    public void aCutMadeInTheCutPanelGoesToPublish() throws Exception {
        VideoEditorActivity editor = openEditorFromTheRecorder();
        ScreenSupport.tap(editor.findViewById(R.id.edit_cut));
        settle();
        com.belraren.mobile.ui.record.view.VideoCutView range = editor.findViewById(R.id.edit_cut_view).findViewById(R.id.cut_view);
        assertTrue(range.isShown() && range.getHeight() > 0);
        long now = android.os.SystemClock.uptimeMillis();
        range.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 10, 0));
        for (int x = 15; x <= 45; x += 10) {
            range.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, x, 10, 0));
        }
        range.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 45, 10, 0));
        long start = range.getStartTime(), end = range.getEndTime();
        assertTrue("cut from " + start, start > 0);
        ScreenSupport.tap(editor.findViewById(R.id.edit_cut_view).findViewById(R.id.right_btn));
        settle();

        ScreenSupport.tap(editor.findViewById(R.id.next_publish));
        ScreenSupport.await(() -> editor.findViewById(R.id.publish_description));
        assertEquals(start, editor.getVideoModel().getCutStart());
        assertEquals(end, editor.getVideoModel().getCutEnd());
    }

    /** The SDK's other player wrapper, released and given its source again, reports the new player prepared as it did the first. */
    @Test
    public void theExoWrapperReportsEachPlayerItPrepares() throws Exception {
        com.belraren.shortvideosdk.presenter.impl.ExoWrapper wrapper = new com.belraren.shortvideosdk.presenter.impl.ExoWrapper(RuntimeEnvironment.getApplication(), "test");
        int[] prepared = {0};
        wrapper.setOnPlayStateListener(new com.belraren.shortvideosdk.presenter.MediaPlayer.OnPlayStateListener() {
            @Override public void onPrepared(com.belraren.shortvideosdk.presenter.MediaPlayer play, long duration, float fps, int width, int height) { prepared[0]++; }
            @Override public void onStart(com.belraren.shortvideosdk.presenter.MediaPlayer play) { }
            @Override public void onPause(com.belraren.shortvideosdk.presenter.MediaPlayer play) { }
            @Override public void onStop(com.belraren.shortvideosdk.presenter.MediaPlayer play) { }
            @Override public void onPlayEnd() { }
            @Override public void onParameterChangedAt(long time) { }
            @Override public void onError(String msg) { }
        });
        wrapper.setInputResource("file:///first.mp4");
        wrapper.prepare();
        ScreenSupport.await(() -> prepared[0] == 1);
        wrapper.release();
        wrapper.setInputResource("file:///second.mp4");
        wrapper.prepare();
        ScreenSupport.await(() -> prepared[0] == 2);
        wrapper.release();
    }

    /** Records one take from the record link and taps next: the editor that the recorder opens with the merged video. */
    static VideoEditorActivity openEditorFromTheRecorder() throws Exception {
        return openEditorFromTheRecorder((RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record"));
    }

    /** The same from a recorder that its caller opened. */
    static VideoEditorActivity openEditorFromTheRecorder(RecordActivity recorder) throws Exception {
        settle();
        // a take: a finger holds the record press button (at its centre, 70 dp above its bottom), then lifts
        android.view.View press = recorder.findViewById(R.id.record_press);
        float x = press.getWidth() / 2f;
        float y = press.getHeight() - 70 * press.getResources().getDisplayMetrics().density;
        press.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        // held till the shown timer reads 4 s: the take is timed by the frames that the render thread encodes, which
        // on a busy machine runs behind the clock that the waits move on; the cut panel keeps at least 3 s
        android.widget.TextView time = recorder.findViewById(R.id.record_time);
        for (int i = 0; i < 20 && Float.parseFloat(time.getText().toString().replaceAll("[^0-9.]", "")) < 4; i++) {
            settle();
        }
        press.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        settle();
        recorder.findViewById(R.id.control_next).performClick();
        for (int i = 0; i < 5; i++) settle();
        android.content.Intent next = ScreenSupport.started(recorder, VideoEditorActivity.class);
        VideoEditorActivity editor = (VideoEditorActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), next);
        for (int i = 0; i < 5; i++) settle();
        return editor;
    }

    static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
