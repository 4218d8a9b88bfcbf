/*
 * Bold text view for cover text that colours and styles its content through CoverSubtitleUtils.
 * setStyle stores a colour string and sets the text colour, and every setText then passes the text
 * and that colour to createStyledText. With the subtitleStyle attribute set, empty text gets a
 * background drawable for the colour, while non-empty text clears the background.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belraren.shortvideo.R;
import app.util.CoverSubtitleUtils;
import app.util.DensityUtils;
import app.util.StringUtils;

public class CoverTextView extends AppCompatTextView {


    public final static int PADDING_DP = 15;

    private String styleColor;
    /**
     * Read from the cst_subtitleStyle attribute; it stays false for the single-argument
     * constructor.
     */
    private boolean subtitleStyle;

    public CoverTextView(Context context) {
        super(context);

        applyDefaults();
    }

    public CoverTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        applyDefaults();
    }

    public CoverTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        applyDefaults();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverSubtitleText);

        subtitleStyle = a.getBoolean(R.styleable.CoverSubtitleText_cst_subtitleStyle, false);

        // Recycled right after reading, as TypedArray requires.
        a.recycle();
    }

    private void applyDefaults() {
        setLineSpacing(0, 1.05f);

        setPadding(PADDING_DP, DensityUtils.dpToPx(4f, getContext()),
                PADDING_DP, DensityUtils.dpToPx(4f, getContext()));

        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setStyle(String color) {
        // Null or blank colours are ignored and the previous colour is kept. A new colour reaches
        // the styled text only on the next setText.
        if (StringUtils.isNullOrEmptyTrimmed(color)) {
            return;
        }

        this.styleColor = color;
        int textColor = CoverSubtitleUtils.getTextColor(this.styleColor);
        setTextColor(textColor);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            // Null becomes empty text, so the subtitle branch treats it like an empty string.
            text = "";
        }
        if (subtitleStyle) {
            if (text.length() == 0) {
                setBackground(CoverSubtitleUtils.getBackgroundDrawable(styleColor));
            } else {
                setBackgroundColor(Color.TRANSPARENT);
                setShadowLayer(PADDING_DP, 0, 0, Color.TRANSPARENT);
            }
        } else {
            setShadowLayer(PADDING_DP, 0, 0, Color.TRANSPARENT);
        }

        // Before any setStyle call, styleColor is null and String.valueOf passes the text null to
        // createStyledText.
        text = CoverSubtitleUtils.createStyledText(text.toString(), String.valueOf(styleColor));
        super.setText(text, type);
    }

}
