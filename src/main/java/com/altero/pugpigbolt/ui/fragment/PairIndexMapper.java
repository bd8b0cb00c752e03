/*
 * Maps a Pair to its first index in the captured list via indexOf; a Pair absent from the list
 * maps to -1.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.util.Pair;

import java.util.List;
import java.util.function.Function;

public final class PairIndexMapper implements Function {
    public final List list;

    public PairIndexMapper(List list) {
        this.list = list;
    }

    @Override
    public final Object apply(Object obj) {
        return this.list.indexOf((Pair) obj);
    }
}
