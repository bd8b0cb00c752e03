/*
 * Builds the requests for the app's global navigation actions, each pairing an action id with the
 * arguments its destination expects. Each static factory returns either an ActionOnlyNavDirections
 * that carries only an action id, or an instance of one of the nested classes that also carries
 * arguments. Required arguments go through the factory into a private constructor that rejects
 * null. Optional ones are added afterwards through chained setters that return the same instance.
 * Each nested class keeps its values in its own private map keyed by bundle key, and getArguments
 * copies that map into a fresh Bundle, writing a fixed default for every key a constructor does
 * not fill. The Navigation library then reads getActionId and getArguments from the returned
 * NavDirections, while equals, hashCode and toString work from the same map plus the action id.
 */
package com.altero.pugpigbolt;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.domain.ThemeColor;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Used only through its static factories and the nested types they return; the private constructor
 * keeps callers from creating an instance of the holder itself.
 */
public class NavGraphDirections {
  private NavGraphDirections() {
  }

  /**
   * Actions without arguments return an ActionOnlyNavDirections, whose argument Bundle is empty,
   * so the destination receives nothing beyond the action id; a new object is built on every call.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return new ActionOnlyNavDirections(R.id.action_global_analytics_consent);
  }

  /**
   * The payload is the only argument and it is required, so it is taken here rather than through a
   * setter; a null value reaches the private constructor and is rejected there with
   * IllegalArgumentException, because the annotation alone does not stop null at run time.
   */
  @NonNull
  public static ActionGlobalAudioActions actionGlobalAudioActions(
      @NonNull String payload) {
    return new ActionGlobalAudioActions(payload);
  }

  @NonNull
  public static NavDirections actionGlobalAudioPlayer() {
    return new ActionOnlyNavDirections(R.id.action_global_audio_player);
  }

  @NonNull
  public static NavDirections actionGlobalConsentWall() {
    return new ActionOnlyNavDirections(R.id.action_global_consent_wall);
  }

  /**
   * Only the set string is required; the three onboarding flags are optional, are chained onto the
   * returned object, and otherwise reach the destination as false.
   */
  @NonNull
  public static ActionGlobalTimelineSet actionGlobalTimelineSet(@NonNull String set) {
    return new ActionGlobalTimelineSet(set);
  }

  @NonNull
  public static NavDirections actionGlobalLog() {
    return new ActionOnlyNavDirections(R.id.action_global_log);
  }

  @NonNull
  public static NavDirections actionGlobalLogin() {
    return new ActionOnlyNavDirections(R.id.action_global_login);
  }

  /**
   * Takes no parameters but still returns a dedicated type, because the destination has an
   * optional slide_in flag that callers may set on the result before navigating.
   */
  @NonNull
  public static ActionGlobalOnboarding actionGlobalOnboarding() {
    return new ActionGlobalOnboarding();
  }

  /**
   * storyJson is mandatory and checked for null in the constructor, while tabGroup and filterGroup
   * can be chained on afterwards and are written to the bundle as null when left unset.
   */
  @NonNull
  public static ActionGlobalPaywallDialog actionGlobalPaywallDialog(@NonNull String storyJson) {
    return new ActionGlobalPaywallDialog(storyJson);
  }

