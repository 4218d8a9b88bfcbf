/*
 * Extends CommentListAdapter so each page passes through a CommentFoldHelper before it is shown,
 * and gives the helper's placeholder row its own view type. A tap on the placeholder calls
 * expandFoldedComments, which switches the helper to pass-through, swaps the placeholder for the
 * queued hidden comments and reports hasMore to OnFoldStateListener. setFoldedTotal and
 * updateFoldState feed the values that foldIfNeeded reads, so they must be called before
 * addComments for them to affect that page.
 */
package com.belraren.mobile.ui.comment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.comment.FoldedCommentCountItem;
import com.belraren.mobile.ui.comment.visibility.ClubContext;
import com.belraren.shortvideo.R;

import app.log.LogUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

// 加入一个adapter view，显示折叠的评论数
public class FoldedCommentAdapter extends CommentListAdapter {

    private static final String TAG2 = "FoldedCommentAdapter";
    /**
     * One helper for each adapter; its hidden queue carries over between addComments calls until
     * the placeholder is tapped.
     */
    private final CommentFoldHelper foldHelper;

    /**
     * getItemViewType returns this only for placeholder rows, and createDataViewHolder and
     * bindDataViewHolder route on it.
     */
    private static final int VIEW_TYPE_FOLDED_COUNT = 9;

    public FoldedCommentAdapter(Context context,
                                CompositeDisposable compositor,
                                ClubContext clubContext,
                                CommentActionListener listener,
                                OnFoldStateListener foldStateListener) {
        super(context, compositor, clubContext, listener);
        setFromPlayer(true);
        this.listener = foldStateListener;
        foldHelper = new CommentFoldHelper();
    }

    /**
     * enableFolding runs first, so pages added after expanding are no longer folded.
     */
    private void expandFoldedComments() {
        foldHelper.enableFolding();
        foldHelper.dispatchFoldResult((foldedCount, unfoldedComments, isFolded) -> {
            if (foldedCount != null) {
                try {
                    // If the placeholder is no longer in comments, indexOf gives -1 and remove
                    // throws; the exception is logged, no hidden comments are added, and the
                    // listener is still called.
                    int position = comments.indexOf(foldedCount);
                    comments.remove(position);
                    notifyItemRemoved(position);
                    // This runs inside the callback, before dispatchFoldResult calls reset and
                    // clears the queue, so the comments are copied while it still holds them.
                    comments.addAll(unfoldedComments);
                    notifyItemRangeInserted(position, unfoldedComments.size());
                } catch (Exception e) {
                    LogUtils.logWtf(TAG2, e.toString());
                }
            }
            // Receives the helper's hasMore value from the dispatched result.
            if (listener != null) {
                listener.onFoldStateChanged(isFolded);
            }
        });
    }

    private final OnFoldStateListener listener;

    public void onCommentAction(IndexedComment indexedComment) {
        indexedComment.getPosition();
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOLDED_COUNT) {
            return new FoldedCountViewHolder(inflater.inflate(R.layout.item_comment_folded_count_layout
                    , parent, false));
        }
        return super.createDataViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // the loading footer follows the comments
        if (position < comments.size() && comments.get(position) instanceof FoldedCommentCountItem) {
            return VIEW_TYPE_FOLDED_COUNT;
        }
        return super.getItemViewType(position);
    }

    /**
     * Returns the helper's loadedCount: the folded count from the last updateFoldState, or 0 after
     * a reset.
     */
    public int canShowShare() {
        return foldHelper.getLoadedCount();
    }

    public boolean isFolding() {
        return foldHelper.isFolding();
    }

    public void setFoldedTotal(int count) {
        foldHelper.setTotalCount(count);
    }

    /**
     * Counts rows flagged is_folded, e.g. 3 out of 8, and stores that count with hasMore in the
     * helper.
     */
    public void updateFoldState(List<CommentItem> comments, boolean hasMore) {
        int hiddenCount = 0;
        for (CommentItem comment : comments) {
            if (comment.is_folded) {
                hiddenCount++;
            }
        }
        foldHelper.setState(hiddenCount, hasMore);
    }

    public void resetFolding() {
        foldHelper.reset();
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is sound because this view type only ever comes from createDataViewHolder as a
        // FoldedCountViewHolder.
        if (getItemViewType(position) == VIEW_TYPE_FOLDED_COUNT) {
            ((FoldedCountViewHolder) holder).bind(comments.get(position));
        } else {
            super.bindDataViewHolder(holder, position);
        }
    }

    @Override
    public void addComments(List<CommentItem> comments) {
        // The superclass gets the visible rows plus at most one placeholder, not the raw page.
        super.addComments(foldHelper.foldIfNeeded(comments));
    }

    class FoldedCountViewHolder extends RecyclerView.ViewHolder {

        private final TextView countText;

        FoldedCountViewHolder(View itemView) {
            super(itemView);
            countText = itemView.findViewById(R.id.tv_folded_comment_count);
        }

        /**
         * The click listener is set again on each bind, so a recycled holder always expands
         * through the current adapter.
         */
        void bind(CommentItem item) {
            if (item instanceof FoldedCommentCountItem) {
                FoldedCommentCountItem commentCountItem = (FoldedCommentCountItem) item;
                countText.setText(itemView.getContext()
                        .getString(R.string.comment_folded, commentCountItem.getFoldedCommentCount()));
                itemView.setOnClickListener(v -> {
                    expandFoldedComments();
                });
            } else {
                LogUtils.logWtf(TAG2, "item is not a instance of FoldedCommentCountItem");
            }
        }
    }

    /**
     * The argument receives the hasMore value passed on by expandFoldedComments.
     */
    public interface OnFoldStateListener {
        void onFoldStateChanged(boolean hasUnfold);
    }
}
