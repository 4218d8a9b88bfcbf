/*
 * Centered dialog offering three club type rows. Tapping a row reports an int code to the listener
 * and then dismisses the dialog. Cancel only dismisses, with no report.
 */
package com.belraren.mobile.ui.club.create.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belraren.shortvideo.R;

public class TypeDialog extends Dialog {
    private Listener listener;

    public interface Listener {

        void onTypeSelected(int type);
    }

    public TypeDialog(Context context, Listener listener) {
        super(context, R.style.MaterialDialogStyle);
        this.listener = listener;
        setContentView(R.layout.dialog_club_type);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            dismiss();
        });
        findViewById(R.id.ll_property_non_public_container).setOnClickListener(v -> {
            if (this.listener != null) {
                // Codes follow the view ids, not the order of these handlers: the public row gives
                // 0, non-public gives 1 and private gives 2.
                this.listener.onTypeSelected(1);
            }
            // The listener is called before dismiss; with no listener the dialog still closes.
            dismiss();
        });
        findViewById(R.id.ll_property_private_container).setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onTypeSelected(2);
            }
            dismiss();
        });
        findViewById(R.id.ll_property_public_container).setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onTypeSelected(0);
            }
            dismiss();
        });
        buildWindow();
    }

    /**
     * Full width, height sized to the content, centered on screen.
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
