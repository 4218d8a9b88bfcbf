/*
 * Builds styled text for comment rows. A comment's body gets coloured mentions and is followed by
 * a reply part whose user label is coloured. A feed comment is a clickable author label plus a
 * clickable grey body with mention spans. The mention and feed paths return null when the body is
 * empty.
 */
package com.belraren.mobile.ui.comment;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.belraren.mobile.model.comment.CommentItem;
import com.belraren.mobile.model.comment.WallItemCommentActionInfo;
import com.belraren.mobile.model.video.FeedCommentInfo;
import com.belraren.mobile.ui.feed.view.FeedCommentView;
import com.belraren.mobile.widgets.mention.MentionUtils;
import com.belraren.shortvideo.R;

import app.config.StorageConfig;
import app.log.StringUtils;

/** 评论span拼装工具类. */
public final class CommentSpanUtils {

  /** 构建回复内容前缀Span. */
  private static CharSequence buildReplyPrefix(Context context, CommentItem item) {
    // Checked first, so an item marked as a reply to the root gets no prefix even when it carries
    // reply_comment.
    if (item.isReplyToParent) { // 是直接回复的主评论
      return "";
    } else if (item.reply_comment != null) {
      String replyLabel =
          CommentReplyFormatter.formatReply(context, item.reply_comment.nick_name);
      return buildColoredReply(replyLabel, item.reply_comment.comment);
    } else if (StringUtils.isEmpty("")
        && item.reply_to != null) { // 回复的子评论
      String replyLabel = CommentReplyFormatter.formatReply(context, item.reply_to.nick_name);
      return buildColoredReply(replyLabel, item.reply_to.comment);
    } else {
      return "";
    }
  }

  /**
   * 构建评论Span
   */
  public static CharSequence buildCommentText(Context context, CommentItem commentItem) {
    // The prefix is always appended after the body, never placed before it.
    CharSequence replyPrefix = buildReplyPrefix(context, commentItem);
    if (StringUtils.isEmpty(commentItem.mentions)) {
      return concatSpans(commentItem.comment, replyPrefix);
    }
    // With mentions but no body there is nothing to style, so null is returned and the prefix is
    // dropped.
    if (StringUtils.isEmpty(commentItem.comment)) {
      return null;
    }
    String text = commentItem.comment;
    SpannableString commentSpan = new SpannableString(text);
    CharSequence mentionSpan =
        MentionUtils.applyMentionSpans(
            commentSpan,
            text,
            commentItem.mentions,
            context,
            context.getResources().getColor(R.color.mention_forground_color));
    return concatSpans(mentionSpan, replyPrefix);
  }

  public static CharSequence concatSpans(CharSequence commentText, CharSequence replyPrefix) {
    // An empty prefix returns the body itself with its spans; otherwise TextUtils.concat joins
    // both and keeps the spans of each.
    if (StringUtils.isEmpty(replyPrefix)) {
      return commentText;
    } else {
      return TextUtils.concat(commentText, replyPrefix);
    }
  }

  /** 构建回复内容Span. */
  public static CharSequence buildColoredReply(String user, String content) {
    // Colour comes from the StorageConfig context, not from a caller's context. Example: user
    // "Ann: " and content "hi" give "Ann: hi", coloured on indices 0 to 5.
    String text = user + content;
    SpannableString span = new SpannableString(text);
    int userLen = user.length();
    span.setSpan(
        new ForegroundColorSpan(
            StorageConfig.getInstance()
                .getContext()
                .getResources()
                .getColor(R.color.comment_reply_text_color)),
        0,
        userLen,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    return span;
  }

  /** 构建Feed评论. */
  public static CharSequence buildFeedComment(
          Context context,
      FeedCommentInfo commentInfo,
      final FeedCommentView.CommentClickListener listener,
      final WallItemCommentActionInfo actionInfo) {
    CharSequence authorSpan =
        buildClickableAuthor(context, commentInfo.nick_name, commentInfo.user_id, listener);
    if (StringUtils.isEmpty(commentInfo.comment)) {
      return null;
    }
    SpannableString commentSpan = new SpannableString(commentInfo.comment);
    // The whole body is one clickable span drawn grey without underline; mention spans are applied
    // on top of it afterwards.
    commentSpan.setSpan(
        new ClickableSpan() {
          @Override
          public void onClick(@NonNull View widget) {
            if (listener != null) {
              listener.onCommentClick(actionInfo);
            }
          }

          @Override
          public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#9b9b9b"));
            ds.setUnderlineText(false);
          }
        },
        0,
        commentSpan.length(),
        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    CharSequence mentionSpan =
        MentionUtils.applyMentionSpans(
            commentSpan,
            commentInfo.comment,
            commentInfo.mentions,
            context,
            context.getResources().getColor(R.color.mention_forground_color));

    return TextUtils.concat(authorSpan, mentionSpan);
  }

  public static CharSequence buildClickableAuthor(
          final Context context,
      String commentAuthor,
      final String userId,
      final FeedCommentView.CommentClickListener listener) {
    // The label is the name, a colon and two spaces, all clickable and drawn white without
    // underline; a click passes userId to onLinkClick.
    String text = commentAuthor + ":  ";
    SpannableString span = new SpannableString(text);
    span.setSpan(
        new ClickableSpan() {
          @Override
          public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(context.getResources().getColor(R.color.color_white));
            ds.setUnderlineText(false);
          }

          @Override
          public void onClick(@NonNull View widget) {
            if (listener != null) {
              listener.onLinkClick(userId);
            }
          }
        },
        0,
        text.length(),
        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    return span;
  }
}
