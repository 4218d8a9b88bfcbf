package com.belraren.mobile.ui.video.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * The tab pages of the gallery panel. The panel lies over the player, whose gesture layout also
 * takes horizontal swipes; while a finger is on the gallery, its swipes stay with the gallery.
 */
public class VideoGalleryViewPager extends ViewPager {

    public VideoGalleryViewPager(@NonNull Context context) {
        super(context);
    }

    public VideoGalleryViewPager(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getParent() != null) {
            int action = ev.getActionMasked();
            getParent().requestDisallowInterceptTouchEvent(
                    action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(ev);
    }
}
