/*
 * Exposes the nine views of the fragment_webview layout as fields, plus one bindable theme value,
 * and supplies the standard inflate and bind entry points for that layout. Callers get an instance
 * through inflate or bind and then call setTheme. The subclass records the change and reapplies
 * the theme-driven attributes on its next binding pass. getTheme only reports what was last stored
 * and never triggers any binding work.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.ui.webview.BoltWebView;

/**
 * Binding base for the web view tab layout; the theme variable tints the page-load progress
 * spinner with the web toolbar tint.
 */
public abstract class FragmentWebviewBinding extends ViewDataBinding {
  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final FrameLayout toolbarCustomView;

  @NonNull
  public final FrameLayout toolbarFrame;

  @NonNull
  public final View toolbarStatusShim;

  @NonNull
  public final FrameLayout webContentContainer;

  @NonNull
  public final BoltWebView webview;

  @NonNull
  public final View webviewError;

  @NonNull
  public final ProgressBar webviewprogress;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * Views arrive in the order the subclass lists them and are stored unchanged; _localFieldCount
   * goes to the base class, which uses it to size its table of watched observable objects.
   */
  protected FragmentWebviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SwipeRefreshLayout swipeRefresh, MaterialToolbar toolbar, FrameLayout toolbarCustomView,
      FrameLayout toolbarFrame, View toolbarStatusShim, FrameLayout webContentContainer,
      BoltWebView webview, View webviewError, ProgressBar webviewprogress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.swipeRefresh = swipeRefresh;
    this.toolbar = toolbar;
    this.toolbarCustomView = toolbarCustomView;
    this.toolbarFrame = toolbarFrame;
    this.toolbarStatusShim = toolbarStatusShim;
    this.webContentContainer = webContentContainer;
    this.webview = webview;
    this.webviewError = webviewError;
    this.webviewprogress = webviewprogress;
  }

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * The subclass stores the value, marks the theme as dirty and schedules a rebind. The views
   * change only when that later pass runs, not during this call.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so this overload and the four-argument one inflate
    // identically.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentWebviewBinding>inflateInternal(inflater, R.layout.fragment_webview, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent with no attachment, so the caller must add the returned root to a
    // container itself.
    return ViewDataBinding.<FragmentWebviewBinding>inflateInternal(inflater, R.layout.fragment_webview, null, false, component);
  }

  @NonNull
  public static FragmentWebviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebviewBinding bind(@NonNull View view, @Nullable Object component) {
    // Works only for a view inflated from fragment_webview; the cast assumes the library returns
    // the class registered for that layout.
    return (FragmentWebviewBinding)bind(component, view, R.layout.fragment_webview);
  }
}
