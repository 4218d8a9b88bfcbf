/*
 * Shows a centered, content-sized dialog from the to-tail layout with confirm and cancel buttons.
 * Either button closes it, and a confirm tap first calls the listener given to setConfirmListener.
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

public class TopicVideoToTailDialog extends Dialog {

    View.OnClickListener confirmListener;

    public TopicVideoToTailDialog(Context context) {
        super(context, R.style.com_anim_dialog);
        setContentView(R.layout.dialog_topic_video_to_tail);
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Wrap-content size with center gravity keeps the window as small as the layout and
            // centered on screen.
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

        // The listener is looked up when the button is tapped, so setting it after construction
        // still works; without one, confirm only dismisses.
        confirmButton.setOnClickListener((v) -> {
            if (null != confirmListener) {
                confirmListener.onClick(v);
            }
            dismiss();
        });

        cancelButton.setOnClickListener(v -> dismiss());
    }

    public TopicVideoToTailDialog setConfirmListener(View.OnClickListener l) {
        confirmListener = l;
        return this;
    }
}
