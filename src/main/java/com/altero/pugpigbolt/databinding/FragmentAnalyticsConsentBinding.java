/*
 * Abstract binding for the fragment_analytics_consent layout. It holds the layout's four views and
 * the theme variable that the layout's expressions read. The static inflate and bind methods
 * create it from a layout or from existing views. The subclass supplies setTheme and stores the
 * theme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding base for the analytics consent dialog: title, body, tracking switch and confirm
 * button, coloured from the theme's analytics_consent values.
 */
public abstract class FragmentAnalyticsConsentBinding extends ViewDataBinding {
  @NonNull
  public final TextView analyticsConsentBody;

  @NonNull
  public final TextView analyticsConsentTitle;

  @NonNull
  public final MaterialButton trackingConfirm;

  @NonNull
  public final SwitchMaterial trackingToggle;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The root view and the local field count go to ViewDataBinding unchanged; the four views are
   * the layout's views with ids, kept as final fields.
   */
  protected FragmentAnalyticsConsentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView analyticsConsentBody, TextView analyticsConsentTitle,
      MaterialButton trackingConfirm, SwitchMaterial trackingToggle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.analyticsConsentBody = analyticsConsentBody;
    this.analyticsConsentTitle = analyticsConsentTitle;
    this.trackingConfirm = trackingConfirm;
    this.trackingToggle = trackingToggle;
  }

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @NonNull
  public static FragmentAnalyticsConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the default binding component from DataBindingUtil, so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAnalyticsConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the consent layout and returns its binding; with attachToRoot true the views are
    // added to root, otherwise root only supplies layout parameters.
    return ViewDataBinding.<FragmentAnalyticsConsentBinding>inflateInternal(inflater, R.layout.fragment_analytics_consent, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAnalyticsConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAnalyticsConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the inflated root gets no parent layout parameters and is not attached; the
    // caller adds it to a view later.
    return ViewDataBinding.<FragmentAnalyticsConsentBinding>inflateInternal(inflater, R.layout.fragment_analytics_consent, null, false, component);
  }

  @NonNull
  public static FragmentAnalyticsConsentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAnalyticsConsentBinding bind(@NonNull View view, @Nullable Object component) {
    // Gets the binding for a view tree that is already inflated, under this layout's id, instead
    // of inflating a new one.
    return (FragmentAnalyticsConsentBinding)bind(component, view, R.layout.fragment_analytics_consent);
  }
}
