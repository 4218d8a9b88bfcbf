package com.belraren.mobile.ui.video.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * Shown by BaseActivity.showPrepareDialog while a video screen is being prepared: a spinner on a
 * transparent window.
 */
public class VideoActivityPrepareLaunchDialog extends Dialog {

    public VideoActivityPrepareLaunchDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
