/*
 * A loading dialog with a text label and either a circular progress bar or a linear one.
 * setProgressText picks the bar: empty text shows the linear bar, and any other text sets the
 * circle from a percentage parsed out of it. show and dismiss notify the optional
 * ProgressCallback.
 */
package com.belraren.mobile.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belraren.mobile.widgets.CircleProgressBar;
import com.belraren.shortvideo.R;

import app.util.CommonUtils;

public class ProgressDialog extends Dialog {
    private TextView loadingText;
    private CircleProgressBar circleProgress;
    private ProgressBar linearProgress;

    private ProgressCallback callback;

    public ProgressDialog(@NonNull Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dlg_progress);

        loadingText = findViewById(R.id.loading_txt);
        circleProgress = findViewById(R.id.loading_progress);
        linearProgress = findViewById(R.id.loading_progress2);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

    /**
     * Example: "45%" loses the percent sign and sets the circle to 45. "abc" or "4.5" fail to
     * parse and leave the previous value. INVISIBLE keeps each bar's space in the layout, so
     * switching bars doesn't shift other views.
     */
    public void setProgressText(String text) {
        if (TextUtils.isEmpty(text)) {
            circleProgress.setVisibility(View.INVISIBLE);
            linearProgress.setVisibility(View.VISIBLE);
        } else {
            linearProgress.setVisibility(View.INVISIBLE);
            circleProgress.setVisibility(View.VISIBLE);
            if (text.contains("%")) {
                text = text.replace("%", "");
            }
            try {
                int progress = Integer.valueOf(text);
                circleProgress.setProgress(progress);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void dismiss() {
        // Skips dismissal entirely when CommonUtils.isActivityAlive reports false. onDismissed
        // fires only after a real dismiss.
        if (CommonUtils.isActivityAlive(getContext())) {
            super.dismiss();
            if (this.callback != null) {
                this.callback.onDismissed();
            }
        }
    }

    /**
     * 不触发任何回调以及逻辑直接dismiss
     */
    public void dismissDirectly() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        // onShown runs after super.show on every call.
        if (this.callback != null) {
            this.callback.onShown();
        }
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }
}
