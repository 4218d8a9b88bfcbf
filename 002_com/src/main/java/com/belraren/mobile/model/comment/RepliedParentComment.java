/*
 * Snapshot of the comment being replied to: its text, author nickname, numeric id and mentions.
 */
package com.belraren.mobile.model.comment;

import com.belraren.mobile.model.video.MentionInfo;

import java.util.List;

public class RepliedParentComment {
    public String comment;
    public String nick_name;
    public long comment_id;
    public List<MentionInfo> mentions;
}
