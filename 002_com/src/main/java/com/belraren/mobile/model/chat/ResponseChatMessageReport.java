/*
 * Report reply holding one message string; unlike most chat replies it does not extend
 * ResponseChatBase.
 */
package com.belraren.mobile.model.chat;

public class ResponseChatMessageReport {

    public String message;
}
