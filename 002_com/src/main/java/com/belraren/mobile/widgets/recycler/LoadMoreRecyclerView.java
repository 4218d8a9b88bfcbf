/*
 * Asks a listener for more data when an EndlessScrollListener reports the end is near, and shows
 * the load outcome in a LoadMoreAdapter's footer. A load starts only when none is running and the
 * state is STATE_LOADING or STATE_NO_MORE; since the state starts as STATE_IDLE, nothing is
 * requested until setLoadFinish sets one of those. setLoadFinish clears the in-progress flag and
 * shows the new state.
 */
package com.belraren.mobile.widgets.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.widgets.recycler.endless.EndlessScrollListener;
import com.belraren.mobile.widgets.recycler.holder.FooterViewHolder;

import app.log.LogUtils;

public class LoadMoreRecyclerView extends RecyclerView {
    public static final int STATE_LOADING = 0;
    public static final int STATE_FAILED = 1;
    public static final int STATE_FAILED_WITH_CODE = 2;
    public static final int STATE_NO_MORE = 3;
    public static final int STATE_IDLE = 4;
    private static final String TAG = LoadMoreRecyclerView.class.getSimpleName();
    private LoadMoreAdapter adapter;
    private int state;
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from the moment onLoadMore is sent until setLoadFinish; blocks repeated requests while
     * one is out.
     */
    private boolean isLoading;

    public interface OnLoadMoreListener{
        void onLoadMore();
    }

    public LoadMoreRecyclerView(Context context) {
        super(context);
        state = STATE_IDLE;
        initScrollListener();
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        state = STATE_IDLE;
        initScrollListener();
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        state = STATE_IDLE;
        initScrollListener();
    }

    /**
     * Caches the first LoadMoreAdapter it finds and does not consult getAdapter() again
     * afterwards. Returns false while no such adapter is set; onLoadMore then does nothing and
     * setLoadFinish only clears isLoading.
     */
    private boolean ensureLoadMoreAdapter() {
        if (adapter == null) {
            Adapter currentAdapter = getAdapter();
            if (currentAdapter != null && currentAdapter instanceof LoadMoreAdapter) {
                adapter = (LoadMoreAdapter) currentAdapter;
            }
        }

        return adapter != null;
    }

    private void initScrollListener() {
        addOnScrollListener(new EndlessScrollListener() {
            @Override
            protected void onLoadMore() {
                if (ensureLoadMoreAdapter() && !isLoading) {
                    if (state == STATE_LOADING || state == STATE_NO_MORE) {
                        LogUtils.logVerbose(TAG, "checkIsLoadMore");
                        setState(STATE_LOADING);
                        isLoading = true;
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // Halts any fling in progress once the request has been sent.
                        stopScroll();
                    }
                }
            }
        });
    }

    private void setState(int nextState) {
        applyState(nextState, null);
    }

    private void applyState(int nextState, String message) {
        applyStateWithCode(nextState, message, -1);
    }

    /**
     * Call only after ensureLoadMoreAdapter returned true, as it reads the cached adapter. Maps
     * STATE_FAILED to showTheEndMessage, STATE_FAILED_WITH_CODE to showNullDataMessage with the
     * code, STATE_LOADING to showLoading, STATE_NO_MORE to showError, and anything else, such as
     * STATE_IDLE, to hide.
     */
    private void applyStateWithCode(int nextState, String message, int errCode) {
        state = nextState;
        // Null until the adapter has created its footer; the state is still recorded above.
        FooterViewHolder loadingHolder = adapter.getLoadingHolder();
        if (loadingHolder != null) {
            if (nextState == STATE_FAILED) {
                loadingHolder.showTheEndMessage(message);
            } else if (nextState == STATE_FAILED_WITH_CODE) {
                loadingHolder.showNullDataMessage(message, errCode);
            } else if (state == STATE_LOADING) {
                loadingHolder.showLoading();
            } else if (state == STATE_NO_MORE) {
                loadingHolder.showError();
            } else {
                loadingHolder.hide();
            }
        }
    }

    public void setLoadFinish(int nextState) {
        setLoadFinish(nextState, null);
    }

    /**
     * 一次加载结束
     * @param nextState 下次加载状态
     * @param message 加载结束提醒
     */
    public void setLoadFinish(int nextState, String message) {
        setLoadFinish(nextState, message, -1);
    }

    /**
     * errCode is shown only for STATE_FAILED_WITH_CODE; the shorter overloads pass -1 and a null
     * message.
     */
    public void setLoadFinish(int nextState, String message, int errCode) {
        isLoading = false;

        if (ensureLoadMoreAdapter()) {
            applyStateWithCode(nextState, message, errCode);
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }
}
