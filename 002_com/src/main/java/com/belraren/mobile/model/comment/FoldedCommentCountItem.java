package com.belraren.mobile.model.comment;

/**
 * An extended data model for representing some number of folded comments.
 *
 * This is used to show (N) comments folded or something else in comments.
 */
public class FoldedCommentCountItem extends CommentItem {
    private long foldedCommentCount = 0L;

    /**
     * Extends CommentItem so it can sit in a List<CommentItem>. All inherited fields keep their
     * defaults.
     */
    public FoldedCommentCountItem(long count) {
        foldedCommentCount = count;
    }

    public long getFoldedCommentCount() {
        return foldedCommentCount;
    }

}
