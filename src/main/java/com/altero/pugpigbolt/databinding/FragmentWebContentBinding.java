/*
 * Holds direct references to the five views of the fragment_web_content layout and offers two ways
 * to get them: inflating the layout fresh or binding a view tree that is already inflated. Each
 * inflate and bind overload without a component argument forwards to its deprecated twin with the
 * default binding component. Both routes therefore end in a single library call keyed on
 * R.layout.fragment_web_content. The subclass fills the fields once in the constructor, and they
 * never change afterwards.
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

import com.google.android.material.appbar.MaterialToolbar;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.webview.BoltWebView;

/**
 * Binding base for the pushed web page layout: toolbar above a container holding the web view
 * and its error panel. The layout has no variables.
 */
public abstract class FragmentWebContentBinding extends ViewDataBinding {
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View webContentError;

  @NonNull
  public final FrameLayout webcontainer;

  @NonNull
  public final BoltWebView webview;

  @NonNull
  public final LinearLayout webviewParent;

  /**
   * Stores the views the subclass has already located. _localFieldCount is passed straight up and
   * tells the base class how many observable objects it has to watch.
   */
  protected FragmentWebContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialToolbar toolbar, View webContentError, FrameLayout webcontainer, BoltWebView webview,
      LinearLayout webviewParent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.webContentError = webContentError;
    this.webcontainer = webcontainer;
    this.webview = webview;
    this.webviewParent = webviewParent;
  }

  @NonNull
  public static FragmentWebContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, root only supplies layout parameters, and the caller must add
    // the returned view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentWebContentBinding>inflateInternal(inflater, R.layout.fragment_web_content, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWebContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent means the root element's layout parameters from the layout cannot be resolved,
    // so the returned view has none until it is placed in a container.
    return ViewDataBinding.<FragmentWebContentBinding>inflateInternal(inflater, R.layout.fragment_web_content, null, false, component);
  }

  @NonNull
  public static FragmentWebContentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWebContentBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a fragment_web_content inflation; the cast assumes the library
    // returns the binding class registered for that layout.
    return (FragmentWebContentBinding)bind(component, view, R.layout.fragment_web_content);
  }
}
