/*
 * Operator id, avatar and nick name, held by StoryItem in on_top_detail.
 */
package com.belraren.mobile.model.club;

public class StoryOnTopInfo {
    public String operator_user_id;
    public String operator_avatar;
    public String operator_nick_name;
}
