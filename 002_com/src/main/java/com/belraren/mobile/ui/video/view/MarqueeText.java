package com.belraren.mobile.ui.video.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The music title of a video page: a one-line text that scrolls sideways while its page plays.
 */
public class MarqueeText extends AppCompatTextView {
    private boolean marquee;

    public MarqueeText(Context context) {
        this(context, null);
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void startMarquee() {
        marquee = true;
        setSelected(true);
    }

    public void stopMarquee() {
        marquee = false;
        setSelected(false);
    }

    public void startScroll() {
        startMarquee();
    }

    public void stopScroll() {
        stopMarquee();
    }

    public boolean isMarquee() {
        return marquee;
    }

    @Override
    public boolean isFocused() {
        // the marquee runs only for a focused or selected view; it follows startMarquee
        return marquee;
    }
}
