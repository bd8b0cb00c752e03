package com.altero.pugpigbolt.ui.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.navigation.NavigationExtKtKt;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabContainerActivityTest {

    /** The launcher hands its link on; the container opens on the first tab and the link switches tab. */
    @Test
    public void launcherOpensTheTabsAndATabLinkSwitchesTab() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/editions"));
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        Intent forwarded = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TabContainerActivity.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(forwarded.hasExtra(NavigationExtKtKt.EXTRA_DEEP_LINK_SOURCE));
        assertTrue(launcher.isFinishing());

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
        navBar.setSelectedItemId(App.getConfig().tab("saved").id);
        shadowOf(activity.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:saved");
        assertTrue(host.getChildFragmentManager().getPrimaryNavigationFragment() instanceof SavedTimelineFragment);
        assertEquals("saved", activity.getMultiStackNavController().getCurrentTab().name);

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

        TabContainerActivity activity = controller.recreate().get();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("settings", activity.getMultiStackNavController().getCurrentTab().name);
        assertEquals(R.id.settings_fragment, activity.getMultiStackNavController().getCurrentDestination().getId());
    }
}
