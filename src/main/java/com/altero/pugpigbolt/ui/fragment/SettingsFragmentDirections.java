/*
 * Builds the navigation actions reachable from the settings screen: two local actions carry only
 * an action id, and every other factory forwards its arguments unchanged to NavGraphDirections.
 * Callers pass the result to a navigation controller; the class keeps no state. Factories whose
 * global action takes arguments, or has its own action class, return that NavGraphDirections type
 * rather than plain NavDirections.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.ThemeColor;

public class SettingsFragmentDirections {
  /**
   * A private constructor means the class is never instantiated and is used only through its
   * static factories.
   */
  private SettingsFragmentDirections() {
  }

  @NonNull
  public static NavDirections settingsToEditTimelines() {
    // ActionOnlyNavDirections holds the action id with an empty argument bundle, so this
    // transition takes no arguments.
    return new ActionOnlyNavDirections(R.id.settings_to_edit_timelines);
  }

  @NonNull
  public static NavDirections settingsToCustomSettings() {
    // Like the action above, this passes no arguments, only the resource id of the action.
    return new ActionOnlyNavDirections(R.id.settings_to_custom_settings);
  }

  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    // From here on each factory delegates to NavGraphDirections, so global actions can be reached
    // through this class as well as directly.
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalAudioActions actionGlobalAudioActions(
      @NonNull String userInfoJson) {
    // The JSON string is passed through as is; this class neither parses nor checks it.
    return NavGraphDirections.actionGlobalAudioActions(userInfoJson);
  }

  @NonNull
  public static NavDirections actionGlobalAudioPlayer() {
    return NavGraphDirections.actionGlobalAudioPlayer();
  }

  @NonNull
  public static NavDirections actionGlobalConsentWall() {
    return NavGraphDirections.actionGlobalConsentWall();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineSet actionGlobalTimelineSet(
      @NonNull String setId) {
    // The set id is handed on unchanged, and the @NonNull annotation asks callers not to pass
    // null.
    return NavGraphDirections.actionGlobalTimelineSet(setId);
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

  @NonNull
  public static NavGraphDirections.ActionGlobalPaywallDialog actionGlobalPaywallDialog(
      @NonNull String contentItemId) {
    return NavGraphDirections.actionGlobalPaywallDialog(contentItemId);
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

  @NonNull
  public static NavGraphDirections.ActionGlobalWebContent actionGlobalWebContent(
      @NonNull String url, @NonNull String backBtnImage, @NonNull String backBtnDesc,
      @NonNull ThemeColor titlebackground, @NonNull ThemeColor titleFont,
      @NonNull ThemeColor backBtnImageColour) {
    // The six arguments go through in the same order as declared, so callers must keep the three
    // strings and three ThemeColor values in that order.
    return NavGraphDirections.actionGlobalWebContent(url, backBtnImage, backBtnDesc, titlebackground, titleFont, backBtnImageColour);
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
  public static NavGraphDirections.ActionGlobalSettingsFragment actionGlobalSettingsFragment(
      @NonNull String scrollToKey) {
    // The key is forwarded as an argument of the global settings action, so the target screen
    // receives it on arrival.
    return NavGraphDirections.actionGlobalSettingsFragment(scrollToKey);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(
      @NonNull String storefrontId) {
    // The storefront id is forwarded unchanged, like every other argument in this class.
    return NavGraphDirections.actionGlobalStorefrontGroup(storefrontId);
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  @NonNull
  public static NavGraphDirections.ActionGlobalWebView actionGlobalWebView(@NonNull String url,
      @Nullable String
          contentTypeHint, boolean showToolbar) {
    // contentTypeHint is the only parameter in this class marked @Nullable, so a null hint is
    // allowed here while the url must be present.
    return NavGraphDirections.actionGlobalWebView(url, contentTypeHint, showToolbar);
  }
}
