/*
 * Declares typed, public handles to the views of the fragment_mini_audio_player layout, including
 * a MotionLayout, play/pause and skip controls from the audio module, two progress bars and a
 * title, plus a bindable BoltTheme. Static inflate and bind overloads create the binding from that
 * layout id, falling back to DataBindingUtil's default component. The constructor only stores the
 * views, and the subclass's setTheme applies the theme.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.altero.pugpigaudio.ui.views.AudioImageButton;
import com.altero.pugpigaudio.ui.views.AudioPlayPauseButton;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentMiniAudioPlayerBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar buffering;

  @NonNull
  public final ImageButton dismiss;

  /**
   * dismissPadding, dismissShield and pocket are typed as plain View, so only View methods are
   * available on them without a cast.
   */
  @NonNull
  public final View dismissPadding;

  @NonNull
  public final View dismissShield;

  @NonNull
  public final ImageView image;

  @NonNull
  public final MaterialCardView imageHolder;

  @NonNull
  public final ConstraintLayout miniPlayer;

  @NonNull
  public final AudioPlayPauseButton playPause;

  @NonNull
  public final FrameLayout playPauseContainer;

  @NonNull
  public final View pocket;

  @NonNull
  public final ProgressBar progress;

  /**
   * This root is a MotionLayout inside the layout; it is unrelated to the ViewGroup root parameter
   * of the inflate overloads.
   */
  @NonNull
  public final MotionLayout root;

  @NonNull
  public final AudioImageButton skipBehind;

  @NonNull
  public final TextView title;

  @Bindable
  protected BoltTheme mTheme;

  /**
   * The subclass must pass views in this parameter order; dismissPadding, dismissShield and pocket
   * share the View type, so a swap among them would compile but attach the wrong views.
   */
  protected FragmentMiniAudioPlayerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ProgressBar buffering, ImageButton dismiss, View dismissPadding,
      View dismissShield, ImageView image, MaterialCardView imageHolder,
      ConstraintLayout miniPlayer, AudioPlayPauseButton playPause, FrameLayout playPauseContainer,
      View pocket, ProgressBar progress, MotionLayout root, AudioImageButton skipBehind,
      TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buffering = buffering;
    this.dismiss = dismiss;
    this.dismissPadding = dismissPadding;
    this.dismissShield = dismissShield;
    this.image = image;
    this.imageHolder = imageHolder;
    this.miniPlayer = miniPlayer;
    this.playPause = playPause;
    this.playPauseContainer = playPauseContainer;
    this.pocket = pocket;
    this.progress = progress;
    this.root = root;
    this.skipBehind = skipBehind;
    this.title = title;
  }

  @Nullable
  public BoltTheme getTheme() {
    // Null until setTheme is called, or after setTheme(null).
    return mTheme;
  }

  public abstract void setTheme(@Nullable BoltTheme Theme);

  @NonNull
  public static FragmentMiniAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMiniAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot true adds the view to root; false only uses root for layout parameters, and
    // root may be null.
    return ViewDataBinding.<FragmentMiniAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_mini_audio_player, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMiniAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMiniAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent, so XML layout parameters on the root element are not applied until the view is
    // added somewhere.
    return ViewDataBinding.<FragmentMiniAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_mini_audio_player, null, false, component);
  }

  @NonNull
  public static FragmentMiniAudioPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMiniAudioPlayerBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from this layout instead of inflating a new one.
    return (FragmentMiniAudioPlayerBinding)bind(component, view, R.layout.fragment_mini_audio_player);
  }
}
