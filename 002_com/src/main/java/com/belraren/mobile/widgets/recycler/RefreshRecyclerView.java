/*
 * Combines pull-to-refresh with load-more for a RecyclerView that it creates itself, using a
 * vertical linear layout and a one-pixel divider. The refresh gesture goes through dispatchRefresh
 * to the caller's listener. Nearing the list end triggers checkLoadMore, which notifies the
 * load-more listener. The caller ends either kind of load with setLoadFinish, which stops the
 * spinner and sets the footer state shown by the LoadMoreAdapter's footer holder.
 */
package com.belraren.mobile.widgets.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.log.LogUtils;

import com.belraren.mobile.widgets.recycler.endless.EndlessScrollListener;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;

/**
 * 封装了下拉刷新和底部加载更多的列表View
 */

public class RefreshRecyclerView extends SwipeRefreshLayout {

    /**
     * Footer states. Any value other than these named ones hides the footer, as STATE_NORMAL does.
     */
    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_NO_MORE = 3;
    public static final int STATE_NORMAL = 4;
    private static final String TAG = RefreshRecyclerView.class.getSimpleName();

    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean enableLoadMore = true;
    /**
     * Set when a load-more request is sent and cleared only by setLoadFinish, so every load must
     * be reported finished or no further loads start.
     */
    private boolean loadingMore;
    private int state = STATE_NORMAL;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;
    private LoadMoreAdapter loadMoreAdapter;
    private DividerDecoration dividerDecoration;

    /**
     * Calls checkLoadMore when scrolling nears the end of the list; setOnLoadMoreBottomItemSize
     * changes how near by setting the visible threshold.
     */
    private final EndlessScrollListener scrollListener = new EndlessScrollListener() {
        @Override
        protected void onLoadMore() {
            checkLoadMore();
        }
    };


    public RefreshRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public void removeDivider() {
        recyclerView.removeItemDecoration(dividerDecoration);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * The adapter is also kept here so ensureLoadMoreAdapter does not need to look it up.
     */
    public void setAdapter(LoadMoreAdapter loadMoreAdapter) {
        this.loadMoreAdapter = loadMoreAdapter;
        recyclerView.setAdapter(loadMoreAdapter);
    }

    public void setEnableLoadMore(boolean enableLoadMore) {
        // Checked before the field changes, so disabling resets the footer only if load-more was
        // on and an adapter was found. Enabling never touches the footer.
        if (ensureLoadMoreAdapter()) {
            // disable load more
            if (!enableLoadMore) {
                setState(STATE_NORMAL);
            }
        }
        this.enableLoadMore = enableLoadMore;
    }

    public void setLoadFinish(int state) {
        setLoadFinish(state, (String) null);
    }

    public void setOnLoadMoreBottomItemSize(int num) {
        scrollListener.setVisibleThreshold(num);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }

    @Override
    public void setOnRefreshListener(@Nullable SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        // Starting a refresh hides a no-more footer; stopping a refresh leaves the footer as it
        // is.
        if (refreshing) {
            hideIfNoMore();
        }
    }

    private void applyStateWithCode(int state, int code) {
        applyState(state, null, code);
    }

    /**
     * Adopts the RecyclerView's adapter the first time it is a LoadMoreAdapter. Returns true only
     * when load-more is enabled and an adapter is known.
     */
    private boolean ensureLoadMoreAdapter() {
        if (enableLoadMore && loadMoreAdapter == null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof LoadMoreAdapter) {
                loadMoreAdapter = (LoadMoreAdapter) adapter;
            }
        }
        return enableLoadMore && loadMoreAdapter != null;
    }

    private void checkLoadMore() {
        if (!ensureLoadMoreAdapter()) {
            return;
        }

        // A load starts only outside a refresh, with no load already in flight, and only when the
        // state is STATE_LOADING or STATE_NO_MORE. The scroll is stopped after the listener is
        // notified.
        if (!isRefreshing() &&
                !loadingMore &&
                (state == STATE_LOADING || state == STATE_NO_MORE)) {
            LogUtils.logVerbose(TAG, "checkIsLoadMore");
            setState(STATE_LOADING);

            loadingMore = true;
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
            recyclerView.stopScroll();
        }
    }

    private void hideIfNoMore() {
        if (!ensureLoadMoreAdapter()) {
            return;
        }
        if (state == STATE_NO_MORE) {
            setState(STATE_NORMAL);
        }
    }

    private void dispatchRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
        hideIfNoMore();
    }

    private void init(Context context) {
        super.setOnRefreshListener(() -> dispatchRefresh());
        recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(OVER_SCROLL_NEVER);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        dividerDecoration = new DividerDecoration();
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.addOnScrollListener(scrollListener);
        addView(recyclerView);
    }

    private void setState(int state) {
        applyState(state, null, -1);
    }

    public void setLoadFinish(int state, String tips) {
        setLoadFinish(state, tips, -1);
    }

    public void setLoadFinish(int state, int code) {
        setLoadFinish(state, null, code);
    }

    /**
     * Always ends the spinner and clears loadingMore, even without a load-more adapter, so both
     * refresh and load-more can finish through here.
     */
    public void setLoadFinish(int state, String tips, int code) {
        setRefreshing(false);
        loadingMore = false;

        if (!ensureLoadMoreAdapter()) {
            return;
        }

        applyState(state, tips, code);
    }

    private void applyStateWithMessage(int state, String message) {
        applyState(state, message, -1);
    }

    /**
     * Needs loadMoreAdapter to be non-null, which setLoadFinish and every caller of setState check
     * first. The state is stored even when there is no footer holder.
     */
    private void applyState(int state, String message, int code) {
        this.state = state;
        FooterViewHolder footerView = loadMoreAdapter.getLoadingHolder();
        if (footerView != null) {
            footerView.itemView.setVisibility(VISIBLE);
            if (state == STATE_ERROR) {
                footerView.showTheEndMessage(message);
            } else if (state == STATE_EMPTY) {
                footerView.showNullDataMessage(message, code);
            } else if (state == STATE_LOADING) {
                footerView.showLoading();
            } else if (state == STATE_NO_MORE) {
                footerView.showError();
            } else {
                footerView.itemView.setVisibility(GONE);
            }
        }
    }

    public RefreshRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private class DividerDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Leaves a one-pixel gap below every item; removeDivider drops this decoration.
            outRect.set(0, 0, 0, 1);
        }
    }
}
