/*
 * Inflates a fixed layout and keeps direct references to its code field, message, submit button
 * and progress bar, filling in localised texts and the sign-in background colour. A submit tap
 * runs redeem, which sends the request through Auth and posts the result back to the main thread
 * for onRedeemed. root doubles as the marker that the view still exists: it is cleared in
 * onDestroyView and checked before onRedeemed touches any view.
 */
package com.altero.pugpigbolt.ui.fragment.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Voucher-code entry (the voucher provider's login screen): the code (pre-filled from the "code"
 * argument) is redeemed through Auth.submitVoucherCodeRequest under the provider's first parameter
 * name. A redeemed code closes the screen; a refused one shows the error.
 */
public class RedeemVoucherFragment extends Fragment {
    private View root;
    private EditText code;
    private TextView message;
    private View submit;
    private ProgressBar progress;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_redeem_voucher, container, false);
        code = root.findViewById(R.id.voucher_code);
        message = root.findViewById(R.id.voucher_message);
        submit = root.findViewById(R.id.voucher_submit);
        progress = root.findViewById(R.id.voucher_progress);
        ((TextView) root.findViewById(R.id.voucher_title)).setText(StringUtils.getLocalisableString(R.string.auth_voucher_title));
        code.setHint(StringUtils.getLocalisableString(R.string.auth_voucher_hint));
        ((TextView) submit).setText(StringUtils.getLocalisableString(R.string.auth_voucher_submit));
        TextView cancel = root.findViewById(R.id.voucher_cancel);
        cancel.setText(StringUtils.getLocalisableString(R.string.auth_cancel));
        root.setBackgroundColor(App.getTheme().getSign_in_background_colour());

        String argument = getArguments() != null ? getArguments().getString("code") : null;
        // Pre-filled only on first creation. After a restore, the EditText keeps what the user had
        // typed, which the argument would otherwise overwrite.
        if (savedInstanceState == null && argument != null) code.setText(argument);
        submit.setOnClickListener(v -> redeem());
        cancel.setOnClickListener(v -> FragmentKt.findNavController(this).popBackStack());
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getAnalytics().setScreen("/Voucher");
    }

    private void redeem() {
        String voucher = code.getText().toString().trim();
        // A blank or all-space code does nothing: no request is sent and no message is shown.
        if (voucher.isEmpty()) return;
        Map<String, String> values = new HashMap<>();
        // The code is keyed by the provider's first parameter name only; no other parameters are
        // sent.
        values.put(App.getAuth().getPugpigVoucherAuthConfig().nameForParameter(0), voucher);
        // Submit stays disabled and the old message hidden until the result arrives.
        submit.setEnabled(false);
        progress.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);
        App.getAuth().submitVoucherCodeRequest(values,
                result -> App.runOnMainThread(() -> onRedeemed(voucher, result.first, result.second)));
    }

    private void onRedeemed(String voucher, boolean redeemed, AuthError error) {
        // Success and failure are tracked with the voucher before the root check, so they are
        // recorded even after the view is gone.
        if (redeemed) {
            App.getAnalytics().trackVoucherRedemptionSuccess(voucher);
        } else {
            App.getAnalytics().trackVoucherRedemptionFail(voucher);
        }
        // With no view left, the screen is neither updated nor popped.
        if (root == null) return;
        submit.setEnabled(true);
        progress.setVisibility(View.GONE);
        if (redeemed) {
            FragmentKt.findNavController(this).popBackStack();
            return;
        }
        String text = Auth.getUserFacingMessage(error);
        message.setText(text != null ? text : StringUtils.getLocalisableString(R.string.pugpig_autherror_unknown));
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing root is what tells a late onRedeemed that the views no longer exist.
        root = null;
    }
}
