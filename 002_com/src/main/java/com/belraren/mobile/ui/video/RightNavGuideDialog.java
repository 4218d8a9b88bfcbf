package com.belraren.mobile.ui.video;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belraren.shortvideo.R;

/**
 * The one-time hint that a swipe to the left opens the author's works beside the video. Any tap
 * closes it; showing marks the guide shown.
 */
public class RightNavGuideDialog extends Dialog {

    public RightNavGuideDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView hint = new TextView(activity);
        hint.setText(R.string.right_nav_guide_hint);
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(16);
        hint.setGravity(Gravity.CENTER);
        hint.setOnClickListener(v -> dismiss());
        setContentView(hint);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x99000000));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /** Marked shown as it shows, so the pages bound while it is open show no second one. */
    @Override
    public void show() {
        RightNavGuideState.getInstance().markGuideShown();
        super.show();
    }
}
