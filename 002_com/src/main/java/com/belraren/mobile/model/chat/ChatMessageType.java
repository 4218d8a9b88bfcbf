/*
 * Source-only string constants; ResponseChatSaid sets its type to NORMAL_MESSAGE, "msg", by
 * default.
 */
package com.belraren.mobile.model.chat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ChatMessageType {
    String CLUB_MESSAGE = "club";
    String NORMAL_MESSAGE = "msg";
}
