/*
 * Holds the fragment so a long click, which supplies only the View, can reach the static handler.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.view.View;

/**
 * Long-click listener that delegates to SettingsFragment.handleOpenLogLongClick.
 */
public final class LongClickHandler implements View.OnLongClickListener {
    public final SettingsFragment fragment;

    public LongClickHandler(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The returned boolean tells the view system whether the long click was consumed.
        return SettingsFragment.handleOpenLogLongClick(this.fragment, view);
    }
}
