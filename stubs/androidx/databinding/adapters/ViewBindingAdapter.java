// Stand-in for androidx.databinding.adapters.ViewBindingAdapter (the databinding runtime is not served): the
// android:background binding.
package androidx.databinding.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewBindingAdapter {
    private ViewBindingAdapter() {}

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
