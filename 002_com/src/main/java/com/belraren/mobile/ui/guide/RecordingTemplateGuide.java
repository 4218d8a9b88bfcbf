/*
 * Once-only hint popup with the same mechanics as the gallery hint but its own preference key. The
 * flag is read once in the constructor. showIfNeeded() returns early without an anchor, and
 * otherwise measures the content and shows it just above the anchor near its right edge. It
 * schedules an automatic dismiss after five seconds and saves the flag immediately, so an early
 * close still counts as shown.
 */
package com.belraren.mobile.ui.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

import com.belraren.shortvideo.R;

import app.pref.CommonPrefs;
import app.log.ExecutorUtils;
import app.util.DensityUtils;

/**
 * Shows the recording template newbie guide once
 */
public class RecordingTemplateGuide {
    private static final String RECORDING_SHOWN_KEY = "IS_RECORDING_TEMPLATE_NEWBIE_GUIDE_SHOWED";
    /**
     * Cached copy of the stored flag; it changes only through setShown, so preference writes made
     * elsewhere after construction are not reflected here.
     */
    private boolean shown;
    private PopupWindow popup;

    public RecordingTemplateGuide() {
        this.shown = loadShownFlag();
    }

    private void showPopup(Context context, View anchor) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.view_guide_recording_template_newbie, null, false);
        this.popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setOnClickListener(view -> popup.dismiss());
        // Both popup dimensions are WRAP_CONTENT, so the specs are UNSPECIFIED and measuring
        // yields the content's natural size for the offset math.
        int widthSpec = toMeasureSpec(popup.getWidth());
        int heightSpec = toMeasureSpec(popup.getHeight());
        contentView.measure(widthSpec, heightSpec);
        int margin = DensityUtils.dpToPx(8f, context);
        // Example: a 300 px anchor, 120 px content and an 8 dp margin (16 px at density 2) give
        // xOff 164, so the popup ends 16 px short of the anchor's right edge.
        int xOff = anchor.getWidth() - contentView.getMeasuredWidth() - margin;
        // A negative offset of anchor height plus content height lifts the popup from below the
        // anchor to just above it.
        int yOff = -(anchor.getHeight() + contentView.getMeasuredHeight());
        PopupWindowCompat.showAsDropDown(popup, anchor, xOff, yOff, Gravity.START);
        ExecutorUtils.getHandler(ExecutorUtils.TYPE_MAIN).postDelayed(this::dismiss, 5000);
        setShown(true);
    }

    private int toMeasureSpec(int size) {
        int mode = View.MeasureSpec.EXACTLY;
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mode = View.MeasureSpec.UNSPECIFIED;
        }

        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    private void setShown(boolean shown) {
        this.shown = shown;
        CommonPrefs.getInstance().putBoolean(RECORDING_SHOWN_KEY, shown);
    }

    private boolean loadShownFlag() {
        return CommonPrefs.getInstance().getBoolean(RECORDING_SHOWN_KEY, false);
    }

    private boolean isPopupShowing() {
        if (popup == null) {
            return false;
        }

        return popup.isShowing();
    }

    private boolean shouldShow() {
        return !shown;
    }

    public void showIfNeeded(Context context, View anchor) {
        if (anchor == null) {
            return;
        }

        if (shouldShow()) {
            showPopup(context, anchor);
        }
    }

    public void dismiss() {
        if (isPopupShowing()) {
            dismissPopup();
        }
    }

    private void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

}
