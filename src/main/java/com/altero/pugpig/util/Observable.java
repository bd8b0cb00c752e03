package com.altero.pugpig.util;

/**
 * An object whose values others observe by key: each observer's
 * observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) runs
 * once the value under the key it observes has changed.
 */
public interface Observable {
    void addObserver(Object observer, String keyPath, int options, Object context);

    void removeObserver(Object observer, String keyPath);

    /**
     * Called before the value under the key changes; didChangeValueForKey follows once it has
     * changed.
     */
    void willChangeValueForKey(String key);

    void didChangeValueForKey(String key);
}
