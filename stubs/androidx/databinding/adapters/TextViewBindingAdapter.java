// Stand-in for androidx.databinding.adapters.TextViewBindingAdapter (the databinding runtime is not served): the
// android:textSize binding, whose value is in pixels.
package androidx.databinding.adapters;

import android.util.TypedValue;
import android.widget.TextView;

public final class TextViewBindingAdapter {
    private TextViewBindingAdapter() {}

    public static void setTextSize(TextView view, float size) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
