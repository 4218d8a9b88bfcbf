/*
 * Popup guide that shows a bubble pointing at an anchor view. It closes on a tap, a touch outside,
 * or after a five-second timer.
 */
package com.belraren.mobile.ui.guide;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.belraren.mobile.ui.main.view.BubbleView;
import com.belraren.shortvideo.R;

import app.util.DensityUtils;

public class TapFolloweeGuide extends BasePopupGuide {
    private View anchorView;
    /**
     * Auto-dismiss delay in milliseconds, 5000; nothing in this class changes it.
     */
    private long dismissDelay = 1000L * 5;

    static {
        register(TapFolloweeGuide.class);
    }

    @NonNull
    @Override
    protected PopupWindow createPopup(Context context) {
        PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(R.layout.view_guide_tap_followee, null);
        BubbleView bubbleView = view.findViewById(R.id.bv_guide_tab_followee);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // Shifted 30 dp left of the drop-down spot below the anchor.
        popupWindow.showAsDropDown(anchorView, -DensityUtils.dpToPx(30, context), 0, Gravity.CENTER);
        // Passes the anchor to the bubble after the popup has been placed.
        bubbleView.setAnchor(anchorView);

        view.setOnClickListener(v -> popupWindow.dismiss());
        view.postDelayed(() -> {
            // The isShowing check skips the timer's dismiss when a tap or an outside touch already
            // closed the popup.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }, dismissDelay);

        return popupWindow;
    }

    /**
     * Must be called before show(), because the anchor is used both for placement and by the
     * bubble.
     */
    public TapFolloweeGuide setAnchor(View anchor) {
        this.anchorView = anchor;
        return this;
    }


}
