/*
 * Shows a full-screen, dimmed option sheet for a chat message with delete, an optional report item
 * and cancel. The constructor inflates the layout, wires the clicks and sizes the window. Callers
 * then set an OptionListener and, when the layout has a report item, show or hide it with
 * setReportVisible.
 */
package com.belraren.mobile.ui.chat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belraren.shortvideo.R;

public class ChatMessageOptionDialog extends Dialog {
    public static final String TAG = ChatMessageOptionDialog.class.getSimpleName();

    private OptionListener optionListener;
    private View reportView;

    public ChatMessageOptionDialog(Context context) {
        super(context, R.style.DialogStyle);

        setContentView(R.layout.dialog_chat_message_options);

        // The window is stretched to fill its parent below, so the root view spans the screen and
        // a tap on it dismisses the dialog, just like cancel.
        findViewById(R.id.root_view).setOnClickListener(v -> dismiss());

        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

        // Delete and report only forward to the listener and never dismiss the dialog themselves.
        // With no listener set, the tap does nothing.
        findViewById(R.id.tv_delete).setOnClickListener(v -> {
            if (optionListener != null) {
                optionListener.onDelete();
            }
        });

        // The layout may have no report item, so reportView can stay null and every use checks it
        // first.
        reportView = findViewById(R.id.tv_report);
        if (reportView != null) {
            reportView.setOnClickListener(v -> {
                if (optionListener != null) {
                    optionListener.onReport();
                }
            });
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        Window win = getWindow();
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            // Dims whatever lies behind the window by a factor of 0.4.
            params.dimAmount = 0.4f;
            win.setAttributes(params);
        }
    }

    public void setReportVisible(boolean visible) {
        if (reportView == null) {
            return;
        }
        // GONE rather than INVISIBLE, so a hidden report item takes up no space.
        reportView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public interface OptionListener {
        /**
         * 举报
         */
        void onReport();

        /**
         * 删除
         */
        void onDelete();
    }
}
