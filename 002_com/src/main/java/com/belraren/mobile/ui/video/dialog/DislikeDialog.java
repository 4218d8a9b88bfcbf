/*
 * Shows a full-width sheet at the bottom of the screen with three choices: dislike the video,
 * dislike the author, or cancel. Each dislike choice calls the matching method on the optional
 * listener and then closes the dialog, while cancel or a touch outside only closes it. setListener
 * returns the dialog so it can be chained after the constructor.
 */
package com.belraren.mobile.ui.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belraren.shortvideo.R;

public class DislikeDialog extends Dialog {
    /**
     * Null until setListener is called; the click handlers read it at click time and skip the
     * callback when it is null.
     */
    DislikeListener listener;

    public interface DislikeListener {
        void onDislikeVideo();

        void onDislikeAuthor();
    }


    public DislikeDialog(Context context) {
        super(context, R.style.LongPressMyVideoDialogStyle);

        setContentView(R.layout.dialog_video_dislike_option);

        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }

        // Must run after setContentView, because findViewById searches the inflated layout.
        bindClickListeners(context);
    }

    private void bindClickListeners(Context context) {
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_dislike_video).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDislikeVideo();
            }
            dismiss();
        });
        findViewById(R.id.tv_dislike_author).setOnClickListener(v -> {
            if (listener != null) {
                listener.onDislikeAuthor();
            }
            dismiss();
        });
    }

    public DislikeDialog setListener(DislikeListener listener) {
        this.listener = listener;
        return this;
    }


}
