/*
 * Shows a centered, content-sized dialog from the to-tail cancel layout with confirm and cancel
 * buttons. Both buttons dismiss it, and confirm first runs the listener set through
 * setConfirmListener.
 */
package com.belraren.mobile.ui.internal;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belraren.shortvideo.R;

public class TopicVideoToTailCancelDialog extends Dialog {

    View.OnClickListener confirmListener;

    public TopicVideoToTailCancelDialog(Context context) {
        super(context, R.style.com_anim_dialog);
        setContentView(R.layout.dialog_topic_video_to_tail_cancel);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Wrap-content width and height with center gravity keep the dialog at its layout's
            // own size in the middle of the screen.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
        bindButtons(context);
    }

    private void bindButtons(Context context) {
        View confirmButton = findViewById(R.id.tv_confirm);
        View cancelButton = findViewById(R.id.tv_cancel);

        // The listener field is read at click time, so it may be set after construction; with none
        // set, confirm just dismisses.
        confirmButton.setOnClickListener((v) -> {
            if (null != confirmListener) {
                confirmListener.onClick(v);
            }
            dismiss();
        });

        cancelButton.setOnClickListener(v -> dismiss());
    }

    public TopicVideoToTailCancelDialog setConfirmListener(View.OnClickListener l) {
        confirmListener = l;
        return this;
    }
}
