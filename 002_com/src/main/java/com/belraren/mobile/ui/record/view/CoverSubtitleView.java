/*
 * Wraps a CoverTextView and a close ImageView, inflated from layout_cover_text, into one
 * ConstraintLayout and exposes both through getters. setCanOnLayout lets the owner stop layout
 * passes. While layout is disabled, onLayout does nothing and children keep their last positions.
 * Layout resumes on the next pass after it is re-enabled.
 */
package com.belraren.mobile.ui.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belraren.shortvideo.R;

/**
 * 使用这个类是为了创建一个组合View
 * 扩展约束布局限制其是否可以onLayout
 */
public class CoverSubtitleView extends ConstraintLayout {

    private CoverTextView coverText;
    private ImageView closeButton;

    /**
     * True by default, so layout runs normally until setCanOnLayout(false) is called.
     */
    private boolean layoutEnabled = true;

    public CoverSubtitleView(Context context) {
        super(context);

        inflateViews(context);
    }


    public CoverSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews(context);
    }

    public CoverSubtitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        // Attaching to this means v is this view, so the lookups search its own children.
        View v = LayoutInflater.from(context)
                .inflate(R.layout.layout_cover_text, this, true);

        coverText = v.findViewById(R.id.cover_text);
        closeButton = v.findViewById(R.id.close_cover_text);

    }


    public ImageView getCloseCoverText() {
        return closeButton;
    }

    public CoverTextView getCoverText() {
        return coverText;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (layoutEnabled) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public void setCanOnLayout(boolean flag) {
        this.layoutEnabled = flag;
    }


}
