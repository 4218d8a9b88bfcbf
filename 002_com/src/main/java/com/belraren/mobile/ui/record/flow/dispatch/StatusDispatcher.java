/*
 * A process-wide singleton that passes each Status to every registered StatusListener,
 * synchronously on the caller's thread. Steps register themselves when they are built and
 * unregister when they finish.
 */
package com.belraren.mobile.ui.record.flow.dispatch;

import com.belraren.mobile.ui.record.flow.status.Status;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 状态分发器
 */
public class StatusDispatcher {
    /**
     * Iteration runs over a snapshot, so a listener can remove itself inside onStatus during a
     * dispatch without breaking the loop.
     */
    private CopyOnWriteArrayList<StatusListener> listeners = new CopyOnWriteArrayList<>();

    public static StatusDispatcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void removeListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public void addListener(StatusListener listener) {
        listeners.add(listener);
    }

    public void dispatch(Status status) {
        for (StatusListener listener : listeners) {
            listener.onStatus(status);
        }
    }

    private static class InstanceHolder {
        public static final StatusDispatcher INSTANCE = new StatusDispatcher();
    }
}
