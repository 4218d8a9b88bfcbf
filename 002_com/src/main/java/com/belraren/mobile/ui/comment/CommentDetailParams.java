/*
 * Serializable bundle of what a comment detail screen needs, sent through Intent extras. The two
 * constructors fill different fields: one sets the club id and source type, the other sets the
 * refresh flag and the id of the comment to highlight.
 */
package com.belraren.mobile.ui.comment;

import java.io.Serializable;

public class CommentDetailParams implements Serializable {
    private static final long serialVersionUID = 8191719872679630211L;
    private String mClubId;
    private String mComment;
    private String mCoverUrl;
    private int mCommentSourceType = 0;
    private boolean mIsRefreshData;
    private String mHighlightCommentId;

    /**
     * clubRole is stored as the comment source type, while the refresh flag stays false and the
     * highlight id stays null.
     */
    public CommentDetailParams(String comment, String coverUrl, int clubRole, String clubId) {
        mComment = comment;
        mCoverUrl = coverUrl;
        mCommentSourceType = clubRole;
        mClubId = clubId;
    }

    public String getClubId() {
        return mClubId;
    }

    public String getComment() {
        return mComment;
    }

    public int getCommentSourceType() {
        return mCommentSourceType;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getHighlightCommentId() {
        return mHighlightCommentId;
    }

    /**
     * The club id stays null and the source type stays 0.
     */
    public CommentDetailParams(String comment, String coverUrl, boolean isRefreshData,
                               String highlightCommentId) {
        mComment = comment;
        mCoverUrl = coverUrl;
        mIsRefreshData = isRefreshData;
        mHighlightCommentId = highlightCommentId;
    }

    public boolean isRefreshData() {
        return mIsRefreshData;
    }
}
