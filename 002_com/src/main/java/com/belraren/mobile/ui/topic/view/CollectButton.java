/*
 * Horizontal compound button that shows an icon beside a bold label and switches between two label
 * texts for a collected flag. XML attributes seed the fields, and the constructor builds the icon
 * view and the text view as children. setCollected pushes the flag into the selected state of the
 * layout and of both children, hides the icon while collected and picks the label through getText.
 * Each setter updates both the stored field and the child view, so later state changes keep using
 * the new values.
 */
package com.belraren.mobile.ui.topic.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belraren.shortvideo.R;

public class CollectButton extends LinearLayout {

    private boolean collected;
    /**
     * Label texts: index 0 is shown when not collected and index 1 when collected, while a single
     * entry serves both states.
     */
    private CharSequence[] textValues;
    private Drawable iconDrawable;

    private int iconWidth;
    private int iconHeight;
    private ColorStateList textColor;
    private float textSize;
    private int spacing;
    private TextView textView;
    private View iconView;

    public CollectButton(Context context) {
        this(context, null);
    }

    public CollectButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectButton(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CollectButton, defStyle, 0);
        iconDrawable = array.getDrawable(R.styleable.CollectButton_cb_icon);
        iconWidth = array.getDimensionPixelSize(R.styleable.CollectButton_cb_iconWidth, 0);
        iconHeight = array.getDimensionPixelSize(R.styleable.CollectButton_cb_iconHeight, 0);
        textValues = array.getTextArray(R.styleable.CollectButton_cb_texts);
        textColor = array.getColorStateList(R.styleable.CollectButton_cb_textColor);
        // getDimension returns pixels, so the 14sp default is converted to pixels here with the
        // display metrics, and the text view later gets this size with COMPLEX_UNIT_PX.
        textSize = array.getDimension(R.styleable.CollectButton_cb_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, getResources().getDisplayMetrics()));
        spacing = array.getDimensionPixelSize(R.styleable.CollectButton_cb_spacing, 0);
        collected = array.getBoolean(R.styleable.CollectButton_cb_collected, false);
        array.recycle();

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        iconView = new View(context);
        iconView.setBackground(iconDrawable);
        LayoutParams params = new LayoutParams(iconWidth, iconHeight);
        params.rightMargin = spacing;
        addView(iconView, params);

        textView = new TextView(context);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        addView(textView);

        // Runs last because it touches iconView and textView, which exist only after the two
        // addView steps above.
        setCollected(collected);
    }

    /**
     * Returns null for a null or empty array, which clears the label. For example, texts {A, B}
     * give A when not collected and B when collected, while texts {A} give A in both states.
     */
    private CharSequence getText() {
        if (textValues == null || textValues.length == 0) {
            return null;
        }
        if (textValues.length <= 1 || !collected) {
            return textValues[0];
        }
        return textValues[1];
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
        // The selected state lets selector drawables and the ColorStateList text color show their
        // collected variants.
        setSelected(collected);
        iconView.setSelected(collected);
        iconView.setVisibility(collected ? GONE : VISIBLE);
        textView.setSelected(collected);
        textView.setText(getText());
    }

    public void setIcon(Drawable drawable) {
        this.iconDrawable = drawable;
        iconView.setBackground(iconDrawable);
    }

    public void setIconHeight(int iconHeight) {
        // Returns early for an unchanged value, so no layout pass is requested.
        if (this.iconHeight == iconHeight) {
            return;
        }
        this.iconHeight = iconHeight;
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.height = iconHeight;
        iconView.setLayoutParams(layoutParams);
    }

    public void setIconWidth(int iconWidth) {
        if (this.iconWidth == iconWidth) {
            return;
        }
        this.iconWidth = iconWidth;
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        layoutParams.width = iconWidth;
        iconView.setLayoutParams(layoutParams);
    }

    public void setSpacing(int spacing) {
        if (this.spacing == spacing) {
            return;
        }
        this.spacing = spacing;
        // The cast holds because iconView was added to a LinearLayout, whose LayoutParams extend
        // MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
        layoutParams.rightMargin = spacing;
        iconView.setLayoutParams(layoutParams);
    }

    public void setText(CharSequence[] textValues) {
        this.textValues = textValues;
        textView.setText(getText());
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
        textView.setTextColor(textColor);
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        // TextView.setTextSize(float) reads the value in sp units.
        textView.setTextSize(textSize);
    }
}
