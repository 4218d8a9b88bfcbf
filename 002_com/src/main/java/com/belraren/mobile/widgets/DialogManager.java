/*
 * Manages one AlertDialog created from a stored builder, for a bottom picture-source sheet and a
 * progress dialog. Each show method first checks isContextValid. The picture sheet reuses the
 * current dialog. Each progress call creates a new dialog from the builder, so dismiss, hide and
 * isShowing then act on that newest dialog. The cancelable and canceledOnTouchOutside fields are
 * defaults used only by the progress overloads.
 */
package com.belraren.mobile.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.log.LogUtils;

import com.belraren.shortvideo.R;

public class DialogManager {
    private Context context;
    private String TAG = DialogManager.class.getSimpleName();
    private AlertDialog.Builder builder;
    private Dialog dialog;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;

    public DialogManager(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
        dialog = builder.create();
    }

    /**
     * Checked in this order: null context, a dialog without a window, then an Activity that is
     * finishing or destroyed. The first failing check is logged and returns false.
     */
    public boolean isContextValid() {
        if (context == null) {
            LogUtils.logE(TAG, "Fragment " + this + " not attached to Activity");
            return false;
        } else if (dialog != null && dialog.getWindow() == null) {
            LogUtils.logE(TAG, "window null");
            return false;
        } else if ((context instanceof Activity && ((Activity) context).isFinishing())) {
            LogUtils.logE(TAG, "activity is finishing");
            return false;
        } else if ((context instanceof Activity && ((Activity) context).isDestroyed())) {
            LogUtils.logE(TAG, "activity is isDestroyed");
            return false;
        }
        return true;
    }

    /**
     * Also skips dismissal when there is no context or no dialog window. dismissAll does the same
     * thing.
     */
    public void dismiss() {
        // Once the Activity is destroyed, this returns without dismissing.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        if (context != null && dialog != null && dialog.getWindow() != null) {
            dialog.dismiss();
        }
    }

    public void dismissAll() {
        dismiss();
    }

    public void hide() {
        if (dialog != null) {
            dialog.hide();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public DialogManager(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
        dialog = builder.create();
        this.cancelable = cancelable;
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public interface OnPicSelectListener {
        void onTakePic();

        void onChooseAlbum();
    }

    public interface OnActionListener {
        void onAction();
    }

    public interface CancelableCallback {
        void onConfirm();

        void onCancel();
    }

    public void showPicSelectDialog(OnPicSelectListener listener) {
        if (!isContextValid()) {
            LogUtils.logVerbose(TAG, "activity valid");
            return;
        }
        // A dialog that is already visible is hidden and shown again rather than recreated.
        if (dialog.isShowing()) {
            dialog.hide();
        }
        dialog.show();

        Window window = dialog.getWindow();
        // The content is set after show() because AlertDialog installs its own content when first
        // shown, which would replace an earlier layout.
        window.setContentView(R.layout.layout_pic_select_dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, content height and bottom gravity, with no window background, make the
        // dialog sit as a sheet along the bottom edge.
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        window.setBackgroundDrawable(null);
        window.setWindowAnimations(R.style.DialogAnimation);

        Button cancelButton = (Button) window.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both choice buttons call the listener first, if one was given, and then dismiss.
        Button takePicButton = (Button) window.findViewById(R.id.take_pic);
        takePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTakePic();
                }

                dismiss();
            }
        });

        Button chooseAlbumButton = (Button) window.findViewById(R.id.choose_album);

        chooseAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChooseAlbum();
                }
                dismiss();
            }
        });
    }

    /**
     * Each shorter overload fills in a default and ends in the four-argument form: the cancelable
     * field, then no dismiss listener, then the canceledOnTouchOutside field.
     */
    public void showProgressDialog(String content) {
        showProgressDialog(content, cancelable);
    }

    public void showProgressDialog(String content, boolean cancelable) {
        showProgressDialog(content, cancelable, null);
    }

    public void showProgressDialog(String content, boolean cancelable,
            DialogInterface.OnDismissListener dismissListener) {
        showProgressDialog(content, cancelable, canceledOnTouchOutside, dismissListener);
    }

    public void showProgressDialog(String content, boolean cancelable,
            boolean canceledOnTouchOutside, DialogInterface.OnDismissListener dismissListener) {
        if (!isContextValid()) {
            LogUtils.logW(TAG, "showProgressDialog ActivityInvalid");
            return;
        }
        // The old dialog is dismissed before it is replaced, since the field will no longer
        // reference it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        if (context != null) {
            dialog.show();
        }

        // The layout is set after show() for the same reason as in showPicSelectDialog, and a
        // transparent window background leaves only the layout visible.
        dialog.setContentView(R.layout.layout_progress_dialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);

        TextView textView = (TextView) dialog.findViewById(R.id.tv_tip);
        // Empty or null content keeps whatever tip text the layout defines.
        if (!TextUtils.isEmpty(content)) {
            textView.setText(content);
        }
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }
}
