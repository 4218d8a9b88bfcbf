/*
 * Common reply fields, sid, ret_code and ret_msg, inherited by the chat response classes that
 * extend it.
 */
package com.belraren.mobile.model.chat;

public class ResponseChatBase {
    public String sid;
    public int ret_code;
    public String ret_msg;
}
