/*
 * Holds typed references to the views of the fragment_content_group layout, including the toolbar,
 * app bar, view pager, error view and custom toolbar frames, plus a bindable theme, and offers
 * static factories that inflate or bind that layout. Each factory without a component forwards
 * DataBindingUtil's default component to the overload that takes one, which inflates or binds
 * R.layout.fragment_content_group. A subclass supplies the view references through the constructor
 * and must implement setTheme; getTheme returns whatever that subclass last stored in mTheme.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.views.CrossFadingRippleImageView;

public abstract class FragmentContentGroupBinding extends ViewDataBinding {
  /**
   * Each view field is final and set once in the constructor, so it points at the views of one
   * inflation for the life of the binding.
   */
  @NonNull
  public final CrossFadingRippleImageView alternateButton;

  @NonNull
  public final AppBarLayout appbarLayout;

  /**
   * contentError and toolbarStatusShim are typed as plain View, so only View methods are available
   * on them without a cast.
   */
  @NonNull
  public final View contentError;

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
   * Null until setTheme is called on the concrete binding.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * _localFieldCount is passed to the base class as the number of local fields watched for
   * changes.
   */
  protected FragmentContentGroupBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CrossFadingRippleImageView alternateButton, AppBarLayout appbarLayout,
      View contentError, MaterialToolbar toolbar, FrameLayout toolbarCustomView,
      FrameLayout toolbarFrame, View toolbarStatusShim, ViewPager2 viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alternateButton = alternateButton;
    this.appbarLayout = appbarLayout;
    this.contentError = contentError;
    this.toolbar = toolbar;
    this.toolbarCustomView = toolbarCustomView;
    this.toolbarFrame = toolbarFrame;
    this.toolbarStatusShim = toolbarStatusShim;
    this.viewpager = viewpager;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentContentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentContentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<FragmentContentGroupBinding>inflateInternal(inflater, R.layout.fragment_content_group, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentContentGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentContentGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root view itself.
    return ViewDataBinding.<FragmentContentGroupBinding>inflateInternal(inflater, R.layout.fragment_content_group, null, false, component);
  }

  public static FragmentContentGroupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentContentGroupBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only if the view's layout is fragment_content_group, the layout id passed to
    // bind.
    return (FragmentContentGroupBinding)bind(component, view, R.layout.fragment_content_group);
  }
}
