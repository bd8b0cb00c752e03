/*
 * Stateless toggle-group listener passing the group, button id and checked state to
 * SettingsFragment.onSpreadModeChecked, for unchecks as well as checks.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

public final class SpreadModeCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        SettingsFragment.onSpreadModeChecked(materialButtonToggleGroup, checkedId, isChecked);
    }
}
