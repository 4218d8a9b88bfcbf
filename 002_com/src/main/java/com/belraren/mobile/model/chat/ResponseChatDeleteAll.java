/*
 * The base reply fields plus a package-private int, deleted, that only this package can read.
 */
package com.belraren.mobile.model.chat;

public class ResponseChatDeleteAll extends ResponseChatBase {
    int deleted;
}
