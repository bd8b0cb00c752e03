/*
 * Gives the storefront group screen direct access to the global actions of the navigation graph,
 * one static method per action. Each method calls the NavGraphDirections factory of the same name
 * with the same arguments and returns what it gets. No fields are kept, so there is no shared
 * state and no required call order. A returned NavDirections is handed to androidx navigation's
 * NavController to move to the target.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.ThemeColor;

/**
 * Every method is a one-line delegation with no logic. Changes to a factory's name or signature in
 * NavGraphDirections must be mirrored here.
 */
public class StorefrontGroupFragmentDirections {

    @Nullable
    public static NavDirections actionGlobalAnalyticsConsent() {

        return NavGraphDirections.actionGlobalAnalyticsConsent();
    }

    /**
     * The nodeId string is not checked here, even when empty; it reaches NavGraphDirections as
     * given.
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
     * Forwards key unchanged; any rules about its value live outside this class.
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

    /**
     * Every argument may be null by annotation. backgroundColor, fontColor and accentColor are all
     * ThemeColor, so a reordering mistake compiles silently; the order here must match the
     * forwarded call.
     */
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
     * Both String parameters are positional, so url and title must not be swapped. The boolean
     * rides along without change.
     */
    @NonNull
    public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(
            @NonNull String url, @NonNull String title, boolean showLoginOnLogout) {

        return NavGraphDirections.actionGlobalWebView(url, title, showLoginOnLogout);
    }

    /**
     * Prevents creating instances of this static-only class.
     */
    private StorefrontGroupFragmentDirections() { }
}
