/*
 * Lets this screen reach each global navigation action by forwarding every static method to the
 * factory of the same name in NavGraphDirections. Arguments go through in the same order and
 * results come back unchanged. The class keeps no state, so its methods can be called in any order
 * and from any caller. Each result is a NavDirections object, which androidx navigation takes
 * through a NavController's navigate call.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.ThemeColor;

/**
 * Static-only pass-through. Renaming or removing a factory in NavGraphDirections stops the
 * matching method here from compiling, so both must change together.
 */
public class StorefrontFragmentDirections {

    @Nullable
    public static NavDirections actionGlobalAnalyticsConsent() {

        return NavGraphDirections.actionGlobalAnalyticsConsent();
    }

    /**
     * nodeId is forwarded as given; no check for an empty or unknown id happens at this level.
     */
    @NonNull
    public static NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(@NonNull String nodeId) {

        return NavGraphDirections.actionGlobalAudioActions(nodeId);
    }

    @Nullable
    public static NavDirections actionGlobalAudioPlayer() {

        return NavGraphDirections.actionGlobalAudioPlayer();
    }

    @Nullable
    public static NavDirections actionGlobalConsentWall() {

        return NavGraphDirections.actionGlobalConsentWall();
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(@NonNull String nodeId) {

        return NavGraphDirections.actionGlobalTimelineSet(nodeId);
    }

    @Nullable
    public static NavDirections actionGlobalLog() {

        return NavGraphDirections.actionGlobalLog();
    }

    @Nullable
    public static NavDirections actionGlobalLogin() {

        return NavGraphDirections.actionGlobalLogin();
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalOnboarding actionGlobalOnboarding() {

        return NavGraphDirections.actionGlobalOnboarding();
    }

    /**
     * key goes to the paywall factory untouched, with no validation here.
     */
    @NonNull
    public static NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(@NonNull String key) {

        return NavGraphDirections.actionGlobalPaywallDialog(key);
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {

        return NavGraphDirections.actionGlobalRedeemVoucher();
    }

    @Nullable
    public static NavDirections actionGlobalSubscribe() {

        return NavGraphDirections.actionGlobalSubscribe();
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalContentGroup actionGlobalContentGroup() {

        return NavGraphDirections.actionGlobalContentGroup();
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment() {

        return NavGraphDirections.actionGlobalImageGalleryFragment();
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {

        return NavGraphDirections.actionGlobalDynamicTimeline();
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(
            @Nullable String url, @Nullable String title, @Nullable String domainsFilter, @Nullable ThemeColor backgroundColor, @Nullable ThemeColor fontColor, @Nullable ThemeColor accentColor) {

        return NavGraphDirections.actionGlobalWebContent(url, title, domainsFilter, backgroundColor, fontColor, accentColor);
    }

    @NonNull
    public static NavDirections actionGlobalWebLogin() {

        return NavGraphDirections.actionGlobalWebLogin();
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalSavedTimeline actionGlobalSavedTimeline() {

        return NavGraphDirections.actionGlobalSavedTimeline();
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(@NonNull String id) {

        return NavGraphDirections.actionGlobalSettingsFragment(id);
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(@NonNull String nodeId) {

        return NavGraphDirections.actionGlobalStorefrontGroup(nodeId);
    }

    @NonNull
    public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {

        return NavGraphDirections.actionGlobalTimelineGroup();
    }

    /**
     * url and title are both Strings, so the compiler cannot catch them being swapped.
     * showLoginOnLogout is passed through beside them unchanged.
     */
    @NonNull
    public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(
            @NonNull String url, @NonNull String title, boolean showLoginOnLogout) {

        return NavGraphDirections.actionGlobalWebView(url, title, showLoginOnLogout);
    }

    /**
     * Private constructor blocks instantiation, since every member is static.
     */
    private StorefrontFragmentDirections() { }
}
