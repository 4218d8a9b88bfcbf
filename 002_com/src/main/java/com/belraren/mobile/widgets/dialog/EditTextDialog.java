/*
 * A full-width dialog around a MentionEditText with a confirm button and an optional cancel
 * button. Views are found in the constructor, so every chained setter can be called before show. A
 * button tap optionally dismisses first. It then puts the current text into the tapped view's tag
 * and calls the caller's listener, which reads the text with getTag(). Single-button setters hide
 * cancel; two-button setters show it.
 */
package com.belraren.mobile.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belraren.mobile.widgets.mention.MentionEditText;
import com.belraren.shortvideo.R;

public class EditTextDialog extends Dialog {
    private MentionEditText editText;
    private TextView cancelButton;
    private TextView confirmButton;

    /**
     * Read at tap time, so it can be changed after the buttons are bound.
     */
    private boolean dismissOnClick = true;

    public EditTextDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_edit_text);

        editText = findViewById(R.id.edt_content);
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    private void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }

    public EditTextDialog setText(CharSequence text) {
        editText.setText(text);
        // Keeps the caret after the text so typing continues at the end.
        moveCursorToEnd();
        return this;
    }

    public EditTextDialog setDismissOnClick(boolean dismiss) {
        this.dismissOnClick = dismiss;
        return this;
    }

    private void moveCursorToEnd() {
        editText.setSelection(editText.getText().length());
    }

    /**
     * The int is a string resource id, not a number to display.
     */
    public EditTextDialog setText(int text) {
        editText.setText(text);
        moveCursorToEnd();
        return this;
    }

    public EditTextDialog setConfirmTextColor(int color) {
        // color must be a color resource id, since it goes through getColorStateList.
        confirmButton.setTextColor(getContext().getResources().getColorStateList(color));
        return this;
    }

    private void bindButton(View view, View.OnClickListener listener) {
        // Dismiss runs before the listener, so by the time the listener is called the dialog is
        // already closing.
        view.setOnClickListener(view1 -> {
            if (dismissOnClick) {
                dismiss();
            }
            if (listener != null) {
                // The text goes into the tag only when a listener exists. With a null listener the
                // tap only dismisses, and only if dismissOnClick is set.
                view1.setTag(editText.getText().toString());
                listener.onClick(view1);
            }
        });
    }

    /**
     * Replaces any earlier click handler on the confirm button.
     */
    public EditTextDialog setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        bindButton(confirmButton, listener);
        hideCancelButton();
        return this;
    }

    public EditTextDialog setConfirmButton(int textId, View.OnClickListener listener) {
        confirmButton.setText(textId);
        bindButton(confirmButton, listener);
        hideCancelButton();
        return this;
    }

    public EditTextDialog setCancelAndConfirm(String cancelStr, View.OnClickListener cancelListener, String cfmStr, View.OnClickListener cfmListener) {
        cancelButton.setText(cancelStr);
        bindButton(cancelButton, cancelListener);
        confirmButton.setText(cfmStr);
        bindButton(confirmButton, cfmListener);
        showCancelButton();
        return this;
    }

    public EditTextDialog setCancelAndConfirm(int cancelStrId, View.OnClickListener cancelListener, int cfmStrId, View.OnClickListener cfmListener) {
        cancelButton.setText(cancelStrId);
        bindButton(cancelButton, cancelListener);
        confirmButton.setText(cfmStrId);
        bindButton(confirmButton, cfmListener);
        showCancelButton();
        return this;
    }

    /**
     * Alias of the resource-id form of setCancelAndConfirm.
     */
    public EditTextDialog setButtons(int cancelStrId, View.OnClickListener cancelListener, int cfmStrId, View.OnClickListener cfmListener) {
        return setCancelAndConfirm(cancelStrId, cancelListener, cfmStrId, cfmListener);
    }

    /**
     * Passing false stops the back key from closing the dialog.
     */
    public EditTextDialog allowCancel(boolean enable) {
        setCancelable(enable);
        return this;
    }

    public EditTextDialog applyConfirmTextColorSelector() {
        confirmButton.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_uploadvideo_fail_btn_selector));
        return this;
    }
}
