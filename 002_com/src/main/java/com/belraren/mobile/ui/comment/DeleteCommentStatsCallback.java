/*
 * Observes a request made for a comment row and keeps the adapter's likeClickCount in step,
 * lowering it on every outcome. Success posts the adapter's data update and logs a likeComment
 * analytics event with the recording id and row position. An error or failure shows a toast and
 * calls toggleLike on the item.
 */
package com.belraren.mobile.ui.comment;

import android.os.Bundle;

import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.net.observer.GeneralDataObserver;
import app.util.AnalyticsEvents;
import app.util.AppAnalytics;

import io.reactivex.disposables.Disposable;

/**
 * 删除评论 回调
 */
class DeleteCommentStatsCallback extends GeneralDataObserver<String> {
    final CommentListAdapter.CommentViewHolder viewHolder;
    final CommentItem item;

    DeleteCommentStatsCallback(CommentListAdapter.CommentViewHolder viewHolder, CommentItem item) {
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    public void onDisposable(Disposable disposable) {
        // Registered in the adapter's shared disposables alongside its other requests.
        viewHolder.adapter.disposables.add(disposable);
    }

    @Override
    public void handleValue(String s) {
        // Decremented in all three outcomes, so each settled request lowers the counter by exactly
        // one.
        viewHolder.adapter.likeClickCount--;
        viewHolder.adapter.onDataUpdated();
        Bundle bundle = new Bundle();
        bundle.putString("movieid", String.valueOf(item.recording_id));  // 视频ID
        // getPosition is read when the response arrives, so it gives where the holder sits at that
        // time.
        bundle.putString("index", String.valueOf(viewHolder.getPosition()));  // 视频索引
        AppAnalytics.logEvent(AnalyticsEvents.likeComment, bundle);
    }

    @Override
    public void onFailure(Throwable e) {
        viewHolder.adapter.likeClickCount--;
        ToastUtils.showCustomShortRes(R.string.request_fail);
        viewHolder.toggleLike(item);
        if (e != null) {
            LogUtils.logWtf(CommentListAdapter.TAG, "deleteComment onFailure : " + e.getMessage());
        }
    }

    @Override
    public void notifyError(String s) {
        viewHolder.adapter.likeClickCount--;
        ToastUtils.showCustomShortRes(R.string.request_fail);
        viewHolder.toggleLike(item);
        LogUtils.logWtf(CommentListAdapter.TAG, "deleteComment : " + s);
    }
}
