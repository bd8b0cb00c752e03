/*
 * Kotlin function returning a BoltTheme's settings toolbar background colour; a non-BoltTheme
 * argument fails the cast.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.BoltTheme;

import kotlin.jvm.functions.Function1;

public final class ToolbarSettingsBackgroundGetter implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return ((BoltTheme) obj).getSettings_toolbar_backgroundColour();
    }
}
