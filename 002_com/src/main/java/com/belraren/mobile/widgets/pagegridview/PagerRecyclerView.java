/*
 * A horizontal grid RecyclerView that pages through its items and keeps a PagerIndicatorView and
 * an optional listener in step with the page shown. setPageSize installs the grid and snap helper,
 * scrollToPage sizes the indicator and jumps to a page, and onScrollStateChanged reports the page
 * when scrolling settles or stops. setIndicator must come before scrollToPage or any scroll, since
 * both use the indicator.
 */
package com.belraren.mobile.widgets.pagegridview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 支持分页的RecyclerView
 */
public class PagerRecyclerView extends RecyclerView {
    private Context context = null;
    private OnPageScrollListener scrollListener;
    private PagerIndicatorView indicator = null;
    private int scrollOffset = 0;
    private int pageRows;
    private int pageColumns;
    private int pageCount;

    public interface OnPageScrollListener {
        void onPageSelected(int position);
    }

    public PagerRecyclerView(Context context) {
        this(context, null);
    }

    public PagerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;

        setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE || state == RecyclerView.SCROLL_STATE_SETTLING) {
            float width = getWidth();
            if (width <= 0)
                return;

            scrollOffset = computeHorizontalScrollOffset();
            // Pages are taken to be one view width wide: offset 1500 with width 1080 gives 1.39,
            // rounded to page 1; offset 1700 gives 1.57, rounded to page 2.
            int pageNo = Math.round(scrollOffset / width);
            indicator.setSelectedPage(pageNo);
            if (scrollListener != null)
                scrollListener.onPageSelected(pageNo);
        }

        super.onScrollStateChanged(state);
    }

    /**
     * 需要在RecyclerView完成数据填充之后调用，否则第一页数量不足时指示器数量不对
     */
    public void scrollToPage(int index) {
        // Needs setPageSize and an adapter first. For 25 items in a 2x4 page, pageSize 8 gives
        // ceil(3.125) = 4 pages, and index 2 scrolls to position 16.
        int pageSize = pageRows * pageColumns;
        pageCount = (int) Math.ceil((double) getAdapter().getItemCount() / pageSize);

        indicator.setPageCount(pageCount);
        indicator.setSelectedPage(index);

        scrollToPosition(index * pageSize);
    }

    public void setIndicator(PagerIndicatorView indicator) {
        this.indicator = indicator;
    }

    public void setOnPagerScrollListener(OnPageScrollListener listener){
        this.scrollListener = listener;
    }

    public void setPageSize(int rows, int columns) {
        // Non-positive arguments keep the previous value.
        pageColumns = columns > 0 ? columns : pageColumns;
        pageRows = rows > 0 ? rows : pageRows;

        LayoutManager layoutManager = new GridLayoutManager(context, pageRows, RecyclerView.HORIZONTAL, false);
        setLayoutManager(layoutManager);

        // In a horizontal grid each column holds pageRows items, so the helper's forward fling
        // target, pageRows positions past the snapped item, lies one column further on.
        PageSnapHelper pageSnapHelper = new PageSnapHelper(pageRows);
        pageSnapHelper.attachToRecyclerView(this);
    }
}
