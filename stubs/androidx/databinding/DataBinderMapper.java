// Stand-in for androidx.databinding.DataBinderMapper (the databinding runtime is not served): maps a layout id to
// its binding class. The app supplies the registry as the class androidx.databinding.DataBinderMapperImpl (a
// subclass of this one with a public no-argument constructor), which DataBindingUtil loads on first use.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {

    /**
     * Creates the binding of {@code layoutId} for the inflated root {@code view}, or returns null when the layout has
     * no binding in this registry.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
