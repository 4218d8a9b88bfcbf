/*
 * Wraps a MessageDialog with a fixed message and a cancel and confirm pair. The caller may set a
 * confirm listener, then calls show, which sets up both buttons each time it runs.
 */
package com.belraren.mobile.ui.task;

import android.app.Activity;
import android.view.View;

import com.belraren.mobile.widgets.dialog.MessageDialog;
import com.belraren.shortvideo.R;

/**
 * Asks the user to bind a phone number before the invite page; confirm runs the listener.
 */
public class AlertDialog {

    private final MessageDialog dialog;
    /**
     * May stay null, and confirm then only closes the dialog. It is read when confirm is tapped,
     * so a listener set after show still takes effect.
     */
    private View.OnClickListener confirmListener;

    public AlertDialog(Activity activity) {
        dialog = new MessageDialog(activity);
    }

    public AlertDialog setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public void show() {
        dialog.setMessage(R.string.task_bind_phone_first)
                .setCancelAndConfirm(R.string.cancel, v -> dialog.dismiss(),
                        R.string.confirm, v -> {
                            // The dialog is dismissed before the listener runs, so anything the
                            // listener opens is not covered by this dialog.
                            dialog.dismiss();
                            if (confirmListener != null) {
                                confirmListener.onClick(v);
                            }
                        });
        dialog.show();
    }
}
