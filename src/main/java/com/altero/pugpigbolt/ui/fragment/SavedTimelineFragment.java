/*
 * Shows saved stories as a timeline screen by giving the TimelineFragment base the saved feed id,
 * the marked-up saved stories, the bolt timeline HTML URL and an empty info map. onCreate reads
 * the navigation arguments, merged with any saved state, and these drive toolbar setup in
 * onBindView and the analytics screen path. Two broadcast receivers are kept: one refreshes the
 * timeline when saved stories change, and the other reapplies the toolbar title when the timeline
 * set changes. The tab field is resolved during binding and gates the toolbar customisation and
 * the delayed tips in onResume.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.StoryManager;
import com.altero.pugpigbolt.ui.util.ScreenType;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedTimelineFragment extends com.altero.pugpigbolt.ui.fragment.TimelineFragment {
    private SavedTimelineFragmentArgs args;
    private AppBroadcastReceiver localBroadcastReceiver;
    private BoltConfig.CustomTab tab;

    private AppBroadcastReceiver timelineSetReceiver;

    /**
     * Returns the destination id with a root argument bundle whose group is the tab's name and
     * which has no subgroup, so onBindView looks the tab up by that name.
     */
    public static Pair<Integer, Bundle> create(BoltConfig.CustomTab tab) {
        Bundle b = new SavedTimelineFragmentArgs.Builder()
                .setGroup(tab.name)
                .setIsRoot(true)
                .build()
                .toBundle();

        return new Pair<>(R.id.saved_timeline_fragment, b);
    }

    /**
     * The first argument becomes the group and the second the subgroup; if the subgroup equals the
     * saved feed id, onBindView leaves the toolbar frame untouched.
     */
    public static Fragment createWithName(String name, String group) {
        SavedTimelineFragment t = new SavedTimelineFragment();
        t.setArguments(new SavedTimelineFragmentArgs.Builder()
                .setGroup(name)
                .setSubGroup(group)
                .setIsRoot(true)
                .build().toBundle());
        return t;
    }

    /**
     * When isRoot is false, onBindView passes true as the last argument to setUpWithNavController.
     */
    public static NavDirections direction(BoltConfig.CustomTab tab, boolean isRoot) {
        return SavedTimelineFragmentDirections.actionGlobalSavedTimeline().setGroup(tab.name).setIsRoot(isRoot);
    }

    @Override
    String getFeedId() {
        return StoryManager.getSavedFeedId();
    }

    @Override
    String getTitle() {
        return "Saved";
    }

    @NonNull
    @Override
    protected String getType() {
        return ScreenType.SavedTimeline.name();
    }

    @NonNull
    @Override
    protected String getTimelineUrl() {
        return App.getBoltTimelineHtmlUrl();
    }

    @NonNull
    @Override
    protected JSONArray getStories() {
        return StoryManager.getMarkedUpSavedStories();
    }

    @NonNull
    @Override
    protected Map<String, JSONObject> getTimelineInfo() {
        // Saved stories carry no per-story timeline info, so a new empty map is returned on each
        // call.
        return new HashMap<>();
    }

    @Override
    FeedReference getFeedReference() {
        // Returns null, so the base class gets no feed reference for this screen.
        return null;
    }

    @Override
    protected boolean getRetainCarouselState() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle b;
        // The arguments bundle itself is reused, so putAll writes saved-state entries into the
        // fragment's own arguments, and saved values win on duplicate keys.
        if (getArguments() != null) {
            b = getArguments();
        } else {
            b = new Bundle();
        }
        if (savedInstanceState != null) {
            b.putAll(savedInstanceState);
        }
        args = SavedTimelineFragmentArgs.fromBundle(b);
        // Registered on the application context before super.onCreate; it lives until onDestroy
        // rather than the view, and each saved-stories update calls updateTimeline(null).
        localBroadcastReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.SavedTimelineUpdated,
                (bundle) -> updateTimeline(null));
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ThemeUtils.themeStatusBar(requireActivity().getWindow(), App.getTheme().getSaved_toolbar_backgroundColour());
        return view;
    }

    @SuppressLint("ResourceType") // Suppress for setting id using R.id (static final). OK as not using it as a switch id
    @Override
    public void onBindView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        super.onBindView(inflater, container);

        binding.getRoot().setId(R.id.saved_timeline);
        BoltTheme theme = App.getTheme();
        binding.getRoot().setBackgroundColor(theme.getSaved_backgroundColour());

        // This is true only for a non-empty subgroup equal to the saved feed id; in that case the
        // toolbar block below is skipped and tab is not reassigned.
        boolean isSavedRoot = !TextUtils.isEmpty(args.getSubGroup()) && StoryManager.getSavedFeedId().equals(args.getSubGroup());
        if (!isSavedRoot) {
            binding.toolbarFrame.setVisibility(View.VISIBLE);
            MaterialToolbarExtKt.setTint(binding.toolbar, App.getTheme().getSaved_toolbar_tintColour());
            MaterialToolbarExtKt.setBackgroundColour(binding.toolbar, App.getTheme().getSaved_toolbar_backgroundColour());
            MaterialToolbarExtKt.setUpWithNavController(binding.toolbar, FragmentKt.findNavController(this), !args.getIsRoot());
            MaterialToolbarExtKt.applyEdgeToEdgePadding(binding.toolbar, requireContext());

            // The tab is looked up by group only when there is no subgroup, so a subgrouped screen
            // gets the default title mode and no tips.
            tab = TextUtils.isEmpty(args.getSubGroup()) ?
                    App.getConfig().tab(args.getGroup()) : null;
            if (tab != null) {
                MaterialToolbarExtKt.setCustomTab(binding.toolbar, tab);
            }

            // The toolbar image is skipped only when a resolved tab hides its toolbar.
            if (tab == null || !tab.toolbarHidden) {
                applyToolbarImage();
            }
        }

        // listening for updates to the timeline set
        if (timelineSetReceiver != null) {
            // onBindView can run again for a new view, so the old receiver is dropped first to
            // avoid stacking duplicates that would reapply the title more than once.
            timelineSetReceiver.unregister();
        }
        timelineSetReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.TimelineSetChanged,
                bundle -> applyToolbarImage());
        // add shim
        MaterialToolbarExtKt.applyStatusShimIfNeeded(binding.toolbar, binding.toolbarStatusShim, App.getTheme().getSaved_toolbar_backgroundColour());
    }

    private void applyToolbarImage() {
        // binding may have been cleared already since this method is registered as a broadcast receiver
        if(binding == null){
            return;
        }
        // Title modes are keyed by tab name; when no mode is found, the text mode is used.
        BoltTheme.ToolbarTitleMode tm = App.getTheme().tab_toolbar_titleModes.get(tab != null ? tab.name : null);
        ThemeUtils.applyToolbarTitleMode(tm == null ? BoltTheme.ToolbarTitleMode.text : tm, binding.toolbarCustomView, binding.toolbar, App.getTheme().getToolbarImage(),
                StringUtils.getLocalisableString(R.string.screen_title_saved), App.getTheme().getSaved_toolbar_titleFont());
    }

    @Override
    public void onResume() {
        super.onResume();
        if ((tab != null) && binding != null) {
            // binding is checked again inside the callback because the view may be destroyed
            // during the 500 ms delay.
            App.runDelayedOnMainThread(() -> {
                if(binding != null) MaterialToolbarExtKt.scheduleTips(binding.toolbar, tab, SavedTimelineFragment.this);
                // tips are delayed by 500ms
            }, 500);
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        // For example, group "news" gives "/t/news", and group "news" with subgroup "x" gives
        // "/t/news/x"; Locale.US keeps the output the same whatever the device locale.
        if (TextUtils.isEmpty(args.getSubGroup())) {
            return String.format(Locale.US, "/t/%s", args.getGroup());
        }
        return String.format(Locale.US, "/t/%s/%s", args.getGroup(), args.getSubGroup());
    }

    @Override
    protected String getAnalyticsFilterGroup() {
        return null;
    }

    @Override
    protected String getAnalyticsTabGroup() {
        return args.getGroup();
    }

    @Override
    public void onDestroy() {
        // Any later use of args after this point would throw.
        args = null;
        if (localBroadcastReceiver != null) {
            localBroadcastReceiver.unregister();
        }
        if(timelineSetReceiver != null) {
            timelineSetReceiver.unregister();
            timelineSetReceiver = null;
        }
        super.onDestroy();
    }
}
