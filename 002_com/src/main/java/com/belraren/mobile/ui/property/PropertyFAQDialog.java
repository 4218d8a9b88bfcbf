/*
 * Full-width help dialog showing three FAQ entries. Each entry is one TextView whose text is a
 * title span followed by a content span, in two colors. The ok button plays an elastic animation
 * and is given a listener that dismisses the dialog.
 */
package com.belraren.mobile.ui.property;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

public class PropertyFAQDialog extends Dialog {
  public PropertyFAQDialog(@NonNull Context context) {
    super(context, R.style.DialogStyle);
    setContentView(R.layout.dialog_property_faq);
    if (getWindow() != null) {
      WindowManager.LayoutParams attributes = getWindow().getAttributes();
      attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
      attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      getWindow().setAttributes(attributes);
    }
    bindFaqItems();
  }

  private void bindFaqItems() {
    setFaqItem(R.id.faq1, R.string.property_faq1_title, R.string.property_faq1_content);
    setFaqItem(R.id.faq2, R.string.property_faq2_title, R.string.property_faq2_content);
    setFaqItem(R.id.faq3, R.string.property_faq3_title, R.string.property_faq3_content);
    // Dismissal is handed to AnimationHelper as a listener, not called directly from the click.
    findViewById(R.id.ok).setOnClickListener(v -> AnimationHelper.playElasticAnimation(v, AnimationHelper.createDismissListener(PropertyFAQDialog.this)));
  }

  /**
   * Builds the title and content as separate SpannableStrings, colors each over its full length,
   * and joins them with TextUtils.concat, which keeps the spans. The title runs straight into the
   * content, so any spacing comes from the string resources. A missing id or a view that is not a
   * TextView throws inside the try, and the catch swallows it.
   */
  private void setFaqItem(int id, int titleId, int contentId) {
    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#f5be23"));
    ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(Color.parseColor("#4a4a4a"));
    SpannableString title = new SpannableString(getContext().getString(titleId));
    title.setSpan(foregroundColorSpan2, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    SpannableString message = new SpannableString(getContext().getString(contentId));
    message.setSpan(foregroundColorSpan1, 0, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    try {
      TextView textView = findViewById(id);
      textView.setText(TextUtils.concat(title, message));
    } catch (Exception ignored) {

    }
  }
}
