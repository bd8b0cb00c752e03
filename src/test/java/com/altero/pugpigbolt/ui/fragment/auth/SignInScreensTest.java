/*
 * A Robolectric test that follows the router's /c/voucher link into the voucher screen and redeems
 * codes against a sign-in server. The server is started once for the class with a single account
 * whose code is WELCOME1. follow delivers a link to the running container as a new intent, idles,
 * and returns the news tab's top fragment; currentDestination reads the same tab's nav controller.
 * awaitMain polls with a ten-second limit, idling the main looper each time so the server's
 * replies posted there get handled.
 */
package com.altero.pugpigbolt.ui.fragment.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.SignInServerRule;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

/** The router's voucher link opens the native voucher screen, which authorises the user. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreensTest {
    /**
     * As a class rule the server starts before the test and stops after it; its only account is
     * the code WELCOME1, active, with the message "Voucher redeemed".
     */
    @ClassRule
    public static final SignInServerRule server = new SignInServerRule("{\"accounts\": ["
            + "{\"credentials\": {\"code\": \"WELCOME1\"}, \"state\": \"active\", \"message\": \"Voucher redeemed\"}]}");

    /**
     * Built and set up as each test instance is made, so every test has its own running container.
     */
    private final ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).setup();

    private NavHostFragment host() {
        return (NavHostFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tab:news");
    }

    private Fragment follow(String link) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        shadowOf(Looper.getMainLooper()).idle();
        return host().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // The limit is wall time, 10_000 ms from now; once it passes, the assert fails with "timed
        // out".
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private int currentDestination() {
        return host().getNavController().getCurrentDestination().getId();
    }

    /** /c/voucher opens the voucher screen: a wrong code shows the error, the right one authorises. */
    @Test
    public void voucherLinkOpensTheScreenWhichRedeems() throws Exception {
        // The active network gets the internet capability, so the screen sees the device as online
        // and sends the code.
        ConnectivityManager connectivity = App.getContext().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);

        Fragment screen = follow("https://localhost/c/voucher");
        assertEquals(R.id.redeem_voucher_fragment, currentDestination());
        EditText code = screen.requireView().findViewById(R.id.voucher_code);
        TextView message = screen.requireView().findViewById(R.id.voucher_message);
        View submit = screen.requireView().findViewById(R.id.voucher_submit);

        // A code the server does not know shows the error message and leaves the user
        // unauthorised.
        code.setText("WRONG");
        submit.performClick();
        awaitMain(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Your details were not recognised", message.getText().toString());
        assertFalse(App.getAuth().isAuthorisedByVoucher());

        code.setText("WELCOME1");
        submit.performClick();
        // Leaving the voucher destination marks a successful redemption; the auth layer must then
        // report voucher authorisation.
        awaitMain(() -> currentDestination() != R.id.redeem_voucher_fragment);
        assertTrue(App.getAuth().isAuthorisedByVoucher());
    }
}
