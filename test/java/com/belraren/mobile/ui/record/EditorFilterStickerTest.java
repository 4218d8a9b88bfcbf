package com.belraren.mobile.ui.record;

import static com.belraren.mobile.ui.record.EditorScreenTest.openEditorFromTheRecorder;
import static com.belraren.mobile.ui.record.EditorScreenTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.model.record.DraftInfo;
import com.belraren.mobile.model.record.FilterInfo;
import com.belraren.mobile.model.record.StickerInfo;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.view.EditorFilterFactory;
import com.belraren.shortvideo.R;
import com.belraren.shortvideosdk.texture.impl.sticker.ImageSticker;
import com.belraren.shortvideosdk.texture.impl.sticker.motion.PngSeqSticker;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The editor's effect panel (motion effects held over a stretch, time effects) and sticker panel, from the recorder's next. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class EditorFilterStickerTest {

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.signIn("0911000001");
    }

    @After
    public void tearDown() {
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    /** A motion effect held for a second and the slow-motion time effect are what the saved draft keeps. */
    @Test
    public void aHeldEffectAndATimeEffectGoIntoTheDraft() throws Exception {
        VideoEditorActivity editor = openEditorFromTheRecorder();
        VideoEditorFragment fragment = (VideoEditorFragment) editor.getSupportFragmentManager().getFragments().get(0);
        editor.findViewById(R.id.edit_effect).performClick();
        settle();
        View panel = editor.findViewById(R.id.edit_filter_view);
        ViewGroup effects = panel.findViewById(R.id.filter_recycler_view);
        // the motion tab goes back to the start of the video, then the first effect is held for a second
        panel.findViewById(R.id.motion_filter).performClick();
        settle();
        View glitch = effects.getChildAt(0).findViewById(R.id.filter_image);
        touch(glitch, MotionEvent.ACTION_DOWN);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(glitch, MotionEvent.ACTION_UP);
        settle();
        SparseArray<?> filters = ReflectionHelpers.getField(fragment, "filterMap");
        assertEquals(1, filters.size());

        panel.findViewById(R.id.time_filter).performClick();
        settle();
        View slow = effects.getChildAt(2).findViewById(R.id.filter_image);
        touch(slow, MotionEvent.ACTION_DOWN);
        touch(slow, MotionEvent.ACTION_UP);
        settle();
        panel.findViewById(R.id.right_btn).performClick();
        settle();
        editor.findViewById(R.id.save_draft).performClick();
        settle();

        DraftInfo draft = DraftManager.getInstance().getCurrentDraft();
        assertEquals(1, draft.motionFilters.size());
        FilterInfo held = draft.motionFilters.get(0);
        assertEquals(EditorFilterFactory.MOTION_GLITCH, held.index);
        assertTrue(held.start + "-" + held.end, held.end - held.start >= 900);
        assertEquals(EditorFilterFactory.TIME_SLOW, draft.timeFilter.index);
    }

    /** A dynamic sticker (its frames copied from the assets) and a static one, confirmed, go to the player and the draft. */
    @Test
    public void pickedStickersGoToThePlayerAndTheDraft() throws Exception {
        VideoEditorActivity editor = openEditorFromTheRecorder();
        VideoEditorFragment fragment = (VideoEditorFragment) editor.getSupportFragmentManager().getFragments().get(0);
        editor.findViewById(R.id.edit_sticker).performClick();
        settle();
        View panel = editor.findViewById(R.id.edit_sticker_view);
        ViewGroup stickers = panel.findViewById(R.id.sticker_recycler_view);
        // the panel opens on the dynamic stickers: the first (the cake)
        stickers.getChildAt(0).performClick();
        settle();
        // back to the catalogue through the "add" tile, then the static tab's first (the exclamation mark)
        stickers.getChildAt(0).performClick();
        settle();
        panel.findViewById(R.id.static_sticker).performClick();
        settle();
        stickers.getChildAt(0).performClick();
        settle();
        panel.findViewById(R.id.right_btn).performClick();
        settle();

        SparseArray<?> live = ReflectionHelpers.getField(fragment, "stickerMap");
        assertEquals(2, live.size());
        assertTrue(live.valueAt(0) instanceof PngSeqSticker);
        assertTrue(live.valueAt(1) instanceof ImageSticker);
        editor.findViewById(R.id.save_draft).performClick();
        settle();
        List<StickerInfo> saved = DraftManager.getInstance().getCurrentDraft().stickers;
        assertEquals(2, saved.size());
        assertEquals(600, saved.get(0).getIndex());
        assertTrue(new java.io.File(saved.get(0).getStickerPath()).exists());
        assertEquals(200, saved.get(1).getIndex());
    }

    /** The effect lists are read by position, the colours by effect id; the time list is in id order whatever the order it was filled in. */
    @Test
    public void effectListsGoByPositionAndColoursById() {
        EditorFilterFactory factory = EditorFilterFactory.getLazyInstance();
        assertEquals(13, factory.getMotionFilterCount());
        assertEquals(EditorFilterFactory.MOTION_GLITCH, factory.getFilterResource(EditorFilterFactory.TYPE_MOTION, 0).getIndex());
        assertEquals(EditorFilterFactory.MOTION_CONTRAST, factory.getFilterResource(EditorFilterFactory.TYPE_MOTION, 12).getIndex());
        assertEquals(4, factory.getTimeFilterCount());
        assertEquals(EditorFilterFactory.TIME_SLOW, factory.getFilterResource(EditorFilterFactory.TYPE_TIME, 2).getIndex());
        assertEquals(EditorFilterFactory.TIME_REPEAT, factory.getFilterResource(EditorFilterFactory.TYPE_TIME, 3).getIndex());
        assertEquals(R.color.effect_shake, factory.getColorId(EditorFilterFactory.MOTION_SHAKE));
        // a list position is no effect id: no colour
        assertEquals(0, factory.getColorId(2));
    }

    /** An animated sticker that has decoded its frames is laid out (and drawn) on the main thread, not the decoder's. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anAnimatedStickerIsLaidOutOnTheMainThread() throws Exception {
        android.app.Activity host = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        java.io.File frame = java.io.File.createTempFile("frame", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(frame)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.belraren.shortvideosdk.widget.canvas.StickerTouchView view = new com.belraren.shortvideosdk.widget.canvas.StickerTouchView(host, true, null);
        view.init(0, R.drawable.single_touch_view_delete_drawable, R.drawable.single_touch_view_control_drawable, -1);
        host.setContentView(view);
        com.belraren.mobile.testing.ScreenSupport.await(view::isLaidOut);
        List<Thread> threads = new java.util.concurrent.CopyOnWriteArrayList<>();
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> threads.add(Thread.currentThread()));
        view.setAnimationSource(frame.getPath(), com.belraren.shortvideosdk.texture.impl.sticker.motion.AnimationSticker.StickerType.PNGSEQ, 30f, null);
        com.belraren.mobile.testing.ScreenSupport.await(() -> !threads.isEmpty());
        assertEquals(Thread.currentThread(), threads.get(0));
        view.release();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
