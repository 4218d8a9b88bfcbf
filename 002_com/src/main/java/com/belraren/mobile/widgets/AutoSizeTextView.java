/*
 * Shrinks the text so it fits on one line within the view's width, and refits when the text, the
 * measured size or the width changes. fitTextToWidth binary-searches for a text size on a scratch
 * copy of the view's paint. It applies the result in pixels and never goes above the size the view
 * had when it was constructed.
 */
package com.belraren.mobile.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoSizeTextView extends AppCompatTextView {
    private Paint paint;
    private float originalTextSize;

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AutoSizeTextView(Context context) {
        super(context);
        initPaint();
    }

    private void fitTextToWidth(String text, int width) {
        // Before the first layout getWidth() is 0, so text changes made while the super
        // constructor runs return here before initPaint has created paint.
        if (width <= 0) {
            return;
        }
        int maxWidth = getMaxWidth();
        int effWidth = width;
        // A maxWidth narrower than the laid-out width takes priority over it. Integer.MAX_VALUE
        // means no limit was set, and it is never narrower.
        if (maxWidth > 0 && maxWidth < width) {
            effWidth = maxWidth;
        }
        effWidth -= getPaddingLeft() + getPaddingRight();
        float s_min = 2;
        float s_max = 100;
        float err = 0.5f;
        // Copies the view's typeface and settings so measurements match what is drawn.
        paint.set(getPaint());
        float avg;
        // Halves the 2..100 px range until it is under 0.5 px, which takes eight steps (98, 49,
        // ..., 0.38). s_min ends at a size measured narrower than effWidth, or at 2 if no size
        // was.
        while ((s_max - s_min) > err) {
            avg = (s_max + s_min) / 2;
            paint.setTextSize(avg);
            if(paint.measureText(text) >= effWidth) {
                s_max = avg;
                continue;
            }
            if(paint.measureText(text) < effWidth) {
                s_min = avg;
            }
        }
        // Pixel units match getTextSize(), so a 14 px original stays 14 px even when 40 px would
        // fit.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(this.originalTextSize, s_min));
    }

    private void initPaint() {
        paint = new Paint();
        paint.set(getPaint());
        originalTextSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        fitTextToWidth(getText().toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
        if (w != oldwidth) {
            String text = getText().toString();
            fitTextToWidth(text, w);
        }
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        fitTextToWidth(text.toString(), getWidth());
    }

}
