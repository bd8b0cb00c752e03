package com.altero.pugpigbolt.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltConfig;

/**
 * Base of the app's activities: applies the config's portrait locking.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every create, so a recreated activity picks up the current config and device.
        revalidateOrientation();
    }

    /** Locks phones to portrait when the config asks for phone-only locking. */
    public void revalidateOrientation() {
        boolean lock = App.getConfig().portraitLocking == BoltConfig.LockingLevel.phoneOnly && App.getDevice().isPhone();
        // UNSPECIFIED undoes an earlier lock once it no longer applies. Tablets are never locked
        // here.
        setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
