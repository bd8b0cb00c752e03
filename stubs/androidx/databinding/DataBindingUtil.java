// Stand-in for androidx.databinding.DataBindingUtil (the databinding runtime is not served): inflates a layout and
// creates its binding through the app's DataBinderMapperImpl registry.
package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class DataBindingUtil {

    private static final String MAPPER_CLASS = "androidx.databinding.DataBinderMapperImpl";

    private static DataBinderMapper mapper;
    @Nullable private static DataBindingComponent defaultComponent;

    private DataBindingUtil() {}

    /** The component given to bindings created without one. */
    @Nullable
    public static DataBindingComponent getDefaultComponent() {
        // Always null in this stub, as nothing assigns it; the library changes it through
        // setDefaultComponent.
        return defaultComponent;
    }

    @NonNull
    public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater, int layoutId,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, layoutId, parent, attachToParent, defaultComponent);
    }

    /**
     * Inflates {@code layoutId} and binds its root. When the layout is attached to {@code parent}, the binding's root
     * is the one view the inflation added to it.
     */
    @NonNull
    public static <T extends ViewDataBinding> T inflate(@NonNull LayoutInflater inflater, int layoutId,
                                                        @Nullable ViewGroup parent, boolean attachToParent,
                                                        @Nullable DataBindingComponent bindingComponent) {
        boolean useChildren = parent != null && attachToParent;
        int startChildren = useChildren ? parent.getChildCount() : 0;
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (!useChildren) {
            return bind(bindingComponent, view, layoutId);
        }
        int added = parent.getChildCount() - startChildren;
        // Zero or several added roots throw here; the library binds several through the View[]
        // form of getDataBinder.
        if (added != 1) {
            throw new IllegalStateException("A layout with " + added + " roots cannot be bound");
        }
        return bind(bindingComponent, parent.getChildAt(startChildren), layoutId);
    }

    /** The binding already made for {@code root}, or a new one from the registry. */
    @SuppressWarnings("unchecked")
    @NonNull
    public static <T extends ViewDataBinding> T bind(@Nullable DataBindingComponent bindingComponent,
                                                     @NonNull View root, int layoutId) {
        ViewDataBinding existing = ViewDataBinding.getBinding(root);
        if (existing != null) {
            return (T) existing;
        }
        ViewDataBinding binding = mapper().getDataBinder(bindingComponent, root, layoutId);
        if (binding == null) {
            throw new IllegalArgumentException("No binding is registered for layout 0x" + Integer.toHexString(layoutId)
                    + " in " + MAPPER_CLASS);
        }
        return (T) binding;
    }

    private static synchronized DataBinderMapper mapper() {
        if (mapper == null) {
            try {
                mapper = (DataBinderMapper) Class.forName(MAPPER_CLASS).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new IllegalStateException("The app's binding registry " + MAPPER_CLASS
                        + " (a DataBinderMapper with a public no-argument constructor) is missing", e);
            }
        }
        return mapper;
    }
}
