/*
 * Colours the analytics consent screen from a BoltTheme: the root scroll view's background, the
 * title, body and switch label text, and the confirm button's text and background tint. Setting a
 * theme or calling invalidateAll raises a dirty bit and asks for a rebind. The later
 * executeBindings pass takes and clears the bits under the object lock, reads all six colours from
 * the theme once and applies them together. The views come from a five-slot array that mapBindings
 * fills from the inflated tree, and slot 0 is the root.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentAnalyticsConsentBindingImpl extends FragmentAnalyticsConsentBinding  {

    /**
     * Both are null because there are no included layouts and no id-only views, so mapBindings
     * fills the array only from views tagged for binding.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentAnalyticsConsentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: slot 0 is the root ScrollView and slots 1 to 4 are the title, body, switch
        // and confirm button, as the private constructor casts them.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentAnalyticsConsentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[3]
            );
        // Clears the tags that mapBindings used to find each view.
        this.analyticsConsentBody.setTag(null);
        this.analyticsConsentTitle.setTag(null);
        this.trackingConfirm.setTag(null);
        this.trackingToggle.setTag(null);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        // This must follow the setTag(null) on mboundView0, because the root is that same view; in
        // the other order, the tag that links the root back to this binding would be wiped.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * Overwrites the flags with bit 0x2 alone, which also replaces the all-ones starting value
     * when called from the constructor. executeBindings' 0x3 mask treats this bit like a theme
     * change, so the next pass re-applies every colour even if the theme is unchanged.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * Any set bit, whether from a theme change or a full invalidation, counts as pending. The read
     * happens inside the lock, so it sees a bit raised by setTheme on another thread.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only BR.theme is accepted, and its value is cast without a check, so a non-BoltTheme object
     * throws ClassCastException. Any other id returns false and changes nothing.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The theme is stored before bit 0x1 is raised, so a rebind that is already queued reads the
     * new value. Null is allowed and makes every colour fall back to 0 in executeBindings.
     */
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    /**
     * No observable fields are registered, so a field change never triggers a rebind here.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * The flags are copied and zeroed in one locked step. A setTheme that arrives during the pass
     * therefore raises a fresh bit and gets its own pass instead of being lost.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        // theme.getAnalytics_consent_background_colour()
        int themeAnalytics_consent_background_colour = 0;
        // theme.getAnalytics_consent_title_font_colour()
        int themeAnalytics_consent_title_font_colour = 0;
        // theme.getAnalytics_consent_body_font_colour()
        int themeAnalytics_consent_body_font_colour = 0;
        // theme.getAnalytics_consent_switch_label_font_colour()
        int themeAnalytics_consent_switch_label_font_colour = 0;
        // theme.getAnalytics_consent_close_button_tint_colour()
        int themeAnalytics_consent_close_button_tint_colour = 0;
        // theme.getAnalytics_consent_close_button_background_colour()
        int themeAnalytics_consent_close_button_background_colour = 0;

        // Mask 0x3 covers both bits. For example, after setTheme the flags are 0x1, 0x1 & 0x3 is
        // 1, and all six getters are read. With a null theme every local keeps 0, the fully
        // transparent colour, and that value is still applied below.
        if ((dirtyFlags & 0x3L) != 0) {

                if (theme != null) {
                    // read theme.getAnalytics_consent_background_colour()
                    themeAnalytics_consent_background_colour = theme.getAnalytics_consent_background_colour();
                    // read theme.getAnalytics_consent_title_font_colour()
                    themeAnalytics_consent_title_font_colour = theme.getAnalytics_consent_title_font_colour();
                    // read theme.getAnalytics_consent_body_font_colour()
                    themeAnalytics_consent_body_font_colour = theme.getAnalytics_consent_body_font_colour();
                    // read theme.getAnalytics_consent_switch_label_font_colour()
                    themeAnalytics_consent_switch_label_font_colour = theme.getAnalytics_consent_switch_label_font_colour();
                    // read theme.getAnalytics_consent_close_button_tint_colour()
                    themeAnalytics_consent_close_button_tint_colour = theme.getAnalytics_consent_close_button_tint_colour();
                    // read theme.getAnalytics_consent_close_button_background_colour()
                    themeAnalytics_consent_close_button_background_colour = theme.getAnalytics_consent_close_button_background_colour();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
        // api target 1

            this.analyticsConsentBody.setTextColor(themeAnalytics_consent_body_font_colour);
            this.analyticsConsentTitle.setTextColor(themeAnalytics_consent_title_font_colour);
            // The confirm button's text takes the close button tint colour rather than a font
            // colour.
            this.trackingConfirm.setTextColor(themeAnalytics_consent_close_button_tint_colour);
            this.trackingToggle.setTextColor(themeAnalytics_consent_switch_label_font_colour);
            // The colour is wrapped in a drawable by the binding converters and set as the whole
            // root's background.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(themeAnalytics_consent_background_colour));
            // setBackgroundTintList exists only from API 21, so on older devices the button keeps
            // its own background.
            if(getBuildSdkInt() >= 21) {

                this.trackingConfirm.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeAnalytics_consent_close_button_background_colour));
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
