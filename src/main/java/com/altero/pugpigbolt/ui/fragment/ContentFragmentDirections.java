/*
 * Provides static factories for the navigation actions open to the content screen. Each factory
 * hands its parameters, in the same order, to the NavGraphDirections method of the same name and
 * returns that object directly. No fields exist, so nothing is shared between calls and any call
 * order works.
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

public class ContentFragmentDirections {
  /**
   * Blocks instantiation; the class exists only for its static factories.
   */
  private ContentFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    // Parameterless destinations like this one return plain NavDirections.
    return NavGraphDirections.actionGlobalAnalyticsConsent();
  }

  @NonNull
  public static ActionGlobalAudioActions actionGlobalAudioActions(@NonNull String itemId) {
    // itemId carries a non-null annotation, but no runtime check is made before delegating.
    return NavGraphDirections.actionGlobalAudioActions(itemId);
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
  public static ActionGlobalTimelineSet actionGlobalTimelineSet(@NonNull String setPath) {
    // setPath is passed on verbatim.
    return NavGraphDirections.actionGlobalTimelineSet(setPath);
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
  public static ActionGlobalOnboarding actionGlobalOnboarding() {
    return NavGraphDirections.actionGlobalOnboarding();
  }

  @NonNull
  public static ActionGlobalPaywallDialog actionGlobalPaywallDialog(@NonNull String articleId) {
    // Gives back ActionGlobalPaywallDialog instead of plain NavDirections, built from the given
    // articleId.
    return NavGraphDirections.actionGlobalPaywallDialog(articleId);
  }

  @NonNull
  public static ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return NavGraphDirections.actionGlobalRedeemVoucher();
  }

  @NonNull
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
      @Nullable String title, @Nullable String subtitle, @Nullable ThemeColor background,
      @Nullable ThemeColor foreground, @Nullable ThemeColor accent) {
    // Only url is required. title, subtitle and the background, foreground and accent colours may
    // each be null and keep their positions.
    return NavGraphDirections.actionGlobalWebContent(url, title, subtitle, background, foreground, accent);
  }

  @NonNull
  public static NavDirections actionGlobalWebLogin() {
    return NavGraphDirections.actionGlobalWebLogin();
  }

  @NonNull
  public static ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return NavGraphDirections.actionGlobalSavedTimeline();
  }

  @NonNull
  public static ActionGlobalSettingsFragment actionGlobalSettingsFragment(@NonNull String page) {
    // page is forwarded unchanged; the settings screen interprets it.
    return NavGraphDirections.actionGlobalSettingsFragment(page);
  }

  @NonNull
  public static ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(@NonNull String groupId) {
    // groupId is passed on without any check for null or empty.
    return NavGraphDirections.actionGlobalStorefrontGroup(groupId);
  }

  @NonNull
  public static ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return NavGraphDirections.actionGlobalTimelineGroup();
  }

  @NonNull
  public static ActionGlobalWebView actionGlobalWebView(@Nullable String url,
      @Nullable String title, boolean hideToolbar) {
    // url is nullable here, unlike in actionGlobalWebContent. hideToolbar is forwarded exactly as
    // given.
    return NavGraphDirections.actionGlobalWebView(url, title, hideToolbar);
  }
}
