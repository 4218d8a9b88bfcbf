/*
 * Opens the video editor through EditorScreenTest's recorder path and drives its cover and
 * subtitle panels with clicks and synthetic touches. Results are read back from the edit layer,
 * the sticker views, and the current draft that next_publish fills. Under LooperMode PAUSED,
 * posted work does not run by itself, so each step is followed by EditorScreenTest.settle before
 * the next interaction or assertion. setUp signs in and tearDown closes ProgramRunner's screens
 * and signs out, so each test starts from its own session.
 */
package com.belraren.mobile.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.model.record.DraftInfo;
import com.belraren.mobile.model.record.StickerInfo;
import com.belraren.mobile.model.video.CoverSubtitle;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.record.cover.CoverDrawView;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.view.VideoEditLayer;
import com.belraren.shortvideo.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The editor's cover and subtitle panels, opened from the editor that the recorder starts. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class EditorCoverSubtitleTest {

    @Before
    public void setUp() throws Exception {
        ShellTestSupport.signIn("0911000001");
    }

    @After
    public void tearDown() {
        // Screens started through ProgramRunner are closed before signing out, so none of them
        // carries into the next test.
        ProgramRunner.closeAll();
        ShellTestSupport.signOut();
    }

    @Test
    public void aPickedCoverFrameAndTextGoIntoTheDraft() throws Exception {
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder();
        View cover = editor.findViewById(R.id.edit_cover_view);
        ScreenSupport.click(editor.findViewById(R.id.edit_cover));
        EditorScreenTest.settle();
        assertEquals(View.VISIBLE, cover.getVisibility());

        // the frame: a drag along the timeline, let go at its middle
        CoverDrawView timeline = cover.findViewById(R.id.cover_draw_view);
        // The press and release share one x with no move in between; for a 300 px timeline that is
        // x = 150.
        float x = timeline.getWidth() / 2f;
        touch(timeline, MotionEvent.ACTION_DOWN, x);
        touch(timeline, MotionEvent.ACTION_UP, x);
        // The start time is truncated to a long because the layer and draft assertions below
        // compare it as a long; a value above zero shows the middle maps past the video's start.
        long frame = (long) timeline.getStartTime();
        assertTrue("frame " + frame, frame > 0);

        // the text: the first style, then typed
        RecyclerView styles = cover.findViewById(R.id.cover_style_recycler_view);
        // The first style is the one whose id the draft is later expected to carry as "1".
        ScreenSupport.click(styles.getChildAt(0).findViewById(R.id.cover_image_view));
        EditorScreenTest.settle();
        EditText input = cover.findViewById(R.id.cover_text_input);
        input.setText("Dance night");
        EditorScreenTest.settle();
        // The right button confirms the panel; only after this is the frame expected on the edit
        // layer.
        ScreenSupport.click(cover.findViewById(R.id.right_btn));
        EditorScreenTest.settle();

        VideoEditLayer layer = editor.findViewById(R.id.edit_layer);
        assertEquals(frame, layer.getCoverTime());
        // The draft is read only after next_publish, since that click is what fills the current
        // draft with the cover time and text.
        ScreenSupport.click(editor.findViewById(R.id.next_publish));
        EditorScreenTest.settle();
        DraftInfo draft = DraftManager.getInstance().getCurrentDraft();
        assertEquals(frame, draft.coverTime);
        // The draft keeps the cover text as one value that CoverSubtitle parses into the style id
        // and the text.
        CoverSubtitle text = new CoverSubtitle(draft.coverText);
        assertEquals("1", text.style_id);
        assertEquals("Dance night", text.text);
    }

    /** Typed cover text stays when another style is picked afterwards. */
    @Test
    public void coverTextTypedBeforeAnotherStyleIsKept() throws Exception {
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder();
        View cover = editor.findViewById(R.id.edit_cover_view);
        ScreenSupport.click(editor.findViewById(R.id.edit_cover));
        EditorScreenTest.settle();
        RecyclerView styles = cover.findViewById(R.id.cover_style_recycler_view);
        ScreenSupport.click(styles.getChildAt(0).findViewById(R.id.cover_image_view));
        EditorScreenTest.settle();
        ((EditText) cover.findViewById(R.id.cover_text_input)).setText("Dance night");
        EditorScreenTest.settle();
        // The second style is picked after the text was typed; the draft must then hold style "2"
        // with the earlier text still in place.
        ScreenSupport.click(styles.getChildAt(1).findViewById(R.id.cover_image_view));
        EditorScreenTest.settle();
        ScreenSupport.click(cover.findViewById(R.id.right_btn));
        EditorScreenTest.settle();

        ScreenSupport.click(editor.findViewById(R.id.next_publish));
        EditorScreenTest.settle();
        CoverSubtitle text = new CoverSubtitle(DraftManager.getInstance().getCurrentDraft().coverText);
        assertEquals("2", text.style_id);
        assertEquals("Dance night", text.text);
    }

    /** On the program's screen (ProgramRunner's), the new subtitle shows whole over the video. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anAddedSubtitleGoesIntoTheDraftStickers() throws Exception {
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder();
        View panel = editor.findViewById(R.id.edit_subtitle_view);
        ScreenSupport.click(editor.findViewById(R.id.edit_subtitle));
        EditorScreenTest.settle();
        assertEquals(View.VISIBLE, panel.getVisibility());

        RecyclerView templates = panel.findViewById(R.id.subtitle_recycler_view);
        // Clicking the first template adds a new subtitle view to subtitle_container, and the
        // newest one is the container's last child.
        ScreenSupport.click(templates.getChildAt(0));
        EditorScreenTest.settle();
        // a tap on the new subtitle opens its text for editing
        android.view.ViewGroup stickers = panel.findViewById(R.id.subtitle_container);
        View subtitle = stickers.getChildAt(stickers.getChildCount() - 1);
        // Down and up at the horizontal middle, with the touch helper supplying the vertical
        // middle, make a tap with no movement.
        touch(subtitle, MotionEvent.ACTION_DOWN, subtitle.getWidth() / 2f);
        touch(subtitle, MotionEvent.ACTION_UP, subtitle.getWidth() / 2f);
        EditorScreenTest.settle();
        EditText text = panel.findViewById(R.id.embedded_text_editor);
        text.setText("Happy birthday");
        ScreenSupport.click(panel.findViewById(R.id.icon_confirm));
        EditorScreenTest.settle();
        // The last child is looked up again after confirming, so the width check measures the
        // sticker as it stands with the new text.
        subtitle = stickers.getChildAt(stickers.getChildCount() - 1);
        // The bitmap's width must stay below the container's width, so the subtitle fits whole
        // across the video.
        int shown = ((com.belraren.shortvideosdk.widget.canvas.StickerTouchView) subtitle).getImageBitmap().getWidth();
        assertTrue("subtitle " + shown + " px over a video " + stickers.getWidth() + " px wide", shown < stickers.getWidth());
        ScreenSupport.click(panel.findViewById(R.id.right_btn));
        EditorScreenTest.settle();

        ScreenSupport.click(editor.findViewById(R.id.next_publish));
        EditorScreenTest.settle();
        List<StickerInfo> saved = DraftManager.getInstance().getCurrentDraft().stickers;
        assertEquals(1, saved.size());
        // The single saved sticker carries index 800, the same value the next test expects for the
        // first subtitle it adds.
        assertEquals(800, saved.get(0).getIndex());
        assertEquals("Happy birthday", saved.get(0).getText());
    }

    /** Of two subtitles, the earlier one tapped and given a text: that one, not the newer, takes the text. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTappedEarlierSubtitleTakesTheText() throws Exception {
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder();
        View panel = editor.findViewById(R.id.edit_subtitle_view);
        ScreenSupport.click(editor.findViewById(R.id.edit_subtitle));
        EditorScreenTest.settle();
        RecyclerView list = panel.findViewById(R.id.subtitle_recycler_view);
        android.view.ViewGroup stickers = panel.findViewById(R.id.subtitle_container);
        ScreenSupport.click(list.getChildAt(0));
        EditorScreenTest.settle();
        // The first subtitle is remembered before the second is added, because afterwards the
        // container's last child is the newer one.
        View first = stickers.getChildAt(stickers.getChildCount() - 1);
        // the list's first entry adds another: the templates again, the second one picked
        ScreenSupport.click(list.getChildAt(0));
        EditorScreenTest.settle();
        // findViewByPosition returns only attached views, so the list is scrolled first to make
        // sure position 1 is laid out.
        list.scrollToPosition(1);
        EditorScreenTest.settle();
        ScreenSupport.click(list.getLayoutManager().findViewByPosition(1));
        EditorScreenTest.settle();

        // one tap picks it, the next opens its text
        for (int tap = 0; tap < 2; tap++) {
            // Each pass taps the middle of the earlier subtitle and lets the looper run before the
            // next tap.
            touch(first, MotionEvent.ACTION_DOWN, first.getWidth() / 2f);
            touch(first, MotionEvent.ACTION_UP, first.getWidth() / 2f);
            EditorScreenTest.settle();
        }
        ((EditText) panel.findViewById(R.id.embedded_text_editor)).setText("First");
        ScreenSupport.click(panel.findViewById(R.id.icon_confirm));
        EditorScreenTest.settle();
        ScreenSupport.click(panel.findViewById(R.id.right_btn));
        EditorScreenTest.settle();

        ScreenSupport.click(editor.findViewById(R.id.next_publish));
        EditorScreenTest.settle();
        List<StickerInfo> saved = DraftManager.getInstance().getCurrentDraft().stickers;
        assertEquals(2, saved.size());
        // The saved list is in order of creation: index 0 is the earlier subtitle and must hold
        // the text, while the newer one must not.
        assertEquals(800, saved.get(0).getIndex());
        assertEquals("First", saved.get(0).getText());
        assertTrue(!"First".equals(saved.get(1).getText()));
    }

    /** The cover panel's header stands where the editor's top row was: the top row hides, Cancel closes the panel and the row comes back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theCoverPanelsShownCancelClosesIt() throws Exception {
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder();
        ScreenSupport.tap(editor.findViewById(R.id.edit_cover));
        EditorScreenTest.settle();
        View back = editor.findViewById(R.id.panel_back);
        // While the cover panel is open, the editor's top row, found through panel_back, is
        // hidden.
        assertTrue(!back.isShown());
        ScreenSupport.tap(editor.findViewById(R.id.edit_cover_view).findViewById(R.id.left_btn));
        EditorScreenTest.settle();
        // After Cancel, both conditions must hold: the cover panel is gone and the top row is
        // shown again.
        assertTrue(!editor.findViewById(R.id.edit_cover_view).isShown() && back.isShown());
    }

    /**
     * Builds a single-pointer event with the same down and event time at the given x and the
     * view's vertical middle, dispatches it, then recycles it to the pool.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
