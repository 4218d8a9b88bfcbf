/*
 * Splits each incoming page of comments into visible rows and a queue of folded ones, and appends
 * a placeholder row that carries a folded-comment count. foldIfNeeded decides whether to fold by
 * reading totalCount (from setTotalCount), the folding flag and loadedCount (from setState), then
 * delegates to foldComments. The hidden queue keeps growing across pages until dispatchFoldResult
 * hands the placeholder, the queue and hasMore to a callback and then calls reset. Once
 * enableFolding has been called, foldIfNeeded returns every later list unchanged.
 */
package com.belraren.mobile.ui.comment;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.comment.FoldedCommentCountItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CommentFoldHelper {
    /**
     * Target number of rows shown before the placeholder; foldComments promotes hidden comments to
     * fill up to this many.
     */
    public static final int maxVisibleCount = 5;
    /**
     * Set only by enableFolding; reset does not clear it, so once it is set, later pages stay
     * unfolded.
     */
    private boolean folding = false;
    private int totalCount = 0;
    private int loadedCount = 0;
    /**
     * FIFO queue: comments are added at the tail and promoted from the head, so the oldest hidden
     * comments are shown first.
     */
    private LinkedList<CommentItem> hiddenComments = new LinkedList<>();
    private FoldedCommentCountItem foldedCountItem = null;
    private boolean hasMore = false;

    /**
     * Fills normalComments up to maxVisibleCount from the head of the queue. Example: 3 visible
     * and 4 hidden give commentsRemaining 2, so two are polled, two stay hidden and a placeholder
     * is added.
     */
    private void addHiddenComments(List<CommentItem> normalComments) {
        int visibleCount = normalComments.size();
        int commentsRemaining = maxVisibleCount - visibleCount;
        for (int i = 0; i < commentsRemaining; i++) {
            if (hiddenComments.peek() != null) {
                CommentItem item = hiddenComments.poll();
                if (item != null) {
                    normalComments.add(item);
                }
            } else {
                break;
            }
        }
        // 把被隐藏的评论数展示出来
        if (hiddenComments.size() > 0) {
            // This is reached only when the queue still has items, so all commentsRemaining slots
            // were filled; the count is totalCount minus those promoted rows, e.g. totalCount 10
            // minus 2 gives 8.
            foldedCountItem = new FoldedCommentCountItem(totalCount - commentsRemaining);
            normalComments.add(foldedCountItem);
        }
    }

    /**
     * The hidden count is stored as loadedCount; with a positive totalCount, foldIfNeeded folds
     * only while this is nonzero.
     */
    public void setState(int hiddenCount, boolean hasMore) {
        this.loadedCount = hiddenCount;
        this.hasMore = hasMore;
    }

    public boolean isFolding() {
        return folding;
    }

    /**
     * Leaves folding and totalCount untouched, so a following page is still judged by the earlier
     * total.
     */
    public synchronized void reset() {
        foldedCountItem = null;
        hiddenComments.clear();
        loadedCount = 0;
        hasMore = false;
    }

    /**
     * Returns the list unchanged when totalCount is 0, when folding is set, or when totalCount is
     * positive and loadedCount is 0. A negative totalCount satisfies the inner check, so the page
     * is folded whatever loadedCount is.
     */
    public List<CommentItem> foldIfNeeded(List<CommentItem> comments) {
        // 在未明确几条时，全部展开
        if (totalCount == 0) {

        }
        else {
            if(!folding){
                if (totalCount <= 0 || loadedCount != 0) {
                    comments = foldComments(comments);
                }
            }
        }
        return comments;
    }

    // 过滤已经被折叠的评论数据
    @NonNull
    public synchronized List<CommentItem> foldComments(List<CommentItem> original) {
        // Rows keep their order; folded ones are appended to whatever is already queued from
        // earlier pages.
        List<CommentItem> normalComments = new ArrayList<>();
        for (CommentItem c : original) {
            if (!c.is_folded) {
                normalComments.add(c);
            } else {
                hiddenComments.add(c);
            }
        }
        if (normalComments.size() < maxVisibleCount) {
            addHiddenComments(normalComments);
        } else {
            // With 5 or more unfolded rows nothing is promoted, and the placeholder shows the full
            // totalCount.
            foldedCountItem = new FoldedCommentCountItem(totalCount);
            normalComments.add(foldedCountItem);
        }
        return normalComments;
    }

    public void enableFolding() {
        folding = true;
    }

    /**
     * The callback receives the live queue, and reset clears that same list right after, so the
     * callback must copy the items before it returns.
     */
    public void dispatchFoldResult(FoldResultCallback callback) {
        callback.onResult(foldedCountItem, hiddenComments, hasMore);
        reset();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getLoadedCount() {
        return loadedCount;
    }

    /**
     * The third argument receives the helper's hasMore value.
     */
    public interface FoldResultCallback {
        void onResult(FoldedCommentCountItem foldedCount, LinkedList<CommentItem> unfoldedComments, boolean isFolded);
    }

}
