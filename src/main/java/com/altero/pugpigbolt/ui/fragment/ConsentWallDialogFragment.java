/*
 * Shows a full-screen wall with a themed background and localised title and body. The review
 * button appears only when the app's basic consent is enabled, and otherwise is removed from the
 * layout. A receiver registered with the view dismisses the wall on ConsentUpdated, and
 * onDestroyView unregisters it, so it lives exactly as long as the view.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.ui.BaseDialogFragment;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * Stands in front of content that needs the user's consent: it closes when the consent changes
 * (ConsentUpdated) and, with the app's own analytics consent, offers to review the choice there.
 */
public class ConsentWallDialogFragment extends BaseDialogFragment {
    private AppBroadcastReceiver consentReceiver;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_consent_wall, container, false);
        root.setBackgroundColor(App.getTheme().getAnalytics_consent_background_colour());
        ((TextView) root.findViewById(R.id.consent_wall_title)).setText(StringUtils.getLocalisableString(R.string.auth_consent_wall_title));
        ((TextView) root.findViewById(R.id.consent_wall_body)).setText(StringUtils.getLocalisableString(R.string.auth_consent_wall_body));
        TextView review = root.findViewById(R.id.consent_wall_review);
        if (App.getAnalytics().isBasicConsentEnabled()) {
            review.setText(StringUtils.getLocalisableString(R.string.auth_consent_wall_review));
            review.setOnClickListener(v -> {
                NavController nav = FragmentKt.findNavController(this);
                // Popping first means the consent screen replaces the wall on the back stack, so
                // going back from it does not return to the wall.
                nav.popBackStack();
                nav.navigate(ConsentWallDialogFragmentDirections.actionGlobalAnalyticsConsent());
            });
        } else {
            review.setVisibility(View.GONE);
        }
        consentReceiver = AppBroadcastReceiver.register(requireContext(), AppBroadcastReceiver.Action.ConsentUpdated, data -> {
            // A broadcast can arrive after the fragment has left its manager, and dismiss needs it
            // attached.
            if (isAdded()) dismiss();
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here matches the registration in onCreateView, so a recreated view
        // registers a fresh receiver and no stale one keeps firing.
        if (consentReceiver != null) consentReceiver.unregister();
        consentReceiver = null;
    }
}
