/*
 * Bottom-anchored, full-width dialog with two choices that reports 1 for the boy option and 2 for
 * the girl option to its listener, then dismisses itself.
 */
package com.belraren.mobile.ui.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belraren.shortvideo.R;

public class SexSelectDialog extends Dialog {

  public interface SexSelectListener {
    void onSexSelected(int sex);
  }

  public SexSelectDialog(Context context, SexSelectListener listener) {
    super(context, R.style.DialogStyle_Bottom);
    setContentView(R.layout.dialog_select_sex);
    // The listener runs before dismiss, so it is called while the dialog is still showing.
    findViewById(R.id.sex_boy).setOnClickListener(v -> {
      listener.onSexSelected(1);
      dismiss();
    });
    findViewById(R.id.sex_girl).setOnClickListener(v -> {
      listener.onSexSelected(2);
      dismiss();
    });
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = window.getAttributes();
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.gravity = Gravity.BOTTOM;
    window.setAttributes(layoutParams);
  }
}
