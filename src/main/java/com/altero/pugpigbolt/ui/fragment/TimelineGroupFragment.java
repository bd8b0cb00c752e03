/*
 * Shows a group of feed timelines as swipeable pages, with up to two tab bars above them: an
 * optional section bar built from the catalogue's collection parents for the group, and a feed bar
 * listing the feeds of the active section. onCreate merges the navigation arguments with saved
 * state and builds a FeedResultViewModel. The observer set up in onCreateView rebuilds the pager,
 * the section tabs and the feed tabs through setActiveFeeds on each successful result, then
 * reselects the group's last feed from shared preferences. selectFeed keeps the pager, both tab
 * bars and the toolbar theme in step, and the isSelectingFeed flag makes the nested calls from the
 * tab and page callbacks it triggers return at once. The selected feed id for each group is
 * written on pause, on state save and before each rebuild, and read back after it.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.databinding.FragmentTimelinegroupBinding;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedFailure;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.ui.adapter.TimelinePagerAdapter;
import com.altero.pugpigbolt.ui.tabs.BottomNavDelegate;
import com.altero.pugpigbolt.ui.util.LoadingMaskHelper;
import com.altero.pugpigbolt.ui.views.LoadingErrorViewHelper;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.views.ViewPager2SwipeCallback;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.viewmodel.FeedResultViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing BottomNavDelegate lets a repeated tap on this group's bottom tab reach
 * onReselected.
 */
public class TimelineGroupFragment extends Fragment implements BottomNavDelegate {
    /**
     * Prefix of the shared preferences key for the selected feed; the group name is appended after
     * an underscore, so group "news" is stored under "TGF_SELECTED_FEEDID_news".
     */
    private static final String STATE_SELECTED_FEED_ID = "TGF_SELECTED_FEEDID";
    private FragmentTimelinegroupBinding binding;
    private LoadingMaskHelper loadingMaskHelper;
    private LoadingErrorViewHelper errorViewHelper;
    /**
     * Registered in onCreate only when taxonomies are given, and released in onDestroy.
     */
    private AppBroadcastReceiver localBroadcastReceiver;
    /**
     * Re-registered on every onCreateView and released in onDestroy; on a timeline set change it
     * redraws the toolbar image and refreshes every page.
     */
    private AppBroadcastReceiver timelineSetReceiver;
    private TimelineGroupFragmentArgs args;
    private FeedResultViewModel viewModel;
    private TimelinePagerAdapter adapter;
    /**
     * Re-entrancy guard for selectFeed: selecting tabs or pages inside it fires listeners that
     * call selectFeed again, and those nested calls return at once while this is true.
     */
    private boolean isSelectingFeed;
    /**
     * True only during the pager re-seat in onConfigurationChanged, so the two forced page changes
     * there select no feed.
     */
    private boolean ignorePageChangedListener;
    /**
     * Slugs of the section tabs that have one; a feed whose collection parents include any of
     * these is listed only under that section, not in the unsectioned feed bar.
     */
    private final Set<String> sections = new HashSet<>();
    /**
     * Slug of the selected section, or null when no section tab matches the current feed;
     * loadTimelineTabs filters the feed bar by it.
     */
    private String activeSection;
    /**
     * Matched against key-store keys of the form "/my/<taxonomy>" to decide when the feed must
     * refresh.
     */
    private Set<String> taxonomySet = new HashSet<>();
    /**
     * Theme for any section tab without its own theme, and the base that every per-section theme
     * is copied from; set in onCreateView and cleared in onDestroyView.
     */
    private BoltTheme.CollectionParent baseSectionTabBarTheme;
    /**
     * Section themes by slug, rebuilt on every loadSectionTabs; updateSectionTabTheme uses the
     * light or dark map according to the app's current mode.
     */
    private final Map<String, BoltTheme.CollectionParent> lightSectionTabBarThemes = new HashMap<>();
    private final Map<String, BoltTheme.CollectionParent> darkSectionTabBarThemes = new HashMap<>();
    /**
     * Last orientation seen, so onConfigurationChanged re-seats the pager only when the
     * orientation really changes.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Kept so the callback can be unregistered before a new one is registered and when the view is
     * destroyed.
     */
    private ViewPager2SwipeCallback pageChangedListener;

    /**
     * Reads the tab's "taxonomies" parameter; an empty list becomes null, and onCreate tests for
     * null to decide whether to watch taxonomy changes.
     */
    private static String[] taxonomiesFromTab(BoltConfig.CustomTab tab)
    {
        String[] taxonomies = JSONUtils.getStringArrayList(tab.parameters.optJSONArray("taxonomies")).toArray(new String[0]);
        if (taxonomies.length == 0) taxonomies = null;
        return taxonomies;
    }

    /**
     * Gives the destination id and the argument bundle that host this fragment as the root of a
     * custom tab; isRoot is passed negated to the toolbar set-up in onCreateView.
     */
    public static Pair<Integer, Bundle> create(BoltConfig.CustomTab tab) {
        return new Pair<>(
                R.id.timeline_group_fragment,
                new TimelineGroupFragmentArgs.Builder()
                        .setGroup(tab.name)
                        .setTaxonomies(taxonomiesFromTab(tab))
                        .setIsRoot(true)
                        .build()
                        .toBundle()
        );
    }

