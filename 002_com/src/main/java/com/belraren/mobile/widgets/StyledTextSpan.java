/*
 * Replaces its text range with the same text drawn inside a rounded rectangle, padded on each side
 * by a quarter of the text size.
 */
package com.belraren.mobile.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text on a rounded background of one colour. A highlight style draws the text white
 * on the colour; otherwise the text keeps its own colour.
 */
public class StyledTextSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final float radius;
    /**
     * Null means the text is drawn in the paint's current colour.
     */
    private final Integer textColor;
    private final RectF rect = new RectF();

    public StyledTextSpan(int backgroundColor, float radius, boolean highlight) {
        this(backgroundColor, radius, highlight ? Integer.valueOf(Color.WHITE) : null);
    }

    StyledTextSpan(int backgroundColor, float radius, Integer textColor) {
        this.backgroundColor = backgroundColor;
        this.radius = radius;
        this.textColor = textColor;
    }

    /**
     * e.g. a 40 px text size gives 10 px of padding per side, so 100 px of text takes 120 px.
     */
    private float padding(Paint paint) {
        return paint.getTextSize() / 4;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end) + 2 * padding(paint));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(text, start, end) + 2 * padding(paint);
        int oldColor = paint.getColor();
        // A background colour of 0, which is fully transparent, skips the rectangle and draws only
        // the text.
        if (backgroundColor != 0) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            // The rectangle runs from the font's ascent to its descent around the baseline y, not
            // from the line's top to its bottom.
            rect.set(x, y + metrics.ascent, x + width, y + metrics.descent);
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
        paint.setColor(textColor != null ? textColor : oldColor);
        canvas.drawText(text, start, end, x + padding(paint), y, paint);
        // The colour is restored because the same Paint goes on to draw the rest of the text.
        paint.setColor(oldColor);
    }
}
