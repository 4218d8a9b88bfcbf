// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging, served only by Google's Maven, which is
// not reachable here): the message handed to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final String messageId;
    private final String messageType;
    private final Map<String, String> data;

    public RemoteMessage(String from, String messageId, String messageType, Map<String, String> data) {
        this.from = from;
        this.messageId = messageId;
        this.messageType = messageType;
        this.data = data == null ? Collections.<String, String>emptyMap() : new HashMap<>(data);
    }

    public String getFrom() { return from; }

    public String getMessageId() { return messageId; }

    public String getMessageType() { return messageType; }

    public Map<String, String> getData() { return data; }
}
