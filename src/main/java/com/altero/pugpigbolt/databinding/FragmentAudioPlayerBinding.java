/*
 * Holds typed references to the views of the fragment_audio_player layout and a bindable theme,
 * and offers static factories that inflate or bind that layout. The overloads without a component
 * pass DataBindingUtil's default component to the overloads that take one, and those call
 * ViewDataBinding's inflateInternal or bind with R.layout.fragment_audio_player.
 * FragmentAudioPlayerBindingImpl supplies the view references through the constructor and
 * implements setTheme, so it writes mTheme and getTheme reads it back.
 */
package com.altero.pugpigbolt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public abstract class FragmentAudioPlayerBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout audioPlayerContainer;

  @NonNull
  public final ConstraintLayout audioPlayerContent;

  /**
   * controls and playingNow are bindings of included layouts rather than views, so the theme is
   * handed down to them instead of being applied to views directly.
   */
  @NonNull
  public final ViewAudioControlsBinding controls;

  @NonNull
  public final RecyclerView mediaItemList;

  @NonNull
  public final ViewAudioNowPlayingBinding playingNow;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Stays null until setTheme is called on the concrete binding, so getTheme can return null.
   */
  @Bindable
  protected BoltTheme mTheme;

  /**
   * _localFieldCount tells the base class how many local fields are watched for changes; the Impl
   * passes 2, one each for the controls and playingNow bindings.
   */
  protected FragmentAudioPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout audioPlayerContainer, ConstraintLayout audioPlayerContent,
      ViewAudioControlsBinding controls, RecyclerView mediaItemList,
      ViewAudioNowPlayingBinding playingNow, MaterialToolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioPlayerContainer = audioPlayerContainer;
    this.audioPlayerContent = audioPlayerContent;
    this.controls = controls;
    this.mediaItemList = mediaItemList;
    this.playingNow = playingNow;
    this.toolbar = toolbar;
  }

  public abstract void setTheme(@Nullable BoltTheme theme);

  @Nullable
  public BoltTheme getTheme() {
    return mTheme;
  }

  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; with false, root only supplies
    // layout parameters.
    return ViewDataBinding.<FragmentAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_audio_player, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentAudioPlayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the caller must attach the returned root view itself.
    return ViewDataBinding.<FragmentAudioPlayerBinding>inflateInternal(inflater, R.layout.fragment_audio_player, null, false, component);
  }

  public static FragmentAudioPlayerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentAudioPlayerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only if the view's layout is fragment_audio_player, the layout id passed to
    // bind.
    return (FragmentAudioPlayerBinding)bind(component, view, R.layout.fragment_audio_player);
  }
}
