/*
 * Declares the typed binding for the subscribe layout: twelve non-null view references plus a
 * bindable theme, whose setter a concrete subclass supplies. The static inflate methods create the
 * views from R.layout.fragment_subscribe, while the bind methods wrap a view that already exists.
 * The overloads without a component use DataBindingUtil's default component.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentSubscribeBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton subscribeCancelButton;

  @NonNull
  public final MaterialButton subscribeConfirmButton;

  @NonNull
  public final LinearLayout subscribeFeature;

  @NonNull
  public final TextView subscribeFeaturesHeading;

  @NonNull
  public final TextView subscribeNotes;

  @NonNull
  public final TextView subscribeRetryTitle;

  @NonNull
  public final TextView subscribeSubtitle;

  @NonNull
  public final TextView subscribeTitle;

  @NonNull
  public final MaterialButtonToggleGroup subscribeToggle;

  @NonNull
  public final TextView subscribedAlready;

  @NonNull
  public final MaterialButton subscriptionFetchRetry;

  @NonNull
  public final LinearLayout subscriptionOptions;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The subclass passes the views in exactly this order. _localFieldCount is the number of
   * observable fields the base class tracks.
   */
  protected FragmentSubscribeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton subscribeCancelButton, MaterialButton subscribeConfirmButton,
      LinearLayout subscribeFeature, TextView subscribeFeaturesHeading, TextView subscribeNotes,
      TextView subscribeRetryTitle, TextView subscribeSubtitle, TextView subscribeTitle,
      MaterialButtonToggleGroup subscribeToggle, TextView subscribedAlready,
      MaterialButton subscriptionFetchRetry, LinearLayout subscriptionOptions) {
    // The base class must be initialised first, because it owns the dirty-flag scheduling that the
    // subclass triggers.
    super(_bindingComponent, _root, _localFieldCount);
    this.subscribeCancelButton = subscribeCancelButton;
    this.subscribeConfirmButton = subscribeConfirmButton;
    this.subscribeFeature = subscribeFeature;
    this.subscribeFeaturesHeading = subscribeFeaturesHeading;
    this.subscribeNotes = subscribeNotes;
    this.subscribeRetryTitle = subscribeRetryTitle;
    this.subscribeSubtitle = subscribeSubtitle;
    this.subscribeTitle = subscribeTitle;
    this.subscribeToggle = subscribeToggle;
    this.subscribedAlready = subscribedAlready;
    this.subscriptionFetchRetry = subscriptionFetchRetry;
    this.subscriptionOptions = subscriptionOptions;
  }

  /**
   * The implementation must store the value in mTheme, mark it dirty and request a rebind so the
   * views pick it up.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentSubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component when the caller supplies none.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated root is added to the given parent. Either way the
    // parent, if not null, supplies layout parameters.
    return ViewDataBinding.<FragmentSubscribeBinding>inflateInternal(inflater, R.layout.fragment_subscribe, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSubscribeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSubscribeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller must add the returned root view to a hierarchy
    // itself.
    return ViewDataBinding.<FragmentSubscribeBinding>inflateInternal(inflater, R.layout.fragment_subscribe, null, false, component);
  }

  public static FragmentSubscribeBinding bind(@NonNull View view) {
    // Wraps a view that is already inflated instead of creating new views.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSubscribeBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSubscribeBinding)bind(component, view, R.layout.fragment_subscribe);
  }
}
