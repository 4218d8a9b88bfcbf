/*
 * Pairs a boolean result with a tag image string.
 */
package com.belraren.mobile.model.internal;

public class CommentGodInfo {
    public boolean result;
    public String tag_img;
}
