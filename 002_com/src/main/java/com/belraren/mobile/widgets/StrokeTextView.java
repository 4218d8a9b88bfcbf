/*
 * Draws text with an outline by keeping a second, unattached TextView whose paint strokes the
 * glyphs. onMeasure copies this view's text into the copy and measures it with the same specs.
 * onLayout gives it the same bounds, and onDraw paints it before this view's own text.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class StrokeTextView extends AppCompatTextView {
    // Outlined copy of the text, drawn underneath this view's own text.
    private TextView strokeTextView = null;
    private TextPaint textPaint;

    public StrokeTextView(Context context) {
        super(context);
        strokeTextView = new TextView(context);
        applyStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeTextView = new TextView(context, attrs);
        applyStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeTextView = new TextView(context, attrs, defStyle);
        applyStrokeStyle();
    }

    public void applyStrokeStyle() {
        // The copy's paint draws only glyph outlines, 4 px wide. Its color is fixed here, and the
        // gravity is copied from this view once, at construction.
        final TextPaint paint = strokeTextView.getPaint();
        paint.setStrokeWidth(4f);
        paint.setStyle(Paint.Style.STROKE);
        strokeTextView.setTextColor(Color.parseColor("#b59703"));
        strokeTextView.setGravity(getGravity());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The outline is drawn first, so the normal text covers its inner half and only the edge
        // shows around the letters.
        strokeTextView.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        CharSequence charSequence = strokeTextView.getText();
        // The text is copied only when it differs, so the copy is not reset on every measure.
        // postInvalidate then redraws with the new outline.
        if (null == charSequence || !charSequence.equals(getText())) {
            strokeTextView.setText(getText());
            postInvalidate();
        }

        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        // Both views get the same params object, so the copy measures under the same size rules.
        strokeTextView.setLayoutParams(params);
    }
}
