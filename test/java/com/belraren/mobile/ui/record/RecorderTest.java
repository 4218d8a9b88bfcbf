package com.belraren.mobile.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.testing.ShellTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The recorder, opened by the record link from an effect page (with its prop); its props, listed and downloaded
 * from the backend; recording segments (the record press button) and deleting the last; the filter picked; and
 * the controls of its overlay (RecordController): a beauty level, a speed, music, the camera and its flash.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class RecorderTest {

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
    public void effectRecordLinkOpensTheRecorderWithItsProp() {
        Activity withProp = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record?faceuID=701");
        assertEquals(RecordActivity.class, withProp.getClass());
        RecordActivityParams params = (RecordActivityParams) withProp.getIntent().getSerializableExtra("extra_record");
        assertEquals(701, params.getFaceUId());
    }

    @Test
    public void propsListFromTheBackendAndATappedPropDownloads() throws Exception {
        Activity recorder = ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        recorder.findViewById(com.belraren.shortvideo.R.id.control_prop).performClick();
        settle();
        // (the home screen behind may show its own guide dialog meanwhile)
        android.app.Dialog dialog = shown(com.belraren.mobile.ui.record.dialog.RecordPropDialog.class);
        assertTrue(dialog.isShowing());
        android.view.View cover = find(dialog.getWindow().getDecorView(), com.belraren.shortvideo.R.id.prop_cover);
        assertNotNull(cover);
        Thread.sleep(550);
        cover.performClick();
        settle();
        settle();
        java.io.File[] downloaded = ThumbnailUtils2.getVideoCacheDir().listFiles();
        System.out.println("PROPS " + java.util.Arrays.toString(downloaded));
        assertEquals(1, downloaded.length);
    }

    @Test
    public void recordingTwoSegmentsAndDeletingTheLastLeavesTheFirst() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        take(recorder);
        float first = shownTime(recorder);
        take(recorder);
        float both = shownTime(recorder);
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        // Two taken segments, and the open one the next take goes into.
        assertEquals(3, controller.getSegments().size());
        String firstFile = controller.getSegments().get(0).getPath();
        String secondFile = controller.getSegments().get(1).getPath();
        assertTrue(new java.io.File(firstFile).length() > 0);

        recorder.findViewById(com.belraren.shortvideo.R.id.control_delete).performClick();
        settle();

        assertTrue("first " + first + " both " + both, first > 0 && both > first);
        assertEquals(first, shownTime(recorder), 0.21f);
        assertEquals(2, controller.getSegments().size());
        assertEquals(firstFile, controller.getSegments().get(0).getPath());
        assertTrue(new java.io.File(firstFile).exists());
        assertTrue(!new java.io.File(secondFile).exists());
    }

    /** A short take ending in the second its segment was prepared (as the take before ended): the next segment gets a file of its own, not the short take's. */
    @Test
    public void aShortTakeInTheSameSecondGetsAFileOfItsOwn() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        android.view.View press = recorder.findViewById(com.belraren.shortvideo.R.id.record_press);
        float x = press.getWidth() / 2f;
        float y = press.getHeight() - 70 * press.getResources().getDisplayMetrics().density;
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // no animation moves the clock on
        try {
            touch(press, android.view.MotionEvent.ACTION_DOWN, x, y);
            settle();
            // the first take ends (and the next segment is prepared) just after a second begins
            ShadowLooper.idleMainLooper(1000 - org.robolectric.shadows.ShadowSystem.currentTimeMillis() % 1000 + 10, java.util.concurrent.TimeUnit.MILLISECONDS);
            touch(press, android.view.MotionEvent.ACTION_UP, x, y);
            // the clock moves on a millisecond at a time: a layout that a view asked for holds the main thread's messages
            // (the press view's end of the take among them) until its frame, which the paused choreographer runs only
            // once the clock reaches it
            for (int i = 0; i < 50 && !controller.isPrepared(); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            // a short take: the press starts after 300 ms, a few frames, and the end within the same second
            touch(press, android.view.MotionEvent.ACTION_DOWN, x, y);
            for (int frame = 0; frame < 18; frame++) {
                long timed = controller.getRecordedDuration();
                ShadowLooper.idleMainLooper(33, java.util.concurrent.TimeUnit.MILLISECONDS);
                for (int wait = 0; wait < 100 && controller.isStarted() && controller.getRecordedDuration() == timed; wait++) Thread.sleep(10);
            }
            touch(press, android.view.MotionEvent.ACTION_UP, x, y);
            settle();
        } finally {
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        }
        assertEquals(3, controller.getSegments().size());
        String shortTake = controller.getSegments().get(1).getPath(), next = controller.getSegments().get(2).getPath();
        assertTrue(shortTake + " " + next, !shortTake.equals(next) && !shortTake.equals(controller.getSegments().get(0).getPath()));
    }

    /** Two filters picked in turn in the beauty dialog's filter list: the second replaces the first, beside the beauty filter. */
    @Test
    public void aPickedFilterReplacesTheLastOneBesideTheBeauty() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        recorder.findViewById(com.belraren.shortvideo.R.id.control_beauty).performClick();
        settle();
        android.app.Dialog dialog = shown(com.belraren.mobile.ui.record.dialog.BeautySettingDialog.class);
        android.view.View list = dialog.findViewById(com.belraren.shortvideo.R.id.filter_recycler_view);
        assertTrue(list.getHeight() > 0);
        // the filter in use (the first) is the one marked
        assertEquals(android.view.View.VISIBLE, ((android.view.ViewGroup) list).getChildAt(0)
                .findViewById(com.belraren.shortvideo.R.id.filter_border).getVisibility());
        // the filter tabs name their groups
        assertNotNull(com.belraren.mobile.testing.ScreenSupport.findText(dialog.findViewById(com.belraren.shortvideo.R.id.tab_layout), "Scenery"));
        pickFilter(list, "Shake");
        pickFilter(list, "Swing");
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        Object kit = org.robolectric.util.ReflectionHelpers.getField(controller, "recordKit");
        Object render = org.robolectric.util.ReflectionHelpers.getField(kit, "render");
        Object manager = org.robolectric.util.ReflectionHelpers.getField(render, "filterManager");
        java.util.Map<?, ?> filters = org.robolectric.util.ReflectionHelpers.getField(manager, "filters");
        assertEquals(filters.toString(), 2, filters.size());
        assertTrue(filters.containsKey(com.belraren.shortvideosdk.utils.FilterIndex.SENSE_ME));
        assertTrue(filters.values().stream().anyMatch(f -> f.getClass().getSimpleName().equals("ScaleFilter")));
    }

    private static void pickFilter(android.view.View list, String name) throws Exception {
        android.view.View row = (android.view.View) com.belraren.mobile.testing.ScreenSupport.findText(list, name).getParent();
        row.findViewById(com.belraren.shortvideo.R.id.filter_image).performClick();
        settle();
    }

    /** A mode whose own length is over the set maximum is time limited (mode 2's 30 s over 15 s), mode 4's 15 s is not; mode 1 never is. */
    @Test
    public void aModeLongerThanTheMaximumIsTimeLimited() {
        int max = RecordConfig.maxDurationMs;
        RecordConfig.maxDurationMs = RecordConfig.MID_DURATION;
        try {
            assertTrue(RecordUtils.isTimeLimited(2));
            assertFalse(RecordUtils.isTimeLimited(4));
            assertFalse(RecordUtils.isTimeLimited(1));
        } finally {
            RecordConfig.maxDurationMs = max;
        }
    }

    /** A user with the hair colour lab taps the beauty dialog's Hair colour: each swatch shows its image, each name whole. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theHairColourSwatchesShowTheirColoursAndWholeNames() throws Exception {
        ShellTestSupport.backend().store.get("users", "1003").put("admin_permission", new com.alibaba.fastjson.JSONObject().fluentPut("hair_discolor", 1));
        ShellTestSupport.signIn("0911000003");
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        com.belraren.mobile.testing.ScreenSupport.tap(recorder.findViewById(com.belraren.shortvideo.R.id.control_beauty));
        android.app.Dialog dialog = com.belraren.mobile.testing.ScreenSupport.awaitDialog("Hair colour");
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.findText(dialog.findViewById(com.belraren.shortvideo.R.id.option_recycler_view), "Hair colour"));
        android.view.ViewGroup list = dialog.findViewById(com.belraren.shortvideo.R.id.hair_color_recycler_view);
        com.belraren.mobile.testing.ScreenSupport.awaitText(list, "Aurora blue");
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(com.belraren.shortvideo.R.id.filter_name);
            assertTrue(name.getText() + " cut off", name.getLayout().getHeight() <= name.getHeight());
            com.facebook.drawee.view.SimpleDraweeView swatch = list.getChildAt(i).findViewById(com.belraren.shortvideo.R.id.filter_image);
            com.belraren.mobile.testing.ScreenSupport.await(() -> swatch.getHierarchy().hasImage());
        }
    }

    /** Opens the count-down dialog of the recorder, sets the stop point at 1.5 s on its rhythm bar and picks 3 s. */
    private static RecordController2 countDownOfThreeSecondsStoppingAt1500(RecordActivity recorder) throws Exception {
        settle();
        recorder.findViewById(com.belraren.shortvideo.R.id.control_count_down).performClick();
        settle();
        android.app.Dialog dialog = shown(com.belraren.mobile.ui.record.dialog.CountDownOptionsDialog.class);
        ((android.widget.SeekBar) dialog.findViewById(com.belraren.shortvideo.R.id.stuck_rhythm_touch)).setProgress(1500);
        com.belraren.mobile.testing.ScreenSupport.findText(dialog.getWindow().getDecorView(), "3s").performClick();
        return org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
    }

    /** The count-down button: 3 s picked, a take begins after the count-down and stops at the stop point set on the rhythm bar; then a hold records a take. */
    @Test
    public void aCountDownTakeBeginsAfterTheCountAndStopsAtTheStopPoint() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        RecordController2 controller = countDownOfThreeSecondsStoppingAt1500(recorder);
        assertEquals("3", ((android.widget.TextView) recorder.findViewById(com.belraren.shortvideo.R.id.record_time)).getText().toString());
        assertTrue(!controller.isStarted());
        recordUntilStopped(controller);
        settle();
        assertTrue(!controller.isStarted());
        assertEquals(2, controller.getSegments().size());
        assertTrue(String.valueOf(shownTime(recorder)), shownTime(recorder) >= 1.5f && shownTime(recorder) < 3f);
        // the button is back in its hold mode: a hold records the next take
        take(recorder);
        assertEquals(3, controller.getSegments().size());
    }

    /** A count-down holds while the recorder is paused: no take begins until it is back, then the take follows. */
    @Test
    public void aCountDownHoldsWhileTheRecorderIsPaused() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        RecordController2 controller = countDownOfThreeSecondsStoppingAt1500(recorder);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(recorder);
        settle();
        settle();
        settle();
        assertTrue(!controller.isStarted() && !controller.hasRecordedSegment());
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(recorder);
        settle();
        settle();
        settle();
        recordUntilStopped(controller);
        assertTrue(controller.hasRecordedSegment());
    }

    /** The beauty button opens the beauty dialog; a finger on the smoothing bar's right end sets the SenseMe filter's smoothing. */
    @Test
    public void aBeautyLevelSetInTheDialogGoesToTheBeautyFilter() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        recorder.findViewById(com.belraren.shortvideo.R.id.control_beauty).performClick();
        settle();
        android.app.Dialog dialog = shown(com.belraren.mobile.ui.record.dialog.BeautySettingDialog.class);
        android.widget.SeekBar smooth = dialog.findViewById(com.belraren.shortvideo.R.id.beauty_smooth);
        touch(smooth, android.view.MotionEvent.ACTION_DOWN, smooth.getWidth(), smooth.getHeight() / 2f);
        touch(smooth, android.view.MotionEvent.ACTION_UP, smooth.getWidth(), smooth.getHeight() / 2f);
        settle();
        assertEquals(100, smooth.getProgress());
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        Object filter = org.robolectric.util.ReflectionHelpers.getField(controller, "senseMeFilter");
        com.belraren.shortvideosdk.texture.impl.filter.senseme.SenseMeFilter.FaceuConfig config =
                org.robolectric.util.ReflectionHelpers.getField(filter, "faceuConfig");
        assertEquals(com.belraren.mobile.ui.record.dialog.ParamInterpolator.toSmoothStrength(100), config.getSmoothStrength(), 1e-6f);
        assertTrue(config.getSmoothStrength() != com.belraren.mobile.ui.record.dialog.ParamInterpolator.toSmoothStrength(new com.belraren.mobile.ui.record.model.BeautyParameter().getSmoothValue()));
    }

    /** The first speed (slowest) is the one the recorder then records at. */
    @Test
    public void aTappedSpeedIsTheRecordingSpeed() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        android.view.View speed = recorder.findViewById(com.belraren.shortvideo.R.id.record_speed_1);
        speed.performClick();
        settle();
        assertTrue(speed.isSelected());
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        Object kit = org.robolectric.util.ReflectionHelpers.getField(controller, "recordKit");
        com.belraren.shortvideosdk.entity.MediaContext context = org.robolectric.util.ReflectionHelpers.getField(kit, "mediaContext");
        assertEquals(3.0f, context.getVideo().getSpeed(), 0f);
        // and the recorder is prepared again for the next take
        assertTrue(controller.isPrepared());
    }

    /** The music button opens the music picker. */
    @Test
    public void theMusicButtonOpensTheMusicPicker() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        recorder.findViewById(com.belraren.shortvideo.R.id.control_music_select).performClick();
        android.content.Intent picker = com.belraren.mobile.testing.ScreenSupport.started(recorder, com.belraren.mobile.ui.music.SelectMusicActivity.class);
        assertNotNull(picker.getSerializableExtra("extra_select_music"));
    }

    /** Two takes, then a song picked with the music button: it comes back to the open recorder, plays in the next take, and reaches the editor with all three takes. */
    @Test
    public void aSongPickedWithTheMusicButtonComesBackToTheOpenRecorder() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        take(recorder);
        take(recorder);
        com.belraren.mobile.testing.ScreenSupport.tap(recorder.findViewById(com.belraren.shortvideo.R.id.control_music_select));
        Activity picker = ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(recorder, com.belraren.mobile.ui.music.SelectMusicActivity.class));
        settle();
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.rowOf(
                com.belraren.mobile.testing.ScreenSupport.findText(picker.getWindow().getDecorView(), "Summer Lights")));
        settle();
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.findText(picker.getWindow().getDecorView(), "OK"));
        android.content.Intent back = com.belraren.mobile.testing.ScreenSupport.started(picker, RecordActivity.class);
        // the recorder is a single task: Android hands the intent to the open one
        assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                recorder.getPackageManager().getActivityInfo(back.getComponent(), 0).launchMode);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(recorder, back);
        settle();
        assertTrue(com.belraren.mobile.testing.ScreenSupport.screenText(recorder.getWindow().getDecorView()).contains("Summer Lights"));
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        Object kit = org.robolectric.util.ReflectionHelpers.getField(controller, "recordKit");
        assertEquals(((RecordActivityParams) back.getSerializableExtra("extra_record")).getBgmInfo().getPath(),
                org.robolectric.util.ReflectionHelpers.getField(kit, "audioPath"));
        take(recorder);
        assertTrue((Boolean) org.robolectric.util.ReflectionHelpers.getField(kit, "replaceAudio"));
        // three takes, and the open segment
        assertEquals(4, controller.getSegments().size());
        int takes = 0;
        for (int i = 0; i < 3; i++) takes += com.belraren.shortvideosdk.muxer.jni.NativeMuxer.readHeader(controller.getSegments().get(i).getPath())[2];
        recorder.findViewById(com.belraren.shortvideo.R.id.control_next).performClick();
        for (int i = 0; i < 5; i++) settle();
        VideoEditorActivityParams editor = (VideoEditorActivityParams) com.belraren.mobile.testing.ScreenSupport
                .started(recorder, VideoEditorActivity.class).getSerializableExtra("extra_video_editor");
        assertEquals("Summer Lights", editor.getBGMInfo().getName());
        assertTrue(String.valueOf(takes), takes > 0);
        assertEquals(takes, com.belraren.shortvideosdk.muxer.jni.NativeMuxer.readHeader(editor.getUrl())[2]);
    }

    /** OK tapped right after a song is picked, while it still downloads: the song is handed on once it is in. */
    @Test
    public void okTappedWhileTheSongDownloadsHandsItOnOnceIn() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        com.belraren.mobile.testing.ScreenSupport.tap(recorder.findViewById(com.belraren.shortvideo.R.id.control_music_select));
        Activity picker = ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(recorder, com.belraren.mobile.ui.music.SelectMusicActivity.class));
        settle();
        android.view.View root = picker.getWindow().getDecorView();
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.rowOf(com.belraren.mobile.testing.ScreenSupport.findText(root, "Night Drive")));
        // OK at once (the bar drops no quick tap), before the song's download has come in
        android.view.View ok = com.belraren.mobile.testing.ScreenSupport.findText(root, "OK");
        assertTrue(ok.isShown() && ok.getWidth() > 0 && ok.isEnabled());
        assertTrue(ok.performClick());
        android.content.Intent back = com.belraren.mobile.testing.ScreenSupport.awaitStarted(picker, RecordActivity.class);
        assertTrue(new java.io.File(((RecordActivityParams) back.getSerializableExtra("extra_record")).getBgmInfo().getPath()).exists());
    }

    /** A song picked in the music picker as the record tour opens it ("Start from music"): the recorder names it, plays it during a take, and puts it under the video. */
    @Test
    public void aSongPickedToRecordWithIsTheTakesSound() throws Exception {
        android.content.Intent pick = new android.content.Intent(RuntimeEnvironment.getApplication(), com.belraren.mobile.ui.music.SelectMusicActivity.class)
                .putExtra("extra_select_music", new com.belraren.mobile.ui.music.SelectMusicFragmentParams.Builder(com.belraren.mobile.defines.UIPage.RECORD_TOUR).build());
        Activity picker = ProgramRunner.start(RuntimeEnvironment.getApplication(), pick);
        settle();
        android.view.View song = com.belraren.mobile.testing.ScreenSupport.findText(picker.getWindow().getDecorView(), "Summer Lights");
        while (!song.hasOnClickListeners()) song = (android.view.View) song.getParent();
        com.belraren.mobile.testing.ScreenSupport.click(song);
        settle();
        settle();
        com.belraren.mobile.testing.ScreenSupport.click(com.belraren.mobile.testing.ScreenSupport.findText(picker.getWindow().getDecorView(), "OK"));
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(picker, RecordActivity.class));
        settle();
        assertTrue(com.belraren.mobile.testing.ScreenSupport.screenText(recorder.getWindow().getDecorView()).contains("Summer Lights"));
        take(recorder);
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        Object kit = org.robolectric.util.ReflectionHelpers.getField(controller, "recordKit");
        String songFile = ((RecordActivityParams) recorder.getIntent().getSerializableExtra("extra_record")).getBgmInfo().getPath();
        assertTrue(new java.io.File(songFile).exists());
        assertEquals(songFile, org.robolectric.util.ReflectionHelpers.getField(kit, "audioPath"));
        assertTrue((Boolean) org.robolectric.util.ReflectionHelpers.getField(kit, "replaceAudio"));
        assertTrue(controller.hasRecordedSegment());
        recorder.findViewById(com.belraren.shortvideo.R.id.control_next).performClick();
        for (int i = 0; i < 5; i++) settle();
        android.content.Intent next = com.belraren.mobile.testing.ScreenSupport.started(recorder, VideoEditorActivity.class);
        String video = ((VideoEditorActivityParams) next.getSerializableExtra("extra_video_editor")).getUrl();
        assertEquals(org.robolectric.util.ReflectionHelpers.getField(kit, "muxPath"), video);
        assertTrue(new java.io.File(video).length() > 0);
    }

    /**
     * A song picked to record with from near its end (the cut slider nine tenths along): a held take ends by itself at
     * the song's end, and the timer shows the take kept, once, though a camera frame came as it stopped (the
     * recorder timed that frame after the stop had counted the take).
     */
    @Test
    public void aTakeWithASongEndsAtTheSongsEnd() throws Exception {
        android.content.Intent pick = new android.content.Intent(RuntimeEnvironment.getApplication(), com.belraren.mobile.ui.music.SelectMusicActivity.class)
                .putExtra("extra_select_music", new com.belraren.mobile.ui.music.SelectMusicFragmentParams.Builder(com.belraren.mobile.defines.UIPage.RECORD_TOUR).build());
        Activity picker = ProgramRunner.start(RuntimeEnvironment.getApplication(), pick);
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.rowOf(
                com.belraren.mobile.testing.ScreenSupport.awaitText(picker.getWindow().getDecorView(), "Night Drive")));
        android.view.ViewGroup cutBar = picker.findViewById(com.belraren.shortvideo.R.id.music_cut_layout);
        android.widget.SeekBar slider = (android.widget.SeekBar) java.util.stream.IntStream.range(0, cutBar.getChildCount()).mapToObj(cutBar::getChildAt)
                .filter(v -> v instanceof android.widget.SeekBar).findFirst().get();
        com.belraren.mobile.testing.ScreenSupport.await(slider::isEnabled);
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) * 0.9f;
        touch(slider, android.view.MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f);
        touch(slider, android.view.MotionEvent.ACTION_UP, x, slider.getHeight() / 2f);
        settle();
        com.belraren.mobile.testing.ScreenSupport.tap(com.belraren.mobile.testing.ScreenSupport.findText(picker.getWindow().getDecorView(), "OK"));
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(picker, RecordActivity.class));
        settle();
        com.belraren.mobile.model.record.BGMInfo song = ((RecordActivityParams) recorder.getIntent().getSerializableExtra("extra_record")).getBgmInfo();
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        VideoPlayer player = org.robolectric.util.ReflectionHelpers.getField(recorder, "musicPlayer");
        aFrameComesAsTheTakeStops(controller, player);
        android.view.View press = recorder.findViewById(com.belraren.shortvideo.R.id.record_press);
        float px = press.getWidth() / 2f;
        float py = press.getHeight() - 70 * press.getResources().getDisplayMetrics().density;
        touch(press, android.view.MotionEvent.ACTION_DOWN, px, py);
        // still held: the take stops at the song's end (it looped on into negative time)
        com.belraren.mobile.testing.ScreenSupport.await(() -> controller.hasRecordedSegment() && !controller.isStarted());
        touch(press, android.view.MotionEvent.ACTION_UP, px, py);
        settle();
        assertEquals(2, controller.getSegments().size());
        assertEquals((player.getDuration() - song.getSeek()) / 1000f, shownTime(recorder), 0.05f);
        assertEquals(controller.getSegments().get(0).getDuring() / 1000f, shownTime(recorder), 0.05f);
    }

    /** The camera button switches from the front camera to the back one, and shows the back camera's flash button. */
    @Test
    public void theCameraButtonSwitchesToTheBackCamera() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        assertEquals(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, facing(org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId()));
        recorder.findViewById(com.belraren.shortvideo.R.id.control_camera).performClick();
        settle();
        assertEquals(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, facing(org.robolectric.shadows.ShadowCamera.getLastOpenedCameraId()));
        android.view.View flash = recorder.findViewById(com.belraren.shortvideo.R.id.control_flash);
        assertEquals(android.view.View.VISIBLE, flash.getVisibility());
    }

    /**
     * The recorder closed while its render thread builds the next take's video encoder (as when it comes back after
     * a publish and closes at once): the preview's stop as its views detach returns (the encoder's build raised
     * PREPARED after the release had ended the render thread, and the stop waited for that thread for ever).
     */
    @Test(timeout = 30000)
    public void aRecorderClosedWhilePreparingClosesWithoutWaiting() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        // the recorder under another screen (paused and stopped), as under the editor
        recorder.findViewById(com.belraren.shortvideo.R.id.control_music_select).performClick();
        ProgramRunner.start(RuntimeEnvironment.getApplication(),
                com.belraren.mobile.testing.ScreenSupport.started(recorder, com.belraren.mobile.ui.music.SelectMusicActivity.class));
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        com.belraren.shortvideosdk.presenter.impl.RecordKit kit = org.robolectric.util.ReflectionHelpers.getField(controller, "recordKit");
        controller.stop();
        // the render thread is held in the next take's encoder build as it logs that the encoder is prepared, before it
        // raises PREPARED
        java.util.concurrent.CountDownLatch building = new java.util.concurrent.CountDownLatch(1), go = new java.util.concurrent.CountDownLatch(1);
        Thread[] render = new Thread[1];
        java.io.PrintStream log = org.robolectric.shadows.ShadowLog.stream;
        org.robolectric.shadows.ShadowLog.stream = new java.io.PrintStream(java.io.OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (!line.contains("Video encoder prepared")) return;
                render[0] = Thread.currentThread();
                building.countDown();
                try {
                    go.await(2, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
        };
        try {
            controller.prepare(); // as the recorder comes back
            building.await();
            controller.release(); // RecordActivity.onDestroy
            go.countDown();
            render[0].join();
        } finally {
            org.robolectric.shadows.ShadowLog.stream = log;
        }
        ProgramRunner.closeAll(); // the recorder's views detach: its preview's surface is destroyed and stops it
        assertTrue(!kit.prepared());
    }

    /** The shown dialog of this class (the home screen behind may show its own guide dialog meanwhile). */
    private static android.app.Dialog shown(Class<? extends android.app.Dialog> type) {
        return org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().filter(type::isInstance).findFirst().get();
    }

    private static int facing(int cameraId) {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, info);
        return info.facing;
    }

    /** A take: a finger holds the record press button (at its centre, 70 dp above its bottom) a while, then lifts. */
    public static void take(Activity recorder) throws Exception {
        android.view.View press = recorder.findViewById(com.belraren.shortvideo.R.id.record_press);
        float x = press.getWidth() / 2f;
        float y = press.getHeight() - 70 * press.getResources().getDisplayMetrics().density;
        touch(press, android.view.MotionEvent.ACTION_DOWN, x, y);
        settle();
        touch(press, android.view.MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private static void touch(android.view.View view, int action, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * As the take stops (its song paused), a camera frame comes: the recorder's encoder takes it and reads the song's
     * position for it, and is held there until the stop has run (at most 2 s, as the stop may wait for that frame).
     */
    private static void aFrameComesAsTheTakeStops(RecordController2 controller, VideoPlayer player) {
        com.belraren.shortvideosdk.presenter.impl.RecordKit kit = org.robolectric.util.ReflectionHelpers.getField(controller, "recordKit");
        VideoPlayer.PlayerInterface song = org.robolectric.util.ReflectionHelpers.getField(player, "player");
        java.util.concurrent.CountDownLatch stopping = new java.util.concurrent.CountDownLatch(1), taken = new java.util.concurrent.CountDownLatch(1);
        org.robolectric.util.ReflectionHelpers.setField(player, "player", java.lang.reflect.Proxy.newProxyInstance(RecorderTest.class.getClassLoader(),
                new Class<?>[] {VideoPlayer.PlayerInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("pause") && stopping.getCount() > 0) {
                        stopping.countDown();
                        kit.onFrameAvailable(null);
                        taken.await(2, java.util.concurrent.TimeUnit.SECONDS);
                    } else if (method.getName().equals("getCurrentPosition") && stopping.getCount() == 0 && taken.getCount() > 0
                            && android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
                        taken.countDown();
                        java.util.concurrent.CountDownLatch stopped = new java.util.concurrent.CountDownLatch(1);
                        boolean posted = false, interrupted = false;
                        for (int i = 0; i < 200 && stopped.getCount() > 0; i++) {
                            if (!posted && !kit.started()) {
                                posted = true; // the stop's end on the render thread comes before this
                                ((com.belraren.shortvideosdk.render.Render) org.robolectric.util.ReflectionHelpers.getField(kit, "render")).post(stopped::countDown);
                            }
                            try {
                                stopped.await(10, java.util.concurrent.TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                interrupted = true; // the encoder's stop interrupts its thread, which goes on with its frame
                            }
                        }
                        if (interrupted) Thread.currentThread().interrupt();
                    }
                    return method.invoke(song, args);
                }));
    }

    /**
     * The clock moves on a frame at a time until the take has stopped by itself, each time once the recorder has timed
     * a frame at it: the recorder times a frame by the clock as it takes it, which a busy machine does late, and
     * Robolectric's default moves the clock on by a frame whenever the record button's animation asks for one (so an
     * idle ran on for seconds).
     */
    private static void recordUntilStopped(RecordController2 controller) throws Exception {
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        try {
            for (int frame = 0; frame < 1000 && !(controller.hasRecordedSegment() && !controller.isStarted()); frame++) {
                long timed = controller.getRecordedDuration();
                ShadowLooper.idleMainLooper(33, java.util.concurrent.TimeUnit.MILLISECONDS);
                for (int wait = 0; wait < 100 && controller.isStarted() && controller.getRecordedDuration() == timed; wait++) Thread.sleep(10);
            }
        } finally {
            org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        }
    }

    private static float shownTime(Activity recorder) {
        CharSequence text = ((android.widget.TextView) recorder.findViewById(com.belraren.shortvideo.R.id.record_time)).getText();
        return Float.parseFloat(text.toString().replaceAll("[^0-9.]", ""));
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(60);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static android.view.View find(android.view.View v, int id) {
        if (v.getId() == id) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        }
        return null;
    }
}
