/*
 * Applies a BoltTheme to the custom settings screen: colours for twelve action buttons, the screen
 * background and the toolbar. The constructor maps nineteen views into slots, hands eighteen to
 * the superclass in field order, keeps the root LinearLayout privately, clears the binding tags on
 * the views that receive theme values, and requests a first rebind. setTheme and invalidateAll set
 * bits in mDirtyFlags under a lock on this. executeBindings later snapshots and clears them, reads
 * five colours from the theme and writes them to the views.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentCustomSettingsBindingImpl extends FragmentCustomSettingsBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views found by id take slots 14 to 18; they receive no theme values, so their tags are
        // not cleared below and executeBindings never touches them, pushIdentifierButton included.
        sViewsWithIds.put(R.id.custom_options_container, 14);
        sViewsWithIds.put(R.id.admin_code_input, 15);
        sViewsWithIds.put(R.id.configuration_mode, 16);
        sViewsWithIds.put(R.id.push_identifier_button, 17);
        sViewsWithIds.put(R.id.log_level, 18);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // dirty flag bits: 0x1 theme, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentCustomSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots, indices 0 to 18; slots 0 to 13 hold the root and the views located by binding
        // tag.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentCustomSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow superclass field order, not slot order: for example the first,
        // adDebugModeButton, comes from slot 10 and the last, toolbar, from slot 1.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (android.widget.EditText) bindings[15]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (com.google.android.material.switchmaterial.SwitchMaterial) bindings[16]
            , (com.google.android.material.button.MaterialButton) bindings[12]
            , (com.google.android.material.button.MaterialButton) bindings[11]
            , (androidx.core.widget.NestedScrollView) bindings[14]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[18]
            , (com.google.android.material.button.MaterialButton) bindings[8]
            , (com.google.android.material.button.MaterialButton) bindings[17]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[13]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            );
        // Each view whose tag is cleared here is one that executeBindings later styles.
        this.adDebugModeButton.setTag(null);
        this.adShowcaseButton.setTag(null);
        this.clearCache.setTag(null);
        this.clearFollowing.setTag(null);
        this.clearVoucherCodes.setTag(null);
        this.consentResetButton.setTag(null);
        this.consentShowcaseButton.setTag(null);
        this.forceBackgroundDownload.setTag(null);
        this.forceCrash.setTag(null);
        // Slot 0 is the root LinearLayout; it has no public field, so only this class sets its
        // background.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.previewFeaturesButton.setTag(null);
        this.testNotification.setTag(null);
        this.tipResetButton.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        // First full pass, so the views get colours (0 if no theme has been set) before any
        // setTheme.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites rather than ORs; a pending 0x1 is lost, but 0x2 alone passes the 0x3
                // test in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True before the first pass as well, since mDirtyFlags starts with every bit set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // theme is the only variable; other ids report false so the caller knows this binding has
        // no such variable.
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
            // OR so a pending invalidate-all bit survives.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        // Queues executeBindings rather than running it on this call.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields were registered, so no field change can need a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under one lock; a setTheme arriving while views are updated sets
            // a new bit and triggers another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // theme
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        // theme.getSign_in_sign_in_button_text_colour()
        int themeSign_in_sign_in_button_text_colour = 0;
        // theme.getSettings_toolbar_backgroundColour()
        int themeSettings_toolbar_backgroundColour = 0;
        // theme.getSign_in_sign_in_button_background_colour()
        int themeSign_in_sign_in_button_background_colour = 0;
        // theme.getSettings_toolbar_tintColour()
        int themeSettings_toolbar_tintColour = 0;
        // theme.getSettings_backgroundColour()
        int themeSettings_backgroundColour = 0;

        // Either bit (0x1 theme, 0x2 all) enables both blocks; flags 0x2 after invalidateAll give
        // 0x2 & 0x3 = 2.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null theme all five colours stay 0, so text, tints and backgrounds become
            // fully transparent.
            if (theme != null) {
                // read theme.getSign_in_sign_in_button_text_colour()
                themeSign_in_sign_in_button_text_colour = theme.getSign_in_sign_in_button_text_colour();
                // read theme.getSettings_toolbar_backgroundColour()
                themeSettings_toolbar_backgroundColour = theme.getSettings_toolbar_backgroundColour();
                // read theme.getSign_in_sign_in_button_background_colour()
                themeSign_in_sign_in_button_background_colour = theme.getSign_in_sign_in_button_background_colour();
                // read theme.getSettings_toolbar_tintColour()
                themeSettings_toolbar_tintColour = theme.getSettings_toolbar_tintColour();
                // read theme.getSettings_backgroundColour()
                themeSettings_backgroundColour = theme.getSettings_backgroundColour();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // The same text colour goes to all twelve themed buttons, seven here and five
                // after the version check.
                this.adDebugModeButton.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.adShowcaseButton.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.clearCache.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.clearFollowing.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.clearVoucherCodes.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.consentResetButton.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.consentShowcaseButton.setTextColor(themeSign_in_sign_in_button_text_colour);
            // View.setBackgroundTintList exists from API 21, so on older devices the buttons keep
            // their layout tint while text colour still applies.
            if (getBuildSdkInt() >= 21) {

                // convertColorToColorStateList makes a single-colour list, so pressed, disabled
                // and other states all show the same tint.
                this.adDebugModeButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.adShowcaseButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.clearCache.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.clearFollowing.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.clearVoucherCodes.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.consentResetButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.consentShowcaseButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.forceBackgroundDownload.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.forceCrash.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.previewFeaturesButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.testNotification.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
                this.tipResetButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeSign_in_sign_in_button_background_colour));
            }
                // The remaining five buttons; their order relative to the tint block does not
                // matter since each call sets a separate property.
                this.forceBackgroundDownload.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.forceCrash.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.previewFeaturesButton.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.testNotification.setTextColor(themeSign_in_sign_in_button_text_colour);
                this.tipResetButton.setTextColor(themeSign_in_sign_in_button_text_colour);

            // The root background uses the settings background colour, wrapped as a ColorDrawable.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(themeSettings_backgroundColour));
            // The toolbar gets its own background colour, separate from the root's.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(themeSettings_toolbar_backgroundColour));
            // Only the title text uses the tint colour; icons and menu items are not tinted here.
            this.toolbar.setTitleTextColor(themeSettings_toolbar_tintColour);
        }
    }
}
