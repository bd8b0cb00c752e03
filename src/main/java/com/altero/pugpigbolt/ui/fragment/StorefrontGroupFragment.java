/*
 * Shows a storefront for one timeline group as a tab bar above a ViewPager2, with one page per
 * filter group. onCreateView merges the navigation arguments with any saved state and sets up the
 * toolbar. It parses the params JSON into a storefront key, a group_by attribute and a list of
 * groups, then observes the catalog feed state. On success it keeps the groups that match at least
 * one authorised feed, builds the pager and tabs, and restores the last selected filter. On
 * failure it shows an error view. The selected filter is kept in shared preferences per timeline
 * group, and tab selection and page changes are kept in step. Since binding is null after
 * onDestroyView, callbacks check it before touching views.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.databinding.FragmentStorefrontgroupBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedFailure;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.ui.adapter.StorefrontPagerAdapter;
import com.altero.pugpigbolt.ui.tabs.BottomNavDelegate;
import com.altero.pugpigbolt.ui.util.LoadingMaskHelper;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.views.ViewPager2SwipeCallback;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * Implements BottomNavDelegate so a reselection of this screen's bottom navigation item scrolls
 * the current page or returns to the first tab.
 */
public class StorefrontGroupFragment extends Fragment implements BottomNavDelegate {

    /**
     * Prefix of the preference key for the selected filter; the full key appends "_" and the
     * timeline group, e.g. group "news" gives "SELECTED_FILTER_news".
     */
    private static final String STATE_SELECTED_FILTER = "SELECTED_FILTER";

    /**
     * Returns the destination id and an argument bundle for opening this screen as a root tab;
     * tab.parameters is passed as a JSON string and parsed back in onCreateView, and no filter is
     * set, so the stored filter decides the first tab.
     */
    public static Pair<Integer, Bundle> create(BoltConfig.CustomTab tab) {
        return new Pair<>(
            R.id.storefront_group_fragment,
            new StorefrontGroupFragmentArgs.Builder(tab.name)
                .setParams(tab.parameters.toString())
                .setIsRoot(true)
                .build().toBundle()
        );
    }

    /**
     * Builds the global navigation action for a tab with a given filter group; onCreateView writes
     * that filter into preferences so it becomes the tab that restorePersistentState selects.
     */
    public static NavDirections direction(BoltConfig.CustomTab tab, String group, boolean isRoot) {
        return StorefrontGroupFragmentDirections
            .actionGlobalStorefrontGroup(tab.name)
            .setParams(tab.parameters.toString())
            .setFilter(group)
            .setIsRoot(isRoot);
    }

    private FragmentStorefrontgroupBinding binding;
    private LoadingMaskHelper loadingMaskHelper;
    private LoadingErrorViewHelper errorViewHelper;
    /**
     * Kept so the callback can be unregistered from the pager before a new one replaces it and
     * again in onDestroyView.
     */
    private ViewPager2SwipeCallback pageChangedListener;

