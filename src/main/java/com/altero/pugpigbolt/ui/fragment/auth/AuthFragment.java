/*
 * Builds the sign-in form at view creation from the chosen provider config and keeps the generated
 * fields in a list whose order matches the config's parameter indexes. submit reads that list back
 * into a name-to-value map and hands it to Auth. Auth's callback is moved to the main thread
 * before onSignInFinished updates the form. The binding and the field list live only between
 * onCreateView and onDestroyView, so the finish handler checks binding before touching views.
 */
package com.altero.pugpigbolt.ui.fragment.auth;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentAuthBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sign-in form of the first Pugpig sign-in provider of the config: one field per configured
 * parameter, submitted through Auth.signIn. Success closes the screen; a failure shows the
 * user-facing message and keeps the form.
 */
public class AuthFragment extends Fragment {
    /**
     * Null outside the view's lifetime, and onSignInFinished returns early when it is.
     */
    private FragmentAuthBinding binding;
    /**
     * May be null when the config lists no matching provider, and the form then has no fields.
     */
    private BoltConfig.PugpigAuthConfig config;
    /**
     * Position i holds the field for parameter i of config, and submit relies on this to pair
     * names with values.
     */
    private final List<EditText> fields = new ArrayList<>();

    /** The first sign-in provider of type "Pugpig" (the one Auth.getLoginNavDirections opens for). */
    @Nullable
    static BoltConfig.PugpigAuthConfig signInConfig() {
        for (BoltConfig.AuthConfig ac : App.getConfig().authProviders) {
            // Both the type string and the Java class must match. A provider typed "Pugpig" whose
            // object is another AuthConfig subclass is skipped and the search goes on.
            if ("Pugpig".equals(ac.type) && ac instanceof BoltConfig.PugpigAuthConfig) {
                return (BoltConfig.PugpigAuthConfig) ac;
            }
        }
        return null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentAuthBinding.inflate(inflater, container, false);
        BoltTheme theme = App.getTheme();
        binding.setTheme(theme);
        config = signInConfig();

        binding.getRoot().setBackgroundColor(theme.getSign_in_background_colour());
        binding.authLogo.setImageDrawable(theme.getSign_in_logo());
        binding.authTitle.setText(StringUtils.getLocalisableString(R.string.auth_sign_in_title));
        binding.authTitle.setTextColor(theme.getSign_in_prompt_label_text_colour());
        binding.authSubtitle.setText(StringUtils.getLocalisableString(R.string.auth_sign_in_subtitle));
        binding.authSubtitle.setTextColor(theme.getSign_in_subtitle_label_text_colour());
        binding.authMessage.setTextColor(theme.getSign_in_server_message_label_text_colour());

        // Cleared here so the list holds only the fields of the view being built, keeping the
        // index pairing with config intact.
        fields.clear();
        // The null check sits in the loop condition, so a missing config simply adds no fields.
        for (int idx = 0; config != null && idx < config.numberOfParameters(); idx++) {
            EditText field = new EditText(requireContext());
            field.setHint(config.nameForParameter(idx));
            field.setInputType(inputType(config.typeForParameter(idx)));
            field.setTextColor(theme.getSign_in_field_text_colour());
            field.setBackgroundColor(theme.getSign_in_field_background_colour());
            binding.authFields.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            fields.add(field);
        }

        binding.authSubmit.setText(StringUtils.getLocalisableString(R.string.settings_sign_in));
        binding.authSubmit.setTextColor(theme.getSign_in_sign_in_button_text_colour());
        binding.authSubmit.setBackgroundTintList(ColorStateList.valueOf(theme.getSign_in_sign_in_button_background_colour()));
        binding.authSubmit.setOnClickListener(v -> submit());
        binding.authCancel.setText(StringUtils.getLocalisableString(R.string.auth_cancel));
        binding.authCancel.setTextColor(theme.getSign_in_cancel_button_text_colour());
        binding.authCancel.setBackgroundTintList(ColorStateList.valueOf(theme.getSign_in_cancel_button_background_colour()));
        binding.authCancel.setOnClickListener(v -> {
            // Dismissal is tracked before popping, and only for the cancel button.
            App.getAnalytics().trackLoginDismissed();
            FragmentKt.findNavController(this).popBackStack();
        });
        // The config names no page for a forgotten password or for help, so those stay hidden.
        binding.authForgotten.setVisibility(View.GONE);
        binding.authHelpheading.setVisibility(View.GONE);
        binding.authNeedhelp.setVisibility(View.GONE);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getAnalytics().setScreen("/SignIn");
    }

    /**
     * Maps a parameter type to keyboard and masking flags: email gets an email keyboard, password
     * gets masked text, and any other type gets plain text.
     */
    private static int inputType(BoltConfig.AuthConfigParamType type) {
        switch (type) {
            case email:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case password:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    private void submit() {
        Map<String, String> values = new LinkedHashMap<>();
        // fields is empty whenever config is null, so nameForParameter is never called on a null
        // config. LinkedHashMap keeps the parameters in config order.
        for (int idx = 0; idx < fields.size(); idx++) {
            // Values are trimmed, so a field of only spaces is sent as an empty string. An
            // all-empty form is still submitted.
            values.put(config.nameForParameter(idx), fields.get(idx).getText().toString().trim());
        }
        // Submit stays disabled while the request runs, so a second tap cannot start another
        // sign-in.
        setBusy(true);
        binding.authMessage.setVisibility(View.GONE);
        // A missing config sends a null key with an empty map.
        App.getAuth().signIn(config != null ? config.key : null, values,
                error -> App.runOnMainThread(() -> onSignInFinished(error)));
    }

    private void onSignInFinished(AuthError error) {
        // Analytics are recorded before the binding check, so the outcome is counted even if the
        // user has already left the screen.
        if (error == null) {
            App.getAnalytics().trackLogin();
        } else {
            App.getAnalytics().trackLoginFailed(error);
        }
        // If the view was destroyed while the request ran, nothing on screen is updated and the
        // screen is not popped.
        if (binding == null) return;
        setBusy(false);
        if (error == null) {
            FragmentKt.findNavController(this).popBackStack();
            return;
        }
        // Falls back to the generic unknown-error text when Auth has no user-facing message for
        // this error.
        String message = Auth.getUserFacingMessage(error);
        binding.authMessage.setText(message != null ? message : StringUtils.getLocalisableString(R.string.pugpig_autherror_unknown));
        binding.authMessage.setVisibility(View.VISIBLE);
    }

    private void setBusy(boolean busy) {
        binding.authSubmit.setEnabled(!busy);
        binding.authProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding marks the view as gone for late sign-in results. The list is
        // emptied because its EditTexts belong to the destroyed view.
        binding = null;
        fields.clear();
    }
}
