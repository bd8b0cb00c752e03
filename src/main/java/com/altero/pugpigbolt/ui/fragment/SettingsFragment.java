/*
 * Builds a settings screen from the "menu" array of a configured tab, turning each entry into a
 * themed preference row inside a category, with actions that log analytics and then navigate, open
 * web pages, change stored user settings or call into auth. Whether a row shows depends on the
 * auth states listed in its conditions and on a per-type auth check. This is worked out when the
 * screen is built and worked out again by updateAuthenticationPreferences whenever auth changes
 * while the view exists. The static methods take the fragment and their inputs as parameters and
 * hold the click, bind and observer logic. The public static navDirection maps a deep link to a
 * menu entry's destination without a fragment instance. Nested preference classes draw plain rows,
 * a banner filled from user info, and segmented toggle groups.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedFailure;
import com.altero.pugpigbolt.domain.FeedResult;
import com.altero.pugpigbolt.domain.ThemeColor;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.tabs.BottomNavDelegate;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.util.LogOutForm;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.util.BitmapUtils;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.net.URL;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as a bottom navigation delegate, so reselecting its tab scrolls the list back to the
 * top.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements BottomNavDelegate {

    /**
     * Theme and config are read once, when the fragment instance is constructed, and are shared by
     * every builder and bind method below.
     */
    final BoltTheme theme = App.getTheme();
    final BoltConfig config = App.getConfig();

    /**
     * Parsed in onCreatePreferences and read again in onCreateView and onResume, so those
     * lifecycle steps depend on preference creation having run first.
     */
    private SettingsFragmentArgs args;
    private String settingsName;

    /**
     * Constant names must match the JSON "type" strings exactly, because valueOf is used to parse
     * them and unknown strings are skipped. A new constant also needs a case in
     * onCreatePreferences and in preferenceIsVisible, or those switches throw a RuntimeException.
     */
    private enum PreferenceType { appshare, custom_banner, darkmode, edition_auto_archive, edition_downloader, edittimelines, external_link, link_subscription, reset_tips, subscribe, saved_timeline, sign_in, sign_out, spreadmode, store_subscriptions, textresize, upgrade_subscription, url, version, voucher_auth, web, unmanaged_webview }
    /**
     * Null when the config has no tab with this name. The screen then stays empty and the toolbar
     * skips the tab-specific setup.
     */
    private BoltConfig.CustomTab tab;

    /**
     * Registered in onViewCreated and unregistered and cleared in onDestroyView, so it exists only
     * while a view exists.
     */
    private AppBroadcastReceiver timelineSetReceiver;

    /**
     * Key prefixes. A category's key is this prefix plus the group name, and a row's key is
     * MENU_ITEM plus the item name, so updateAuthenticationPreferences can find both again with
     * findPreference.
     */
    private static final String PREFERENCE_CATEGORY = "PREFERENCE_CATEGORY";
    private static final String MENU_ITEM = "MENU_ITEM";

    /**
     * Set in onCreateView and read by the insets, timeline-set and tip callbacks.
     */
    private MaterialToolbar toolbar;

    /* Navigation Helpers */

    public static Pair<Integer, Bundle> create(BoltConfig.CustomTab customTab) {
        // Returns the destination id with arguments marked as root, for hosting this screen
        // directly as a tab rather than navigating to it.
        return new Pair<>(
                R.id.settings_fragment,
                new SettingsFragmentArgs.Builder(customTab.name).setIsRoot(true).build().toBundle()
        );
    }

    public static NavDirections direction(BoltConfig.CustomTab customTab, boolean isRoot) {
        // Builds the global action to this screen for the given tab. isRoot controls the toolbar
        // up button, the bottom insets padding and the navigation bar colour.
        return SettingsFragmentDirections.actionGlobalSettingsFragment(customTab.name).setIsRoot(isRoot);
    }

    /* Fragment lifecycle */

    @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen is built from scratch on every call, so all rows and categories come from the
        // tab config, not from XML.
        Context context = getPreferenceManager().getContext();
        PreferenceScreen preferenceScreen = getPreferenceManager().createPreferenceScreen(context);

        Bundle arguments = null;
        if (getArguments() != null) {
            arguments = getArguments();
        } else {
            arguments = new Bundle();
        }

        // Saved state is merged over the arguments so any restored argument values override the
        // originals. When arguments exist, putAll writes into the fragment's own arguments bundle.
        if (savedInstanceState != null) {
            arguments.putAll(savedInstanceState);
        }

        args = SettingsFragmentArgs.fromBundle(arguments);
        settingsName = args.getName();

        // Rows depend on the tab found by name here. A name with no matching tab yields an empty
        // screen.
        tab = App.getConfig().tab(settingsName);

        // The auth state is read once for the whole build. Later changes are applied by
        // updateAuthenticationPreferences through the auth listener added in onViewCreated.
        Auth.VagueAuthState authState = App.getAuth().subscriberStatus();

        if (tab != null && tab.parameters != null) {
            JSONArray menuItems = tab.parameters.optJSONArray("menu"); // A list of json objects with the following structure: { "type":"<string>", "name": "<string>" , "groupname": "<string>" } // type = ( appshare | custom_banner | darkmode | edition_auto_archive | edition_downloader | edittimelines | external_link | link_subscription | reset_tips | saved_timeline | store_subscriptions | textresize | subscribe | upgrade_subscription | sign_in | sign_out | spreadmode | url | version | web | unmanaged_webview | voucher_auth ) // name = ( "openmenu_name" WebView url ) // groupname = ( "headline", "other", ...)
            if (menuItems != null) {
                PreferenceCategory preferenceCategory = null;
                String groupName;

                for (int i = 0; i < menuItems.length(); i++) {
                    JSONObject menuItem = menuItems.optJSONObject(i);

                    PreferenceType type;

                    // An unrecognised or missing type makes valueOf throw
                    // IllegalArgumentException, and the entry is skipped without creating a row or
                    // category.
                    try {
                        type = PreferenceType.valueOf(menuItem.optString("type"));
                    } catch (IllegalArgumentException e) {
                        continue;
                    }

                    groupName = !TextUtils.isEmpty(menuItem.optString("groupname", "")) ? menuItem.optString("groupname", "") : "";

                    String preferenceName = !TextUtils.isEmpty(menuItem.optString("name", "")) ? menuItem.optString("name", "") : "";

                    JSONArray state = null;

                    try {
                        state = menuItem.optJSONArray("conditions");
                    } catch (IllegalArgumentException e) { }

                    // The "conditions" array becomes the set of auth states in which the row may
                    // show. preferenceIsVisible returns false for any state that is not in this
                    // set.
                    HashSet<Auth.VagueAuthState> states = BoltConfig.loadConditions(state);

                    String categoryKey = PREFERENCE_CATEGORY + groupName;

                    // A new category starts only when the group name differs from the previous
                    // entry's, so only consecutive entries share a category. For example, groups
                    // "a", "a", "b", "a" give three categories, and the first and third have the
                    // same key.
                    if (null == preferenceCategory || !categoryKey.equals(preferenceCategory.getKey())) {
                        // A category that received no rows, because every builder for it returned
                        // null, is removed when the next group begins.
                        if (null != preferenceCategory && 0 == preferenceCategory.getPreferenceCount()) {
                            preferenceScreen.removePreference(preferenceCategory);
                        }

                        // The heading comes from the localisable string
                        // "settings_section_<group>". A category with an empty title and summary
                        // is collapsed to zero height when bound.
                        preferenceCategory = createPreferenceCategory(context, StringUtils.getNamedLocalisableString(String.format("settings_section_%s", groupName)));
                        preferenceCategory.setKey(categoryKey);
                        preferenceScreen.addPreference(preferenceCategory);
                    }

                    Preference preference = null;
                    switch (type) {
                        case voucher_auth: preference = createVoucherPreference(preferenceName); break;
                        case external_link: preference = createExternalLinkPreference(preferenceName); break;
                        case link_subscription:  preference = createLinkSubscriptionPreference(preferenceName); break;
                        case sign_in: preference = createSignInPreference(preferenceName); break;
                        case sign_out: preference = createSignOutPreference(preferenceName); break;
                        case version: {
                            preference = createVersionPreference();
                            break;
                        }
                        case url: preference = createUrlPreference(preferenceName); break;
                        case web:
                        // Both web types share one builder, and the flag is true only for
                        // unmanaged_webview, which is passed on to the web content destination.
                        case unmanaged_webview: preference = createWebPreferences(preferenceName, PreferenceType.unmanaged_webview.equals(type)); break;
                        case upgrade_subscription:
                        case subscribe: preference = createSubscribePreference(preferenceName, PreferenceType.upgrade_subscription.equals(type)); break;
                        case edittimelines: preference = createTimelinePreference(preferenceName); break;
                        case saved_timeline: preference = createSavedTimelinePreference(preferenceName); break;
                        case textresize: preference = createTextResizePreference(context, preferenceName); break;
                        case darkmode: preference = populateDarkModePreferences(preferenceName); break;
                        case spreadmode: preference = populateSpreadModePreferences(preferenceName); break;
                        case edition_downloader: preference = createEditionDownloaderPreference(preferenceName); break;
                        case edition_auto_archive: preference = createEditionAutoArchivePreferences(preferenceName); break;
                        case store_subscriptions: preference = createStoreSubscriptionsPreference(preferenceName); break;
                        case appshare: preference = createAppSharePreference(preferenceName); break;
                        case custom_banner: preference = createCustomBannerPreference(preferenceName, menuItem.optJSONObject("parameters")); break;
                        // reset_tips has no dedicated builder. It is built inline from the named
                        // title and icon, with a listener that clears the seen tips.
                        case reset_tips:
                            String title = getSettingsItemTitle(preferenceName);
                            Drawable icon = getSettingsItemIcon(preferenceName);
                            Preference.OnPreferenceClickListener onClick = createSettingsItemClickListener(preferenceName, settingsName, new CreatePreferencesClickListener());
                            preference = createPreference(getContext(), title, null, icon, onClick);
                            break;
                        default:
                            // Reached only when a constant lacks a case here, which fails the
                            // whole screen build.
                            throw new RuntimeException("Missing case for: " + type.name());
                    }

                    // Builders return null when their feature is unavailable (no voucher
                    // directions, no Google store, dark mode off, no context), and such entries
                    // add no row.
                    if (null != preference) {
                        preference.setKey(MENU_ITEM + preferenceName);
                        // Rows are added even when hidden, so a later auth change can show them
                        // again without rebuilding the screen.
                        preference.setVisible(preferenceIsVisible(authState, type, states));
                        preferenceCategory.addPreference(preference);
                    }
                }
            }
        }

        setPreferenceScreen(preferenceScreen);
    }

    /**
     * Clears the record of seen tips and returns true to report the click as handled.
     */
    static boolean onResetTipsClicked(Preference p) {
        App.INSTANCE.tooltipManager.clearSeenTips();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The list view is available only after super.onCreateView, which is why the id,
        // background and divider are set here.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        getListView().setId(R.id.settings_list);
        view.setBackgroundColor(theme.getSettings_backgroundColour());

        toolbar = view.findViewById(R.id.toolbar);
        // The up button is shown only when the screen is not the root of a tab.
        MaterialToolbarExtKt.setUpWithNavController(toolbar, FragmentKt.findNavController(this), !args.getIsRoot());
        MaterialToolbarExtKt.setTint(toolbar, App.getTheme().getSettings_toolbar_tintColour());
        MaterialToolbarExtKt.setBackgroundColour(toolbar, App.getTheme().getSettings_toolbar_backgroundColour());
        MaterialToolbarExtKt.applyEdgeToEdgePadding(toolbar, requireActivity());
        if (null != tab) {
            MaterialToolbarExtKt.setCustomTab(toolbar, tab);
        }

        // The title is applied unless the tab hides its toolbar. It uses the tab's configured
        // title mode, or text mode when none is configured for this tab name.
        if (null == tab || !tab.toolbarHidden) {
            BoltTheme.ToolbarTitleMode titleMode = App.getTheme().tab_toolbar_titleModes.get(null != this.tab ? this.tab.name : null);
            if (titleMode == null) {
                titleMode = BoltTheme.ToolbarTitleMode.text;
            }
            String title = StringUtils.getLocalisableString(R.string.screen_title_settings);
            ThemeUtils.applyToolbarTitleMode(titleMode, view.findViewById(R.id.toolbar_custom_view), toolbar, App.getTheme().getToolbarImage(), title, App.getTheme().getSettings_toolbar_titleFont());
        }

        Context context = getContext();

        if (context != null) {
            // The divider drawable is recoloured with the theme separator colour, using SRC_ATOP
            // so only its opaque pixels take the colour.
            Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.preference_list_divider, context.getTheme());

            if (drawable != null) {
                drawable.setColorFilter(App.getTheme().getSettings_list_separator_colour(), PorterDuff.Mode.SRC_ATOP);
                setDivider(drawable);
            }
        }

        Preference preference = findPreference(PreferenceType.edittimelines.name());
        if (preference != null) {
            App.getCatalogFeed().getState().observe(getViewLifecycleOwner(), new FeedResultObserver(preference));
        }

        boolean isRoot = args.getIsRoot();
        // Padding for system bars and cutouts is applied to the list instead of the root view, so
        // the toolbar keeps its own edge-to-edge padding.
        ViewCompat.setOnApplyWindowInsetsListener(getListView(), new InsetsListener(this, isRoot));

        if (!isRoot) {
            // Lets rows scroll into the bottom inset padding that applyWindowInsets adds for
            // non-root screens.
            getListView().setClipToPadding(false);
        }

        return view;
    }

    /**
     * Shows the preference only when at least one timeline tab has more than one authorised feed
     * in its group. The loop stops at the first such tab. With no timeline tabs, the preference is
     * hidden.
     */
    static void onFeedResultChanged(Preference preference, FeedResult result) {
        boolean anyHasMultipleTimelinesAuth = false;
        for (BoltConfig.CustomTab t : App.getConfig().tabs) {
            if (t.type == BoltConfig.TabType.timeline) {
                // The fold maps a loaded feed list to onFeedListLoaded's result (more than one
                // feed) and a failure to onFeedFailure's result (false).
                boolean hasMultipleTimelinesAuth = (boolean) result.filteredByAuthorisedOrderedFeedsForGroup(t.name).fold(new FeedListHandler(), new FeedFailureHandler());
                if (hasMultipleTimelinesAuth) {
                    anyHasMultipleTimelinesAuth = true;
                    break;
                }
            }
        }
        preference.setVisible(anyHasMultipleTimelinesAuth);
    }

    /**
     * True only for two or more feeds, so a single timeline gives nothing to edit.
     */
    static boolean onFeedListLoaded(List<?> feeds) {
        return feeds.size() > 1;
    }

    /**
     * A failed feed load counts as no multiple timelines, which hides the edit row.
     */
    static boolean onFeedFailure(FeedFailure failure) {
        return false;
    }

    /**
     * Returns the insets unconsumed so other listeners still receive them.
     */
    static WindowInsetsCompat applyWindowInsets(SettingsFragment fragment, boolean isRoot, View v, WindowInsetsCompat ins) {
        Insets systemBars = ins.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        // Left and right follow system bars and cutout. Top padding is added only when the toolbar
        // is GONE, since a visible toolbar handles the top edge. Bottom padding is added only on
        // non-root screens, which get 0 when root.
        v.setPadding(systemBars.left, fragment.toolbar.getVisibility() == View.GONE ? systemBars.top : 0, systemBars.right, isRoot ? 0 : systemBars.bottom);
        return ins;
    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is keyed by this fragment's hashCode, and onDestroyView removes it with the
        // same key. Calling the update once straight away applies the current auth state to the
        // rows built earlier.
        App.getAuth().addOnAuthChanged(hashCode(), v -> updateAuthenticationPreferences());
        updateAuthenticationPreferences();

        // When the timeline set changes, the toolbar title is applied again through
        // onTimelineSetChanged.
        timelineSetReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TimelineSetChanged, new RestoredStateHandler(this, view));
    }

    /**
     * Repeats the title-mode logic from onCreateView. It does nothing if the toolbar was never
     * set.
     */
    static void onTimelineSetChanged(SettingsFragment fragment, View view, Bundle extras) {
        if (fragment.toolbar != null) {
            BoltTheme.ToolbarTitleMode titleMode = App.getTheme().tab_toolbar_titleModes.get(null != fragment.tab ? fragment.tab.name : null);
            if (titleMode == null) {
                titleMode = BoltTheme.ToolbarTitleMode.text;
            }
            String title = StringUtils.getLocalisableString(R.string.screen_title_settings);
            ThemeUtils.applyToolbarTitleMode(titleMode, view.findViewById(R.id.toolbar_custom_view), fragment.toolbar, App.getTheme().getToolbarImage(), title, App.getTheme().getSettings_toolbar_titleFont());
        }
    }

    @Override public void onStart() {
        super.onStart();
        // The screen is reported as "/t/<settingsName>", for example "/t/more" for a tab named
        // more, the same prefix used for item paths.
        String deepLinkPath = String.format(Locale.US, "/t/%s", settingsName);
        App.getAnalytics().setScreen(deepLinkPath);
    }

    @Override public void onResume() {
        super.onResume();

        boolean isRoot = args.getIsRoot();

        // A root screen colours the navigation bar like the tab bar, and a pushed screen uses the
        // settings background.
        ThemeUtils.themeNavigationBar(requireActivity().getWindow(), isRoot ? theme.getTimeline_tabbar_backgroundColour() : theme.getSettings_backgroundColour(), isRoot);

        if (tab != null && toolbar != null) {
            // Tips are scheduled after a 500 ms delay, and only when both a tab and a toolbar
            // exist.
            App.runDelayedOnMainThread(new RefreshRunnable(this),500);
        }
    }

    /**
     * Schedules the toolbar tips for this screen's tab, using the fragment as the third argument.
     */
    static void refreshSettings(SettingsFragment fragment) {
        MaterialToolbarExtKt.scheduleTips(fragment.toolbar, fragment.tab, fragment);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        // Undoes both registrations made in onViewCreated, so auth changes and broadcasts no
        // longer touch views that are gone.
        App.getAuth().removeOnAuthChanged(hashCode());

        if (null != timelineSetReceiver) {
            timelineSetReceiver.unregister();
            timelineSetReceiver = null;
        }
    }

    /**
     * getListView is checked for null before scrolling to the first row.
     */
    @Override public void onReselected() {
        RecyclerView recyclerView = getListView();
        if (recyclerView != null)
            recyclerView.scrollToPosition(0);
    }

    /* Helpers */

    private PreferenceCategory createPreferenceCategory(Context context, String title) {
        // The theme font and colours are captured once when each category object is created.
        PreferenceCategory preferenceCategory = new PreferenceCategory(context) {
            final Typeface font = theme.getSettings_list_sectionHeader_font();
            final int headerTextColor = theme.getSettings_list_sectionHeader_font_colour();
            final int detailColor = theme.getSettings_list_sectionDetail_font_colour();

            @Override
            public void onBindViewHolder(PreferenceViewHolder holder) {
                super.onBindViewHolder(holder);

                // A category with neither title nor summary is collapsed to zero height, so an
                // unnamed group shows no header gap. Otherwise the height is reset to
                // WRAP_CONTENT, because a recycled holder may still be collapsed.
                if (TextUtils.isEmpty(getTitle()) && TextUtils.isEmpty(getSummary())) {
                    holder.itemView.getLayoutParams().height = 0;
                    holder.itemView.setMinimumHeight(0);
                } else {
                    TextView titleView = (TextView) holder.findViewById(android.R.id.title);
                    titleView.setTextColor(headerTextColor);
                    titleView.setTypeface(font);

                    TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
                    summaryView.setSingleLine(false);
                    summaryView.setTextColor(detailColor);
                    summaryView.setTypeface(font);

                    holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        };
        preferenceCategory.setTitle(title);
        preferenceCategory.setIconSpaceReserved(false);
        return preferenceCategory;
    }

    /**
     * The shorter overloads pass null for any missing icon or bind hook and end in the
     * six-argument version.
     */
    private Preference createPreference(Context context, String title, String summary, Preference.OnPreferenceClickListener clickListener) {
        return createPreference(context, title, summary, clickListener, null);
    }

    private Preference createPreference(Context context, String title, String summary, Drawable icon, Preference.OnPreferenceClickListener clickListener) {
        return createPreference(context, title, summary, icon, clickListener, null);
    }

    private Preference createPreference(Context context, String title, String summary, Preference.OnPreferenceClickListener clickListener, IRunnableWith<PreferenceViewHolder> onBindViewHolder) {
        return createPreference(context, title, summary, null, clickListener, onBindViewHolder);
    }

    /**
     * The optional bind hook runs after the standard row theming in SettingsPreference, so it can
     * override those styles.
     */
    private Preference createPreference(Context context, String title, String summary, Drawable icon, Preference.OnPreferenceClickListener clickListener, IRunnableWith<PreferenceViewHolder> onBindViewHolder) {
        Preference preference = new SettingsPreference(context) {
            @Override public void onBindViewHolder(PreferenceViewHolder holder) {
                super.onBindViewHolder(holder);
                if (null != onBindViewHolder) {
                    onBindViewHolder.run(holder);
                }
            }
        };

        // Without an icon, the icon column is removed so the title lines up with the left edge.
        if (null != icon) {
            preference.setIcon(icon);
        } else {
            preference.setIconSpaceReserved(false);
        }

        preference.setTitle(title);
        preference.setSummary(summary);
        preference.setOnPreferenceClickListener(clickListener);

        return preference;
    }

    private Preference createVersionPreference() {
        // The build name is the integer version code. When the build-number string resource is
        // non-empty, " build <number>" is appended, for example "123 build 45".
        String buildNumber = getResources().getString(R.string.bitrise_build_number);
        String buildName = Integer.toString(getResources().getInteger(R.integer.app_version_code));
        boolean isBitriseBuild = !buildNumber.isEmpty();

        // An empty build-number resource leaves the version code alone.
        if (isBitriseBuild) {
            buildName = buildName + " build " + buildNumber;
        }

        String aboutString = StringUtils.getEnglishFormattedLocalisableString(
                R.string.version_info_title,
                App.getVersionName(),
                buildName
        );
        String versionInfoString = StringUtils.getEnglishFormattedLocalisableString(
                R.string.version_info_message,
                "5.2.4",
                "0051152c",
                App.getBoltTimelineOrStorefrontVersion(),
                App.getConfig().version
        );
        versionInfoString = String.format("%s\n%s", aboutString, versionInfoString);

        // The row has no title. Its summary is the about line and the version details joined by a
        // newline.
        return createPreference(getContext(), null, versionInfoString, new Preference.OnPreferenceClickListener() {
            int internalSettingsTriggerCount = 0;
            long internalSettingsTriggerStartTime = 0;
            final int CLICKS_NEEDED = 5;

            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The first click of a run records the start time, so all counted clicks must fall
                // within 3000 ms of it.
                if (0 == internalSettingsTriggerStartTime) {
                    internalSettingsTriggerStartTime = new Date().getTime();
                }

                // Five clicks within 3 s take the count from 1 to 5. A click that comes after the
                // window resets both values and does not count, so the next click starts a new
                // run.
                if (internalSettingsTriggerCount < CLICKS_NEEDED) {
                    if ((new Date().getTime() - internalSettingsTriggerStartTime) < 3000) {
                        internalSettingsTriggerCount++;
                    } else {
                        internalSettingsTriggerStartTime = 0;
                        internalSettingsTriggerCount = 0;
                    }
                }

                // When the count reaches five, both values are reset before navigating, so
                // returning to the screen starts from zero.
                if (internalSettingsTriggerCount >= CLICKS_NEEDED) {
                    // Reached clicks needed. Open the internal settings.
                    internalSettingsTriggerStartTime = 0;
                    internalSettingsTriggerCount = 0;

                    navigate(SettingsFragmentDirections.settingsToCustomSettings());
                }

                // Returns false, leaving the click unreported as handled even when it navigates.
                return false;
            }
        }, new VersionPreferenceBinder(new LongClickHandler(this)));
    }

    /**
     * A long press on the version row is wired here. The transparent background replaces the row
     * background set by SettingsPreference.
     */
    static void bindVersionPreference(View.OnLongClickListener longClickListener, PreferenceViewHolder preferenceViewHolder) {
        preferenceViewHolder.itemView.setOnLongClickListener(longClickListener);

        preferenceViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Opens the log screen and consumes the long press by returning true.
     */
    static boolean handleOpenLogLongClick(SettingsFragment fragment, View v) {
        fragment.navigate(SettingsFragmentDirections.actionGlobalLog());
        return true;
    }

    private Preference createWebPreferences(String preferenceName, boolean isUnmanaged) {
        String title = getSettingsItemTitle(preferenceName);
        // All wrapped click listeners pass through onSettingsItemClicked, which logs analytics
        // before the real handler runs.
        Preference.OnPreferenceClickListener onClick = createSettingsItemClickListener(preferenceName, settingsName, new UrlClickHandler(this, preferenceName, isUnmanaged));
        Drawable icon = getSettingsItemIcon(preferenceName);
        return createPreference(getContext(), title, null, icon, onClick);
    }

    static boolean handleUrlClick(SettingsFragment fragment, String preferenceName, boolean isUnmanaged, Preference p) {
        if (fragment.getActivity() != null) {
            // The page URL comes from the active bundle under "settings_page_<name>_url". The
            // analytics path uses "UNKNOWN" for an empty tab or item name.
            String url = BoltBundle.activeBundle.getNamedLocalisableUrl("settings_page_" + preferenceName + "_url");
            String deepLinkPath = String.format(Locale.US, "/t/%s/%s", TextUtils.isEmpty(fragment.settingsName) ? "UNKNOWN" : fragment.settingsName, TextUtils.isEmpty(preferenceName) ? "UNKNOWN" : preferenceName);

            // Nothing happens when the fragment is detached from its activity, but the click still
            // returns true. The web screen takes theme colour selectors and the settings toolbar
            // font name.
            fragment.navigate(SettingsFragmentDirections.actionGlobalWebContent(url, "Settings", deepLinkPath, new ThemeColor(new ThemeBackgroundColourSelector()), new ThemeColor(new ThemeToolbarTintColourSelector()), new ThemeColor(new ToolbarSettingsBackgroundGetter())).setToolbarFont("settings_toolbar_titleFont").setIsUnmanaged(isUnmanaged));
        }

        return true;
    }

    private Preference createAppSharePreference(String preferenceName) {
        String title = getSettingsItemTitle(preferenceName);
        Preference.OnPreferenceClickListener onClick = createSettingsItemClickListener(preferenceName, settingsName, new AppShareClickListener());
        Drawable icon = getSettingsItemIcon(preferenceName);
        return createPreference(getContext(), title, null, icon, onClick);
    }

    static boolean onAppShareClicked(Preference p) {
        // Determine whether the app is from Amazon based on purchase platform if available
        // If there's a conflict between platforms, fallback to Device.isAmazonDevice
        boolean canCheckAmazon = App.getAuth().isAmazonStoreAvailable();
        boolean canCheckGoogle = App.getAuth().isGoogleStoreAvailable();

        // If both stores are available, or neither is, the device check decides. Otherwise the one
        // available store decides. For example, only the Amazon store being available picks the
        // Amazon link.
        boolean isAmazon = canCheckAmazon == canCheckGoogle ? Device.isAmazonDevice : canCheckAmazon;

        String storeURL = isAmazon ? "https://www.amazon.com/gp/mas/dl/android?p=" : "https://play.google.com/store/apps/details?id=";
        String appURL = storeURL + App.getAppId();

        // Launch intent to share URL
        App.getShare().sendShareUriIntent(appURL, null);
        return true;
    }

    /**
     * The banner is given its name and parameters here but shows nothing until it is bound,
     * because populate only draws when a view holder exists.
     */
    private CustomBannerPreference createCustomBannerPreference(String preferenceName, JSONObject parameters) {
        CustomBannerPreference customBannerPreference = new CustomBannerPreference(getContext());
        customBannerPreference.populate(preferenceName, parameters);
        return customBannerPreference;
    }

    private Preference createSignInPreference(String preferenceName) {
        Context context = getContext();
        Auth auth = App.getAuth();
        return createPreference(context, StringUtils.getLocalisableString(R.string.settings_sign_in), null, getSettingsItemIcon(preferenceName), createSettingsItemClickListener(preferenceName, settingsName, new SignInClickHandler(this, auth)));
    }

    static boolean handleSignInClick(SettingsFragment fragment, Auth auth, Preference p) {
        // A user already signed in through a third party gets no action. A null login direction is
        // also ignored, and the click is still consumed.
        if (null != fragment.getActivity() && !auth.isAuthorisedByThirdParty()) {
            App.getAnalytics().trackLoginSelected(null, "Settings");
            NavDirections navDirections = auth.getLoginNavDirections();
            if (navDirections != null) {
                fragment.navigate(navDirections);
            }
        }
        return true;
    }

    private Preference createSignOutPreference(String preferenceName) {
        return createPreference(getContext(), StringUtils.getLocalisableString(R.string.settings_sign_out), null, getSettingsItemIcon(preferenceName), createSettingsItemClickListener(preferenceName, settingsName, new PreferenceClickHandler(this)));
    }

    static boolean handleSignOutClick(SettingsFragment fragment, Preference p) {
        if (fragment.getActivity() != null) {
            LogOutForm.show(fragment.getActivity(), null);
        }

        return true;
    }

    private Preference createVoucherPreference(String preferenceName) {
        Context context = getContext();
        // With no voucher direction there is no row, and the builder returns null.
        NavDirections navDirection = App.getAuth().getVoucherCodeNavDirections();

        if (navDirection == null) {
            return null;
        }

        // The row summary starts empty and is set by updateAuthenticationPreferences when the user
        // is authorised by voucher.
        return createPreference(context, StringUtils.getLocalisableString(R.string.settings_voucher_code), null, getSettingsItemIcon(preferenceName), createSettingsItemClickListener(preferenceName, settingsName, new NavigatePreferenceClickListener(this, navDirection)));
    }

    static boolean handleNavigateClick(SettingsFragment fragment, NavDirections navDirection, Preference p) {
        fragment.navigate(navDirection);
        return true;
    }

    private Preference createLinkSubscriptionPreference(String preferenceName) {
        Context context = getContext();
        Auth auth = App.getAuth();
        return createPreference(context, StringUtils.getLocalisableString(R.string.settings_link_subscription), StringUtils.getLocalisableString(R.string.settings_link_subscription_subtitle), getSettingsItemIcon(preferenceName), createSettingsItemClickListener(preferenceName, settingsName, new AuthClickHandler(this, auth)));
    }

    static boolean handleLinkSubscriptionClick(SettingsFragment fragment, Auth auth, Preference p) {
        // The auth layer picks the destination for the current activity. A null result means no
        // navigation.
        NavDirections navDirections = auth.getLinkSubscriptionNavDirections(fragment.getActivity());
        if (navDirections != null) {
            fragment.navigate(navDirections);
        }
        return true;
    }

    private Preference createExternalLinkPreference(String preferenceName) {
        Context context = getContext();
        Auth auth = App.getAuth();
        return createPreference(context, StringUtils.getLocalisableString(R.string.settings_subscribe_el), null, getSettingsItemIcon(preferenceName), createSettingsItemClickListener(preferenceName, settingsName, new MoreClickHandler(this)));
    }

    static boolean handleExternalLinkSubscribeClick(SettingsFragment fragment, Preference p) {
        // Opens the app's own deep link for the subscribe path under the source base URL, instead
        // of navigating directly.
        App.handleDeepLink(fragment.getContext(), Uri.parse(App.INSTANCE.sourceBaseUrl + "/c/subscribe/el"));
        return true;
    }

    private Preference createSubscribePreference(String preferenceName, boolean shouldUseUpgradeAuth) {
        // The same builder serves both types: the upgrade text is used for upgrade_subscription,
        // and the subscribe text otherwise.
        String subtitle = shouldUseUpgradeAuth ? StringUtils.getLocalisableString(R.string.settings_upgrade) : StringUtils.getLocalisableString(R.string.settings_subscribe);
        Drawable icon = getSettingsItemIcon(preferenceName);
        Context context = getContext();
        Auth auth = App.getAuth();
        return createPreference(context, subtitle, null, icon, createSettingsItemClickListener(preferenceName, settingsName, new AuthSettingsClickListener(this, auth)));
    }

    static boolean handleAuthSettingsClick(SettingsFragment fragment, Auth auth, Preference p) {
        // Tracks the tap and opens the subscribe screen only when a store purchase is allowed.
        // Otherwise the click is consumed silently.
        if (auth.isEligibleForStoreSubscriptionPurchase()) {
            App.getAnalytics().trackSubscriptionClicked();
            fragment.navigate(SettingsFragmentDirections.actionGlobalSubscribe());
        }

        return true;
    }

    private Preference createStoreSubscriptionsPreference(String preferenceName) {
        Context context = getContext();
        Auth auth = App.getAuth();
        // Without the Google store the row is not created at all, rather than built and hidden.
        if (!auth.isGoogleStoreAvailable()) {
            return null;
        }

        return createPreference(context, StringUtils.getLocalisableString(R.string.settings_store_subscriptions), null, getSettingsItemIcon(preferenceName), createSettingsItemClickListener(preferenceName, settingsName, new StoreSubscriptionsClickListener(auth, context)));
    }

    static boolean onStoreSubscriptionsClicked(Auth auth, Context context, Preference p) {
        // The click result is whatever launching the store subscriptions page returns.
        return auth.launchGooglePlayStoreSubscriptions(context);
    }

    private Preference createSavedTimelinePreference(String preferenceName) {
        String title = getSettingsItemTitle(preferenceName);
        Drawable icon = getSettingsItemIcon(preferenceName);
        Preference.OnPreferenceClickListener onClick = createSettingsItemClickListener(preferenceName, settingsName, new SettingsFragmentPreferenceClickListener(this, preferenceName));
        return createPreference(getContext(), title, null, icon, onClick);
    }

    static boolean handleSavedTimelineClick(SettingsFragment fragment, String preferenceName, Preference p) {
        // Opens saved items with the tab name as the group and the menu item name as the
        // sub-group. This needs a non-null tab, which holds whenever the row was built.
        fragment.navigate(SettingsFragmentDirections.actionGlobalSavedTimeline().setGroup(fragment.tab.name).setSubGroup(preferenceName));
        return true;
    }

    private Preference createTimelinePreference(String preferenceName) {
        String title = StringUtils.getLocalisableString(R.string.settings_edit_timelines);
        String summary = StringUtils.getLocalisableString(R.string.settings_edit_timelines_summary);
        Drawable icon = getSettingsItemIcon(preferenceName);
        // Title and summary come from fixed string resources rather than from the item name. Only
        // the icon uses the name.
        Preference.OnPreferenceClickListener onClick = createSettingsItemClickListener(preferenceName, settingsName, new SettingsClickHandler(this));
        return createPreference(getContext(), title, summary, icon, onClick);
    }

    static boolean handleEditTimelinesClick(SettingsFragment fragment, Preference p) {
        fragment.navigate(SettingsFragmentDirections.settingsToEditTimelines());
        return true;
    }

    private Preference createTextResizePreference(Context context, String preferenceName) {
        Preference preference = new SettingsPreference(context) {
            @Override
            public void onBindViewHolder(PreferenceViewHolder holder) {
                super.onBindViewHolder(holder);

                // initial settings
                SeekBar resizeSeekbar = (SeekBar) holder.itemView.findViewById(R.id.textresize_seekbar);
                // The seek bar and value label live in the widget layout set below with
                // setWidgetLayoutResource.
                TextView sizeView = (TextView) holder.itemView.findViewById(R.id.preference_value);

                sizeView.setTextColor(theme.getSettings_list_row_title_font_colour());
                sizeView.setTypeface(theme.getSettings_list_row_font());

                resizeSeekbar.setProgressTintList(ColorStateList.valueOf(theme.getSettings_list_row_textResize_activeTrackTintColour()));
                resizeSeekbar.setProgressBackgroundTintList(ColorStateList.valueOf(theme.getSettings_list_row_textResize_inactiveTrackTintColour()));
                resizeSeekbar.setThumbTintList(ColorStateList.valueOf(theme.getSettings_list_row_textResize_thumbTintColour()));

                // Text size offsets in percent relative to 100%
                int start = (int)(theme.getSettings_list_row_textResize_fractionMin() * 100 - 100);
                // Offsets are percentages relative to 100. For example, fractions 0.8 and 1.5 give
                // start -20 and end 50, so the bar's range is 0 to 70.
                int end = (int)(theme.getSettings_list_row_textResize_fractionMax() * 100 - 100);

                // Clears any listener from an earlier bind, so setting the max and progress cannot
                // fire a listener left over from a recycled holder.
                resizeSeekbar.setOnSeekBarChangeListener(null);
                // A stored offset of 10 maps to progress 10 - (-20) = 30 with the example range
                // above.
                resizeSeekbar.setMax(end - start);
                resizeSeekbar.setProgress(App.userTextSizeSetting() - start);

                // The label shows the stored offset plus 100, so an offset of 10 reads "110%".
                sizeView.setText(String.format("%d%%", App.userTextSizeSetting() + 100));

                resizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        sizeView.setText(String.format("%d%%", progress + start + 100));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        App.getAnalytics().trackTextSizeAdjustmentBegan();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Converts progress back to a percentage, for example 30 + (-20) + 100 =
                        // 110. The stored value is the offset, 10, but analytics gets the full
                        // percentage. The value is saved only when dragging stops, while the label
                        // updates on every change.
                        int percent = seekBar.getProgress() + start + 100;
                        App.setUserTextSizeSetting(percent - 100);
                        App.getAnalytics().trackTextSizeAdjusted(percent);
                    }
                });
            }
        };

        preference.setTitle(getSettingsItemTitle(preferenceName));
        // The seek bar layout goes in the row's widget area, next to the themed title.
        preference.setWidgetLayoutResource(R.layout.view_settings_textresize);
        preference.setIconSpaceReserved(false);

        return preference;
    }

    private Preference createUrlPreference(String preferenceName) {
        String title = getSettingsItemTitle(preferenceName);
        Drawable icon = getSettingsItemIcon(preferenceName);
        Preference.OnPreferenceClickListener onClick = createSettingsItemClickListener(preferenceName, settingsName, new StringClickHandler(this, preferenceName));
        return createPreference(getContext(), title, null, icon, onClick);
    }

    static boolean handleStringClick(SettingsFragment fragment, String preferenceName, Preference p) {
        // The target comes from the localisable string "settings_menu_<name>_url". An empty value
        // does nothing, but the click is still consumed.
        String uriString = StringUtils.getNamedLocalisableString(String.format("settings_menu_%s_url", preferenceName));
        if (!TextUtils.isEmpty(uriString)) {
            App.handleDeepLink(fragment.getContext(), Uri.parse(uriString));
        }
        return true;
    }

    private Preference populateDarkModePreferences(String preferenceName) {
        Context context = getContext();
        // Without a context, or when dark mode is unavailable in config, no row is built.
        if (context != null && config.darkModeIsAvailable()) {
            List<Pair<String, Integer>> options = new ArrayList<>();
            options.add(new Pair<>(StringUtils.getLocalisableString(R.string.settings_darkmode_opt_system_mode), AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
            options.add(new Pair<>(StringUtils.getLocalisableString(R.string.settings_darkmode_opt_light_mode), AppCompatDelegate.MODE_NIGHT_NO));
            options.add(new Pair<>(StringUtils.getLocalisableString(R.string.settings_darkmode_opt_dark_mode), AppCompatDelegate.MODE_NIGHT_YES));

            // Finds the option matching the stored dark-mode setting and maps it to its list
            // position, which is also its button id (0 system, 1 light, 2 dark).
            int initiallyCheckedId = (int) options.stream().filter(new DarkModePairPredicate()).findFirst().map(new PairIndexMapper(options)).orElse(AppCompatDelegate.MODE_NIGHT_NO);

            final int[][] states = {
                    {-android.R.attr.state_checked},
                    {android.R.attr.state_checked}
            };

            final int[] backgroundColors = {
                    App.getTheme().getSettings_darkmode_backgroundColour(),
                    App.getTheme().getSettings_darkmode_selected_backgroundColour()
            };

            final int[] textColors = {
                    App.getTheme().getSettings_darkmode_textColour(),
                    App.getTheme().getSettings_darkmode_selected_textColour()
            };

            // One outlined button is made per option, in list order, so each button's id equals
            // its option's index.
            List<MaterialButton> buttons = (List<MaterialButton>) options
                    .stream()
                    .map(new PairMapper(this, context, options, states, backgroundColors, textColors))
                    .collect(Collectors.toList());

            return createButtonToggleGroupPreference(context, getSettingsItemTitle(preferenceName), getSettingsItemSubtitle(preferenceName), buttons, initiallyCheckedId, new DarkModeCheckedListener(options));
        }

        return null;
    }

    static boolean isDarkModePair(Pair<String, Integer> option) {
        // Compares the stored night-mode integer with the option's mode value.
        return option.second == App.userDarkmodeSetting();
    }

    static MaterialButton mapPair(SettingsFragment fragment, Context context, List<Pair<String, Integer>> options, int[][] states, int[] backgroundColors, int[] textColors, Pair<String, Integer> option) {
        MaterialButton materialButton = new MaterialButton(context, null, R.attr.boltOutlineButton);
        materialButton.setText(option.first);
        // The id is the option's index, which onDarkModeChecked uses to look the option up again.
        // Options with equal pairs would share the first index.
        materialButton.setId(options.indexOf(option));
        materialButton.setTypeface(App.getTheme().getSettings_list_row_font());

        materialButton.setTextColor(new ColorStateList(states, textColors));
        materialButton.setBackgroundTintList(new ColorStateList(states, backgroundColors));

        int defaultStrokeColor = fragment.theme.getSettings_darkmode_selected_backgroundColour();
        // The unchecked stroke keeps the colour the button style gives for the unchecked state, or
        // the selected background if the style sets none. The checked stroke always uses the
        // selected background.
        int targetStrokeColor = null == materialButton.getStrokeColor() ? defaultStrokeColor : materialButton.getStrokeColor().getColorForState(new int[] {-android.R.attr.state_checked}, fragment.theme.getSettings_darkmode_selected_backgroundColour());

        materialButton.setStrokeColor(new ColorStateList(states,
                new int[] {
                        targetStrokeColor,
                        fragment.theme.getSettings_darkmode_selected_backgroundColour()
                }));

        return materialButton;
    }

    static void onDarkModeChecked(List<Pair<String, Integer>> options, MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (isChecked) {
            // Toggle groups report both the newly checked and the unchecked button, so only the
            // checked one writes the setting.
            int setting = options.get(checkedId).second;
            App.setUserDarkmodeSetting(setting);
            // The mode is saved first and then applied app-wide through AppCompat, which can
            // recreate running activities.
            AppCompatDelegate.setDefaultNightMode(setting);
            App.getAnalytics().trackDarkModeToggle();
        }
    }

    private Preference populateSpreadModePreferences(String preferenceName) {
        Context context = getContext();

        if (null == context) {
            return null;
        }

        final int[][] states = {
                {-android.R.attr.state_checked},
                {android.R.attr.state_checked}
        };

        final int[] backgroundColors = {
                App.getTheme().settings_spreadmode_backgroundColour,
                App.getTheme().settings_spreadmode_selected_backgroundColour
        };

        final int[] textColors = {
                App.getTheme().settings_spreadmode_textColour,
                App.getTheme().settings_spreadmode_selected_textColour
        };

        List<String> options = new ArrayList<>();
        options.add(StringUtils.getLocalisableString(R.string.settings_spreadmode_single));
        options.add(StringUtils.getLocalisableString(R.string.settings_spreadmode_double));

        // Button 0 is single pages and button 1 is double spreads, matching the order of the
        // options list.
        int initiallyCheckedId = App.userAllowSpreadsSetting() ? 1 : 0;

        List<MaterialButton> buttons = (List<MaterialButton>) options
                .stream()
                .map(new StringMapper(this, context, options, states, backgroundColors, textColors)).collect(Collectors.toList());

        return createButtonToggleGroupPreference(context, getSettingsItemTitle(preferenceName), getSettingsItemSubtitle(preferenceName), buttons, initiallyCheckedId, new SpreadModeCheckedListener());
    }

    static MaterialButton mapString(SettingsFragment fragment, Context context, List<String> options, int[][] states, int[] backgroundColors, int[] textColors, String option) {
        MaterialButton materialButton = new MaterialButton(context, null, R.attr.boltOutlineButton);
        materialButton.setText(option);
        materialButton.setId(options.indexOf(option));
        materialButton.setTypeface(App.getTheme().getSettings_list_row_font());

        materialButton.setTextColor(new ColorStateList(states, textColors));
        materialButton.setBackgroundTintList(new ColorStateList(states, backgroundColors));

        int defaultStrokeColor = fragment.theme.settings_spreadmode_selected_backgroundColour;
        int targetStrokeColor = null == materialButton.getStrokeColor() ? defaultStrokeColor : materialButton.getStrokeColor().getColorForState(new int[]{-android.R.attr.state_checked}, fragment.theme.settings_spreadmode_selected_backgroundColour);

        materialButton.setStrokeColor(new ColorStateList(states,
                new int[]{
                        targetStrokeColor,
                        fragment.theme.settings_spreadmode_selected_backgroundColour
                }));

        return materialButton;
    }

    static void onSpreadModeChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (isChecked) {
            // Id 1 turns spreads on. Analytics receives "single" for id 0 and "double" otherwise.
            App.setUserAllowSpreadsSetting(checkedId == 1);
            App.getAnalytics().trackSpreadModeToggle(checkedId == 0 ? "single" : "double");
        }
    }

    private Preference createEditionAutoArchivePreferences(String preferenceName) {
        Context context = getContext();

        if (null == context) {
            return null;
        }

        // The current option is the config default unless the user has chosen a period that is
        // still one of the configured options.
        ArrayList<TemporalAmount> autoArchiveOptions = App.getConfig().autoArchive.options;

        TemporalAmount currentOption = App.getConfig().autoArchive.defaultOption;

        TemporalAmount userSetAutoArchive = App.getEditionLibrary().getAutoArchivePeriod();

        if (null != userSetAutoArchive && autoArchiveOptions.contains(userSetAutoArchive)) {
            currentOption = userSetAutoArchive;
        }

        // Buttons are built from the same list, so this index is the id of the button to
        // pre-check.
        int initiallyCheckedId = autoArchiveOptions.indexOf(currentOption);

        final int[][] states = {
                {-android.R.attr.state_checked},
                {android.R.attr.state_checked}
        };

        final int[] backgroundColors = {
                App.getTheme().getSettings_auto_archive_backgroundColour(),
                App.getTheme().getSettings_auto_archive_selected_backgroundColour()
        };

        final int[] textColors = {
                App.getTheme().getSettings_auto_archive_textColour(),
                App.getTheme().getSettings_auto_archive_selected_textColour()
        };

        List<MaterialButton> buttons = (List<MaterialButton>) autoArchiveOptions
                .stream()
                .map(new DurationMapper(this, context, autoArchiveOptions, states, backgroundColors, textColors))
                .collect(Collectors.toList());

        return createButtonToggleGroupPreference(context, getSettingsItemTitle(preferenceName), getSettingsItemSubtitle(preferenceName), buttons, initiallyCheckedId, new AutoArchiveCheckedListener(autoArchiveOptions));
    }

    static MaterialButton mapDuration(SettingsFragment fragment, Context context, ArrayList<TemporalAmount> autoArchiveOptions, int[][] states, int[] backgroundColors, int[] textColors, TemporalAmount option) {
        MaterialButton materialButton = new MaterialButton(context, null, R.attr.boltOutlineButton);
        materialButton.setText(StringUtils.autoArchiveStringFromTemporalAmount(option));
        materialButton.setId(autoArchiveOptions.indexOf(option));
        materialButton.setTypeface(App.getTheme().getSettings_list_row_title_font());

        materialButton.setTextColor(new ColorStateList(states, textColors));
        materialButton.setBackgroundTintList(new ColorStateList(states, backgroundColors));

        int defaultStrokeColor = fragment.theme.getSettings_auto_archive_selected_backgroundColour();
        int targetStrokeColor = null == materialButton.getStrokeColor() ? defaultStrokeColor : materialButton.getStrokeColor().getColorForState(new int[] {-android.R.attr.state_checked}, fragment.theme.getSettings_auto_archive_selected_backgroundColour());

        materialButton.setStrokeColor(new ColorStateList(states,
                new int[] {
                        targetStrokeColor,
                        fragment.theme.getSettings_auto_archive_selected_backgroundColour()
                }));

        return materialButton;
    }

    static void onEditionAutoArchiveChecked(ArrayList<TemporalAmount> autoArchiveOptions, MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (isChecked) {
            // The checked id indexes the options list that the button ids were built from.
            App.getEditionLibrary().setAutoArchivePeriod(autoArchiveOptions.get(checkedId));
        }
    }

    /**
     * Title and summary come from the item name. The group, its buttons and the checked state are
     * handled by ButtonToggleGroupPreference when bound.
     */
    private Preference createButtonToggleGroupPreference(Context context, String title, String summary, List<MaterialButton> buttons, int checkedId, MaterialButtonToggleGroup.OnButtonCheckedListener listener) {
        Preference preference = new ButtonToggleGroupPreference(context, buttons, checkedId, listener);
        preference.setTitle(title);
        preference.setSummary(summary);
        preference.setIconSpaceReserved(false);
        return preference;
    }

    private Preference createEditionDownloaderPreference(String preferenceName) {
        String title = StringUtils.getLocalisableString(R.string.settings_edition_downloader_delete_all);
        Preference.OnPreferenceClickListener onClick = createSettingsItemClickListener(preferenceName, settingsName, new ThemeClickHandler(this));
        Drawable icon = getSettingsItemIcon(preferenceName);
        return createPreference(getContext(), title, null, icon, onClick, null);
    }

    static boolean handleDeleteAllEditionsClick(SettingsFragment fragment, Preference p) {
        Context context = fragment.getContext();
        if (context != null) {
            // The delete action is on the negative button. The button using the cancel string has
            // no listener and only dismisses the dialog.
            new AlertDialog.Builder(context, R.style.ThemeOverlay_AppCompat_Dialog_Alert)
                    .setTitle(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_title))
                    .setMessage(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_message))
                    .setPositiveButton(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_cancel), null)
                    .setNegativeButton(StringUtils.getLocalisableString(R.string.settings_edition_downloader_alert_delete), new EditionDownloaderClickListener())
                    .setCancelable(true)
                    .show();
        }

        return true;
    }

    /**
     * Removes all downloaded editions from the library. It runs only from the dialog's delete
     * button.
     */
    static void onEditionDownloaderConfirmed(DialogInterface dialog, int id) {
        App.getEditionLibrary().undownloadAll();
    }

    private static Preference.OnPreferenceClickListener createSettingsItemClickListener(String preferenceName, String subPath, Preference.OnPreferenceClickListener onClick) {
        return new SettingsItemClickListener(preferenceName, subPath, onClick);
    }

    static boolean onSettingsItemClicked(String preferenceName, String subPath, Preference.OnPreferenceClickListener onClick, Preference p) {
        // This branch matches only when the key equals the plain type name. Any other key is
        // logged as a settings selection with its "/t/<group>/<item>" path and title.
        if (PreferenceType.link_subscription.toString().equals(p.getKey())) {
            App.getAnalytics().trackSubscriptionLinkTapped("settings");
        } else {
            String deepLinkPath = getSettingsItemDeepLinkPath(preferenceName, subPath);
            String title = getSettingsItemTitle(preferenceName);
            App.getAnalytics().trackSettingsItemSelected(deepLinkPath, title);
        }
        // The wrapped listener's return value becomes the click result.
        return onClick.onPreferenceClick(p);
    }

    /* External navigation */

    public static NavDirections navDirection(BoltConfig.CustomTab tab, String optionName, Uri uri) {
        // Finds the first menu entry whose name equals optionName and resolves it by type. An
        // unknown type, no match or no parameters returns null.
        if (tab.parameters != null) {
            JSONArray menuItems = tab.parameters.optJSONArray("menu");
            if (menuItems != null) {
                for (int i = 0; i < menuItems.length(); i++) {
                    JSONObject menuItem = menuItems.optJSONObject(i);
                    String preferenceName = !TextUtils.isEmpty(menuItem.optString("name", "")) ? menuItem.optString("name", "") : "";
                    if (preferenceName.equals(optionName)) {
                        String typeString = !TextUtils.isEmpty(menuItem.optString("type", "")) ? menuItem.optString("type", "") : "";
                        try {
                            // The group passed on is the tab's name, used for analytics paths and
                            // saved-timeline groups.
                            return navDirection(tab.name, optionName, PreferenceType.valueOf(typeString), uri);
                        } catch (IllegalArgumentException e) {
                            return null;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only web, unmanaged_webview, version, saved_timeline and edittimelines resolve to a
     * direction. Every other type returns null.
     */
    private static NavDirections navDirection(String groupName, String name, PreferenceType preferenceType, Uri uri) {
        switch (preferenceType) {
            case url:
                break;
            case web:
            case unmanaged_webview:
                Uri parsedUrl = Uri.parse(BoltBundle.activeBundle.getNamedLocalisableUrl("settings_page_" + name + "_url"));
                String deepLinkPath = String.format(Locale.US, "/t/%s/%s", TextUtils.isEmpty(groupName) ? "UNKNOWN" : groupName, TextUtils.isEmpty(name) ? "UNKNOWN" : name);

                // When a URI is given, its encoded query replaces the page URL's query. For
                // example, an incoming "?ref=x" gives "<page>?ref=x".
                return SettingsFragmentDirections.actionGlobalWebContent(null != uri ? parsedUrl.buildUpon().encodedQuery(uri.getEncodedQuery()).build().toString() : parsedUrl.toString(), "Settings", deepLinkPath, new ThemeColor(new ThemeBackgroundColourSelector()), new ThemeColor(new ThemeToolbarTintColourSelector()), new ThemeColor(new ToolbarSettingsBackgroundGetter())).setToolbarFont("settings_toolbar_titleFont").setIsUnmanaged(PreferenceType.unmanaged_webview.equals(preferenceType));
            case custom_banner:
            case voucher_auth:
            case textresize:
            case subscribe:
            case store_subscriptions:
            case spreadmode:
            case sign_out:
            case sign_in:
            case reset_tips:
                break;
            case version:
                // The version row's deep link goes straight to internal settings, without the
                // five-click gate.
                return SettingsFragmentDirections.settingsToCustomSettings();
            case saved_timeline:
                return SettingsFragmentDirections.actionGlobalSavedTimeline().setGroup(groupName).setSubGroup(name);
            case upgrade_subscription:
            case link_subscription:
            case external_link:
                break;
            case edittimelines:
                return SettingsFragmentDirections.settingsToEditTimelines();
            case edition_downloader:
            case edition_auto_archive:
            case darkmode:
                break;
            case appshare:
                break;
        }

        return null;
    }

    /* Helpers */

    private void navigate(NavDirections directions) {
        // Uses the NavController that hosts this fragment, so it should be called only while the
        // fragment is attached.
        NavController navController = FragmentKt.findNavController(this);
        navController.navigate(directions);
    }

    /**
     * Titles and subtitles are looked up by naming convention, "settings_menu_<name>" and
     * "settings_menu_<name>_subtitle".
     */
    private static String getSettingsItemTitle(String name) {
        return StringUtils.getNamedLocalisableString("settings_menu_" + name);
    }

    private static String getSettingsItemSubtitle(String name) {
        return StringUtils.getNamedLocalisableString("settings_menu_" + name + "_subtitle");
    }

    private static Drawable getSettingsItemIcon(String name) {
        // The theme maps item names to icon names. When an icon is found it is tinted with the
        // settings icon colour.
        Drawable icon = App.getTheme().getIcon(App.getTheme().settings_menu_icons.get(name));

        if (null != icon) {
            icon.setTint(App.getTheme().getSettings_menu_icon_tint_colour());
        }

        return icon;
    }

    private static Drawable getSettingsItemIcon(int rId) {
        Context context = App.getContext();

        if (context != null) {
            try {
                // Turns the resource id into its entry name and then uses the name-based lookup.
                // An unknown id gives null.
                String icon = context.getResources().getResourceEntryName(rId);
                return getSettingsItemIcon(icon);
            } catch (Resources.NotFoundException e) {
                // Handle the case where the resource ID is not found
                return null;
            }
        }

        return null;
    }

    private static String getSettingsItemDeepLinkPath(String itemName, String groupName) {
        // Builds "/t/<group>/<item>", using "UNKNOWN" for a null or empty part. For example,
        // ("privacy", "more") gives "/t/more/privacy".
        return String.format(Locale.US, "/t/%s/%s", (groupName == null || groupName.isEmpty()) ? "UNKNOWN" : groupName, (itemName == null || itemName.isEmpty()) ? "UNKNOWN" : itemName);
    }

    /**
     * Walks the same menu JSON as onCreatePreferences, updating row visibility and auth summaries
     * and showing a category only when it has at least one visible row.
     */
    private void updateAuthenticationPreferences() {
        Auth auth = App.getAuth();
        Auth.VagueAuthState authState = auth.subscriberStatus();

        if (tab != null && tab.parameters != null) {
            JSONArray menuItems = tab.parameters.optJSONArray("menu");

            if (menuItems != null) {
                PreferenceType type;
                // Counts visible rows in the current run of one group, and is reset whenever the
                // group name changes.
                int visibleItems = 0; // Reset the visible item count

                String groupName;
                String currentGroupName = null;
                PreferenceCategory preferenceCategory = null;

                for (int i = 0; i < menuItems.length(); i++) {
                    JSONObject menuItem = menuItems.optJSONObject(i);

                    try {
                        type = PreferenceType.valueOf(menuItem.optString("type"));
                    } catch (IllegalArgumentException e) {
                        continue;
                    }

                    groupName = !TextUtils.isEmpty(menuItem.optString("groupname", "")) ? menuItem.optString("groupname", "") : "";

                    // When the group changes, the previous group's category is shown or hidden
                    // from the count just finished. The lookup goes by key, so repeated group
                    // names resolve to the first category with that key.
                    if (!groupName.equals(currentGroupName)) {
                        // Visibility of the previous groups category is syncronized here
                        if (currentGroupName != null) {
                            preferenceCategory = findPreference(PREFERENCE_CATEGORY + currentGroupName);
                            if (preferenceCategory != null) {
                                preferenceCategory.setVisible(visibleItems > 0);
                            }
                        }

                        currentGroupName = groupName;
                        preferenceCategory = null;
                        visibleItems = 0;
                    }

                    // Update any visible sign out preferences' categories' description
                    if (type.equals(PreferenceType.sign_out)) {
                        // The category lookup is reused for later sign-out entries in the same
                        // group.
                        preferenceCategory = preferenceCategory != null ? preferenceCategory : findPreference(PREFERENCE_CATEGORY + groupName);
                        if (preferenceCategory != null) {
                            // A third-party sign-in shows the subscription message. Otherwise a
                            // Google store purchase shows the store message. With neither, the
                            // summary is cleared.
                            String summary = auth.isAuthorisedByThirdParty() ? auth.subscriptionMessage() : auth.isAuthorisedByGoogleStore() ? auth.storeMessage() : null;
                            preferenceCategory.setSummary(summary);
                        }
                    }

                    String preferenceName = !TextUtils.isEmpty(menuItem.optString("name", "")) ? menuItem.optString("name", "") : "";

                    JSONArray state = null;

                    try {
                        state = menuItem.optJSONArray("conditions");
                    } catch (IllegalArgumentException e) { }

                    HashSet<Auth.VagueAuthState> states = BoltConfig.loadConditions(state);
                    // Rows not built at first, whose builder returned null, are not found here and
                    // are skipped.
                    Preference preference = (Preference) findPreference(MENU_ITEM + preferenceName);

                    if (null != preference) {
                        boolean isVisible = preferenceIsVisible(authState, type, states);

                        preference.setVisible(isVisible);

                        // Increment visible item counts based on preference visibility
                        if (isVisible) {
                            // Only rows visible after this update count toward the category's
                            // visibility.
                            visibleItems++;
                        }

                        // Update any voucher preferences' description
                        if (type.equals(PreferenceType.voucher_auth)) {
                            // The voucher summary appears only while the user is authorised by
                            // voucher.
                            String summary = auth.isAuthorisedByVoucher() ? auth.voucherMessage() : null;
                            preference.setSummary(summary);
                        }

                        // Update any custom banner preferences
                        if (preference instanceof CustomBannerPreference) {
                            CustomBannerPreference customBannerPreference = (CustomBannerPreference)preference;
                            // Refreshing the banner picks up user info that may have changed with
                            // auth.
                            customBannerPreference.update();
                        }
                    }
                }
            }
        }
    }

    private boolean preferenceIsVisible(Auth.VagueAuthState authState, PreferenceType type, HashSet<Auth.VagueAuthState> states) {
        // Conditions are checked first, so a row can be visible only in a listed auth state,
        // whatever its type.
        if (!states.contains(authState)) {
            return false;
        }

        Auth auth = App.getAuth();

        switch (type) {
            case appshare:
                return true;
            case custom_banner:
                return true;
            case darkmode:
                return true;
            case edition_auto_archive:
                return true;
            case edition_downloader:
                return true;
            case edittimelines:
                return true;
            case external_link:
                return auth.allowExternalPurchaseLink();
            case link_subscription:
                return auth.canLinkSubscription();
            case reset_tips:
                return true;
            case subscribe:
                // Subscribe and upgrade split on whether an upgrade is available, so at most one
                // of the two rows shows.
                return auth.isEligibleForStoreSubscriptionPurchase() && !auth.isSubscriptionUpgradeAvailable();
            case saved_timeline: return true;
            case sign_in:
                // Sign in and sign out split on third-party authorisation, so with third-party
                // auth on exactly one shows.
                return auth.isThirdPartyAuthEnabled() && !auth.isAuthorisedByThirdParty();
            case sign_out:
                return auth.isThirdPartyAuthEnabled() && auth.isAuthorisedByThirdParty();
            case spreadmode:
                return true;
            case store_subscriptions:
                return auth.isAuthorisedByGoogleStore();
            case textresize:
                return true;
            case upgrade_subscription:
                return auth.isEligibleForStoreSubscriptionPurchase() && auth.isSubscriptionUpgradeAvailable();
            case url:
                return true;
            case version:
                return true;
            case voucher_auth:
                return auth.isVouchersEnabled();
            case unmanaged_webview:
            case web:
                return true;
        }

        // Reached only for a constant with no case above.
        throw new RuntimeException("Missing case for: " + type.name());
    }

    /* UI classes */

    static class SettingsPreference extends Preference {
        public SettingsPreference(Context context) {
            super(context);
            // Every settings row uses the custom row layout, which the bind code expects to
            // contain the standard title and summary views.
            setLayoutResource(R.layout.settings_preference);
        }

        @Override public void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);

            BoltTheme theme = App.getTheme();

            // Row background, title and summary styles come from the theme each time a row is
            // bound.
            holder.itemView.setBackgroundColor(theme.getSettings_list_row_backgroundColour());

            TextView titleView = (TextView) holder.findViewById(android.R.id.title);
            titleView.setTextColor(theme.getSettings_list_row_title_font_colour());
            titleView.setTypeface(theme.getSettings_list_row_title_font());

            TextView summaryView = (TextView) holder.findViewById(android.R.id.summary);
            summaryView.setVerticalScrollBarEnabled(false);
            summaryView.setTextColor(theme.getSettings_list_row_font_colour());
            summaryView.setTypeface(theme.getSettings_list_row_font());
        }
    }

    /**
     * A banner row whose text, action and image come from named localisable strings, each of which
     * can be replaced by a user-info value named in the item's parameters.
     */
    static class CustomBannerPreference extends SettingsPreference {
        private final BoltTheme theme = App.getTheme();
        private PreferenceViewHolder viewHolder = null;
        private String name = null;
        private JSONObject params = null;

        public CustomBannerPreference(Context context) {
            super(context);
            setWidgetLayoutResource(R.layout.view_settings_banner);
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);
            // The holder is kept so that update() can redraw the banner later without waiting for
            // a new bind.
            viewHolder = holder;

            update();
        }

        @Override
        protected void onPrepareForRemoval() {
            super.onPrepareForRemoval();

            // Dropping the holder stops later updates from drawing into a view that is no longer
            // in the list.
            viewHolder = null;
        }

        private void populate(String preferenceName, JSONObject parameters) {
            name = preferenceName;
            params = parameters;

            // Name and parameters are always stored, but drawing happens only once a holder
            // exists, so the first draw takes place at bind.
            if (viewHolder != null) {
                viewHolder.itemView.setForeground(null);
                viewHolder.itemView.setBackgroundColor(theme.getSettings_custom_banner_backgroundColour());

                String title = getSettingsItemTitle(preferenceName);
                String subtitle = StringUtils.getNamedLocalisableString("settings_menu_" + preferenceName + "_subtitle");
                String body = StringUtils.getNamedLocalisableString("settings_menu_" + preferenceName + "_body");
                String actionTitle = StringUtils.getNamedLocalisableString("settings_menu_" + preferenceName + "_action_title");
                String actionUrlStr = null;

                // Only use the localised action URL when an action fallback is configured
                if (parameters != null && parameters.optBoolean("has_action_fallback", false)) {
                    // The action URL comes from strings only when "has_action_fallback" is true.
                    // Otherwise only user info can supply one.
                    actionUrlStr = StringUtils.getNamedLocalisableString("settings_menu_" + preferenceName + "_action");
                }

                // A source set is preferred. The plain image URL is used only when no source set
                // is found.
                String imageUrlStr = BoltBundle.activeBundle.getNamedLocalisableSrcSet("settings_menu_" + preferenceName + "_image_srcset");

                if (TextUtils.isEmpty(imageUrlStr)) {
                    imageUrlStr = BoltBundle.activeBundle.getNamedLocalisableUrl("settings_menu_" + preferenceName + "_image_url");
                }

                if (parameters != null) {
                    String titleString = parameters.optString("title");
                    String subtitleString = parameters.optString("subtitle");
                    String bodyString = parameters.optString("body");
                    String actionString = parameters.optString("action");
                    String actionTitleString = parameters.optString("action_title");
                    String imageString = parameters.optString("image");

                    // Each parameter names a user-info key. For example, "title": "first_name"
                    // replaces the title with the value stored under first_name, when that value
                    // exists.
                    Map<String, String> userInfo = App.getAuth().userInfo();

                    if (!TextUtils.isEmpty(titleString)) {
                        String val = (String) userInfo.get(titleString);
                        if (val != null) {
                            title = val;
                        }
                    }

                    if (!TextUtils.isEmpty(subtitleString)) {
                        String val = (String) userInfo.get(subtitleString);
                        if (val != null) {
                            subtitle = val;
                        }
                    }

                    if (!TextUtils.isEmpty(bodyString)) {
                        String val = (String) userInfo.get(bodyString);
                        if (val != null) {
                            body = val;
                        }
                    }

                    if (!TextUtils.isEmpty(actionString)) {
                        String val = (String) userInfo.get(actionString);
                        if (val != null) {
                            actionUrlStr = val;
                        }
                    }

                    if (!TextUtils.isEmpty(actionTitleString)) {
                        String val = (String) userInfo.get(actionTitleString);
                        if (val != null) {
                            actionTitle = val;
                        }
                    }

                    if (!TextUtils.isEmpty(imageString)) {
                        String val = (String) userInfo.get(imageString);
                        if (val != null) {
                            imageUrlStr = val;
                        }
                    }
                }

                TextView titleView = (TextView)viewHolder.findViewById(R.id.settings_bannercell_title);
                titleView.setTextColor(theme.getSettings_custom_banner_title_font_colour());
                titleView.setTypeface(theme.getSettings_custom_banner_title_font());
                titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
                titleView.setText(title);

                TextView subtitleView = (TextView)viewHolder.findViewById(R.id.settings_bannercell_subtitle);
                subtitleView.setTextColor(theme.getSettings_custom_banner_subtitle_font_colour());
                subtitleView.setTypeface(theme.getSettings_custom_banner_subtitle_font());
                subtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
                subtitleView.setText(subtitle);

                TextView bodyView = (TextView)viewHolder.findViewById(R.id.settings_bannercell_body);
                bodyView.setTextColor(theme.getSettings_custom_banner_body_font_color());
                bodyView.setTypeface(theme.getSettings_custom_banner_body_font());
                bodyView.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);
                bodyView.setText(body);

                Button actionButton = (Button)viewHolder.findViewById(R.id.settings_bannercell_actionbutton);
                actionButton.setText(actionTitle);
                actionButton.setTextColor(theme.getSettings_custom_banner_action_button_tint_color());
                actionButton.setTypeface(theme.getSettings_custom_banner_action_button_font());
                actionButton.setBackgroundTintList(ColorStateList.valueOf(theme.getSettings_custom_banner_action_button_background_color()));

                // When no URL can be made from the action string, the button is hidden and its
                // click listener is cleared, so a recycled view keeps no old action.
                URL actionUrl = URLUtils.URLWithString(actionUrlStr);
                actionButton.setVisibility(actionUrl == null ? View.GONE : View.VISIBLE);
                if (actionUrl != null) {
                    actionButton.setOnClickListener(v -> {
                        App.handleDeepLink(getContext(), Uri.parse(actionUrl.toExternalForm()));
                    });
                } else {
                    actionButton.setOnClickListener(null);
                }

                // An image-only banner, with no title or subtitle, may use the full available
                // width. Otherwise it is capped at 80%.
                float imageScale = TextUtils.isEmpty(title) && TextUtils.isEmpty(subtitle) ? 1.0f : 0.8f;

                ImageView imageView = (ImageView)viewHolder.findViewById(R.id.settings_bannercell_image);

                // The bitmap loads asynchronously through the bundle, so the image size is set in
                // the callback.
                if (imageUrlStr != null) {
                    final BitmapUtils.SourceImage source = BitmapUtils.sourceImageFromSourceSet(imageUrlStr);

                    BoltBundle.activeBundle.getBitmapDrawable(source.url, drawable -> {
                        imageView.setImageDrawable(drawable);

                        if (drawable != null) {
                            setCustomBannerImageSize(imageView, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), source.density, imageScale);
                        } else {
                            // A failed load sizes the image view to 0 by 0, so it takes no space.
                            setCustomBannerImageSize(imageView, 0, 0, source.density, imageScale);
                        }
                    });
                }
            }
        }

        /**
         * Converts the image from its source density to device pixels, then caps its width at the
         * screen width minus 32 dp, times maxOffset.
         */
        private void setCustomBannerImageSize(ImageView view, int imageWidth, int imageHeight, float density, float maxOffset) {
            // For example, a 600 by 300 image at density 2 on a density-3 device becomes 900 by
            // 450, and a 1080 px screen gives a cap of (1080 - 96) × 0.8 = 787.
            float deviceDensity = App.getDevice().density();

            // Calculate the scaled image dimensions in device pixels.
            int scaledWidth = (int) (deviceDensity * imageWidth / density);
            int scaledHeight = (int) (deviceDensity * imageHeight / density);

            // Calculate the maximum image width in device pixels.
            int maxWidth = (int) ((view.getResources().getDisplayMetrics().widthPixels - (int) (deviceDensity * 32)) * maxOffset);

            // With the example numbers, 900 is over 787, so the height becomes 450 × 787 / 900 =
            // 393 in integer maths and the width becomes 787, keeping the aspect ratio.
            if (scaledWidth > maxWidth) {
                //resize if too wide
                scaledHeight = scaledHeight * maxWidth / scaledWidth;
                scaledWidth = maxWidth;
            }

            // Get the ImageView's layout parameters.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

            // Set the ImageView's layout parameters.
            layoutParams.width = scaledWidth;
            // Explicit pixel sizes replace whatever size the layout gave.
            layoutParams.height = scaledHeight;
            view.setLayoutParams(layoutParams);
        }

        /**
         * Redraws from the stored name and parameters, and does nothing visible until the row is
         * bound.
         */
        private void update() {
            populate(name, params);
        }
    }

    /**
     * Holds a fixed list of button instances and puts them into whichever toggle group view it is
     * bound to. The checked id is kept across rebinds.
     */
    static class ButtonToggleGroupPreference extends SettingsPreference {
        final List<MaterialButton> buttons;
        int currentChecked;
        final MaterialButtonToggleGroup.OnButtonCheckedListener onButtonCheckedListener;

        public ButtonToggleGroupPreference(Context context, List<MaterialButton> buttons, int initiallyCheckedId, MaterialButtonToggleGroup.OnButtonCheckedListener onButtonCheckedListener) {
            super(context);
            setWidgetLayoutResource(R.layout.view_settings_button_toggle_group);

            this.buttons = buttons;

            for (MaterialButton button : buttons) {
                button.setAllCaps(false);
                button.setMaxWidth(Integer.MAX_VALUE);
                button.setPadding(Display.dpToPixels(6), 0, Display.dpToPixels(6), 0);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                button.setMaxLines(1);
                button.setSingleLine(true);
            }

            // Starts from the builder's computed id and is then updated by every checked event in
            // the bound group.
            this.currentChecked = initiallyCheckedId;
            this.onButtonCheckedListener = onButtonCheckedListener;
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder) {
            super.onBindViewHolder(holder);

            MaterialButtonToggleGroup group = (MaterialButtonToggleGroup) holder.itemView.findViewById(R.id.button_toggle_group);

            TextView titleView = (TextView) holder.itemView.findViewById(android.R.id.title);
            TextView summaryView = (TextView) holder.itemView.findViewById(android.R.id.summary);

            // Clears the group this holder inflated before refilling it.
            group.removeAllViews();
            group.clearOnButtonCheckedListeners();

            // A view can have only one parent, so the shared buttons are detached from the group
            // they were last bound into. The first button's parent stands for all of them, since
            // they are always added together.
            if (!buttons.isEmpty()) {
                ViewParent parent = buttons.get(0).getParent();
                if (parent instanceof MaterialButtonToggleGroup) {
                    MaterialButtonToggleGroup toggleGroup = (MaterialButtonToggleGroup) parent;
                    toggleGroup.removeAllViews();
                    toggleGroup.clearOnButtonCheckedListeners();
                }
            }

            for (MaterialButton button : buttons) {
                // Width 0 with weight 1 splits the group evenly, one equal segment per option.
                group.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            }

            // Checking happens before any listener is added, so restoring the selection on bind
            // does not save the setting or send analytics again.
            group.check(currentChecked);

            // Records each newly checked id so a rebind after scrolling restores the user's latest
            // choice.
            group.addOnButtonCheckedListener((g, checkedId, isChecked) -> {
                if (isChecked) {
                    currentChecked = checkedId;
                }
            });

            // The settings listener is added after the tracking one, so currentChecked is already
            // up to date when the setting is written.
            group.addOnButtonCheckedListener(onButtonCheckedListener);

            // The group gets 6 dp top spacing only when a title or summary is shown above it.
            int topPadding = (TextUtils.isEmpty(summaryView.getText()) && TextUtils.isEmpty(titleView.getText())) ? 0 : 1;
            group.setPadding(0, topPadding != 0 ? Display.dpToPixels(6) : 0, 0, 0);
        }
    }
}
