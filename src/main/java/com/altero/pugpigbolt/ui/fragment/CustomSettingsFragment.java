/*
 * Inflates the internal settings layout through data binding, applies the app theme and links the
 * toolbar to the navigation controller. It then gives four buttons handlers, and each of them
 * calls straight into an app-wide service, so the screen keeps no state of its own.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.databinding.FragmentCustomSettingsBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;

import java.util.Collections;
import java.util.HashSet;

/**
 * Internal settings, reached by tapping the settings version row five times. Only the actions the
 * app has are offered; the layout's other buttons stay hidden.
 */
public class CustomSettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FragmentCustomSettingsBinding binding = FragmentCustomSettingsBinding.inflate(inflater, container, false);
        binding.setTheme(App.getTheme());
        MaterialToolbarExtKt.setUpWithNavController(binding.toolbar, FragmentKt.findNavController(this));

        binding.tipResetButton.setOnClickListener(v -> App.INSTANCE.tooltipManager.clearSeenTips());
        // An empty set of exceptions keeps nothing, so every cached item is removed.
        binding.clearCache.setOnClickListener(v -> App.getDownloader().getCache().removeAllExcept(Collections.emptySet()));
        binding.clearFollowing.setOnClickListener(v -> {
            // Each timeline set gets a new empty selection. The catalogue refresh runs only after
            // every set has been cleared.
            for (BoltConfig.TimelineSet set : App.getConfig().timelineSets.values()) set.setSelected(new HashSet<>());
            App.getCatalogFeed().forceRefresh();
        });
        binding.forceCrash.setOnClickListener(v -> {
            // The exception is thrown uncaught from a click handler on the main thread, so it ends
            // the app process.
            throw new RuntimeException("Crash forced from the custom settings");
        });

        for (View unsupported : new View[]{binding.adminCodeInput, binding.configurationMode, binding.forceBackgroundDownload,
                binding.clearVoucherCodes, binding.testNotification, binding.previewFeaturesButton, binding.adShowcaseButton,
                binding.adDebugModeButton, binding.consentShowcaseButton, binding.consentResetButton,
                binding.pushIdentifierButton, binding.logLevel}) {
            // GONE rather than INVISIBLE, so the hidden controls take up no room in the layout.
            unsupported.setVisibility(View.GONE);
        }
        return binding.getRoot();
    }
}
