/*
 * Function mapping a String to SettingsFragment.mapString's result, supplying a fragment, context,
 * list and three styling arrays captured at construction.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.Context;

import java.util.List;
import java.util.function.Function;

public final class StringMapper implements Function {
    public final SettingsFragment fragment;
    public final Context context;
    public final List list;
    /**
     * The arrays are kept by reference, not copied, so the same arrays reach every mapString call.
     */
    public final int[][] buttonStates;
    public final int[] backgroundColors;
    public final int[] textColors;

    public StringMapper(SettingsFragment settingsFragment, Context context, List list, int[][] buttonStates, int[] backgroundColors, int[] textColors) {
        this.fragment = settingsFragment;
        this.context = context;
        this.list = list;
        this.buttonStates = buttonStates;
        this.backgroundColors = backgroundColors;
        this.textColors = textColors;
    }

    @Override
    public final Object apply(Object obj) {
        // Non-String input fails this cast; a null passes through.
        return SettingsFragment.mapString(this.fragment, this.context, this.list, this.buttonStates, this.backgroundColors, this.textColors, (String) obj);
    }
}
