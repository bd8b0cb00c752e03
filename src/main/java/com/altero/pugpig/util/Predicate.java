package com.altero.pugpig.util;

/** The old framework's name for a test on one value; it is Java's own Predicate. */
public interface Predicate<T> extends java.util.function.Predicate<T> {
}
