/*
 * Hosts EmojiFragment in a bare FragmentActivity and types "hi" with the cursor at the end. It
 * then drives the emoji grid by hand, because nothing lays it out on its own here. Clicking the
 * first cell appends a character. Clicking the last cell takes that character away again,
 * restoring the original text.
 */
package com.belraren.mobile.emojicon;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.shortvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The emoji panel: tapping an emoji puts it into the EmojiconEditText at the cursor; the panel's
 * delete key removes it again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EmojiFragmentTest {

    @Test
    public void tappingAnEmojiInsertsItIntoTheEditText() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EmojiFragment fragment = EmojiFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        View root = fragment.getView();
        EmojiconEditText editText = root.findViewById(R.id.embedded_text_editor);
        editText.setText("hi");
        // The cursor after the second character makes the insertion an append, which the expected
        // string below relies on.
        editText.setSelection(2);

        EmojiconsView panel = root.findViewById(R.id.emjicon_view);
        panel.show(600, true);
        // The grid is taken as the panel's first child.
        RecyclerView grid = (RecyclerView) panel.getChildAt(0);
        // Without a measure and layout the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 600);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Character.toChars gives two chars (a surrogate pair) for a code point above 0xFFFF, so
        // the expected text is six chars... rather "hi" plus that pair.
        assertEquals("hi" + new String(Character.toChars(0x1f600)), editText.getText().toString());

        int last = grid.getAdapter().getItemCount() - 1;
        // scrollToPosition only requests the scroll; the second layout pass binds the last cell so
        // its holder can be found.
        grid.scrollToPosition(last);
        grid.layout(0, 0, 480, 600);
        grid.findViewHolderForAdapterPosition(last).itemView.performClick();
        // One click on the last cell removes both chars of the pair, so deletion works on the
        // whole code point, not on a single char.
        assertEquals("hi", editText.getText().toString());
    }
}
