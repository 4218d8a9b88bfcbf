// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): keeps the subscribed topics in memory.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<>());

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    /**
     * Recorded only locally, while Firebase registers the topic with its server and returns a
     * Task.
     */
    public void subscribeToTopic(String topic) { topics.add(topic); }

    public void unsubscribeFromTopic(String topic) { topics.remove(topic); }

    public Set<String> getSubscribedTopics() { return Collections.unmodifiableSet(topics); }
}
