/*
 * Stateless dialog click listener; the dialog and the clicked button's which value go unchanged to
 * SettingsFragment.onEditionDownloaderConfirmed.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.DialogInterface;

public final class EditionDownloaderClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        SettingsFragment.onEditionDownloaderConfirmed(dialogInterface, which);
    }
}
