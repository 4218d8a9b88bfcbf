package com.belraren.mobile.widgets.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belraren.mobile.emojicon.EmojiconsView;
import com.belraren.shortvideo.R;

/**
 * The input bar: an editor and an emoji toggle (the child with id emoji_toggle). A tap on the
 * toggle goes to the listener, which switches between the keyboard and the emoji drawer; emoji
 * picked in the drawer are typed into the bar's editor.
 */
public class InputPanel extends LinearLayout implements EmojiconsView.EmojiEventListener {

    /** Told when the emoji toggle is tapped. */
    public interface ToggleListener {
        void onToggle();
    }

    /** Told when the emoji toggle is tapped (comment and player screens). */
    public interface Listener {
        default void toggleEmojiPanel() {
        }

        default void toggleCommentInput() {
        }
    }

    /** Told when the emoji toggle is tapped (feed and profile screens). */
    public interface InputPanelListener {
        default void toggleEmojiDrawer() {
        }

        default void onEmojiToggled() {
        }
    }

    private ToggleListener toggleListener;
    private EmojiconsView emojiDrawer;
    private EditText composeText;
    private View emojiToggle;

    public InputPanel(Context context) {
        super(context);
    }

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        composeText = findEditText(this);
        emojiToggle = findViewById(R.id.emoji_toggle);
        if (emojiToggle != null) {
            emojiToggle.setOnClickListener(v -> {
                if (toggleListener != null) {
                    toggleListener.onToggle();
                }
                updateToggle();
            });
        }
    }

    private static EditText findEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup) {
                EditText found = findEditText((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setListener(ToggleListener listener) {
        toggleListener = listener;
    }

    public void setListener(final Listener listener) {
        toggleListener = () -> {
            listener.toggleEmojiPanel();
            listener.toggleCommentInput();
        };
    }

    public void setListener(final InputPanelListener listener) {
        toggleListener = () -> {
            listener.toggleEmojiDrawer();
            listener.onEmojiToggled();
        };
    }

    public void setEmojiDrawer(EmojiconsView drawer) {
        emojiDrawer = drawer;
    }

    /** The keyboard is up, so the drawer is not: the toggle offers emoji again. */
    public void onKeyboardShown() {
        updateToggle();
    }

    public void onKeyboardHidden() {
        updateToggle();
    }

    public void hideEmojiDrawer() {
        if (emojiDrawer != null && emojiDrawer.isShowing()) {
            emojiDrawer.hide(true);
        }
        updateToggle();
    }

    /** Closes the emoji drawer and the soft keyboard. */
    public void hide() {
        hideEmojiDrawer();
        if (composeText != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(composeText.getWindowToken(), 0);
            }
            composeText.clearFocus();
        }
    }

    private void updateToggle() {
        if (emojiToggle != null) {
            emojiToggle.setSelected(emojiDrawer != null && emojiDrawer.isShowing());
        }
    }

    @Override
    public void onEmojiSelected(String emoji) {
        if (composeText == null) {
            return;
        }
        int start = Math.max(composeText.getSelectionStart(), 0);
        int end = Math.max(composeText.getSelectionEnd(), 0);
        composeText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    @Override
    public void onKeyEvent(KeyEvent keyEvent) {
        if (composeText != null) {
            composeText.dispatchKeyEvent(keyEvent);
        }
    }
}
