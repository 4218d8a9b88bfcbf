/*
 * Shows a dismissible dialog with the user's avatar, built through RunOutBuilder. It notifies an
 * optional RunOutDismissListener whenever it closes.
 */
package com.belraren.mobile.ui.rocket.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.DensityUtils;

public class RunOutDialog extends DialogFragment {

  private static final String TAG = RunOutDialog.class.getSimpleName();
  private RunOutDismissListener dismissListener;
  private String avatarUrl;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The style is set before super.onCreate so the Dialog the fragment builds afterwards uses it.
    setStyle(STYLE_NORMAL, R.style.com_anim_dialog);
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_rocket_run_out, container, false);
    ImageView dismiss = view.findViewById(R.id.run_out_dismiss);
    SimpleDraweeView iconView = view.findViewById(R.id.user_avatar);
    // With no URL the bundled default avatar is shown; otherwise the image is requested at 32dp
    // converted to pixels in both dimensions, which keeps the decoded bitmap small.
    if (StringUtils.isEmpty(avatarUrl)) {
      iconView.setActualImageResource(R.drawable.icon_default_avatar);
    } else {
      int targetSize = DensityUtils.dpToPx(32f, getContext());
      ImageLoaderHelper.getLoader().displayImage(avatarUrl, iconView,
          new ResizeOptions(targetSize, targetSize));
    }
    dismiss.setOnClickListener((v) -> dismiss());
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // TAG is used in place of the given tag; commitAllowingStateLoss avoids an exception when the
    // host state is already saved.
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.add(this, TAG);
    transaction.commitAllowingStateLoss();
  }

  public void setDismissListener(RunOutDismissListener listener) {
    this.dismissListener = listener;
  }

  /**
   * Only the avatar URL passes from the builder, and it is held in a field rather than in fragment
   * arguments.
   */
  private void applyBuilder(RunOutBuilder builder) {
    this.avatarUrl = builder.avatarUrl;
  }

  public static class RunOutBuilder {

    private String avatarUrl;

    public RunOutBuilder setAvatarUrl(String avatarUrl) {
      this.avatarUrl = avatarUrl;
      return this;
    }

    public RunOutDialog build() {
      RunOutDialog bottomDialog = new RunOutDialog();
      bottomDialog.applyBuilder(this);
      return bottomDialog;
    }
  }

  public interface RunOutDismissListener {

    void onDismiss();
  }
}
