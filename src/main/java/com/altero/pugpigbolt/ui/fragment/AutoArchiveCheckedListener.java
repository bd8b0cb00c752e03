/*
 * Toggle-group listener that hands its list, the group, the checked button id and the new checked
 * state to SettingsFragment.onEditionAutoArchiveChecked.
 */
package com.altero.pugpigbolt.ui.fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;

public final class AutoArchiveCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    /**
     * The same list object is passed on every event; it is not copied here.
     */
    public final ArrayList list;

    public AutoArchiveCheckedListener(ArrayList arrayList) {
        this.list = arrayList;
    }

    @Override
    public final void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        SettingsFragment.onEditionAutoArchiveChecked(this.list, materialButtonToggleGroup, checkedId, isChecked);
    }
}
