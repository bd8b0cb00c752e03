package com.altero.pugpig.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ProgressBar;

/** A spinning progress indicator. */
public class ActivityIndicatorView extends ProgressBar {

    public ActivityIndicatorView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /** Spins in white on a dark colour, dark grey on a light one. */
    public void setStyleForColor(int backgroundColor) {
        // Luminance is linear, so mid-grey 0xFF808080 comes to about 0.22 and counts as dark,
        // spinning in white.
        boolean dark = Color.luminance(backgroundColor) < 0.5f;
        setIndeterminateTintList(ColorStateList.valueOf(dark ? Color.WHITE : Color.DKGRAY));
    }
}
