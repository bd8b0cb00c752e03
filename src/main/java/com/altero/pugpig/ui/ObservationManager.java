package com.altero.pugpig.ui;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.Observable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the observers of an Observable and tells them of its changes: after didChangeValueForKey
 * each observer of that key gets observeValueForKeyPath(key, observed object, change, its context).
 */
public class ObservationManager implements Observable {
    private final Object observed;
    /**
     * Each entry is {observer, keyPath, context}. A copy-on-write list lets removeObserver drop
     * entries while it loops.
     */
    private final List<Object[]> observers = new CopyOnWriteArrayList<>();

    public ObservationManager(Object observed) {
        this.observed = observed;
    }

    @Override
    public void addObserver(Object observer, String keyPath, int options, Object context) {
        // Options are ignored. Adding the same observer twice makes two entries, so it hears each
        // change twice.
        observers.add(new Object[] {observer, keyPath, context});
    }

    @Override
    public void removeObserver(Object observer, String keyPath) {
        for (Object[] o : observers) {
            // Removes every entry matching this observer (by identity) and this key path.
            if (o[0] == observer && o[1].equals(keyPath)) observers.remove(o);
        }
    }

    /** Observers hear of a change once it is made (none asks for the value before it). */
    @Override
    public void willChangeValueForKey(String key) {
    }

    @Override
    public void didChangeValueForKey(String key) {
        // Iterates a snapshot, so observers added or removed inside a callback do not change this
        // round.
        for (Object[] o : new ArrayList<>(observers)) {
            if (!o[1].equals(key)) continue;
            // Looked up on the observer's class at each change. The change dictionary is always
            // empty.
            Method method = Dispatch.method(o[0].getClass(), "observeValueForKeyPath", String.class, Object.class, Dictionary.class, Object.class);
            Dispatch.invokeMethod(method, o[0], key, observed, new Dictionary(), o[2]);
        }
    }
}
