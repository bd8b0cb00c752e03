/*
 * Applies a BoltTheme's colours and fonts to the subscribe screen's titles, subtitle, retry title,
 * notes, retry button and features panel. The constructor maps the view tree into 13 slots, keeps
 * the root LinearLayout privately, clears the lookup tags and schedules a first pass. setTheme
 * sets dirty bit 0x1 and invalidateAll sets 0x2. executeBindings swaps the flags to zero under the
 * instance lock and restyles every themed view when either bit is set.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentSubscribeBindingImpl extends FragmentSubscribeBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Untagged views found by ID take slots 7–12, and slots 0–6 are the tagged ones cleared in
        // the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.subscribe_cancel_button, 7);
        sViewsWithIds.put(R.id.subscribe_toggle, 8);
        sViewsWithIds.put(R.id.subscription_options, 9);
        sViewsWithIds.put(R.id.subscribe_features_heading, 10);
        sViewsWithIds.put(R.id.subscribe_confirm_button, 11);
        sViewsWithIds.put(R.id.subscribed_already, 12);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentSubscribeBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 slots, covering indices 0–12: the root, six tagged views and six ID-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentSubscribeBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order must match the superclass constructor, or the casts fail or fields hold the
        // wrong views. For example, subscribeCancelButton is slot 7.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (com.google.android.material.button.MaterialButton) bindings[11]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (com.google.android.material.button.MaterialButtonToggleGroup) bindings[8]
            , (android.widget.TextView) bindings[12]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (android.widget.LinearLayout) bindings[9]
            );
        // The root LinearLayout has no public field in the superclass, so it is held here.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.subscribeFeature.setTag(null);
        this.subscribeNotes.setTag(null);
        this.subscribeRetryTitle.setTag(null);
        this.subscribeSubtitle.setTag(null);
        this.subscribeTitle.setTag(null);
        this.subscriptionFetchRetry.setTag(null);
        setRootTag(root);
        // Ensures the theme, or the defaults of 0 and null if it is absent, is applied on the
        // first frame.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any pending 0x1 bit, but the 0x3 mask still causes a full rebind.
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
        // Only BR.theme is accepted. Any other id returns false, and a non-BoltTheme value throws
        // ClassCastException.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // The bit is set before requestRebind so the scheduled pass sees the change.
            mDirtyFlags |= 0x1L;
        }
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
            // Swapping under the lock means a setTheme during the pass marks a new bit rather than
            // being cleared unseen.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Defaults used when the theme is null: colours of 0, which is transparent, and null
        // fonts.
        int themeSubscribeSubtitleColour = 0;
        android.graphics.Typeface themeSubscribeReloadProductsButtonFont = null;
        int themeSubscribeTitleColour = 0;
        int themeSubscribeLevelsFeaturesBackgroundColour = 0;
        android.graphics.Typeface themeSubscribeSubtitleFont = null;
        int themeSubscribeReloadProductsButtonTintColour = 0;
        android.graphics.Typeface themeSubscribeLabelFont = null;
        int themeSubscribeLabelColour = 0;
        android.graphics.Typeface themeSubscribeTitleFont = null;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                // A null theme skips all reads, so every view gets the defaults above.
                if (theme != null) {
                    // read theme.subscribeSubtitleColour
                    themeSubscribeSubtitleColour = theme.getSubscribe_subtitle_colour();
                    // read theme.subscribeReloadProductsButtonFont
                    themeSubscribeReloadProductsButtonFont = theme.getSubscribe_reload_products_button_font();
                    // read theme.subscribeTitleColour
                    themeSubscribeTitleColour = theme.getSubscribe_title_colour();
                    // read theme.subscribeLevelsFeaturesBackgroundColour
                    themeSubscribeLevelsFeaturesBackgroundColour = theme.getSubscribe_levels_features_background_colour();
                    // read theme.subscribeSubtitleFont
                    themeSubscribeSubtitleFont = theme.getSubscribe_subtitle_font();
                    // read theme.subscribeReloadProductsButtonTintColour
                    themeSubscribeReloadProductsButtonTintColour = theme.getSubscribe_reload_products_button_tint_colour();
                    // read theme.subscribeLabelFont
                    themeSubscribeLabelFont = theme.getSubscribe_label_font();
                    // read theme.subscribeLabelColour
                    themeSubscribeLabelColour = theme.getSubscribe_label_colour();
                    // read theme.subscribeTitleFont
                    themeSubscribeTitleFont = theme.getSubscribe_title_font();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The features panel background is the colour wrapped as a ColorDrawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.subscribeFeature, androidx.databinding.adapters.Converters.convertColorToDrawable(themeSubscribeLevelsFeaturesBackgroundColour));
            this.subscribeNotes.setTextColor(themeSubscribeLabelColour);
            this.subscribeNotes.setTypeface(themeSubscribeLabelFont);
            // The retry title reuses the subtitle colour and font, so changing them restyles both
            // views.
            this.subscribeRetryTitle.setTextColor(themeSubscribeSubtitleColour);
            this.subscribeRetryTitle.setTypeface(themeSubscribeSubtitleFont);
            this.subscribeSubtitle.setTextColor(themeSubscribeSubtitleColour);
            this.subscribeSubtitle.setTypeface(themeSubscribeSubtitleFont);
            this.subscribeTitle.setTextColor(themeSubscribeTitleColour);
            this.subscribeTitle.setTypeface(themeSubscribeTitleFont);
            // One tint colour drives both the retry button's text and its stroke, the stroke
            // taking it as a single-colour ColorStateList.
            this.subscriptionFetchRetry.setTextColor(themeSubscribeReloadProductsButtonTintColour);
            this.subscriptionFetchRetry.setTypeface(themeSubscribeReloadProductsButtonFont);
            this.subscriptionFetchRetry.setStrokeColor(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSubscribeReloadProductsButtonTintColour));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
