package com.altero.pugpig.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The runtime permission the shell asks for at start: posting notifications (its download
 * notifications), asked once per install.
 */
public class PPPermissionUtils {
    private static final int REQUEST_CODE = 4710;
    private static final String ASKED_KEY = "PPNotificationPermissionAsked";
    /**
     * Stays true until permissionResult sees REQUEST_CODE; until then checkingPermissions keeps
     * answering true.
     */
    private static boolean requesting;

    /** True while the request is being answered (the start waits for it). */
    public static boolean checkingPermissions(Activity activity) {
        if (requesting) return true;
        // Before Android 13 this permission is not asked at runtime, so nothing is requested
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            UserDefaults defaults = new UserDefaults();
            if (!defaults.boolForKey(ASKED_KEY)) {
                // The flag is stored before asking, so after a denial or a restart during the
                // request the user is never asked again.
                defaults.setBool(true, ASKED_KEY);
                defaults.synchronize();
                requesting = true;
                activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
                return true;
            }
        }
        return false;
    }

    public static void permissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) requesting = false;
    }
}
