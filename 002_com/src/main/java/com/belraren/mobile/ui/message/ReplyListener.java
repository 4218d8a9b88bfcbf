/*
 * Receives the comment row whose reply button the user tapped.
 */
package com.belraren.mobile.ui.message;

import com.belraren.mobile.model.message.CommentItemInfo;

interface ReplyListener {
  void onReply(CommentItemInfo comment);
}
