/*
 * Swaps the base title-bar frame for the search frame and widens the center view; everything else,
 * including the hidden left, right and bottom slots, comes from SimpleTitleBar.
 */
package com.belraren.mobile.widgets.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belraren.shortvideo.R;

/**
 * Search layout title bar.
 */
public class SearchTitleBar extends SimpleTitleBar {

    public SearchTitleBar(Context context) {
        super(context);
    }

    public SearchTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Must be assigned before super.initAttributes, which inflates whatever titleBarLayout
        // holds at that moment; this runs during the TitleBar constructor, after TitleBar's field
        // initializer has already set the base value.
        titleBarLayout = R.layout.layout_title_bar_search;
        super.initAttributes(context, attrs, defStyleAttr);
    }

    @Override
    public void setCenterView(View centerView) {
        if (centerView == null) {
            return;
        }

        ViewGroup centerSlot = (ViewGroup) findViewById(R.id.title_center);
        if (this.centerView != null) {
            centerSlot.removeView(this.centerView);
        }
        this.centerView = centerView;

        // MATCH_PARENT width, unlike the base version, lets the center view fill its slot; since
        // SimpleTitleBar.initViews reaches this method through setCenterLayout, its default center
        // layout is stretched too.
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        centerParams.addRule(RelativeLayout.CENTER_VERTICAL);

        centerSlot.addView(this.centerView, centerParams);
    }
}