    /**
     * Tab name from the arguments; it is used in the preference key, the feed filter map, the
     * toolbar lookup and analytics.
     */
    private String timelineGroup;
    /**
     * Storefront key from params; it selects the storefront theme and forms part of each tab title
     * string name.
     */
    private String key;
    /**
     * Name of the feed attribute taken from params "group_by"; when it is absent this is null and
     * filter maps only hold the timeline group.
     */
    private String filterGroupKey;
    private ArrayList<String> filterGroups;
    /**
     * Index-aligned with pager pages and tabs, so position i of the pager, the tab bar and this
     * list all refer to the same group. The same instance is handed to each new adapter and is
     * cleared and refilled on every successful feed update.
     */
    private final ArrayList<String> visibleFilterGroups = new ArrayList<>();
    private JSONObject params;
    private BoltTheme.Storefront theme;
    /**
     * Start colours for the next tab bar colour animation; they begin transparent, so the first
     * themed group fades in from transparent.
     */
    private int previousTabTintColour = Color.TRANSPARENT;
    private int previousTabBackground = Color.TRANSPARENT;
    private AppBroadcastReceiver timelineSetReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_storefrontgroup, container, false);

        // load args
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if(savedInstanceState != null) {
            args.putAll(savedInstanceState);
        }
        StorefrontGroupFragmentArgs safeArgs = StorefrontGroupFragmentArgs.fromBundle(args);

        timelineGroup = safeArgs.getGroup();

        // setup toolbar with navigation
        MaterialToolbarExtKt.setUpWithNavController(
            binding.toolbar,
            FragmentKt.findNavController(this),
            !safeArgs.getIsRoot()
        );

        // add padding to respect any system bar overlays (nav or status)
        MaterialToolbarExtKt.applyEdgeToEdgePadding(
            binding.toolbar,
            requireActivity()
        );

        // apply tab options and initial state
        BoltConfig.CustomTab tab = App.getConfig().tab(timelineGroup);
        // Tab customisation and the timeline toolbar colour are applied only when the config knows
        // this timeline group.
        if (tab != null) {
            MaterialToolbarExtKt.setCustomTab(binding.toolbar, tab);
            MaterialToolbarExtKt.setBackgroundColour(
                binding.toolbar,
                App.getTheme().getTimeline_toolbar_backgroundColour()
            );
        }

        // set toolbar title or logo
        updateToolbarTitleLogo();

        // Refreshes the toolbar title or logo whenever the timeline set changes; the receiver is
        // registered on the application context and unregistered in onDestroyView.
        timelineSetReceiver = AppBroadcastReceiver.register(
            App.getContext(),
            AppBroadcastReceiver.Action.TimelineSetChanged,
            new IRunnableWith() {
                @Override
                public void run(Object o) {
                    if (binding != null) {
                        updateToolbarTitleLogo();
                    }
                }
            }
        );

        // add device specific toolbar shim if needed
        MaterialToolbarExtKt.applyStatusShimIfNeeded(
            binding.toolbar,
            binding.toolbarStatusShim,
            App.getTheme().getTimeline_toolbar_backgroundColour()
        );

        // A filter passed through navigation is written to preferences now, so
        // restorePersistentState selects it once the feed has loaded. Removing the key from the
        // bundle stops a later recreation from these arguments forcing it again over the user's
        // choice; this only has that effect when args is the fragment's own arguments bundle.
        if(safeArgs.getFilter() != null) {
            setActiveFilterForGroup(timelineGroup, safeArgs.getFilter());
            args.remove("filter");
        }

        // Load params
        String paramsJson = safeArgs.getParams();
        params = JSONUtils.parse(paramsJson);
        key = params.optString("key");
        // JSONUtils.string with a null default leaves filterGroupKey null when "group_by" is
        // missing.
        filterGroupKey = JSONUtils.string(params, "group_by", null);
        filterGroups = JSONUtils.getStringArrayList(params.optJSONArray("groups"));
        theme = App.getTheme().storefront.get(key);
        // Without a storefront theme for this key the background is left as is, the loading mask
        // gets colour 0, and applyStorefrontTheme and updateTab do nothing.
        if (theme != null) {
            binding.storefrontGroup.setBackgroundColor(theme.background_colour);
        }

        loadingMaskHelper = new LoadingMaskHelper(
            binding.loadingMask,
            theme != null ? theme.background_colour : 0
        );

        errorViewHelper = new LoadingErrorViewHelper(
            binding.storefrontgroupError,
            StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_title),
            StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_retry)
        );

        // Retry shows the loading mask again and asks the catalog feed to update; the outcome
        // reaches this screen through the state observer below, not through this listener.
        errorViewHelper.retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingMask();
                App.getCatalogFeed().update();
            }
        });

        // subscribe to feeds state changes
        App.getCatalogFeed().getState().observe(
            getViewLifecycleOwner(),
            new Observer<FeedResult>() {
                @Override
                public void onChanged(FeedResult feedResult) {
                    // fold calls the first function with the authorised feed list on success and
                    // the second with the failure otherwise.
                    feedResult.filteredByAuthorisedFeeds().fold(
                        new Function1<List<FeedReference>, Object>() {
                            @Override
                            public Object invoke(List<FeedReference> feeds) {
                                // Create group storefront tabs from filter values with authorised feeds
                                visibleFilterGroups.clear();
                                // A group becomes a tab when at least one authorised feed matches
                                // its filter map, and the order of "groups" is kept. Example:
                                // groups ["uk","us"] with group_by "region", where only one feed
                                // has region "us", gives visible groups ["us"].
                                for (String group : filterGroups) {
                                    Map<String, String> filter = filterForGroup(group);
                                    for (FeedReference feedRef : feeds) {
                                        if(feedRef.matchesFilter(filter)) {
                                            visibleFilterGroups.add(group);
                                            break;
                                        }
                                    }
                                }
                                // If no visible filter groups add dummy 'ALL' group
                                if(visibleFilterGroups.isEmpty()) {
                                    // With no matching group a single placeholder page is used;
                                    // with one page, swiping is turned off and the tab bar is
                                    // hidden.
                                    visibleFilterGroups.add("ALL");
                                }
                                configureStorefrontGroup();
                                return null;
                            }
                        },
                        new Function1<FeedFailure, Object>() {
                            @Override
                            public Object invoke(FeedFailure feedFailure) {
                                // Use null filter to load "all" theme data
                                applyStorefrontTheme(null);
                                showError(feedFailure);
                                return null;
                            }
                        }
                    );
                }
            }
        );

        // Add padding to compensate for the intrusions by the hardware cutouts in landscape orientation
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Combines system bar and display cutout insets but applies only the left and
                // right values; the toolbar handles top padding itself. The insets are returned
                // unchanged so child views still receive them.
                final Insets widenedInsets = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()
                );
                binding.tabbar.setPadding(widenedInsets.left, 0, widenedInsets.right, 0);
                binding.storefrontContentContainer.setPadding(widenedInsets.left, 0 , widenedInsets.right, 0);
                return insets;
            }
        });

        return binding.getRoot();
    }

    /**
     * Order matters: the pager adapter must exist before configureTabBar reads its page count, and
     * tabs must exist before restorePersistentState selects one.
     */
    private void configureStorefrontGroup() {
        if (binding == null) return;

        binding.storefrontgroupError.setVisibility(View.GONE);

        loadingMaskHelper.hide();
        errorViewHelper.hide();

        configureStorefrontPager();
        configureTabBar();
        restorePersistentState();
    }

    public void onResume() {
        super.onResume();

        // trigger tooltips with a short delay
        final BoltConfig.CustomTab tab = App.getConfig().tab(timelineGroup);
        if (tab != null && binding != null) {
            // Tooltips are scheduled 500 ms later; binding is checked again inside because the
            // view may be destroyed during the delay.
            App.runDelayedOnMainThread(
                new Runnable() {
                    public void run() {
                        if (binding != null) {
                            // Schedule toolbar tips
                            MaterialToolbarExtKt.scheduleTips(binding.toolbar, tab, StorefrontGroupFragment.this);

                            // Anchor the scroll tip to a small rect at the center of the root view
                            final View toolbar = binding.getRoot();
                            // The scroll tip anchors to a 16 px square at the root view's centre;
                            // e.g. a 1080 by 1920 root gives Rect(532, 952, 548, 968).
                            int x = toolbar.getWidth() / 2;
                            int y = toolbar.getHeight() / 2;
                            final Rect r = new Rect(x - 8, y - 8, x + 8, y + 8);
                            App.INSTANCE.tooltipManager.scheduleTip(
                                "storefront_scroll",
                                null,
                                null,
                                StorefrontGroupFragment.this,
                                toolbar,
                                r
                            );
                        }
                    }
                },
                500
            );
        }

        // After resuming, the tab strip is scrolled so the selected tab is in view; the scroll is
        // posted so it runs after layout.
        int index = binding != null ? binding.tabbar.getSelectedTabPosition() : TabLayout.Tab.INVALID_POSITION;
        if (index != TabLayout.Tab.INVALID_POSITION) {
            final TabLayout.Tab tabAt = binding.tabbar.getTabAt(index);
            if (tabAt != null) {
                binding.tabbar.post(new Runnable() {
                    public void run() {
                        // Scroll tabbar to selected item
                        if (binding != null) {
                            binding.tabbar.setScrollPosition(tabAt.getPosition(), 0, true);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The selected filter is saved on every pause so returning to this timeline group
        // reselects it.
        savePersistentState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The page callback holds the adapter and this fragment, so it is detached from the pager
        // before the view goes away.
        if(binding != null) {
            if (pageChangedListener != null) {
                binding.viewpager.unregisterOnPageChangeCallback(pageChangedListener);
            }
        }
        if (timelineSetReceiver != null) {
            timelineSetReceiver.unregister();
            timelineSetReceiver = null;
        }

        // From here on every view access is skipped by the binding null checks.
        binding = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (getArguments() != null) {
            StorefrontGroupFragmentArgs safeArgs = StorefrontGroupFragmentArgs.fromBundle(getArguments());
            StorefrontGroupFragmentArgs currentState = new StorefrontGroupFragmentArgs
                .Builder(safeArgs.getGroup())
                .setParams(safeArgs.getParams())
                .setIsRoot(safeArgs.getIsRoot())
                .build();
            Bundle args = currentState.toBundle();
            outState.putAll(args);
        }
        savePersistentState();
    }

    // BottomNavDelegate

    @Override
    public void onReselected() {
        // First reselect scrolls the current page to the top; a reselect when already at the top
        // jumps to the first tab.
        if (isScrolledToTop()) {
            // Scroll to left most tab if at top of feed
            goToPage(0);
        }
        else {
            // Go to top of feed
            scrollToTop();
        }
    }

    private void scrollToTop() {
        // The current page's fragment may not exist yet, so both the adapter and the fragment are
        // null checked before scrolling.
        StorefrontPagerAdapter adapter = binding != null ? (StorefrontPagerAdapter) binding.viewpager.getAdapter() : null;
        if (adapter != null) {
            StorefrontFragment fragment = adapter.getFragment(binding.viewpager.getCurrentItem());
            if (fragment != null) {
                fragment.scrollToTop();
            }
        }
    }

    private boolean isScrolledToTop()
    {
        StorefrontPagerAdapter adapter = binding != null ? (StorefrontPagerAdapter) binding.viewpager.getAdapter() : null;
        StorefrontFragment fragment = adapter != null ? adapter.getFragment(binding.viewpager.getCurrentItem()) : null;
        // A missing page fragment counts as not at the top, so onReselected then calls
        // scrollToTop, which does nothing.
        return fragment != null && fragment.getScrollYPosition() == 0;
    }

    private void goToPage(int page) {
        RecyclerView.Adapter adapter = binding != null ? binding.viewpager.getAdapter() : null;
        // Out-of-range pages are ignored; e.g. with 3 pages only 0, 1 and 2 are accepted.
        if (adapter != null && adapter.getItemCount() > page && page >= 0) {
            binding.viewpager.setCurrentItem(page);
        }
    }

    // Selected filter persistence

    public static void setActiveFilterForGroup(String group, String filter) {
        // apply writes the preference asynchronously; the in-memory value is updated at once, so
        // an immediate read sees it.
        SharedPreferences preferences = App.getSharedPreferences();
        preferences.edit()
            .putString(STATE_SELECTED_FILTER + "_" + group, filter)
            .apply();
    }

    private void savePersistentState() {
        // Store active filters
        int tabIndex = binding != null ? binding.tabbar.getSelectedTabPosition() : TabLayout.Tab.INVALID_POSITION;
        // When no tab is selected an empty string is stored, replacing any earlier filter for this
        // group.
        String filter = tabIndex != TabLayout.Tab.INVALID_POSITION ? ((StorefrontPagerAdapter)binding.viewpager.getAdapter()).getFilterGroup(tabIndex) : "";
        setActiveFilterForGroup(timelineGroup, filter);
    }

    private void restorePersistentState() {
        if(binding != null) {
            // Restore active filters
            String filter = App.getSharedPreferences().getString(STATE_SELECTED_FILTER + "_" + timelineGroup, null);
            StorefrontPagerAdapter adapter = (StorefrontPagerAdapter) binding.viewpager.getAdapter();
            int index = adapter.indexOfFilterGroup(filter);
            final TabLayout.Tab tabAt = binding.tabbar.getTabAt(index);
            if (tabAt != null) {
                // Selecting through the no-analytics path means restoring state is not reported as
                // a user tap.
                selectTabWithoutAnalyticsEvent(tabAt);
                binding.tabbar.post(new Runnable() {
                    public void run() {
                        if (binding != null) {
                            // Scroll tabbar to active item
                            binding.tabbar.setScrollPosition(tabAt.getPosition(), 0, true);
                        }
                    }
                });
            }
        }
    }

    // Loading

    private void showLoadingMask() {
        loadingMaskHelper.show();
        errorViewHelper.hide();
    }

    private void showError(FeedFailure feedFailure) {
        // The error view offers retry except when the failure is NO_AUTHORISED_FEEDS, where
        // retrying would give the same result.
        errorViewHelper.displayError(feedFailure.getMessage(), feedFailure.getType() != FeedFailure.Type.NO_AUTHORISED_FEEDS);
        loadingMaskHelper.hide();
    }

    // Configuration

    private void configureStorefrontPager() {
        if (binding == null) return;

        // A new adapter is built on every successful feed update, and the page callback below is
        // replaced to match it.
        StorefrontPagerAdapter adapter = new StorefrontPagerAdapter(
            getChildFragmentManager(),
            getLifecycle(),
            this,
            visibleFilterGroups
        );

        binding.viewpager.setAdapter(adapter);

        // Disable swipe to move on if only one page available
        if(visibleFilterGroups.size() == 1) {
            // With a single page, user swiping is turned off.
            binding.viewpager.setUserInputEnabled(false);
        }

        if (pageChangedListener != null) {
            binding.viewpager.unregisterOnPageChangeCallback(pageChangedListener);
        }
        pageChangedListener = new ViewPager2SwipeCallback() {
            @Override
            public void onPageSwipeLeft(int position, int positionOffset) {
                // Ignore
            }

            @Override
            public void onPageSwipeRight(int position, int positionOffset) {
                // Ignore
            }

            @Override
            public void onPageVisibilityChange(int position, boolean isVisible) {
                // Page visibility changes are passed to the page fragment if it has been created.
                StorefrontFragment fragment = adapter.getFragment(position);
                if (fragment != null) fragment.onVisibilityChanged(isVisible);
            }

            // Applies the page's group theme, then brings the tab bar in line after a swipe. The
            // position check avoids a loop, because selectTab sets the pager item again.
            public void onPageSelected(int position) {
                applyStorefrontTheme(visibleFilterGroups.get(position));
                if (binding.tabbar.getSelectedTabPosition() != position) {
                    // Select tab (with no event dispatch) when page selected externally (swipe event)
                    selectTabWithoutAnalyticsEvent(binding.tabbar.getTabAt(position));
                }
            }
        };
        binding.viewpager.registerOnPageChangeCallback(pageChangedListener);
    }

    private void configureTabBar() {
        if (binding == null) return;

        StorefrontPagerAdapter adapter = (StorefrontPagerAdapter) binding.viewpager.getAdapter();
        // One tab is built per pager page with a single-line, end-ellipsised TextView title; each
        // starts in the unselected style.
        int count = adapter.getItemCount();

        binding.tabbar.removeAllTabs();
        for (int i = 0; i < count; i++) {
            TabLayout.Tab tab = binding.tabbar.newTab();
            String title = adapter.getPageTitle(i);
            TextView tv = new TextView(App.getContext());
            tv.setText(title);
            tv.setMaxLines(1);
            tv.setSingleLine(true);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tab.setCustomView(tv);
            binding.tabbar.addTab(tab);
            updateTab(tab, false);
        }

        // The tab bar is shown only with more than one page, and the toolbar loses its elevation
        // so it joins the tab bar. With one page the base theme is used, the bar is hidden, and
        // the toolbar keeps its standard elevation.
        if(count > 1) {
            applyStorefrontTheme(visibleFilterGroups.get(0));
            binding.tabbar.setVisibility(View.VISIBLE);
            binding.toolbar.setElevation(0);
        }
        else {
            applyStorefrontTheme(null);
            binding.tabbar.setVisibility(View.GONE);
            Resources r = getResources();
            binding.toolbar.setElevation(r.getDimension(R.dimen.toolbar_elevation));
        }

        binding.tabbar.setSelectedTabIndicatorHeight(App.getTheme().getTimelinepicker_selected_lineheight());
        // Removing before adding keeps a single listener attached across repeated feed updates.
        binding.tabbar.removeOnTabSelectedListener(onTabSelectedListener);
        binding.tabbar.addOnTabSelectedListener(onTabSelectedListener);
    }

    /**
     * Toolbar colours default to the storefront theme and are replaced by the group's theme when
     * one exists. The tab indicator and tab bar background animate from the previous group's
     * colours to the new ones, and the new colours are stored as the start of the next animation.
     */
    private void applyStorefrontTheme(String group) {
        if (binding == null) return;

        if (theme != null) {
            int tabIndicatorColor = theme.toolbar_tint_colour;
            int tabbarBackgroundColor = theme.toolbar_background_colour;

            BoltTheme.Storefront.FilterGroup filterGroupTheme = theme.filtergroups.get(group);

            if (filterGroupTheme != null) {
                AnimatorSet set = new AnimatorSet();
                set.play(ObjectAnimator.ofArgb(binding.tabbar, "selectedTabIndicatorColor",
                    previousTabTintColour, filterGroupTheme.tint_colour
                )).with(ObjectAnimator.ofArgb(binding.tabbar, "backgroundColor",
                    previousTabBackground, filterGroupTheme.background_colour
                ));
                set.start();

                previousTabTintColour = filterGroupTheme.tint_colour;
                previousTabBackground = filterGroupTheme.background_colour;

                tabIndicatorColor = filterGroupTheme.toolbar_tint_colour;
                tabbarBackgroundColor = filterGroupTheme.toolbar_background_colour;
            }

            binding.tabbar.setTabGravity(theme.picker_alignment);
            MaterialToolbarExtKt.setTint(binding.toolbar, tabIndicatorColor);
            MaterialToolbarExtKt.setBackgroundColour(binding.toolbar, tabbarBackgroundColor);
            binding.toolbarStatusShim.setBackgroundColor(tabbarBackgroundColor);
        }
    }

    private void updateToolbarTitleLogo() {
        if (binding != null) {
            BoltConfig.CustomTab tab = App.getConfig().tab(timelineGroup);

            // Title mode defaults to image; image mode falls back to the localised text title when
            // the theme has no toolbar image.
            BoltTheme.ToolbarTitleMode toolbarTitleMode = App.getTheme().tab_toolbar_titleModes.get(tab.name);
            if (toolbarTitleMode == null) toolbarTitleMode = BoltTheme.ToolbarTitleMode.image;

            switch (toolbarTitleMode) {
                case text:
                    setToolbarLogo(null);
                    // The title string name is built from the tab name, e.g. tab "news" looks up
                    // "screen_title_news".
                    binding.toolbar.setTitle(StringUtils.getNamedLocalisableString(String.format("screen_title_%s", tab.name)));
                    break;
                case none:
                    setToolbarLogo(null);
                    binding.toolbar.setTitle("");
                    break;
                case image:
                    if (App.getTheme().getToolbarImage() != null) {
                        binding.toolbar.setTitle("");
                        setToolbarLogo(App.getTheme().getToolbarImage());
                    }
                    else {
                        setToolbarLogo(null);
                        binding.toolbar.setTitle(StringUtils.getNamedLocalisableString(String.format("screen_title_%s", tab.name)));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void setToolbarLogo(Drawable drawable) {
        if(binding != null) {
            // Both the toolbar and its custom view are passed; a null drawable clears the logo.
            MaterialToolbarExtKt.setLogoForToolbarCustomView(binding.toolbar, binding.toolbarCustomView, drawable);
        }
    }

    // TabLayout Status Updates

    private final TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        public void onTabSelected(TabLayout.Tab tab) {
            if (binding == null) return;

            // Report the filter that was active before the tap along with the tap event
            int previousPosition = binding.viewpager.getCurrentItem();
            // The previous filter is read before selectTab moves the pager, so analytics gets the
            // filter that was active before the tap.
            String previousFilter = previousPosition != RecyclerView.NO_POSITION && previousPosition < visibleFilterGroups.size() ? visibleFilterGroups.get(previousPosition) : null;

            selectTab(tab);

            TextView textView = (TextView) tab.getCustomView();
            String item = textView != null ? (String) textView.getText() : null;
            App.getAnalytics().trackStorefrontFilterTapped(item, timelineGroup, previousFilter);
        }

        public void onTabUnselected(TabLayout.Tab tab) {
            // Restores the unselected styling of the tab being left.
            updateTab(tab, false);
        }

        public void onTabReselected(TabLayout.Tab tab) {
            // Tapping the active tab again scrolls its page to the top.
            scrollToTop();
        }
    };

    /**
     * Detaches the tab listener so the selection is not reported. The previously selected tab is
     * restyled here because onTabUnselected does not fire while the listener is detached.
     */
    private void selectTabWithoutAnalyticsEvent(TabLayout.Tab tab) {
        if(binding == null) return;

        // remove listener and select tab
        binding.tabbar.removeOnTabSelectedListener(onTabSelectedListener);
        int previous = binding.tabbar.getSelectedTabPosition();
        if (previous != TabLayout.Tab.INVALID_POSITION) {
            updateTab(binding.tabbar.getTabAt(previous), false);
        }
        tab.select();
        selectTab(tab);
        binding.tabbar.addOnTabSelectedListener(onTabSelectedListener);
    }

    private void selectTab(TabLayout.Tab tab) {
        if (binding == null) return;

        updateTab(tab, true);

        // update content
        binding.viewpager.setCurrentItem(tab.getPosition(), false);
    }

    /**
     * Styling needs a storefront theme, a tab attached to the bar and a theme for that tab's
     * group; otherwise the tab is left unchanged. Tab position indexes visibleFilterGroups, so
     * tabs and that list must stay aligned.
     */
    private void updateTab(TabLayout.Tab tab, boolean selected) {
        if (theme == null) return;
        int position = tab.getPosition();
        if (position == TabLayout.Tab.INVALID_POSITION) return;
        String filterGroup = visibleFilterGroups.get(position);

        BoltTheme.Storefront.FilterGroup filterGroupTheme = theme.filtergroups.get(filterGroup);
        if (filterGroupTheme == null) return;

        // We tint the drawable directly.
        View customView = tab.getCustomView();
        TextView tv = customView != null ? (TextView) customView : null;
        Drawable icon = tab.getIcon();

        if (icon != null) {
            icon.clearColorFilter();
            // The old filter is cleared, then the icon is tinted with the selected or normal font
            // colour.
            icon.setColorFilter(selected ? filterGroupTheme.selected_font_colour : filterGroupTheme.font_colour, PorterDuff.Mode.SRC_ATOP);
        }

        if (tv != null) {
            tv.setTypeface(selected ? theme.getFilterpicker_selected_font() : theme.getFilterpicker_font());
            tv.setTextColor(selected ? filterGroupTheme.selected_font_colour : filterGroupTheme.font_colour);
            // Titles are centred horizontally except on Amazon devices, which get no gravity.
            tv.setGravity(!Device.isAmazonDevice ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY);
        }
    }

    /**
     * Builds the attribute filter shared by feed matching and page creation; e.g. timeline group
     * "news", group_by "region" and group "uk" give {timeline_groups: news, region: uk}. Null
     * parts are left out.
     */
    private Map<String, String> filterForGroup(String group) {
        Map<String, String> filterGroup = new HashMap<>();
        if (this.timelineGroup != null) filterGroup.put("timeline_groups", this.timelineGroup);
        if (this.filterGroupKey != null) filterGroup.put(this.filterGroupKey, group);
        return filterGroup;
    }

    /**
     * Page fragments use the same filter map that made the group visible, so each page shows the
     * feeds that earned its tab.
     */
    public StorefrontFragment fragmentForGroup(String group) {
        return StorefrontFragment.create(timelineGroup, group, filterForGroup(group), params);
    }

    public String titleForGroup(String group) {
        // Tab titles come from a named localisable string; e.g. key "shop" and group "uk" look up
        // "storefront_shop_filter_uk".
        return StringUtils.getNamedLocalisableString("storefront_" + key + "_filter_" +  group);
    }
}
