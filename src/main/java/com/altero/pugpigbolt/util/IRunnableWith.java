package com.altero.pugpigbolt.util;

/**
 * A callback taking one value.
 */
public interface IRunnableWith<T> {
    /**
     * The only abstract method, so a lambda can implement this interface.
     */
    void run(T value);
}
