/*
 * Builds the bottom bar from the configured tabs and hands tab switching, reselection, back
 * handling and in-tab navigation to a MultiStackNavController that keeps one navigation host per
 * tab. onCreate fills and tints the menu, installs the fallback back callback, then restores the
 * saved current tab or selects the first menu tab. Only after that does it attach the bar's
 * listeners, so the selection it makes itself does not pass through them. The current tab's name
 * is saved across recreation under one key, and deep links and onboarding steps are routed into
 * the current tab's stack.
 */
package com.altero.pugpigbolt.ui.tabs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDestination;
import androidx.navigation.NavDirections;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.navigation.NavigationExtKt;
import com.altero.pugpigbolt.ui.BaseActivity;
import com.altero.pugpigbolt.ui.views.InterstitialView;
import com.altero.pugpigbolt.viewmodel.OnboardingFlowViewModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity holding the app's tabs: a bottom bar with the config's menu (non-hidden) tabs, and
 * one back stack per tab kept by a {@link MultiStackNavController}.
 */
public class TabContainerActivity extends BaseActivity {
    private static final String STATE_CURRENT_TAB = "current_tab";

    private MultiStackNavController multiStackNavController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_activity_tab_container);
        BottomNavigationView navBar = findViewById(R.id.start_bottom_nav);

        List<BoltConfig.CustomTab> menuTabs = new ArrayList<>();
        for (BoltConfig.CustomTab tab : App.getConfig().tabs) {
            // Hidden tabs never get an item, and tabs beyond the bar's maximum item count are
            // dropped. For example, with a maximum of 5 and seven visible tabs, only the first
            // five in config order become menu tabs, and tabForId returns null for the other two.
            if (!tab.hidden && menuTabs.size() < navBar.getMaxItemCount()) menuTabs.add(tab);
        }
        BoltTheme theme = App.getTheme();
        Menu menu = navBar.getMenu();
        for (int i = 0; i < menuTabs.size(); i++) {
            BoltConfig.CustomTab tab = menuTabs.get(i);
            // The tab's id becomes the menu item id, which is how tabForId maps a tapped item back
            // to its tab; the order i keeps the config order.
            MenuItem item = menu.add(Menu.NONE, tab.id, i, TabFragment.title(tab.name));
            Drawable icon = menuIcon(theme, tab.name);
            // Falls back to the bundled generic tab icon when the theme gives no icon for this tab
            // name.
            item.setIcon(icon != null ? icon : AppCompatResources.getDrawable(this, R.drawable.start_tab_icon));
        }
        navBar.setBackgroundColor(theme.getTimeline_tabbar_backgroundColour());
        // A state list uses the first entry that matches, so the checked entry must come before
        // the empty catch-all; swapped, every item would take the unselected tint.
        ColorStateList tint = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{theme.getTimeline_tabbar_selectedTintColour(), theme.getTimeline_tabbar_tintColour()});
        navBar.setItemIconTintList(tint);
        navBar.setItemTextColor(tint);

        multiStackNavController = new MultiStackNavController(this, navBar, R.id.start_tab_host, menuTabs);
        // added before the tabs' hosts start, so it ranks below them and their screens
        getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // the tab's own stack had nothing to pop: back to the first tab, else leave
                BoltConfig.CustomTab first = menuTabs.isEmpty() ? null : menuTabs.get(0);
                if (first != null && multiStackNavController.getCurrentTab() != first) {
                    multiStackNavController.selectTab(first, false, null);
                } else {
                    finish();
                }
            }
        });
        // On recreation the tab hosts come back from the fragment manager without a graph, so
        // restore gives them one and recovers the current tab from the saved name. If no menu tab
        // has that name, currentTab stays null and the next step picks the first tab.
        if (savedInstanceState != null) {
            multiStackNavController.restore(savedInstanceState.getString(STATE_CURRENT_TAB));
        }
        // Covers both a fresh start and a restore whose saved name matched no menu tab; with an
        // empty menu no tab is selected.
        if (multiStackNavController.getCurrentTab() == null && !menuTabs.isEmpty()) {
            multiStackNavController.selectTab(menuTabs.get(0), false, null);
        }
        navBar.setOnItemSelectedListener(item -> {
            BoltConfig.CustomTab tab = multiStackNavController.tabForId(item.getItemId());
            // A tap on the current tab goes to the reselected listener instead. Returning false
            // for an id with no tab keeps the bar from checking that item.
            if (tab != null && tab != multiStackNavController.getCurrentTab()) multiStackNavController.selectTab(tab, false, null);
            return tab != null;
        });
        navBar.setOnItemReselectedListener(item -> multiStackNavController.reselect());
        // Only on a fresh start: after recreation getIntent still returns the same intent, so its
        // link would be routed again and the interstitial shown again.
        if (savedInstanceState == null) handleDeepLink(getIntent());
        if (savedInstanceState == null) InterstitialView.show(findViewById(android.R.id.content), shown -> {});
        if (!new UserDefaults().boolForKey("BoltOnboardingCompleted")) {
            // until the onboarding is complete, each start shows its steps in turn (a recreated container has its step)
            boolean[] restored = {savedInstanceState != null};
            // LiveData hands its current value to a new observer straight away. After recreation
            // that first value is skipped, because the restored stack already holds the step, and
            // every later change is shown; the one-element array lets the lambda clear the flag.
            new ViewModelProvider(this).get(OnboardingFlowViewModel.class).getState().observe(this, step -> {
                if (!restored[0]) showOnboardingStep(step);
                restored[0] = false;
            });
        }
    }

    /** Shows the onboarding step (the help screens, then the analytics consent) unless it is showing. */
    private void showOnboardingStep(OnboardingFlowViewModel.State step) {
        NavDestination current = multiStackNavController.getCurrentDestination();
        // 0 when no destination is current, which matches neither onboarding id, so the step is
        // navigated to.
        int showing = current != null ? current.getId() : 0;
        // The check keeps a repeated emission of the same step from pushing a second copy onto the
        // stack; any other state shows nothing.
        if (step == OnboardingFlowViewModel.State.HelpScreens && showing != R.id.onboarding_fragment) {
            navigate(NavGraphDirections.actionGlobalOnboarding());
        } else if (step == OnboardingFlowViewModel.State.AnalyticsConsent && showing != R.id.analytics_consent_fragment) {
            navigate(NavGraphDirections.actionGlobalAnalyticsConsent());
        }
    }

    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest link rather than the one that
        // started the activity.
        setIntent(intent);
        handleDeepLink(intent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        BoltConfig.CustomTab tab = multiStackNavController.getCurrentTab();
        // Only the name is saved; restore matches it against the rebuilt menu tabs.
        if (tab != null) outState.putString(STATE_CURRENT_TAB, tab.name);
    }

    public MultiStackNavController getMultiStackNavController() {
        return multiStackNavController;
    }

    /** Navigates within the current tab's stack. */
    public void navigate(NavDirections directions) {
        multiStackNavController.navigate(directions);
    }

    /**
     * The bottom padding a full-height view must add for the system bar: none while the bottom
     * bar is showing (it takes the inset), else the inset.
     */
    public static int requiredBottomInset(Activity activity, int systemBarsBottom) {
        // Any other activity, or this one before onCreate has built the controller, gets the full
        // inset. For example, systemBarsBottom 48 returns 0 while the bar shows and 48 once
        // setNavBarVisibility(false) hides it.
        if (activity instanceof TabContainerActivity) {
            MultiStackNavController controller = ((TabContainerActivity) activity).multiStackNavController;
            if (controller != null && controller.isNavBarVisible()) return 0;
        }
        return systemBarsBottom;
    }

    /** Routes the intent's link through the app's router. */
    private void handleDeepLink(Intent intent) {
        // Intents with no data, such as a plain launch, are ignored.
        if (intent == null || intent.getData() == null) return;
        // A link the router reports as not handled is only logged.
        if (!NavigationExtKt.handleBoltDeepLink(multiStackNavController, intent)) {
            App.getLog().w("TabContainerActivity: deep link not handled %s", intent.getData());
        }
    }

    /** The tab's bottom-bar icon from the theme, with its selected variant when there is one. */
    private static Drawable menuIcon(BoltTheme theme, String tabName) {
        String path = theme.menu_iconImages.get(tabName);
        Drawable icon = path != null ? theme.getIcon(path) : null;
        String selectedPath = theme.selected_menu_iconImages.get(tabName);
        Drawable selected = selectedPath != null ? theme.getIcon(selectedPath) : null;
        // A state list is built only when both icons load. With only the normal icon it is used
        // for both states; with only the selected one this returns null and the caller uses the
        // default icon.
        if (icon == null || selected == null) return icon;
        StateListDrawable states = new StateListDrawable();
        // As with the tint, the checked state goes first because a StateListDrawable uses the
        // first state that matches.
        states.addState(new int[]{android.R.attr.state_checked}, selected);
        states.addState(new int[]{}, icon);
        return states;
    }
}
