/*
 * Implements the audio controls binding. It resolves all fifteen views from the inflated tree
 * once, then restyles thirteen of them from the theme each time a binding pass runs with pending
 * changes. setTheme and invalidateAll only record a bit in mDirtyFlags and schedule a pass.
 * executeBindings snapshots and clears those bits under a lock, reads 27 values from the theme and
 * pushes them into the views. A null theme is accepted and resets colours to 0, text sizes to 0
 * and images to none. Tints that need API 21 are skipped on older builds.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

/**
 * Has one variable, the theme, and no observed fields. The only state kept between passes is the
 * mTheme value and the mDirtyFlags bits.
 */
public class ViewAudioControlsBindingImpl extends ViewAudioControlsBinding  {

    /**
     * Null because the layout includes no other binding layouts, so mapBindings has nothing to
     * nest.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Lists only the two views that have ids but no binding expressions. Slots 0 to 12 hold views
     * carrying binding tags, and mapBindings finds those by tag instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.download_toggle, 13);
        sViewsWithIds.put(R.id.transport_controls, 14);
    }
    // views
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public ViewAudioControlsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Fifteen slots match indices 0 to 14. mapBindings walks root once and returns the array
        // that the private constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ViewAudioControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers do not follow field order; for example, playPause comes from slot 6 and
        // checkIcon from slot 12. Each cast must stay paired with its slot: a type mismatch throws
        // ClassCastException, and two swapped ImageButton slots would silently wire the wrong
        // buttons.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.FrameLayout) bindings[13]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (android.widget.ImageButton) bindings[4]
            , (com.google.android.material.slider.Slider) bindings[1]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[14]
            );
        // Clears the binding tags on the thirteen tagged views now that they are held in fields.
        // downloadToggle and transportControls carried no such tag and are skipped.
        this.audioControls.setTag(null);
        this.checkIcon.setTag(null);
        this.downloadIcon.setTag(null);
        this.nextTrack.setTag(null);
        this.playPause.setTag(null);
        this.playbackRate.setTag(null);
        this.previousTrack.setTag(null);
        this.seekSlider.setTag(null);
        this.shareButton.setTag(null);
        this.skipAhead.setTag(null);
        this.skipBehind.setTag(null);
        this.timeElapsed.setTag(null);
        this.trackLength.setTag(null);
        // Records this binding on the root view, so a later bind on the same view finds it rather
        // than mapping the tree again.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces every bit with bit 1. Since executeBindings treats bit 0 and bit 1 the
                // same way, a full refresh also covers any pending theme change.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There are no child bindings, so any non-zero bit means a pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme id is accepted; any other id returns false and leaves state unchanged. A
        // wrong object type under the theme id throws ClassCastException.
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
            // The OR preserves a pending invalidateAll bit. The value itself was stored above,
            // outside the lock, and executeBindings reads it later.
            mDirtyFlags |= 0x1L;
        }
        // Observers of the theme property are told before the views change, because the pass that
        // restyles them runs afterwards.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is zero, so no field id can arrive and nothing here requests a
        // rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshots and clears under the lock that setTheme and invalidateAll also use. A
            // change arriving after this point sets a new bit and schedules another pass, instead
            // of being cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the field once into a local, so every attribute in this pass comes from the same
        // theme even if setTheme runs meanwhile.
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        // theme.getAudioplayer_control_backgroundcolor()
        int themeAudioplayer_control_backgroundcolor = 0;
        // theme.getAudioplayer_control_slider_thumbtintcolor()
        int themeAudioplayer_control_slider_thumbtintcolor = 0;
        // theme.getAudioplayer_control_slider_tintcolor()
        int themeAudioplayer_control_slider_tintcolor = 0;
        // theme.getAudioplayer_control_timeelapsed_textcolor()
        int themeAudioplayer_control_timeelapsed_textcolor = 0;
        // theme.getAudioplayer_control_timeelapsed_fontsize()
        float themeAudioplayer_control_timeelapsed_fontsize = 0;
        // theme.getAudioplayer_control_tracklength_textcolor()
        int themeAudioplayer_control_tracklength_textcolor = 0;
        // theme.getAudioplayer_control_tracklength_fontsize()
        float themeAudioplayer_control_tracklength_fontsize = 0;
        // theme.getAudioplayer_control_playbackrate_textcolor()
        int themeAudioplayer_control_playbackrate_textcolor = 0;
        // theme.getAudioplayer_control_playbackrate_fontsize()
        float themeAudioplayer_control_playbackrate_fontsize = 0;
        // theme.getAudioplayer_control_playbackrate_outlinecolor()
        int themeAudioplayer_control_playbackrate_outlinecolor = 0;
        // theme.getAudioplayer_control_playbackrate_backgroundcolor()
        int themeAudioplayer_control_playbackrate_backgroundcolor = 0;
        // theme.getAudioplayer_control_previoustrack_tintcolor()
        int themeAudioplayer_control_previoustrack_tintcolor = 0;
        // theme.getAudioplayer_control_previoustrack_image()
        android.graphics.drawable.Drawable themeAudioplayer_control_previoustrack_image = null;
        // theme.getAudioplayer_control_skipbehindbutton_tintcolor()
        int themeAudioplayer_control_skipbehindbutton_tintcolor = 0;
        // theme.getAudioplayer_control_skipbehindbutton_image()
        android.graphics.drawable.Drawable themeAudioplayer_control_skipbehindbutton_image = null;
        // theme.getAudioplayer_control_playbutton_tintcolor()
        int themeAudioplayer_control_playbutton_tintcolor = 0;
        // theme.getAudioplayer_control_playbutton_image()
        android.graphics.drawable.Drawable themeAudioplayer_control_playbutton_image = null;
        // theme.getAudioplayer_control_skipaheadbutton_tintcolor()
        int themeAudioplayer_control_skipaheadbutton_tintcolor = 0;
        // theme.getAudioplayer_control_skipaheadbutton_image()
        android.graphics.drawable.Drawable themeAudioplayer_control_skipaheadbutton_image = null;
        // theme.getAudioplayer_control_nexttrackbutton_tintcolor()
        int themeAudioplayer_control_nexttrackbutton_tintcolor = 0;
        // theme.getAudioplayer_control_nexttrackbutton_image()
        android.graphics.drawable.Drawable themeAudioplayer_control_nexttrackbutton_image = null;
        // theme.getAudioplayer_control_sharebutton_tintcolor()
        int themeAudioplayer_control_sharebutton_tintcolor = 0;
        // theme.getAudioplayer_control_sharebutton_image()
        android.graphics.drawable.Drawable themeAudioplayer_control_sharebutton_image = null;
        // theme.getAudioplayer_control_downloadbutton_tintcolor()
        int themeAudioplayer_control_downloadbutton_tintcolor = 0;
        // theme.getAudioplayer_control_downloadbutton_image()
        android.graphics.drawable.Drawable themeAudioplayer_control_downloadbutton_image = null;
        // theme.getAudioplayer_control_check_tintcolor()
        int themeAudioplayer_control_check_tintcolor = 0;
        // theme.getAudioplayer_control_check_image()
        android.graphics.drawable.Drawable themeAudioplayer_control_check_image = null;

        // Mask 0x3 tests both bits. After setTheme the flags are 0x1, and 0x1 & 0x3 = 1; after
        // invalidateAll they are 0x2, and 0x2 & 0x3 = 2. Either way all 27 theme values are read.
        // Flags of 0 skip both blocks and leave the views as they are.
        if ((dirtyFlags & 0x3L) != 0) {

                // With a null theme the defaults declared above stay in place: colours 0
                // (transparent in ARGB), font sizes 0 and null drawables. These defaults are still
                // written to the views below, so a null theme blanks the controls rather than
                // leaving the old styling.
                if (theme != null) {
                    // read theme.getAudioplayer_control_backgroundcolor()
                    themeAudioplayer_control_backgroundcolor = theme.getAudioplayer_control_backgroundcolor();
                    // read theme.getAudioplayer_control_slider_thumbtintcolor()
                    themeAudioplayer_control_slider_thumbtintcolor = theme.getAudioplayer_control_slider_thumbtintcolor();
                    // read theme.getAudioplayer_control_slider_tintcolor()
                    themeAudioplayer_control_slider_tintcolor = theme.getAudioplayer_control_slider_tintcolor();
                    // read theme.getAudioplayer_control_timeelapsed_textcolor()
                    themeAudioplayer_control_timeelapsed_textcolor = theme.getAudioplayer_control_timeelapsed_textcolor();
                    // read theme.getAudioplayer_control_timeelapsed_fontsize()
                    themeAudioplayer_control_timeelapsed_fontsize = theme.getAudioplayer_control_timeelapsed_fontsize();
                    // read theme.getAudioplayer_control_tracklength_textcolor()
                    themeAudioplayer_control_tracklength_textcolor = theme.getAudioplayer_control_tracklength_textcolor();
                    // read theme.getAudioplayer_control_tracklength_fontsize()
                    themeAudioplayer_control_tracklength_fontsize = theme.getAudioplayer_control_tracklength_fontsize();
                    // read theme.getAudioplayer_control_playbackrate_textcolor()
                    themeAudioplayer_control_playbackrate_textcolor = theme.getAudioplayer_control_playbackrate_textcolor();
                    // read theme.getAudioplayer_control_playbackrate_fontsize()
                    themeAudioplayer_control_playbackrate_fontsize = theme.getAudioplayer_control_playbackrate_fontsize();
                    // read theme.getAudioplayer_control_playbackrate_outlinecolor()
                    themeAudioplayer_control_playbackrate_outlinecolor = theme.getAudioplayer_control_playbackrate_outlinecolor();
                    // read theme.getAudioplayer_control_playbackrate_backgroundcolor()
                    themeAudioplayer_control_playbackrate_backgroundcolor = theme.getAudioplayer_control_playbackrate_backgroundcolor();
                    // read theme.getAudioplayer_control_previoustrack_tintcolor()
                    themeAudioplayer_control_previoustrack_tintcolor = theme.getAudioplayer_control_previoustrack_tintcolor();
                    // read theme.getAudioplayer_control_previoustrack_image()
                    themeAudioplayer_control_previoustrack_image = theme.getAudioplayer_control_previoustrack_image();
                    // read theme.getAudioplayer_control_skipbehindbutton_tintcolor()
                    themeAudioplayer_control_skipbehindbutton_tintcolor = theme.getAudioplayer_control_skipbehindbutton_tintcolor();
                    // read theme.getAudioplayer_control_skipbehindbutton_image()
                    themeAudioplayer_control_skipbehindbutton_image = theme.getAudioplayer_control_skipbehindbutton_image();
                    // read theme.getAudioplayer_control_playbutton_tintcolor()
                    themeAudioplayer_control_playbutton_tintcolor = theme.getAudioplayer_control_playbutton_tintcolor();
                    // read theme.getAudioplayer_control_playbutton_image()
                    themeAudioplayer_control_playbutton_image = theme.getAudioplayer_control_playbutton_image();
                    // read theme.getAudioplayer_control_skipaheadbutton_tintcolor()
                    themeAudioplayer_control_skipaheadbutton_tintcolor = theme.getAudioplayer_control_skipaheadbutton_tintcolor();
                    // read theme.getAudioplayer_control_skipaheadbutton_image()
                    themeAudioplayer_control_skipaheadbutton_image = theme.getAudioplayer_control_skipaheadbutton_image();
                    // read theme.getAudioplayer_control_nexttrackbutton_tintcolor()
                    themeAudioplayer_control_nexttrackbutton_tintcolor = theme.getAudioplayer_control_nexttrackbutton_tintcolor();
                    // read theme.getAudioplayer_control_nexttrackbutton_image()
                    themeAudioplayer_control_nexttrackbutton_image = theme.getAudioplayer_control_nexttrackbutton_image();
                    // read theme.getAudioplayer_control_sharebutton_tintcolor()
                    themeAudioplayer_control_sharebutton_tintcolor = theme.getAudioplayer_control_sharebutton_tintcolor();
                    // read theme.getAudioplayer_control_sharebutton_image()
                    themeAudioplayer_control_sharebutton_image = theme.getAudioplayer_control_sharebutton_image();
                    // read theme.getAudioplayer_control_downloadbutton_tintcolor()
                    themeAudioplayer_control_downloadbutton_tintcolor = theme.getAudioplayer_control_downloadbutton_tintcolor();
                    // read theme.getAudioplayer_control_downloadbutton_image()
                    themeAudioplayer_control_downloadbutton_image = theme.getAudioplayer_control_downloadbutton_image();
                    // read theme.getAudioplayer_control_check_tintcolor()
                    themeAudioplayer_control_check_tintcolor = theme.getAudioplayer_control_check_tintcolor();
                    // read theme.getAudioplayer_control_check_image()
                    themeAudioplayer_control_check_image = theme.getAudioplayer_control_check_image();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
        // api target 1

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.audioControls, androidx.databinding.adapters.Converters.convertColorToDrawable(themeAudioplayer_control_backgroundcolor));
            // The theme supplies colour ints, not resource ids, so setTextColor takes them
            // directly.
            this.timeElapsed.setTextColor(themeAudioplayer_control_timeelapsed_textcolor);
            // The adapter passes the float to TextView.setTextSize in pixel units, so the theme's
            // font sizes are treated as pixels. A 0 from a null theme gives zero-sized text.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.timeElapsed, themeAudioplayer_control_timeelapsed_fontsize);
            this.trackLength.setTextColor(themeAudioplayer_control_tracklength_textcolor);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.trackLength, themeAudioplayer_control_tracklength_fontsize);
            // playbackRate is a button, but as a TextView subclass it takes the same text colour
            // and size calls as the two time labels.
            this.playbackRate.setTextColor(themeAudioplayer_control_playbackrate_textcolor);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.playbackRate, themeAudioplayer_control_playbackrate_fontsize);
            // The outline colour is wrapped in a single-colour ColorStateList, so the pressed and
            // disabled states show the same stroke.
            this.playbackRate.setStrokeColor(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_playbackrate_outlinecolor));
            // Only the thumb and the active track are tinted; the inactive part of the track keeps
            // its layout styling.
            this.seekSlider.setThumbTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_slider_thumbtintcolor));
            this.seekSlider.setTrackActiveTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_slider_tintcolor));
            // Images are set here on every API level, while their tints below need API 21; on
            // older builds the images keep their own colours.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.previousTrack, themeAudioplayer_control_previoustrack_image);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.skipBehind, themeAudioplayer_control_skipbehindbutton_image);
            // The play image is written on every pass. If something elsewhere swaps in a pause
            // image, a later setTheme or invalidateAll puts the play image back.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.playPause, themeAudioplayer_control_playbutton_image);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.skipAhead, themeAudioplayer_control_skipaheadbutton_image);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.nextTrack, themeAudioplayer_control_nexttrackbutton_image);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.shareButton, themeAudioplayer_control_sharebutton_image);
            // downloadIcon and checkIcon both get their images on every pass, whatever the
            // download state; which of them is visible is not decided here.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.downloadIcon, themeAudioplayer_control_downloadbutton_image);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.checkIcon, themeAudioplayer_control_check_image);
            // setImageTintList and setBackgroundTintList exist only from API 21. Below that, these
            // nine calls are skipped and the views keep their untinted look.
            if(getBuildSdkInt() >= 21) {

                // The background tint sits inside this block because setBackgroundTintList needs
                // API 21; the outline and text colours above apply on every version.
                this.playbackRate.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_playbackrate_backgroundcolor));
                this.previousTrack.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_previoustrack_tintcolor));
                this.skipBehind.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_skipbehindbutton_tintcolor));
                this.playPause.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_playbutton_tintcolor));
                this.skipAhead.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_skipaheadbutton_tintcolor));
                this.nextTrack.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_nexttrackbutton_tintcolor));
                this.shareButton.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_sharebutton_tintcolor));
                this.downloadIcon.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_downloadbutton_tintcolor));
                this.checkIcon.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAudioplayer_control_check_tintcolor));
            }
        }
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
