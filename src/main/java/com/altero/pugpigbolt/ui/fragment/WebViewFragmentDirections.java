/*
 * Each method's return type is exactly what the matching NavGraphDirections method declares. Some
 * return plain NavDirections and others a named action class, even when they take no parameters.
 * Callers therefore get the same type here as they would from NavGraphDirections, and a new global
 * action only becomes reachable from a web tab once a method for it is added here.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.domain.ThemeColor;

/**
 * Navigation shortcuts available from a web tab; each one delegates to the global action of
 * the same name on NavGraphDirections, so the list mirrors that class.
 */
public class WebViewFragmentDirections {
    /**
     * Private so that the class is used only through its static methods.
     */
    private WebViewFragmentDirections() {
    }

    public static androidx.navigation.NavDirections actionGlobalAnalyticsConsent() {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalAnalyticsConsent();
    }

    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(
            @NonNull String contentItemId) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalAudioActions(contentItemId);
    }

    public static androidx.navigation.NavDirections actionGlobalAudioPlayer() {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalAudioPlayer();
    }

    public static androidx.navigation.NavDirections actionGlobalConsentWall() {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalConsentWall();
    }

    /**
     * setId is forwarded unchanged and unchecked.
     */
    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(
            @NonNull String setId) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalTimelineSet(setId);
    }

    public static androidx.navigation.NavDirections actionGlobalLog() {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalLog();
    }

    public static androidx.navigation.NavDirections actionGlobalLogin() {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalLogin();
    }

    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalOnboarding actionGlobalOnboarding() {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalOnboarding();
    }

    /**
     * overlay is forwarded unchanged and unchecked.
     */
    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(
            @NonNull String overlay) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalPaywallDialog(overlay);
    }

    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalRedeemVoucher actionGlobalRedeemVoucher(
            ) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalRedeemVoucher();
    }

    public static androidx.navigation.NavDirections actionGlobalSubscribe() {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalSubscribe();
    }

    /**
     * Takes no parameters but returns a named action type rather than plain NavDirections, as
     * NavGraphDirections declares it.
     */
    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalContentGroup actionGlobalContentGroup(
            ) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalContentGroup();
    }

    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment(
            ) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalImageGalleryFragment();
    }

    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalDynamicTimeline actionGlobalDynamicTimeline(
            ) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalDynamicTimeline();
    }

    /**
     * Only this action takes nullable parameters: title and contentId may be null. url and the
     * three ThemeColors are marked non-null but are not checked before forwarding. The parameter
     * order must match NavGraphDirections, because all three colours share one type and a swap
     * would still compile.
     */
    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(
            @NonNull String url, @Nullable String title, @Nullable String contentId,
            @NonNull ThemeColor backgroundColor, @NonNull ThemeColor textColor,
            @NonNull ThemeColor accentColor) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalWebContent(url, title, contentId, backgroundColor, textColor, accentColor);
    }

    public static androidx.navigation.NavDirections actionGlobalWebLogin() {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalWebLogin();
    }

    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalSavedTimeline actionGlobalSavedTimeline(
            ) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalSavedTimeline();
    }

    /**
     * settingsTitle is forwarded unchanged and unchecked.
     */
    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(
            @NonNull String settingsTitle) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalSettingsFragment(settingsTitle);
    }

    /**
     * url is forwarded unchanged and unchecked.
     */
    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
            @NonNull String url) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalStorefrontGroup(url);
    }

    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup(
            ) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalTimelineGroup();
    }

    /**
     * The three parameters match the required arguments of WebViewFragmentArgs in both name and
     * order.
     */
    public static com.altero.pugpigbolt.NavGraphDirections.ActionGlobalWebView actionGlobalWebView(
            @NonNull String name, @NonNull String url, boolean isScrollable) {
        return com.altero.pugpigbolt.NavGraphDirections.actionGlobalWebView(name, url, isScrollable);
    }
}
