package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Click listener for a preference bound to a fixed URL and a fixed open-externally choice.
 */
public final class UrlClickHandler implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final String url;
    public final boolean openExternally;

    public UrlClickHandler(SettingsFragment settingsFragment, String url, boolean openExternally) {
        this.fragment = settingsFragment;
        this.url = url;
        this.openExternally = openExternally;
    }

    @Override // androidx.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        // The url and flag are set at construction, so each preference needs its own instance to
        // target a different link.
        return SettingsFragment.handleUrlClick(this.fragment, this.url, this.openExternally, preference);
    }
}
