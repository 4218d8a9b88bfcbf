/*
 * Draws a selection window over a video thumbnail strip, dims the strip on either side of it, and
 * lets the user drag it by touch. The window is one thumbnail slot wide, and horizontal pixels map
 * linearly to video time through timelineWidth and videoDuration. Each touch moves and redraws the
 * window, and when the touch ends the listener receives the window's start and end times.
 */
package com.belraren.mobile.ui.record.cover;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.belraren.mobile.ui.record.local.VideoCutConfig;

import app.util.DensityUtils;
import app.util.ScreenMetrics;

public class CoverDrawView extends View {

    /**
     * This field is static, so setVideoDuration on any instance changes time conversion for every
     * instance.
     */
    private static long videoDuration;
    /**
     * This field is static and is reset by each constructor, so it is shared by every instance.
     */
    private static long timelineWidth;
    private Paint borderPaint;
    private long coverTime = 0x00;
    private OnCoverListener coverListener;
    private Paint maskPaint;
    private int selectionWidth;
    /**
     * This is the left edge of the window in pixels; after each touch it lies between 0 and
     * timelineWidth - selectionWidth.
     */
    private float offsetX;


    public CoverDrawView(Context context) {
        super(context);
        initPaints(context);
    }

    public CoverDrawView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    private void initPaints(Context context) {
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.YELLOW);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0x7f000000);

        // The screen width minus 30 dp is split into THUMB_COUNT slots. For example, 990 px split
        // into 8 slots gives a 123 px window and a 984 px timeline, and the 6 px remainder is
        // dropped.
        int width = ScreenMetrics.getInstance().getScreenWidth()
                - DensityUtils.dipToPx(30, context);
        selectionWidth = width / VideoCutConfig.THUMB_COUNT;
        timelineWidth = selectionWidth * VideoCutConfig.THUMB_COUNT;
    }

    /**
     * An offset whose ceiling is 0 or less, such as -0.5, snaps to 0. The else branch pulls the
     * window back so its right edge stays on the timeline.
     */
    private void clampOffset() {
        // Check bound
        if (Math.ceil(offsetX) <= 0) {
            offsetX = 0;
        } else if (offsetX + selectionWidth > timelineWidth) {
            offsetX = timelineWidth - selectionWidth;
        }
    }

    public long getCoverTime() {
        return coverTime;
    }

    public float getEndTime() {
        return pixelToTime(offsetX + selectionWidth);
    }

    public float getStartTime() {
        return pixelToTime(offsetX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn before layout gives the view a size.
        if (width != 0 && height != 0) {
            // The first two rects dim the strip left and right of the window, and the third
            // outlines the window.
            canvas.drawRect(0, 0, offsetX, height, maskPaint);
            canvas.drawRect(offsetX + selectionWidth, 0, width, height, maskPaint);
            canvas.drawRect(offsetX, 0, offsetX + selectionWidth, height, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The finger's x becomes the window's left edge, so the window extends to the
                // right of the finger instead of centring on it.
                offsetX = event.getX();
                clampOffset();
                invalidate();

                break;

            case MotionEvent.ACTION_MOVE:
                offsetX = event.getX();
                clampOffset();
                invalidate();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears only on release or cancel, so dragging does not send a stream
                // of updates.
                if (coverListener != null) {
                    coverListener.onRangeChanged(pixelToTime(offsetX), pixelToTime(offsetX + selectionWidth));
                }

                break;
        }

        return true;
    }

    public void setCoverTime(long coverTime) {
        this.coverTime = coverTime;
    }

    public void setOnCoverListener(OnCoverListener coverListener) {
        this.coverListener = coverListener;
    }

    float pixelToTime(float x) {
        // For example, x = 492 on a 984 px timeline of a 10000 ms video gives 5000. A zero
        // timelineWidth makes the float division return NaN or infinity.
        return (float) x / timelineWidth * videoDuration;
    }

    public void resetOffset() {
        // This does not call invalidate, so the window moves on screen only at the next draw.
        offsetX = 0.0f;
    }

    public void setStartTime(long time) {
        // The time becomes the left edge directly, with no clampOffset or redraw.
        float start = timeToPixel(time);
        offsetX = start;
    }

    float timeToPixel(long x) {
        // This is the inverse of pixelToTime: 5000 ms of a 10000 ms video on a 984 px timeline
        // gives 492.
        return (float) x / videoDuration * timelineWidth;
    }

    public void setVideoDuration(long time) {
        videoDuration = time;
    }

    public interface OnCoverListener {
        void onRangeChanged(float start, float end);
    }

}
