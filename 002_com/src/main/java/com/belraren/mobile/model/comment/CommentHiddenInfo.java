/*
 * Plain public-field record pairing a comment id with a status string.
 */
package com.belraren.mobile.model.comment;

public class CommentHiddenInfo {
    public String comment_id;
    public String status;
}
