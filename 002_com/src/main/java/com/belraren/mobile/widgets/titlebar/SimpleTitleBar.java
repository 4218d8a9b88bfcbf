/*
 * Builds a title bar with a left icon button, a center title that shows either text or an image, a
 * right icon button and a one-pixel bottom line, all hidden until a setter shows them. Each
 * constructor lets TitleBar inflate the frame and read attributes, then fills the four slots with
 * fixed layouts, caches the center text and image views, and applies the background. The setters
 * only toggle the visibility and content of these slot and cached views, so they rely on
 * construction having finished.
 */
package com.belraren.mobile.widgets.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belraren.shortvideo.R;

/**
 * Simple layout, include left button/ center title text/ right button. the default is gone, you
 * should invoke the method: setLeftBtn/setRightBtn/setTitlte/setTitleImage.
 */
public class SimpleTitleBar extends TitleBar {

    /**
     * Children of the center layout, found once in initViews; setTitleImage and the setTitlte
     * variants show one of them and hide the other.
     */
    private TextView centerTextView;
    private ImageView centerImageView;

    public SimpleTitleBar(Context context) {
        super(context);

        initViews();

        applyBackground();
    }

    public SimpleTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();

        applyBackground();
    }

    public SimpleTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();

        applyBackground();
    }

    private void initViews() {
        // These replace any slot views that came from layout attributes, because each setter
        // removes the slot's previous view before adding the new one.
        setLeftLayout(R.layout.layout_simple_title_left);
        setCenterLayout(R.layout.layout_simple_title_center);
        setRightLayout(R.layout.layout_simple_title_right);
        setBottomLayout(R.layout.layout_simple_title_bottom);

        leftView.setVisibility(View.GONE);
        rightView.setVisibility(View.GONE);
        centerView.setVisibility(View.GONE);
        bottomView.setVisibility(GONE);

        centerTextView = (TextView) centerView.findViewById(R.id.simple_title_center_text);
        centerImageView = (ImageView) centerView.findViewById(R.id.simple_title_center_image);
    }

    private void applyBackground() {
        // Treated here as a color resource id; the -1 left when no attribute is given, and 0, skip
        // the call.
        if (backgroundRes > 0) {
            setBackgroundColor(getResources().getColor(backgroundRes));
        }
    }

    public TextView getCenterTitleTextView() {
        return centerTextView;
    }

    public void setBg(int clrID) {
        backgroundRes = clrID;
        applyBackground();
    }

    public void setBottomLineVisibility(boolean visibility) {
        if (visibility) {
            bottomView.setVisibility(VISIBLE);
        } else {
            bottomView.setVisibility(GONE);
        }
    }

    /**
     * When canShow is false the icon is left unchanged and only the view is hidden; neither branch
     * touches the click listener.
     */
    public void setLeftBtn(int backIcon, boolean canShow) {
        if (!canShow) {
            leftView.setVisibility(View.GONE);
        } else {
            leftView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) leftView.findViewById(R.id.simple_title_left);

            imageView.setImageResource(backIcon);
        }
    }

    public void setLeftBtn(int backIcon, OnClickListener listener) {
        leftView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) leftView.findViewById(R.id.simple_title_left);

        imageView.setImageResource(backIcon);
        // The listener goes on the whole left slot view rather than the inner ImageView, so a tap
        // anywhere in that view triggers it.
        leftView.setOnClickListener(listener);
    }

    public void setLeftBtn(int backIcon) {
        leftView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) leftView.findViewById(R.id.simple_title_left);

        imageView.setImageResource(backIcon);
    }

    public void setRightBtn(int moreIcon, OnClickListener listener) {
        rightView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) rightView.findViewById(R.id.simple_title_right);
        imageView.setImageResource(moreIcon);
        rightView.setOnClickListener(listener);
    }

    public void setRightBtn(int moreIcon) {
        rightView.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) rightView.findViewById(R.id.simple_title_right);
        imageView.setImageResource(moreIcon);
    }

    public void setTitleImage(int icon) {
        centerView.setVisibility(View.VISIBLE);
        centerImageView.setVisibility(View.VISIBLE);
        centerTextView.setVisibility(View.GONE);
        centerImageView.setImageResource(icon);
    }

    public void setTitlte(String title) {
        centerView.setVisibility(View.VISIBLE);
        centerTextView.setVisibility(View.VISIBLE);
        centerImageView.setVisibility(View.GONE);
        // Each plain-text title resets the color to common_color_dark_theme_alpha0, overriding a
        // color set by an earlier setTitlte(title, color) call.
        centerTextView.setTextColor(getResources().getColor(R.color.common_color_dark_theme_alpha0));
        centerTextView.setText(title);
    }

    public void setTitlte(String title, int color) {
        // 17 is passed to TextView.setTextSize(float), which reads it as scaled pixels.
        setTitlte(title, color, 17);
    }

    public void setTitlte(String title, int color, int textSize) {
        centerView.setVisibility(View.VISIBLE);
        centerTextView.setVisibility(View.VISIBLE);
        centerImageView.setVisibility(View.GONE);
        centerTextView.setTextColor(color);
        centerTextView.setText(title);
        centerTextView.setTextSize(textSize);
    }

    /**
     * Same as setTitlte(String) but returns the text view so the caller can style it further.
     */
    public TextView setTitleText(String title) {
        centerView.setVisibility(View.VISIBLE);
        centerTextView.setVisibility(View.VISIBLE);
        centerImageView.setVisibility(View.GONE);
        centerTextView.setTextColor(getResources().getColor(R.color.common_color_dark_theme_alpha0));
        centerTextView.setText(title);
        return centerTextView;
    }
}
