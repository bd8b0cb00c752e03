/*
 * Captures a fragment and a view so a one-argument callback can reach a static handler that needs
 * both.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.altero.pugpigbolt.util.IRunnableWith;

/**
 * Receives a Bundle and forwards it, with the captured view, to
 * SettingsFragment.onTimelineSetChanged.
 */
public final class RestoredStateHandler implements IRunnableWith {
    public final SettingsFragment fragment;
    public final View view;

    public RestoredStateHandler(SettingsFragment settingsFragment, View view) {
        this.fragment = settingsFragment;
        this.view = view;
    }

    @Override
    public final void run(Object obj) {
        // A non-Bundle argument fails this cast with ClassCastException; a null passes through as
        // null.
        SettingsFragment.onTimelineSetChanged(this.fragment, this.view, (Bundle) obj);
    }
}
