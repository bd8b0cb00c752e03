/*
 * Gives the storefront group fragment typed references to its views: toolbar parts, tab bar,
 * content container and pager, a loading mask and an error view. The concrete subclass supplies
 * the views, and this base only stores them as public final fields. Every static inflate and bind
 * overload goes through the data binding library with R.layout.fragment_storefrontgroup; the ones
 * without a component pass DataBindingUtil's default.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import com.altero.pugpigbolt.R;

/**
 * Binding base for the storefront group layout. It has no variables: the fragment colours the
 * root, tab bar and toolbar itself as the selected filter group changes.
 */
public abstract class FragmentStorefrontgroupBinding extends ViewDataBinding {
  /**
   * These are typed as plain View, so code using loadingMask and storefrontgroupError gets only
   * generic view methods unless it casts.
   */
  @NonNull
  public final View loadingMask;

  @NonNull
  public final FrameLayout storefrontContentContainer;

  /**
   * This is the layout's root LinearLayout, which the subclass takes from slot 0 of the mapped
   * array.
   */
  @NonNull
  public final LinearLayout storefrontGroup;

  @NonNull
  public final View storefrontgroupError;

  @NonNull
  public final TabLayout tabbar;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout toolbarCustomView;

  @NonNull
  public final FrameLayout toolbarFrame;

  @NonNull
  public final View toolbarStatusShim;

  @NonNull
  public final ViewPager2 viewpager;

  /**
   * The views arrive in alphabetical field order, not layout order, and the subclass maps each one
   * to its slot. Adding a view shifts the positions the subclass must pass.
   */
  protected FragmentStorefrontgroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View loadingMask, FrameLayout storefrontContentContainer, LinearLayout storefrontGroup,
      View storefrontgroupError, TabLayout tabbar, MaterialToolbar toolbar,
      FrameLayout toolbarCustomView, FrameLayout toolbarFrame, View toolbarStatusShim,
      ViewPager2 viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingMask = loadingMask;
    this.storefrontContentContainer = storefrontContentContainer;
    this.storefrontGroup = storefrontGroup;
    this.storefrontgroupError = storefrontgroupError;
    this.tabbar = tabbar;
    this.toolbar = toolbar;
    this.toolbarCustomView = toolbarCustomView;
    this.toolbarFrame = toolbarFrame;
    this.toolbarStatusShim = toolbarStatusShim;
    this.viewpager = viewpager;
  }

  @NonNull
  public static FragmentStorefrontgroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the new view is not attached, and root only lends layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStorefrontgroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentStorefrontgroupBinding>inflateInternal(inflater, R.layout.fragment_storefrontgroup, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentStorefrontgroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStorefrontgroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must add the result to a container.
    return ViewDataBinding.<FragmentStorefrontgroupBinding>inflateInternal(inflater, R.layout.fragment_storefrontgroup, null, false, component);
  }

  @NonNull
  public static FragmentStorefrontgroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentStorefrontgroupBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view tree; the cast holds only for a view inflated from
    // fragment_storefrontgroup.
    return (FragmentStorefrontgroupBinding)bind(component, view, R.layout.fragment_storefrontgroup);
  }
}
