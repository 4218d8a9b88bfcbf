// Stand-in for Firebase Instance ID (com.google.firebase:firebase-iid): one local id, made on first use.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * Held in memory only, so a restart gives a new id, while Firebase persists it.
     */
    private String id;
    private long creationTime;

    public static FirebaseInstanceId getInstance() { return INSTANCE; }

    public synchronized String getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
            creationTime = System.currentTimeMillis();
        }
        return id;
    }

    public synchronized long getCreationTime() {
        getId();
        return creationTime;
    }

    public synchronized void deleteInstanceId() {
        id = null;
        creationTime = 0;
    }
}
