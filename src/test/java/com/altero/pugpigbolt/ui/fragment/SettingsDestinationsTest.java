/*
 * Checks three ways into secondary screens from a set-up TabContainerActivity: repeated taps on
 * the settings version row, a link to a settings web page, and a link to a timeline-set picker.
 * Each test drives the activity through the shared controller and idles the main looper so
 * fragment transactions and navigation run. It then reads the current destination, or its
 * arguments, from a tab's NavHostFragment. Two tests first change app-wide state (the settings
 * menu, the active bundle, the timeline sets) so the link has something to resolve to. A recursive
 * view search finds rows and buttons by how their text starts.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

/** The screens reached from settings and from the timeline-set link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsDestinationsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own freshly set-up
     * activity.
     */
    private final ActivityController<TabContainerActivity> controller = Robolectric.buildActivity(TabContainerActivity.class).setup();

    /**
     * Tab hosts are tagged "tab:" plus the tab name.
     */
    private NavHostFragment host(String tab) {
        return (NavHostFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tab:" + tab);
    }

    /**
     * Depth-first search that returns the first view of the given type whose text starts with
     * textStart, or null. Only TextViews and their subclasses, such as buttons and radio buttons,
     * can match.
     */
    private static <T extends View> T find(View view, Class<T> type, String textStart) {
        if (type.isInstance(view) && view instanceof TextView && ((TextView) view).getText().toString().startsWith(textStart)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, textStart);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Five taps on the settings version row open the custom (internal) settings. */
    @Test
    public void fiveTapsOnTheVersionRowOpenCustomSettings() {
        controller.get().<BottomNavigationView>findViewById(R.id.start_bottom_nav).setSelectedItemId(App.getConfig().tab("settings").id);
        // 100 ms of looper time lets the tab switch and the settings fragment's first layout
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = host("settings").getChildFragmentManager().getPrimaryNavigationFragment().requireView().findViewById(R.id.settings_list);
        // The version row is the last item. Scrolling there makes the RecyclerView bind it, since
        // unbound rows have no views to search.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The match is the label inside the row, so the loop climbs to the list's direct child,
        // which is the row item the clicks go to.
        View row = find(list, TextView.class, "Version");
        while (row.getParent() != list) row = (View) row.getParent();

        // Four taps must leave the screen as it is; only the fifth navigates.
        for (int i = 0; i < 4; i++) row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.settings_fragment, host("settings").getNavController().getCurrentDestination().getId());
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.custom_settings_fragment, host("settings").getNavController().getCurrentDestination().getId());
    }

    /** A settings web page opens with the settings colours in their places: settings toolbar colour behind its tint. */
    @Test
    public void settingsWebPageOpensWithTheSettingsColours() throws Exception {
        // Adds a "web" item named about to the settings menu before the link arrives, so
        // /t/settings/about has an entry to resolve to.
        App.getConfig().tab("settings").parameters.getJSONArray("menu")
                .put(new JSONObject().put("type", "web").put("name", "about").put("groupname", "about"));
        // Only this one localisable name is overridden, to point the about page at a local URL;
        // every other name falls through to the shipped bundle.
        BoltBundle.activeBundle = new BoltBundle(App.getContext(), BoltBundle.SHIPPED_PATH) {
            @Override
            public String getNamedLocalisableString(String name) {
                return name.equals("settings_page_about_url") ? "https://localhost/web/index.html" : super.getNamedLocalisableString(name);
            }
        };

        // newIntent hands the link to the running activity, as a link tapped while the app is open
        // would arrive.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/settings/about")));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = host("settings").getChildFragmentManager().getPrimaryNavigationFragment();
        assertEquals(WebContentFragment.class, page.getClass());
        WebContentFragmentArgs args = WebContentFragmentArgs.fromBundle(page.requireArguments());
        BoltTheme theme = App.getTheme();
        // Each colour argument must resolve to the matching settings colour of the app theme.
        assertEquals(theme.getSettings_backgroundColour(), args.getBackgroundColour().resolvedColor());
        assertEquals(theme.getSettings_toolbar_tintColour(), args.getToolbarTintColour().resolvedColor());
        assertEquals(theme.getSettings_toolbar_backgroundColour(), args.getToolbarBackgroundColour().resolvedColor());
    }

    /** /c/timelineset/&lt;set&gt; opens the set's picker; choosing an item becomes the set's selection. */
    @Test
    public void timelineSetLinkOpensThePickerAndChoosingSelects() {
        // A single-selection set over "uk" and "us" with "uk" selected; the LinkedHashSet keeps
        // the options in that order.
        BoltConfig.TimelineSet set = new BoltConfig.TimelineSet("regions", Collections.singleton("uk"),
                new LinkedHashSet<>(Arrays.asList("uk", "us")), BoltConfig.TimelineSet.SelectionType.single);
        App.getConfig().timelineSets.put("regions", set);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/timelineset/regions")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.timeline_set_fragment, host("news").getNavController().getCurrentDestination().getId());

        View picker = host("news").getChildFragmentManager().getPrimaryNavigationFragment().requireView();
        // Tapping "us" must replace "uk" rather than add to it, since the set is single-selection.
        find(picker, RadioButton.class, "us").performClick();
        assertEquals(Collections.singleton("us"), set.getSelected());
        // The choice must reach the app-wide timeline sets, not only this set object.
        assertTrue(App.getTimelineSets().contains("us"));
    }
}
