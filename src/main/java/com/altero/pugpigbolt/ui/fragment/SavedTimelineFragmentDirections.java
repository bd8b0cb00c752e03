/*
 * Gives the saved timeline screen the app-wide navigation actions as static factories, each of
 * which forwards its arguments unchanged to the matching NavGraphDirections method and returns
 * that result. Methods that return a NavGraphDirections action class let callers chain further
 * argument setters, as SavedTimelineFragment.direction does with setGroup and setIsRoot. The class
 * holds no state.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.ThemeColor;

public class SavedTimelineFragmentDirections {
  /**
   * The private constructor blocks instantiation, since only the static factories are meant to be
   * used.
   */
  private SavedTimelineFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  /**
   * currentOrNext is required and is passed straight through as the audio actions argument.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(
      @NonNull String currentOrNext) {
    return NavGraphDirections.actionGlobalAudioActions(currentOrNext);
  }

  @NonNull
  public static NavDirections actionGlobalAudioPlayer() {
    return NavGraphDirections.actionGlobalAudioPlayer();
  }

  @NonNull
  public static NavDirections actionGlobalConsentWall() {
    return NavGraphDirections.actionGlobalConsentWall();
  }

  /**
   * A null url is accepted and forwarded as is.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(
      @Nullable String url) {
    return NavGraphDirections.actionGlobalTimelineSet(url);
  }

  @NonNull
  public static NavDirections actionGlobalLog() {
    return NavGraphDirections.actionGlobalLog();
  }

  @NonNull
  public static NavDirections actionGlobalLogin() {
    return NavGraphDirections.actionGlobalLogin();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalOnboarding actionGlobalOnboarding() {
    return NavGraphDirections.actionGlobalOnboarding();
  }

  /**
   * slug may be null and is forwarded as is.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(
      @Nullable String slug) {
    return NavGraphDirections.actionGlobalPaywallDialog(slug);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return NavGraphDirections.actionGlobalRedeemVoucher();
  }

  @NonNull
  public static NavDirections actionGlobalSubscribe() {
    return NavGraphDirections.actionGlobalSubscribe();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalContentGroup actionGlobalContentGroup() {
    return NavGraphDirections.actionGlobalContentGroup();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment(
      ) {
    return NavGraphDirections.actionGlobalImageGalleryFragment();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return NavGraphDirections.actionGlobalDynamicTimeline();
  }

  /**
   * url and title are required; the script and the three theme colours are optional and are
   * forwarded in the same order.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(
      @NonNull String url, @NonNull String title, @Nullable String js,
      @Nullable ThemeColor backgroundColour, @Nullable ThemeColor toolbarColour,
      @Nullable ThemeColor tintColour) {
    return NavGraphDirections.actionGlobalWebContent(url, title, js, backgroundColour, toolbarColour, tintColour);
  }

  @NonNull
  public static NavDirections actionGlobalWebLogin() {
    return NavGraphDirections.actionGlobalWebLogin();
  }

  /**
   * The typed action is returned so callers can set group and isRoot on it before navigating.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return NavGraphDirections.actionGlobalSavedTimeline();
  }

  /**
   * deeplink is required for the settings destination.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(
      @NonNull String deeplink) {
    return NavGraphDirections.actionGlobalSettingsFragment(deeplink);
  }

  /**
   * name may be null and is forwarded to the storefront group action.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      @Nullable String name) {
    return NavGraphDirections.actionGlobalStorefrontGroup(name);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * url is required, title may be null, and allowCustomColours is a primitive, so the caller must
   * always supply it.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(@NonNull String url,
      @Nullable String title, boolean allowCustomColours) {
    return NavGraphDirections.actionGlobalWebView(url, title, allowCustomColours);
  }
}
