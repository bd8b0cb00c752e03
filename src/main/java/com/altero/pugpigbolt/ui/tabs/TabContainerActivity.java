package com.altero.pugpigbolt.ui.tabs;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.ui.BaseActivity;

/**
 * The activity holding the app's tabs, each a navigation host.
 */
public class TabContainerActivity extends BaseActivity {
    /** Navigates within the visible navigation host. */
    public void navigate(NavDirections directions) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NavHostFragment && fragment.isVisible()) {
                ((NavHostFragment) fragment).getNavController().navigate(directions);
                return;
            }
        }
        App.getLog().w("TabContainerActivity: no navigation host for %s", directions);
    }
}
