/*
 * Applies a BoltTheme to the audio player screen: it maps the layout's views and two included
 * layouts into the base class fields, records what changed as bits in mDirtyFlags, and in
 * executeBindings applies the theme's colours to the container, track list and toolbar and passes
 * the theme to the included bindings. setTheme and the change callbacks from the included bindings
 * set bits and request a rebind. executeBindings reads and clears the bits under the object's
 * lock, updates views only when the theme or initial bit is set, and runs the included bindings'
 * pending work on each pass.
 */
package com.altero.pugpigbolt.databinding;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentAudioPlayerBindingImpl extends FragmentAudioPlayerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six binding slots; slot 2 (audioPlayerContent) holds both includes, which land in slot 4
        // (now playing) and slot 5 (controls), matching the casts in the private constructor.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        sIncludes.setIncludes(2, 
            new String[] {"view_audio_now_playing", "view_audio_controls"},
            new int[] {4, 5},
            new int[] {R.layout.view_audio_now_playing,
                R.layout.view_audio_controls});
        sViewsWithIds = null;
    }

    public FragmentAudioPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentAudioPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 2 is the count of watched local fields: field 0 is controls and field 1 is playingNow,
        // as onFieldChange expects.
        super(bindingComponent, root, 2
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.altero.pugpigbolt.databinding.ViewAudioControlsBinding) bindings[5]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (com.altero.pugpigbolt.databinding.ViewAudioNowPlayingBinding) bindings[4]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            );
        // Tags are cleared once the views are mapped, and setContainedBinding registers each
        // included binding as a child of this one.
        this.audioPlayerContainer.setTag(null);
        this.audioPlayerContent.setTag(null);
        setContainedBinding(this.controls);
        this.mediaItemList.setTag(null);
        setContainedBinding(this.playingNow);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Sets the initial bit so the first executeBindings applies the theme, even a null one, to
        // every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 3 (0x8) is set; because executeBindings tests mask 0xc, that alone
                // reapplies the theme, while the included bindings are invalidated by their own
                // calls.
                mDirtyFlags = 0x8L;
        }
        playingNow.invalidateAll();
        controls.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Pending work is reported if this binding or either included binding still has unapplied
        // changes.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (playingNow.hasPendingBindings()) {
            return true;
        }
        if (controls.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme variable is accepted; any other id returns false so the caller knows
        // nothing was set.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // Bit 2 (0x4) marks the theme dirty; requestRebind schedules executeBindings rather
            // than running it at once.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // The included bindings get the same lifecycle owner so their observed data follows the
        // same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        this.playingNow.setLifecycleOwner(lifecycleOwner);
        this.controls.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeControls((com.altero.pugpigbolt.databinding.ViewAudioControlsBinding) object, fieldId);
            case 1 :
                return onChangePlayingNow((com.altero.pugpigbolt.databinding.ViewAudioNowPlayingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeControls(com.altero.pugpigbolt.databinding.ViewAudioControlsBinding ControlsObj, int fieldId) {
        // Only a whole-object change (BR._all) from an included binding sets its bit; any other
        // field id returns false and is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlayingNow(com.altero.pugpigbolt.databinding.ViewAudioNowPlayingBinding PlayingNowObj, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and zeroed inside the lock, so changes made while binding runs are
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int themeAudioplayerToolbarBackgroundColour = 0;
        int themeAudioplayerToolbarTintColour = 0;
        int themeAudioplayerBackgroundcolor = 0;
        int themeAudioplayerTracklistBackgroundcolor = 0;

        // Mask 0xc is theme (0x4) or initial (0x8); after only a controls change (0x1) these
        // updates are skipped. With a null theme the colours stay 0, which convertColorToDrawable
        // turns into a transparent ColorDrawable.
        if ((dirtyFlags & 0xcL) != 0) {
                if (theme != null) {
                    // read theme.audioplayer_toolbar_backgroundColour theme.audioplayer_toolbar_tintColour theme.audioplayer_backgroundcolor theme.audioplayer_tracklist_backgroundcolor
                    themeAudioplayerToolbarBackgroundColour = theme.getAudioplayer_toolbar_backgroundColour();
                    themeAudioplayerToolbarTintColour = theme.getAudioplayer_toolbar_tintColour();
                    themeAudioplayerBackgroundcolor = theme.getAudioplayer_backgroundcolor();
                    themeAudioplayerTracklistBackgroundcolor = theme.getAudioplayer_tracklist_backgroundcolor();
                }
        }
        // batch finished
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.audioPlayerContainer, androidx.databinding.adapters.Converters.convertColorToDrawable(themeAudioplayerBackgroundcolor));
            this.controls.setTheme(theme);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mediaItemList, androidx.databinding.adapters.Converters.convertColorToDrawable(themeAudioplayerTracklistBackgroundcolor));
            this.playingNow.setTheme(theme);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(themeAudioplayerToolbarBackgroundColour));
            this.toolbar.setTitleTextColor(themeAudioplayerToolbarTintColour);
            this.toolbar.setNavigationIconTint(themeAudioplayerToolbarTintColour);
        }
        // The included bindings execute their own pending bindings on every pass, whichever bits
        // were set here.
        executeBindingsOn(playingNow);
        executeBindingsOn(controls);
    }
        // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): controls
        flag 1 (0x2L): playingNow
        flag 2 (0x4L): theme
        flag 3 (0x8L): null
    flag mapping end*/
    //end
}
