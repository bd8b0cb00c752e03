/*
 * Kotlin function that reads the toolbar background colour from a BoltTheme, casting its argument
 * first.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.BoltTheme;

import kotlin.jvm.functions.Function1;

public final class ToolbarBackgroundGetter implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return ((BoltTheme) obj).getToolbar_background_colour();
    }
}
