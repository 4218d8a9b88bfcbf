/*
 * Plain data holder: an unread flag and seven long counters for message categories.
 */
package com.belraren.mobile.ui.message;

public class MessageCounters {
  public boolean hasUnread;
  public long likeCount;
  public long commentCount;
  public long noticeCount;
  public long followCount;
  public long praiseCount;
  public long mentionedCount;
  public long systemCount;
}
