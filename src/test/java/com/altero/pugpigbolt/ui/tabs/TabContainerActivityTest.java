/*
 * Robolectric tests of the tab container: a browser link going through LauncherActivity, one
 * bottom-bar item per configured tab each with its own back stack, back handling, recreation, the
 * start interstitial and first-run onboarding. Each test builds the activity, drives it through
 * the bottom bar, back dispatcher or links, and reads the multi-stack nav controller's current tab
 * and destination. find walks a view tree for the onboarding test to reach buttons by their shown
 * text.
 */
package com.altero.pugpigbolt.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.BoltApplication;
import com.altero.pugpigbolt.navigation.NavigationExtKt;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.OnboardingFragment;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.airbnb.lottie.LottieAnimationView;
import com.altero.pugpigbolt.util.StringUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabContainerActivityTest {

    /** A browser's link of the live domain reaches the launcher, which hands it on; the container opens on the first tab and the link switches tab. */
    @Test
    public void launcherOpensTheTabsAndATabLinkSwitchesTab() {
        // CATEGORY_BROWSABLE makes this a browser's link, and resolving it with MATCH_DEFAULT_ONLY
        // checks that the manifest sends it to LauncherActivity.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/editions")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(LauncherActivity.class.getName(), App.getContext().getPackageManager().resolveActivity(launch, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // The launcher starts the container with the deep link source extra and finishes itself.
        Intent forwarded = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TabContainerActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(forwarded.hasExtra(NavigationExtKt.EXTRA_DEEP_LINK_SOURCE));
        assertTrue(launcher.isFinishing());

        // Built from the forwarded intent: one menu item per configured tab, the first titled
        // News, and the /t/editions link selects the editions tab with its storefront group at the
        // root.
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class, forwarded).setup().get();
        BottomNavigationView navBar = activity.findViewById(R.id.start_bottom_nav);
        assertEquals(App.getConfig().tabs.size(), navBar.getMenu().size());
        assertEquals("News", navBar.getMenu().getItem(0).getTitle().toString());
        assertEquals(App.getConfig().tab("editions").id, navBar.getSelectedItemId());
        assertEquals("editions", activity.getMultiStackNavController().getCurrentTab().name);
        assertEquals(R.id.storefront_group_fragment, activity.getMultiStackNavController().getCurrentDestination().getId());
    }

    /** Back on another tab's root returns to the first tab, whose stack was kept; back there leaves. */
    @Test
    public void backFromAnotherTabReturnsToTheFirstTab() {
        ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).setup();
        TabContainerActivity activity = controller.get();
        BottomNavigationView navBar = activity.findViewById(R.id.start_bottom_nav);
        // Switching to saved keeps the news tab's stack; the idle commits the switch before the
        // saved host is read.
        navBar.setSelectedItemId(App.getConfig().tab("saved").id);
        shadowOf(activity.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:saved");
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof SavedTimelineFragment);
        assertEquals("saved", activity.getMultiStackNavController().getCurrentTab().name);

        // The first back on saved's root goes to news instead of leaving; the second, on news's
        // root with nothing left to pop, finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("news", activity.getMultiStackNavController().getCurrentTab().name);
        assertEquals(App.getConfig().tab("news").id, navBar.getSelectedItemId());

        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A recreated container (e.g. after rotation) keeps the selected tab and its stack. */
    @Test
    public void recreatedContainerKeepsTheSelectedTab() {
        ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).setup();
        controller.get().<BottomNavigationView>findViewById(R.id.start_bottom_nav).setSelectedItemId(App.getConfig().tab("settings").id);

        // recreate() saves and restores instance state as a rotation would; the idle lets the
        // restored stack commit before the tab and destination are read.
        TabContainerActivity activity = controller.recreate().get();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("settings", activity.getMultiStackNavController().getCurrentTab().name);
        assertEquals(R.id.settings_fragment, activity.getMultiStackNavController().getCurrentDestination().getId());
    }

    /** Back pops the open tab's stack first, also when a launch link opened the screen. */
    @Test
    public void backPopsTheTabsStackAfterALaunchLink() {
        // A /c/search launch link puts the web content screen on top of the news tab's timeline
        // group.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/search"));
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class, link).setup().get();
        assertEquals(R.id.web_content_fragment, activity.getMultiStackNavController().getCurrentDestination().getId());

        // Back pops to that timeline group and does not finish, although the screen came from the
        // launch link.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(R.id.timeline_group_fragment, activity.getMultiStackNavController().getCurrentDestination().getId());
        assertFalse(activity.isFinishing());
    }

    /** At start the theme's interstitial covers the tabs until its animation ends, at most once per its frequency. */
    @Test
    public void interstitialShowsOnceAtStart() throws InterruptedException {
        // Only created, so the interstitial can be checked before the activity starts; it is the
        // last child of the content view, drawn over the tabs.
        ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).create();
        ViewGroup root = controller.get().findViewById(android.R.id.content);
        View interstitial = root.getChildAt(root.getChildCount() - 1);
        assertTrue(interstitial instanceof LottieAnimationView);
        controller.start().resume().visible();
        // Up to 100 rounds of 100 ms of looper time, ten seconds in all, for the animation to end
        // and the interstitial to be removed from its parent.
        for (int i = 0; i < 100 && interstitial.getParent() != null; i++) {
            shadowOf(controller.get().getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertNull(interstitial.getParent());

        // A second container made in the same test gets no interstitial, its frequency already
        // used.
        ViewGroup again = Robolectric.buildActivity(TabContainerActivity.class).create().get().findViewById(android.R.id.content);
        assertFalse(again.getChildAt(again.getChildCount() - 1) instanceof LottieAnimationView);
    }

    /** The first start runs the onboarding: the help screens, one choosing the region; once done, the next start has none. */
    @Test
    @Config(application = BoltApplication.class)
    public void firstStartRunsTheOnboardingUntilComplete() {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With BoltApplication as the application, a first start opens the onboarding destination
        // in the news tab.
        assertEquals(R.id.onboarding_fragment, activity.getMultiStackNavController().getCurrentDestination().getId());
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:news");
        View page = host.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OnboardingFragment).findFirst().get().requireView();

        // Buttons are found by their shown text: next, then the "us" option, then done; afterwards
        // the regions set holds exactly "us" and the tab shows its timeline group.
        find(page, StringUtils.getLocalisableString(R.string.onboarding_next)).performClick();
        find(page, "us").performClick();
        find(page, StringUtils.getLocalisableString(R.string.onboarding_done)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton("us"), App.getConfig().timelineSets.get("regions").getSelected());
        assertEquals(R.id.timeline_group_fragment, activity.getMultiStackNavController().getCurrentDestination().getId());

        // A further start in the same test skips onboarding and opens straight on the timeline
        // group.
        TabContainerActivity next = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.timeline_group_fragment, next.getMultiStackNavController().getCurrentDestination().getId());
    }

    /**
     * Depth-first search returning the first TextView whose text equals the given string, or null
     * when none does; contentEquals compares the characters of any CharSequence, styled text
     * included.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
