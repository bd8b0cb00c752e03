/*
 * Applies a BoltTheme to a content group screen, where the only themed property is the background
 * of the outer FrameLayout. The constructor collects ten views into slots, passes eight typed ones
 * to the superclass, keeps the outer FrameLayout and CoordinatorLayout privately, and requests a
 * first rebind. setTheme and invalidateAll set bits in mDirtyFlags under a lock on this and
 * request a rebind. executeBindings later takes and clears those bits and applies the theme's
 * content background colour.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentContentGroupBindingImpl extends FragmentContentGroupBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array from mapBindings; slots 0 and 1 are absent
        // here and are read by the constructor as the FrameLayout and the CoordinatorLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.content_error, 2);
        sViewsWithIds.put(R.id.appbar_layout, 3);
        sViewsWithIds.put(R.id.toolbar_frame, 4);
        sViewsWithIds.put(R.id.toolbar, 5);
        sViewsWithIds.put(R.id.toolbar_custom_view, 6);
        sViewsWithIds.put(R.id.viewpager, 7);
        sViewsWithIds.put(R.id.toolbar_status_shim, 8);
        sViewsWithIds.put(R.id.alternate_button, 9);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout mboundView1;
    // dirty flag bits: 0x1 theme, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentContentGroupBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 is the slot count, so valid indices are 0 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentContentGroupBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The zero means no observable fields are tracked, which is why onFieldChange returns
        // false; the casts must follow the superclass parameter order, not slot order.
        super(bindingComponent, root, 0
            , (com.altero.pugpigbolt.ui.views.CrossFadingRippleImageView) bindings[9]
            , (com.google.android.material.appbar.AppBarLayout) bindings[3]
            , (android.view.View) bindings[2]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[5]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[4]
            , (android.view.View) bindings[8]
            , (androidx.viewpager2.widget.ViewPager2) bindings[7]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears the binding tag that mapBindings used to locate this view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Links the root view to this binding so later lookups on that view return it.
        setRootTag(root);
        // Marks everything dirty so the first pass sets the background even if setTheme is never
        // called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops a pending 0x1, but executeBindings tests the mask 0x3, so
                // 0x2 alone still reapplies the theme.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts as all ones, so this is true until the first executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.theme is accepted and any other id returns false; a value for theme that is not
        // a BoltTheme throws ClassCastException at the cast.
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
            // OR keeps any bits already pending, such as 0x2 from invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        // Schedules executeBindings instead of running it here, so several setTheme calls before
        // the pass are handled by one pass.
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
            // Reading and clearing under the same lock means a setTheme during binding sets a
            // fresh bit and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // theme
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        // theme != null
        boolean themeJavaLangObjectNull = false;
        // theme.getContent_backgroundColour()
        int themeContent_backgroundColour = 0;

        // Mask 0x3 covers both bits; for example flags 0x1 after setTheme give 0x1 & 0x3 = 1, so
        // the colour is read.
        if ((dirtyFlags & 0x3L) != 0) {
            themeJavaLangObjectNull = (theme) != (null);
            if (themeJavaLangObjectNull) {


                // With a null theme the colour stays 0, and convertColorToDrawable(0) yields a
                // fully transparent ColorDrawable.
                themeContent_backgroundColour = theme.getContent_backgroundColour();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {

                // Only the outer FrameLayout gets the colour; the CoordinatorLayout and toolbar
                // views are untouched here.
                androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(themeContent_backgroundColour));
        }
    }
}
