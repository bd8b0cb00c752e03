package com.altero.pugpigbolt.util;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Applies theme colours to the system bars, switches and toolbar titles. Bar icons are dark on
 * light colours and light on dark ones.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static void themeStatusBar(Window window, int colour) {
        if (window == null) return;
        window.setStatusBarColor(colour);
        controller(window).setAppearanceLightStatusBars(isLight(colour));
    }

    /**
     * Colours the navigation bar. {@code belowTabBar} says the bar sits under the app's tab bar,
     * which has the same colour, so the system adds no contrast scrim of its own.
     */
    public static void themeNavigationBar(Window window, int colour, boolean belowTabBar) {
        if (window == null) return;
        window.setNavigationBarColor(colour);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only API 29 and up have this switch; below that the system's own scrim behaviour
            // stays.
            window.setNavigationBarContrastEnforced(!belowTabBar);
        }
        controller(window).setAppearanceLightNavigationBars(isLight(colour));
    }

    public static void themeSystemBars(Window window, int colour) {
        themeStatusBar(window, colour);
        themeNavigationBar(window, colour, false);
    }

    /** Tints a switch's thumb and track with {@code onTint} when checked, {@code offTint} otherwise. */
    public static void themeSwitch(CompoundButton toggle, int onTint, int offTint) {
        // The first matching state wins and the empty set matches any state, so checked must come
        // first.
        int[][] states = {{android.R.attr.state_checked}, {}};
        ColorStateList thumb = new ColorStateList(states, new int[]{onTint, offTint});
        ColorStateList track = new ColorStateList(states, new int[]{
                ColorUtils.setAlphaComponent(onTint, 0x80), ColorUtils.setAlphaComponent(offTint, 0x80)});
        if (toggle instanceof SwitchCompat) {
            ((SwitchCompat) toggle).setThumbTintList(thumb);
            ((SwitchCompat) toggle).setTrackTintList(track);
        } else {
            // Other compound buttons only have their button drawable tinted; there is no separate
            // track.
            toggle.setButtonTintList(thumb);
        }
    }

    /**
     * Shows the screen's title or logo as the mode asks: none shows neither, text shows the title
     * in the given font, image shows the logo in the toolbar's custom view, or the title when
     * there is no logo.
     */
    public static void applyToolbarTitleMode(BoltTheme.ToolbarTitleMode mode, FrameLayout customView,
                                             MaterialToolbar toolbar, Drawable logo, String title, Typeface font) {
        if (mode == BoltTheme.ToolbarTitleMode.image && logo != null) {
            // The title is cleared so it does not show beside the logo.
            toolbar.setTitle("");
            MaterialToolbarExtKt.setLogoForToolbarCustomView(toolbar, customView, logo);
        } else {
            // Removes any logo left from an earlier image mode.
            MaterialToolbarExtKt.setLogoForToolbarCustomView(toolbar, customView, null);
            MaterialToolbarExtKt.setTitle(toolbar, mode == BoltTheme.ToolbarTitleMode.none ? "" : title, font);
        }
    }

    private static WindowInsetsControllerCompat controller(Window window) {
        return WindowCompat.getInsetsController(window, window.getDecorView());
    }

    private static boolean isLight(int colour) {
        // Alpha is forced opaque so a translucent colour is judged by its RGB alone; above 0.5
        // luminance gets dark icons.
        return ColorUtils.calculateLuminance(colour | 0xFF000000) > 0.5;
    }
}
