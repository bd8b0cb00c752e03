/*
 * Callback that receives a PreferenceViewHolder and passes it, with the long-click listener fixed
 * at construction, to SettingsFragment.bindVersionPreference.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.altero.pugpigbolt.util.IRunnableWith;

public final class VersionPreferenceBinder implements IRunnableWith {
    /**
     * The same listener instance is reused for every holder bound.
     */
    public final View.OnLongClickListener longClickListener;

    public VersionPreferenceBinder(View.OnLongClickListener onLongClickListener) {
        this.longClickListener = onLongClickListener;
    }

    @Override
    public final void run(Object obj) {
        SettingsFragment.bindVersionPreference(this.longClickListener, (PreferenceViewHolder) obj);
    }
}
