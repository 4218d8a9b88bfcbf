/*
 * Holds comment helpers: handleInfo has an empty body, and foldExtraComments marks every comment
 * after the third as folded.
 */
package com.belraren.mobile.ui.comment;

import com.belraren.mobile.model.comment.CommentInfo;
import com.belraren.mobile.model.comment.CommentItem;

import app.log.StringUtils;

import java.util.List;

class VersionUtils {

    public static void handleInfo(CommentInfo info) {

    }

    // 如果返回了多于3条评论，将多余的评论折叠展示
    private static void foldExtraComments(List<CommentItem> comments) {
        if (StringUtils.isEmpty(comments)) {
            return;
        }
        for (int i = 0; i < comments.size(); i++) {
            // Indices 3 and up are flagged, e.g. 5 comments leave 3 shown and 2 folded.
            if (i > 2) {
                comments.get(i).is_folded = true;
            }
        }
    }
}
