package com.altero.pugpig.ui;

import android.graphics.Typeface;

/** A typeface with a size in pixels. */
public class Font {
    public final Typeface typeface;
    public final float size;

    public Font(Typeface typeface, float size) {
        this.typeface = typeface;
        this.size = size;
    }

    /** @param style a Typeface style such as Typeface.ITALIC */
    public Font(String family, int style, float size) {
        // Typeface.create gives the default typeface for a family it does not know.
        this(Typeface.create(family, style), size);
    }
}
