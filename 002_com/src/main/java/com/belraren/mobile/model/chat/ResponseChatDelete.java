/*
 * Adds nothing, so a delete reply carries only sid, ret_code and ret_msg.
 */
package com.belraren.mobile.model.chat;

public class ResponseChatDelete extends ResponseChatBase {
}