    /**
     * Directions for opening a group from elsewhere; a selected feed id is stored as the group's
     * current feed in onCreate, and the feed and story ids together become the adapter's default
     * story.
     */
    public static NavDirections direction(BoltConfig.CustomTab tab, String selectedFeedId, String selectedStoryId,
                                          String analyticsTabGroup, String analyticsFilterGroup, boolean isRoot) {
        return TimelineGroupFragmentDirections
                .actionGlobalTimelineGroup()
                .setGroup(tab.name)
                .setTaxonomies(taxonomiesFromTab(tab))
                .setSelectedFeedId(selectedFeedId)
                .setSelectedStoryId(selectedStoryId)
                .setAnalyticsTabGroup(analyticsTabGroup)
                .setAnalyticsFilterGroup(analyticsFilterGroup)
                .setIsRoot(isRoot);
    }


    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved state is merged over the arguments, so values written by onSaveInstanceState
        // replace the original ones with the same keys.
        Bundle args = (getArguments() != null ? getArguments() : new Bundle());
        if (savedInstanceState != null) {
            args.putAll(savedInstanceState);
        }

        this.args = TimelineGroupFragmentArgs.fromBundle(args);

        String group = this.args.getGroup();
        String[] taxonomies = this.args.getTaxonomies();
        String selectedFeedId = this.args.getSelectedFeedId();
        // Analytics screen and tab groups fall back to the group name, and the filter group falls
        // back to an empty string.
        String analyticsScreenGroup = this.args.getAnalyticsScreenGroup() != null ? this.args.getAnalyticsScreenGroup() : group;
        String analyticsTabGroup = this.args.getAnalyticsTabGroup() != null ? this.args.getAnalyticsTabGroup() : group;
        String analyticsFilterGroup = this.args.getAnalyticsFilterGroup() != null ? this.args.getAnalyticsFilterGroup() : "";
        boolean retainCarouselState = this.args.getRetainCarouselState();
        // Storing the requested feed here means restorePersistentState later selects it instead of
        // the feed saved from the last visit.
        if (!TextUtils.isEmpty(group) && !TextUtils.isEmpty(selectedFeedId)) {
            // Remember the requested feed as the selected feed for this group
            setActiveFeedForGroup(group, selectedFeedId);
        }

        ViewModelProvider.Factory factory = new FeedResultViewModel.Factory(group, null, taxonomies, null, analyticsScreenGroup, analyticsTabGroup, analyticsFilterGroup, retainCarouselState);
        // The view model is scoped to the fragment, not its view, so it and its feed result
        // outlive view recreation.
        viewModel = new ViewModelProvider(this, factory).get(FeedResultViewModel.class);

