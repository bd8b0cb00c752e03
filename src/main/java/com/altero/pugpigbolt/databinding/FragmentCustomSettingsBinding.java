/*
 * Declares typed, public handles to the views of the fragment_custom_settings layout together with
 * a bindable BoltTheme, and offers static entry points that create the binding. Each inflate and
 * bind overload ends in ViewDataBinding.inflateInternal or bind with that layout id, using
 * DataBindingUtil's default component when none is given. The constructor only stores the views it
 * is passed; applying the theme to them is left to the subclass, which must implement setTheme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputLayout;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentCustomSettingsBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton adDebugModeButton;

  @NonNull
  public final MaterialButton adShowcaseButton;

  /**
   * A plain EditText, unlike logLevel, which is the TextInputLayout wrapper rather than its text
   * field.
   */
  @NonNull
  public final EditText adminCodeInput;

  @NonNull
  public final MaterialButton clearCache;

  @NonNull
  public final MaterialButton clearFollowing;

  @NonNull
  public final MaterialButton clearVoucherCodes;

  @NonNull
  public final SwitchMaterial configurationMode;

  @NonNull
  public final MaterialButton consentResetButton;

  @NonNull
  public final MaterialButton consentShowcaseButton;

  @NonNull
  public final NestedScrollView customOptionsContainer;

  @NonNull
  public final MaterialButton forceBackgroundDownload;

  @NonNull
  public final MaterialButton forceCrash;

  /**
   * The inner EditText of this TextInputLayout is reached through getEditText(), not through a
   * field here.
   */
  @NonNull
  public final TextInputLayout logLevel;

  @NonNull
  public final MaterialButton previewFeaturesButton;

  @NonNull
  public final MaterialButton pushIdentifierButton;

  @NonNull
  public final MaterialButton testNotification;

  @NonNull
  public final MaterialButton tipResetButton;

  @NonNull
  public final MaterialToolbar toolbar;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * Views arrive in alphabetical order of field name; a subclass must pass them in exactly this
   * order, since many share the MaterialButton type and a swap would compile but attach the wrong
   * views. _localFieldCount is the number of observable fields the binding tracks.
   */
  protected FragmentCustomSettingsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton adDebugModeButton, MaterialButton adShowcaseButton, EditText adminCodeInput,
      MaterialButton clearCache, MaterialButton clearFollowing, MaterialButton clearVoucherCodes,
      SwitchMaterial configurationMode, MaterialButton consentResetButton,
      MaterialButton consentShowcaseButton, NestedScrollView customOptionsContainer,
      MaterialButton forceBackgroundDownload, MaterialButton forceCrash, TextInputLayout logLevel,
      MaterialButton previewFeaturesButton, MaterialButton pushIdentifierButton,
      MaterialButton testNotification, MaterialButton tipResetButton,
      MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adDebugModeButton = adDebugModeButton;
    this.adShowcaseButton = adShowcaseButton;
    this.adminCodeInput = adminCodeInput;
    this.clearCache = clearCache;
    this.clearFollowing = clearFollowing;
    this.clearVoucherCodes = clearVoucherCodes;
    this.configurationMode = configurationMode;
    this.consentResetButton = consentResetButton;
    this.consentShowcaseButton = consentShowcaseButton;
    this.customOptionsContainer = customOptionsContainer;
    this.forceBackgroundDownload = forceBackgroundDownload;
    this.forceCrash = forceCrash;
    this.logLevel = logLevel;
    this.previewFeaturesButton = previewFeaturesButton;
    this.pushIdentifierButton = pushIdentifierButton;
    this.testNotification = testNotification;
    this.tipResetButton = tipResetButton;
    this.toolbar = toolbar;
  }

  @Nullable
  public BoltTheme getTheme() {
    // Null until setTheme is called, or after setTheme(null).
    return mTheme;
  }

  /**
   * Implementations store the theme, mark it dirty and request a rebind.
   */
  public abstract void setTheme(@Nullable BoltTheme Theme);

  @NonNull
  public static FragmentCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, which is null unless the app has set one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false root only supplies
    // layout parameters, and it may be null.
    return ViewDataBinding.<FragmentCustomSettingsBinding>inflateInternal(inflater, R.layout.fragment_custom_settings, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCustomSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root element's layout parameters from XML are not applied
    // until the view is added somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCustomSettingsBinding>inflateInternal(inflater, R.layout.fragment_custom_settings, null, false, component);
  }

  @NonNull
  public static FragmentCustomSettingsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCustomSettingsBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout instead of inflating a new one; the cast
    // assumes the layout id yields this binding type.
    return (FragmentCustomSettingsBinding)bind(component, view, R.layout.fragment_custom_settings);
  }
}
