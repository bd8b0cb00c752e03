/*
 * Kotlin Function1 that casts its argument to BoltTheme and returns that theme's settings toolbar
 * tint colour.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.domain.BoltTheme;

import kotlin.jvm.functions.Function1;

final class ThemeToolbarTintColourSelector implements Function1 {
    @Override
    public final Object invoke(Object theme) {
        return ((BoltTheme) theme).getSettings_toolbar_tintColour();
    }
}
