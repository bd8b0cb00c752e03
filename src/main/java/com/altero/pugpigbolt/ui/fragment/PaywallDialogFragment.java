/*
 * Builds a paywall dialog for the story decoded from the storyJson argument, with up to three
 * action buttons, each shown only when the auth state allows that route. An action tap pops the
 * paywall, then navigates to the route's destination. The paywall also closes through Cancel, a
 * cancel by back press, or an auth change after which the story is no longer locked. The auth
 * listener is added in onCreateView and removed in onDestroyView under one key, so it lasts as
 * long as the view.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.ui.BaseDialogFragment;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * The paywall of a locked story (arguments storyJson, tabGroup, filterGroup): offers the ways to
 * access it the user has (store subscription, sign-in, voucher). It unlocks nothing itself; it
 * closes once the paywall no longer locks the story for the user.
 */
public class PaywallDialogFragment extends BaseDialogFragment {
    /**
     * One key shared by every instance, derived from the class, and used for both adding and
     * removing the auth listener.
     */
    private static final int AUTH_LISTENER_KEY = PaywallDialogFragment.class.hashCode();
    private Story story;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        story = new Story(args.getString("storyJson"));
        // The bundle is null only on first creation, so a recreated dialog does not count a second
        // display.
        if (savedInstanceState == null) {
            App.getAnalytics().trackPaywallDisplayed(story, args.getString("tabGroup"), args.getString("filterGroup"));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_paywall_dialog, container, false);
        BoltTheme theme = App.getTheme();
        Auth auth = App.getAuth();
        root.setBackgroundColor(theme.getPaywall_background_colour());
        TextView title = root.findViewById(R.id.paywall_title);
        TextView body = root.findViewById(R.id.paywall_body);
        title.setText(StringUtils.getLocalisableString(R.string.auth_paywall_title));
        body.setText(StringUtils.getLocalisableString(R.string.auth_paywall_body));
        title.setTextColor(theme.getPaywall_text_colour());
        body.setTextColor(theme.getPaywall_text_colour());

        // A null direction hides the button, so each route shows only when its auth check passes.
        offer(root.findViewById(R.id.paywall_subscribe), R.string.settings_subscribe,
                auth.isEligibleForStoreSubscriptionPurchase() ? NavGraphDirections.actionGlobalSubscribe() : null);
        offer(root.findViewById(R.id.paywall_sign_in), R.string.settings_sign_in,
                auth.isEligibleForThirdPartySignIn() ? auth.getLoginNavDirections() : null);
        // Hidden when vouchers are off or the user already has access through a voucher.
        offer(root.findViewById(R.id.paywall_voucher), R.string.settings_voucher_code,
                auth.isVouchersEnabled() && !auth.isAuthorisedByVoucher() ? auth.getVoucherCodeNavDirections() : null);
        TextView cancel = root.findViewById(R.id.paywall_cancel);
        cancel.setText(StringUtils.getLocalisableString(R.string.auth_cancel));
        cancel.setTextColor(theme.getPaywall_cancel_button_tint_colour());
        // dismiss() does not trigger onCancel, so this is the only dismissal tracking on this
        // path.
        cancel.setOnClickListener(v -> {
            App.getAnalytics().trackPaywallDismissed(story);
            dismiss();
        });

        // A sign-in, voucher or purchase elsewhere may unlock the story while the paywall shows.
        auth.addOnAuthChanged(AUTH_LISTENER_KEY, data -> {
            // isAdded skips a callback that arrives after the fragment has left its host.
            if (isAdded() && !App.getPaywallManager().isLocked(story)) dismiss();
        });
        return root;
    }

    /** Shows the button for directions the user can take, else hides it. */
    private void offer(TextView button, int label, @Nullable NavDirections directions) {
        // Null means the user cannot take this route now.
        if (directions == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(StringUtils.getLocalisableString(label));
        button.setOnClickListener(v -> {
            App.getAnalytics().trackPaywallActionTapped(story);
            NavController nav = FragmentKt.findNavController(this);
            // Pops the paywall before navigating, so Back from the destination does not return to
            // it.
            nav.popBackStack();
            nav.navigate(directions);
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        App.getAnalytics().trackPaywallDismissed(story);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops auth changes from calling dismiss on a view that is gone.
        App.getAuth().removeOnAuthChanged(AUTH_LISTENER_KEY);
    }
}
