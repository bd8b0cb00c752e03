/*
 * Robolectric tests of the subscribe sheet against a billing client whose store each test fills
 * through its test hooks. The before hook adds one monthly "premium" subscription product, and the
 * after hook resets the store so one test's products or purchases do not carry into the next.
 * openSheet waits for the auth layer to see the store, runs a subscriptions update, then navigates
 * to the sheet and returns its view. sheet finds the sheet fragment in the news tab's stack, so a
 * test can tell whether it has closed.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/** The subscribe sheet against the billing stand-in, which offers the bundle's "premium" subscription. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeFragmentTest {

    @Before
    public void offerPremium() throws Exception {
        // One base plan with a single pricing phase; the first test expects its name and formatted
        // price on the sheet's first plan row.
        BillingClient.addProductForTest("{\"productId\": \"premium\", \"type\": \"subs\", \"name\": \"Premium\","
                + " \"subscriptionOfferDetails\": [{\"basePlanId\": \"monthly\", \"offerIdToken\": \"premium-monthly\","
                + " \"pricingPhases\": [{\"formattedPrice\": \"£4.99\", \"priceAmountMicros\": 4990000, \"priceCurrencyCode\": \"GBP\"}]}]}");
    }

    @After
    public void emptyStore() {
        // Runs after every test, including the one that adds a held purchase, so each test starts
        // again from only what the before hook adds.
        BillingClient.resetStoreForTest();
    }

    /**
     * Store and auth callbacks arrive on the main looper, so each poll first idles it; sleeping
     * alone would never let them run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 200 polls 10 ms apart, about two seconds of sleeping plus looper work; the
        // assert below fails with "timed out" if the condition still does not hold.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static View openSheet(TabContainerActivity activity) throws InterruptedException {
        boolean[] updated = {false};
        // The update is only requested once the store reports available; its callback sets a
        // one-element array because a lambda cannot assign a captured local.
        await(() -> App.getAuth().isGoogleStoreAvailable());
        App.getAuth().updateSubscriptions(() -> updated[0] = true);
        await(() -> updated[0]);
        // Navigation comes after the update callback has run, and the idle lets the navigation
        // transaction commit before requireView reads the sheet's view.
        activity.navigate(NavGraphDirections.actionGlobalSubscribe());
        shadowOf(Looper.getMainLooper()).idle();
        return sheet(activity).requireView();
    }

    private static Fragment sheet(TabContainerActivity activity) {
        // Looks in the news tab, where the container opens; returns null when no SubscribeFragment
        // is among the host's children.
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:news");
        return host.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SubscribeFragment).findFirst().orElse(null);
    }

    /** The store's plan is offered; buying it through the sheet leaves the reader unpaid (the store answers "not paid"). */
    @Test
    public void sheetOffersTheStorePlanAndBuyingLeavesTheReaderUnpaid() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        View sheet = openSheet(activity);
        // The options container holds one row per plan; the first row is the single premium
        // product added by the before hook.
        View plan = sheet.<android.view.ViewGroup>findViewById(R.id.subscription_options).getChildAt(0);
        assertEquals("Premium", plan.<TextView>findViewById(R.id.plan_title).getText().toString());
        assertEquals("£4.99 a month", plan.<TextView>findViewById(R.id.plan_price).getText().toString());
        TextView confirm = sheet.findViewById(R.id.subscribe_confirm_button);
        assertTrue(confirm.isEnabled());

        // Idling after the click lets the store's answer to the purchase reach the main thread
        // before the checks.
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The sheet has left the stack, yet the store's answer did not authorise the reader.
        assertEquals(null, sheet(activity));
        assertFalse(App.getAuth().isAuthorisedByGoogleStore());
    }

    /** A level the reader already holds (a purchase the test gives the store) cannot be bought again. */
    @Test
    public void heldLevelShowsAsSubscribed() throws Exception {
        // The purchase carries purchaseState 0 and acknowledged true for "premium"; waiting for a
        // subscribed level before opening the sheet makes sure the button is drawn after the
        // purchase is known.
        BillingClient.addPurchaseForTest(BillingClient.ProductType.SUBS, new Purchase("{\"productId\": \"premium\","
                + " \"purchaseState\": 0, \"acknowledged\": true, \"purchaseToken\": \"token-1\", \"orderId\": \"order-1\"}", "signature"));
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        await(() -> App.getAuth().getCurrentlySubscribedLevel() != null);
        TextView confirm = openSheet(activity).findViewById(R.id.subscribe_confirm_button);

        assertFalse(confirm.isEnabled());
        assertEquals("Subscribed", confirm.getText().toString());
    }

    /** With no plans in the store the sheet offers a retry, and no confirm button (nothing was bought). */
    @Test
    public void emptyStoreShowsRetryAndNoConfirmButton() throws Exception {
        // Undoes the before hook, so the sheet's fetch finds no plans at all.
        BillingClient.resetStoreForTest();
        View sheet = openSheet(Robolectric.buildActivity(TabContainerActivity.class).setup().get());

        assertEquals(View.VISIBLE, sheet.findViewById(R.id.subscription_fetch_retry).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.subscribe_confirm_button).getVisibility());
    }
}
