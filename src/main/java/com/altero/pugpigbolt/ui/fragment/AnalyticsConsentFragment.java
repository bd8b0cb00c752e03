/*
 * Shows a dialog, which cannot be cancelled, where the user turns analytics tracking on or off
 * during onboarding, then reports that step as done. onCreateView builds the themed layout from
 * localisable strings and starts the switch at the dispatcher's current enabled flag. The confirm
 * button applies the switch state and pops the back stack. onResume colours the window's system
 * bars and records the screen name. onDetach then marks the AnalyticsConsent step complete on the
 * view model, which is scoped to the activity and shared across its flow.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentAnalyticsConsentBinding;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.ui.BaseDialogFragment;
import com.altero.pugpigbolt.util.MarkdownLinkParser;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;
import com.altero.pugpigbolt.viewmodel.OnboardingFlowViewModel;

public class AnalyticsConsentFragment extends BaseDialogFragment {

    /**
     * Non-null only from onCreateView until onDestroyView; onConfirmClicked reads it, which works
     * because only a click on a live view can call it.
     */
    private FragmentAnalyticsConsentBinding binding = null;
    private OnboardingFlowViewModel onboardingFlowViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dialog style and theme must be set here, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogTheme_Slide);
        // Back presses and outside taps do not dismiss the dialog, so the confirm button is the
        // way out shown here.
        setCancelable(false);

        // Scoped to the activity, so this fragment and others in the same activity get the same
        // view model instance.
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        onboardingFlowViewModel = provider.get(OnboardingFlowViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstance) {
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.fragment_analytics_consent, viewGroup, false);


        binding.setTheme(App.getTheme());

        ThemeUtils.themeSwitch(binding.trackingToggle,
                App.getTheme().getAnalytics_consent_toggle_onTint(),
                App.getTheme().getAnalytics_consent_toggle_offTint());

        // Starting from the current flag means confirming without touching the switch leaves
        // tracking as it was.
        binding.trackingToggle.setChecked(App.getAnalytics().isEnabled());

        binding.trackingConfirm.setOnClickListener(AnalyticsConsentFragment.this::onConfirmClicked);

        binding.analyticsConsentTitle.setText(StringUtils.getLocalisableString(R.string.analytics_consent_title));
        binding.analyticsConsentBody.setText(MarkdownLinkParser.spannedStringFromMarkdownString(requireContext(),
                StringUtils.getLocalisableString(R.string.analytics_consent_body),
                MarkdownLinkParser.LinkBehaviour.system,
                App.getTheme().getAnalytics_consent_body_linkColour()));
        // Without LinkMovementMethod the link spans from the markdown body render but do not
        // respond to taps.
        binding.analyticsConsentBody.setMovementMethod(LinkMovementMethod.getInstance());
        binding.trackingToggle.setText(StringUtils.getLocalisableString(R.string.analytics_consent_switch_label));
        binding.trackingConfirm.setText(StringUtils.getLocalisableString(R.string.analytics_consent_confirm));

        View root = binding.getRoot();
        // Pads the root by the system bar and display cutout insets so content stays clear of
        // them. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets i = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout()
            );
            root.setPadding(i.left, i.top, i.right, i.bottom);
            return insets;
        });

        return root;
    }

    /**
     * Opt-in sets the enabled flag before raising the toggle event. Opt-out raises the event
     * before clearing the flag. The event therefore falls on the side of the change where tracking
     * is on.
     */
    private void onConfirmClicked(View unusedButton) {
        AnalyticsDispatcher analytics = App.getAnalytics();

        if (binding.trackingToggle.isChecked()) {
            analytics.setEnabled(true);
            analytics.trackAnalyticsTrackingToggled(true);
        } else {
            analytics.trackAnalyticsTrackingToggled(false);
            analytics.setEnabled(false);
        }

        NavController navController = FragmentKt.findNavController(this);
        // Closes this dialog's destination; onDetach later marks the onboarding step complete.
        navController.popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();

        // requireDialog throws if the fragment has no dialog, and getWindow may still return null,
        // hence the check.
        Dialog dialog = requireDialog();
        Window window = dialog.getWindow();
        if(window != null) {
            ThemeUtils.themeSystemBars(window, App.getTheme().getAnalytics_consent_background_colour());
        }
        // Runs on every resume, so the screen is recorded again each time the dialog comes back to
        // the foreground.
        App.getAnalytics().setScreen("/AnalyticsTracking");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view references so the fragment does not keep a destroyed view hierarchy
        // alive.
        binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Runs on each detach, whatever removed the fragment, and reports the AnalyticsConsent
        // step finished to the shared flow.
        onboardingFlowViewModel.setComplete(OnboardingFlowViewModel.State.AnalyticsConsent);
    }
}
