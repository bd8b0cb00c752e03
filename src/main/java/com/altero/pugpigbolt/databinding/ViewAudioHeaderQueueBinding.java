/*
 * Declares the typed binding for the audio queue header layout, exposing eleven non-null view
 * references and no variables. The static inflate methods build the views from
 * R.layout.view_audio_header_queue, while the bind methods wrap a view that is already inflated.
 * Overloads without a component use DataBindingUtil's default component.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigbolt.R;

public abstract class ViewAudioHeaderQueueBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout audioHeaderQueue;

  @NonNull
  public final ConstraintLayout audioHeaderQueueContent;

  @NonNull
  public final View bottomSeparator;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final MaterialButton clearAllButton;

  @NonNull
  public final ImageView downloadIcon;

  @NonNull
  public final FrameLayout downloadToggle;

  @NonNull
  public final Space separatorSpace;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final View topSeparator;

  /**
   * A subclass passes the views in exactly this parameter order. _localFieldCount is the number of
   * observable fields the base class tracks.
   */
  protected ViewAudioHeaderQueueBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout audioHeaderQueue, ConstraintLayout audioHeaderQueueContent,
      View bottomSeparator, ImageView checkIcon, MaterialButton clearAllButton,
      ImageView downloadIcon, FrameLayout downloadToggle, Space separatorSpace, TextView subtitle,
      TextView title, View topSeparator) {
    // The base class is initialised before the fields are assigned, because it owns the binding
    // lifecycle.
    super(_bindingComponent, _root, _localFieldCount);
    this.audioHeaderQueue = audioHeaderQueue;
    this.audioHeaderQueueContent = audioHeaderQueueContent;
    this.bottomSeparator = bottomSeparator;
    this.checkIcon = checkIcon;
    this.clearAllButton = clearAllButton;
    this.downloadIcon = downloadIcon;
    this.downloadToggle = downloadToggle;
    this.separatorSpace = separatorSpace;
    this.subtitle = subtitle;
    this.title = title;
    this.topSeparator = topSeparator;
  }

  @NonNull
  public static ViewAudioHeaderQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component when none is given.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAudioHeaderQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the inflated root is added to the parent. A non-null parent also
    // supplies layout parameters.
    return ViewDataBinding.<ViewAudioHeaderQueueBinding>inflateInternal(inflater, R.layout.view_audio_header_queue, root, attachToRoot, component);
  }

  @NonNull
  public static ViewAudioHeaderQueueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAudioHeaderQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attachment, so the caller must place the returned root view itself.
    return ViewDataBinding.<ViewAudioHeaderQueueBinding>inflateInternal(inflater, R.layout.view_audio_header_queue, null, false, component);
  }

  public static ViewAudioHeaderQueueBinding bind(@NonNull View view) {
    // Wraps an existing view of this layout instead of inflating new views.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAudioHeaderQueueBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewAudioHeaderQueueBinding)bind(component, view, R.layout.view_audio_header_queue);
  }
}
