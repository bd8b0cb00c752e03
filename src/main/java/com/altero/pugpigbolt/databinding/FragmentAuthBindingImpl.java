/*
 * Applies a BoltTheme to the sign-in screen, where the theme only sets the text sizes of the title
 * and subtitle. Thirteen binding slots are filled: three from tagged views (the root, title and
 * subtitle) and ten looked up by id, all passed to the base class constructor. setTheme marks the
 * theme dirty and requests a rebind; executeBindings then reads and clears the dirty flags under
 * the lock and applies both font sizes when the theme or initial flag is set.
 */
package com.altero.pugpigbolt.databinding;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentAuthBindingImpl extends FragmentAuthBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slots 0 to 2 are left for the
        // tagged views.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.auth_container, 3);
        sViewsWithIds.put(R.id.auth_logo, 4);
        sViewsWithIds.put(R.id.auth_message, 5);
        sViewsWithIds.put(R.id.auth_fields, 6);
        sViewsWithIds.put(R.id.auth_submit, 7);
        sViewsWithIds.put(R.id.auth_progress, 8);
        sViewsWithIds.put(R.id.auth_forgotten, 9);
        sViewsWithIds.put(R.id.auth_helpheading, 10);
        sViewsWithIds.put(R.id.auth_needhelp, 11);
        sViewsWithIds.put(R.id.auth_cancel, 12);
    }

    public FragmentAuthBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private FragmentAuthBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields: this binding watches no objects, so onFieldChange has nothing to handle.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[12]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.LinearLayout) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (com.google.android.material.button.MaterialButton) bindings[11]
            , (android.widget.ProgressBar) bindings[8]
            , (androidx.core.view.insets.ProtectionLayout) bindings[0]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Only the three views taken from tags have their tags cleared.
        this.authStatusbarProtection.setTag(null);
        this.authSubtitle.setTag(null);
        this.authTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 1 (0x2) is the initial flag, which executeBindings treats like a theme
                // change through mask 0x3.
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

    @SuppressLint("RestrictedApi")
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme variable is accepted; any other id returns false.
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
            // Bit 0 (0x1) marks the theme dirty; the rebind happens later, not inside this call.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch has no cases, so every field change is ignored and false returned.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        float signlabelsubtitlelabelfontsize = 0.0f;
        float signlabelpromptlabelfontsize = 0.0f;

        // Mask 0x3 covers theme (0x1) and initial (0x2). With a null theme both sizes stay 0.0f
        // and are still applied to the title and subtitle.
        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    // read Theme.sign_in_subtitle_label_fontsize Theme.sign_in_prompt_label_fontsize
                    signlabelsubtitlelabelfontsize = theme.getSign_in_subtitle_label_fontsize();
                    signlabelpromptlabelfontsize = theme.getSign_in_prompt_label_fontsize();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x3L) != 0) {
            // The binding adapter sets these as pixel sizes, so the theme values are used as
            // pixels.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.authSubtitle, signlabelsubtitlelabelfontsize);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.authTitle, signlabelpromptlabelfontsize);
        }
    }
        // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
