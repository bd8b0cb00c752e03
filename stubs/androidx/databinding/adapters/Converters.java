// Stand-in for androidx.databinding.adapters.Converters (the databinding runtime is not served): colour conversions
// used by the generated bindings.
package androidx.databinding.adapters;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;

public final class Converters {
    private Converters() {}

    public static ColorDrawable convertColorToDrawable(int color) {
        return new ColorDrawable(color);
    }

    public static ColorStateList convertColorToColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }
}
