/*
 * Stateless predicate that casts each element to Pair and tests it with
 * SettingsFragment.isDarkModePair.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.util.Pair;

import java.util.function.Predicate;

public final class DarkModePairPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return SettingsFragment.isDarkModePair((Pair) obj);
    }
}
