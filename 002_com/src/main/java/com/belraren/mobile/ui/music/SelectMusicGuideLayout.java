package com.belraren.mobile.ui.music;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The music picker's first-use hint: a bubble shown at a point of the window (the first song's
 * "videos" button); a tap dismisses it for good (the listener records that).
 */
public class SelectMusicGuideLayout extends FrameLayout {

    public interface OnGuideDismissListener {
        void onGuideDismissed();
    }

    private final TextView bubble;
    private OnGuideDismissListener dismissListener;

    public SelectMusicGuideLayout(Context context) {
        this(context, null);
    }

    public SelectMusicGuideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        bubble = new TextView(context);
        bubble.setText("♪");
        bubble.setBackgroundColor(0xCC000000);
        bubble.setTextColor(0xFFFFFFFF);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
        setOnClickListener(v -> dismiss());
    }

    public void setOnGuideDismissListener(OnGuideDismissListener listener) {
        this.dismissListener = listener;
    }

    /** Shows the bubble centred on the point (window coordinates). */
    public void show(Point point) {
        int[] origin = new int[2];
        getLocationInWindow(origin);
        bubble.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        bubble.setTranslationX(point.x - origin[0] - bubble.getMeasuredWidth() / 2f);
        bubble.setTranslationY(point.y - origin[1] - bubble.getMeasuredHeight() / 2f);
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
        if (dismissListener != null) {
            dismissListener.onGuideDismissed();
        }
    }
}
