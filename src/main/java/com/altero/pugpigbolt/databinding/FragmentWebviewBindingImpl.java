/*
 * Implements the web view tab binding. It finds each view in the inflated tree once, then keeps a
 * bit set of pending changes. Whenever that set is non-empty, a binding pass applies the theme's
 * web toolbar tint to the progress spinner. setTheme and invalidateAll only mark bits and schedule
 * a rebind; executeBindings later reads and clears the bits under a lock and does the actual view
 * work. Bit 0 stands for a new theme and bit 1 for a full refresh, and either one leads to the
 * same single tint update.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentWebviewBindingImpl extends FragmentWebviewBinding  {

    /**
     * Null because this layout includes no other binding layouts, so mapBindings has nothing to
     * nest.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array. Slot 0 (the root) and slot 1 (the progress
     * bar) are absent because mapBindings locates those views through their binding tags instead.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_status_shim, 2);
        sViewsWithIds.put(R.id.toolbar_frame, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.toolbar_custom_view, 5);
        sViewsWithIds.put(R.id.web_content_container, 6);
        sViewsWithIds.put(R.id.swipe_refresh, 7);
        sViewsWithIds.put(R.id.webview, 8);
        sViewsWithIds.put(R.id.webview_error, 9);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public FragmentWebviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Ten slots cover indices 0 to 9. mapBindings walks root once and fills each slot with the
        // matching view before the private constructor reads the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentWebviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes zero observable fields, so onFieldChange never has anything to handle. Each slot
        // is cast to the type the base constructor expects at that position, so a slot paired with
        // the wrong type throws ClassCastException here.
        super(bindingComponent, root, 0
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[7]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[3]
            , (android.view.View) bindings[2]
            , (android.widget.FrameLayout) bindings[6]
            , (com.altero.pugpigbolt.ui.webview.BoltWebView) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.ProgressBar) bindings[1]
            );
        // Clears the tags that marked these views for mapping, now that the views are held in
        // fields.
        this.webviewprogress.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view, so a later bind on the same view returns this
        // instance instead of mapping the tree again.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags rather than OR-ing into them. Bit 1 alone already makes
                // executeBindings redo every binding, so an earlier bit 0 adds nothing.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // There are no child bindings, so pending work means nothing more than a non-zero flag
            // set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme id belongs to this layout; any other id returns false and the value is
        // ignored. A non-theme object passed under the theme id fails the cast.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the value outside the lock and marks only bit 0; the tint itself changes later, in
     * executeBindings.
     */
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // The OR keeps a pending bit 1 from invalidateAll, so a full refresh is not lost.
            mDirtyFlags |= 0x1L;
        }
        // Observers of the binding's theme property hear about the change before the views are
        // updated; they see the new value through getTheme.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change arriving here ever needs a rebind.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the same lock the setters use means a setTheme that lands
        // during this pass sets a fresh bit and triggers another pass, instead of being wiped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        // theme.getCustom_web_toolbar_tintColour()
        int themeCustom_web_toolbar_tintColour = 0;

        // Mask 0x3 covers both bits. After setTheme the flags are 0x1, and 0x1 & 0x3 = 1; after
        // invalidateAll they are 0x2, and 0x2 & 0x3 = 2. Either way the tint is read. A null theme
        // leaves the colour at 0, which is fully transparent in ARGB.
        if ((dirtyFlags & 0x3L) != 0) {

                if (theme != null) {
                    // read theme.getCustom_web_toolbar_tintColour()
                    themeCustom_web_toolbar_tintColour = theme.getCustom_web_toolbar_tintColour();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
        // api target 1

            if(getBuildSdkInt() >= 21) {

                // setIndeterminateTintList exists only from API 21, so on older builds the spinner
                // keeps its default colour.
                this.webviewprogress.setIndeterminateTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(themeCustom_web_toolbar_tintColour));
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
