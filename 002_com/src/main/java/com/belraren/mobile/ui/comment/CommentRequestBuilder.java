/*
 * Turns comment input into the form map for posting: mention spans are rewritten into the text,
 * their ids are joined, and a reply id is added when present.
 */
package com.belraren.mobile.ui.comment;

import android.text.TextUtils;

import com.belraren.mobile.widgets.mention.MentionFormatter;
import com.belraren.mobile.widgets.mention.MentionSpan;

import app.log.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论请求参数处理类.
 */
public class CommentRequestBuilder {


    /** 拼接mention ID, 例如"id1,id2,id3" */
    static String joinMentionIds(List<MentionSpan> mentions) {
        // Returns null for a null or empty list; if every span is skipped, the join yields an
        // empty string, which buildCommentParams also leaves out. Example: spans a, null, b give
        // "a,b".
        if (StringUtils.isEmpty(mentions)) {
            return null;
        }
        List<String> mentionIds = new ArrayList<>();
        for (MentionSpan mention : mentions) {
            if (mention == null || StringUtils.isEmpty(mention.moyinId)) {
                continue;
            }
            mentionIds.add(mention.moyinId);
        }
        return TextUtils.join(",", mentionIds);
    }

    public static Map<String, String> buildCommentParams(String commentText, List<MentionSpan> mentions, String replyId) {
        // Keys with no value are left absent rather than sent empty.
        Map<String, String> params = new HashMap<>();
        // 评论文本
        params.put("comment_content", MentionFormatter.replaceMentionsWithText(commentText, mentions));
        // 拼接mention ID, 例如"id1,id2,id3"
        String commentedIds = joinMentionIds(mentions);
        if (!StringUtils.isEmpty(commentedIds)) {
            params.put("mentions", commentedIds);
        }
        // 回复ID（评论ID）
        if (!StringUtils.isEmpty(replyId)) {
            params.put("reply_id", replyId);
        }
        return params;
    }
}
