package com.belraren.mobile.ui.rocketsend;

import app.log.StringUtils;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Observable with at most one observer per key; a newer observer for a key replaces the older one.
 * Every registered observer still gets every event, so observers must filter by id.
 */
public class RocketEventBus extends Observable {

    private static class InstanceHolder {
        private static final RocketEventBus INSTANCE = new RocketEventBus();
    }

    public static RocketEventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private String pendingKey;
    private HashMap<String, Observer> observersByKey = new HashMap<>();

    private RocketEventBus() {}

    /**
     * Must come right before addObserver. The key is used by that call and then cleared.
     */
    public RocketEventBus forKey(String key) {
        pendingKey = key;
        return this;
    }

    @Override
    public synchronized void addObserver(Observer o) {
        // ignore add call if no key was given
        // callers have to call forKey(key).addObserver()
        if (StringUtils.isEmpty(pendingKey)) {
            return;
        }

        // delete existing observer to the object before putting new one
        if (observersByKey.containsKey(pendingKey)) {
            // Unregisters the previous observer for this key from both the list and the map.
            deleteObserver(observersByKey.get(pendingKey));
        }

        // put element to the map first, then add it to the observers list
        observersByKey.put(pendingKey, o);
        super.addObserver(o);

        // reset the pending observer value
        pendingKey = "";
    }

    @Override
    public synchronized void deleteObserver(Observer o) {
        super.deleteObserver(o);
        // only remove the associated items without touching other keys
        observersByKey.values().remove(o);
    }

    @Override
    public synchronized void deleteObservers() {
        super.deleteObservers();
        // clear all contents
        observersByKey.clear();
    }

    public void notifySent(int teams, int limit, String id) {
        // Observable sends nothing unless setChanged() is called first.
        setChanged();
        notifyObservers(new RocketSentEvent(teams, limit, id));
    }

    public void notifyProgress(int teams, int limit) {
        setChanged();
        notifyObservers(new RocketProgressEvent(teams, limit));
    }
}
