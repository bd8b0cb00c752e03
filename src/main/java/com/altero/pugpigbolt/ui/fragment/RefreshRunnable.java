/*
 * Runnable bound to one fragment whose run calls SettingsFragment.refreshSettings, so it can be
 * posted for later execution.
 */
package com.altero.pugpigbolt.ui.fragment;

public final class RefreshRunnable implements Runnable {
    public final SettingsFragment fragment;

    public RefreshRunnable(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public final void run() {
        SettingsFragment.refreshSettings(this.fragment);
    }
}
