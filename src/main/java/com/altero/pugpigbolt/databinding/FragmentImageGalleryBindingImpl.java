/*
 * Applies the theme's image background colour to the gallery pager. setTheme and invalidateAll
 * each raise a dirty bit and request a rebind. executeBindings then takes the bits under the lock,
 * reads the colour once and sets it as the pager's background drawable. The root frame and the
 * pager come from a two-slot array that mapBindings fills from the tagged views.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentImageGalleryBindingImpl extends FragmentImageGalleryBinding  {

    /**
     * Both are null because there are no includes and no id-only views, so only tagged views are
     * mapped.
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
    private final android.widget.FrameLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentImageGalleryBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 is the root FrameLayout and slot 1 is the ViewPager2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private FragmentImageGalleryBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.viewpager2.widget.ViewPager2) bindings[1]
            );
        // The tags are cleared after mapping, and only then is the root tagged with this binding.
        // The order matters because the root is mboundView0.
        this.imagepager.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * Overwrites the flags with 0x2, which also replaces the all-ones starting value, so the next
     * pass re-applies the colour.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    /**
     * Only BR.theme is accepted, and other ids return false. The value is cast without a check.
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
     * The field is written before the bit is raised, so a pending pass reads the new theme.
     */
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Copying and zeroing the flags in one locked step means a theme set during the pass raises a
     * new bit and gets another pass.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        // theme.getContent_image_backgroundColour()
        int themeContent_image_backgroundColour = 0;

        // Bits 0x1 (theme) and 0x2 (invalidate) both pass the 0x3 mask. With a null theme the
        // colour stays 0, and the pager background is still replaced with that transparent colour.
        if ((dirtyFlags & 0x3L) != 0) {

                if (theme != null) {
                    // read theme.getContent_image_backgroundColour()
                    themeContent_image_backgroundColour = theme.getContent_image_backgroundColour();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
        // api target 1

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.imagepager, androidx.databinding.adapters.Converters.convertColorToDrawable(themeContent_image_backgroundColour));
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
