/*
 * Draws camera hints over the preview: a focus rectangle and the current zoom factor, both driven
 * by FocusListener callbacks. Each callback sets a visibility flag, redraws, and re-arms a hide
 * Runnable on a Handler, cancelling the pending one first so only the latest timeout applies. The
 * hide tasks clear their flag and redraw, and resetHints queues both to clear everything.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

public class CameraHintView extends View implements FocusListener {

    private static final int COLOR_FOCUS_RECT = 0xEED7D7D7;
    private static final int COLOR_FOCUS_ACTIVE = 0xEE00FF00;
    private static final int COLOR_FOCUS_IDLE = 0xEEFF0000;
    private static final int COLOR_TEXT = Color.WHITE;

    private Paint rectPaint;
    private Paint textPaint;

    /**
     * Created with the no-argument constructor, so it runs tasks on the looper of the thread that
     * builds the view.
     */
    private Handler handler;
    private Runnable hideRectTask, hideZoomTask;
    private boolean showRect;
    private boolean showZoom;
    private Rect focusRect;
    private float zoomRatio;

    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public CameraHintView(Context context) {
        super(context);

        initPaints();
    }

    private void initPaints() {
        handler = new Handler();
        hideRectTask = new Runnable() {
            @Override
            public void run() {
                showRect = false;
                invalidate();
            }
        };

        hideZoomTask = new Runnable() {
            @Override
            public void run() {
                showZoom = false;
                invalidate();
            }
        };

        rectPaint = new Paint();
        rectPaint.setStyle(Paint.Style.STROKE);
        // This 1dp stroke is replaced by a fixed 3px stroke in onDraw.
        rectPaint.setStrokeWidth(dpToPx(1));

        textPaint = new Paint();
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setStrokeWidth(1f);
        textPaint.setColor(COLOR_TEXT);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dpToPx(16));
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
    }

    @Override
    public void setFocused(boolean success) {
        showRect = true;
        // Keeps the rectangle from the last onFocusRectChanged and only recolours it by focus
        // result; it disappears 400 ms later.
        rectPaint.setColor(success ? COLOR_FOCUS_ACTIVE : COLOR_FOCUS_IDLE);

        handler.removeCallbacks(hideRectTask);
        handler.postDelayed(hideRectTask, 400);

        invalidate();
    }

    @Override
    public void onFocusRectChanged(Rect rect) {
        showRect = true;
        // A new target is drawn in the neutral colour for up to 3 seconds, or until setFocused
        // shortens that to 400 ms.
        focusRect = rect;
        rectPaint.setColor(COLOR_FOCUS_RECT);

        handler.removeCallbacks(hideRectTask);
        handler.postDelayed(hideRectTask, 3000);

        invalidate();
    }

    @Override
    public void onOffsetChanged(float zoom) {
        showZoom = true;
        zoomRatio = zoom;

        handler.removeCallbacks(hideZoomTask);
        // The label stays while zoomed; only a return to exactly 1x schedules its removal after
        // one second. Worked case: zoom 2.5 keeps 2.5x on screen, then zoom 1 hides it one second
        // later.
        if (zoom == 1f) {
            handler.postDelayed(hideZoomTask, 1000);
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (showRect) {
            rectPaint.setStrokeWidth(3.0f);
            rectPaint.setStyle(Paint.Style.STROKE);

            canvas.drawRect(focusRect.left, focusRect.top, focusRect.right, focusRect.bottom, rectPaint);
        }

        if (showZoom) {
            // One decimal in the default locale, so some locales print a comma, as in 2,5x.
            String label = String.format(Locale.getDefault(), "%.1f", zoomRatio) + "x";
            // Centred horizontally by the CENTER text alignment, with the baseline 48dp from the
            // top.
            canvas.drawText(label, (int) (getWidth() * 0.5f), (int) dpToPx(48), textPaint);
        }
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void resetHints() {
        handler.removeCallbacks(hideRectTask);
        handler.removeCallbacks(hideZoomTask);

        // Posting instead of running directly clears both hints on the next handler pass.
        handler.post(hideRectTask);
        handler.post(hideZoomTask);
    }

}