  /**
   * The voucher code is optional, so the factory takes nothing; if setCode is never called, the
   * bundle still carries a code key mapped to null.
   */
  @NonNull
  public static ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return new ActionGlobalRedeemVoucher();
  }

  @NonNull
  public static NavDirections actionGlobalSubscribe() {
    return new ActionOnlyNavDirections(R.id.action_global_subscribe);
  }

  /**
   * All six of the destination's arguments are optional, so callers start from an empty object and
   * chain setters such as setJson, setUrl or setSourceScreen before navigating.
   */
  @NonNull
  public static ActionGlobalContentGroup actionGlobalContentGroup() {
    return new ActionGlobalContentGroup();
  }

  /**
   * Both gallery arguments are optional strings set through setters, so this returns an empty
   * object whose bundle holds imageJson and storyJson as null until they are set.
   */
  @NonNull
  public static ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment() {
    return new ActionGlobalImageGalleryFragment();
  }

  /**
   * Every argument is optional and chained on later; the bundle keys of this type are snake_case,
   * such as feed_id and analytics_screen_group, even though the setters use camelCase names, so a
   * receiver must read the snake_case keys.
   */
  @NonNull
  public static ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return new ActionGlobalDynamicTimeline();
  }

  /**
   * Five parameters are required and rejected when null; source alone may be null and is still
   * stored, so the bundle always contains a source key. The three ThemeColor values travel as
   * Parcelable or Serializable, depending on which interface ThemeColor implements.
   */
  @NonNull
  public static ActionGlobalWebContent actionGlobalWebContent(@NonNull String targetUri,
      String source, @NonNull String analyticsScreenName, @NonNull ThemeColor backgroundColour,
      @NonNull ThemeColor toolbarTintColour, @NonNull ThemeColor toolbarBackgroundColour) {
    return new ActionGlobalWebContent(targetUri, source, analyticsScreenName, backgroundColour, toolbarTintColour, toolbarBackgroundColour);
  }

  @NonNull
  public static NavDirections actionGlobalWebLogin() {
    return new ActionOnlyNavDirections(R.id.action_global_web_login);
  }

  /**
   * No parameters here, even though setGroup rejects null; when setGroup is never called, the
   * bundle falls back to the group string UNKNOWN.
   */
  @NonNull
  public static ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return new ActionGlobalSavedTimeline();
  }

  /**
   * The settings screen name is required and validated in the constructor, while is_root stays
   * optional and defaults to false in the bundle.
   */
  @NonNull
  public static ActionGlobalSettingsFragment actionGlobalSettingsFragment(@NonNull String name) {
    return new ActionGlobalSettingsFragment(name);
  }

  /**
   * group is required here, unlike the saved timeline action where it is optional; filter, params
   * and is_root are added by setters and have bundle defaults of null, the literal {} and false.
   */
  @NonNull
  public static ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(@NonNull String group) {
    return new ActionGlobalStorefrontGroup(group);
  }

  /**
   * Returns an object with every argument unset; each of the nine keys gets a default in
   * getArguments, so navigating right away is possible without calling any setter.
   */
  @NonNull
  public static ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return new ActionGlobalTimelineGroup();
  }

  /**
   * name and url are required and null-checked in the constructor; isScrollable is a primitive, so
   * it always has a value and is stored at construction, whereas is_root and is_unmanaged stay
   * optional.
   */
  @NonNull
  public static ActionGlobalWebView actionGlobalWebView(@NonNull String name, @NonNull String url,
      boolean isScrollable) {
    return new ActionGlobalWebView(name, url, isScrollable);
  }

  /**
   * Directions whose one argument, payload, is required, so the constructor and setPayload both
   * guarantee the key is present and non-null.
   */
  public static class ActionGlobalAudioActions implements NavDirections {
    /**
     * Raw, unparameterised map from bundle key to value; each getter casts the value back to its
     * type, which is why those methods suppress unchecked warnings. Presence of a key, not just
     * its value, matters to equals.
     */
    private final HashMap arguments = new HashMap();

    /**
     * Private so the only way in is the static factory, which forces the payload to be supplied up
     * front.
     */
    private ActionGlobalAudioActions(@NonNull String payload) {
      if (payload == null) {
        throw new IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("payload", payload);
    }

    @NonNull
    public ActionGlobalAudioActions setPayload(@NonNull String payload) {
      if (payload == null) {
        throw new IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("payload", payload);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // A fresh Bundle is built on every call, so a setter used after one bundle was taken affects
      // only later calls, not bundles already handed out.
      Bundle __outBundle = new Bundle();
      // The key is always present because the constructor stores it, so this branch is always
      // taken and no default exists for payload.
      if (arguments.containsKey("payload")) {
        String payload = (String) arguments.get("payload");
        __outBundle.putString("payload", payload);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      // Fixed for the class; the Navigation library looks this id up in the navigation graph to
      // pick the destination.
      return R.id.action_global_audio_actions;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPayload() {
      // Returns exactly what the constructor or setPayload stored, so it is never null under the
      // checks above.
      return (String) arguments.get("payload");
    }

    @Override
    public boolean equals(Object object) {
      // Same instance short-cuts to true; otherwise the other object must be of exactly this
      // class, since getClass is compared rather than tested with instanceof.
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalAudioActions that = (ActionGlobalAudioActions) object;
      // Both objects must agree on whether the key was stored before their values are compared.
      if (arguments.containsKey("payload") != that.arguments.containsKey("payload")) {
        return false;
      }
      // Null-safe value comparison: two nulls count as equal, and a null against a non-null value
      // does not.
      if (getPayload() != null ? !getPayload().equals(that.getPayload()) : that.getPayload() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      // Standard 31-multiplier hash over payload then action id, with int overflow simply
      // wrapping. Example: with payload hash p and action id a, result goes 1, then 31 + p, then
      // 31 × (31 + p) + a, which is 961 + 31p + a.
      int result = 1;
      result = 31 * result + (getPayload() != null ? getPayload().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Readable form for logs only; nothing parses it, so changing its layout affects only
      // printed output.
      return "ActionGlobalAudioActions(actionId=" + getActionId() + "){"
          + "payload=" + getPayload()
          + "}";
    }
  }

  /**
   * Carries a required set string plus three optional onboarding flags that default to false.
   */
  public static class ActionGlobalTimelineSet implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalTimelineSet(@NonNull String set) {
      if (set == null) {
        throw new IllegalArgumentException("Argument \"set\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("set", set);
    }

    @NonNull
    public ActionGlobalTimelineSet setSet(@NonNull String set) {
      if (set == null) {
        throw new IllegalArgumentException("Argument \"set\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("set", set);
      return this;
    }

    /**
     * Autoboxes the flag into the map; once stored, it replaces the false default that
     * getArguments would otherwise write for this key.
     */
    @NonNull
    public ActionGlobalTimelineSet setIsOnboarding(boolean isOnboarding) {
      this.arguments.put("isOnboarding", isOnboarding);
      return this;
    }

    @NonNull
    public ActionGlobalTimelineSet setIsOnboardingNavigationVisible(
        boolean isOnboardingNavigationVisible) {
      this.arguments.put("isOnboardingNavigationVisible", isOnboardingNavigationVisible);
      return this;
    }

    @NonNull
    public ActionGlobalTimelineSet setIsLastOnboarding(boolean isLastOnboarding) {
      this.arguments.put("isLastOnboarding", isLastOnboarding);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Every key ends up in the bundle: set is always there from the constructor, and each flag
      // carries either its stored value or false. Example: after only setIsLastOnboarding(true),
      // the bundle holds the set string, isOnboarding false, isOnboardingNavigationVisible false
      // and isLastOnboarding true.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("set")) {
        String set = (String) arguments.get("set");
        __outBundle.putString("set", set);
      }
      if (arguments.containsKey("isOnboarding")) {
        // Only setIsOnboarding writes this key, and it always stores a Boolean, so the cast
        // unboxes a real value whenever the key is present.
        boolean isOnboarding = (boolean) arguments.get("isOnboarding");
        __outBundle.putBoolean("isOnboarding", isOnboarding);
      } else {
        __outBundle.putBoolean("isOnboarding", false);
      }
      if (arguments.containsKey("isOnboardingNavigationVisible")) {
        boolean isOnboardingNavigationVisible = (boolean) arguments.get("isOnboardingNavigationVisible");
        __outBundle.putBoolean("isOnboardingNavigationVisible", isOnboardingNavigationVisible);
      } else {
        __outBundle.putBoolean("isOnboardingNavigationVisible", false);
      }
      if (arguments.containsKey("isLastOnboarding")) {
        boolean isLastOnboarding = (boolean) arguments.get("isLastOnboarding");
        __outBundle.putBoolean("isLastOnboarding", isLastOnboarding);
      } else {
        __outBundle.putBoolean("isLastOnboarding", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_timeline_set;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSet() {
      return (String) arguments.get("set");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsOnboarding() {
      return (boolean) arguments.get("isOnboarding");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsOnboardingNavigationVisible() {
      return (boolean) arguments.get("isOnboardingNavigationVisible");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsLastOnboarding() {
      return (boolean) arguments.get("isLastOnboarding");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalTimelineSet that = (ActionGlobalTimelineSet) object;
      if (arguments.containsKey("set") != that.arguments.containsKey("set")) {
        return false;
      }
      if (getSet() != null ? !getSet().equals(that.getSet()) : that.getSet() != null) {
        return false;
      }
      // An object that never called setIsOnboarding differs here from one that called
      // setIsOnboarding(false), even though both produce identical bundles, because the presence
      // of a key is compared before its value.
      if (arguments.containsKey("isOnboarding") != that.arguments.containsKey("isOnboarding")) {
        return false;
      }
      if (getIsOnboarding() != that.getIsOnboarding()) {
        return false;
      }
      if (arguments.containsKey("isOnboardingNavigationVisible") != that.arguments.containsKey("isOnboardingNavigationVisible")) {
        return false;
      }
      if (getIsOnboardingNavigationVisible() != that.getIsOnboardingNavigationVisible()) {
        return false;
      }
      if (arguments.containsKey("isLastOnboarding") != that.arguments.containsKey("isLastOnboarding")) {
        return false;
      }
      if (getIsLastOnboarding() != that.getIsLastOnboarding()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getSet() != null ? getSet().hashCode() : 0);
      // Each flag adds 1 for true and 0 for false at its step. Example: with set hash s,
      // isOnboarding true, the other flags false and action id a, the steps give 31 + s, then
      // 31(31 + s) + 1, then two multiplications by 31 adding 0, and finally × 31 + a.
      result = 31 * result + (getIsOnboarding() ? 1 : 0);
      result = 31 * result + (getIsOnboardingNavigationVisible() ? 1 : 0);
      result = 31 * result + (getIsLastOnboarding() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Prints values through the getters, so it shows only what was stored, not the defaults used
      // in the bundle.
      return "ActionGlobalTimelineSet(actionId=" + getActionId() + "){"
          + "set=" + getSet()
          + ", isOnboarding=" + getIsOnboarding()
          + ", isOnboardingNavigationVisible=" + getIsOnboardingNavigationVisible()
          + ", isLastOnboarding=" + getIsLastOnboarding()
          + "}";
    }
  }

  /**
   * Carries one optional flag whose bundle key is slide_in, not the camelCase name used by the
   * setter and getter.
   */
  public static class ActionGlobalOnboarding implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalOnboarding() {
    }

    @NonNull
    public ActionGlobalOnboarding setSlideIn(boolean slideIn) {
      // The map key is slide_in so it matches the bundle key used by getArguments and by the
      // destination.
      this.arguments.put("slide_in", slideIn);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // False is written when the flag was never set, so the receiver always finds a boolean under
      // slide_in.
      if (arguments.containsKey("slide_in")) {
        boolean slideIn = (boolean) arguments.get("slide_in");
        __outBundle.putBoolean("slide_in", slideIn);
      } else {
        __outBundle.putBoolean("slide_in", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_onboarding;
    }

    @SuppressWarnings("unchecked")
    public boolean getSlideIn() {
      return (boolean) arguments.get("slide_in");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      // Both presence and value of slide_in must match, followed by the fixed action id, for two
      // onboarding directions to be equal.
      ActionGlobalOnboarding that = (ActionGlobalOnboarding) object;
      if (arguments.containsKey("slide_in") != that.arguments.containsKey("slide_in")) {
        return false;
      }
      if (getSlideIn() != that.getSlideIn()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getSlideIn() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalOnboarding(actionId=" + getActionId() + "){"
          + "slideIn=" + getSlideIn()
          + "}";
    }
  }

  /**
   * Paywall directions need the story as a JSON string; the tab and filter groups are optional,
   * nullable strings.
   */
  public static class ActionGlobalPaywallDialog implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalPaywallDialog(@NonNull String storyJson) {
      if (storyJson == null) {
        throw new IllegalArgumentException("Argument \"storyJson\" is marked as non-null but was passed a null value.");
      }
      // Stored only after the null check above, so the map never holds a null storyJson.
      this.arguments.put("storyJson", storyJson);
    }

    @NonNull
    public ActionGlobalPaywallDialog setStoryJson(@NonNull String storyJson) {
      if (storyJson == null) {
        throw new IllegalArgumentException("Argument \"storyJson\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("storyJson", storyJson);
      return this;
    }

    /**
     * Accepts null without complaint; a stored null still counts as present in equals, unlike a
     * key that was never set, though both put null in the bundle.
     */
    @NonNull
    public ActionGlobalPaywallDialog setTabGroup(String tabGroup) {
      this.arguments.put("tabGroup", tabGroup);
      return this;
    }

    @NonNull
    public ActionGlobalPaywallDialog setFilterGroup(String filterGroup) {
      this.arguments.put("filterGroup", filterGroup);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // Always true, because the constructor requires storyJson; no default branch is needed.
      if (arguments.containsKey("storyJson")) {
        String storyJson = (String) arguments.get("storyJson");
        __outBundle.putString("storyJson", storyJson);
      }
      // When tabGroup was never set, null is written on purpose, so the bundle contains the key
      // either way and a receiver sees it as present, mapped to null.
      if (arguments.containsKey("tabGroup")) {
        String tabGroup = (String) arguments.get("tabGroup");
        __outBundle.putString("tabGroup", tabGroup);
      } else {
        __outBundle.putString("tabGroup", null);
      }
      if (arguments.containsKey("filterGroup")) {
        String filterGroup = (String) arguments.get("filterGroup");
        __outBundle.putString("filterGroup", filterGroup);
      } else {
        __outBundle.putString("filterGroup", null);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_paywall_dialog;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getStoryJson() {
      return (String) arguments.get("storyJson");
    }

    @SuppressWarnings("unchecked")
    public String getTabGroup() {
      // Returns null both when tabGroup was never set and when it was set to null; equals is the
      // only place that tells these two cases apart.
      return (String) arguments.get("tabGroup");
    }

    @SuppressWarnings("unchecked")
    public String getFilterGroup() {
      return (String) arguments.get("filterGroup");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalPaywallDialog that = (ActionGlobalPaywallDialog) object;
      if (arguments.containsKey("storyJson") != that.arguments.containsKey("storyJson")) {
        return false;
      }
      if (getStoryJson() != null ? !getStoryJson().equals(that.getStoryJson()) : that.getStoryJson() != null) {
        return false;
      }
      if (arguments.containsKey("tabGroup") != that.arguments.containsKey("tabGroup")) {
        return false;
      }
      // Null-safe string comparison: two unset or null tab groups match, while null against any
      // text does not.
      if (getTabGroup() != null ? !getTabGroup().equals(that.getTabGroup()) : that.getTabGroup() != null) {
        return false;
      }
      if (arguments.containsKey("filterGroup") != that.arguments.containsKey("filterGroup")) {
        return false;
      }
      if (getFilterGroup() != null ? !getFilterGroup().equals(that.getFilterGroup()) : that.getFilterGroup() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getStoryJson() != null ? getStoryJson().hashCode() : 0);
      // A null tab or filter group adds 0 at its step, so an unset group and one explicitly set to
      // null hash the same.
      result = 31 * result + (getTabGroup() != null ? getTabGroup().hashCode() : 0);
      result = 31 * result + (getFilterGroup() != null ? getFilterGroup().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalPaywallDialog(actionId=" + getActionId() + "){"
          + "storyJson=" + getStoryJson()
          + ", tabGroup=" + getTabGroup()
          + ", filterGroup=" + getFilterGroup()
          + "}";
    }
  }

  /**
   * Voucher redemption directions with one optional, nullable code string.
   */
  public static class ActionGlobalRedeemVoucher implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalRedeemVoucher() {
    }

    @NonNull
    public ActionGlobalRedeemVoucher setCode(String code) {
      this.arguments.put("code", code);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // Without setCode, code maps to null in the bundle, so the receiver always finds the key
      // present.
      if (arguments.containsKey("code")) {
        String code = (String) arguments.get("code");
        __outBundle.putString("code", code);
      } else {
        __outBundle.putString("code", null);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_redeem_voucher;
    }

    @SuppressWarnings("unchecked")
    public String getCode() {
      return (String) arguments.get("code");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalRedeemVoucher that = (ActionGlobalRedeemVoucher) object;
      // Presence is compared before value, so setCode(null) and never calling setCode compare
      // unequal here even though their bundles are identical.
      if (arguments.containsKey("code") != that.arguments.containsKey("code")) {
        return false;
      }
      if (getCode() != null ? !getCode().equals(that.getCode()) : that.getCode() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getCode() != null ? getCode().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalRedeemVoucher(actionId=" + getActionId() + "){"
          + "code=" + getCode()
          + "}";
    }
  }

  /**
   * Content group directions where every argument is optional; only sourceScreen refuses null once
   * it is set.
   */
  public static class ActionGlobalContentGroup implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalContentGroup() {
    }

    @NonNull
    public ActionGlobalContentGroup setJson(String json) {
      this.arguments.put("json", json);
      return this;
    }

    /**
     * The only null-checked setter of this class, even though sourceScreen is not required at
     * construction; when never set, getArguments writes an empty string rather than null.
     */
    @NonNull
    public ActionGlobalContentGroup setSourceScreen(@NonNull String sourceScreen) {
      if (sourceScreen == null) {
        throw new IllegalArgumentException("Argument \"sourceScreen\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("sourceScreen", sourceScreen);
      return this;
    }

    @NonNull
    public ActionGlobalContentGroup setUrl(String url) {
      this.arguments.put("url", url);
      return this;
    }

    @NonNull
    public ActionGlobalContentGroup setFeedId(String feedId) {
      this.arguments.put("feedId", feedId);
      return this;
    }

    @NonNull
    public ActionGlobalContentGroup setFeedReference(String feedReference) {
      this.arguments.put("feedReference", feedReference);
      return this;
    }

    @NonNull
    public ActionGlobalContentGroup setRetainCarouselState(boolean retainCarouselState) {
      this.arguments.put("retainCarouselState", retainCarouselState);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // The four nullable strings default to null when unset, while sourceScreen defaults to an
      // empty string and retainCarouselState defaults to false.
      if (arguments.containsKey("json")) {
        String json = (String) arguments.get("json");
        __outBundle.putString("json", json);
      } else {
        __outBundle.putString("json", null);
      }
      // Empty string, not null, is the fallback here, matching the non-null rule that
      // setSourceScreen enforces when it is used.
      if (arguments.containsKey("sourceScreen")) {
        String sourceScreen = (String) arguments.get("sourceScreen");
        __outBundle.putString("sourceScreen", sourceScreen);
      } else {
        __outBundle.putString("sourceScreen", "");
      }
      if (arguments.containsKey("url")) {
        String url = (String) arguments.get("url");
        __outBundle.putString("url", url);
      } else {
        __outBundle.putString("url", null);
      }
      if (arguments.containsKey("feedId")) {
        String feedId = (String) arguments.get("feedId");
        __outBundle.putString("feedId", feedId);
      } else {
        __outBundle.putString("feedId", null);
      }
      if (arguments.containsKey("feedReference")) {
        String feedReference = (String) arguments.get("feedReference");
        __outBundle.putString("feedReference", feedReference);
      } else {
        __outBundle.putString("feedReference", null);
      }
      if (arguments.containsKey("retainCarouselState")) {
        boolean retainCarouselState = (boolean) arguments.get("retainCarouselState");
        __outBundle.putBoolean("retainCarouselState", retainCarouselState);
      } else {
        __outBundle.putBoolean("retainCarouselState", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_content_group;
    }

    @SuppressWarnings("unchecked")
    public String getJson() {
      return (String) arguments.get("json");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSourceScreen() {
      // Reads the map only, so before setSourceScreen is called it returns null, not the empty
      // string that getArguments writes.
      return (String) arguments.get("sourceScreen");
    }

    @SuppressWarnings("unchecked")
    public String getUrl() {
      return (String) arguments.get("url");
    }

    @SuppressWarnings("unchecked")
    public String getFeedId() {
      return (String) arguments.get("feedId");
    }

    @SuppressWarnings("unchecked")
    public String getFeedReference() {
      return (String) arguments.get("feedReference");
    }

    @SuppressWarnings("unchecked")
    public boolean getRetainCarouselState() {
      return (boolean) arguments.get("retainCarouselState");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalContentGroup that = (ActionGlobalContentGroup) object;
      if (arguments.containsKey("json") != that.arguments.containsKey("json")) {
        return false;
      }
      if (getJson() != null ? !getJson().equals(that.getJson()) : that.getJson() != null) {
        return false;
      }
      if (arguments.containsKey("sourceScreen") != that.arguments.containsKey("sourceScreen")) {
        return false;
      }
      if (getSourceScreen() != null ? !getSourceScreen().equals(that.getSourceScreen()) : that.getSourceScreen() != null) {
        return false;
      }
      if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
        return false;
      }
      if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
        return false;
      }
      if (arguments.containsKey("feedId") != that.arguments.containsKey("feedId")) {
        return false;
      }
      if (getFeedId() != null ? !getFeedId().equals(that.getFeedId()) : that.getFeedId() != null) {
        return false;
      }
      if (arguments.containsKey("feedReference") != that.arguments.containsKey("feedReference")) {
        return false;
      }
      if (getFeedReference() != null ? !getFeedReference().equals(that.getFeedReference()) : that.getFeedReference() != null) {
        return false;
      }
      if (arguments.containsKey("retainCarouselState") != that.arguments.containsKey("retainCarouselState")) {
        return false;
      }
      if (getRetainCarouselState() != that.getRetainCarouselState()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Five string fields feed the hash in declaration order, a null adding 0, then the carousel
      // flag as 1 or 0, then the action id; reordering these lines would change every hash value.
      result = 31 * result + (getJson() != null ? getJson().hashCode() : 0);
      result = 31 * result + (getSourceScreen() != null ? getSourceScreen().hashCode() : 0);
      result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
      result = 31 * result + (getFeedId() != null ? getFeedId().hashCode() : 0);
      result = 31 * result + (getFeedReference() != null ? getFeedReference().hashCode() : 0);
      result = 31 * result + (getRetainCarouselState() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalContentGroup(actionId=" + getActionId() + "){"
          + "json=" + getJson()
          + ", sourceScreen=" + getSourceScreen()
          + ", url=" + getUrl()
          + ", feedId=" + getFeedId()
          + ", feedReference=" + getFeedReference()
          + ", retainCarouselState=" + getRetainCarouselState()
          + "}";
    }
  }

  /**
   * Gallery directions with two optional JSON strings; unlike the paywall action, storyJson here
   * may be omitted or null.
   */
  public static class ActionGlobalImageGalleryFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalImageGalleryFragment() {
    }

    @NonNull
    public ActionGlobalImageGalleryFragment setImageJson(String imageJson) {
      this.arguments.put("imageJson", imageJson);
      return this;
    }

    @NonNull
    public ActionGlobalImageGalleryFragment setStoryJson(String storyJson) {
      this.arguments.put("storyJson", storyJson);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // Unset gallery strings are written as null, so both keys always appear in the bundle.
      if (arguments.containsKey("imageJson")) {
        String imageJson = (String) arguments.get("imageJson");
        __outBundle.putString("imageJson", imageJson);
      } else {
        __outBundle.putString("imageJson", null);
      }
      if (arguments.containsKey("storyJson")) {
        String storyJson = (String) arguments.get("storyJson");
        __outBundle.putString("storyJson", storyJson);
      } else {
        __outBundle.putString("storyJson", null);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_image_gallery_fragment;
    }

    @SuppressWarnings("unchecked")
    public String getImageJson() {
      return (String) arguments.get("imageJson");
    }

    @SuppressWarnings("unchecked")
    public String getStoryJson() {
      return (String) arguments.get("storyJson");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalImageGalleryFragment that = (ActionGlobalImageGalleryFragment) object;
      if (arguments.containsKey("imageJson") != that.arguments.containsKey("imageJson")) {
        return false;
      }
      if (getImageJson() != null ? !getImageJson().equals(that.getImageJson()) : that.getImageJson() != null) {
        return false;
      }
      if (arguments.containsKey("storyJson") != that.arguments.containsKey("storyJson")) {
        return false;
      }
      if (getStoryJson() != null ? !getStoryJson().equals(that.getStoryJson()) : that.getStoryJson() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getImageJson() != null ? getImageJson().hashCode() : 0);
      result = 31 * result + (getStoryJson() != null ? getStoryJson().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalImageGalleryFragment(actionId=" + getActionId() + "){"
          + "imageJson=" + getImageJson()
          + ", storyJson=" + getStoryJson()
          + "}";
    }
  }

  /**
   * Dynamic timeline directions, all optional, using snake_case map and bundle keys.
   */
  public static class ActionGlobalDynamicTimeline implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalDynamicTimeline() {
    }

    @NonNull
    public ActionGlobalDynamicTimeline setFeedId(String feedId) {
      // Stored under feed_id, the same key getArguments and equals use; keeping these three places
      // in step is required, since the setter name does not match the key.
      this.arguments.put("feed_id", feedId);
      return this;
    }

    @NonNull
    public ActionGlobalDynamicTimeline setDynamicFeed(String dynamicFeed) {
      this.arguments.put("dynamic_feed", dynamicFeed);
      return this;
    }

    @NonNull
    public ActionGlobalDynamicTimeline setStoryAnchorId(String storyAnchorId) {
      this.arguments.put("story_anchor_id", storyAnchorId);
      return this;
    }

    /**
     * The error message names the snake_case key rather than the Java parameter name, so it
     * matches what appears in the bundle.
     */
    @NonNull
    public ActionGlobalDynamicTimeline setAnalyticsScreenGroup(@NonNull String analyticsScreenGroup) {
      if (analyticsScreenGroup == null) {
        throw new IllegalArgumentException("Argument \"analytics_screen_group\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("analytics_screen_group", analyticsScreenGroup);
      return this;
    }

    /**
     * Unlike the screen and filter groups, the tab group accepts null and defaults to null in the
     * bundle.
     */
    @NonNull
    public ActionGlobalDynamicTimeline setAnalyticsTabGroup(String analyticsTabGroup) {
      this.arguments.put("analytics_tab_group", analyticsTabGroup);
      return this;
    }

    @NonNull
    public ActionGlobalDynamicTimeline setAnalyticsFilterGroup(
        @NonNull String analyticsFilterGroup) {
      if (analyticsFilterGroup == null) {
        throw new IllegalArgumentException("Argument \"analytics_filter_group\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("analytics_filter_group", analyticsFilterGroup);
      return this;
    }

    @NonNull
    public ActionGlobalDynamicTimeline setRetainCarouselState(boolean retainCarouselState) {
      this.arguments.put("retain_carousel_state", retainCarouselState);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Defaults differ per key: feed_id, dynamic_feed, story_anchor_id and analytics_tab_group
      // fall back to null, analytics_screen_group and analytics_filter_group to an empty string,
      // and retain_carousel_state to false.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("feed_id")) {
        String feedId = (String) arguments.get("feed_id");
        __outBundle.putString("feed_id", feedId);
      } else {
        __outBundle.putString("feed_id", null);
      }
      if (arguments.containsKey("dynamic_feed")) {
        String dynamicFeed = (String) arguments.get("dynamic_feed");
        __outBundle.putString("dynamic_feed", dynamicFeed);
      } else {
        __outBundle.putString("dynamic_feed", null);
      }
      if (arguments.containsKey("story_anchor_id")) {
        String storyAnchorId = (String) arguments.get("story_anchor_id");
        __outBundle.putString("story_anchor_id", storyAnchorId);
      } else {
        __outBundle.putString("story_anchor_id", null);
      }
      // Empty-string fallback, in line with the non-null rule of setAnalyticsScreenGroup; the
      // tab-group branch below uses null instead.
      if (arguments.containsKey("analytics_screen_group")) {
        String analyticsScreenGroup = (String) arguments.get("analytics_screen_group");
        __outBundle.putString("analytics_screen_group", analyticsScreenGroup);
      } else {
        __outBundle.putString("analytics_screen_group", "");
      }
      if (arguments.containsKey("analytics_tab_group")) {
        String analyticsTabGroup = (String) arguments.get("analytics_tab_group");
        __outBundle.putString("analytics_tab_group", analyticsTabGroup);
      } else {
        __outBundle.putString("analytics_tab_group", null);
      }
      if (arguments.containsKey("analytics_filter_group")) {
        String analyticsFilterGroup = (String) arguments.get("analytics_filter_group");
        __outBundle.putString("analytics_filter_group", analyticsFilterGroup);
      } else {
        __outBundle.putString("analytics_filter_group", "");
      }
      if (arguments.containsKey("retain_carousel_state")) {
        boolean retainCarouselState = (boolean) arguments.get("retain_carousel_state");
        __outBundle.putBoolean("retain_carousel_state", retainCarouselState);
      } else {
        __outBundle.putBoolean("retain_carousel_state", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_dynamic_timeline;
    }

    @SuppressWarnings("unchecked")
    public String getFeedId() {
      return (String) arguments.get("feed_id");
    }

    @SuppressWarnings("unchecked")
    public String getDynamicFeed() {
      return (String) arguments.get("dynamic_feed");
    }

    @SuppressWarnings("unchecked")
    public String getStoryAnchorId() {
      return (String) arguments.get("story_anchor_id");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAnalyticsScreenGroup() {
      // Reads the map only, so before setAnalyticsScreenGroup it yields null, not the empty string
      // that getArguments writes.
      return (String) arguments.get("analytics_screen_group");
    }

    @SuppressWarnings("unchecked")
    public String getAnalyticsTabGroup() {
      return (String) arguments.get("analytics_tab_group");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAnalyticsFilterGroup() {
      return (String) arguments.get("analytics_filter_group");
    }

    @SuppressWarnings("unchecked")
    public boolean getRetainCarouselState() {
      return (boolean) arguments.get("retain_carousel_state");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalDynamicTimeline that = (ActionGlobalDynamicTimeline) object;
      // Each of the seven keys is compared for presence and then value, in the same order as
      // getArguments; the action id is checked last.
      if (arguments.containsKey("feed_id") != that.arguments.containsKey("feed_id")) {
        return false;
      }
      if (getFeedId() != null ? !getFeedId().equals(that.getFeedId()) : that.getFeedId() != null) {
        return false;
      }
      if (arguments.containsKey("dynamic_feed") != that.arguments.containsKey("dynamic_feed")) {
        return false;
      }
      if (getDynamicFeed() != null ? !getDynamicFeed().equals(that.getDynamicFeed()) : that.getDynamicFeed() != null) {
        return false;
      }
      if (arguments.containsKey("story_anchor_id") != that.arguments.containsKey("story_anchor_id")) {
        return false;
      }
      if (getStoryAnchorId() != null ? !getStoryAnchorId().equals(that.getStoryAnchorId()) : that.getStoryAnchorId() != null) {
        return false;
      }
      if (arguments.containsKey("analytics_screen_group") != that.arguments.containsKey("analytics_screen_group")) {
        return false;
      }
      if (getAnalyticsScreenGroup() != null ? !getAnalyticsScreenGroup().equals(that.getAnalyticsScreenGroup()) : that.getAnalyticsScreenGroup() != null) {
        return false;
      }
      if (arguments.containsKey("analytics_tab_group") != that.arguments.containsKey("analytics_tab_group")) {
        return false;
      }
      if (getAnalyticsTabGroup() != null ? !getAnalyticsTabGroup().equals(that.getAnalyticsTabGroup()) : that.getAnalyticsTabGroup() != null) {
        return false;
      }
      if (arguments.containsKey("analytics_filter_group") != that.arguments.containsKey("analytics_filter_group")) {
        return false;
      }
      if (getAnalyticsFilterGroup() != null ? !getAnalyticsFilterGroup().equals(that.getAnalyticsFilterGroup()) : that.getAnalyticsFilterGroup() != null) {
        return false;
      }
      if (arguments.containsKey("retain_carousel_state") != that.arguments.containsKey("retain_carousel_state")) {
        return false;
      }
      if (getRetainCarouselState() != that.getRetainCarouselState()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getFeedId() != null ? getFeedId().hashCode() : 0);
      result = 31 * result + (getDynamicFeed() != null ? getDynamicFeed().hashCode() : 0);
      result = 31 * result + (getStoryAnchorId() != null ? getStoryAnchorId().hashCode() : 0);
      result = 31 * result + (getAnalyticsScreenGroup() != null ? getAnalyticsScreenGroup().hashCode() : 0);
      result = 31 * result + (getAnalyticsTabGroup() != null ? getAnalyticsTabGroup().hashCode() : 0);
      result = 31 * result + (getAnalyticsFilterGroup() != null ? getAnalyticsFilterGroup().hashCode() : 0);
      result = 31 * result + (getRetainCarouselState() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalDynamicTimeline(actionId=" + getActionId() + "){"
          + "feedId=" + getFeedId()
          + ", dynamicFeed=" + getDynamicFeed()
          + ", storyAnchorId=" + getStoryAnchorId()
          + ", analyticsScreenGroup=" + getAnalyticsScreenGroup()
          + ", analyticsTabGroup=" + getAnalyticsTabGroup()
          + ", analyticsFilterGroup=" + getAnalyticsFilterGroup()
          + ", retainCarouselState=" + getRetainCarouselState()
          + "}";
    }
  }

  /**
   * Web content directions with six constructor arguments, including three ThemeColor values, plus
   * optional font, title and unmanaged flag.
   */
  public static class ActionGlobalWebContent implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Each argument is checked and then stored in turn, so a null analyticsScreenName throws after
     * targetUri and source are already in the map; the exception discards the half-built object,
     * so no caller ever sees it.
     */
    private ActionGlobalWebContent(@NonNull String targetUri, String source,
        @NonNull String analyticsScreenName, @NonNull ThemeColor backgroundColour,
        @NonNull ThemeColor toolbarTintColour, @NonNull ThemeColor toolbarBackgroundColour) {
      if (targetUri == null) {
        throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("targetUri", targetUri);
      // Stored without a check, so source may be null yet is still present in the map and later in
      // the bundle.
      this.arguments.put("source", source);
      if (analyticsScreenName == null) {
        throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("analyticsScreenName", analyticsScreenName);
      if (backgroundColour == null) {
        throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("backgroundColour", backgroundColour);
      if (toolbarTintColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarTintColour", toolbarTintColour);
      if (toolbarBackgroundColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
    }

    @NonNull
    public ActionGlobalWebContent setTargetUri(@NonNull String targetUri) {
      if (targetUri == null) {
        throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("targetUri", targetUri);
      return this;
    }

    /**
     * Accepts null, as the constructor does, so source may be cleared after construction without
     * any error.
     */
    @NonNull
    public ActionGlobalWebContent setSource(String source) {
      this.arguments.put("source", source);
      return this;
    }

    @NonNull
    public ActionGlobalWebContent setAnalyticsScreenName(
        @NonNull String analyticsScreenName) {
      if (analyticsScreenName == null) {
        throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("analyticsScreenName", analyticsScreenName);
      return this;
    }

    @NonNull
    public ActionGlobalWebContent setBackgroundColour(
        @NonNull ThemeColor backgroundColour) {
      if (backgroundColour == null) {
        throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("backgroundColour", backgroundColour);
      return this;
    }

    @NonNull
    public ActionGlobalWebContent setToolbarTintColour(
        @NonNull ThemeColor toolbarTintColour) {
      if (toolbarTintColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarTintColour", toolbarTintColour);
      return this;
    }

    @NonNull
    public ActionGlobalWebContent setToolbarBackgroundColour(
        @NonNull ThemeColor toolbarBackgroundColour) {
      if (toolbarBackgroundColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
      return this;
    }

    /**
     * Optional font string; getArguments writes null for it when this is never called.
     */
    @NonNull
    public ActionGlobalWebContent setToolbarFont(String toolbarFont) {
      this.arguments.put("toolbarFont", toolbarFont);
      return this;
    }

    @NonNull
    public ActionGlobalWebContent setTitle(String title) {
      this.arguments.put("title", title);
      return this;
    }

    /**
     * Map key is is_unmanaged, snake_case, unlike the camelCase keys of the constructor arguments
     * in this class.
     */
    @NonNull
    public ActionGlobalWebContent setIsUnmanaged(boolean isUnmanaged) {
      this.arguments.put("is_unmanaged", isUnmanaged);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Constructor arguments are always present, so their branches have no default; only
      // toolbarFont, title and is_unmanaged need fallbacks.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("targetUri")) {
        String targetUri = (String) arguments.get("targetUri");
        __outBundle.putString("targetUri", targetUri);
      }
      // Always taken because the constructor stores source, even when it is null; in that case
      // putString records the key with a null value.
      if (arguments.containsKey("source")) {
        String source = (String) arguments.get("source");
        __outBundle.putString("source", source);
      }
      if (arguments.containsKey("analyticsScreenName")) {
        String analyticsScreenName = (String) arguments.get("analyticsScreenName");
        __outBundle.putString("analyticsScreenName", analyticsScreenName);
      }
      // Picks the Bundle method by what ThemeColor implements: Parcelable first, then
      // Serializable, otherwise UnsupportedOperationException at navigation time. The null arm can
      // only lead to putParcelable, and the constructor and setter keep this key non-null.
      if (arguments.containsKey("backgroundColour")) {
        ThemeColor backgroundColour = (ThemeColor) arguments.get("backgroundColour");
        if (Parcelable.class.isAssignableFrom(ThemeColor.class) || backgroundColour == null) {
          __outBundle.putParcelable("backgroundColour", (Parcelable) Parcelable.class.cast(backgroundColour));
        } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
          __outBundle.putSerializable("backgroundColour", (Serializable) Serializable.class.cast(backgroundColour));
        } else {
          throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // Same three-way choice as for backgroundColour, so all three colours are stored the same
      // way and a change to ThemeColor affects them all together.
      if (arguments.containsKey("toolbarTintColour")) {
        ThemeColor toolbarTintColour = (ThemeColor) arguments.get("toolbarTintColour");
        if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarTintColour == null) {
          __outBundle.putParcelable("toolbarTintColour", (Parcelable) Parcelable.class.cast(toolbarTintColour));
        } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
          __outBundle.putSerializable("toolbarTintColour", (Serializable) Serializable.class.cast(toolbarTintColour));
        } else {
          throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // Third use of the same choice; because it depends only on the class, all three colour
      // branches always take the same path.
      if (arguments.containsKey("toolbarBackgroundColour")) {
        ThemeColor toolbarBackgroundColour = (ThemeColor) arguments.get("toolbarBackgroundColour");
        if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarBackgroundColour == null) {
          __outBundle.putParcelable("toolbarBackgroundColour", (Parcelable) Parcelable.class.cast(toolbarBackgroundColour));
        } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
          __outBundle.putSerializable("toolbarBackgroundColour", (Serializable) Serializable.class.cast(toolbarBackgroundColour));
        } else {
          throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // Font and title default to null, so the bundle always contains both keys even when their
      // setters were never called.
      if (arguments.containsKey("toolbarFont")) {
        String toolbarFont = (String) arguments.get("toolbarFont");
        __outBundle.putString("toolbarFont", toolbarFont);
      } else {
        __outBundle.putString("toolbarFont", null);
      }
      if (arguments.containsKey("title")) {
        String title = (String) arguments.get("title");
        __outBundle.putString("title", title);
      } else {
        __outBundle.putString("title", null);
      }
      // False unless setIsUnmanaged stored a value; the key is snake_case in the bundle too.
      if (arguments.containsKey("is_unmanaged")) {
        boolean isUnmanaged = (boolean) arguments.get("is_unmanaged");
        __outBundle.putBoolean("is_unmanaged", isUnmanaged);
      } else {
        __outBundle.putBoolean("is_unmanaged", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_web_content;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTargetUri() {
      return (String) arguments.get("targetUri");
    }

    @SuppressWarnings("unchecked")
    public String getSource() {
      return (String) arguments.get("source");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAnalyticsScreenName() {
      return (String) arguments.get("analyticsScreenName");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ThemeColor getBackgroundColour() {
      return (ThemeColor) arguments.get("backgroundColour");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ThemeColor getToolbarTintColour() {
      return (ThemeColor) arguments.get("toolbarTintColour");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ThemeColor getToolbarBackgroundColour() {
      return (ThemeColor) arguments.get("toolbarBackgroundColour");
    }

    @SuppressWarnings("unchecked")
    public String getToolbarFont() {
      return (String) arguments.get("toolbarFont");
    }

    @SuppressWarnings("unchecked")
    public String getTitle() {
      return (String) arguments.get("title");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsUnmanaged() {
      return (boolean) arguments.get("is_unmanaged");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalWebContent that = (ActionGlobalWebContent) object;
      if (arguments.containsKey("targetUri") != that.arguments.containsKey("targetUri")) {
        return false;
      }
      if (getTargetUri() != null ? !getTargetUri().equals(that.getTargetUri()) : that.getTargetUri() != null) {
        return false;
      }
      if (arguments.containsKey("source") != that.arguments.containsKey("source")) {
        return false;
      }
      if (getSource() != null ? !getSource().equals(that.getSource()) : that.getSource() != null) {
        return false;
      }
      if (arguments.containsKey("analyticsScreenName") != that.arguments.containsKey("analyticsScreenName")) {
        return false;
      }
      if (getAnalyticsScreenName() != null ? !getAnalyticsScreenName().equals(that.getAnalyticsScreenName()) : that.getAnalyticsScreenName() != null) {
        return false;
      }
      if (arguments.containsKey("backgroundColour") != that.arguments.containsKey("backgroundColour")) {
        return false;
      }
      // ThemeColor comparisons and hashes depend on ThemeColor's own equals and hashCode, which
      // decide whether two colour values with the same content count as equal.
      if (getBackgroundColour() != null ? !getBackgroundColour().equals(that.getBackgroundColour()) : that.getBackgroundColour() != null) {
        return false;
      }
      if (arguments.containsKey("toolbarTintColour") != that.arguments.containsKey("toolbarTintColour")) {
        return false;
      }
      if (getToolbarTintColour() != null ? !getToolbarTintColour().equals(that.getToolbarTintColour()) : that.getToolbarTintColour() != null) {
        return false;
      }
      if (arguments.containsKey("toolbarBackgroundColour") != that.arguments.containsKey("toolbarBackgroundColour")) {
        return false;
      }
      if (getToolbarBackgroundColour() != null ? !getToolbarBackgroundColour().equals(that.getToolbarBackgroundColour()) : that.getToolbarBackgroundColour() != null) {
        return false;
      }
      if (arguments.containsKey("toolbarFont") != that.arguments.containsKey("toolbarFont")) {
        return false;
      }
      if (getToolbarFont() != null ? !getToolbarFont().equals(that.getToolbarFont()) : that.getToolbarFont() != null) {
        return false;
      }
      if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
        return false;
      }
      if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
        return false;
      }
      if (arguments.containsKey("is_unmanaged") != that.arguments.containsKey("is_unmanaged")) {
        return false;
      }
      if (getIsUnmanaged() != that.getIsUnmanaged()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getTargetUri() != null ? getTargetUri().hashCode() : 0);
      result = 31 * result + (getSource() != null ? getSource().hashCode() : 0);
      result = 31 * result + (getAnalyticsScreenName() != null ? getAnalyticsScreenName().hashCode() : 0);
      result = 31 * result + (getBackgroundColour() != null ? getBackgroundColour().hashCode() : 0);
      result = 31 * result + (getToolbarTintColour() != null ? getToolbarTintColour().hashCode() : 0);
      result = 31 * result + (getToolbarBackgroundColour() != null ? getToolbarBackgroundColour().hashCode() : 0);
      result = 31 * result + (getToolbarFont() != null ? getToolbarFont().hashCode() : 0);
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getIsUnmanaged() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalWebContent(actionId=" + getActionId() + "){"
          + "targetUri=" + getTargetUri()
          + ", source=" + getSource()
          + ", analyticsScreenName=" + getAnalyticsScreenName()
          + ", backgroundColour=" + getBackgroundColour()
          + ", toolbarTintColour=" + getToolbarTintColour()
          + ", toolbarBackgroundColour=" + getToolbarBackgroundColour()
          + ", toolbarFont=" + getToolbarFont()
          + ", title=" + getTitle()
          + ", isUnmanaged=" + getIsUnmanaged()
          + "}";
    }
  }

  /**
   * Saved timeline directions: group, sub_group and is_root are all optional, and group falls back
   * to UNKNOWN.
   */
  public static class ActionGlobalSavedTimeline implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalSavedTimeline() {
    }

    /**
     * Null is refused when a group is set, though leaving group unset is allowed and leads to the
     * UNKNOWN fallback in the bundle.
     */
    @NonNull
    public ActionGlobalSavedTimeline setGroup(@NonNull String group) {
      if (group == null) {
        throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("group", group);
      return this;
    }

    @NonNull
    public ActionGlobalSavedTimeline setSubGroup(String subGroup) {
      this.arguments.put("sub_group", subGroup);
      return this;
    }

    @NonNull
    public ActionGlobalSavedTimeline setIsRoot(boolean isRoot) {
      this.arguments.put("is_root", isRoot);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // The string UNKNOWN is written when setGroup was never called, so the receiver always finds
      // a non-null group.
      if (arguments.containsKey("group")) {
        String group = (String) arguments.get("group");
        __outBundle.putString("group", group);
      } else {
        __outBundle.putString("group", "UNKNOWN");
      }
      if (arguments.containsKey("sub_group")) {
        String subGroup = (String) arguments.get("sub_group");
        __outBundle.putString("sub_group", subGroup);
      } else {
        __outBundle.putString("sub_group", null);
      }
      if (arguments.containsKey("is_root")) {
        boolean isRoot = (boolean) arguments.get("is_root");
        __outBundle.putBoolean("is_root", isRoot);
      } else {
        __outBundle.putBoolean("is_root", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_saved_timeline;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getGroup() {
      // Returns only what setGroup stored; the UNKNOWN fallback lives in getArguments, so before
      // setGroup this getter gets null from the map.
      return (String) arguments.get("group");
    }

    @SuppressWarnings("unchecked")
    public String getSubGroup() {
      return (String) arguments.get("sub_group");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      return (boolean) arguments.get("is_root");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalSavedTimeline that = (ActionGlobalSavedTimeline) object;
      if (arguments.containsKey("group") != that.arguments.containsKey("group")) {
        return false;
      }
      // An unset group and an explicitly set UNKNOWN compare unequal, because presence differs,
      // even though both bundles hold UNKNOWN.
      if (getGroup() != null ? !getGroup().equals(that.getGroup()) : that.getGroup() != null) {
        return false;
      }
      if (arguments.containsKey("sub_group") != that.arguments.containsKey("sub_group")) {
        return false;
      }
      if (getSubGroup() != null ? !getSubGroup().equals(that.getSubGroup()) : that.getSubGroup() != null) {
        return false;
      }
      if (arguments.containsKey("is_root") != that.arguments.containsKey("is_root")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getGroup() != null ? getGroup().hashCode() : 0);
      result = 31 * result + (getSubGroup() != null ? getSubGroup().hashCode() : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalSavedTimeline(actionId=" + getActionId() + "){"
          + "group=" + getGroup()
          + ", subGroup=" + getSubGroup()
          + ", isRoot=" + getIsRoot()
          + "}";
    }
  }

  /**
   * Settings directions with a required name and an optional is_root flag.
   */
  public static class ActionGlobalSettingsFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalSettingsFragment(@NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
    }

    @NonNull
    public ActionGlobalSettingsFragment setName(@NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      return this;
    }

    /**
     * Stored under is_root, the key shared with the other directions in this file that have a root
     * flag.
     */
    @NonNull
    public ActionGlobalSettingsFragment setIsRoot(boolean isRoot) {
      this.arguments.put("is_root", isRoot);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // name is always present from the constructor, so only is_root needs the false fallback
      // below.
      if (arguments.containsKey("name")) {
        String name = (String) arguments.get("name");
        __outBundle.putString("name", name);
      }
      if (arguments.containsKey("is_root")) {
        boolean isRoot = (boolean) arguments.get("is_root");
        __outBundle.putBoolean("is_root", isRoot);
      } else {
        __outBundle.putBoolean("is_root", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_settings_fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getName() {
      return (String) arguments.get("name");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      return (boolean) arguments.get("is_root");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalSettingsFragment that = (ActionGlobalSettingsFragment) object;
      if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
        return false;
      }
      if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
        return false;
      }
      if (arguments.containsKey("is_root") != that.arguments.containsKey("is_root")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalSettingsFragment(actionId=" + getActionId() + "){"
          + "name=" + getName()
          + ", isRoot=" + getIsRoot()
          + "}";
    }
  }

  /**
   * Storefront directions with a required group, an optional nullable filter, an optional non-null
   * params string and an optional root flag.
   */
  public static class ActionGlobalStorefrontGroup implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalStorefrontGroup(@NonNull String group) {
      if (group == null) {
        throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("group", group);
    }

    @NonNull
    public ActionGlobalStorefrontGroup setGroup(@NonNull String group) {
      if (group == null) {
        throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("group", group);
      return this;
    }

    @NonNull
    public ActionGlobalStorefrontGroup setFilter(String filter) {
      this.arguments.put("filter", filter);
      return this;
    }

    /**
     * params must be non-null once set; when it is never set, getArguments writes the literal {}
     * instead.
     */
    @NonNull
    public ActionGlobalStorefrontGroup setParams(@NonNull String params) {
      if (params == null) {
        throw new IllegalArgumentException("Argument \"params\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("params", params);
      return this;
    }

    @NonNull
    public ActionGlobalStorefrontGroup setIsRoot(boolean isRoot) {
      this.arguments.put("is_root", isRoot);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("group")) {
        String group = (String) arguments.get("group");
        __outBundle.putString("group", group);
      }
      // filter, unlike params, defaults to null and accepts null from its setter.
      if (arguments.containsKey("filter")) {
        String filter = (String) arguments.get("filter");
        __outBundle.putString("filter", filter);
      } else {
        __outBundle.putString("filter", null);
      }
      // The literal {} is the fallback, so the bundle always has a non-null params string.
      if (arguments.containsKey("params")) {
        String params = (String) arguments.get("params");
        __outBundle.putString("params", params);
      } else {
        __outBundle.putString("params", "{}");
      }
      if (arguments.containsKey("is_root")) {
        boolean isRoot = (boolean) arguments.get("is_root");
        __outBundle.putBoolean("is_root", isRoot);
      } else {
        __outBundle.putBoolean("is_root", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_storefront_group;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getGroup() {
      return (String) arguments.get("group");
    }

    @SuppressWarnings("unchecked")
    public String getFilter() {
      return (String) arguments.get("filter");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getParams() {
      // Reads the map only; before setParams it returns null, not the {} that getArguments writes.
      return (String) arguments.get("params");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      return (boolean) arguments.get("is_root");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalStorefrontGroup that = (ActionGlobalStorefrontGroup) object;
      if (arguments.containsKey("group") != that.arguments.containsKey("group")) {
        return false;
      }
      if (getGroup() != null ? !getGroup().equals(that.getGroup()) : that.getGroup() != null) {
        return false;
      }
      if (arguments.containsKey("filter") != that.arguments.containsKey("filter")) {
        return false;
      }
      if (getFilter() != null ? !getFilter().equals(that.getFilter()) : that.getFilter() != null) {
        return false;
      }
      if (arguments.containsKey("params") != that.arguments.containsKey("params")) {
        return false;
      }
      if (getParams() != null ? !getParams().equals(that.getParams()) : that.getParams() != null) {
        return false;
      }
      if (arguments.containsKey("is_root") != that.arguments.containsKey("is_root")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getGroup() != null ? getGroup().hashCode() : 0);
      result = 31 * result + (getFilter() != null ? getFilter().hashCode() : 0);
      result = 31 * result + (getParams() != null ? getParams().hashCode() : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalStorefrontGroup(actionId=" + getActionId() + "){"
          + "group=" + getGroup()
          + ", filter=" + getFilter()
          + ", params=" + getParams()
          + ", isRoot=" + getIsRoot()
          + "}";
    }
  }

  /**
   * Timeline group directions with nine optional arguments, including a string array of
   * taxonomies; every key gets a default in the bundle.
   */
  public static class ActionGlobalTimelineGroup implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalTimelineGroup() {
    }

    /**
     * The group must be non-null when it is set; when it is never set, the bundle receives an
     * empty string.
     */
    @NonNull
    public ActionGlobalTimelineGroup setGroup(@NonNull String group) {
      if (group == null) {
        throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("group", group);
      return this;
    }

    /**
     * Stores the caller's array reference itself, not a copy, so later changes to that array are
     * seen through getTaxonomies.
     */
    @NonNull
    public ActionGlobalTimelineGroup setTaxonomies(@NonNull String[] taxonomies) {
      this.arguments.put("taxonomies", taxonomies);
      return this;
    }

    @NonNull
    public ActionGlobalTimelineGroup setSelectedFeedId(String selectedFeedId) {
      this.arguments.put("selected_feed_id", selectedFeedId);
      return this;
    }

    @NonNull
    public ActionGlobalTimelineGroup setSelectedStoryId(String selectedStoryId) {
      this.arguments.put("selected_story_id", selectedStoryId);
      return this;
    }

    @NonNull
    public ActionGlobalTimelineGroup setAnalyticsScreenGroup(String analyticsScreenGroup) {
      this.arguments.put("analytics_screen_group", analyticsScreenGroup);
      return this;
    }

    @NonNull
    public ActionGlobalTimelineGroup setAnalyticsTabGroup(String analyticsTabGroup) {
      this.arguments.put("analytics_tab_group", analyticsTabGroup);
      return this;
    }

    @NonNull
    public ActionGlobalTimelineGroup setAnalyticsFilterGroup(String analyticsFilterGroup) {
      this.arguments.put("analytics_filter_group", analyticsFilterGroup);
      return this;
    }

    @NonNull
    public ActionGlobalTimelineGroup setRetainCarouselState(boolean retainCarouselState) {
      this.arguments.put("retain_carousel_state", retainCarouselState);
      return this;
    }

    @NonNull
    public ActionGlobalTimelineGroup setIsRoot(boolean isRoot) {
      this.arguments.put("is_root", isRoot);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("group")) {
        String group = (String) arguments.get("group");
        __outBundle.putString("group", group);
      } else {
        __outBundle.putString("group", "");
      }
      // A missing taxonomies array is written as a null string array, keeping the key present in
      // the bundle.
      if (arguments.containsKey("taxonomies")) {
        String[] taxonomies = (String[]) arguments.get("taxonomies");
        __outBundle.putStringArray("taxonomies", taxonomies);
      } else {
        __outBundle.putStringArray("taxonomies", null);
      }
      if (arguments.containsKey("selected_feed_id")) {
        String selectedFeedId = (String) arguments.get("selected_feed_id");
        __outBundle.putString("selected_feed_id", selectedFeedId);
      } else {
        __outBundle.putString("selected_feed_id", null);
      }
      if (arguments.containsKey("selected_story_id")) {
        String selectedStoryId = (String) arguments.get("selected_story_id");
        __outBundle.putString("selected_story_id", selectedStoryId);
      } else {
        __outBundle.putString("selected_story_id", null);
      }
      // The three analytics groups here default to null, unlike the dynamic timeline action, where
      // the screen and filter groups fall back to an empty string.
      if (arguments.containsKey("analytics_screen_group")) {
        String analyticsScreenGroup = (String) arguments.get("analytics_screen_group");
        __outBundle.putString("analytics_screen_group", analyticsScreenGroup);
      } else {
        __outBundle.putString("analytics_screen_group", null);
      }
      if (arguments.containsKey("analytics_tab_group")) {
        String analyticsTabGroup = (String) arguments.get("analytics_tab_group");
        __outBundle.putString("analytics_tab_group", analyticsTabGroup);
      } else {
        __outBundle.putString("analytics_tab_group", null);
      }
      if (arguments.containsKey("analytics_filter_group")) {
        String analyticsFilterGroup = (String) arguments.get("analytics_filter_group");
        __outBundle.putString("analytics_filter_group", analyticsFilterGroup);
      } else {
        __outBundle.putString("analytics_filter_group", null);
      }
      if (arguments.containsKey("retain_carousel_state")) {
        boolean retainCarouselState = (boolean) arguments.get("retain_carousel_state");
        __outBundle.putBoolean("retain_carousel_state", retainCarouselState);
      } else {
        __outBundle.putBoolean("retain_carousel_state", false);
      }
      if (arguments.containsKey("is_root")) {
        boolean isRoot = (boolean) arguments.get("is_root");
        __outBundle.putBoolean("is_root", isRoot);
      } else {
        __outBundle.putBoolean("is_root", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_timeline_group;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getGroup() {
      return (String) arguments.get("group");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String[] getTaxonomies() {
      return (String[]) arguments.get("taxonomies");
    }

    @SuppressWarnings("unchecked")
    public String getSelectedFeedId() {
      return (String) arguments.get("selected_feed_id");
    }

    @SuppressWarnings("unchecked")
    public String getSelectedStoryId() {
      return (String) arguments.get("selected_story_id");
    }

    @SuppressWarnings("unchecked")
    public String getAnalyticsScreenGroup() {
      return (String) arguments.get("analytics_screen_group");
    }

    @SuppressWarnings("unchecked")
    public String getAnalyticsTabGroup() {
      return (String) arguments.get("analytics_tab_group");
    }

    @SuppressWarnings("unchecked")
    public String getAnalyticsFilterGroup() {
      return (String) arguments.get("analytics_filter_group");
    }

    @SuppressWarnings("unchecked")
    public boolean getRetainCarouselState() {
      return (boolean) arguments.get("retain_carousel_state");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      return (boolean) arguments.get("is_root");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalTimelineGroup that = (ActionGlobalTimelineGroup) object;
      if (arguments.containsKey("group") != that.arguments.containsKey("group")) {
        return false;
      }
      if (getGroup() != null ? !getGroup().equals(that.getGroup()) : that.getGroup() != null) {
        return false;
      }
      if (arguments.containsKey("taxonomies") != that.arguments.containsKey("taxonomies")) {
        return false;
      }
      if (getTaxonomies() != null ? !getTaxonomies().equals(that.getTaxonomies()) : that.getTaxonomies() != null) {
        return false;
      }
      if (arguments.containsKey("selected_feed_id") != that.arguments.containsKey("selected_feed_id")) {
        return false;
      }
      if (getSelectedFeedId() != null ? !getSelectedFeedId().equals(that.getSelectedFeedId()) : that.getSelectedFeedId() != null) {
        return false;
      }
      if (arguments.containsKey("selected_story_id") != that.arguments.containsKey("selected_story_id")) {
        return false;
      }
      if (getSelectedStoryId() != null ? !getSelectedStoryId().equals(that.getSelectedStoryId()) : that.getSelectedStoryId() != null) {
        return false;
      }
      if (arguments.containsKey("analytics_screen_group") != that.arguments.containsKey("analytics_screen_group")) {
        return false;
      }
      if (getAnalyticsScreenGroup() != null ? !getAnalyticsScreenGroup().equals(that.getAnalyticsScreenGroup()) : that.getAnalyticsScreenGroup() != null) {
        return false;
      }
      if (arguments.containsKey("analytics_tab_group") != that.arguments.containsKey("analytics_tab_group")) {
        return false;
      }
      if (getAnalyticsTabGroup() != null ? !getAnalyticsTabGroup().equals(that.getAnalyticsTabGroup()) : that.getAnalyticsTabGroup() != null) {
        return false;
      }
      if (arguments.containsKey("analytics_filter_group") != that.arguments.containsKey("analytics_filter_group")) {
        return false;
      }
      if (getAnalyticsFilterGroup() != null ? !getAnalyticsFilterGroup().equals(that.getAnalyticsFilterGroup()) : that.getAnalyticsFilterGroup() != null) {
        return false;
      }
      if (arguments.containsKey("retain_carousel_state") != that.arguments.containsKey("retain_carousel_state")) {
        return false;
      }
      if (getRetainCarouselState() != that.getRetainCarouselState()) {
        return false;
      }
      if (arguments.containsKey("is_root") != that.arguments.containsKey("is_root")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getGroup() != null ? getGroup().hashCode() : 0);
      // Arrays.hashCode combines the elements in order and returns 0 for a null array, so no null
      // guard is needed at this step.
      result = 31 * result + Arrays.hashCode(getTaxonomies());
      result = 31 * result + (getSelectedFeedId() != null ? getSelectedFeedId().hashCode() : 0);
      result = 31 * result + (getSelectedStoryId() != null ? getSelectedStoryId().hashCode() : 0);
      result = 31 * result + (getAnalyticsScreenGroup() != null ? getAnalyticsScreenGroup().hashCode() : 0);
      result = 31 * result + (getAnalyticsTabGroup() != null ? getAnalyticsTabGroup().hashCode() : 0);
      result = 31 * result + (getAnalyticsFilterGroup() != null ? getAnalyticsFilterGroup().hashCode() : 0);
      result = 31 * result + (getRetainCarouselState() ? 1 : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalTimelineGroup(actionId=" + getActionId() + "){"
          + "group=" + getGroup()
          + ", taxonomies=" + getTaxonomies()
          + ", selectedFeedId=" + getSelectedFeedId()
          + ", selectedStoryId=" + getSelectedStoryId()
          + ", analyticsScreenGroup=" + getAnalyticsScreenGroup()
          + ", analyticsTabGroup=" + getAnalyticsTabGroup()
          + ", analyticsFilterGroup=" + getAnalyticsFilterGroup()
          + ", retainCarouselState=" + getRetainCarouselState()
          + ", isRoot=" + getIsRoot()
          + "}";
    }
  }

  /**
   * Web view directions: name, url and isScrollable are fixed at construction; is_root and
   * is_unmanaged are optional flags.
   */
  public static class ActionGlobalWebView implements NavDirections {
    private final HashMap arguments = new HashMap();

    /**
     * Because isScrollable is a primitive, the constructor always stores it, so its key is present
     * from the start.
     */
    private ActionGlobalWebView(@NonNull String name, @NonNull String url, boolean isScrollable) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      // Stored without a check, since a primitive boolean cannot be null; this keeps
      // getIsScrollable working before any setter is called.
      this.arguments.put("isScrollable", isScrollable);
    }

    @NonNull
    public ActionGlobalWebView setName(@NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      return this;
    }

    @NonNull
    public ActionGlobalWebView setUrl(@NonNull String url) {
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      return this;
    }

    @NonNull
    public ActionGlobalWebView setIsScrollable(boolean isScrollable) {
      this.arguments.put("isScrollable", isScrollable);
      return this;
    }

    @NonNull
    public ActionGlobalWebView setIsRoot(boolean isRoot) {
      this.arguments.put("is_root", isRoot);
      return this;
    }

    @NonNull
    public ActionGlobalWebView setIsUnmanaged(boolean isUnmanaged) {
      this.arguments.put("is_unmanaged", isUnmanaged);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("name")) {
        String name = (String) arguments.get("name");
        __outBundle.putString("name", name);
      }
      if (arguments.containsKey("url")) {
        String url = (String) arguments.get("url");
        __outBundle.putString("url", url);
      }
      // No default branch, because the constructor always stores isScrollable, so this condition
      // always holds.
      if (arguments.containsKey("isScrollable")) {
        boolean isScrollable = (boolean) arguments.get("isScrollable");
        __outBundle.putBoolean("isScrollable", isScrollable);
      }
      // is_root and is_unmanaged default to false, so the bundle always holds all five keys.
      if (arguments.containsKey("is_root")) {
        boolean isRoot = (boolean) arguments.get("is_root");
        __outBundle.putBoolean("is_root", isRoot);
      } else {
        __outBundle.putBoolean("is_root", false);
      }
      if (arguments.containsKey("is_unmanaged")) {
        boolean isUnmanaged = (boolean) arguments.get("is_unmanaged");
        __outBundle.putBoolean("is_unmanaged", isUnmanaged);
      } else {
        __outBundle.putBoolean("is_unmanaged", false);
      }
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_web_view;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getName() {
      return (String) arguments.get("name");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getUrl() {
      return (String) arguments.get("url");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsScrollable() {
      // Always has a value, since the constructor stored the flag; setIsScrollable only replaces
      // it.
      return (boolean) arguments.get("isScrollable");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      return (boolean) arguments.get("is_root");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsUnmanaged() {
      return (boolean) arguments.get("is_unmanaged");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalWebView that = (ActionGlobalWebView) object;
      if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
        return false;
      }
      if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
        return false;
      }
      if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
        return false;
      }
      if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
        return false;
      }
      // isScrollable is always present on both sides, so only the value comparison below can make
      // them differ.
      if (arguments.containsKey("isScrollable") != that.arguments.containsKey("isScrollable")) {
        return false;
      }
      if (getIsScrollable() != that.getIsScrollable()) {
        return false;
      }
      if (arguments.containsKey("is_root") != that.arguments.containsKey("is_root")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (arguments.containsKey("is_unmanaged") != that.arguments.containsKey("is_unmanaged")) {
        return false;
      }
      if (getIsUnmanaged() != that.getIsUnmanaged()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
      // Three flags contribute 1 or 0 in turn. Example: scrollable true, root false and unmanaged
      // true add 1, then 0, then 1 at their steps, each after multiplying the running result by
      // 31.
      result = 31 * result + (getIsScrollable() ? 1 : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + (getIsUnmanaged() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalWebView(actionId=" + getActionId() + "){"
          + "name=" + getName()
          + ", url=" + getUrl()
          + ", isScrollable=" + getIsScrollable()
          + ", isRoot=" + getIsRoot()
          + ", isUnmanaged=" + getIsUnmanaged()
          + "}";
    }
  }
}
