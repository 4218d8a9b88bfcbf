/*
 * Holds one page of comments: pinned items, the page list, paging counters and a fold count, with
 * fields named to match the JSON keys.
 */
package com.belraren.mobile.model.comment;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class CommentInfo {
    @SuppressWarnings("unused")
    public static final int NO_POSITION = -1;

    public List<CommentItem> on_top;
    public List<CommentItem> data;
    public long total;
    public long offset;
    public boolean has_more;
    public int folded;

    /**
     * The annotation maps the JSON key jump_index onto highlight_position.
     */
    @JSONField(name = "jump_index")
    @SuppressWarnings("unused")
    public int highlight_position;

    public long rocket; // 获得的火箭总数
}
