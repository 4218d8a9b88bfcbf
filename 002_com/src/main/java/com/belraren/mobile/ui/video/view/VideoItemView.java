package com.belraren.mobile.ui.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belraren.mobile.ui.video.base.VideoPageAdapter;

/**
 * One page of the video pager (the root of item_video). It keeps the page's view holder and turns
 * taps on the page itself into item gestures: a single tap, a double tap at a point, a long press.
 */
public class VideoItemView extends FrameLayout {

    /** Gestures on a page, handled by the pager adapter. */
    public interface ItemGestureListener {
        void onItemClick();

        void onItemTap(View view, float x, float y);

        void onItemLongPress();
    }

    private VideoPageAdapter.BaseViewHolder viewHolder;
    private ItemGestureListener gestureListener;
    private final GestureDetector detector;

    public VideoItemView(Context context) {
        this(context, null);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onItemClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onItemTap(VideoItemView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onItemLongPress();
                }
            }
        });
    }

    public VideoPageAdapter.BaseViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(VideoPageAdapter.BaseViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public void setItemGestureListener(ItemGestureListener listener) {
        this.gestureListener = listener;
    }

    /** Puts a recycled page back to its first state before it is bound again. */
    public void reset() {
        setAlpha(1f);
        setTranslationX(0f);
        setTranslationY(0f);
        setTag(null);
    }

    /** Adds an effect image (the double-tap heart) over the page. */
    public void addImageView(android.widget.ImageView imageView, android.view.ViewGroup.LayoutParams params) {
        addView(imageView, params);
    }

    public void removeImageView(android.widget.ImageView imageView) {
        removeView(imageView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
