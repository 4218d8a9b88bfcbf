/*
 * Scroll listener that asks for the next page once the last item of a RecyclerView is fully
 * visible. The loading and hasMore flags gate each request. onScrolled sets loading before it
 * calls onLoadMore, so the owner must call setLoading(false) when the page arrives, and setHasMore
 * or bindPageState to allow further requests.
 */
package com.belraren.mobile.ui.feed.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.ui.wall.cache.ViewState;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private boolean loading;
    /**
     * hasMore starts false, so no load fires until setHasMore(true) or bindPageState turns it on.
     */
    private boolean hasMore;
    private LoadMoreListener listener;

    public EndlessScrollListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (loading || !hasMore) {
            super.onScrolled(view, dx, dy);
            return;
        }

        // This assumes a LinearLayoutManager; any other layout manager makes the cast throw.
        LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
        int completelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // An empty list requests nothing.
        if (visibleItemCount == 0) {
            return;
        }

        // request the next page once the last item is reached
        if (completelyVisibleItemPosition == totalItemCount - 1) {
            // loading is set before the callback so that further scroll events fire no duplicate
            // request. For example, with 20 items and position 19 fully visible, onLoadMore runs
            // once.
            loading = true;
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void bindPageState(ViewState viewState) {
        if (viewState != null) {
            hasMore = viewState.isFlagged();
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
