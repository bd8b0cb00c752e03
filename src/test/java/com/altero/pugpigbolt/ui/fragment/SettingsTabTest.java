/*
 * Exercises the settings tab against a sign-in server rule shared by the whole class and the
 * billing library's test store. Each test opens the tab through the bottom bar. It then reads the
 * list either as views, found recursively by type and exact text, or as Preference objects, found
 * by title whether shown or not. The slider, page layout and dark-mode tests check that a tap
 * updates both the stored App setting and the visible control. The reader tests check which
 * account rows are visible and where each one leads. The @After step empties the test store and
 * resets night mode so the next test starts from defaults.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.SignInServerRule;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;


/** The settings tab, built from the shipped config's settings menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTabTest {
    /**
     * One server for the whole class. It lists "premium" as a store subscription and holds the one
     * active account the subscriber test signs in with.
     */
    @ClassRule
    public static final SignInServerRule server = new SignInServerRule("{\"store_subscriptions\": [\"premium\"], \"accounts\": ["
            + "{\"credentials\": {\"email\": \"reader@example.com\", \"password\": \"secret\"}, \"state\": \"active\", \"message\": \"Subscribed\"}]}");

    @After
    public void emptyStoreAndFollowTheSystemAgain() {
        // The test store and the default night mode are process-wide, so anything left over would
        // change the next test's rows and theme.
        BillingClient.resetStoreForTest();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 10 ms between checks, which is
     * about five seconds before failing. Idling lets work posted to the main looper run, which the
     * condition may depend on.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static NavController settingsNav(TabContainerActivity activity) {
        return ((NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:settings")).getNavController();
    }

    /** The settings screen's row with this title (shown or not), clicked as a tap on it does. */
    private static Preference row(TabContainerActivity activity, String title) {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:settings");
        PreferenceGroup screen = ((SettingsFragment) host.getChildFragmentManager().getPrimaryNavigationFragment()).getPreferenceScreen();
        // The screen's direct children are treated as sections, and only their direct children are
        // searched. The first title match wins; null means none.
        for (int c = 0; c < screen.getPreferenceCount(); c++) {
            PreferenceGroup group = (PreferenceGroup) screen.getPreference(c);
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                if (title.contentEquals(String.valueOf(group.getPreference(i).getTitle()))) return group.getPreference(i);
            }
        }
        return null;
    }

    private static RecyclerView openSettings(TabContainerActivity activity) {
        // Selecting the tab by its configured id, then 100 ms of looper time, lets the settings
        // host show its root fragment.
        activity.<BottomNavigationView>findViewById(R.id.start_bottom_nav).setSelectedItemId(App.getConfig().tab("settings").id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:settings");
        Fragment root = host.getChildFragmentManager().getPrimaryNavigationFragment();
        assertTrue(root instanceof SettingsFragment);
        return root.requireView().findViewById(R.id.settings_list);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // Text is matched exactly here, unlike the prefix match in the other settings test. A null
        // text matches the first view of the type regardless of text, which the slider lookup
        // relies on.
        if (type.isInstance(view) && (text == null || (view instanceof TextView && text.contentEquals(((TextView) view).getText())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The bottom bar opens the settings tab, which lists the config's menu under its sections. */
    @Test
    public void settingsTabShowsTheConfiguredMenu() {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        RecyclerView list = openSettings(activity);

        assertNotNull(find(list, TextView.class, "Display"));
        assertNotNull(find(list, TextView.class, "Text size"));
        assertNotNull(find(list, MaterialButton.class, "Double page"));
    }

    /** Letting go of the text size slider stores the size as an offset from 100 % and shows it. */
    @Test
    public void textSizeSliderStoresTheOffsetFromNormalSize() {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        RecyclerView list = openSettings(activity);
        // The slider has no text, so it is found as the first SeekBar in the list.
        SeekBar slider = find(list, SeekBar.class, null);
        // The value label sits in the slider's own row, so it is looked up from the slider's
        // parent.
        View row = (View) slider.getParent();
        TextView value = row.findViewById(R.id.preference_value);
        assertEquals("100%", value.getText().toString());

        // a tap at the right end of the slider: the theme's largest size, 150 %
        float x = slider.getWidth() - slider.getPaddingRight();
        // A down and an up event 10 ms apart at the same point make a tap.
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 2f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, slider.getHeight() / 2f, 0));

        // 150 % is stored as 50, its offset from 100 %.
        assertEquals(50, App.userTextSizeSetting());
        assertEquals("150%", value.getText().toString());
    }

    /** The page layout choice is kept: the next settings screen starts on the chosen button. */
    @Test
    public void pageLayoutChoiceIsKept() {
        RecyclerView list = openSettings(Robolectric.buildActivity(TabContainerActivity.class).setup().get());
        // Double page (spreads allowed) is the starting choice.
        assertTrue(App.userAllowSpreadsSetting());

        find(list, MaterialButton.class, "Single page").performClick();
        assertFalse(App.userAllowSpreadsSetting());

        // A second activity builds a new settings screen, which must read the stored choice rather
        // than carry the first screen's state.
        RecyclerView next = openSettings(Robolectric.buildActivity(TabContainerActivity.class).setup().get());
        assertTrue(find(next, MaterialButton.class, "Single page").isChecked());
        assertFalse(find(next, MaterialButton.class, "Double page").isChecked());
    }

    /** The dark-mode row is offered (the web views can force dark), and choosing Dark stores and applies it. */
    @Test
    public void darkModeRowStoresTheChoice() {
        RecyclerView list = openSettings(Robolectric.buildActivity(TabContainerActivity.class).setup().get());

        find(list, MaterialButton.class, "Dark").performClick();

        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, App.userDarkmodeSetting());
        // Choosing Dark must also set AppCompat's default night mode, which the @After step
        // resets.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    /** A new reader's rows open their screens: sign-in, the subscribe sheet, vouchers, timelines and the help page. */
    @Test
    public void newReadersRowsOpenTheirScreens() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        // Store availability decides which account rows appear, so the wait comes before the
        // screen is built.
        await(() -> App.getAuth().isGoogleStoreAvailable());
        openSettings(activity);
        NavController nav = settingsNav(activity);
        // A signed-in reader's rows exist in the screen but are hidden; row() still finds them.
        assertFalse(row(activity, "Sign out").isShown());
        assertFalse(row(activity, "Manage subscriptions").isShown());

        // titles and screens are parallel arrays: the i-th row must open the i-th destination.
        String[] titles = {"Sign in", "Subscribe", "Redeem a voucher code", "Edit timelines", "Help"};
        int[] screens = {R.id.login_fragment, R.id.subscribe_fragment, R.id.redeem_voucher_fragment, R.id.edit_timelines_fragment, R.id.web_content_fragment};
        for (int i = 0; i < titles.length; i++) {
            Preference row = row(activity, titles[i]);
            assertTrue(titles[i], row.isShown());
            row.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(titles[i], screens[i], nav.getCurrentDestination().getId());
            // Each screen is popped to get back to settings before the next row, except the last.
            // Help's entry therefore stays current for the URL check below.
            if (i < titles.length - 1) {
                nav.popBackStack();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("https://localhost/web/help.html", nav.getCurrentBackStackEntry().getArguments().getString("targetUri"));
    }

    /**
     * A signed-in reader holding a store subscription gets the sign-out and store subscription rows
     * instead of sign-in and subscribe: one opens the store's subscriptions page, the other signs out.
     */
    @Test
    public void subscribersRowsManageTheStoreSubscriptionAndSignOut() throws Exception {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        // A one-element array lets the callback lambda store its result; it becomes true only when
        // sign-in reports no error.
        boolean[] signedIn = {false};
        App.getAuth().signIn(null, Map.of("email", "reader@example.com", "password", "secret"), error -> signedIn[0] = error == null);
        // The test store holds an acknowledged purchase, with purchaseState 0, of the "premium"
        // product that the server lists as a store subscription.
        BillingClient.addPurchaseForTest(BillingClient.ProductType.SUBS, new Purchase("{\"productId\": \"premium\","
                + " \"purchaseState\": 0, \"acknowledged\": true, \"purchaseToken\": \"token-1\", \"orderId\": \"order-1\"}", "signature"));
        await(() -> App.getAuth().isGoogleStoreAvailable());
        // Verification starts once the store is ready, so the purchase can be checked; the next
        // wait needs both sign-in and store authorisation.
        App.getAuth().verifySubscriptions();
        await(() -> signedIn[0] && App.getAuth().isAuthorisedByGoogleStore());
        openSettings(activity);
        assertFalse(row(activity, "Sign in").isShown());
        assertFalse(row(activity, "Subscribe").isShown());

        row(activity, "Manage subscriptions").performClick();
        // This row starts an activity viewing the store's subscriptions page for this package
        // instead of navigating inside the app.
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getData().toString());

        row(activity, "Sign out").performClick();
        // Sign-out asks for confirmation first: idling shows the dialog, and its positive button
        // confirms.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sign-in row returns only once sign-out has finished, so it is polled.
        await(() -> row(activity, "Sign in").isShown());
        assertFalse(App.getAuth().isAuthorisedByThirdParty());
        assertFalse(row(activity, "Sign out").isShown());
    }
}
