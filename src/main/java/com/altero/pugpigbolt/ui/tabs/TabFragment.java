package com.altero.pugpigbolt.ui.tabs;

import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * The root screen of a tab whose own screen is not available: shows the tab's title.
 */
public class TabFragment extends Fragment {
    private static final String ARG_NAME = "name";

    /** The destination and start arguments rooting a tab at this screen. */
    public static Pair<Integer, Bundle> create(BoltConfig.CustomTab tab) {
        Bundle args = new Bundle();
        args.putString(ARG_NAME, tab.name);
        return new Pair<>(R.id.tab_fragment, args);
    }

    /** The tab's title: the bundle's screen_title_<name>, else its name. */
    static String title(String name) {
        String title = StringUtils.getNamedLocalisableString("screen_title_" + name);
        return title != null ? title : name;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.start_fragment_tab, container, false);
        view.setText(title(requireArguments().getString(ARG_NAME)));
        view.setGravity(Gravity.CENTER);
        return view;
    }
}
