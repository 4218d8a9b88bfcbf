/*
 * Standalone once-only hint popup that sits outside the Guide registry. Its shown flag lives in
 * CommonPrefs under its own key and is loaded once at construction. showIfNeeded() measures the
 * content, places it above the anchor near the anchor's right edge, and schedules an automatic
 * dismiss after five seconds. It persists the flag right away, so the hint does not show again
 * even if it is closed early.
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
 * Shows the gallery newbie guide once
 */
public class GalleryNewbieGuide {
    private static final String GALLERY_SHOWN_KEY = "IS_GALLERY_NEWBIE_GUIDE_SHOWED";
    /**
     * In-memory copy of the preference that only setShown changes, so writes made by another
     * instance after construction are not seen here.
     */
    private boolean shown;
    private PopupWindow popup;

    public GalleryNewbieGuide() {
        this.shown = loadShownFlag();
    }

    private void showPopup(Context context, View anchor) {
        View contentView = LayoutInflater.from(context)
                .inflate(R.layout.view_guide_gallery_newbie, null, false);
        this.popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setOnClickListener(view -> popup.dismiss());
        // The popup is WRAP_CONTENT, so both specs become UNSPECIFIED and the view reports its
        // natural size, which the offsets below need.
        int widthSpec = toMeasureSpec(popup.getWidth());
        int heightSpec = toMeasureSpec(popup.getHeight());
        contentView.measure(widthSpec, heightSpec);
        int margin = DensityUtils.dpToPx(8f, context);
        // Example: a 200 px anchor, 150 px content and an 8 dp margin (24 px at density 3) give
        // xOff 26, so the popup's right edge sits 24 px inside the anchor's.
        int xOff = anchor.getWidth() - contentView.getMeasuredWidth() - margin;
        // Shifting up by the anchor height plus the content height moves the drop-down from below
        // the anchor to just above it.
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
        CommonPrefs.getInstance().putBoolean(GALLERY_SHOWN_KEY, shown);
    }

    private boolean loadShownFlag() {
        return CommonPrefs.getInstance().getBoolean(GALLERY_SHOWN_KEY, false);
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
