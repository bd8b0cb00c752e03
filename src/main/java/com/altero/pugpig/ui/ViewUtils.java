package com.altero.pugpig.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.altero.pugpigbolt.App;

/** View helpers of the old framework. */
public class ViewUtils {

    /**
     * Places the view at the frame in its parent: the margins of a frame-like parent's layout
     * params, else absolute layout params. A size of -1 fills the parent.
     */
    public static void setViewFrame(View view, Rect frame) {
        // Rounded to whole pixels, so 10.5 becomes 11.
        int x = Math.round(frame.origin.x), y = Math.round(frame.origin.y);
        int width = Math.round(frame.size.width), height = Math.round(frame.size.height);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            margins.width = width;
            margins.height = height;
            margins.leftMargin = x;
            margins.topMargin = y;
            // Setting the same params object again requests a new layout; changing its fields
            // alone would not.
            view.setLayoutParams(margins);
        } else {
            // Other params are replaced outright, and the x and y take effect only inside an
            // AbsoluteLayout parent.
            view.setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
        }
    }

    /** The colour of a plain-colour background, else 0 (transparent). */
    public static int getBackgroundColor(View view) {
        Drawable background = view.getBackground();
        // Gradient, image and missing backgrounds all read as 0, the same as transparent.
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }

    public static float screenDensity() {
        return App.getDevice().density();
    }
}
