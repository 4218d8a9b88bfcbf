/*
 * Shows a dismissible notice whose text comes from SentBuilder and calls an optional
 * SentDismissListener when it closes.
 */
package com.belraren.mobile.ui.rocket.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belraren.shortvideo.R;

import app.log.StringUtils;

public class SentDialog extends DialogFragment {

  private static final String TAG = SentDialog.class.getSimpleName();
  private SentDismissListener dismissListener;
  private String content;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setStyle(STYLE_NORMAL, R.style.com_anim_dialog);
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_rocket_sent, container, false);
    TextView contentView = view.findViewById(R.id.sent_content);
    ImageView dismiss = view.findViewById(R.id.sent_dismiss);
    // Null or empty content leaves the layout's own text in place.
    if (!StringUtils.isEmpty(content)) {
      contentView.setText(content);
    }
    dismiss.setOnClickListener((v) -> dismiss());
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Any dismissal, whether by the close icon or a cancel, reaches the listener.
    super.onDismiss(dialog);
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // Ignores the tag argument and adds under TAG with state loss allowed, so a call after
    // onSaveInstanceState does not throw.
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.add(this, TAG);
    transaction.commitAllowingStateLoss();
  }

  public void setDismissListener(SentDismissListener listener) {
    this.dismissListener = listener;
  }

  private void applyBuilder(SentBuilder builder) {
    this.content = builder.content;
  }

  public static class SentBuilder {

    private String content;

    public SentBuilder setContent(String content) {
      this.content = content;
      return this;
    }

    /**
     * Each call returns a new dialog that holds the content; the listener must be set on the
     * result.
     */
    public SentDialog build() {
      SentDialog bottomDialog = new SentDialog();
      bottomDialog.applyBuilder(this);
      return bottomDialog;
    }
  }

  public interface SentDismissListener {

    void onDismiss();
  }
}
