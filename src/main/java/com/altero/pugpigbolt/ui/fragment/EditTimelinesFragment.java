/*
 * Builds the screen shell with TimelineSetFragment.screen. For each entry of the config's timeline
 * sets, it adds a header row showing the set's key, followed by that set's rows. Rows follow the
 * map's iteration order.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.Map;

/** The settings' "Edit timelines": the items followed in each of the config's timeline sets. */
public class EditTimelinesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout rows = TimelineSetFragment.screen(inflater.getContext(), this, StringUtils.getLocalisableString(R.string.settings_edit_timelines));
        for (Map.Entry<String, BoltConfig.TimelineSet> set : App.getConfig().timelineSets.entrySet()) {
            TextView header = new TextView(inflater.getContext());
            header.setText(set.getKey());
            header.setTextColor(App.getTheme().getSettings_list_row_font_colour());
            rows.addView(header);
            TimelineSetFragment.addSetRows(rows, set.getValue());
        }
        // The rows container sits two levels below the screen's root, so its grandparent is the
        // view to return; this depends on how TimelineSetFragment.screen nests its views.
        return (View) rows.getParent().getParent();
    }
}
