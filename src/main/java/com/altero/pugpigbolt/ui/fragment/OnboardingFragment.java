/*
 * Filters the config's help screens to those whose conditions include the user's current
 * subscriber status, then shows them one at a time in a single vertical layout that is cleared and
 * refilled for each page. Next advances an index and redraws. Passing the last page, tapping Skip,
 * or having no matching screens at all each lead to finish, which pops this dialog and marks the
 * help step complete on the activity-scoped flow view model.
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
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.BaseDialogFragment;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.viewmodel.OnboardingFlowViewModel;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;

/**
 * The config's help screens for the user's auth state, one at a time (title and body from the
 * bundle's "help_screen_&lt;name&gt;_title/_body" strings; a timeline_select screen also picks the
 * items of the timeline set of its name). Next moves on, Skip (where allowed) ends; the end
 * completes the onboarding's help step. slide_in makes the screen slide in.
 */
public class OnboardingFragment extends BaseDialogFragment {
    /**
     * Matching screens in config order, filled once in onCreate, so a status change while the
     * dialog shows does not alter the list.
     */
    private final List<BoltConfig.HelpScreen> screens = new ArrayList<>();
    /**
     * Position in screens of the page shown; it reaches screens.size() once Done is tapped on the
     * last page.
     */
    private int index = 0;
    private LinearLayout page;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No arguments, or no slide_in key, gives false and the plain DialogTheme.
        boolean slideIn = getArguments() != null && getArguments().getBoolean("slide_in");
        setStyle(DialogFragment.STYLE_NORMAL, slideIn ? R.style.DialogTheme_Slide : R.style.DialogTheme);
        // Back presses and outside taps are ignored, so the dialog closes only through the Done,
        // Next and Skip buttons.
        setCancelable(false);
        for (BoltConfig.HelpScreen screen : App.getConfig().helpScreens) {
            // A screen whose conditions list lacks the current status is left out entirely.
            if (screen.conditions.contains(App.getAuth().subscriberStatus())) screens.add(screen);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        showPage();
        return page;
    }

    private void showPage() {
        // With no matching screens this is true on the first call from onCreateView; posting
        // defers the pop until that view creation has returned.
        if (index >= screens.size()) {
            page.post(this::finish);
            return;
        }
        BoltConfig.HelpScreen screen = screens.get(index);
        // Null when the theme has no entry for this screen name, and then the default colours
        // stay.
        BoltTheme.HelpScreenTheme theme = App.getTheme().help_screen_theme.get(screen.name);
        // The same layout serves every page, so the previous page's views must go first.
        page.removeAllViews();
        TextView title = text(StringUtils.getNamedLocalisableString("help_screen_" + screen.name + "_title"));
        TextView body = text(StringUtils.getNamedLocalisableString("help_screen_" + screen.name + "_body"));
        if (theme != null) {
            page.setBackgroundColor(theme.help_screen_backgroundColour);
            title.setTextColor(theme.help_screen_title_font_colour);
            body.setTextColor(theme.help_screen_body_font_colour);
        }
        page.addView(title);
        page.addView(body);
        BoltConfig.TimelineSet set = App.getConfig().timelineSets.get(screen.name);
        // Rows are added only when a timeline set shares the screen's name.
        if (screen.type == BoltConfig.HelpScreen.Type.timeline_select && set != null) {
            TimelineSetFragment.addSetRows(page, set);
        }
        // Example: with 3 screens, index 2 is last, so the button reads Done and tracks
        // completion; the tap makes index 3, and the next showPage calls finish.
        boolean last = index == screens.size() - 1;
        page.addView(button(last ? R.string.onboarding_done : R.string.onboarding_next, v -> {
            if (last) App.getAnalytics().trackOnboardingCompleted(screenName(screen));
            index++;
            showPage();
        }));
        // Skip never shows on the last page, even when hasSkip is set.
        if (screen.hasSkip && !last) {
            page.addView(button(R.string.onboarding_skip, v -> {
                App.getAnalytics().trackOnboardingSkipped(screenName(screen));
                finish();
            }));
        }
    }

    private static String screenName(BoltConfig.HelpScreen screen) {
        // Example: a screen named "welcome" gives "/Onboarding/welcome".
        return "/Onboarding/" + screen.name;
    }

    private TextView text(String value) {
        TextView view = new TextView(page.getContext());
        view.setText(value);
        return view;
    }

    private MaterialButton button(int text, View.OnClickListener onClick) {
        MaterialButton button = new MaterialButton(page.getContext());
        button.setText(StringUtils.getLocalisableString(text));
        button.setOnClickListener(onClick);
        return button;
    }

    /**
     * Shared end of the flow, reached from Skip or from showPage once the index passes the last
     * screen.
     */
    private void finish() {
        // closed first, so that the next step the flow shows is not the one closed
        FragmentKt.findNavController(this).popBackStack();
        new ViewModelProvider(requireActivity()).get(OnboardingFlowViewModel.class)
                .setComplete(OnboardingFlowViewModel.State.HelpScreens);
    }
}
