/*
 * Declares the sign-in screen's view references and one bindable theme value, and leaves setTheme
 * and the rebinding work to a concrete subclass. Every static inflate and bind method ends in the
 * data binding library with R.layout.fragment_auth. Each either inflates the layout or wraps a
 * view tree that is already inflated, and returns the binding typed as this class. The overloads
 * without a component pass DataBindingUtil's default component.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.insets.ProtectionLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding base for the sign-in layout: logo, title and subtitle, a container the auth form adds
 * its fields to, submit button with progress, forgotten-password, help and cancel buttons.
 */
public abstract class FragmentAuthBinding extends ViewDataBinding {
  @NonNull
  public final MaterialButton authCancel;

  @NonNull
  public final LinearLayout authContainer;

  @NonNull
  public final LinearLayout authFields;

  @NonNull
  public final MaterialButton authForgotten;

  @NonNull
  public final TextView authHelpheading;

  @NonNull
  public final ImageView authLogo;

  @NonNull
  public final TextView authMessage;

  @NonNull
  public final MaterialButton authNeedhelp;

  @NonNull
  public final ProgressBar authProgress;

  @NonNull
  public final ProtectionLayout authStatusbarProtection;

  @NonNull
  public final MaterialButton authSubmit;

  @NonNull
  public final TextView authSubtitle;

  @NonNull
  public final TextView authTitle;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * _localFieldCount goes straight to ViewDataBinding as the number of observed fields. The views
   * arrive in alphabetical field order, and the base only stores them, so the subclass must pass
   * each view in the matching position.
   */
  protected FragmentAuthBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton authCancel, LinearLayout authContainer, LinearLayout authFields,
      MaterialButton authForgotten, TextView authHelpheading, ImageView authLogo,
      TextView authMessage, MaterialButton authNeedhelp, ProgressBar authProgress,
      ProtectionLayout authStatusbarProtection, MaterialButton authSubmit, TextView authSubtitle,
      TextView authTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.authCancel = authCancel;
    this.authContainer = authContainer;
    this.authFields = authFields;
    this.authForgotten = authForgotten;
    this.authHelpheading = authHelpheading;
    this.authLogo = authLogo;
    this.authMessage = authMessage;
    this.authNeedhelp = authNeedhelp;
    this.authProgress = authProgress;
    this.authStatusbarProtection = authStatusbarProtection;
    this.authSubmit = authSubmit;
    this.authSubtitle = authSubtitle;
    this.authTitle = authTitle;
  }

  /**
   * Returns the stored theme unchanged, which is null before the first setTheme.
   */
  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  /**
   * When root is non-null and attachToRoot is false, root only supplies layout params, and the new
   * views are not added to it.
   */
  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Passing the layout id lets the library pick the concrete binding for fragment_auth; the
    // result is cast to this type.
    return ViewDataBinding.<FragmentAuthBinding>inflateInternal(inflater, R.layout.fragment_auth, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAuthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the returned root has no parent layout params
    // until the caller adds it somewhere.
    return ViewDataBinding.<FragmentAuthBinding>inflateInternal(inflater, R.layout.fragment_auth, null, false, component);
  }

  @NonNull
  public static FragmentAuthBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAuthBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view that is already inflated; the cast assumes the view came from fragment_auth.
    return (FragmentAuthBinding)bind(component, view, R.layout.fragment_auth);
  }
}
