/*
 * Exposes the navigation graph's global actions to the timeline group screen. Each static method
 * forwards its arguments, in order, to the matching NavGraphDirections factory and returns that
 * result directly. There are no fields, so the methods share no state and need no call order.
 * Callers give the returned NavDirections to a NavController to perform the move.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.ThemeColor;

/**
 * Holds only delegating static methods. Keep them in step with NavGraphDirections, because a
 * renamed or re-typed factory there breaks compilation here.
 */
public class TimelineGroupFragmentDirections {

    /**
     * May return null per its annotation; check before navigating.
     */
    @Nullable
    public static NavDirections actionGlobalAnalyticsConsent() {

        return NavGraphDirections.actionGlobalAnalyticsConsent();
    }

    /**
     * nodeId is forwarded without any check on its content.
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
     * The key string reaches the paywall factory unchanged; this class adds no validation.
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
     * url and title are both Strings, so a swap would compile unnoticed. The boolean flag is
     * passed through as is.
     */
    @NonNull
    public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(
            @NonNull String url, @NonNull String title, boolean showLoginOnLogout) {

        return NavGraphDirections.actionGlobalWebView(url, title, showLoginOnLogout);
    }

    /**
     * Stops instantiation; all access is through static methods.
     */
    private TimelineGroupFragmentDirections() { }
}
