/*
 * Gives callers typed access to the fifteen views of the view_audio_controls layout and one
 * bindable theme, and supplies the standard inflate and bind entry points for that layout. The
 * view fields are final and set once in the constructor, so callers can hold them across rebinds.
 * Only the views' appearance changes, when the subclass applies a theme during its binding pass.
 * getTheme returns what was last stored and does no binding work of its own.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

/**
 * Binding base for the audio player controls: seek slider with elapsed and total time, the
 * transport buttons, playback-rate button, share and download toggle. The theme variable gives
 * every control its image and colours; the player swaps the play/pause image while playing.
 */
public abstract class ViewAudioControlsBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout audioControls;

  @NonNull
  public final ImageView checkIcon;

  @NonNull
  public final ImageView downloadIcon;

  /**
   * Unlike downloadIcon and checkIcon, this frame receives no theme attributes.
   */
  @NonNull
  public final FrameLayout downloadToggle;

  @NonNull
  public final ImageButton nextTrack;

  /**
   * The subclass sets this button's drawable from the theme's play image on every rebind. Any
   * image set on it elsewhere is replaced whenever the theme is set again or the binding is
   * invalidated.
   */
  @NonNull
  public final ImageButton playPause;

  /**
   * A MaterialButton, so the theme can set its outline through setStrokeColor. Its background tint
   * is applied only on API 21 and above.
   */
  @NonNull
  public final MaterialButton playbackRate;

  @NonNull
  public final ImageButton previousTrack;

  /**
   * Theme colours reach only its thumb and active track; the binding never touches the inactive
   * track.
   */
  @NonNull
  public final Slider seekSlider;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final ImageButton skipAhead;

  @NonNull
  public final ImageButton skipBehind;

  /**
   * The theme sets this label's text colour and size, but the binding never sets its text.
   */
  @NonNull
  public final TextView timeElapsed;

  @NonNull
  public final TextView trackLength;

  /**
   * Receives no theme attributes; the buttons it holds are styled one by one.
   */
  @NonNull
  public final LinearLayout transportControls;

  /**
   * Holds the last value passed to setTheme, which may be null. The subclass reads this single
   * field to style every control during a pass.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * Views are stored in the order listed here, which differs from their slot order in the
   * subclass; _localFieldCount goes to the base class unchanged.
   */
  protected ViewAudioControlsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout audioControls, ImageView checkIcon, ImageView downloadIcon,
      FrameLayout downloadToggle, ImageButton nextTrack, ImageButton playPause,
      MaterialButton playbackRate, ImageButton previousTrack, Slider seekSlider,
      ImageButton shareButton, ImageButton skipAhead, ImageButton skipBehind, TextView timeElapsed,
      TextView trackLength, LinearLayout transportControls) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioControls = audioControls;
    this.checkIcon = checkIcon;
    this.downloadIcon = downloadIcon;
    this.downloadToggle = downloadToggle;
    this.nextTrack = nextTrack;
    this.playPause = playPause;
    this.playbackRate = playbackRate;
    this.previousTrack = previousTrack;
    this.seekSlider = seekSlider;
    this.shareButton = shareButton;
    this.skipAhead = skipAhead;
    this.skipBehind = skipBehind;
    this.timeElapsed = timeElapsed;
    this.trackLength = trackLength;
    this.transportControls = transportControls;
  }

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  /**
   * The subclass stores the value, marks bit 0 and schedules a pass. No view is restyled during
   * this call.
   */
  public abstract void setTheme(@Nullable BoltTheme theme);

  @NonNull
  public static ViewAudioControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAudioControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters, and the caller must attach
    // the returned view.
    return ViewDataBinding.<ViewAudioControlsBinding>inflateInternal(inflater, R.layout.view_audio_controls, root, attachToRoot, component);
  }

  @NonNull
  public static ViewAudioControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAudioControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with no attachment means the caller must add the returned root to a container.
    return ViewDataBinding.<ViewAudioControlsBinding>inflateInternal(inflater, R.layout.view_audio_controls, null, false, component);
  }

  @NonNull
  public static ViewAudioControlsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewAudioControlsBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of a view_audio_controls inflation; the cast assumes the library
    // returns the class registered for that layout.
    return (ViewAudioControlsBinding)bind(component, view, R.layout.view_audio_controls);
  }
}
