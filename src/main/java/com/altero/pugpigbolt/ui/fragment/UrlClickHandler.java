package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Click listener for a link preference, bound to its preference name and a fixed unmanaged choice.
 */
public final class UrlClickHandler implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final String preferenceName;
    public final boolean isUnmanaged;

    public UrlClickHandler(SettingsFragment settingsFragment, String preferenceName, boolean isUnmanaged) {
        this.fragment = settingsFragment;
        this.preferenceName = preferenceName;
        this.isUnmanaged = isUnmanaged;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The name and flag are set at construction, so each preference needs its own instance to
        // target a different link.
        return SettingsFragment.handleUrlClick(this.fragment, this.preferenceName, this.isUnmanaged, preference);
    }
}
