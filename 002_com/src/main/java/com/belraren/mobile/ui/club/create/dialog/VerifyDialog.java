/*
 * Centered dialog with two verification choices: the review row reports 0 and the auto row reports
 * 1, after which the dialog dismisses. Cancel dismisses without reporting.
 */
package com.belraren.mobile.ui.club.create.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belraren.shortvideo.R;

public class VerifyDialog extends Dialog {
    private Listener listener;

    public interface Listener {

        void onVerifySelected(int verifyType);
    }

    public VerifyDialog(Context context, Listener listener) {
        super(context, R.style.MaterialDialogStyle);
        this.listener = listener;
        setContentView(R.layout.dialog_club_verify);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.ll_verify_review_container).setOnClickListener(v -> {
            if (this.listener != null) {
                // The listener runs before dismiss; a null listener only closes the dialog.
                this.listener.onVerifySelected(0);
            }
            dismiss();
        });
        findViewById(R.id.ll_verify_auto_container).setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onVerifySelected(1);
            }
            dismiss();
        });
        buildWindow();
    }

    /**
     * Full width, height sized to the content, centered, matching TypeDialog.
     */
    private void buildWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
}
