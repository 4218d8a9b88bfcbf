/*
 * Draws the rank text after the image itself, so the text sits on top; each setText redraws the
 * view.
 */
package com.belraren.mobile.ui.video.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The top-list label of a video page: an image with an optional rank text ("NO.5") drawn over
 * its centre. A null text draws none.
 */
public class RankingDraweeView extends SimpleDraweeView {
    private String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RankingDraweeView(Context context) {
        this(context, null);
    }

    public RankingDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // 10sp is converted with the display metrics, so the text follows the font scale like
        // other sp text.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (text != null) {
            // The baseline is moved down by half of ascent plus descent to centre the glyphs;
            // ascent is negative, so with ascent -12 and descent 3 on a 40px-high view, y = 20 +
            // 4.5 = 24.5.
            float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }
}
