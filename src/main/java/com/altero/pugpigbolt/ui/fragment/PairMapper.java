/*
 * Function that maps a Pair to the result of SettingsFragment.mapPair, supplying a fragment,
 * context, list and three styling arrays fixed at construction.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.Context;
import android.util.Pair;

import java.util.List;
import java.util.function.Function;

public final class PairMapper implements Function {
    public final SettingsFragment fragment;
    public final Context context;
    public final List list;
    /**
     * Held by reference along with the two colour arrays, so changes made to them after
     * construction show in later calls.
     */
    public final int[][] buttonStates;
    public final int[] backgroundColors;
    public final int[] textColors;

    public PairMapper(SettingsFragment settingsFragment, Context context, List list, int[][] buttonStates, int[] backgroundColors, int[] textColors) {
        this.fragment = settingsFragment;
        this.context = context;
        this.list = list;
        this.buttonStates = buttonStates;
        this.backgroundColors = backgroundColors;
        this.textColors = textColors;
    }

    @Override
    public final Object apply(Object obj) {
        return SettingsFragment.mapPair(this.fragment, this.context, this.list, this.buttonStates, this.backgroundColors, this.textColors, (Pair) obj);
    }
}
