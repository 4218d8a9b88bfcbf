/*
 * Report request giving an index id, the reported user id and the list of messages to include.
 */
package com.belraren.mobile.model.chat;

import java.util.List;

public class RequestChatMessageReport {
    public String index_id;
    public String report_user_id;
    public List<ChatContent> messages;
}
