/*
 * Turns touches on the preview into focus and zoom requests for an OnScaleListener. Every event
 * goes first to a ScaleGestureDetector, whose callbacks read the listener's current zoom and then
 * step a float zoom that lives across the whole pinch. The same event is then checked for a
 * one-finger lift, which is reported as a focus tap. Nothing happens on either path until a
 * listener is set.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

/**
 * The recorder's camera preview: a tap asks to focus there (a 100px box around the touch) and a
 * pinch zooms, between 0 and the camera's maximum zoom.
 */
public class ScaleTextureView extends TextureView {

    public interface OnScaleListener {
        void onFocus(Rect rect);

        void onZoom(int value);

        int getCurrentZoom();

        int getMaxZoom();
    }

    private static final int FOCUS_HALF_SIZE = 50;
    private OnScaleListener scaleListener;
    private final ScaleGestureDetector scaleDetector;
    /**
     * The running zoom of the current pinch, seeded in onScaleBegin. It is kept as a float so that
     * fractional steps add up across onScale calls, and only its int cast is reported.
     */
    private float zoom;
    /**
     * Set when a second finger goes down and cleared on the next first-finger down, so a gesture
     * that ends in a pinch never counts as a tap.
     */
    private boolean multiTouch;

    public ScaleTextureView(Context context) {
        this(context, null);
    }

    public ScaleTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // The pinch starts from the camera's actual zoom; with no listener, the value left
                // from the previous pinch is used.
                if (scaleListener != null) zoom = scaleListener.getCurrentZoom();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scaleListener == null) return false;
                int max = scaleListener.getMaxZoom();
                // The added (factor - 1) * max term lets zoom climb from 0, which a plain product
                // could not. With max 10, zoom 4 and factor 1.1: 4.4 + 1 = 5.4, reported as 5.
                // With factor 0.9: 3.6 - 1 = 2.6. The result is clamped to 0..max.
                zoom = Math.max(0, Math.min(max, zoom * detector.getScaleFactor() + (detector.getScaleFactor() - 1) * max));
                scaleListener.onZoom((int) zoom);
                return true;
            }
        });
    }

    public void setOnScaleListener(OnScaleListener listener) {
        this.scaleListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees the event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) multiTouch = false;
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) multiTouch = true;
        // A tap is a lift with no second pointer since the down and no scale under way. The box is
        // not clipped to the view: a touch at x=20 gives a left edge of -30.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !multiTouch && !scaleDetector.isInProgress() && scaleListener != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            scaleListener.onFocus(new Rect(x - FOCUS_HALF_SIZE, y - FOCUS_HALF_SIZE, x + FOCUS_HALF_SIZE, y + FOCUS_HALF_SIZE));
            // Runs the view's normal click handling, including any click listener, for the tap.
            performClick();
        }
        // Always consumes the event, so the view keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
