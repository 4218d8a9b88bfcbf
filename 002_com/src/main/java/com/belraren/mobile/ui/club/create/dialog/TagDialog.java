/*
 * Bottom-anchored dialog for choosing tags. A horizontal row of fixed hint tags copies a tag into
 * a second row of selected tags when its add icon is tapped. A text field and add button append
 * custom tags, and the selected row's remove icon drops one. Starting tags arrive as strings and
 * are wrapped in Tag2. The cancel icon dismisses the dialog and reports the selected tag texts to
 * the listener.
 */
package com.belraren.mobile.ui.club.create.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.shortvideo.R;

import java.util.ArrayList;
import java.util.List;

public class TagDialog extends Dialog {
    private TextView addButton;
    private EditText customInput;
    private RecyclerView hintList;
    private TagAdapter hintAdapter;
    private Listener listener;
    private RecyclerView selectedList;
    private TagAdapter selectedAdapter;


    public interface Listener {

        void onSelectionChanged(List<String> tags);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    public TagDialog(Context context, List<String> selectedTags, Listener listener) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_club_tag);
        this.listener = listener;
        findViewById(R.id.iv_cancel).setOnClickListener(v -> {
            dismiss();
            // This handler is the only place the listener is called.
            if (this.listener != null && selectedAdapter != null) {
                this.listener.onSelectionChanged(selectedAdapter.getTagTexts());
            }
        });
        addButton = findViewById(R.id.tv_tag_custom_add);
        hintList = findViewById(R.id.rv_tag_hint);
        selectedList = findViewById(R.id.rv_tag_selected);
        customInput = findViewById(R.id.et_custom_tag);
        // Adds the same Tag2 instance rather than a copy, so tapping one hint twice adds it twice.
        // addTag's result is ignored, so a tap with three tags already selected does nothing.
        hintAdapter = new TagAdapter(TagAdapter.MODE_ADD) {
            @Override
            public void onTagClick(TagAdapter.Tag2 tag) {
                super.onTagClick(tag);
                selectedAdapter.addTag(tag);
            }
        };
        List<TagAdapter.Tag2> hintTags = new ArrayList<>();
        hintTags.add(new TagAdapter.Tag2("電影"));
        hintTags.add(new TagAdapter.Tag2("旅遊"));
        hintTags.add(new TagAdapter.Tag2("美食"));
        hintTags.add(new TagAdapter.Tag2("網紅"));
        hintTags.add(new TagAdapter.Tag2("睡覺"));
        hintAdapter.setTags(hintTags);
        hintList.setAdapter(hintAdapter);
        hintList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        addButton.setOnClickListener(view -> {
            // Empty input is ignored, but whitespace counts toward the length. The field is not
            // cleared, so tapping again adds the same text again.
            if (customInput.getText().length() <= 0) {
                return;
            }
            TagAdapter.Tag2 customTag = new TagAdapter.Tag2(customInput.getText().toString());
            selectedAdapter.addTag(customTag);
        });
        // The click handlers above use this adapter but only run after the constructor finishes,
        // so it is assigned by then.
        selectedAdapter = new TagAdapter(TagAdapter.MODE_REMOVE);
        // setTags skips the three-tag limit, so more starting tags are all shown, and addTag then
        // refuses new ones.
        if (selectedTags != null && selectedTags.size() > 0) {
            List<TagAdapter.Tag2> mSelectedTags = new ArrayList<>();
            for (String tag : selectedTags) {
                mSelectedTags.add(new TagAdapter.Tag2(tag));
            }
            selectedAdapter.setTags(mSelectedTags);
        }
        selectedList.setAdapter(selectedAdapter);
        selectedList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        buildWindow();
    }

    private void buildWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        // Asks for the soft keyboard to be shown when the window takes focus, ready for the custom
        // tag field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window.setAttributes(params);
    }
}
