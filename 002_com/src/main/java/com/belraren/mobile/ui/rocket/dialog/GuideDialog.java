/*
 * Shows a guide dialog with an optional title, text and avatar, built through GuideBuilder. Every
 * dismissal writes a marker string to CommonPrefs under SHOW_GUIDE_KEY and then notifies the
 * optional GuideDismissListener. Callers can read that key to decide whether to show the guide
 * again.
 */
package com.belraren.mobile.ui.rocket.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.belraren.library.image.ImageLoaderHelper;
import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.pref.CommonPrefs;
import app.util.DensityUtils;

public class GuideDialog extends DialogFragment {

  /**
   * Public so callers can check the same preference key that onDismiss writes; the value stored
   * under it is always the fixed marker "SHOWED_ROCKET_GUIDE".
   */
  public static final String SHOW_GUIDE_KEY = "should_show_rocket_guide_1.4.5";
  public static final String TAG = GuideDialog.class.getSimpleName();
  private String title;
  private String content;
  private String avatarUrl;
  private GuideDismissListener dismissListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setStyle(STYLE_NORMAL, R.style.com_anim_dialog);
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_rocket_guide, container, false);
    TextView guideTitle = view.findViewById(R.id.guide_title);
    TextView guideContent = view.findViewById(R.id.guide_content);
    SimpleDraweeView iconView = view.findViewById(R.id.guide_user_head_icon);
    ImageView dismiss = view.findViewById(R.id.guide_dismiss);
    // A null or empty title or content leaves the text the layout defines, so these builder
    // setters are optional.
    if (!StringUtils.isEmpty(title)) {
      guideTitle.setText(this.title);
    }
    if (!StringUtils.isEmpty(content)) {
      guideContent.setText(this.content);
    }

    // With no URL the bundled default avatar is shown; otherwise the image is loaded resized to
    // 32dp square, converted to pixels.
    if (StringUtils.isEmpty(avatarUrl)) {
      iconView.setActualImageResource(R.drawable.icon_default_avatar);
    } else {
      int targetIconSize = DensityUtils.dpToPx(32F, getContext());
      ImageLoaderHelper.getLoader().displayImage(avatarUrl, iconView,
          new ResizeOptions(targetIconSize, targetIconSize));
    }
    dismiss.setOnClickListener((v) -> {
      GuideDialog.this.dismiss();
    });
    return view;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Remember that the guide has already been shown.
    CommonPrefs.getInstance().putString2(SHOW_GUIDE_KEY, "SHOWED_ROCKET_GUIDE");
    // The marker is written before the listener runs, so the listener already sees the guide as
    // shown.
    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  /**
   * Adds the fragment under TAG whatever tag is passed, and commits with state loss allowed so the
   * call does not throw after the host saved its state.
   */
  @Override
  public void show(FragmentManager manager, String tag) {
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.add(this, TAG);
    transaction.commitAllowingStateLoss();
  }

  public void setDismissListener(GuideDismissListener listener) {
    this.dismissListener = listener;
  }

  /**
   * Copies builder values into fields only; they are not kept in fragment arguments, so a
   * recreated instance shows the layout defaults and the default avatar.
   */
  private void applyBuilder(GuideBuilder builder) {
    this.title = builder.title;
    this.content = builder.content;
    this.avatarUrl = builder.avatarUrl;
  }


  /**
   * Each setter is optional and returns the builder for chaining; build creates a new dialog on
   * each call.
   */
  public static class GuideBuilder {

    private String title;
    private String content;
    private String avatarUrl;

    public GuideBuilder setContent(String content) {
      this.content = content;
      return this;
    }

    public GuideBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    public GuideBuilder setAvatarUrl(String avatarUrl) {
      this.avatarUrl = avatarUrl;
      return this;
    }

    public GuideDialog build() {
      GuideDialog bottomDialog = new GuideDialog();
      bottomDialog.applyBuilder(this);
      return bottomDialog;
    }
  }

  public interface GuideDismissListener {

    void onDismiss();
  }
}
