/*
 * Shows a warning dialog that reports a frame rate and a duration to the user and closes when its
 * confirm button is tapped.
 */
package com.belraren.mobile.ui.record;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belraren.mobile.widgets.HtmlTextView;
import com.belraren.shortvideo.R;

public class PerformanceLimitDialog extends Dialog {
    public PerformanceLimitDialog(Context context, int fps, int duration) {
        super(context, R.style.DialogStyle);

        // The layout must be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.dialog_record_performance_limit);
        findViewById(R.id.confirm).setOnClickListener(v -> dismiss());

        final Resources resources = getContext().getResources();
        // The fps value fills the format argument of the content string, which is rendered as
        // HTML; duration fills the plain-text tips line.
        final String content = resources.getString(R.string.record_warning_content, fps);
        ((HtmlTextView) findViewById(R.id.content)).setHtmlText(content);
        final String tips = resources.getString(R.string.record_warning_tips, duration);
        ((TextView) findViewById(R.id.tips)).setText(tips);

        // The window attributes are changed after the content is set so the dialog spans the full
        // screen width while its height follows its content.
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);
    }
}
