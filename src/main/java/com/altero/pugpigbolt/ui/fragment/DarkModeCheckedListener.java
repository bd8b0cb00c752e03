/*
 * Forwards each toggle-group checked change, with the list captured at construction, to
 * SettingsFragment.onDarkModeChecked; it fires for unchecks as well as checks, told apart by
 * isChecked.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.List;

public final class DarkModeCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final List list;

    public DarkModeCheckedListener(List list) {
        this.list = list;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        SettingsFragment.onDarkModeChecked(this.list, materialButtonToggleGroup, checkedId, isChecked);
    }
}
