/*
 * Popup guide that shows two bubbles at once on the activity window, one near the top-left and one
 * near the bottom-right. Each bubble closes when tapped or after five seconds through a delayed
 * click. Only the second popup is returned, so the coordinator hold ends and onDismissed runs when
 * that one closes.
 */
package com.belraren.mobile.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.belraren.shortvideo.R;

import app.log.ExecutorUtils;
import app.util.DensityUtils;
import app.util.ScreenMetrics;

public class RecordProgressGuide extends BasePopupGuide {
    static {
        register(RecordProgressGuide.class);
    }

    @NonNull
    @Override
    protected PopupWindow createPopup(Context context) {
        PopupWindow popupWindow1 = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View rootView1 = LayoutInflater.from(context).inflate(R.layout.layout_record_progress_bubble, null);
        // This listener also handles the timed close, and it skips dismissing when the activity is
        // already finishing.
        rootView1.setOnClickListener(v -> {
            if (context == null) {
                return;
            }

            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }

            popupWindow1.dismiss();
        });
        popupWindow1.setContentView(rootView1);
        popupWindow1.setClippingEnabled(true);
        // Falls back to the bubble's own view when the context is not an Activity.
        View parent1 = context instanceof Activity ? ((Activity) context).getWindow().getDecorView() : rootView1;
        popupWindow1.showAtLocation(parent1, Gravity.TOP | Gravity.LEFT, DensityUtils.dpToPx(50, context), DensityUtils.dpToPx(28, context));
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN)
                .postDelayed(rootView1::callOnClick, 5 * 1000);

        PopupWindow popupWindow2 = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View rootView2 = LayoutInflater.from(context).inflate(R.layout.layout_record_delete_bubble, null);
        rootView2.setOnClickListener((v) -> popupWindow2.dismiss());
        popupWindow2.setContentView(rootView2);
        popupWindow2.setClippingEnabled(true);
        // Example: on a 1080 px wide screen at density 3, (1080 − 180) / 4 − 120 gives an inset of
        // 105 px from the right edge.
        int offX = (ScreenMetrics.getInstance().getScreenWidth() - DensityUtils.dpToPx(60, context)) / 4
                - DensityUtils.dpToPx(40, context);
        int offY = DensityUtils.dpToPx(125, context);
        popupWindow2.showAtLocation(parent1, Gravity.RIGHT | Gravity.BOTTOM, offX, offY);
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).postDelayed(rootView2::callOnClick, 5 * 1000);

        // Returned so the base class attaches its dismiss listener to this popup only.
        return popupWindow2;
    }
}
