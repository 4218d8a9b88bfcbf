/*
 * Share-stat counts for one recording: views, comments, shares and likes.
 */
package com.belraren.mobile.model.share;

public class StatShareInfo {
    public String recording_id;
    public long view_count;
    public long comment_count;
    public long share_count;
    public long like_count;
}
