/*
 * Gives the gallery image screen its own handle on the app-wide navigation actions. Each static
 * method is a one-line pass-through to the NavGraphDirections method of the same name, handing
 * over its arguments unchanged and returning that result, so the class holds no state and its
 * methods can be called in any order.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.domain.ThemeColor;

public class GalleryImageFragmentDirections {
  /**
   * The private constructor stops instances being made; the class is only a holder for its static
   * methods.
   */
  private GalleryImageFragmentDirections() {
  }

  /**
   * Actions without arguments come back as plain NavDirections, so callers get no action-specific
   * setters for them.
   */
  public static NavDirections actionGlobalAnalyticsConsent() {
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  /**
   * The data string is handed over as given; nothing here checks it for null or parses it.
   */
  public static NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(
      String data) {
    return NavGraphDirections.actionGlobalAudioActions(data);
  }

  public static NavDirections actionGlobalAudioPlayer() {
    return NavGraphDirections.actionGlobalAudioPlayer();
  }

  public static NavDirections actionGlobalConsentWall() {
    return NavGraphDirections.actionGlobalConsentWall();
  }

  public static NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(String data) {
    return NavGraphDirections.actionGlobalTimelineSet(data);
  }

  public static NavDirections actionGlobalLog() {
    return NavGraphDirections.actionGlobalLog();
  }

  public static NavDirections actionGlobalLogin() {
    return NavGraphDirections.actionGlobalLogin();
  }

  public static NavGraphDirections.ActionGlobalOnboarding actionGlobalOnboarding() {
    return NavGraphDirections.actionGlobalOnboarding();
  }

  public static NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(
      String identifier) {
    return NavGraphDirections.actionGlobalPaywallDialog(identifier);
  }

  public static NavGraphDirections.ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return NavGraphDirections.actionGlobalRedeemVoucher();
  }

  public static NavDirections actionGlobalSubscribe() {
    return NavGraphDirections.actionGlobalSubscribe();
  }

  public static NavGraphDirections.ActionGlobalContentGroup actionGlobalContentGroup() {
    return NavGraphDirections.actionGlobalContentGroup();
  }

  /**
   * Returns the typed gallery action rather than plain NavDirections; ImageGalleryFragment.start
   * uses the same type to set image and story JSON before navigating.
   */
  public static NavGraphDirections.ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment(
      ) {
    return NavGraphDirections.actionGlobalImageGalleryFragment();
  }

  public static NavGraphDirections.ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return NavGraphDirections.actionGlobalDynamicTimeline();
  }

  /**
   * All six arguments keep their order; the three ThemeColor parameters share a type, so swapping
   * them would still compile yet pass the wrong colours on.
   */
  public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(String src,
      String title, String contentType, ThemeColor themePrimaryColor, ThemeColor themeSecondaryColor,
      ThemeColor themeTertiaryColor) {
    return NavGraphDirections.actionGlobalWebContent(src, title, contentType, themePrimaryColor, themeSecondaryColor, themeTertiaryColor);
  }

  public static NavDirections actionGlobalWebLogin() {
    return NavGraphDirections.actionGlobalWebLogin();
  }

  public static NavGraphDirections.ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return NavGraphDirections.actionGlobalSavedTimeline();
  }

  public static NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(
      String tabId) {
    return NavGraphDirections.actionGlobalSettingsFragment(tabId);
  }

  public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      String data) {
    return NavGraphDirections.actionGlobalStorefrontGroup(data);
  }

  public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  /**
   * The audio flag is forwarded with data and title exactly as received.
   */
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(String data,
      String title, boolean audio) {
    return NavGraphDirections.actionGlobalWebView(data, title, audio);
  }
}
