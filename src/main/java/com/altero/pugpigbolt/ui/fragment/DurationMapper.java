/*
 * Function object mapping a TemporalAmount to whatever SettingsFragment.mapDuration returns,
 * supplying the fragment, context, list and three styling arrays fixed at construction. Because it
 * implements Function, it can be passed to a stream map step.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.Context;

import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.function.Function;

public final class DurationMapper implements Function {
    public final SettingsFragment fragment;
    public final Context context;
    public final ArrayList list;
    /**
     * This nested array is held by reference along with the colour arrays, so later changes to
     * them are seen by each call.
     */
    public final int[][] buttonStates;
    public final int[] backgroundColors;
    public final int[] textColors;

    public DurationMapper(SettingsFragment settingsFragment, Context context, ArrayList arrayList, int[][] buttonStates, int[] backgroundColors, int[] textColors) {
        this.fragment = settingsFragment;
        this.context = context;
        this.list = arrayList;
        this.buttonStates = buttonStates;
        this.backgroundColors = backgroundColors;
        this.textColors = textColors;
    }

    @Override
    public final Object apply(Object obj) {
        // Input that is not a TemporalAmount fails this cast with ClassCastException before
        // mapDuration runs.
        return SettingsFragment.mapDuration(this.fragment, this.context, this.list, this.buttonStates, this.backgroundColors, this.textColors, (TemporalAmount) obj);
    }
}
