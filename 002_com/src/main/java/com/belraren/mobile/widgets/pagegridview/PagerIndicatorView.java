/*
 * Draws a centred horizontal row of page dots, one child View per page, and marks one as selected
 * by swapping its background between two drawables. setPageCount builds the row and selects the
 * first dot, and setSelectedPage then moves the selection using the same list the row was built
 * from.
 */
package com.belraren.mobile.widgets.pagegridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.belraren.shortvideo.R;

import app.log.StringUtils;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class PagerIndicatorView extends LinearLayout {
    private Context context = null;
    /**
     * Given in dp here and turned into pixels once in init, so after construction both fields hold
     * pixels.
     */
    private int indicatorSize = 8;
    private int indicatorSpacing = 2;
    private List<View> indicators = null;

    public PagerIndicatorView(Context context) {
        this(context, null);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        indicatorSize = DensityUtils.dpToPx(indicatorSize, context);
        indicatorSpacing = DensityUtils.dpToPx(indicatorSpacing, context);
    }

    /**
     * Returns early when the row already has count dots, which keeps the current selection;
     * otherwise it rebuilds every dot and selects dot 0. With the 8dp size and 2dp margins on
     * every side, neighbouring dot centres sit 12dp apart.
     */
    public void setPageCount(int count) {
        if (getChildCount() == count)
            return;

        if (indicators == null) {
            indicators = new ArrayList<>();
        } else {
            indicators.clear();
            this.removeAllViews();
        }

        LayoutParams params = new LayoutParams(indicatorSize, indicatorSize);
        params.setMargins(indicatorSpacing, indicatorSpacing, indicatorSpacing, indicatorSpacing);
        for (int i = 0; i < count; i++) {
            View v = new View(context);

            v.setBackgroundResource(R.drawable.indicator_unselected);
            this.addView(v, params);

            indicators.add(v);
        }

        if (indicators.size() > 0)
            indicators.get(0).setBackgroundResource(R.drawable.indicator_selected);
    }

    public void setSelectedPage(int position) {
        if (StringUtils.isEmpty(indicators) || getChildCount() == 0)
            return;

        // A position outside 0..size-1 matches no dot, so every dot ends up unselected.
        for (int i = 0; i < indicators.size(); i++) {
            if (i == position)
                indicators.get(i).setBackgroundResource(R.drawable.indicator_selected);
            else
                indicators.get(i).setBackgroundResource(R.drawable.indicator_unselected);
        }
    }

}
