package com.altero.pugpigbolt.ui.tabs;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.ui.fragment.WebViewFragment;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

/**
 * One back stack per menu tab: each tab has its own navigation host (on the app's navigation
 * graph) in the activity's container, rooted at the tab's root screen; only the selected tab's
 * host is shown and handles back.
 */
public class MultiStackNavController {
    /**
     * Hosts are tagged with this prefix plus the tab name, and tabNameOf depends on it. Two tabs
     * with the same name would share one host.
     */
    private static final String TAG_PREFIX = "tab:";
    private final AppCompatActivity activity;
    private final BottomNavigationView navBar;
    private final int containerId;
    private final List<BoltConfig.CustomTab> menuTabs;
    private BoltConfig.CustomTab currentTab;

    public MultiStackNavController(AppCompatActivity activity, BottomNavigationView navBar, int containerId, List<BoltConfig.CustomTab> menuTabs) {
        this.activity = activity;
        this.navBar = navBar;
        this.containerId = containerId;
        this.menuTabs = menuTabs;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public List<BoltConfig.CustomTab> getMenuTabs() {
        return menuTabs;
    }

    public BoltConfig.CustomTab getCurrentTab() {
        return currentTab;
    }

    /** The menu tab of a bottom-bar item id, or null. */
    public BoltConfig.CustomTab tabForId(int id) {
        for (BoltConfig.CustomTab tab : menuTabs) {
            // The first tab with the id wins.
            if (tab.id == id) return tab;
        }
        return null;
    }

    /**
     * Shows the tab's stack. A tab seen for the first time, or with resetStack, gets a new stack
     * rooted at its root screen; args, when given, replace the root screen's arguments.
     */
    public void selectTab(BoltConfig.CustomTab tab, boolean resetStack, @Nullable Bundle args) {
        FragmentManager fm = activity.getSupportFragmentManager();
        NavHostFragment host = host(tab);
        FragmentTransaction transaction = fm.beginTransaction();
        // Removal happens in the same transaction as the replacement, so the old stack is
        // discarded.
        if (host != null && resetStack) {
            transaction.remove(host);
            host = null;
        }
        boolean created = host == null;
        if (created) {
            host = new NavHostFragment();
            // The name-based tag is how host() finds this stack again, including after the
            // activity is recreated.
            transaction.add(containerId, host, tag(tab));
        }
        for (BoltConfig.CustomTab other : menuTabs) {
            NavHostFragment otherHost = host(other);
            // Other hosts are hidden rather than removed, so their stacks survive a tab switch.
            if (other != tab && otherHost != null) transaction.hide(otherHost);
        }
        // commitNow makes the host attached before setRoot asks for its NavController. As primary
        // navigation fragment, this host gets back presses.
        transaction.show(host).setPrimaryNavigationFragment(host).commitNow();
        // Only a new host gets a graph. An existing host keeps its stack and ignores args.
        if (created) setRoot(host, tab, args);
        // Set before the bar is updated, so the bar's selection listener sees this tab as current
        // and does not select it again.
        currentTab = tab;
        if (navBar.getSelectedItemId() != tab.id) navBar.setSelectedItemId(tab.id);
    }

    /**
     * After the activity is recreated: gives the restored hosts their graph, so they restore their
     * stacks, and selects the tab that was current (by name).
     */
    public void restore(@Nullable String currentTabName) {
        for (BoltConfig.CustomTab tab : menuTabs) {
            NavHostFragment host = host(tab);
            if (host != null) setRoot(host, tab, null);
            // Only a tab whose host was restored can become current. If none matches, the caller
            // falls back to the first tab.
            if (host != null && tab.name.equals(currentTabName)) currentTab = tab;
        }
        if (currentTab != null) navBar.setSelectedItemId(currentTab.id);
    }

    /** The bottom-bar item of the current tab was tapped again: back to its root, or tell the root screen. */
    public void reselect() {
        NavHostFragment host = currentHost();
        if (host == null) return;
        NavController controller = host.getNavController();
        NavDestination destination = controller.getCurrentDestination();
        // When not at the start destination, pop back to it and keep it (inclusive false). The
        // root screen is told only when already there.
        int startId = controller.getGraph().getStartDestinationId();
        if (destination != null && destination.getId() != startId) {
            controller.popBackStack(startId, false);
            return;
        }
        // At the root, the host's primary navigation fragment is the root screen.
        Fragment root = host.getChildFragmentManager().getPrimaryNavigationFragment();
        if (root instanceof BottomNavDelegate) ((BottomNavDelegate) root).onReselected();
    }

    public void setNavBarVisibility(boolean visible) {
        navBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isNavBarVisible() {
        return navBar.getVisibility() == View.VISIBLE;
    }

    /** Navigates within the current tab's stack. */
    public void navigate(NavDirections directions) {
        // Requires a current tab; with none selected, currentHost() is null.
        currentHost().getNavController().navigate(directions);
    }

    @Nullable
    public NavDestination getCurrentDestination() {
        NavHostFragment host = currentHost();
        return host != null ? host.getNavController().getCurrentDestination() : null;
    }

    @Nullable
    private NavHostFragment currentHost() {
        return currentTab != null ? host(currentTab) : null;
    }

    @Nullable
    private NavHostFragment host(BoltConfig.CustomTab tab) {
        return (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag(tag(tab));
    }

    private static String tag(BoltConfig.CustomTab tab) {
        return TAG_PREFIX + tab.name;
    }

    /** The name of the tab whose stack holds the fragment, or null. */
    @Nullable
    public static String tabNameOf(Fragment fragment) {
        for (Fragment f = fragment; f != null; f = f.getParentFragment()) {
            // Walks up through parent fragments until it finds a host tagged by this class.
            if (f instanceof NavHostFragment && f.getTag() != null && f.getTag().startsWith(TAG_PREFIX)) return f.getTag().substring(TAG_PREFIX.length());
        }
        return null;
    }

    private void setRoot(NavHostFragment host, BoltConfig.CustomTab tab, @Nullable Bundle args) {
        Pair<Integer, Bundle> root = rootFor(tab);
        NavController controller = host.getNavController();
        NavGraph graph = controller.getNavInflater().inflate(R.xml.start_nav_graph);
        // The same graph serves every tab; only the start destination differs, chosen by tab type.
        graph.setStartDestination((int) root.first);
        // Given args replace the root's default arguments entirely; they are not merged.
        controller.setGraph(graph, args != null ? args : root.second);
        // a pushed screen may hide the bar; it comes back at the tab's root
        controller.addOnDestinationChangedListener((c, destination, a) -> {
            if (destination.getId() == c.getGraph().getStartDestinationId()) setNavBarVisibility(true);
        });
    }

    /**
     * A tab's root screen. Tab types without a screen of their own are rooted at TabFragment.
     */
    private static Pair<Integer, Bundle> rootFor(BoltConfig.CustomTab tab) {
        switch (tab.type) {
            case timeline:
            case following:
                return TimelineGroupFragment.create(tab);
            case saved_timeline:
                return SavedTimelineFragment.create(tab);
            case storefront:
                return StorefrontGroupFragment.create(tab);
            case webview:
            case unmanaged_webview:
            case clips:
                return WebViewFragment.create(tab);
            case settings:
                return SettingsFragment.create(tab);
            default:
                return TabFragment.create(tab);
        }
    }
}
