/*
 * One-argument callback bound to a fragment; the argument is cast to String and passed with the
 * fragment to SettingsFragment.handleStringResult.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.altero.pugpigbolt.util.IRunnableWith;

public final class StringResultHandler implements IRunnableWith {
    public final SettingsFragment fragment;

    public StringResultHandler(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void run(Object obj) {
        SettingsFragment.handleStringResult(this.fragment, (String) obj);
    }
}