        if (taxonomies != null) {
            taxonomySet = new HashSet<>(Arrays.asList(taxonomies));

            // Registered on the application context and kept until onDestroy, so taxonomy changes
            // are still seen while the view is gone.
            localBroadcastReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.KeyStoreWritten, (registeredObject) -> {
                Bundle bundle = (Bundle) registeredObject;
                String key = bundle.getString("Key", "");

                // For example, key "/my/sport" yields taxonomy "sport" once the four characters of
                // "/my/" are dropped.
                if (key.startsWith("/my/")) {
                    String taxonomy = key.substring(4);
                    if (taxonomySet.contains(taxonomy)) {
                        // One of our taxonomies changed, so refresh the feed.
                        FeedResultViewModel viewModel = this.viewModel;
                        if (viewModel != null) {
                            viewModel.updateTaxonomies();
                        }
                    }
                }
            });
        }

        super.onCreate(savedInstanceState);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The theme object is shared across the app, so the alignment writes below change it for
        // every other user of these font styles.
        BoltTheme theme = App.getTheme();
        Activity activity = requireActivity();

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_timelinegroup, container, false);
        binding.setTheme(theme);
        orientation = activity.getResources().getConfiguration().orientation;

        // The same font style objects are referenced by the fallback base section theme and by the
        // feed tab styling, so both pick up this alignment.
        if (Device.isAmazonDevice) {
            theme.timelinepicker_selected_fontstyle.alignment = 0;
            theme.timelinepicker_fontstyle.alignment = 0;
        } else {
            theme.timelinepicker_selected_fontstyle.alignment = 1;
            theme.timelinepicker_fontstyle.alignment = 1;
        }

        // A group-specific section theme from the app theme is used when present (loading its
        // fonts); otherwise a fallback is assembled from the timeline picker values.
        baseSectionTabBarTheme = theme.collectionParents.get(viewModel.getGroup());

        if (baseSectionTabBarTheme == null) {
            // If no themes for custom tabs, use the main themes.
            baseSectionTabBarTheme = new BoltTheme.CollectionParent();
            baseSectionTabBarTheme.tint_colour = theme.getTimelinepicker_tintColour();
            baseSectionTabBarTheme.background_colour = theme.getTimelinepicker_backgroundColour();
            baseSectionTabBarTheme.font_colour = theme.getTimelinepicker_font_colour();
            baseSectionTabBarTheme.selected_font_colour = theme.getTimelinepicker_selected_font_colour();
            baseSectionTabBarTheme.font = theme.getTimelinepicker_font();
            baseSectionTabBarTheme.selected_font = theme.getTimelinepicker_selected_font();
            baseSectionTabBarTheme.selected_fontstyle = theme.timelinepicker_selected_fontstyle;
            baseSectionTabBarTheme.fontstyle = theme.timelinepicker_fontstyle;
            baseSectionTabBarTheme.timeline_alignment = theme.timelinepicker_alignment;
            baseSectionTabBarTheme.collection_alignment = theme.timelinepicker_collection_alignment;
        } else {
            baseSectionTabBarTheme.loadFonts(false);
        }

        // The mask covers the content from now until the observer receives a feed result or a
        // failure.
        loadingMaskHelper = new LoadingMaskHelper(binding.loadingMask, theme.getTimeline_backgroundColour());
        errorViewHelper = new LoadingErrorViewHelper(binding.timelinegroupError,
                StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_title),
                StringUtils.getLocalisableString(R.string.catalog_feed_loading_error_retry));
        // Retry asks the catalogue feed to update again; the new result comes back through the
        // feed result observer below, which hides the mask.
        errorViewHelper.retryButton.setOnClickListener((v) -> {
            showLoadingMask();

            App.getCatalogFeed().update();
        });
        // Shown on each view creation; setActiveFeeds or showError hides it.
        showLoadingMask();

        // Configure Toolbar
        MaterialToolbarExtKt.setUpWithNavController(binding.toolbar, FragmentKt.findNavController(this), !args.getIsRoot());
        MaterialToolbarExtKt.applyEdgeToEdgePadding(binding.toolbar, activity);

        // Toolbar customisation applies only when the group is a configured custom tab.
        BoltConfig.CustomTab tab = App.getConfig().tab(args.getGroup());
        if (tab != null) {
            MaterialToolbarExtKt.setCustomTab(binding.toolbar, tab);
            MaterialToolbarExtKt.setBackgroundColour(binding.toolbar, App.getTheme().getTimeline_toolbar_backgroundColour());
            applyToolbarImage(); // Set if bundle, theme, group specifies so
        }

        // Drops any receiver from an earlier view, so only one is registered per fragment.
        if (this.timelineSetReceiver != null) this.timelineSetReceiver.unregister();
        this.timelineSetReceiver = AppBroadcastReceiver.register(App.getContext(),
                AppBroadcastReceiver.Action.TimelineSetChanged, (registeredObject) -> {
                    applyToolbarImage();
                    // the pages fetch their stories again, for the new set
                    for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                        TimelineFragment page = adapter.getFragment(i);
                        if (page != null) page.refresh();
                    }
                });

        MaterialToolbarExtKt.applyStatusShimIfNeeded(binding.toolbar, binding.toolbarStatusShim, App.getTheme().getTimeline_toolbar_backgroundColour());

        // ViewModel.
        viewModel.getFeedResult().observe(getViewLifecycleOwner(), feedResult -> {
            // A view model feed id narrows the result to that one authorised feed, taxonomy groups
            // take the result as it is, and other groups take their authorised feeds in configured
            // order.
            FeedResult filteredResult;
            if (viewModel.getFeedId() != null) {
                filteredResult = feedResult.filteredById(viewModel.getFeedId()).filteredByAuthorisedFeeds();
            } else if (viewModel.getTaxonomies() != null) {
                filteredResult = feedResult;
            } else {
                filteredResult = feedResult.filteredByAuthorisedOrderedFeedsForGroup(viewModel.getGroup());
            }

            // fold runs exactly one branch, the feed list on success or the failure; both lambdas
            // return null only because fold needs a value.
            filteredResult
                    .fold((feeds) -> {
                        // Follows
                        // metadata.configuration.tab_group_overrides.<group>.collection_parents; a
                        // missing level ends in a null collectionParents, which loadSectionTabs
                        // treats as no sections.
                        JSONObject config = feedResult.metadata();
                        JSONObject configuration = JSONUtils.optJSONObject(config, "configuration");
                        JSONObject tabGroupOverrides = JSONUtils.optJSONObject(configuration, "tab_group_overrides");
                        JSONObject groupOverride = JSONUtils.optJSONObject(tabGroupOverrides, viewModel.getGroup());
                        JSONArray collectionParents = JSONUtils.optJSONArray(groupOverride, "collection_parents");

                        // The feeds are copied into a new list, which the adapter and the page
                        // callback then index.
                        setActiveFeeds(collectionParents, new ArrayList<>(feeds));

                        return null;
                    }, (failure) -> {
                        // With no feed the toolbar and tab bars take the app theme colours before
                        // the error view is shown.
                        applyFeedTheme(null);
                        showError(failure);

                        return null;
                    });
        });

        View view = binding.getRoot();
        // Left and right insets for display cutouts and navigation bars pad both tab bars so tabs
        // sit clear of them; the insets are returned unconsumed so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout() | WindowInsetsCompat.Type.navigationBars());
            binding.sectionTabbar.setPadding(insets.left, 0, insets.right, 0);
            binding.tabbar.setPadding(insets.left, 0, insets.right, 0);

            return windowInsets;
        });

        return view;
    }

    /**
     * The order matters: the selection is saved before the feeds are replaced, section tabs are
     * built before loadTimelineTabs filters by them, and restore runs last so selectFeed finds
     * both tab bars filled.
     */
    private void setActiveFeeds(JSONArray collectionParents, ArrayList<FeedReference> feeds) {
        if (binding == null) return;

        // Skipped on the first result, when no page exists yet, so the feed stored by onCreate
        // from selectedFeedId is not overwritten.
        if (adapter != null && adapter.getItemCount() > 0) {
            savePersistentState();
        }

        binding.timelinegroupError.setVisibility(View.GONE);

        configureTimelinePager(feeds);
        loadSectionTabs(collectionParents);
        loadTimelineTabs();

        restorePersistentState();

        loadingMaskHelper.hide();
        errorViewHelper.hide();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The helper is null only after onDestroyView, so the tab bars are scrolled into view
        // whenever a view is attached.
        if (loadingMaskHelper != null) {
            ensureSelectedTabsVisible();
        }

        // The tips run 500 ms later, so the binding is checked again inside the delayed task in
        // case the view was destroyed meanwhile.
        BoltConfig.CustomTab tab = App.getConfig().tab(args.getGroup());
        if (tab != null && binding != null) {
            App.runDelayedOnMainThread(() -> {
                if (binding != null) MaterialToolbarExtKt.scheduleTips(binding.toolbar, tab, this);
            }, 500);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Storing the current feed id here lets the group reopen on the same feed.
        savePersistentState();
    }

    @Override
    public void onDestroy() {
        // Both receivers belong to the fragment rather than its view, so they are released here
        // and not in onDestroyView.
        if (localBroadcastReceiver != null) {
            localBroadcastReceiver.unregister();
            localBroadcastReceiver = null;
        }

        if (timelineSetReceiver != null) {
            timelineSetReceiver.unregister();
            timelineSetReceiver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Every method that touches views checks binding or the helpers for null, so late posts
        // and callbacks do nothing after this point.
        if (loadingMaskHelper != null) {
            loadingMaskHelper.destroy();
            loadingMaskHelper = null;
        }

        if (binding != null) {
            if (pageChangedListener != null) {
                binding.viewpager.unregisterOnPageChangeCallback(pageChangedListener);
            }

            binding = null;
        }

        // The next view gets a new adapter because configureTimelinePager reads it from the new
        // pager.
        adapter = null;
        sections.clear();
        activeSection = null;
        baseSectionTabBarTheme = null;
        lightSectionTabBarThemes.clear();
        darkSectionTabBarThemes.clear();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the navigation arguments are saved, without the selected feed or story ids; the
        // selected feed survives through shared preferences instead.
        Bundle bundle = new TimelineGroupFragmentArgs.Builder()
                .setGroup(args.getGroup())
                .setTaxonomies(args.getTaxonomies())
                .setAnalyticsScreenGroup(args.getAnalyticsScreenGroup())
                .setAnalyticsTabGroup(args.getAnalyticsTabGroup())
                .setAnalyticsFilterGroup(args.getAnalyticsFilterGroup())
                .setRetainCarouselState(args.getRetainCarouselState())
                .setIsRoot(args.getIsRoot())
                .build()
                .toBundle();

        outState.putAll(bundle);

        savePersistentState();
    }

    @Override
    public void onReselected() {
        // Timeline at top: jump to the first feed page; otherwise scroll the current timeline up.
        if (isScrolledToTop()) {
            goToPage(0);
        }else {
            scrollToTop();
        }
    }

    /**
     * The current page's fragment may not exist yet, in which case nothing happens.
     */
    private void scrollToTop() {
        TimelineFragment fragment = null;

        if (binding != null && adapter != null) {
            fragment = adapter.getFragment(binding.viewpager.getCurrentItem());
        }

        if (fragment != null) {
            fragment.scrollToTop();
        }
    }

    private boolean isScrolledToTop () {
        TimelineFragment fragment = null;

        if (binding != null && adapter != null) {
            fragment = adapter.getFragment(binding.viewpager.getCurrentItem());
        }

        // A missing page counts as not at the top, so a reselect then tries to scroll rather than
        // change page.
        return (fragment != null && fragment.getScrollYPosition() == 0);
    }

    @SuppressWarnings("SameParameterValue")
    private void goToPage(int index){
        // An index outside 0..count-1, or no view or adapter, leaves the pager untouched; for
        // example index 0 with no feeds does nothing.
        if (binding != null && adapter != null && adapter.getItemCount() > index && index >= 0) {
            binding.viewpager.setCurrentItem(index);
        }
    }

    /**
     * commit writes synchronously, so a restore that follows reads the new value.
     */
    private static void setActiveFeedForGroup(String group, String activeFeedId) {
        SharedPreferences sharedPreferences = App.getSharedPreferences();
        sharedPreferences.edit().putString(STATE_SELECTED_FEED_ID +"_"+ group, activeFeedId).commit();
    }

    /**
     * Nothing is stored without a view and adapter; with them, the feed id of the current page is
     * stored, or an empty string when the pager reports -1.
     */
    private void savePersistentState() {
        int currentItem;
        String feedId = "";

        if (binding != null && adapter != null) {
            currentItem = binding.viewpager.getCurrentItem();

            if (currentItem != -1) {
                feedId = adapter.getFeedId(currentItem);
            }

            setActiveFeedForGroup(args.getGroup(), feedId);
        }
    }

    /**
     * The stored id for the group picks the feed; selectFeed does nothing with a null feed, and
     * passing false jumps without animating.
     */
    private void restorePersistentState() {
        if (adapter != null) {
            SharedPreferences sharedPreferences = App.getSharedPreferences();
            String activeFeedId = sharedPreferences.getString(STATE_SELECTED_FEED_ID +"_"+ args.getGroup(), null);

            selectFeed(adapter.firstFeedWithId(activeFeedId), false);
        }
    }

    private void ensureSelectedTabsVisible() {
        // For orientation changes we restore the selected tab but that doesn't scroll the list of tabs
        // to make the selected tab visible.
        if (getView() != null) {
            // Posted so it runs after layout, when tab positions and widths are known.
            getView().post(() -> {
                if (binding != null) {
                    {
                        TabLayout.Tab tab = binding.sectionTabbar.getTabAt(binding.sectionTabbar.getSelectedTabPosition());

                        if (tab != null) {
                            // The true flag also updates the selected text state while scrolling
                            // the bar to the tab.
                            binding.sectionTabbar.setScrollPosition(tab.getPosition(), 0, true);
                        }
                    }
                    {
                        TabLayout.Tab tab = binding.tabbar.getTabAt(binding.tabbar.getSelectedTabPosition());

                        if (tab != null) {
                            binding.tabbar.setScrollPosition(tab.getPosition(), 0, true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Relies on both helpers, which exist only between onCreateView and onDestroyView.
     */
    private void showLoadingMask() {
        loadingMaskHelper.show();
        errorViewHelper.hide();
    }

    private void showError(@NonNull FeedFailure failure) {
        // The flag passed with the message is false only for the NO_AUTHORISED_FEEDS failure type.
        errorViewHelper
                .displayError(failure.getMessage(), failure.getType() != FeedFailure.Type.NO_AUTHORISED_FEEDS);

        loadingMaskHelper.hide();
    }

    private void configureTimelinePager(ArrayList<FeedReference> feeds) {
        if (binding == null) return;

        // Within one view the pager keeps its adapter, so later results only swap the feed list; a
        // new view has no adapter and gets a new one.
        adapter = ((TimelinePagerAdapter) binding.viewpager.getAdapter());

        if (adapter == null) {
            Pair<String, String> defaultStory = null;
            // A default story is set only when both the feed and story ids are given.
            if (args.getSelectedFeedId() != null && args.getSelectedStoryId() != null) {
                defaultStory = new Pair<>(args.getSelectedFeedId(), args.getSelectedStoryId());
            }

            adapter = new TimelinePagerAdapter(this, feeds, defaultStory, viewModel.getAnalyticsTabGroup());
            binding.viewpager.setAdapter(adapter);
        } else {
            adapter.setFeeds(feeds);
        }

        // With one feed, only the tabs can change the page.
        if (feeds.size() == 1) {
            // Disable changing feeds with swipe (other than tabs)
            binding.viewpager.setUserInputEnabled(false);
        }

        // The old callback indexes the previous feed list, so it is replaced each time the feeds
        // change.
        if (pageChangedListener != null) {
            binding.viewpager.unregisterOnPageChangeCallback(pageChangedListener);
        }

        pageChangedListener = new ViewPager2SwipeCallback() {
            @Override
            public void onPageVisibilityChange(int current, boolean visible) {
                // A page coming into view is the screen the reader is on: /t/<tab>/<feed>.
                if (visible) App.getAnalytics().setScreen(viewModel.getAnalyticsScreenName(adapter.getFeedId(current)));
            }

            @Override
            public void onPageSwipeLeft(int current, int next) {
                // current and next are pager positions that index the feed list captured when this
                // callback was created.
                FeedReference currentFeedReference = feeds.get(current);
                FeedReference nextFeedReference = feeds.get(next);
                String currentScreenName = viewModel.getAnalyticsScreenName(currentFeedReference.identifier);
                String nextScreenName = viewModel.getAnalyticsScreenName(nextFeedReference.identifier);

                App.getAnalytics().trackSwipeForward(currentScreenName,
                        nextScreenName,
                        currentFeedReference.identifier,
                        null,
                        null);
            }

            @Override
            public void onPageSwipeRight(int current, int next) {
                FeedReference currentFeedReference = feeds.get(current);
                FeedReference nextFeedReference = feeds.get(next);
                String currentScreenName = viewModel.getAnalyticsScreenName(currentFeedReference.identifier);
                String nextScreenName = viewModel.getAnalyticsScreenName(nextFeedReference.identifier);

                App.getAnalytics().trackSwipeBackward(currentScreenName,
                        nextScreenName,
                        currentFeedReference.identifier,
                        null,
                        null);
            }

            @Override
            public void onPageSelected(int position) {
                if (ignorePageChangedListener) return; // When restoring

                super.onPageSelected(position);
                // A swipe updates the tabs and theme through selectFeed, animated.
                selectFeed(adapter.getFeed(position), true);
            }
        };
        binding.viewpager.registerOnPageChangeCallback(pageChangedListener);
    }

    /**
     * Picks the section tab first, because a section change rebuilds the feed tabs that are
     * searched next; tabs are matched in bar order, so a feed with parents "sport" and "news"
     * under tabs news then sport gets the news section.
     */
    private void selectFeed(FeedReference feedReference, boolean smooth) {
        if (isSelectingFeed || (binding == null)) return;
        isSelectingFeed = true;

        if (feedReference != null) {
            TabLayout.Tab sectionTab = null;
            String section = null;

            for (int i = 0; i < binding.sectionTabbar.getTabCount(); i++) {
                TabLayout.Tab candidate = binding.sectionTabbar.getTabAt(i);

                if (feedReference.collectionParents.contains(((String) candidate.getTag()))) {
                    sectionTab = candidate;
                    section = ((String) sectionTab.getTag());
                    break;
                }
            }

            // Only a real section change reselects the section and reloads the feed bar, so the
            // feed's tab is in the list searched below.
            if (!Objects.equals(activeSection, section)) {
                activeSection = section;
                binding.sectionTabbar.selectTab(sectionTab);
                loadTimelineTabs();
            }

            for (int i = 0; i < binding.tabbar.getTabCount(); i++) {
                TabLayout.Tab tab = binding.tabbar.getTabAt(i);

                if (feedReference.identifier.equals(tab.getTag())) {
                    if (!tab.isSelected()) {
                        tab.select();
                        // Posted so the bar scrolls after it has laid out the new selection.
                        binding.tabbar.post(() -> {
                            if (binding != null) {
                                binding.tabbar.setScrollPosition(tab.getPosition(), 0, true, false);
                            }
                        });
                    }

                    break;
                }
            }

            // The pager moves only when the index differs, and its page callback then meets
            // isSelectingFeed and returns at once.
            int index = adapter.indexOfFeedId(feedReference.identifier);
            if (index != binding.viewpager.getCurrentItem()) {
                binding.viewpager.setCurrentItem(index, smooth);
            }

            // Applied after the tabs are selected, so the indicator height reflects whether the
            // selected feed tab is visible.
            applyFeedTheme(feedReference);
        }

        isSelectingFeed = false;
    }

    private void loadSectionTabs(JSONArray collectionParents) {
        if (binding == null) return;

        // Slugs and themes are rebuilt from the latest collection parents each time.
        sections.clear();
        lightSectionTabBarThemes.clear();
        darkSectionTabBarThemes.clear();

        binding.sectionTabbar.removeAllTabs();
        binding.sectionTabbar.clearOnTabSelectedListeners();
        boolean hasTabs = false;

        // A parent that is not an object is skipped silently. Only parents of type "timeline"
        // become section tabs, and a tab with an empty slug is still shown but has no tag or
        // theme.
        // collectionParents is null when the catalogue has no overrides for this group.
        for (int index = 0; collectionParents != null && index < collectionParents.length(); index++) {
            try {
                JSONObject parent = collectionParents.getJSONObject(index);

                if ("timeline".equals(parent.optString("type"))) {
                    TabLayout.Tab tab = binding.sectionTabbar.newTab();
                    // A custom TextView lets updateSectionTabTheme set per-section colour, font
                    // and style.
                    TextView customView = new TextView(App.getContext());
                    customView.setText(parent.optString("name"));
                    customView.setMaxLines(1);
                    customView.setSingleLine(true);
                    customView.setEllipsize(TextUtils.TruncateAt.END);
                    customView.setGravity(Gravity.CENTER_VERTICAL);
                    customView.setTextColor(binding.sectionTabbar.getTabTextColors());
                    tab.setCustomView(customView);

                    String slug = parent.optString("slug");
                    if (!TextUtils.isEmpty(slug)) {
                        sections.add(slug);
                        tab.setTag(slug);

                        JSONObject themes = JSONUtils.optJSONObject(parent, "themes");

                        // A missing "themes" key gives null: the section then uses the base theme.
                        JSONObject light = JSONUtils.optJSONObject(themes, "light");
                        // loadSectionTheme returns the base theme itself for a missing "light"
                        // object, so the slug then maps to the base theme.
                        BoltTheme.CollectionParent lightCollectionParent = loadSectionTheme(light);
                        if (lightCollectionParent != null) {
                            lightSectionTabBarThemes.put(slug, lightCollectionParent);
                        }

                        JSONObject dark = JSONUtils.optJSONObject(themes, "dark");
                        BoltTheme.CollectionParent darkCollectionParent = loadSectionTheme(dark);
                        if (darkCollectionParent != null) {
                            darkSectionTabBarThemes.put(slug, darkCollectionParent);
                        }
                    }

                    // The tab is not yet added or selected, so it is styled as unselected; adding
                    // with false does not select it, and the selection comes later from
                    // restorePersistentState.
                    updateSectionTabTheme(tab, tab.isSelected());
                    binding.sectionTabbar.addTab(tab, false);
                    hasTabs = true;
                }
            }
            catch (JSONException e) {

            }
        }

        if (hasTabs) {
            // Added only after all tabs exist, and only when there are tabs.
            binding.sectionTabbar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    String slug = (String) tab.getTag();
                    // Tapping a section jumps to its first feed without animation; when the
                    // selection came from selectFeed itself, the nested call returns at once and
                    // only the style changes.
                    selectFeed(adapter.firstFeedWithCollectionParent(slug), false);
                    updateSectionTabTheme(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    updateSectionTabTheme(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }

        // loadTimelineTabs reads this visibility to decide whether to show the feed bar, so it
        // must be set first.
        binding.sectionTabbar.setVisibility(hasTabs ? View.VISIBLE : View.GONE);
    }

    private void updateSectionTabTheme(TabLayout.Tab tab, boolean selected) {
        TextView customView = tab.getCustomView() != null ? ((TextView) tab.getCustomView()) : null;

        if (customView != null) {
            String slug = (String) tab.getTag();
            // The light or dark map is chosen when styling; an untagged tab or a slug with no
            // entry gets the base theme.
            BoltTheme.CollectionParent theme = (AppUtils.isAppInDarkmode() ? darkSectionTabBarThemes : lightSectionTabBarThemes).get(slug);

            if (theme == null) {
                // If no themes for sub-section tab, use the main themes (sections and custom tabs)
                theme = baseSectionTabBarTheme;
            }

            if (selected) {
                customView.setTextColor(theme.selected_font_colour);
                customView.setTypeface(theme.selected_font);
                theme.selected_fontstyle.transform(customView);
                theme.selected_fontstyle.apply(customView, 14);
            } else {
                customView.setTextColor(theme.font_colour);
                customView.setTypeface(theme.font);
                theme.fontstyle.transform(customView);
                theme.fontstyle.apply(customView, 14);
            }
        }
    }

    /**
     * Returns a copy of the base theme with the section's colours and fonts applied, leaving the
     * base unchanged; a null input returns the base theme itself, not a copy.
     */
    private BoltTheme.CollectionParent loadSectionTheme(JSONObject theme) {
        if (theme == null) return baseSectionTabBarTheme;

        BoltTheme.CollectionParent result = baseSectionTabBarTheme.duplicate();
        result.applyColours(theme, false);
        result.applyFonts(theme, false);
        result.loadFonts(false);

        return result;
    }

    /**
     * Builds the feed bar from every adapter feed that belongs to the active section; hidden feeds
     * still get a tab, with its view gone, so they can be selected by id.
     */
    private void loadTimelineTabs() {
        if (binding == null) return;

        binding.tabbar.removeAllTabs();
        binding.tabbar.clearOnTabSelectedListeners();
        int count = adapter.getItemCount();
        int visibleTabs = 0;

        for (int index = 0; index < count; index++) {
            FeedReference feedReference = adapter.getFeed(index);
            boolean skip;

            // For example, with sections news and sport and no active section, a feed with parent
            // sport is skipped and a feed with no parents is shown; with section sport active,
            // only feeds listing sport are shown.
            if (activeSection == null) {
                // No sub-sections, should only show if not a sub-section
                skip = false;

                for (String collectionParent : feedReference.collectionParents) {
                    if (sections.contains(collectionParent)) {
                        skip = true;
                        break;
                    }
                }
            }
            else {
                skip = !feedReference.collectionParents.contains(activeSection);
            }

            if (!skip) {
                TabLayout.Tab tab = binding.tabbar.newTab();
                // The feed id tag is how selectFeed and the selection listener find this tab.
                tab.setTag(adapter.getFeedId(index));
                TextView customView = new TextView(App.getContext());
                customView.setText(adapter.getPageTitle(index));
                customView.setMaxLines(1);
                customView.setSingleLine(true);
                customView.setEllipsize(TextUtils.TruncateAt.END);
                customView.setGravity(Gravity.CENTER_VERTICAL);
                tab.setCustomView(customView);
                updateTimelineTabTheme(tab, tab.isSelected(), feedReference.getTheme());

                boolean isHidden = adapter.isHidden(index);
                if (!isHidden) visibleTabs++;

                tab.view.setVisibility(isHidden ? View.GONE : View.VISIBLE);
                binding.tabbar.addTab(tab, false);
            }
        }

        // The feed bar is hidden when there is no section bar and at most one visible feed tab,
        // such as one visible and two hidden; the toolbar then takes the elevation instead.
        if (binding.sectionTabbar.getVisibility() != View.VISIBLE && visibleTabs <= 1) {
            binding.tabbar.setVisibility(View.GONE);
            binding.toolbar.setElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        } else {
            binding.tabbar.setVisibility(View.VISIBLE);
            binding.toolbar.setElevation(0);
        }

        // Added after the tabs, which were added unselected, so building the bar selects nothing.
        binding.tabbar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String feedId = (String) tab.getTag();
                FeedReference feed = adapter.firstFeedWithId(feedId);

                // Read before selectFeed moves the pager, so analytics get the feed being left.
                int prevFeedIndex = binding.viewpager.getCurrentItem();

                selectFeed(feed, false);
                updateTimelineTabTheme(tab, true);

                // isSelectingFeed is still true when this selection came from inside selectFeed
                // (swipe, restore or section change), so only direct taps on a feed tab are
                // tracked.
                if (!isSelectingFeed) {
                    String prevFeedId = adapter.getFeedId(prevFeedIndex);
                    String prevScreenName = viewModel.getAnalyticsScreenName(prevFeedId);
                    String slugScreenName = viewModel.getAnalyticsScreenName(feedId);

                    App.getAnalytics().trackTimelinePickerTapped(slugScreenName,
                            feedId,
                            prevScreenName,
                            prevFeedId,
                            viewModel.getAnalyticsTabGroup(),
                            viewModel.getAnalyticsFilterGroup());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTimelineTabTheme(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the already selected feed tab scrolls its timeline up.
                scrollToTop();
            }
        });
    }

    /**
     * Finds the feed by the tab's id tag to get its theme; a feed no longer in the adapter leaves
     * the tab as it is.
     */
    private void updateTimelineTabTheme(TabLayout.Tab tab, boolean selected) {
        String feedId = (String) tab.getTag();
        FeedReference feedReference = adapter.firstFeedWithId(feedId);

        if (feedReference != null) {
            updateTimelineTabTheme(tab, selected, feedReference.getTheme());
        }
    }

    /**
     * A feed theme changes only the text colours; typefaces and font styles always come from the
     * app theme.
     */
    private void updateTimelineTabTheme(TabLayout.Tab tab, boolean selected, FeedReference.FeedTheme feedTheme) {
        TextView customView = tab.getCustomView() != null ? ((TextView) tab.getCustomView()) : null;

        if (customView != null) {
            if (selected) {
                customView.setTextColor(feedTheme != null ? feedTheme.getTimelinepicker_selected_font_colour() : App.getTheme().getTimelinepicker_selected_font_colour());
                customView.setTypeface(App.getTheme().getTimelinepicker_selected_font());
                App.getTheme().timelinepicker_selected_fontstyle.transform(customView);
                App.getTheme().timelinepicker_selected_fontstyle.apply(customView, 14);
            } else {
                customView.setTextColor(feedTheme != null ? feedTheme.getTimelinepicker_font_colour() : App.getTheme().getTimelinepicker_font_colour());
                customView.setTypeface(App.getTheme().getTimelinepicker_font());
                App.getTheme().timelinepicker_fontstyle.transform(customView);
                App.getTheme().timelinepicker_fontstyle.apply(customView, 14);
            }

            // Requests a new layout so the new font's size is measured on the next pass.
            customView.forceLayout();
        }
    }

    /**
     * Passes an empty title and no image URL, so image mode shows the app theme's toolbar image if
     * it has one; tabs without their own title mode use image mode.
     */
    private void applyToolbarImage() {
        BoltConfig.CustomTab tab = App.getConfig().tab(args.getGroup());

        if (binding != null && tab != null && !tab.toolbarHidden) {
            BoltTheme.ToolbarTitleMode toolbarTitleMode = null;
            if (tab != null) {
                toolbarTitleMode = App.getTheme().tab_toolbar_titleModes.get(tab.name);
            }

            setToolbarTitleLogo(getContext(), "", null, toolbarTitleMode == null ? BoltTheme.ToolbarTitleMode.image : toolbarTitleMode, binding.toolbar , binding.toolbarCustomView);

        }
    }

    /**
     * A null feed, as on a load failure, takes every value from the app theme.
     */
    private void applyFeedTheme(FeedReference feedReference) {
        if (binding == null) return;

        FeedReference.FeedTheme feedTheme = feedReference != null ? feedReference.getTheme() : null;

        int backgroundColour = feedTheme != null ? feedTheme.getToolbarBackgroundColour() : App.getTheme().getTimeline_toolbar_backgroundColour();
        int tintColour = feedTheme != null ? feedTheme.getToolbarTintColour() : App.getTheme().getTimeline_toolbar_tintColour();
        int backgroundPickerColour = feedTheme != null ? feedTheme.getTimelinePickerBackgroundColour() : App.getTheme().getTimelinepicker_backgroundColour();
        int pickerTintColour = feedTheme != null ? feedTheme.getTimelinepicker_tintColour() : App.getTheme().getTimelinepicker_tintColour();
        int pickerFontColour = feedTheme != null ? feedTheme.getTimelinepicker_font_colour() : App.getTheme().getTimelinepicker_font_colour();
        int pickerSelectedFontColour = feedTheme != null ? feedTheme.getTimelinepicker_selected_font_colour() : App.getTheme().getTimelinepicker_selected_font_colour();
        String toolbarImageUrl = feedTheme != null && feedTheme.toolbarLogoImageUrl != null ? feedTheme.toolbarLogoImageUrl.toExternalForm() : null;
        String feedTitle = feedReference != null ? feedReference.title : "";

        // The section bar always takes the base section theme, not the feed's colours.
        binding.tabbar.setTabGravity(baseSectionTabBarTheme.timeline_alignment);
        binding.tabbar.setTabTextColors(pickerFontColour, pickerSelectedFontColour);
        binding.tabbar.setSelectedTabIndicatorColor(pickerTintColour);
        TabLayout.Tab tab = binding.tabbar.getTabAt(binding.tabbar.getSelectedTabPosition());
        // Indicator height is zero when no feed tab is selected or the selected one is hidden, so
        // no underline shows under nothing.
        boolean selectedVisible = (tab != null && tab.view.getVisibility() != View.GONE);
        binding.tabbar.setSelectedTabIndicatorHeight(selectedVisible ? App.getTheme().getTimelinepicker_selected_lineheight() : 0);
        binding.tabbar.setBackgroundColor(backgroundPickerColour);

        binding.sectionTabbar.setTabGravity(baseSectionTabBarTheme.collection_alignment);
        binding.sectionTabbar.setBackgroundColor(baseSectionTabBarTheme.background_colour);
        binding.sectionTabbar.setSelectedTabIndicatorColor(baseSectionTabBarTheme.tint_colour);
        binding.sectionTabbar.setSelectedTabIndicatorHeight(binding.sectionTabbar.getSelectedTabPosition() != TabLayout.Tab.INVALID_POSITION ? App.getTheme().getTimelinepicker_selected_lineheight() : 0);

        MaterialToolbarExtKt.setTint(binding.toolbar, tintColour);
        MaterialToolbarExtKt.setBackgroundColour(binding.toolbar, backgroundColour);
        binding.toolbarStatusShim.setBackgroundColor(backgroundColour);
        // Groups that are not custom tabs always get the title or logo; custom tabs get it unless
        // they hide the toolbar.
        BoltConfig.CustomTab customTab = App.getConfig().tab(args.getGroup());
        if (customTab == null || !customTab.toolbarHidden) {
            // toolbar is shown for this group
            BoltTheme.ToolbarTitleMode toolbarTitleMode = null;
            if (customTab != null) {
                toolbarTitleMode = App.getTheme().tab_toolbar_titleModes.get(customTab.name);
            }
            setToolbarTitleLogo(getContext(), feedTitle, toolbarImageUrl, toolbarTitleMode == null ? BoltTheme.ToolbarTitleMode.image : toolbarTitleMode, binding.toolbar , binding.toolbarCustomView);

        }
    }

    /**
     * The custom view's tag records the latest requested image URL, or null, so an image that
     * loads after a newer request is dropped.
     */
    public static void setToolbarTitleLogo(Context context, String feedTitle, String toolbarImageUrl, BoltTheme.ToolbarTitleMode toolbarTitleMode ,MaterialToolbar toolbar, FrameLayout customView) {
        customView.setTag(toolbarImageUrl);
        switch (toolbarTitleMode) {
            case none:
                setToolbarLogo(context, toolbar, customView, null);
                toolbar.setTitle("");
                break;
            case text:
                setToolbarLogo(context, toolbar, customView, null);
                toolbar.setTitle(feedTitle);
                break;
            // Image mode prefers the feed's image URL, then the app theme's toolbar image, then
            // the feed title as text.
            case image:
                if (toolbarImageUrl != null) {
                    toolbar.setTitle("");
                    BoltBundle.activeBundle.getBitmapDrawable(toolbarImageUrl, (registeredObject) -> {
                        BitmapDrawable image = (BitmapDrawable) registeredObject;

                        // Ignore the image if another one was requested meanwhile
                        if (toolbarImageUrl.equals(customView.getTag())) {
                            setToolbarLogo(context, toolbar, customView, image);
                        }
                    });
                } else if (App.getTheme().getToolbarImage() != null){
                    toolbar.setTitle("");
                    setToolbarLogo(context, toolbar, customView, App.getTheme().getToolbarImage());
                } else {
                    setToolbarLogo(context, toolbar, customView, null);
                    toolbar.setTitle(feedTitle);
                }
                break;
            default:
                break;
        }
    }
    /**
     * A null context, as for a detached fragment, leaves the toolbar unchanged.
     */
    public static void setToolbarLogo (Context context, MaterialToolbar toolbar, FrameLayout customView, Drawable logo) {
        if (context != null) {
            MaterialToolbarExtKt.setLogoForToolbarCustomView(toolbar, customView, logo);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only with a view and only when the orientation value really changed.
        if (binding != null && this.orientation != newConfig.orientation) {
            this.orientation = newConfig.orientation;

            int currentIndex = binding.viewpager.getCurrentItem();

            // Re-set the current page without reacting to the page change.
            ignorePageChangedListener = true;
            // Moving to page 0 and back makes the pager show the current page again in the new
            // layout, while the flag makes onPageSelected ignore both moves.
            binding.viewpager.setCurrentItem(0, false);
            binding.viewpager.setCurrentItem(currentIndex, false);
            ignorePageChangedListener = false;

            // Saving and then restoring runs selectFeed for the current feed, so tabs and theme
            // match the page again.
            savePersistentState();
            restorePersistentState();
            ensureSelectedTabsVisible();
        }
    }
}
