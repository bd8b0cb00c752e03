/*
 * Opens the analytics consent screen in the tab container through the global navigation action and
 * finds the fragment under the "tab:news" host. It checks that the switch starts at the current
 * consent and that switching it off and confirming turns analytics off and returns to the timeline
 * group.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsConsentFragmentTest {

    /** The switch starts at the app's consent; confirming it switched off turns analytics off and closes the screen. */
    @Test
    public void switchedOffConsentTurnsAnalyticsOff() {
        // Consent is turned on before the activity starts, so the switch is known to start
        // checked.
        App.getAnalytics().setEnabled(true);
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        activity.navigate(NavGraphDirections.actionGlobalAnalyticsConsent());
        shadowOf(Looper.getMainLooper()).idle();
        // The screen opens in the news tab's nav host, so the fragment is looked up among that
        // host's child fragments.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:news");
        AnalyticsConsentFragment consent = (AnalyticsConsentFragment) host.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AnalyticsConsentFragment).findFirst().get();
        View screen = consent.requireView();
        CompoundButton toggle = screen.findViewById(R.id.tracking_toggle);
        assertTrue(toggle.isChecked());

        // The switch is flipped first, and the confirm click is what the test expects to apply the
        // change and close the screen.
        toggle.performClick();
        screen.findViewById(R.id.tracking_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(App.getAnalytics().isEnabled());
        // After the screen closes, the multi-stack controller is back at the timeline group.
        assertEquals(R.id.timeline_group_fragment, activity.getMultiStackNavController().getCurrentDestination().getId());
    }
}
