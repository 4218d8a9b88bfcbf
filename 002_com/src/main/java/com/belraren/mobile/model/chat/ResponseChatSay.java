/*
 * Send reply that adds a createAt value and an index string to the base fields.
 */
package com.belraren.mobile.model.chat;

public class ResponseChatSay extends ResponseChatBase {

    public long createAt;
    public String index;

}
