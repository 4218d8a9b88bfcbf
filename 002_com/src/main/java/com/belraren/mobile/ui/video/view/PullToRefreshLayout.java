/*
 * Adds load-more to a SwipeRefreshLayout by watching page selections of a VerticalViewPager child,
 * which is picked up when it is added as a child or set directly. Each selection goes through
 * checkLoadMore, which acts only on the last adapter position. The loadingMore flag is set there
 * and cleared by finishLoadMore or reset; while it is set, further selections of the last page do
 * not fire the listener again.
 */
package com.belraren.mobile.ui.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.belraren.mobile.widgets.ToastUtils;

/**
 * Pull-to-refresh around the vertical video pager, with load-more: when the pager reaches its
 * last page and more data is said to exist, the load-more listener runs once until
 * finishLoadMore or reset. With no more data, a swipe onto the last page shows the no-more toast.
 */
public class PullToRefreshLayout extends SwipeRefreshLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface ShowLoadingListener {
        void onShowLoading();
    }

    private OnLoadMoreListener loadMoreListener;
    private ShowLoadingListener showLoadingListener;
    private VerticalViewPager viewPager;
    private boolean hasMoreData = true;
    private boolean loadMoreEnabled = true;
    private boolean loadingMore;
    private int noMoreToast;

    /**
     * Kept in a field so the same instance can be removed from a previous pager when another one
     * is set.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            checkLoadMore(position);
        }
    };

    public PullToRefreshLayout(@NonNull Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only the first VerticalViewPager child is wired on its own; any later pager must be
        // passed to setVerticalViewPager.
        if (viewPager == null && child instanceof VerticalViewPager) {
            setVerticalViewPager((VerticalViewPager) child);
        }
    }

    public void setVerticalViewPager(VerticalViewPager pager) {
        // Detaching from the old pager first stops a replaced pager from still triggering
        // load-more or the toast.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
    }

    private void checkLoadMore(int position) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Acts only on the last position: with 10 pages, position 9 goes on and position 8 returns
        // here; an empty adapter never triggers anything.
        if (count == 0 || position < count - 1) {
            return;
        }
        if (!hasMoreData) {
            // Zero means no string resource was set, so no toast is shown.
            if (noMoreToast != 0) {
                ToastUtils.showCustomShortRes(noMoreToast);
            }
            return;
        }
        // These guards come after the no-more case, so the toast still shows when load-more is
        // disabled, already running or has no listener.
        if (!loadMoreEnabled || loadingMore || loadMoreListener == null) {
            return;
        }
        // Set before the callbacks run, so a page selection they cause stops at the guard above
        // instead of loading twice.
        loadingMore = true;
        if (showLoadingListener != null) {
            showLoadingListener.onShowLoading();
        }
        loadMoreListener.onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setShowLoadingListener(ShowLoadingListener listener) {
        this.showLoadingListener = listener;
    }

    public void setHasMoreData(boolean hasMore) {
        this.hasMoreData = hasMore;
    }

    public void setNoMoreToast(int stringRes) {
        this.noMoreToast = stringRes;
    }

    /**
     * Only turns the pull gesture on or off; load-more keeps its own flag.
     */
    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        this.loadMoreEnabled = enabled;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    /** Ends both the refresh and a load-more in progress. */
    public void reset() {
        loadingMore = false;
        setRefreshing(false);
    }
}
