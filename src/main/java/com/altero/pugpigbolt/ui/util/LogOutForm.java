package com.altero.pugpigbolt.ui.util;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * Asks the reader to confirm signing out. Confirming signs out of the third-party account,
 * records the sign-out and then runs {@code onSignedOut} (if given); cancelling does nothing.
 */
public final class LogOutForm {

    private LogOutForm() {
    }

    public static void show(Activity activity, @Nullable Runnable onSignedOut) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity, R.style.ThemeOverlay_AppCompat_Dialog_Alert)
                .setTitle(StringUtils.getLocalisableString(R.string.ui_sign_out_title))
                .setMessage(StringUtils.getLocalisableString(R.string.ui_sign_out_message))
                .setPositiveButton(StringUtils.getLocalisableString(R.string.ui_sign_out_confirm), (dialog, which) -> {
                    App.getAuth().logout();
                    App.getAnalytics().trackLogout();
                    if (onSignedOut != null) onSignedOut.run();
                })
                .setNegativeButton(StringUtils.getLocalisableString(R.string.ui_sign_out_cancel), null)
                .show();
    }
}
