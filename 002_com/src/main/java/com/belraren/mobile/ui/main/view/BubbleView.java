package com.belraren.mobile.ui.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A guide bubble: text on a rounded body with a small arrow under it. setAnchor points the arrow
 * at the centre of another view; setEnableWithAnim fades the bubble in or out.
 */
public class BubbleView extends AppCompatTextView {
    private static final long ANIM_MS = 300L;

    private final Paint arrowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrowPath = new Path();
    private final int arrowSize;
    private View anchor;

    public BubbleView(Context context) {
        this(context, null);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        arrowSize = (int) (6 * getResources().getDisplayMetrics().density);
        arrowPaint.setColor(0xFFFFD54F);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + arrowSize);
    }

    /**
     * The arrow points at the horizontal centre of the anchor.
     */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
        invalidate();
    }

    /**
     * Fades to visible or to gone; does nothing when already in that state.
     */
    public void setEnableWithAnim(boolean enable) {
        animate().cancel();
        if (enable) {
            if (getVisibility() == View.VISIBLE && getAlpha() == 1f) {
                return;
            }
            setAlpha(0f);
            setVisibility(View.VISIBLE);
            animate().alpha(1f).setDuration(ANIM_MS).start();
        } else {
            if (getVisibility() != View.VISIBLE) {
                return;
            }
            animate().alpha(0f).setDuration(ANIM_MS).withEndAction(() -> setVisibility(View.GONE)).start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        if (anchor != null) {
            int[] mine = new int[2];
            int[] other = new int[2];
            getLocationOnScreen(mine);
            anchor.getLocationOnScreen(other);
            centerX = other[0] + anchor.getWidth() / 2f - mine[0];
            centerX = Math.max(arrowSize, Math.min(getWidth() - arrowSize, centerX));
        }
        float bottom = getHeight();
        arrowPath.reset();
        arrowPath.moveTo(centerX - arrowSize, bottom - arrowSize);
        arrowPath.lineTo(centerX + arrowSize, bottom - arrowSize);
        arrowPath.lineTo(centerX, bottom);
        arrowPath.close();
        canvas.drawPath(arrowPath, arrowPaint);
    }
}
