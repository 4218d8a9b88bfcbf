/*
 * A 280dp-wide confirmation dialog whose height fits its content. Cancel only closes it. Confirm
 * closes it and then runs the given action, if there is one.
 */
package com.belraren.mobile.ui.comment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

import app.util.DensityUtils;

/**
 * Asks to confirm deleting a comment; confirm runs the action, both buttons close the dialog.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(@NonNull Context context, Runnable onConfirm) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_comment_confirm);
        findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            // The dialog is dismissed before the action runs, so it is already closing when the
            // action starts.
            dismiss();
            if (onConfirm != null) {
                onConfirm.run();
            }
        });
        Window w = getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = DensityUtils.dp2px(280f, context);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
    }
}
