/*
 * Builds reply text by putting the replied user's name into the comment_reply_format string
 * resource.
 */
package com.belraren.mobile.ui.comment;

import android.content.Context;

import com.belraren.shortvideo.R;

class CommentReplyFormatter {

    public static String formatReply(Context context, String replyName) {
        return String.format(context.getString(R.string.comment_reply_format), replyName);
    }

}
