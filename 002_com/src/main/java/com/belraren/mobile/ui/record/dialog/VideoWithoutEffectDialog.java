/*
 * Centered confirmation dialog with confirm and cancel buttons that cannot be closed by touching
 * outside. A button tap dismisses the dialog only when a ConfirmListener has been set, and only
 * the confirm button then calls onConfirm with this dialog.
 */
package com.belraren.mobile.ui.record.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

public class VideoWithoutEffectDialog extends Dialog implements View.OnClickListener {

  private ConfirmListener confirmListener;

  public VideoWithoutEffectDialog(@NonNull Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_upload_video_without_effect);

    findViewById(R.id.btn_confirm).setOnClickListener(this);
    findViewById(R.id.btn_cancel).setOnClickListener(this);
  }

  public static VideoWithoutEffectDialog create(Activity activity) {
    VideoWithoutEffectDialog confirmDialog = new VideoWithoutEffectDialog(activity);
    // Outside touches do not close the dialog, so the buttons, or code calling dismiss, are the
    // way out.
    confirmDialog.setCanceledOnTouchOutside(false);
    Display display = activity.getWindowManager().getDefaultDisplay();
    WindowManager.LayoutParams lp = confirmDialog.getWindow().getAttributes();
    // Full display width, centered vertically and horizontally.
    lp.width = display.getWidth();
    lp.gravity = Gravity.CENTER;
    confirmDialog.getWindow().setAttributes(lp);
    return confirmDialog;
  }

  @Override
  public void dismiss() {
    super.dismiss();
  }

  public void setConfirmListener(ConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
  }

  @Override
  public void onClick(View v) {
    // Without a listener, neither button closes the dialog.
    if (confirmListener == null) {
      return;
    }

    // The dialog is dismissed first, so onConfirm receives a dialog that is already closed.
    dismiss();
    if (v.getId() == R.id.btn_confirm) {
      confirmListener.onConfirm(this);
    }
  }

  @Override
  public void show() {
    super.show();
  }

  public interface ConfirmListener {
    void onConfirm(Dialog dialog);
  }
}
