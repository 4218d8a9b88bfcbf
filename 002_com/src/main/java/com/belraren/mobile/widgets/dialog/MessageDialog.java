/*
 * A full-width message dialog with a title, a message and up to three buttons (retake, cancel,
 * confirm). It is configured by chained setters that act on views found in the constructor. Each
 * button tap optionally dismisses the dialog and then calls that button's own listener. dismiss is
 * overridden so that, once setDismissListener has shown the never-show-again checkbox, every
 * dismissal reports its checked state. Message-only setters hide the title and title setters show
 * it, so the last such call decides title visibility.
 */
package com.belraren.mobile.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

public class MessageDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView retakeButton;
    /**
     * Hidden until setDismissListener makes it visible. Its state is read only in dismiss.
     */
    private CheckBox neverShowAgainCheck;

    private OnDismissListener dismissListener;
    private boolean dismissOnButtonClick = true;

    public MessageDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dlg_msg);

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.msg);
        cancelButton = findViewById(R.id.cancel);
        confirmButton = findViewById(R.id.confirm);
        retakeButton = findViewById(R.id.retake);
        neverShowAgainCheck = findViewById(R.id.never_show_again);

        // Width and height are adjusted only when a window is present.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    private void showRetakeAndCancel() {
        retakeButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    public MessageDialog setMessage(String msg) {
        messageView.setText(msg);
        // A lone message hides the title. Call setTitleVisibility afterwards to bring it back.
        titleView.setVisibility(View.GONE);
        return this;
    }

    public MessageDialog setDismissOnButtonClick(boolean dismiss) {
        this.dismissOnButtonClick = dismiss;
        return this;
    }

    /**
     * Takes a color value directly, unlike applyConfirmTextColorSelector, which applies a resource
     * selector.
     */
    public MessageDialog setConfirmTextColor(int color) {
        confirmButton.setTextColor(color);
        return this;
    }

    @Override
    public void dismiss() {
        // Runs on every dismiss call, including button taps with dismissOnButtonClick set and a
        // cancel by the back key, since Dialog.cancel ends in dismiss. It runs before the window
        // closes.
        if (dismissListener != null) {
            dismissListener.onDismiss(neverShowAgainCheck.isChecked());
        }

        super.dismiss();
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public MessageDialog setTitleVisibility(int visiable) {
        titleView.setVisibility(visiable);

        return this;
    }

    private void showCancelButton() {
        cancelButton.setVisibility(View.VISIBLE);
    }

    public MessageDialog setCancelTextColor(int color) {
        cancelButton.setTextColor(color);
        return this;
    }

    private void hideCancelButton() {
        cancelButton.setVisibility(View.GONE);
    }

    public MessageDialog setMessage(int messageId) {
        messageView.setText(messageId);
        titleView.setVisibility(View.GONE);
        return this;
    }

    public MessageDialog setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    public MessageDialog setTitleAndMessage(String title, String msg) {
        titleView.setText(title);
        messageView.setText(msg);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setTitleAndSpannableMessage(String title, SpannableStringBuilder msg) {
        titleView.setText(title);
        messageView.setText(msg);
        // LinkMovementMethod lets ClickableSpan parts of the message react to taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public MessageDialog setTitleAndMessageRes(int titleId, int messageId) {
        titleView.setText(titleId);
        messageView.setText(messageId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Showing the checkbox is tied to this call, so it is shown even when the listener passed is
     * null.
     */
    public MessageDialog setDismissListener(OnDismissListener listener) {
        neverShowAgainCheck.setVisibility(View.VISIBLE);
        this.dismissListener = listener;
        return this;
    }

    private void bindButton(View view, View.OnClickListener listener) {
        view.setOnClickListener(view1 -> {
            // Dismissal happens first, so dismissListener receives the checkbox state before the
            // button's own listener runs.
            if (dismissOnButtonClick) {
                dismiss();
            }
            if (listener != null) {
                listener.onClick(view1);
            }
        });
    }

    public MessageDialog setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        bindButton(confirmButton, listener);
        // A confirm-only layout hides cancel. Retake keeps whatever visibility the layout gives
        // it.
        hideCancelButton();
        return this;
    }

    public MessageDialog setConfirmButton(int textId, View.OnClickListener listener) {
        confirmButton.setText(textId);
        bindButton(confirmButton, listener);
        hideCancelButton();
        return this;
    }

    public MessageDialog setCancelAndConfirm(String cancelStr, View.OnClickListener cancelListener, String cfmStr, View.OnClickListener cfmListener) {
        cancelButton.setText(cancelStr);
        bindButton(cancelButton, cancelListener);
        confirmButton.setText(cfmStr);
        bindButton(confirmButton, cfmListener);
        showCancelButton();
        return this;
    }

    public MessageDialog setCancelAndConfirm(int cancelStrId, View.OnClickListener cancelListener, int cfmStrId, View.OnClickListener cfmListener) {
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
    public MessageDialog setButtons(int cancelStrId, View.OnClickListener cancelListener, int cfmStrId, View.OnClickListener cfmListener) {
        return setCancelAndConfirm(cancelStrId, cancelListener, cfmStrId, cfmListener);
    }

    public MessageDialog setRetakeCancelAndConfirm(String retakeStr, View.OnClickListener retakeListener, String cancelStr, View.OnClickListener cancelListener, String cfmStr, View.OnClickListener cfmListener) {
        retakeButton.setText(retakeStr);
        bindButton(retakeButton, retakeListener);
        cancelButton.setText(cancelStr);
        bindButton(cancelButton, cancelListener);
        confirmButton.setText(cfmStr);
        bindButton(confirmButton, cfmListener);
        // Makes retake and cancel visible. Confirm's visibility is never changed in code.
        showRetakeAndCancel();
        return this;
    }

    public MessageDialog setRetakeCancelAndConfirm(int retakeStrId, View.OnClickListener retakeListener, int cancelStrId, View.OnClickListener cancelListener, int cfmStrId, View.OnClickListener cfmListener) {
        retakeButton.setText(retakeStrId);
        bindButton(retakeButton, retakeListener);
        cancelButton.setText(cancelStrId);
        bindButton(cancelButton, cancelListener);
        confirmButton.setText(cfmStrId);
        bindButton(confirmButton, cfmListener);
        showRetakeAndCancel();
        return this;
    }

    public MessageDialog allowCancel(boolean enable) {
        setCancelable(enable);
        return this;
    }

    /**
     * 设置确认按钮为dialog_uploadvideo_fail中的样式
     */
    public MessageDialog applyConfirmTextColorSelector() {
        confirmButton.setTextColor(getContext().getResources().getColorStateList(R.color.dialog_uploadvideo_fail_btn_selector));
        return this;
    }

    /**
     * Declared here, it hides DialogInterface's OnDismissListener inside this class.
     * OnDismissListener in this file therefore means this one-argument form, which receives the
     * checkbox state.
     */
    public interface OnDismissListener {
        void onDismiss(boolean neverShow);
    }
}
