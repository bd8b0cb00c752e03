package com.altero.pugpigbolt.util;

/**
 * A callback taking two values, e.g. a result and an error.
 */
public interface IRunnableWith2<A, B> {
    /**
     * The only abstract method, so a two-argument lambda can implement this.
     */
    void run(A first, B second);
}
