/*
 * Handles the result of deleting a comment row. On success the adapter announces the update, drops
 * the item, redraws and refreshes its empty state, then calls commentListener with false. On error
 * or failure only a toast and a log follow, and the list stays unchanged.
 */
package com.belraren.mobile.ui.comment;

import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.widgets.ToastUtils;
import com.belraren.shortvideo.R;

import app.log.LogUtils;
import app.net.observer.GeneralDataObserver;

import io.reactivex.disposables.Disposable;

/**
 * 删除评论后,刷新UI.
 */
class DeleteCommentUiCallback extends GeneralDataObserver<String> {
    final CommentListAdapter.CommentViewHolder viewHolder;
    final CommentItem item;

    DeleteCommentUiCallback(CommentListAdapter.CommentViewHolder viewHolder, CommentItem item) {
        this.viewHolder = viewHolder;
        this.item = item;
    }

    @Override
    public void onDisposable(Disposable disposable) {
        viewHolder.adapter.disposables.add(disposable);
    }

    @Override
    public void handleValue(String s) {
        viewHolder.adapter.onDataUpdated();
        // Removes the first element equal to item; notifyDataSetChanged then redraws every row, so
        // no position is needed.
        viewHolder.adapter.comments.remove(item);
        viewHolder.adapter.notifyDataSetChanged();
        viewHolder.adapter.updateEmptyState();
        ToastUtils.showCustomShortRes(R.string.del_success);
        // The false flag marks a removal, in contrast to the true that sendComment sends after
        // adding a comment.
        if (viewHolder.adapter.commentListener != null) {
            viewHolder.adapter.commentListener.onSelected(false, item);
        }
    }

    @Override
    public void onFailure(Throwable e) {
        ToastUtils.showCustomShortRes(R.string.request_fail);
        if (e != null) {
            LogUtils.logWtf(CommentListAdapter.TAG, "deleteComment onFailure : " + e.getMessage());
        }
    }


    @Override
    public void notifyError(String s) {
        ToastUtils.showCustomShortRes(R.string.request_fail);
        LogUtils.logWtf(CommentListAdapter.TAG, "deleteComment : " + s);
    }
}
