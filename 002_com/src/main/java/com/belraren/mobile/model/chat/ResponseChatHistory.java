/*
 * History reply with a subject and a list of messages. Each message carries a ts timestamp,
 * content, index, sender, sid and an int status.
 */
package com.belraren.mobile.model.chat;

import java.util.List;

public class ResponseChatHistory extends ResponseChatBase {

    public String subject;
    public List<ResponseChatMessage> result;

    public static class ResponseChatMessage {
        public long ts;
        public ChatContent content;
        public String index;
        public String from;
        public String sid;
        public int status;
    }
}
