/*
 * Makes one edit in the editor, the slow-motion time effect, and saves it as a draft. It checks
 * the toast, the single stored draft's paths and effect, and the length of the exported video. It
 * then follows the chain of started intents from the main screen to the drafts list and back to
 * the editor, starting each through ProgramRunner. Finally it reads the reopened fragment's
 * private fields with ReflectionHelpers and compares them to the saved draft.
 */
package com.belraren.mobile.ui.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.belraren.mobile.ProgramRunner;
import com.belraren.mobile.defines.UIPage;
import com.belraren.mobile.model.record.DraftInfo;
import com.belraren.mobile.testing.ScreenSupport;
import com.belraren.mobile.testing.ShellTestSupport;
import com.belraren.mobile.ui.main.MainActivity;
import com.belraren.mobile.ui.record.draft.DraftManager;
import com.belraren.mobile.ui.record.draft.RecordDraftsActivity;
import com.belraren.mobile.ui.record.editor.EditorSelectFilterView;
import com.belraren.mobile.ui.record.view.EditorFilterFactory;
import com.belraren.shortvideo.R;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;

/** The editor's save-draft button keeps the edit in the drafts, and the draft opens again from the own page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = com.belraren.mobile.testing.ShellTestApplication.class)
public class EditorDraftTest {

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
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the draft's cover frame is drawn
    public void aSavedDraftReopensInTheEditorWithItsState() throws Exception {
        VideoEditorActivity editor = EditorScreenTest.openEditorFromTheRecorder();
        VideoEditorFragment fragment = (VideoEditorFragment) editor.getSupportFragmentManager().getFragments().get(0);
        // The merged path is captured before any edit, to be compared with what the draft stores.
        String merged = ReflectionHelpers.getField(fragment, "currentPath");
        // an edit: the slow-motion time effect, picked in the effect panel's time tab and confirmed
        ScreenSupport.click(editor.findViewById(R.id.edit_effect));
        View timeTab = editor.findViewById(R.id.time_filter);
        ScreenSupport.click(timeTab);
        EditorScreenTest.settle();
        androidx.recyclerview.widget.RecyclerView effects = editor.findViewById(R.id.filter_recycler_view);
        // TIME_SLOW serves here both as the child position in the time list and as the id the
        // draft must keep.
        View slowMotion = effects.getChildAt(EditorFilterFactory.TIME_SLOW).findViewById(R.id.filter_image);
        // The down and up events carry event times 0 and 50 ms at the view's origin, making a
        // short press on the tile.
        slowMotion.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        slowMotion.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 0, 0, 0));
        EditorScreenTest.settle();
        View panel = timeTab;
        while (!(panel instanceof EditorSelectFilterView)) panel = (View) panel.getParent();
        ScreenSupport.click(panel.findViewById(R.id.right_btn));
        ScreenSupport.click(editor.findViewById(R.id.save_draft));
        // Several settle passes run before the toast is read, since work posted during one pass
        // can queue more work.
        for (int i = 0; i < 3; i++) EditorScreenTest.settle();
        // The toast's text is read from its view's standard message field.
        assertEquals("Draft saved", ((android.widget.TextView) org.robolectric.shadows.ShadowToast.getLatestToast()
                .getView().findViewById(android.R.id.message)).getText().toString());

        // the draft is kept in the drafts folder with the editor's paths, its final video exported
        List<DraftInfo> drafts = DraftManager.getInstance().getDrafts();
        assertEquals(1, drafts.size());
        DraftInfo saved = drafts.get(0);
        assertEquals(merged, saved.currentPath);
        assertEquals(EditorFilterFactory.TIME_SLOW, saved.timeFilter.index);
        // Equal file lengths show that the exported final video matches the merged recording.
        assertEquals(new File(merged).length(), new File(saved.finalVideoPath).length());

        // the editor went back to the main screen's own tab, whose works list leads to the drafts
        Intent main = ScreenSupport.started(editor, MainActivity.class);
        // The main screen is asked to open tab index 2; -1 as the default makes a missing extra
        // fail the check.
        assertEquals(2, main.getIntExtra("switch_tab_index", -1));
        Activity home = ProgramRunner.start(RuntimeEnvironment.getApplication(), main);
        EditorScreenTest.settle();
        // Waits until the drawee holds an image, meaning the draft's cover frame was drawn, before
        // its row is clicked.
        ScreenSupport.await(() -> ((com.facebook.drawee.view.SimpleDraweeView) home.findViewById(R.id.draft_cover)).getHierarchy().hasImage());
        View draftRow = ScreenSupport.rowOf(home.findViewById(R.id.draft_cover));
        ScreenSupport.click(draftRow);
        // Each screen is started by hand from the intent that the previous screen sent, since the
        // started intent is only recorded and not launched.
        RecordDraftsActivity list = (RecordDraftsActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                ScreenSupport.started(home, RecordDraftsActivity.class));
        EditorScreenTest.settle();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.media_list);
        ScreenSupport.click(rows.getChildAt(0));

        // the editor opens again on the draft: its paths restored from the saved state
        VideoEditorActivity reopened = (VideoEditorActivity) ProgramRunner.start(RuntimeEnvironment.getApplication(),
                ScreenSupport.started(list, VideoEditorActivity.class));
        EditorScreenTest.settle();
        VideoEditorFragment again = (VideoEditorFragment) reopened.getSupportFragmentManager().getFragments().get(0);
        // The reopened fragment records that it came from the drafts page.
        assertEquals(UIPage.RECORD_DRAFT, ReflectionHelpers.getField(again, "fromPage"));
        assertEquals(saved.currentPath, ReflectionHelpers.getField(again, "currentPath"));
        assertEquals(saved.finalVideoPath, ReflectionHelpers.getField(again, "finalVideoPath"));
        // The player must already be prepared on the restored path, not only have the fields
        // copied.
        assertTrue((Boolean) ReflectionHelpers.getField(again, "playerPrepared"));
        assertEquals(EditorFilterFactory.TIME_SLOW, (int) ReflectionHelpers.getField(again, "filterIndex"));
    }
}
