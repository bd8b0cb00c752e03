package com.altero.pugpig.util;

import com.altero.pugpigbolt.util.IRunnableWith;

/** A callback taking one value (the old framework's name for IRunnableWith). */
public interface RunnableWith<T> extends IRunnableWith<T> {
}
