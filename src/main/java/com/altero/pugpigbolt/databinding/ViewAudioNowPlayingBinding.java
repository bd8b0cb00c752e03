/*
 * Abstract binding for the now-playing audio view. It holds final references to fifteen views of
 * layout view_audio_now_playing, plus the current BoltTheme. Static inflate and bind factories
 * create or attach a binding, and a subclass supplies setTheme. The overloads without a component
 * argument pass DataBindingUtil's default component; the overloads that take one are deprecated.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class ViewAudioNowPlayingBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline30;

  @NonNull
  public final ConstraintLayout headerContainer;

  @NonNull
  public final TextView heading;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MaterialCardView imageFrame;

  @NonNull
  public final Space imageSpace;

  @NonNull
  public final TextView playingNothingMessage;

  @NonNull
  public final ConstraintLayout playingNow;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final LinearLayout subtitleContainer;

  @NonNull
  public final Space subtitleSpace;

  @NonNull
  public final TextView title;

  @NonNull
  public final ConstraintLayout titleContainer;

  @NonNull
  public final MaterialButton url;

  @NonNull
  public final FrameLayout urlContainer;

  /**
   * Written only through the subclass's setTheme; stays null until a theme is set.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Each view is stored in the matching final field. _localFieldCount goes to ViewDataBinding as
   * the number of observable fields it tracks.
   */
  protected ViewAudioNowPlayingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guideline30, ConstraintLayout headerContainer, TextView heading, ImageView image,
      MaterialCardView imageFrame, Space imageSpace, TextView playingNothingMessage,
      ConstraintLayout playingNow, TextView subtitle, LinearLayout subtitleContainer,
      Space subtitleSpace, TextView title, ConstraintLayout titleContainer, MaterialButton url,
      FrameLayout urlContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline30 = guideline30;
    this.headerContainer = headerContainer;
    this.heading = heading;
    this.image = image;
    this.imageFrame = imageFrame;
    this.imageSpace = imageSpace;
    this.playingNothingMessage = playingNothingMessage;
    this.playingNow = playingNow;
    this.subtitle = subtitle;
    this.subtitleContainer = subtitleContainer;
    this.subtitleSpace = subtitleSpace;
    this.title = title;
    this.titleContainer = titleContainer;
    this.url = url;
    this.urlContainer = urlContainer;
  }

  /**
   * The implementation stores the theme, marks it dirty, and schedules a rebind that restyles the
   * text views.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    // Returns null before any setTheme call.
    return mTheme;
  }

  @NonNull
  public static ViewAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated view is added to root; the binding is returned either
    // way.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates view_audio_now_playing and returns the binding created for it,
    // typed by the explicit type argument.
    return ViewDataBinding.<ViewAudioNowPlayingBinding>inflateInternal(inflater, R.layout.view_audio_now_playing, root, attachToRoot, component);
  }

  @NonNull
  public static ViewAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewAudioNowPlayingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and attachToRoot false, the view comes back detached, and no parent layout
    // params are applied.
    return ViewDataBinding.<ViewAudioNowPlayingBinding>inflateInternal(inflater, R.layout.view_audio_now_playing, null, false, component);
  }

  public static ViewAudioNowPlayingBinding bind(@NonNull View view) {
    // Attaches to an already-inflated view instead of inflating a new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewAudioNowPlayingBinding bind(@NonNull View view, @Nullable Object component) {
    // Produces the binding for layout view_audio_now_playing. The cast holds only when view is the
    // root of that layout.
    return (ViewAudioNowPlayingBinding)bind(component, view, R.layout.view_audio_now_playing);
  }
}
