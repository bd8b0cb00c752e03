/*
 * Stores the timeline group screen's views and a bindable theme, and leaves setTheme abstract for
 * the concrete binding, which owns the dirty flags and the colouring work. Every inflate and bind
 * overload ends in the data binding library with R.layout.fragment_timelinegroup; the ones without
 * a component pass DataBindingUtil's default.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding base for the timeline group layout (toolbar, section and feed tab bars over the feed
 * pager, loading mask and error panel); the theme variable colours the root.
 */
public abstract class FragmentTimelinegroupBinding extends ViewDataBinding {
  @NonNull
  public final View loadingMask;

  /**
   * sectionTabbar and tabbar are two separate TabLayouts, filled from slots 5 and 6 of the
   * subclass's map.
   */
  @NonNull
  public final TabLayout sectionTabbar;

  @NonNull
  public final TabLayout tabbar;

  @NonNull
  public final View timelinegroupError;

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

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The views arrive in alphabetical field order, and the subclass maps each one to its slot, so
   * the two orders must agree.
   */
  protected FragmentTimelinegroupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View loadingMask, TabLayout sectionTabbar, TabLayout tabbar, View timelinegroupError,
      MaterialToolbar toolbar, FrameLayout toolbarCustomView, FrameLayout toolbarFrame,
      View toolbarStatusShim, ViewPager2 viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loadingMask = loadingMask;
    this.sectionTabbar = sectionTabbar;
    this.tabbar = tabbar;
    this.timelinegroupError = timelinegroupError;
    this.toolbar = toolbar;
    this.toolbarCustomView = toolbarCustomView;
    this.toolbarFrame = toolbarFrame;
    this.toolbarStatusShim = toolbarStatusShim;
    this.viewpager = viewpager;
  }

  /**
   * Returns the stored value unchanged, which may be null.
   */
  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @NonNull
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only lends layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTimelinegroupBinding>inflateInternal(inflater, R.layout.fragment_timelinegroup, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelinegroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the returned root is not attached anywhere.
    return ViewDataBinding.<FragmentTimelinegroupBinding>inflateInternal(inflater, R.layout.fragment_timelinegroup, null, false, component);
  }

  @NonNull
  public static FragmentTimelinegroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTimelinegroupBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view was inflated from fragment_timelinegroup.
    return (FragmentTimelinegroupBinding)bind(component, view, R.layout.fragment_timelinegroup);
  }
}
