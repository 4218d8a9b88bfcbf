package com.belraren.mobile.ui.record;

import static org.junit.Assert.assertEquals;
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

/** The recorder, opened by the record link from an effect page (with its prop); its props, listed and downloaded from the backend; recording segments and deleting the last; the filter picked. */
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
        recorder.findViewById(com.belraren.shortvideo.R.id.record_props).performClick();
        settle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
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
        android.view.View button = recorder.findViewById(com.belraren.shortvideo.R.id.record_button);
        button.performClick();
        settle();
        button.performClick();
        settle();
        float first = shownTime(recorder);
        button.performClick();
        settle();
        button.performClick();
        settle();
        float both = shownTime(recorder);
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        // Two taken segments, and the open one the next take goes into.
        assertEquals(3, controller.getSegments().size());
        String firstFile = controller.getSegments().get(0).getPath();
        String secondFile = controller.getSegments().get(1).getPath();
        assertTrue(new java.io.File(firstFile).length() > 0);

        recorder.findViewById(com.belraren.shortvideo.R.id.record_delete).performClick();
        settle();

        assertTrue("first " + first + " both " + both, first > 0 && both > first);
        assertEquals(first, shownTime(recorder), 0.21f);
        assertEquals(2, controller.getSegments().size());
        assertEquals(firstFile, controller.getSegments().get(0).getPath());
        assertTrue(new java.io.File(firstFile).exists());
        assertTrue(!new java.io.File(secondFile).exists());
    }

    /** The recorder keeps one filter per filter index: a newly picked filter replaces the last, beside the beauty filter. */
    @Test
    public void aPickedFilterReplacesTheLastOneBesideTheBeauty() throws Exception {
        RecordActivity recorder = (RecordActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(), "moyin://record");
        settle();
        RecordController2 controller = org.robolectric.util.ReflectionHelpers.getField(recorder, "controller");
        controller.setFilter(com.belraren.mobile.ui.record.view.EditorFilterFactory.MOTION_SHAKE);
        controller.setFilter(com.belraren.mobile.ui.record.view.EditorFilterFactory.MOTION_RIPPLE);
        settle();
        Object kit = org.robolectric.util.ReflectionHelpers.getField(controller, "recordKit");
        Object render = org.robolectric.util.ReflectionHelpers.getField(kit, "render");
        Object manager = org.robolectric.util.ReflectionHelpers.getField(render, "filterManager");
        java.util.Map<?, ?> filters = org.robolectric.util.ReflectionHelpers.getField(manager, "filters");
        assertEquals(filters.toString(), 2, filters.size());
        assertTrue(filters.containsKey(com.belraren.shortvideosdk.utils.FilterIndex.SENSE_ME));
        assertTrue(filters.values().stream().anyMatch(f -> f.getClass().getSimpleName().equals("WaveFilter")));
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
