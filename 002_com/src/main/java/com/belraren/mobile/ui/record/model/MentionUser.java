/*
 * Plain holder for a numeric user id and a nickname, with no logic.
 */
package com.belraren.mobile.ui.record.model;

public class MentionUser {
  public long userId;
  public String nickname;
}
