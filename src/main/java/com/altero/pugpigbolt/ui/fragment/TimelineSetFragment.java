/*
 * Builds the whole view tree in code. screen makes a vertical page holding a toolbar above a
 * ScrollView and returns the inner column; onCreateView then fills that column with rows from
 * addSetRows and, optionally, a button. The two static helpers get the context, fragment and set
 * as parameters instead of reading fragment state. A click flows from a row into choose, which
 * writes the set's selection, and back out by re-checking every row from what the set then
 * reports.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the items of one of the config's timeline sets (argument "set"); a single-selection set
 * takes one item, a multiple-selection set any number. Each choice is stored and the catalogue
 * loaded again. In onboarding (isOnboarding) with isOnboardingNavigationVisible, a button moves on.
 */
public class TimelineSetFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String setName = args.getString("set");
        LinearLayout rows = screen(inflater.getContext(), this, setName);
        // A name with no matching set leaves the page with only its toolbar, plus the onboarding
        // button if there is one.
        BoltConfig.TimelineSet set = App.getConfig().timelineSets.get(setName);
        if (set != null) addSetRows(rows, set);
        if (args.getBoolean("isOnboarding") && args.getBoolean("isOnboardingNavigationVisible")) {
            MaterialButton next = new MaterialButton(inflater.getContext());
            // isLastOnboarding only picks the label; both labels pop the back stack the same way.
            next.setText(args.getBoolean("isLastOnboarding") ? R.string.onboarding_done : R.string.onboarding_next);
            next.setOnClickListener(v -> FragmentKt.findNavController(this).popBackStack());
            rows.addView(next);
        }
        // rows sits inside the ScrollView, which sits inside the page, so two getParent calls
        // reach the page built by screen, and that page is the view returned.
        return (View) rows.getParent().getParent();
    }

    /** A themed page with an up toolbar titled title; returns the column the rows go in. */
    static LinearLayout screen(Context context, Fragment fragment, String title) {
        BoltTheme theme = App.getTheme();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(theme.getSettings_backgroundColour());
        MaterialToolbar toolbar = new MaterialToolbar(context);
        toolbar.setTitle(title);
        toolbar.setBackgroundColor(theme.getSettings_toolbar_backgroundColour());
        page.addView(toolbar);
        MaterialToolbarExtKt.setUpWithNavController(toolbar, FragmentKt.findNavController(fragment));
        ScrollView scroll = new ScrollView(context);
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(rows);
        // A height of 0 with weight 1 makes the scroll area take all the page height left below
        // the toolbar.
        page.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return rows;
    }

    /** One checkable row per option of the set, checked as the set's selection is. */
    static void addSetRows(LinearLayout rows, BoltConfig.TimelineSet set) {
        // Single selection gets RadioButtons and any other type gets CheckBoxes. The radio buttons
        // are not put in a RadioGroup, so only one stays on because all rows are re-checked after
        // each click.
        boolean single = set.selectionType == BoltConfig.TimelineSet.SelectionType.single;
        // Each row's listener uses this list to refresh all rows, including rows added after it.
        // The list is complete by the time any click can happen.
        List<CompoundButton> setRows = new ArrayList<>();
        for (String option : set.options) {
            CompoundButton row = single ? new RadioButton(rows.getContext()) : new CheckBox(rows.getContext());
            row.setText(option);
            row.setTextColor(App.getTheme().getSettings_list_row_font_colour());
            row.setChecked(set.getSelected().contains(option));
            row.setOnClickListener(v -> {
                // The listener runs after the widget has toggled itself, so row.isChecked() is the
                // state the user just asked for.
                choose(set, option, row.isChecked());
                // Rows are reset from what the set stores rather than from the widgets, so a
                // selection the set altered shows as stored. For a single set, this also clears
                // the previously chosen radio button.
                for (CompoundButton each : setRows) each.setChecked(set.getSelected().contains(each.getText().toString()));
            });
            setRows.add(row);
            rows.addView(row);
        }
    }

    /**
     * For a single set, the new selection is just the clicked option whatever checked says, so
     * clicking the chosen radio button again gives {option}. For a multiple set, it is a copy of
     * the current selection plus or minus the option; for example, {a,b} with b unchecked gives
     * {a}.
     */
    private static void choose(BoltConfig.TimelineSet set, String option, boolean checked) {
        Set<String> selected;
        if (set.selectionType == BoltConfig.TimelineSet.SelectionType.single) {
            selected = Collections.singleton(option);
        } else {
            // Copied so that the set's current selection is not changed in place before
            // setSelected receives the new one.
            selected = new HashSet<>(set.getSelected());
            if (checked) selected.add(option); else selected.remove(option);
        }
        Set<String> before = set.getSelected();
        set.setSelected(selected);
        // This is a reference comparison: tracking and refresh run only if getSelected now returns
        // a different object from the one held before. Tracking fires only when the option was
        // turned on, while the catalogue refreshes for both additions and removals.
        if (set.getSelected() != before) {
            if (checked) App.getAnalytics().trackTimelineSetChosen(option);
            App.getCatalogFeed().forceRefresh();
        }
    }
}
