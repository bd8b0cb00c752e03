/*
 * Turns a layout id and an inflated view into that layout's binding object. The constructor fills
 * a sparse array keyed by layout id. getDataBinder looks the id up, checks the view's tag against
 * the stored layout name, then loads the stored class by name and calls its (DataBindingComponent,
 * View) constructor. An id with no entry returns null, while a wrong tag or a failed construction
 * throws.
 */
package androidx.databinding;

import android.util.SparseArray;
import android.view.View;

import com.altero.pugpigbolt.R;

import java.lang.reflect.InvocationTargetException;

/**
 * The app's binding registry: for each bound layout, the binding class made for its inflated
 * root. The root must carry the layout's tag ({@code layout/<name>_0}); a view inflated from
 * another layout is refused. Binding classes are looked up by name, so a layout whose binding
 * is not part of the build fails only when it is bound.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Joined with a stored simple name to give the name for Class.forName, e.g.
     * FragmentAuthBindingImpl becomes com.altero.pugpigbolt.databinding.FragmentAuthBindingImpl.
     */
    private static final String BINDING_PACKAGE = "com.altero.pugpigbolt.databinding.";

    /** Layout id to {layout name, binding class simple name}. */
    private final SparseArray<String[]> layouts = new SparseArray<>();

    public DataBinderMapperImpl() {
        add(R.layout.fragment_analytics_consent, "fragment_analytics_consent", "FragmentAnalyticsConsentBindingImpl");
        add(R.layout.fragment_audio_player, "fragment_audio_player", "FragmentAudioPlayerBindingImpl");
        add(R.layout.fragment_auth, "fragment_auth", "FragmentAuthBindingImpl");
        add(R.layout.fragment_content_group, "fragment_content_group", "FragmentContentGroupBindingImpl");
        add(R.layout.fragment_custom_settings, "fragment_custom_settings", "FragmentCustomSettingsBindingImpl");
        add(R.layout.fragment_image_gallery, "fragment_image_gallery", "FragmentImageGalleryBindingImpl");
        add(R.layout.fragment_mini_audio_player, "fragment_mini_audio_player", "FragmentMiniAudioPlayerBindingImpl");
        add(R.layout.fragment_storefrontgroup, "fragment_storefrontgroup", "FragmentStorefrontgroupBindingImpl");
        add(R.layout.fragment_subscribe, "fragment_subscribe", "FragmentSubscribeBindingImpl");
        add(R.layout.fragment_timelinegroup, "fragment_timelinegroup", "FragmentTimelinegroupBindingImpl");
        add(R.layout.fragment_web_content, "fragment_web_content", "FragmentWebContentBindingImpl");
        add(R.layout.fragment_webview, "fragment_webview", "FragmentWebviewBindingImpl");
        add(R.layout.view_audio_controls, "view_audio_controls", "ViewAudioControlsBindingImpl");
        add(R.layout.view_audio_header_queue, "view_audio_header_queue", "ViewAudioHeaderQueueBindingImpl");
        add(R.layout.view_audio_now_playing, "view_audio_now_playing", "ViewAudioNowPlayingBindingImpl");
    }

    private void add(int layoutId, String layoutName, String bindingClass) {
        // Index 0 is the layout name, used for the tag check and the error text; index 1 is the
        // class's simple name. A repeated layout id replaces the earlier entry.
        layouts.put(layoutId, new String[]{layoutName, bindingClass});
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        String[] entry = layouts.get(layoutId);
        if (entry == null) {
            return null;
        }
        Object tag = view.getTag();
        // The tag must match exactly: fragment_auth accepts only "layout/fragment_auth_0", so a
        // null tag or a tag from another layout throws.
        if (!("layout/" + entry[0] + "_0").equals(tag)) {
            throw new IllegalArgumentException("The tag for " + entry[0] + " is invalid. Received: " + tag);
        }
        try {
            return (ViewDataBinding) Class.forName(BINDING_PACKAGE + entry[1])
                    .getConstructor(DataBindingComponent.class, View.class)
                    .newInstance(component, view);
        } catch (InvocationTargetException e) {
            // The constructor itself threw. An unchecked cause is rethrown as it is, so callers
            // see the binding's own failure; only a checked cause is wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            if (cause instanceof Error) throw (Error) cause;
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            // Reached when the class is absent, lacks the (DataBindingComponent, View)
            // constructor, or cannot be instantiated or accessed.
            throw new IllegalStateException("The binding " + entry[1] + " for " + entry[0] + " is not in the build", e);
        }
    }
}
