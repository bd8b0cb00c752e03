/*
 * Exposes the navigation graph's global actions from the web content screen, so code there can
 * build a navigation request without calling the graph-wide directions class itself. Every method
 * is a static pass-through. Each one forwards its arguments unchanged, in the same order, to the
 * NavGraphDirections method of the same name and returns that result. The class holds no state, so
 * calls can be made in any order and from any screen code.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalAudioActions;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalContentGroup;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalDynamicTimeline;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalImageGalleryFragment;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalOnboarding;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalPaywallDialog;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalRedeemVoucher;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalSavedTimeline;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalSettingsFragment;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalStorefrontGroup;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalTimelineGroup;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalTimelineSet;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalWebContent;
import com.altero.pugpigbolt.NavGraphDirections.ActionGlobalWebView;
import com.altero.pugpigbolt.domain.ThemeColor;

public class WebContentFragmentDirections {
  /**
   * The private constructor blocks instances, since every member is static.
   */
  private WebContentFragmentDirections() {
  }

  /**
   * Argument-free actions come back as plain NavDirections. Actions that take arguments or have
   * their own class return that NavGraphDirections type, so callers keep its members.
   */
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  @NonNull
  public static ActionGlobalAudioActions actionGlobalAudioActions(@NonNull String assetId) {
    return NavGraphDirections.actionGlobalAudioActions(assetId);
  }

  public static NavDirections actionGlobalAudioPlayer() {
    return NavGraphDirections.actionGlobalAudioPlayer();
  }

  public static NavDirections actionGlobalConsentWall() {
    return NavGraphDirections.actionGlobalConsentWall();
  }

  @NonNull
  public static ActionGlobalTimelineSet actionGlobalTimelineSet(
      @NonNull String timelinesetKeyAndContentSlot) {
    return NavGraphDirections.actionGlobalTimelineSet(timelinesetKeyAndContentSlot);
  }

  public static NavDirections actionGlobalLog() {
    return NavGraphDirections.actionGlobalLog();
  }

  public static NavDirections actionGlobalLogin() {
    return NavGraphDirections.actionGlobalLogin();
  }

  @NonNull
  public static ActionGlobalOnboarding actionGlobalOnboarding() {
    return NavGraphDirections.actionGlobalOnboarding();
  }

  @NonNull
  public static ActionGlobalPaywallDialog actionGlobalPaywallDialog(
      @NonNull String interceptorSource) {
    return NavGraphDirections.actionGlobalPaywallDialog(interceptorSource);
  }

  @NonNull
  public static ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return NavGraphDirections.actionGlobalRedeemVoucher();
  }

  public static NavDirections actionGlobalSubscribe() {
    return NavGraphDirections.actionGlobalSubscribe();
  }

  @NonNull
  public static ActionGlobalContentGroup actionGlobalContentGroup() {
    return NavGraphDirections.actionGlobalContentGroup();
  }

  @NonNull
  public static ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment() {
    return NavGraphDirections.actionGlobalImageGalleryFragment();
  }

  @NonNull
  public static ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return NavGraphDirections.actionGlobalDynamicTimeline();
  }

  @NonNull
  public static ActionGlobalWebContent actionGlobalWebContent(@NonNull String url,
      @Nullable String title, @Nullable String html, @Nullable ThemeColor primaryColor,
      @Nullable ThemeColor secondaryColor, @Nullable ThemeColor tertiaryColor) {
    return NavGraphDirections.actionGlobalWebContent(url, title, html, primaryColor, secondaryColor, tertiaryColor);
  }

  public static NavDirections actionGlobalWebLogin() {
    return NavGraphDirections.actionGlobalWebLogin();
  }

  @NonNull
  public static ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return NavGraphDirections.actionGlobalSavedTimeline();
  }

  @NonNull
  public static ActionGlobalSettingsFragment actionGlobalSettingsFragment(
      @NonNull String settingsAnalyticsKey) {
    return NavGraphDirections.actionGlobalSettingsFragment(settingsAnalyticsKey);
  }

  @NonNull
  public static ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      @NonNull String categoryId) {
    return NavGraphDirections.actionGlobalStorefrontGroup(categoryId);
  }

  @NonNull
  public static ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  @NonNull
  public static ActionGlobalWebView actionGlobalWebView(@NonNull String url,
      @NonNull String title, boolean toolbarEnabled) {
    return NavGraphDirections.actionGlobalWebView(url, title, toolbarEnabled);
  }
}
