/*
 * Describes a comment reward tag by its image, name and numeric id.
 */
package com.belraren.mobile.model.internal;

public class CommentRewardInfo {
    public String tag_img;
    public String tag_name;
    public long id;
}
