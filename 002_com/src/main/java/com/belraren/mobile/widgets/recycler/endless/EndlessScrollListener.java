/*
 * Calls onLoadMore while the user scrolls near the end of a RecyclerView list. Each onScrolled
 * finds the last visible adapter position, taking the largest across spans for a
 * StaggeredGridLayoutManager, and compares it with the item count less visibleThreshold.
 */
package com.belraren.mobile.widgets.recycler.endless;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int visibleThreshold = 1;

    /**
     * Kept between calls, so with another layout manager type the previous value, starting at 0,
     * is reused.
     */
    private int lastVisiblePosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastPositions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisiblePosition = findMax(lastPositions);
        }

        int itemCount = layoutManager.getChildCount();
        int numTotalItem = layoutManager.getItemCount();
        // The child-count guard keeps an empty list from triggering; with 20 items and threshold
        // 1, onLoadMore runs once position 19 is visible, and again on each scroll event while it
        // stays so.
        if (itemCount > 0 && lastVisiblePosition >= numTotalItem - visibleThreshold) {
            onLoadMore();
        }
    }

    // Called once the last visible item comes within the threshold of the end of the list.
    protected void onLoadMore() {

    }

    private int findMax(int[] last) {
        // Seeding with last[0] rather than 0 keeps negative entries from being raised to 0.
        int max = last[0];
        for (int value : last) {
            max = Math.max(value, max);
        }
        return max;
    }

    public void setVisibleThreshold(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }
}
