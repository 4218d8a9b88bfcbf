/*
 * Abstract controller for a feed screen's empty and retry overlays, looked up in the given root
 * view by fixed ids. Subclasses fill the empty view in bindEmptyContent, which runs each time
 * showEmpty(true) is called, and handle its button in onEmptyActionClick. Both buttons ignore
 * rapid repeat taps through AnimationHelper.isDoubleClick before acting. showRetry(true) hides the
 * empty view, but showEmpty leaves the retry view alone, so the order of calls decides what ends
 * up visible.
 */
package com.belraren.mobile.ui.feed.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belraren.shortvideo.R;

import app.util.AnimationHelper;

public abstract class FeedStateView {

    /**
     * Not read in this class, only stored for subclasses.
     */
    protected final int layoutType; //layout type
    protected View emptyView;
    protected ImageView emptyImage;
    protected TextView emptyPrompt;
    protected TextView emptyActionButton;

    protected View retryView;
    protected View retryButton;

    private RetryListener retryListener;

    /**
     * rootView must contain both overlay ids and their children, since every lookup result is
     * dereferenced immediately.
     */
    public FeedStateView(View rootView, int layoutType) {
        this.layoutType = layoutType;

        // Only views and listeners are set up here. bindEmptyContent is not called during
        // construction, so subclass fields are initialized by the time showEmpty invokes it.
        initEmptyView(rootView);
        initRetryView(rootView);
    }

    private void initEmptyView(View rootView) {
        emptyView = rootView.findViewById(R.id.cl_feed_empty_view);
        emptyImage = emptyView.findViewById(R.id.img_feed_empty_view);
        emptyPrompt = emptyView.findViewById(R.id.tv_feed_empty_prompt);
        emptyActionButton = emptyView.findViewById(R.id.tv_feed_empty_action);
        emptyActionButton.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }
            onEmptyActionClick();
        });
    }

    private void initRetryView(View rootView) {
        retryView = rootView.findViewById(R.id.cl_feed_retry_view);
        retryButton = retryView.findViewById(R.id.btn_feed_retry);
        retryButton.setOnClickListener(v -> {
            if (AnimationHelper.isDoubleClick()) {
                return;
            }

            // The listener is optional, and retry taps before setRetryListener are silently
            // ignored.
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
    }

    protected abstract void onEmptyActionClick();

    public void showEmpty(boolean show) {
        if (show) {
            bindEmptyContent();
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定空数据视图状态
     */
    protected abstract void bindEmptyContent();

    public void showRetry(boolean show) {
        //自管理Retry View的显示与隐藏
        retryView.setVisibility(show
                ? View.VISIBLE
                : View.GONE);
        if (show) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public interface RetryListener {
        void onRetry();
    }

    public void setRetryListener(RetryListener retryListener) {
        this.retryListener = retryListener;
    }
}
