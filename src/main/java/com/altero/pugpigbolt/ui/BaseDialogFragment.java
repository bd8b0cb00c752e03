package com.altero.pugpigbolt.ui;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: they fill the screen, drawing behind the system bars.
 */
public class BaseDialogFragment extends DialogFragment {
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog() is null when the fragment is not shown as a dialog, and then nothing is
        // changed.
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // With false, content draws under the status and navigation bars, so the dialog's
            // views must handle insets themselves.
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
    }
}
