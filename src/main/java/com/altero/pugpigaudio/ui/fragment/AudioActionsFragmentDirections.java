/*
 * Static forwarders to every global action in NavGraphDirections, so code near the audio actions
 * screen can build NavDirections through this class. Methods with arguments return the concrete
 * action type instead of plain NavDirections. If a global action is added or its arguments change
 * in NavGraphDirections, the matching forwarder here has to change with it.
 */
package com.altero.pugpigaudio.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.ThemeColor;

public class AudioActionsFragmentDirections {
  /**
   * The private constructor blocks instances; every member is static.
   */
  private AudioActionsFragmentDirections() {
  }

  /**
   * Each forwarder returns whatever its NavGraphDirections counterpart returns, with arguments
   * passed through unchanged.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  /**
   * timelineId may be null and is handed on as given.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(
      @Nullable String timelineId) {
    return NavGraphDirections.actionGlobalAudioActions(timelineId);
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
   * timelineSetId is annotated non-null, unlike most string arguments here.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(
      @NonNull String timelineSetId) {
    return NavGraphDirections.actionGlobalTimelineSet(timelineSetId);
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
   * issueId may be null.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(
      @Nullable String issueId) {
    return NavGraphDirections.actionGlobalPaywallDialog(issueId);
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
  public static NavGraphDirections.ActionGlobalImageGalleryFragment
      actionGlobalImageGalleryFragment() {
    return NavGraphDirections.actionGlobalImageGalleryFragment();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return NavGraphDirections.actionGlobalDynamicTimeline();
  }

  /**
   * url, title, id and background may be null, while primary and secondary are required. The
   * argument order must match the NavGraphDirections factory exactly.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(
      @Nullable String url, @Nullable String title, @Nullable String id,
      @NonNull ThemeColor primary, @NonNull ThemeColor secondary,
      @Nullable ThemeColor background) {
    return NavGraphDirections.actionGlobalWebContent(url, title, id, primary, secondary, background);
  }

  @NonNull
  public static NavDirections actionGlobalWebLogin() {
    return NavGraphDirections.actionGlobalWebLogin();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return NavGraphDirections.actionGlobalSavedTimeline();
  }

  /**
   * key is required and non-null.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(
      @NonNull String key) {
    return NavGraphDirections.actionGlobalSettingsFragment(key);
  }

  /**
   * screenId may be null.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      @Nullable String screenId) {
    return NavGraphDirections.actionGlobalStorefrontGroup(screenId);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * isExternal is a primitive, so unlike url and title it can never be null.
   */
  @NonNull
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(
      @Nullable String url, @Nullable String title, boolean isExternal) {
    return NavGraphDirections.actionGlobalWebView(url, title, isExternal);
  }
}
