/*
 * Applies a BoltTheme to the mini audio player's views: colours, tints, fonts, a default image and
 * a skip-behind icon. The constructor maps the inflated view tree into a 14-slot array, passes the
 * slots to the superclass, clears the lookup tags and calls invalidateAll to schedule the first
 * pass. setTheme stores the theme and sets dirty bit 0x1, and invalidateAll sets bit 0x2.
 * executeBindings takes and clears the flags, then reads every themed value and pushes it onto the
 * views if either bit is set. All dirty-flag access is synchronized on the instance.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentMiniAudioPlayerBindingImpl extends FragmentMiniAudioPlayerBinding  {

    /**
     * No included sub-layouts, so mapBindings has no nested bindings to build.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Views that carry no binding expression are found by ID and placed in slots 7–13. Slots
        // 0–6 are the tagged views the constructor later clears.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pocket, 7);
        sViewsWithIds.put(R.id.dismissPadding, 8);
        sViewsWithIds.put(R.id.dismiss, 9);
        sViewsWithIds.put(R.id.dismiss_shield, 10);
        sViewsWithIds.put(R.id.image_holder, 11);
        sViewsWithIds.put(R.id.play_pause_container, 12);
        sViewsWithIds.put(R.id.play_pause, 13);
    }

    public FragmentMiniAudioPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 14 is the total slot count, one for each view handed to the superclass (indices 0–13).
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentMiniAudioPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass parameter order exactly, or a field gets the wrong
        // view or a ClassCastException is thrown. For example, this.root is slot 0, the
        // MotionLayout. The 0 means no observable fields are tracked, which matches onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.ImageButton) bindings[9]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (com.google.android.material.card.MaterialCardView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.altero.pugpigaudio.ui.views.AudioPlayPauseButton) bindings[13]
            , (android.widget.FrameLayout) bindings[12]
            , (android.view.View) bindings[7]
            , (android.widget.ProgressBar) bindings[3]
            , (androidx.constraintlayout.motion.widget.MotionLayout) bindings[0]
            , (com.altero.pugpigaudio.ui.views.AudioImageButton) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Resets the lookup tags used by mapBindings to find these slots, now that the views are
        // held in fields.
        this.buffering.setTag(null);
        this.image.setTag(null);
        this.miniPlayer.setTag(null);
        this.progress.setTag(null);
        this.root.setTag(null);
        this.skipBehind.setTag(null);
        this.title.setTag(null);
        // Links the root view to this binding so that a later bind call on the same view can find
        // it.
        setRootTag(root);
        // Marks everything dirty, so the first pass still runs even if setTheme is never called. A
        // null theme leaves every colour at 0 and every drawable or font at null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending 0x1 is replaced. Either way the 0x3 mask
                // in executeBindings triggers a full rebind.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the all-ones value the field starts with.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme variable is known. Any other id returns false so the caller can tell it
        // was not applied.
        if (BR.theme == variableId) {
            // A value that is not a BoltTheme throws ClassCastException here.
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
            // The bit is set under the lock before the rebind is requested, so the scheduled
            // executeBindings sees it. notifyPropertyChanged alerts listeners of the @Bindable
            // theme.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen under one lock, so a setTheme arriving mid-pass sets a
            // fresh bit and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable themeMiniplayerSkipbehindIcon = null;
        // These defaults stay when the theme is null. A colour of 0 is fully transparent, and
        // drawables and fonts stay null.
        int themeMiniplayerProgressIndicatorColor = 0;
        int themeMiniplayerBackgroundColor = 0;
        int themeMiniplayerProgressIndicatorBackgroundcolor = 0;
        android.graphics.drawable.Drawable themeMiniplayerDefaultImage = null;
        int themeMiniplayerIconColor = 0;
        android.graphics.Typeface themeMiniplayerTrackTitleFont = null;
        int themeMiniplayerTrackTitleTextColor = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        boolean themeMiniplayerSkipbehindIconIsNull = false;
        android.graphics.drawable.Drawable skipBehindIcon = null;

        if ((dirtyFlags & 0x3L) != 0) {


                // With a null theme every read is skipped, so the skip icon is null and the
                // fallback branch below is taken.
                if (theme != null) {
                    // read theme.miniplayerSkipbehindIcon
                    themeMiniplayerSkipbehindIcon = theme.getMiniplayer_skipbehind_icon();
                    // read theme.miniplayerProgressIndicatorColor
                    themeMiniplayerProgressIndicatorColor = theme.getMiniplayer_progress_indicator_color();
                    // read theme.miniplayerBackgroundColor
                    themeMiniplayerBackgroundColor = theme.getMiniplayer_backgroundColor();
                    // read theme.miniplayerProgressIndicatorBackgroundcolor
                    themeMiniplayerProgressIndicatorBackgroundcolor = theme.getMiniplayer_progress_indicator_backgroundcolor();
                    // read theme.miniplayerDefaultImage
                    themeMiniplayerDefaultImage = theme.getMiniplayer_default_image();
                    // read theme.miniplayerIconColor
                    themeMiniplayerIconColor = theme.getMiniplayer_iconColor();
                    // read theme.miniplayerTrackTitleFont
                    themeMiniplayerTrackTitleFont = theme.getMiniplayer_track_title_font();
                    // read theme.miniplayerTrackTitleTextColor
                    themeMiniplayerTrackTitleTextColor = theme.getMiniplayer_track_title_textColor();
                }

                // read theme.miniplayerSkipbehindIcon == null
                themeMiniplayerSkipbehindIconIsNull = (themeMiniplayerSkipbehindIcon == null);

            // Bits 0x4 and 0x8 record which branch of the skip-icon choice applies, following the
            // flag mapping at the end of the class.
            if((dirtyFlags & 0x3L) != 0) {
                if(themeMiniplayerSkipbehindIconIsNull) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }

                // fall back to the bundled rewind icon when the theme has none
                skipBehindIcon = ((themeMiniplayerSkipbehindIconIsNull) ? (androidx.appcompat.content.res.AppCompatResources.getDrawable(skipBehind.getContext(), R.drawable.rewind)) : (themeMiniplayerSkipbehindIcon));
        }

        if ((dirtyFlags & 0x3L) != 0) {

            // Tint lists are set only on API 21 and above. Older builds leave the buffering
            // spinner, progress bar and skip icon untinted.
            if (getBuildSdkInt() >= 21) {
                // The buffering spinner and the skip icon share the icon colour, while the
                // progress bar fill uses the indicator colour.
                buffering.setIndeterminateTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeMiniplayerIconColor));
                progress.setProgressTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeMiniplayerProgressIndicatorColor));
                skipBehind.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeMiniplayerIconColor));
            }
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.image, themeMiniplayerDefaultImage);
            // Each colour int is wrapped as a ColorDrawable background. A null theme gives 0, a
            // transparent background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.miniPlayer, androidx.databinding.adapters.Converters.convertColorToDrawable(themeMiniplayerBackgroundColor));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.progress, androidx.databinding.adapters.Converters.convertColorToDrawable(themeMiniplayerProgressIndicatorBackgroundcolor));
            // This is either the theme's icon or the rewind drawable chosen above, resolved
            // against the button's context.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.skipBehind, skipBehindIcon);
            this.title.setTextColor(themeMiniplayerTrackTitleTextColor);
            this.title.setTypeface(themeMiniplayerTrackTitleFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
        flag 2 (0x4L): theme.miniplayerSkipbehindIcon != null
        flag 3 (0x8L): theme.miniplayerSkipbehindIcon == null
    flag mapping end*/
}
