/*
 * Applies BoltTheme text styling to the now-playing view. The id table and constructor fill a
 * fifteen-slot array and hand the views to the base class. setTheme sets dirty bit 0x1, notifies
 * observers and requests a rebind. executeBindings then takes and clears the flags under the lock,
 * reads eleven theme values when a theme is present, and writes text color, size and typeface to
 * the five text views that were tagged. Either the theme bit or the full-invalidate bit 0x2
 * triggers the same full restyle.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class ViewAudioNowPlayingBindingImpl extends ViewAudioNowPlayingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only slots 6 to 14 are listed. Slots 0 to 5 are the root and the five text views whose
        // tags the constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.guideline_30, 6);
        sViewsWithIds.put(R.id.image_frame, 7);
        sViewsWithIds.put(R.id.image, 8);
        sViewsWithIds.put(R.id.image_space, 9);
        sViewsWithIds.put(R.id.header_container, 10);
        sViewsWithIds.put(R.id.title_container, 11);
        sViewsWithIds.put(R.id.subtitle_container, 12);
        sViewsWithIds.put(R.id.subtitle_space, 13);
        sViewsWithIds.put(R.id.url_container, 14);
    }

    public ViewAudioNowPlayingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 slots, indices 0 through 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ViewAudioNowPlayingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order: heading is slot 1 but the third view
        // argument, and the root playingNow is slot 0.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (com.google.android.material.card.MaterialCardView) bindings[7]
            , (android.widget.Space) bindings[9]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.Space) bindings[13]
            , (android.widget.TextView) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (android.widget.FrameLayout) bindings[14]
            );
        // Tags are cleared on the views that executeBindings writes to, then the binding is stored
        // on the root.
        this.heading.setTag(null);
        this.playingNothingMessage.setTag(null);
        this.playingNow.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        this.url.setTag(null);
        setRootTag(root);
        // Schedules a first pass even before any theme is set, so the views get default values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the "null" flag, meaning rebind everything; it lies inside the 0x3 mask
                // that executeBindings tests.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.theme is accepted, and any other id returns false. A value that is not a
        // BoltTheme makes the cast throw ClassCastException.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable BoltTheme Theme) {
        // Only the flag update is under the lock; the field itself is written outside it.
        this.mTheme = Theme;
        synchronized(this) {
            // OR keeps an already pending 0x2 bit, so a queued full rebind is not lost.
            mDirtyFlags |= 0x1L;
        }
        // Observers of BR.theme are told first, then executeBindings is scheduled to restyle the
        // views.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing happen in one locked step. A setTheme that races this pass sets
            // a fresh bit and schedules another pass instead of being swallowed.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        float audioplayerHeaderviewNowplayingTrackSubtitleFontsize = 0.0f;
        android.graphics.Typeface audioplayerHeaderviewNowplayingTrackTitleFont = null;
        android.graphics.Typeface audioplayerHeaderviewNowplayingTrackUrlFont = null;
        float audioplayerHeaderviewNowplayingTrackUrlFontsize = 0.0f;
        int audioplayerHeaderviewNowplayingTitleTextcolor = 0;
        int audioplayerHeaderviewNowplayingTrackSubtitleTextcolor = 0;
        android.graphics.Typeface audioplayerHeaderviewNowplayingTitleFont = null;
        float audioplayerHeaderviewNowplayingTrackTitleFontsize = 0.0f;
        int audioplayerHeaderviewNowplayingTrackTitleTextcolor = 0;
        int audioplayerHeaderviewNowplayingTrackUrlTextcolor = 0;
        android.graphics.Typeface audioplayerHeaderviewNowplayingTrackSubtitleFont = null;
        // Read once into a local, so all eleven values come from the same theme object even if
        // setTheme runs meanwhile.
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        // The mask 0x3 matches a theme change (0x1) or a full invalidate (0x2). For example, flags
        // 0x2 after construction give 0x2 & 0x3 = 0x2, so the styling still runs.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme the defaults stay in place: color 0, size 0.0f and typeface
                // null, and these are still written to the views below.
                if (theme != null) {
                    // read theme.audioplayer_headerview_nowplaying_track_subtitle_fontsize
                    audioplayerHeaderviewNowplayingTrackSubtitleFontsize = theme.getAudioplayer_headerview_nowplaying_track_subtitle_fontsize();
                    // read theme.audioplayer_headerview_nowplaying_track_title_textcolor
                    audioplayerHeaderviewNowplayingTrackTitleTextcolor = theme.getAudioplayer_headerview_nowplaying_track_title_textcolor();
                    // read theme.audioplayer_headerview_nowplaying_track_title_font
                    audioplayerHeaderviewNowplayingTrackTitleFont = theme.getAudioplayer_headerview_nowplaying_track_title_font();
                    // read theme.audioplayer_headerview_nowplaying_track_url_font
                    audioplayerHeaderviewNowplayingTrackUrlFont = theme.getAudioplayer_headerview_nowplaying_track_url_font();
                    // read theme.audioplayer_headerview_nowplaying_track_url_textcolor
                    audioplayerHeaderviewNowplayingTrackUrlTextcolor = theme.getAudioplayer_headerview_nowplaying_track_url_textcolor();
                    // read theme.audioplayer_headerview_nowplaying_title_textcolor
                    audioplayerHeaderviewNowplayingTitleTextcolor = theme.getAudioplayer_headerview_nowplaying_title_textcolor();
                    // read theme.audioplayer_headerview_nowplaying_track_subtitle_font
                    audioplayerHeaderviewNowplayingTrackSubtitleFont = theme.getAudioplayer_headerview_nowplaying_track_subtitle_font();
                    // read theme.audioplayer_headerview_nowplaying_track_url_fontsize
                    audioplayerHeaderviewNowplayingTrackUrlFontsize = theme.getAudioplayer_headerview_nowplaying_track_url_fontsize();
                    // read theme.audioplayer_headerview_nowplaying_track_subtitle_textcolor
                    audioplayerHeaderviewNowplayingTrackSubtitleTextcolor = theme.getAudioplayer_headerview_nowplaying_track_subtitle_textcolor();
                    // read theme.audioplayer_headerview_nowplaying_track_title_fontsize
                    audioplayerHeaderviewNowplayingTrackTitleFontsize = theme.getAudioplayer_headerview_nowplaying_track_title_fontsize();
                    // read theme.audioplayer_headerview_nowplaying_title_font
                    audioplayerHeaderviewNowplayingTitleFont = theme.getAudioplayer_headerview_nowplaying_title_font();
                }
        }
        // The same mask guards the writes, which run outside the lock on values already copied.
        if ((dirtyFlags & 0x3L) != 0) {

            // The heading gets only color and typeface, so its text size comes from the layout.
            this.heading.setTextColor(audioplayerHeaderviewNowplayingTitleTextcolor);
            this.heading.setTypeface(audioplayerHeaderviewNowplayingTitleFont);
            // The no-track message reuses the track-title color, size and font, so it looks the
            // same as title.
            this.playingNothingMessage.setTextColor(audioplayerHeaderviewNowplayingTrackTitleTextcolor);
            // TextViewBindingAdapter.setTextSize applies the value in pixels, not scaled sp.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.playingNothingMessage, audioplayerHeaderviewNowplayingTrackTitleFontsize);
            this.playingNothingMessage.setTypeface(audioplayerHeaderviewNowplayingTrackTitleFont);
            this.subtitle.setTextColor(audioplayerHeaderviewNowplayingTrackSubtitleTextcolor);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.subtitle, audioplayerHeaderviewNowplayingTrackSubtitleFontsize);
            this.subtitle.setTypeface(audioplayerHeaderviewNowplayingTrackSubtitleFont);
            this.title.setTextColor(audioplayerHeaderviewNowplayingTrackTitleTextcolor);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.title, audioplayerHeaderviewNowplayingTrackTitleFontsize);
            this.title.setTypeface(audioplayerHeaderviewNowplayingTrackTitleFont);
            // url is a MaterialButton, which extends TextView, so the same color, size and
            // typeface setters apply.
            this.url.setTextColor(audioplayerHeaderviewNowplayingTrackUrlTextcolor);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.url, audioplayerHeaderviewNowplayingTrackUrlFontsize);
            this.url.setTypeface(audioplayerHeaderviewNowplayingTrackUrlFont);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
        flag mapping end*/
}
