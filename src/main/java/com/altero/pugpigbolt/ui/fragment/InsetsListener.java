package com.altero.pugpigbolt.ui.fragment;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window insets listener that delegates to SettingsFragment.applyWindowInsets.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final SettingsFragment fragment;
    /**
     * Fixed at construction and passed on each call, so whether the bottom inset is applied cannot
     * change for this listener.
     */
    public final boolean isRoot;

    public InsetsListener(SettingsFragment settingsFragment, boolean isRoot) {
        this.fragment = settingsFragment;
        this.isRoot = isRoot;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        // The returned insets are what the view hierarchy passes on, so the delegate decides
        // whether they are consumed.
        return SettingsFragment.applyWindowInsets(this.fragment, this.isRoot, view, windowInsetsCompat);
    }
}
