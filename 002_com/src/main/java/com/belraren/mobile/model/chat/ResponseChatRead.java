/*
 * Read reply with no fields beyond those of ResponseChatBase.
 */
package com.belraren.mobile.model.chat;

public class ResponseChatRead extends ResponseChatBase {
}
