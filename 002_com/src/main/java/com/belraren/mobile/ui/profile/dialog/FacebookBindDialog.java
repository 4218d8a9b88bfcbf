/*
 * Full-width dialog that collects a link in an EditText and passes it to a BindListener only when
 * the link's host contains "facebook". Empty or other input shows a toast and keeps the dialog
 * open. Tapping the title opens a help page in a web view, and taps that AnimationHelper flags as
 * double clicks are ignored.
 */
package com.belraren.mobile.ui.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.util.AnimationHelper;
import app.util.ConfigManager;
import app.util.NavigationUtils;
import app.log.StringUtils;


public class FacebookBindDialog extends Dialog {
  public interface BindListener {
    void onLinkSubmitted(String link);
  }

  public FacebookBindDialog(@NonNull Context context, BindListener listener) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_facebook_bind);
    if (getWindow() != null) {
      WindowManager.LayoutParams attributes = getWindow().getAttributes();
      attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
      attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      getWindow().setAttributes(attributes);
      // Opens the soft keyboard together with the dialog, so the link can be typed at once.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    String url = ConfigManager.getInstance().getShareDomain() + "/html/app/about/bind-account.html";
    findViewById(R.id.title).setOnClickListener(v -> {
      if (AnimationHelper.isDoubleClick()) return;
      NavigationUtils.navigateToWebView(getOwnerActivity(),url);
    });
    findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
    findViewById(R.id.confirm).setOnClickListener(v -> {
      EditText editText = findViewById(R.id.fb_link);
      String value = editText.getText().toString();
      if (!StringUtils.isEmpty(value)) {
        if (isFacebookUrl(value)) {
          // The listener is called before dismiss, so it runs while the dialog is still showing.
          listener.onLinkSubmitted(editText.getText().toString());
          dismiss();
        } else {
          ToastUtils.showCustomShortRes(R.string.facebook_bind_invalid_warn);
        }
      } else {
        ToastUtils.showCustomShortRes(R.string.facebook_bind_empty_warn);
      }
    });
  }

  private boolean isFacebookUrl(String url) {
    boolean rst = false;
    try {
      rst = java.net.URI.create(url).getHost().contains("facebook");
    } catch (Exception e2) {
      e2.printStackTrace();
    }
    return rst;
  }
}
