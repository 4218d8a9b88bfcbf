/*
 * Draws a filled background with the text cut out of it, so whatever lies behind the view shows
 * through the glyphs. On each draw, the normal TextView rendering goes into an off-screen mask
 * bitmap, and the fill goes into a content bitmap. Both are then combined on a saved layer, where
 * the mask erases the fill with DST_OUT.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belraren.shortvideo.R;

/**
 *
 * 文字镂空的文本。背景使用指定的颜色绘制，文字部分镂空。
 */
public class HollowTextView extends AppCompatTextView {

    /**
     * This is the background fill colour, not the glyph colour; the glyphs become holes. It is
     * read from htv_textColor, with the corner radius from htv_cornerRadius.
     */
    private int textColor;
    /**
     * The radius in pixels; 0 or less gives a square, full-area fill.
     */
    private int cornerRadius;

    /**
     * Covers the whole view and is used for the rounded fill; it is rebuilt in onSizeChanged.
     */
    private RectF bounds;

    private Bitmap contentBitmap;
    private Bitmap maskBitmap;
    private Canvas contentCanvas;
    private Canvas maskCanvas;

    private Paint maskPaint;
    private Paint fillPaint;

    public HollowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        // Must run after readAttributes, because fillPaint takes its color from the textColor
        // field.
        initPaints();
    }

    private void readAttributes(AttributeSet attrs) {
        final Context context = getContext();
        TypedArray styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.HollowTextView);
        try {
            textColor = styledAttrs.getColor(R.styleable.HollowTextView_htv_textColor, 0);
            cornerRadius = styledAttrs.getDimensionPixelOffset(R.styleable.HollowTextView_htv_cornerRadius, 0);
        } finally {
            styledAttrs.recycle();
        }
    }

    private void clearMask() {
        if (maskCanvas == null) {
            return;
        }
        // Wipes the last frame's text so that old glyphs do not stay in the mask.
        maskCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    private void initPaints() {
        maskPaint = new Paint();
        // DST_OUT removes the destination where the source has alpha, so only the coverage of the
        // mask counts, not its color.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint.setAntiAlias(true);

        fillPaint = new Paint();
        fillPaint.setColor(textColor);
        fillPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clearMask();
        if (maskCanvas != null) {
            // Draws the TextView's text into the mask instead of on screen.
            super.onDraw(maskCanvas);
        }
        if (contentCanvas != null) {
            drawBackground(contentCanvas);
        }

        int count;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The separate layer keeps the DST_OUT erase inside this view's content, so the text
            // holes do not clear what was drawn beneath the view.
            count = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null);
        } else {
            count = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
        }
        if (contentBitmap != null) {
            canvas.drawBitmap(contentBitmap, 0, 0, null);
        }
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
        }
        canvas.restoreToCount(count);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmaps are rebuilt on every non-empty size change. Before the first one, or while the
        // size is empty, the canvases are null and onDraw draws nothing.
        if (w <= 0 || h <= 0) {
            contentBitmap = null;
            contentCanvas = null;
            maskBitmap = null;
            maskCanvas = null;
            return;
        }
        // Both bitmaps match the new size exactly, so they can be drawn at (0, 0) with no scaling.
        contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        contentCanvas = new Canvas(contentBitmap);

        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        maskCanvas = new Canvas(maskBitmap);
        bounds = new RectF(0, 0, getWidth(), getHeight());
    }

    private void drawBackground(Canvas canvas) {
        // A rounded fill uses fillPaint with bounds; otherwise the whole content canvas is filled
        // with the color.
        if (cornerRadius > 0) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        } else {
            canvas.drawColor(textColor);
        }
    }
}
