/*
 * Holds the template panel views of one tour video page and fades that panel in or out.
 */
package com.belraren.mobile.ui.tour;

import android.view.View;
import android.widget.TextView;

import com.belraren.mobile.ui.video.base.VideoPageAdapter;

import app.util.AnimationUtils2;

public class TourViewHolder extends VideoPageAdapter.BaseViewHolder {
    public TextView titleView;
    public View galleryView;
    public View recordButton;

    public void setGalleryVisible(boolean visible) {
        // Uses fade animations instead of setting visibility directly.
        if (visible) {
            AnimationUtils2.fadeIn(galleryView);
        } else {
            AnimationUtils2.fadeOut(galleryView);
        }
    }

}
