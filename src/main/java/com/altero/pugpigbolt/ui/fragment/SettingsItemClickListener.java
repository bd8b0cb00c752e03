/*
 * Each click passes the captured key, sub path and inner listener to
 * SettingsFragment.onSettingsItemClicked; this class never calls the inner listener itself.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.preference.Preference;

/**
 * Wraps another click listener, adding an item key and sub path to each click for
 * SettingsFragment.onSettingsItemClicked.
 */
public final class SettingsItemClickListener implements Preference.OnPreferenceClickListener {
    public final Preference.OnPreferenceClickListener listener;
    public final String itemKey;
    public final String subPath;

    /**
     * The argument order differs from the field order: key and sub path come first, the wrapped
     * listener last.
     */
    public SettingsItemClickListener(String itemKey, String subPath, Preference.OnPreferenceClickListener onPreferenceClickListener) {
        this.itemKey = itemKey;
        this.subPath = subPath;
        this.listener = onPreferenceClickListener;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        return SettingsFragment.onSettingsItemClicked(this.itemKey, this.subPath, this.listener, preference);
    }
}
