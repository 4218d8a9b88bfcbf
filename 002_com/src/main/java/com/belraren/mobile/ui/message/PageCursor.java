/*
 * Mutable holder for one long id, lastId, with no behaviour.
 */
package com.belraren.mobile.ui.message;

public class PageCursor {
  public long lastId;
}
